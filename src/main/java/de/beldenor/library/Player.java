/*
 * Streams Constants.RADIO_URL through MediaPlayer, where pausing only mutes the volume and the
 * stream keeps running underneath. connect prepares the stream synchronously, mStart and mPause
 * toggle the isMuted flag, and mStop stops, releases and hands audio focus back through
 * PlayerExtras. isMuted is the real playing flag: mIsPlaying reports its inverse, so a paused
 * player counts as not playing even though MediaPlayer is still started.
 */
package de.beldenor.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

class Player extends MediaPlayer
	{
	private boolean prepared;
	private boolean isMuted;
	private boolean isPlaying;
	private boolean enableNoti = false;

	public Player()
		{
		init();
		}

	public boolean mStart()
		{
        Log.v("MyInfoPlayer", "[mStart] muted: " + isMuted);
		boolean erg;
		// Focus is requested only when PlayerExtras does not already hold it.
		if(!PlayerExtras.getFocus())
			{
			PlayerExtras.gainAudioFocus(Constants.context);
			}
		// Starting is allowed only while muted; start() and full volume make the stream audible,
		// and a second call without a pause in between is logged and returns false.
		if(isMuted)
			{
			start();
			setVolume(1, 1);
            isMuted = false;
            erg = true;
			}
		else
			{
			Constants.LogError(new IllegalStateException("Trying to start a playing Player"));
			erg = false;
			}
        return erg;
        }

	public boolean mPause() throws IllegalStateException
		{
        Log.v("MyInfoPlayer","[mPause] muted: " + isMuted);

		boolean erg;
		if(!isMuted)
			{
			// Volume 0 silences output while the stream keeps running, so mStart can resume it.
			setVolume(0, 0);
            isMuted = true;
            erg = true;
			}
		else
			{
			Constants.LogError(new IllegalStateException("Trying to pause a not playing Player"));
			erg = false;
			}
        return erg;
    }

	public void mStop(Context c)
		{
		Log.v("MyInfoPlayer","[mStop] muted: "+isMuted);
		// An unprepared player is left untouched, so repeated stops do nothing.
		if(prepared)
            {
			if(!isMuted) {
                mPause();
            }
			stop();
			// After release this MediaPlayer instance cannot be used again.
			release();
			isPlaying=false;
			isMuted=true;
			// A null context skips giving up audio focus.
			if(c != null) {
                PlayerExtras.looseAudioFocus(c);
            }
			prepared=false;
			}
		}

	public boolean connect()
		{
        Log.v("MyInfoPlayer","[connect] muted: " + isMuted);
		// init resets prepared to false, so the prepare branch below runs on every connect.
		init();
		if(!prepared )
			{
			try
				{
				setAudioStreamType( AudioManager.STREAM_MUSIC );
				setDataSource( Constants.RADIO_URL );
				// prepare() is synchronous: it blocks the calling thread until the stream is ready
				// or throws.
				prepare();
				prepared = true;
				}
			catch (IllegalStateException e) {
                Log.v("MyInfo","[Player] player instanz = " + this + ", player isplaying? = " + isPlaying + ", player isPrepared? = " + prepared + ", Unable to create Stream " + ", id = " + getAudioSessionId());
                e.printStackTrace();
                Constants.LogError(e);
                prepared = false;
                isPlaying = true;
                isMuted = true;
            }
            catch (IOException e) {
                Log.v("MyInfo","[Player] player instanz = " + this + ", player isplaying? = " + isPlaying + ", player isPrepared? = " + prepared + ", Unable to create Stream " + ", id = " + getAudioSessionId());
				e.printStackTrace();
				Constants.LogError(e);
				prepared=false;
				}
			}
		// True only if prepare() returned without an exception.
		return prepared;
		}

	/**
	 * Shared by the constructor and connect; it reinstalls the error listener and resets the state
	 * to not prepared, muted and not playing.
	 */
	private void init()
		{
		setScreenOnWhilePlaying( true );
		setOnErrorListener( new OnErrorListener()
			{
			@Override
            public boolean onError(MediaPlayer mp, int what, int extra)
				{
				Log.e(Constants.LOG_TAG, "[Player] Error " + what + "," + extra);
				// Returning false reports the error as not handled by this listener.
				return false;
				}
			} );
		prepared=false;
		isMuted=true;
		isPlaying=false;
		}

	public boolean isPrepared()
		{
		return prepared;
		}

    public boolean mIsPlaying(){
        return !isMuted;
    }

	/**
	 * Use this Methode to Enable the Notification funktion.
	 */
	public void setNotiEnable()
		{
		// Notifications are enabled only when Constants.MainClass is set, since the notification
		// opens that activity.
		if(Constants.MainClass != null)
			{
			enableNoti = true;
			}
		else
			{
			Log.w(Constants.LOG_TAG, "Noti NOT enabled - no Main Class defined");
			}
		}

	public boolean isNotiEnabled()
		{
		return enableNoti;
		}
	}
