/*
 * Sends errors to logcat under one fixed tag; String.valueOf turns a null argument into "null".
 */
package cn.lorvaria.collapsegakuen2assist.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "collapsegakuen2assist";

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
