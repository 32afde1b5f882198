// Stand-in for PreferencesUtils of the Trinea Android Common library (cn.trinea.android.common.util).
// Not the real library: a small replacement whose values really live in the SharedPreferences file
// "collapsegakuen2assist", the same file the app reads directly (MainPage, BbsPage, BbsReplyAdapter).
package cn.trinea.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "collapsegakuen2assist";

	private PreferencesUtils() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return prefs(context).edit().putString(key, value).commit();
	}

	/** @return the stored value, or null when there is none */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static boolean putInt(Context context, String key, int value) {
		return prefs(context).edit().putInt(key, value).commit();
	}

	/** @return the stored value, or -1 when there is none */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, -1);
	}
}
