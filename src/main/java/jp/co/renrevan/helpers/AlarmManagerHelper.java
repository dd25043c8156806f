/*
 * On each broadcast, a background task fetches page 1 of the clinic's news and counts the entries
 * whose status is not "1". If any are found, the main thread updates the drawer counter and then
 * sends SocketManager a broadcast.
 */
package jp.co.renrevan.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONArray;

import jp.co.renrevan.customrss.FeedMessage;
import jp.co.renrevan.customrss.JSONNewsParser;
import jp.co.renrevan.kineticforumapp.LoginActivity;
import jp.co.renrevan.kineticforumapp.NavigationList;

/**
 * Target of the 15-minute alarm set after sign-in: checks the clinic's first news page for
 * unread entries.
 */
public class AlarmManagerHelper extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// This check runs on the main thread, so an alarm that fires after sign-out does no
		// network work at all.
		if (!LoginActivity.isLogin || Configs.CLINIC_ID.equals("")) {
			return;
		}
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// For example, clinic id C01 gives news?clinic_code=C01&page=1. A null array (no
				// network, or an empty or unreadable answer) leaves the count at 0.
				JSONArray jArray = JSONHelper.getJSONFromUrl(String.format(HTTPHelper.NEWS_URL, Configs.CLINIC_ID, "1"), context);
				int unread = 0;
				if (jArray != null) {
					for (FeedMessage message : new JSONNewsParser().readFeed(jArray).getMessages()) {
						if (!"1".equals(message.getStatus())) {
							unread++;
						}
					}
				}
				return unread;
			}

			@Override
			protected void onPostExecute(Integer unread) {
				if (unread > 0) {
					// The counter is set only while NavigationList is added, but the broadcast
					// below is sent either way.
					if (NavigationList.optInstance().isAdded()) {
						NavigationList.SetNewsNotifCount(unread);
					}
					// SocketManager plays the notification sound
					context.sendBroadcast(new Intent(context, SocketManager.class));
				}
			}
		}.execute();
	}
}
