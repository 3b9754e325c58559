/*
 * Handles the play, pause and stop actions sent by the notification buttons and by PlayerExtras on
 * focus loss, and applies them to the player and notification that ROPlayer exposes. Play and
 * pause also refresh the notification's button state.
 */
package de.beldenor.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ImageView;

public class ROBroadcastReceiver extends BroadcastReceiver
	{
	@Override
    public void onReceive(Context context, Intent intent)
        {
		String classname = "[ROBroadcastReceiver] ";
		Log.v( Constants.LOG_TAG, classname + "Received " + intent.getAction() );
		String action = intent.getAction();
        if(action.equals(Constants.Action_Play))
			{
			//ROPlayer finden und starten
            ROPlayer.getPlayer().mStart();
            // True switches the notification button to pause.
            updateNotification(true);
            }
        else if(action.equals(Constants.Action_Pause))
			{
			//ROPlayer finden und pausieren
			try
				{
                if(ROPlayer.getPlayer() != null) {
                    // MediaPlayer's isPlaying stays true while muted, so a second pause still
                    // reaches mPause, which logs it and returns false.
                    if(ROPlayer.getPlayer().isPlaying()) {
                        ROPlayer.getPlayer().mPause();
                    }
                }
            }
			catch (IllegalStateException e)
				{
				Constants.LogError(e);
				Log.v(Constants.LOG_TAG,"[Receiver] player instanz = " + ROPlayer.getPlayer() + ", player isplaying? = " + ROPlayer.getPlayer().mIsPlaying() + ", Unable to pause Stream");
				}
            if(Notification.isLaunched) {
                updateNotification(false);
            } else {
                // Without a notification, the activity's play/pause button is reset to the system
                // play icon if that view exists.
                if(Constants.activity != null && Constants.activity.findViewById(R.id.ro_btn_playpause) != null) {
                    ((ImageView) Constants.activity.findViewById( R.id.ro_btn_playpause)).setImageResource( android.R.drawable.ic_media_play);
                }
            }
            }
		else if(action.equals(Constants.Action_Stop))
			{
            // The notification is cancelled first; mStop with this context also gives up audio
            // focus.
            ROPlayer.getNoti().cancel();
            ROPlayer.getPlayer().mStop(context);
            }
		else
			{
            Log.v(Constants.LOG_TAG,classname+"cant handle action " + action + " Notification shouldnt be able to send this action");
        }
        }

    private void updateNotification(boolean state) {
        ROPlayer.getNoti().setPlayingState(state);
        // updateNoti rebuilds the notification so the new play state shows.
        ROPlayer.getNoti().updateNoti();
    }
	}
