package de.beldenor.library;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Keeps one notification, under a fixed id, in sync with the title and the playing state.
 */
class Notification
	{
	private String title = "Golden Wave FM";

	private final String subText = "Golden Wave FM";
	private final static int NOTIFICATION_ID = 6128;
	private final NotificationManager mNotificationManager;
	private boolean isPlaying = false;
	public static boolean isLaunched = false;

    private RemoteViews remoteViews;

	public Notification()
		{
		mNotificationManager = (NotificationManager) Constants.context.getSystemService( Context.NOTIFICATION_SERVICE );
		}

	private void build()
		{
        remoteViews = new RemoteViews(Constants.context.getPackageName(), R.layout.noti);
        NotificationCompat.Builder mBuilder;
        // On API 13 and lower a plain title and text notification is built. Newer versions use the
        // custom layout with buttons.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            mBuilder = new NotificationCompat.Builder(Constants.context);
            mBuilder.setSmallIcon( R.mipmap.ic_ticker );
            mBuilder.setContentTitle( title );
            mBuilder.setContentText( subText );
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(Constants.context.getResources(), R.mipmap.ic_launcher));
        } else {
            mBuilder = new NotificationCompat.Builder(Constants.context);
            mBuilder.setSmallIcon( R.mipmap.ic_ticker );
            mBuilder.setContent(remoteViews);
            setRemoteViewData(remoteViews);
        }

		mBuilder.setTicker( title );
		// CLEAR_TOP with SINGLE_TOP brings back the running main activity instead of stacking a
		// new copy. Without a MainClass the notification is not clickable.
		if(Constants.MainClass != null)
			{
			mBuilder.setContentIntent( PendingIntent.getActivity( Constants.context, 0, new Intent(Constants.context, Constants.MainClass).setAction( Intent.ACTION_MAIN )
					.addCategory( Intent.CATEGORY_LAUNCHER )
					.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP ), 0 ) );
			}

		mNotificationManager.notify( NOTIFICATION_ID, mBuilder.build());
		// The receiver checks this flag to choose between updating the notification and updating
		// the in-app button.
		isLaunched = true;
		}

    /**
     * Update the remoteView with fresh Data (image, title ...)
     * @param remoteViews The Notification Layout
     */
    private void setRemoteViewData(RemoteViews remoteViews) {
        //Update Button
        if(isPlaying) {
            remoteViews.setOnClickPendingIntent(R.id.btn_pp, createPendingIntent(Constants.Action_Pause));
            remoteViews.setImageViewResource(R.id.btn_pp, R.mipmap.pause);
        }
        else {
            remoteViews.setOnClickPendingIntent(R.id.btn_pp, createPendingIntent(Constants.Action_Play));
            remoteViews.setImageViewResource(R.id.btn_pp,R.mipmap.play);
        }
        //Update Text
        remoteViews.setTextViewText(R.id.title_text,title);
        remoteViews.setTextViewText(R.id.artist_text, subText);
        //Always add Stop Button
        remoteViews.setOnClickPendingIntent(R.id.btn_stop, createPendingIntent(Constants.Action_Stop));
    }

    /**
     * create a Pending Intent for the Notification Buttons
     * @param Action
     * @return PendingIntent to the right Broadcastreceiver
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private PendingIntent createPendingIntent(String Action) {
        Intent intent = new Intent(Constants.context, ROBroadcastReceiver.class);
        intent.setAction(Action);
        // Each button uses a different action, so the three PendingIntents stay distinct even
        // though they share request code 0.
        return PendingIntent.getBroadcast(Constants.context, 0, intent, 0);
    }

	/** Update the Text of the Notification with the given Title*/
	public void updateText(String title)
		{
		// "$" + null gives "$null", so a null title is ignored. A literal "null" string is ignored
		// too.
		if(!("$" + title).equals("$null"))
			{
			// Rebuilds only when the title changes, which avoids reposting the notification for
			// every metadata poll.
			if(!this.title.equals(title))
				{
				Log.v(Constants.LOG_TAG, "[Notification] New Title");
				this.title = title;
				build();
				}
			}
		}

	/** Update the Content of the Notification */
	public void updateNoti()
		{
		build();
		}

	/** Set whether it is playing or not - affects the play/pause button*/
	public void setPlayingState(boolean state)
		{
		// The button changes only on the next build, for example through updateNoti.
		isPlaying = state;
		}

	/** cancel the Notification and reset title */
	public void cancel()
		{
		mNotificationManager.cancel( NOTIFICATION_ID );
		// Resetting to an empty title makes the next non-empty updateText rebuild the
		// notification.
		title = "";
		isLaunched = false;
		}
	}
