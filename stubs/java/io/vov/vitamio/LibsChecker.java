// Stand-in for Vitamio's LibsChecker (io.vov.vitamio.LibsChecker): the stand-in player has no native decoder
// libraries to check or unpack, so the check passes and the init is done at once.
package io.vov.vitamio;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LibsChecker {
	public interface OnVitamioInitObserver {
		void onInitOver();
	}

	private LibsChecker() {
	}

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}

	/** Reports the init as done, on the main thread. */
	public static void asyncInitVitamio(Context context, final OnVitamioInitObserver observer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				observer.onInitOver();
			}
		});
	}
}
