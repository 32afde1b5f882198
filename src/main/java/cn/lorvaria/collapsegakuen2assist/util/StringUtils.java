package cn.lorvaria.collapsegakuen2assist.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * The value of an application meta-data entry of the manifest (e.g. UMENG_CHANNEL), or null.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null && metaData.get(metaKey) != null) {
				return String.valueOf(metaData.get(metaKey));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error(e);
		}
		return null;
	}

	/**
	 * A device id for statistics: the ANDROID_ID (needs no permission), "" when there is none.
	 */
	public static String getImei(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	/**
	 * A date ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or unix seconds) as
	 * "刚刚", "N分钟前", "N小时前" (today), "昨天", "前天", "N天前" (up to 10 days), else the day.
	 * Text that is no date comes back unchanged.
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return sdate == null ? "" : sdate;
		}
		long now = System.currentTimeMillis();
		int days = daysBetween(time, now);
		if (days == 0 && now >= time.getTime()) {
			long minutes = (now - time.getTime()) / DateUtils.MINUTE_IN_MILLIS;
			if (minutes < 1) {
				return "刚刚";
			}
			if (minutes < 60) {
				return minutes + "分钟前";
			}
			return (minutes / 60) + "小时前";
		}
		return dayText(time, days);
	}

	/**
	 * Like friendly_time, by the day only: "今天", "昨天", "前天", "N天前" (up to 10 days), else the day.
	 */
	public static String friendly_time2(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return sdate == null ? "" : sdate;
		}
		int days = daysBetween(time, System.currentTimeMillis());
		if (days == 0) {
			return "今天";
		}
		return dayText(time, days);
	}

	private static String dayText(Date time, int days) {
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days > 2 && days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	/** Calendar days from the day of time to the day of now (negative for a later day). */
	private static int daysBetween(Date time, long now) {
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		for (Calendar c : new Calendar[] { then, today }) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
	}

	private static Date toDate(String sdate) {
		if (sdate == null) {
			return null;
		}
		String s = sdate.trim();
		if (s.length() == 0) {
			return null;
		}
		if (s.matches("\\d{9,13}")) {
			long t = Long.parseLong(s);
			return new Date(s.length() > 10 ? t : t * 1000);
		}
		for (String pattern : DATE_PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				format.setLenient(false);
				return format.parse(s);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}
}
