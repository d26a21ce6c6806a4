package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VideoPlayCoreTest {

	@Test
	public void reviewOfTheLastProgramOfADayEndsAtMidnightOfTheNextDay() {
		assertEquals("201512312130", new VideoPlayCore.LiveReviewVideo("p", "cntv", "c", "2015-12-31", "20:00", "21:30").getEndTimeString());
		assertEquals("201601010000", new VideoPlayCore.LiveReviewVideo("p", "cntv", "c", "2015-12-31", "23:30", "00:00").getEndTimeString());
	}
}
