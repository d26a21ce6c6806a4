/*
 * Stores two sources whose episode and site numbers add up to the same 13 (2 and 11, 12 and 1),
 * and checks that both are kept and each comes back under its own pair.
 */
package com.rennevik.client.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VideoSourceInforContainerTest {

	@Test
	public void episodeAndSiteKeysDoNotCollide() {
		VideoSourceInforContainer sources = new VideoSourceInforContainer(12, 2);
		VideoSourceInfor ep2site11 = new VideoSourceInfor();
		ep2site11.setEpisodeIndex(2);
		VideoSourceInfor ep12site1 = new VideoSourceInfor();
		ep12site1.setEpisodeIndex(12);
		sources.setVideoSourceInfor(2, 11, ep2site11);
		sources.setVideoSourceInfor(12, 1, ep12site1);
		assertEquals(2, sources.getVideoSourceCount());
		assertEquals(12, sources.getVideoSourceInfor(12, 1).getEpisodeIndex());
		assertEquals(2, sources.getVideoSourceInfor(2, 11).getEpisodeIndex());
	}
}
