package com.rennevik.http.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.host.AppHost;

/** The phone's file server, as a renderer asks it (real HTTP requests). */
@RunWith(RobolectricTestRunner.class)
public class DirCommandHandlerTest {

	private static HttpURLConnection get(File f, String method, String range) throws Exception {
		URL url = new URL(HttpServService.sHttpServerHost + "/" + URLEncoder.encode(f.getPath().substring(1), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod(method);
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		return c;
	}

	@Test
	public void rangesArePartialContentAndTheHeadHasNoBody() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dir = Files.createTempDirectory("phone").toFile();
		File song = new File(dir, "歌 1.mp3");
		byte[] bytes = new byte[1000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(song.toPath(), bytes);
		app.startService(new Intent(app, HttpServService.class));
		AppHost host = new AppHost();
		for (int i = 0; i < 50 && !HttpServService.isServing(); i++) {
			host.run(100);
		}
		try {
			HttpURLConnection c = get(song, "GET", "bytes=10-19");
			assertEquals(206, c.getResponseCode());
			assertEquals("bytes 10-19/1000", c.getHeaderField("Content-Range"));
			assertArrayEquals(Arrays.copyOfRange(bytes, 10, 20), c.getInputStream().readAllBytes());
			c = get(song, "GET", "bytes=990-");
			assertEquals("bytes 990-999/1000", c.getHeaderField("Content-Range"));
			assertArrayEquals(Arrays.copyOfRange(bytes, 990, 1000), c.getInputStream().readAllBytes());
			c = get(song, "GET", "bytes=-4");
			assertEquals("bytes 996-999/1000", c.getHeaderField("Content-Range"));
			c = get(song, "GET", "bytes=900-5000");
			assertEquals("bytes 900-999/1000", c.getHeaderField("Content-Range"));
			assertEquals(416, get(song, "GET", "bytes=1000-").getResponseCode());

			c = get(song, "GET", null);
			assertEquals(200, c.getResponseCode());
			assertEquals("audio/mpeg", c.getContentType());
			assertArrayEquals(bytes, c.getInputStream().readAllBytes());
			c = get(song, "HEAD", "bytes=0-99");
			assertEquals(206, c.getResponseCode());
			assertEquals(100, c.getContentLengthLong());
			assertEquals(0, c.getInputStream().readAllBytes().length);
			assertEquals(404, get(new File(dir, "none.mp3"), "GET", null).getResponseCode());
			assertTrue(get(dir, "GET", null).getResponseCode() == 404);
		} finally {
			app.stopService(new Intent(app, HttpServService.class));
			host.run(100);
		}
	}
}
