/*
 * Checks StringUtils' two date formatters against times built relative to the current clock.
 * Inputs are full timestamps, bare dates or Unix seconds. friendly_time counts minutes and hours
 * within today and days after that, while friendly_time2 counts days only. Eleven days back, both
 * give the plain date, and non-dates and null are passed through as the text itself and the empty
 * string.
 */
package cn.lorvaria.collapsegakuen2assist;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import cn.lorvaria.collapsegakuen2assist.util.StringUtils;

/** The dates lists and the detail page show; plain JUnit: StringUtils' time rules need no Android. */
public class StringUtilsTest {

	/**
	 * These are the same patterns the input strings use; Locale.CHINA fixes the formatting locale.
	 */
	private static final SimpleDateFormat FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	/** Noon, days before today. */
	private static Calendar noon(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		// Noon keeps the moment away from midnight, so the day count does not depend on when the
		// test runs.
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c;
	}

	/** Minutes before now, with the answer expected when that is still today (else it was yesterday). */
	private static void ago(int minutes, String today) {
		// The extra second keeps the gap at or above the whole minute count; for 5 minutes the
		// moment is 301 s back, which reads as 5 minutes.
		long t = System.currentTimeMillis() - minutes * 60000L - 1000;
		// If the moment falls before today's midnight, yesterday's label is expected instead.
		String expected = DAY.format(t).equals(DAY.format(System.currentTimeMillis())) ? today : "昨天";
		assertEquals(expected, StringUtils.friendly_time(FULL.format(t)));
		// The same moment given as Unix seconds must give the same answer.
		assertEquals(expected, StringUtils.friendly_time(String.valueOf(t / 1000)));
	}

	@Test
	public void friendlyTimeCountsMinutesAndHoursTodayThenDays() {
		ago(0, "刚刚");
		ago(5, "5分钟前");
		ago(3 * 60, "3小时前");
		assertEquals("昨天", StringUtils.friendly_time(FULL.format(noon(1).getTime())));
		assertEquals("前天", StringUtils.friendly_time(FULL.format(noon(2).getTime())));
		// A bare date without a time is parsed too.
		assertEquals("5天前", StringUtils.friendly_time(DAY.format(noon(5).getTime())));
		assertEquals(DAY.format(noon(11).getTime()), StringUtils.friendly_time(FULL.format(noon(11).getTime())));
		assertEquals("2024-06-02", StringUtils.friendly_time("2024-06-02 07:00:00"));
		// Text that is not a date is returned unchanged.
		assertEquals("不是日期", StringUtils.friendly_time("不是日期"));
		assertEquals("", StringUtils.friendly_time(null));
	}

	@Test
	public void friendlyTime2CountsDaysOnly() {
		assertEquals("今天", StringUtils.friendly_time2(DAY.format(System.currentTimeMillis())));
		assertEquals("昨天", StringUtils.friendly_time2(FULL.format(noon(1).getTime())));
		assertEquals("前天", StringUtils.friendly_time2(FULL.format(noon(2).getTime())));
		assertEquals("10天前", StringUtils.friendly_time2(FULL.format(noon(10).getTime())));
		assertEquals(DAY.format(noon(11).getTime()), StringUtils.friendly_time2(FULL.format(noon(11).getTime())));
		assertEquals("2024-06-02", StringUtils.friendly_time2("2024-06-02 07:00:00"));
		assertEquals("", StringUtils.friendly_time2(null));
	}
}
