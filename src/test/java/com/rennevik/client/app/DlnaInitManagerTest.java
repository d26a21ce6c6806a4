/*
 * Checks the DLNA client's life cycle. Started with the home page, it lists the renderer and the
 * media server served by Lan, and it stops when the app quits. The start helper boots
 * DlnaInitManager alone from the raw native library resource and polls until a media server
 * appears. The renderer test names two renderers through a system property and shows that a saved
 * renderer UUID is chosen on the next start, with the first renderer as the fallback.
 */
package com.rennevik.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Looper;

import com.rennevik.client.R;
import com.rennevik.client.ui.Lan;
import com.rennevik.share.dlna.InformationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DlnaInitManagerTest {

	@Test
	public void dlnaStartsAfterTheHomePageAndStopsWhenTheAppQuits() throws Exception {
		AppHost host = AppHost.launchHome();
		// Six seconds of the host clock give discovery time to list both device kinds.
		host.run(6000);
		InformationCenter dlna = Lan.dlna();
		assertEquals(Lan.TV, dlna.getMrDevInfoList().get(0).name);
		assertEquals(1, dlna.getMsDevInfoList().size());
		assertEquals(Lan.TV, dlna.getCurDmrName());

		host.back();
		host.back();
		host.run(1000);
		assertNull(host.current());
		// After quitting, a push is refused, showing that the client was shut down with the app.
		assertFalse(dlna.playOnlineMedia("video", "片", "http://127.0.0.16/v.mp4", 1, false));
	}

	/** DLNA as the app starts it, on its own: the stand-in's devices are listed once started. */
	private static DlnaInitManager start(File folder) {
		Context app = RuntimeEnvironment.getApplication();
		// Config is initialised first, and the second test relies on the renderer UUID saved there
		// being read at start.
		Config.initConfig(app);
		Lan.serve(folder);
		DlnaInitManager init = new DlnaInitManager();
		init.unsyncInit(Looper.getMainLooper(), app.getResources().openRawResource(R.raw.libupnp_jni),
				app.getDir("lib", 0).getPath());
		AppHost host = new AppHost();
		// Polls at most 40 times at 100 ms, 4 s in all, for a media server, then runs 200 ms more.
		for (int i = 0; i < 40 && init.getDlnaClient().getMsDevInfoList().isEmpty(); i++) {
			host.run(100);
		}
		host.run(200);
		return init;
	}

	@Test
	public void theSavedRendererIsTheDefaultElseTheFirst() throws Exception {
		// Two renderers by name; the property is cleared in finally so other tests see the default
		// single renderer.
		System.setProperty("dlna.renderer.name", "客厅电视,卧室电视");
		try {
			DlnaInitManager init = start(Lan.folder());
			InformationCenter dlna = init.getDlnaClient();
			assertEquals(2, dlna.getMrDevInfoList().size());
			assertEquals("客厅电视", dlna.getCurDmrName());
			String bedroom = dlna.getMrUUidByName("卧室电视");
			dlna.setCurMr(bedroom);
			assertEquals("卧室电视", dlna.getCurDmrName());
			// Saving the bedroom UUID is what makes it the choice after the restart below.
			Config.setValue(Config.CONFIG_KEY_MR_DEV_UUID, bedroom);

			init.uninit();
			dlna = start(Lan.folder()).getDlnaClient();
			assertEquals("卧室电视", dlna.getCurDmrName());
			// An unknown UUID falls back to the first renderer in the list.
			dlna.setCurMr("gone");
			assertEquals("客厅电视", dlna.getCurDmrName());
		} finally {
			System.clearProperty("dlna.renderer.name");
		}
	}
}
