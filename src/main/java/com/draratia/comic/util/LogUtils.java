/*
 * Sends messages to android.util.Log under the single tag "ComicBricks", with each level gated by
 * a constant: verbose and debug are off, info, warn and error are on.
 */
package com.draratia.comic.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "ComicBricks";
	private static final boolean VERBOSE = false;
	private static final boolean DEBUG = false;
	private static final boolean INFO = true;
	private static final boolean WARN = true;
	private static final boolean ERROR = true;

	public static void v(String msg) {
		if (VERBOSE)
			Log.v(TAG, msg);
	}
	
	/**
	 * The two-argument forms put the caller's tag in front of the message instead of using it as
	 * the Log tag.
	 */
	public static void v(String tag, String msg) {
		if (VERBOSE)
			Log.v(TAG, tag + ": " + msg);
	}

	public static void d(String msg) {
		if (DEBUG)
			Log.d(TAG, msg);
	}
	
	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(TAG, tag + ": " + msg);
	}

	public static void i(String msg) {
		if (INFO)
			Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (WARN)
			Log.w(TAG, msg);
	}

	public static void e(String msg) {
		if (ERROR)
			Log.e(TAG, msg);
	}
	
	public static void e(String tag, String msg) {
		if (ERROR)
			Log.e(TAG, tag + ": " + msg);
	}
}
