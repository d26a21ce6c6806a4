package com.rennevik.client.ui_v2;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.rennevik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivityMVSinger2Test {

	@Test
	public void singerPagesByRegionAndGenderAndATapOpensTheSingersMVs() {
		AppHost host = AppHost.launchHome();
		Ui.tap(host, "音乐", "歌手");
		ActivityMVSinger2 a = host.runUntil(ActivityMVSinger2.class, 2000);
		Ui.until(host, () -> Ui.page(a, 0).getChildCount() > 0);
		assertEquals(Arrays.asList("林晓", "铁轨乐队", "阿凯"), Ui.texts(Ui.page(a, 0)));
		Ui.click(a.findViewById(R.id.sub_column), "华语女歌手");
		ListView women = Ui.page(a, 1);
		Ui.until(host, () -> women.getChildCount() > 0);
		assertEquals(Arrays.asList("苏雨"), Ui.texts(women));

		women.performItemClick(women.getChildAt(0), 0, 0);
		ActivityOnlineContentChannel2 mvs = host.runUntil(ActivityOnlineContentChannel2.class, 2000);
		Ui.until(host, () -> Ui.page(mvs, 0).getCount() > 0);
		assertEquals(Arrays.asList("夜色"), Ui.names(Ui.page(mvs, 0)));
	}
}
