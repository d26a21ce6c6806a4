/*
 * Stand-in for the phone's WebView engine under Robolectric (not part of the app): a page of the app's assets loaded
 * with loadUrl has its scripts run by Rhino, with each object given to addJavascriptInterface as a global; then the
 * page's client hears onPageFinished. A "javascript:" address runs in that page. Scripts run on one bridge thread, as
 * a phone runs page scripts and their calls into the app off the main thread. Tests take it with
 * @Config(shadows = ScriptWebView.class).
 */
package stubs.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ScriptWebView extends ShadowWebView {
	private static final String ASSETS = "file:///android_asset/";

	private static final List<ExecutorService> sBridges = new ArrayList<ExecutorService>();

	private final ExecutorService mBridge = bridge();
	private final Map<String, Object> mInterfaces = new HashMap<String, Object>();
	private ScriptableObject mScope;
	@RealObject
	private WebView mReal;

	private static ExecutorService bridge() {
		ExecutorService bridge = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "JavaBridge");
			t.setDaemon(true);
			return t;
		});
		synchronized (sBridges) {
			sBridges.add(bridge);
		}
		return bridge;
	}

	/** Ends the scripts of every page, and the app calls they wait in, as the end of the app's process does. */
	public static void endAll() {
		synchronized (sBridges) {
			for (ExecutorService bridge : sBridges) {
				bridge.shutdownNow();
			}
			sBridges.clear();
		}
	}

	@Implementation
	@Override
	protected void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
		mInterfaces.put(name, object);
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (mBridge.isShutdown()) {
			return;
		}
		if (url.startsWith("javascript:")) {
			final String script = Uri.decode(url.substring("javascript:".length()));
			mBridge.execute(() -> run(script));
		} else if (url.startsWith(ASSETS)) {
			mBridge.execute(() -> load(url.substring(ASSETS.length())));
		}
	}

	private void load(String asset) {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Context cx = enter();
			mScope = cx.initStandardObjects();
			ScriptableObject.putProperty(mScope, "window", mScope);
			for (Map.Entry<String, Object> e : mInterfaces.entrySet()) {
				ScriptableObject.putProperty(mScope, e.getKey(), Context.javaToJS(e.getValue(), mScope));
			}
			Matcher m = Pattern.compile("<script[^>]*>([\\s\\S]*?)</script>").matcher(page);
			while (m.find()) {
				cx.evaluateString(mScope, m.group(1), asset, 1, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			Context.exit();
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (getWebViewClient() != null) {
				getWebViewClient().onPageFinished(mReal, ASSETS + asset);
			}
		});
	}

	private void run(String script) {
		if (mScope == null) {
			return;
		}
		try {
			enter().evaluateString(mScope, script, "javascript:", 1, null);
		} catch (RuntimeException e) {
			System.err.println("page script error: " + e);
		} finally {
			Context.exit();
		}
	}

	private static Context enter() {
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		cx.setLanguageVersion(Context.VERSION_ES6);
		cx.getWrapFactory().setJavaPrimitiveWrap(false);
		return cx;
	}
}
