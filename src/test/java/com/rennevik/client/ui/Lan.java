package com.rennevik.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.ui_v2.ActivityLocalVideoPlaying;
import com.rennevik.share.dlna.InformationCenter;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubs.host.AppHost;

/** Test help: the LAN of the DLNA stand-in (one renderer, one media server over a folder) and the home page. */
public final class Lan {
	public static final String TV = "客厅电视";

	/** A folder for the media server: a.mp4, b.mp3, z.png (a picture) and the folder "动画 片" holding c.mp4. */
	public static File folder() throws IOException {
		File root = Files.createTempDirectory("lan").toFile();
		new File(root, "动画 片").mkdir();
		for (String f : new String[] { "a.mp4", "b.mp3", "动画 片/c.mp4" }) {
			Files.write(new File(root, f).toPath(), new byte[1000]);
		}
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(root, "z.png"));
		return root;
	}

	/** The DLNA stand-in's settings: its server shows the folder, its address is this test's loopback. */
	public static void serve(File folder) {
		System.setProperty("dlna.server.root", folder.getAbsolutePath());
		System.setProperty("dlna.host", "127.0.0.16");
	}

	/** The home page, with DLNA started (5 s after the page first resumes) over the folder. */
	public static AppHost home(File folder) {
		serve(folder);
		AppHost host = AppHost.launchHome();
		host.run(6000);
		return host;
	}

	public static InformationCenter dlna() {
		return ((ClientApp2) RuntimeEnvironment.getApplication()).getDlnaClient();
	}

	/** Taps the tile at index in the home page's 我的 column (5: the LAN devices). */
	public static void tapMy(AppHost host, int index) {
		View title = find(host.current().getWindow().getDecorView(), "我的");
		View column = (View) title.getParent().getParent();
		GridView grid = (GridView) column.findViewById(R.id.grid);
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		host.run(300);
	}

	/** A local video of the phone (the app's scan finds it at start): Movies/v 1.mp4, its byte i being i % 256. */
	public static File video() throws IOException {
		File v = new File(AppHost.storage(), "Movies/v 1.mp4");
		v.getParentFile().mkdirs();
		byte[] bytes = new byte[200000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		Files.write(v.toPath(), bytes);
		return v;
	}

	/** From the home page: 本地视频, its folder, the video; then the player's push button and the renderer. */
	public static void pushVideo(AppHost host) {
		tapMy(host, 2);
		host.run(2000);
		tapFirst(host, R.id.local_content_catalog_albums);
		tapFirst(host, R.id.grid);
		host.runUntil(ActivityLocalVideoPlaying.class, 2000);
		host.current().findViewById(R.id.layout_push).performClick();
		ListView devices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dmr_device_list);
		devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);
		host.run(1000);
	}

	private static void tapFirst(AppHost host, int gridId) {
		GridView grid = (GridView) host.current().findViewById(gridId);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		host.run(1000);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
