package com.rennevik.client.ui.local;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennevik.client.app.ClientApp2;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import stubs.host.AppHost;

/** Test help: files on the phone's built-in storage, and a finger on a text (in a shown popup first). */
public class Phone {

	/** Puts a file of the size on the phone's storage: a 40x20 PNG for .png, else zeros. */
	public static File put(String relPath, int size) throws IOException {
		File f = new File(AppHost.storage(), relPath);
		f.getParentFile().mkdirs();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (relPath.endsWith(".png")) {
			ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", bytes);
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes.toByteArray());
		out.write(new byte[Math.max(0, size - bytes.size())]);
		out.close();
		return f;
	}

	/** Taps the shown view with the text: as a list or grid item where it is one, else the clickable around it. */
	public static void tap(AppHost host, String text) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = popup != null && popup.isShowing() ? find(popup.getContentView(), text) : null;
		v = v != null ? v : find(host.current().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("not shown: " + text + " on " + host.current());
		}
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				break;
			}
			if (c.isClickable()) {
				c.performClick();
				break;
			}
		}
		host.run(100);
	}

	public static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The home page with its 我的 column open, after the first scan. */
	public static AppHost home() {
		AppHost host = AppHost.launchHome();
		tap(host, "我的");
		// the renderer on the LAN is found once DLNA has started
		final ClientApp2 app = (ClientApp2) RuntimeEnvironment.getApplication();
		host.runUntil(() -> app.getDlnaClient() != null && !app.getDlnaClient().getMrDevInfoList().isEmpty(), 15000);
		return host;
	}

	/** The first shown view of the class in the activity in front. */
	public static <T extends View> T first(AppHost host, Class<T> cls) {
		return first(host.current().getWindow().getDecorView(), cls);
	}

	private static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
