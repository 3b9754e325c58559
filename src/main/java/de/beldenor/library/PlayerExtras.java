/*
 * Keeps one process-wide audio focus state for the player. gainAudioFocus requests music focus and
 * installs a listener that, on permanent loss, either requests focus again while ROPlayer reports
 * the app in the foreground or broadcasts the pause action to ROBroadcastReceiver. looseAudioFocus
 * hands focus back with the same listener and clears the flag.
 */
package de.beldenor.library;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

class PlayerExtras
	{
	private static final String LOG_TAG = "MyInfo";

	/**
	 * Set on a granted request or a gain callback, cleared on loss or when focus is abandoned.
	 */
	private static boolean hasFocus = false;

	/**
	 * Kept so looseAudioFocus can abandon focus with the same listener object that was registered.
	 */
	private static AudioManager.OnAudioFocusChangeListener listener;
	
	public static boolean getFocus()
		{
		return hasFocus;
		}
	
	public static boolean gainAudioFocus(final Context c)
		{
		if(!hasFocus)
			{
			listener = new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
					if(focusChange == AudioManager.AUDIOFOCUS_LOSS)
						{
						Log.v( LOG_TAG, "Audiofocus loosed" );
						PlayerExtras.hasFocus = false;
						if(ROPlayer.isInForeground) {
                            PlayerExtras.gainAudioFocus( Constants.context );
                        } else {
							// In the background the pause goes through the receiver, which mutes
							// the shared player.
							Intent intent = new Intent(c, ROBroadcastReceiver.class);
							intent.setAction(Constants.Action_Pause);
							c.sendBroadcast( intent);
						}
						}
                    else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        Log.v( LOG_TAG, "AudioFocus gained." );
                        PlayerExtras.hasFocus = true;
                    }
					else
						{
						Log.v( LOG_TAG, "AudioFocus changed to state " + focusChange );
						}
					}
				};
			
			AudioManager m = (AudioManager) c.getSystemService( Context.AUDIO_SERVICE );
			int focusrequest = m.requestAudioFocus( listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN );
			if(focusrequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				{
				Log.v(LOG_TAG, "AudioFocus Request granted.");
                hasFocus = true;
                // True only for a fresh grant; false means focus was either already held or
                // denied.
                return true;
				}
            return false;
			}
		else
			{
			Log.v(LOG_TAG, "Audiofocus is already gained");
			return false;
			}
		}
	
	static void looseAudioFocus(Context c)
		{

			AudioManager m = (AudioManager) c.getSystemService( Context.AUDIO_SERVICE );
			m.unregisterMediaButtonEventReceiver( new ComponentName( c.getPackageName(), ROBroadcastReceiver.class.getName()) );
			
			m.abandonAudioFocus(listener);
			hasFocus = false;
            NotificationManager nManager = (NotificationManager) Constants.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Also cancels the notification with id 10.
            nManager.cancel(10);
        }
	}
