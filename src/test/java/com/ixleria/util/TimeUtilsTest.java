/*
 * Checks TimeUtils against fixed inputs, covering elapsed-time text, clock strings with AM/PM and
 * hour-minute strings.
 */
package com.ixleria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TimeUtilsTest {

	@Test
	public void elapsedTimeAndTimeStrings() {
		// 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, so one of each unit, and the
		// leftover millisecond is not shown.
		assertEquals("1d:1h:1m:1s", TimeUtils.getElapsedTime(90061001L));
		assertEquals("7:30 PM", TimeUtils.parseTimeString("7:30pm", true));
		assertEquals("7:00 PM", TimeUtils.parseTimeString("7", false));
		assertNull(TimeUtils.parseTimeString("19:30", true));
	}

	@Test
	public void hourMinuteStrings() {
		assertEquals("7:30", TimeUtils.parseHourMinuteString("730"));
		assertEquals("7:50", TimeUtils.parseHourMinuteString("7:5"));
		// Sixty-five minutes carry into the hour, so 7:65 becomes 8:05, and 1.9999 hours rounds up
		// to 2:00.
		assertEquals("8:05", TimeUtils.parseHourMinuteString("7:65"));
		assertEquals("1:30", TimeUtils.parseHourMinuteString("1.5"));
		assertEquals("2:00", TimeUtils.parseHourMinuteString("1.9999"));
		assertEquals("-1:30", TimeUtils.convertDecimalHourToHourMinute(-1.5));
		assertNull(TimeUtils.parseHourMinuteString("x:5"));
		assertNull(TimeUtils.parseHourMinuteString("1.x"));
	}
}
