package com.dorlerex.wmh.views.timewheel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JudgeDateTest {

	@Test
	public void acceptsOnlyRealDatesWrittenExactlyInThePattern() {
		String p = "yyyy-MM-dd HH:mm";
		assertTrue(JudgeDate.isDate("2024-05-01 08:30", p));
		assertTrue(JudgeDate.isDate("2024-02-29 23:59", p));
		// 2024 is a leap year and 2023 is not, so only the first 29 February passes. A missing
		// time, extra seconds or trailing text must fail as well.
		for (String bad : new String[] { "2023-02-29 10:00", "2024-13-01 10:00", "2024-05-01 24:30", "2024-05-01",
				"2024-05-01 10:00:30", "2024-05-01 10:00abc", "明天上午", "" }) {
			assertFalse(bad, JudgeDate.isDate(bad, p));
		}
	}
}
