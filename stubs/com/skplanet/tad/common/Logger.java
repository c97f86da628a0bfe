package com.skplanet.tad.common;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger: writes to android.util.Log.
 */
public class Logger {

	public static void debug(String message) {
		Log.d("tad", message);
	}
}
