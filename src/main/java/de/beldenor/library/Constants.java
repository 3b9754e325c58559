package de.beldenor.library;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Holds shared state for the library: context and activity are static and must be set before GUI,
 * Notification or Player use them.
 */
class Constants {
	//User serviceable parts
	
	public static Context context;
	public static Activity activity;
	public static final String Action_Play = "de.beldenor.library.action_play";
	public static final String Action_Pause = "de.beldenor.library.action_pause";
	public static final String Action_Stop = "de.beldenor.library.action_stop";
	public static final String LOG_TAG = "MyInfo";
	//the stream; the system property de.beldenor.library.radio_url points it at another station
	public static final String RADIO_URL = System.getProperty("de.beldenor.library.radio_url", "http://203.0.113.10:8060/;");
	
	/*****************************************
	 * MPlayer internal Constants           *
	 ****************************************/
	//Needed for Notification - activity as startpoint
	public static Class<?> MainClass;
	//ICY Indexes
	public static int ICY_LISTENERS = 0;
	/**
	 * Positions of fields in the ICY status data. ICY_TITLE is final, the others can be changed at
	 * runtime.
	 */
	public static int ICY_STATUS = 1;
	public static int ICY_LISTENERS_PEAK = 2;
	public static int ICY_LISTENERS_MAX = 3;
	public static int ICY_LISTENERS_UNIQUE = 4;
	public static int ICY_BITRATE = 5;
	public static final int ICY_TITLE = 6;
	
	public static final int META_DELAY=5;
	
	/**
	 * Logs the exception and each stack frame under LOG_TAG, then prints the stack trace again to
	 * standard error.
	 */
	public static void LogError(Exception e) {
		//replace with tracking code for errors
		Log.v(LOG_TAG,"[Error] " + e + ": " + e.getMessage() + ": " + e.getLocalizedMessage());
		for(StackTraceElement st : e.getStackTrace()){
			Log.e(LOG_TAG,"[Error] " + st);
		}
		e.printStackTrace();
	}

}
