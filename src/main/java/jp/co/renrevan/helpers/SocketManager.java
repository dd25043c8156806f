/*
 * Plays the device's default notification sound each time a broadcast reaches this receiver.
 * onReceive logs a line and starts a playAlarm task, which looks up the ringtone and plays it from
 * a background thread.
 */
package jp.co.renrevan.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

public class SocketManager extends BroadcastReceiver{
	private static Ringtone ringtone;
	private static int PLAY_DURATION = 3000;
	public static Handler handler = new Handler();

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("END RECEIVE DATA");
		// A new task per broadcast, since an AsyncTask instance can run only once.
		new playAlarm().execute(context);

	}//on Receive
	
	// play receive alarm
	public static class playAlarm extends AsyncTask<Context, Void, Context> {
		
		@Override
		protected Context doInBackground(Context... params) {

			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Stored in the shared static field, so each new alarm replaces the reference from the
			// previous one.
			ringtone = RingtoneManager.getRingtone(params[0], notification);
			
			
			// getRingtone returns null when no sound can be resolved, in which case nothing plays.
			if (ringtone != null) ringtone.play();
			
			return null;
			
		}

		@Override
		protected void onPostExecute(Context result) {}

	}//play alarm

}//class
