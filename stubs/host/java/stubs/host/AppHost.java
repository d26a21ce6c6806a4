/*
 * Stand-in for the phone's system side under Robolectric (not part of the app): it starts the portal stand-in,
 * launches the manifest's launcher activity, runs the main looper's clock while the app's own threads work, and
 * starts, stops and destroys the activities the app asks for and runs the services it starts, as the phone's
 * activity manager would. Its Wi-Fi joins the network the app enables and tells the app, as the phone's Wi-Fi
 * service would.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.BoxServer;
import stubs.server.PortalServer;

public class AppHost {

	private static final long STEP_MS = 50;

	/** The app's singletons that a new process starts without (Robolectric keeps statics from test to test). */
	private static final String[] PROCESS_STATICS = { "com.rennevik.tools.FileConfig#sInstance",
			"com.rennevik.http.TempFileCache#mTempFileCache", "com.rennevik.http.CacheMap#dbManager",
			"com.rennevik.client.app.component.SoundEffectiveManager#mSoundEffectiveManager" };

	/** Intents the app started for other apps (settings, installer, viewers), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();

	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	/** The app's started services that run, by class name. */
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();
	private int mStartId;
	private Pair<Integer, Boolean> mJoined;
	private final Map<Activity, Activity> mResultTo = new HashMap<Activity, Activity>(); // started for a result: its caller

	/** The launcher intent of the manifest. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		return main.setClassName(app, info.activityInfo.name);
	}

	/** Starts the portal stand-in and the launcher activity. */
	public static AppHost launch() {
		return begin(launcherIntent());
	}

	/** Another app opens the intent on a cold app: the app's activity the intent resolves to. */
	public static AppHost open(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		return begin(new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	private static AppHost begin(Intent intent) {
		PortalServer.ensureStarted();
		BoxServer.ensureStarted();
		// the phone's own id, which every phone has
		if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9d7b4c63");
		}
		storage();
		if (sApp != RuntimeEnvironment.getApplication()) {
			sApp = RuntimeEnvironment.getApplication();
			// the last test's process ends: its screens go, so their players and tasks stop calling back
			for (AppHost old : sHosts) {
				old.end();
			}
			sHosts.clear();
			newProcess();
		}
		// the phone's media framework: every sound or music file plays for three minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// the phone's service manager: a service of the app that the app binds is created and bound for real
		System.setProperty("robolectric.bindRealServices", "true");
		AppHost host = new AppHost();
		sHosts.add(host);
		host.start(intent);
		return host;
	}

	private static final List<AppHost> sHosts = new ArrayList<AppHost>();

	private void end() {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			try {
				mStack.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// a screen of the ended process that can't close any more
			}
		}
		mStack.clear();
		// and its services, so their threads let go of what they hold (the phone's file server's port)
		for (ServiceController<? extends Service> c : mServices.values()) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// a service of the ended process that can't close any more
			}
		}
		mServices.clear();
	}

	private static Application sApp;
	private static Application sStorageOf;

	/** The phone's shared storage, as every phone has it: target/storage, mounted; empty for each new test's phone. */
	public static File storage() {
		File root = new File("target/storage").getAbsoluteFile();
		if (sStorageOf != RuntimeEnvironment.getApplication()) {
			sStorageOf = RuntimeEnvironment.getApplication();
			delete(root);
		}
		root.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
		return root;
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	/** Drops the app's singletons, as a new process of the app starts without them. */
	public static void newProcess() {
		ScriptWebView.endAll();
		for (String s : PROCESS_STATICS) {
			try {
				Field f = Class.forName(s.split("#")[0]).getDeclaredField(s.split("#")[1]);
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Starts the app and brings it to the home page as a user does: through the first-run guide (swiped to its
	 * last page, then its enter button), until the page's columns are drawn. Returns the host.
	 */
	public static AppHost launchHome() {
		AppHost host = launch();
		for (int i = 0; i < 100; i++) {
			Activity a = host.current();
			if (a != null && a.getClass().getSimpleName().equals("ActivityMainV2")
					&& a.findViewById(id(a, "loading")).getVisibility() != View.VISIBLE) {
				return host;
			}
			host.passGuide();
			host.run(300);
		}
		throw new IllegalStateException("home page not reached: " + host.current());
	}

	/** On the guide: swipes to the next page, or taps enter on the last one. */
	public void passGuide() {
		Activity a = current();
		View enter = a == null ? null : a.findViewById(id(a, "enter_btn"));
		View pages = a == null ? null : a.findViewById(id(a, "workspace"));
		if (enter != null && pages != null) {
			if (enter.getVisibility() == View.VISIBLE) {
				enter.performClick();
			} else {
				swipe(pages, pages.getWidth() * 0.8f, pages.getWidth() * 0.2f);
			}
		}
	}

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	/** Starts the activity the intent names, as the phone would (pauses and stops the one in front). */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> front = Robolectric.buildActivity(cls, intent);
			if (!mStack.isEmpty()) {
				mStack.get(mStack.size() - 1).pause();
			}
			front.setup();
			if (mStack.size() > 0) {
				ActivityController<? extends Activity> under = mStack.get(mStack.size() - 1);
				under.stop();
			}
			mStack.add(front);
			return front.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity in front, or null when the app has none left. */
	public Activity current() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	/** Runs the app for ms of its clock: the main looper, the app's threads, and the activities it starts and finishes. */
	public void run(long ms) {
		long end = SystemClock.uptimeMillis() + ms;
		while (SystemClock.uptimeMillis() < end) {
			step();
		}
		step();
	}

	/** Runs the app until an activity of the class is in front, at most maxMs of its clock; returns it or null. */
	public <T extends Activity> T runUntil(final Class<T> cls, long maxMs) {
		return runUntil(() -> cls.isInstance(current()), maxMs) ? cls.cast(current()) : null;
	}

	/**
	 * Runs the app until done says so, at most maxMs of its clock and of real time (the app's threads work in
	 * real time); returns done's last answer.
	 */
	public boolean runUntil(BooleanSupplier done, long maxMs) {
		long end = SystemClock.uptimeMillis() + maxMs;
		long realEnd = System.currentTimeMillis() + maxMs;
		while (!done.getAsBoolean() && (SystemClock.uptimeMillis() < end || System.currentTimeMillis() < realEnd)) {
			step();
		}
		return done.getAsBoolean();
	}

	/** A finger tap on the item at the position of a list or grid, scrolled into view first. */
	public void tapItem(AdapterView<?> list, int position) {
		list.setSelection(position);
		step();
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		step();
	}

	/** The texts the view and its visible children show, in order. */
	public static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/** The phone's Wi-Fi: joined to the network ssid, its scans seeing the access points aps. */
	public static void wifi(String ssid, ScanResult... aps) {
		shadowOf(wifiManager()).setScanResults(Arrays.asList(aps));
		join(ssid);
	}

	/** A scanned access point. */
	public static ScanResult ap(String ssid, String bssid, int level, String capabilities) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = level;
		r.capabilities = capabilities;
		return r;
	}

	private static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Connects to the Wi-Fi network ssid and sends the connectivity broadcast. */
	private static void join(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifiManager()).setConnectionInfo(info);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Presses the back key on the activity in front. */
	public void back() {
		Activity a = current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/** The user turns the phone: the screen goes to landscape (or back) and the activity in front gets the new configuration. */
	public void turn(boolean landscape) {
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		mStack.get(mStack.size() - 1).configurationChange();
		step();
	}

	/** A finger swipe across the view, from x1 to x2 at mid height, in 100 ms. */
	public void swipe(View v, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
		step();
	}

	private void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		follow();
		turnAsAsked();
	}

	/** Turns the screen to the orientation the activity in front asks for, as the phone's window manager does. */
	private void turnAsAsked() {
		if (mStack.isEmpty()) {
			return;
		}
		ActivityController<? extends Activity> front = mStack.get(mStack.size() - 1);
		int asked = front.get().getRequestedOrientation();
		boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		boolean port = asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		int now = front.get().getResources().getConfiguration().orientation;
		if ((land && now != Configuration.ORIENTATION_LANDSCAPE) || (port && now != Configuration.ORIENTATION_PORTRAIT)) {
			RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
			front.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		}
	}

	/** Joins the network the app enabled, starts what it asked for and takes away the activities that finished. */
	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		Pair<Integer, Boolean> enabled = shadowOf(wifiManager()).getLastEnabledNetwork();
		if (enabled != null && !enabled.equals(mJoined)) {
			mJoined = enabled;
			join(shadowOf(wifiManager()).getWifiConfiguration(enabled.first).SSID.replace("\"", ""));
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			startService(next);
		}
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> c = mServices.remove(next.getComponent().getClassName());
			if (c != null) {
				c.destroy();
			}
		}
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				Activity caller = current();
				ShadowActivity.IntentForResult asked = null;
				while (caller != null && (asked = shadowOf(caller).getNextStartedActivityForResult()) != null && asked.intent != next) {
				}
				Activity started = start(next);
				if (asked != null && asked.requestCode >= 0) {
					mResultTo.put(started, caller);
				}
			} else {
				outside.add(next);
			}
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = mStack.get(i);
			if (c.get().isFinishing()) {
				mStack.remove(i);
				boolean wasFront = i == mStack.size();
				c.pause(); // as on a phone: the finishing one pauses before the one below resumes
				if (wasFront && !mStack.isEmpty()) {
					ActivityController<? extends Activity> under = mStack.get(mStack.size() - 1).restart();
					// the result of an activity started for one goes to its caller before that resumes
					if (mResultTo.get(c.get()) == under.get()) {
						shadowOf(under.get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
					}
					under.resume();
				}
				mResultTo.remove(c.get());
				c.stop().destroy();
			}
		}
	}

	/** Delivers a startService intent: the service is created on its first start, then gets each intent. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = mServices.get(name);
		try {
			if (c == null) {
				c = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
				mServices.put(name, c);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		c.withIntent(intent).startCommand(0, ++mStartId);
	}
}
