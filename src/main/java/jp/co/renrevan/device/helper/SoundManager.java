/*
 * Plays short feedback sounds through one MediaPlayer shared by all callers, chosen by the int
 * constants below. Each playSound call releases the previous player before creating the next one,
 * so a new sound stops the old one, and any exception is passed to Logger.LogServer instead of
 * being thrown.
 */
package jp.co.renrevan.device.helper;

import android.content.Context;
import android.media.MediaPlayer;

import jp.co.renrevan.commons.Logger;
import jp.co.renrevan.kineticforumapp.R;

/**
* Manages audio feedback for user
* 
*/
public class SoundManager {

	public static MediaPlayer mp = null;
		
	public static final int THRESHOLD_BEEP = 0;
	public static final int SENSOR_DETECTED = 1;
	public static final int SENSOR_DETACHED = 2;
	public static final int THRESHOLD_CALCULATING = 3;
	
	public static void playSound (Context ctx, int soundToPlay)
	{
	
		try{
			if (mp != null) 
				mp.release();
			
			// Each constant maps to one raw sound resource; a value outside 0 to 3 creates no new
			// player.
			switch (soundToPlay)
			{
				
				case THRESHOLD_BEEP:
		            mp = MediaPlayer.create(ctx, R.raw.beep_);
					break;
				case SENSOR_DETECTED:
					mp = MediaPlayer.create(ctx, R.raw.win_hardware_insert);					
					break;
				case SENSOR_DETACHED:
					mp = MediaPlayer.create(ctx, R.raw.win_hardware_remove);					
					break;
				case THRESHOLD_CALCULATING:
					mp = MediaPlayer.create(ctx, R.raw.pipipipi); 
					break;
				default: break;
			}
	        
	        mp.start();		
		}
		catch (Exception ex)
		{
			Logger.LogServer(ex);
		}
	}
	
	public static void releasePlayer()
	{
		if (mp != null)
		 {
			mp.reset();
	        mp.release();
		}
	}
}
