package com.dorlerex.wmh.tools;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TimeUtilTest {

	/**
	 * Gives the time millis ago, in the pattern ago() is given. The 30 s and 5 s margins keep each
	 * case clear of a range boundary while the test runs.
	 */
	private static String before(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	@Test
	public void agoNamesTheRangeTheTimeFallsIn() {
		long min = 60000L, hour = 60 * min, day = 24 * hour;
		assertEquals("刚刚", TimeUtil.ago(before(30000)));
		assertEquals("1分钟前", TimeUtil.ago(before(min + 5000)));
		assertEquals("59分钟前", TimeUtil.ago(before(hour - 30000)));
		assertEquals("1小时前", TimeUtil.ago(before(hour + 5000)));
		assertEquals("23小时前", TimeUtil.ago(before(day - 30000)));
		assertEquals("1天前", TimeUtil.ago(before(day + 5000)));
		assertEquals("29天前", TimeUtil.ago(before(30 * day - 30000)));
		// From 30 days on, the answer is the date part alone, the first 10 characters
		// ("yyyy-MM-dd").
		String old = before(40 * day);
		assertEquals(old.substring(0, 10), TimeUtil.ago(old));
		// Text that is not in the pattern comes back unchanged.
		assertEquals("昨天", TimeUtil.ago("昨天"));
	}
}
