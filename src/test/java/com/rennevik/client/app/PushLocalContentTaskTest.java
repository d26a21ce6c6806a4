/*
 * Pushes a local video to the renderer, then acts as the renderer, fetching the phone's HTTP URL
 * to check HEAD, byte ranges and the requests refused with 404. Port 8899 is held when free to
 * show that the server runs on another port. The HTTP service is stopped at the end, and the held
 * socket is closed in finally.
 */
package com.rennevik.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.ui.Lan;
import com.rennevik.http.server.HttpServService;
import com.rennevik.share.dlna.MediaPushPlayState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PushLocalContentTaskTest {

	/**
	 * Only builds the request; getResponseCode or getInputStream below sends it.
	 */
	private static HttpURLConnection get(URL url, String method, String range) throws IOException {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setRequestMethod(method);
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void thePlayersVideoIsServedByThePhoneAndPlaysOnTheRenderer() throws Exception {
		ServerSocket busy = null;
		try {
			// Holding 8899 keeps the server off that port; if the port is already taken elsewhere,
			// the effect is the same.
			busy = new ServerSocket(8899);
		} catch (IOException e) {
			// another program has it
		}
		try {
			File video = Lan.video();
			AppHost host = Lan.home(Lan.folder());
			Lan.pushVideo(host);
			// The real sleep lets background threads move on, then host.run advances the app's
			// clock.
			Thread.sleep(1200);
			host.run(1500);
			MediaPushPlayState state = Lan.dlna().getPushMediaPlayState();
			URL url = new URL(state.getMediaUrl());
			// The URL is the server host plus the video's path without its leading slash,
			// URL-encoded; the message shows the actual URL on failure.
			assertEquals(url.toString(), HttpServService.sHttpServerHost + "/" + URLEncoder.encode(video.getPath().substring(1)), url.toString());
			assertNotEquals(8899, url.getPort());
			assertEquals(11, state.getPlayState());
			Activity player = host.current();
			assertEquals("正在设备  " + Lan.TV + "  上播放...", text(player, R.id.push_device_notice_horizontal));
			// The current time must be 1 to 9 seconds in, against a total of five minutes.
			assertTrue(text(player, R.id.mediacontroller_time_current), text(player, R.id.mediacontroller_time_current).matches("00:00:0[1-9]"));
			assertEquals("00:05:00", text(player, R.id.mediacontroller_time_total));
			player.findViewById(R.id.mediacontroller_play_pause).performClick();
			host.run(500);
			assertEquals(12, state.getPlayState());

			// the renderer fetches what the phone serves: the head, then parts (a start, a tail, an end past the file's)
			HttpURLConnection head = get(url, "HEAD", null);
			assertEquals(200, head.getResponseCode());
			// HEAD reports the 200000-byte length and the type with an empty body.
			assertEquals(200000, head.getContentLengthLong());
			assertEquals("video/mp4", head.getContentType());
			assertEquals(0, head.getInputStream().readAllBytes().length);
			byte[] bytes = Files.readAllBytes(video.toPath());
			HttpURLConnection part = get(url, "GET", "bytes=100-");
			assertEquals(206, part.getResponseCode());
			// bytes=100- gives 206 for bytes 100 through 199999, the last index being the length
			// minus 1.
			assertEquals("bytes 100-199999/200000", part.getHeaderField("Content-Range"));
			assertArrayEquals(Arrays.copyOfRange(bytes, 100, 200000), part.getInputStream().readAllBytes());
			// A suffix of 4 covers 199996 to 199999, an end past the file is cut to 199999, and a
			// start equal to the length gives 416.
			assertEquals("bytes 199996-199999/200000", get(url, "GET", "bytes=-4").getHeaderField("Content-Range"));
			assertEquals("bytes 199900-199999/200000", get(url, "GET", "bytes=199900-300000").getHeaderField("Content-Range"));
			assertEquals(416, get(url, "GET", "bytes=200000-").getResponseCode());
			// nothing but a file is served
			assertEquals(404, get(new URL(url, "none.mp4"), "GET", null).getResponseCode());
			assertEquals(404, get(new URL(HttpServService.sHttpServerHost + "/" + URLEncoder.encode(video.getParent().substring(1))), "GET", null)
					.getResponseCode());
			// nor a file outside the phone's storages, such as the app's own data
			File own = new File(host.current().getFilesDir(), "own.txt");
			Files.write(own.toPath(), new byte[10]);
			assertEquals(404, get(new URL(HttpServService.sHttpServerHost + "/" + URLEncoder.encode(own.getPath().substring(1))), "GET", null)
					.getResponseCode());
			// Stops the server so that it does not outlive the test.
			host.current().stopService(new Intent(host.current(), HttpServService.class));
			host.run(100);
		} finally {
			if (busy != null) {
				busy.close();
			}
		}
	}
}
