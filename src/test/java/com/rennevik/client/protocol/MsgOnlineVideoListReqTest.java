/*
 * Checks how a video list request rewrites the filter marks. ?y and ?m are offsets from today's
 * year and month. When both are present they become one publish_date parameter, leaving no year or
 * month. A lone ?y becomes a year, and other semicolon-separated pairs pass through unchanged.
 */
package com.rennevik.client.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.OnlineVideoFilter.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MsgOnlineVideoListReqTest {

	private static MsgOnlineVideoListReq req(FilterType type, String filterStr) {
		OnlineVideoFilter filter = new OnlineVideoFilter(type);
		filter.setFilterStr(filterStr);
		return new MsgOnlineVideoListReq(filter);
	}

	@Test
	public void yearAndMonthMarksBecomeAPublishDateAcrossTheYearsEnds() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		// the month after December is January of the next year, the one before January December of the last
		MsgOnlineVideoListReq next = req(FilterType.CONDITIONAL, "data_type=movie;year=?y0;month=?m" + (13 - month) + ";on_theatre=true");
		assertEquals((year + 1) + "-01", next.getParameter("publish_date"));
		assertNull(next.getParameter("year"));
		assertNull(next.getParameter("month"));
		assertEquals("movie", next.getParameter("data_type"));
		assertEquals("true", next.getParameter("on_theatre"));
		// An offset of -m from month m gives month 0, which must roll back to December of last
		// year.
		assertEquals((year - 1) + "-12", req(FilterType.CONDITIONAL, "year=?y0;month=?m" + (-month)).getParameter("publish_date"));

		MsgOnlineVideoListReq lastYear = req(FilterType.ALL, "data_type=tv;year=?y-1;region_index=1");
		assertEquals(Integer.toString(year - 1), lastYear.getParameter("year"));
		assertEquals("1", lastYear.getParameter("region_index"));
		assertNull(lastYear.getParameter("publish_date"));
	}
}
