package com.rennevik.client.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.share.dlna.InformationCenter;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubs.host.AppHost;

/** Test help: the LAN of the DLNA stand-in (one renderer, one media server over a folder) and the home page. */
public final class Lan {
	public static final String TV = "客厅电视";

	/** A folder for the media server: a.mp4, b.mp3, p.png and the folder "动画 片" holding c.mp4. */
	public static File folder() throws IOException {
		File root = Files.createTempDirectory("lan").toFile();
		new File(root, "动画 片").mkdir();
		for (String f : new String[] { "a.mp4", "b.mp3", "p.png", "动画 片/c.mp4" }) {
			Files.write(new File(root, f).toPath(), new byte[1000]);
		}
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
