/*
 * Checks the local media scanner against files placed in external storage: which files count as
 * images, audio and video, grouped by their folder, and how a missing or non-directory storage
 * ends a pass. A listener counts finished passes. scan starts a pass and runs the host until the
 * count moves, so each scan call expects exactly one onScanOver and an idle manager afterwards.
 */
package com.rennevik.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;

import com.rennevik.client.app.component.MediaScannerFgc;
import com.rennevik.client.ui.local.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaMgrTest {

	/**
	 * Counts onScanOver calls across all scans made by this test instance.
	 */
	private int mScansOver;

	private LocalMediaMgr scanner() {
		LocalMediaMgr mgr = new LocalMediaMgr(RuntimeEnvironment.getApplication(), Looper.getMainLooper());
		mgr.init();
		mgr.registerMediaChangeListener(new LocalMediaMgr.OnMediaChangeListener() {
			@Override
			public void onScanOver() {
				mScansOver++;
			}

			@Override
			public void onFoundNewForder(MediaScannerFgc.MediaType type, String folder) {
			}

			@Override
			public void onStorageMediumChange(boolean isMounted) {
			}
		});
		return mgr;
	}

	/** Scans and waits for the pass's end, at most 5 s of the app's clock. */
	private void scan(LocalMediaMgr mgr) {
		int over = mScansOver;
		mgr.scan();
		AppHost host = new AppHost();
		// Up to 25 steps of 200 ms, 5 s in all, stopping as soon as the count moves.
		for (int i = 0; i < 25 && mScansOver == over; i++) {
			host.run(200);
		}
		// Exactly one more pass must have ended, not two.
		assertEquals(over + 1, mScansOver);
		assertFalse(mgr.isScanning());
	}

	/**
	 * Sorts each folder's files and copies them into plain lists, so the maps compare equal
	 * whatever order and list type the manager uses.
	 */
	private static Map<String, List<String>> plain(Map<String, ? extends List<String>> m) {
		Map<String, List<String>> out = new HashMap<String, List<String>>();
		for (Map.Entry<String, ? extends List<String>> e : m.entrySet()) {
			String[] files = e.getValue().toArray(new String[0]);
			Arrays.sort(files);
			out.put(e.getKey(), Arrays.asList(files));
		}
		return out;
	}

	@Test
	public void filesAreSortedByTypeIntoFoldersFromTheirSize() throws Exception {
		String root = AppHost.storage().getPath();
		// Only one entry per folder should survive. short.mp3 is one byte under the 100000 of
		// s.mp3 and is dropped, as are the text file and the mp3s under the dot folder and the
		// third top folder. The 300000-byte mkv is counted as video.
		String pic = Phone.put("DCIM/a.JPG", 100000).getPath();
		String song = Phone.put("Music/s.mp3", 100000).getPath();
		String film = Phone.put("Music/v.mkv", 300000).getPath();
		Phone.put("Music/short.mp3", 99999);
		Phone.put("Music/notes.txt", 100000);
		Phone.put(".hidden/h.mp3", 100000);
		Phone.put("Tencent/t.mp3", 100000);
		LocalMediaMgr mgr = scanner();
		scan(mgr);
		assertEquals(Collections.singletonMap(root + "/DCIM", Arrays.asList(pic)), plain(mgr.getAllImages()));
		assertEquals(Collections.singletonMap(root + "/Music", Arrays.asList(song)), plain(mgr.getAllAudios()));
		assertEquals(Collections.singletonMap(root + "/Music", Arrays.asList(film)), plain(mgr.getAllVideos()));
	}

	@Test
	public void aMissingOrPlainFileStorageEndsThePass() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		LocalMediaMgr mgr = scanner();
		scan(mgr); // nothing mounted
		File plainFile = new File(root.getParentFile(), "card");
		assertTrue(plainFile.createNewFile());
		// Storage now points at a plain file marked mounted; the pass must still end, and it finds
		// no audio.
		ShadowEnvironment.setExternalStorageDirectory(plainFile.toPath());
		ShadowEnvironment.setExternalStorageState(plainFile, Environment.MEDIA_MOUNTED);
		scan(mgr);
		assertTrue(mgr.getAllAudios().isEmpty());

		// After Phone.put, the next pass finds the song under the storage's Music folder, so the
		// earlier failed passes leave the manager able to scan again.
		String song = Phone.put("Music/s.mp3", 100000).getPath();
		scan(mgr);
		assertEquals(Arrays.asList(song), mgr.getAllAudios().get(AppHost.storage().getPath() + "/Music"));
	}
}
