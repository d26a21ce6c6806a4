/*
 * Stand-in for the phone's audio effect engine under Robolectric (not part of the app): Robolectric's Visualizer
 * shadow leaves the two static queries unanswered (no capture size range, capture rate 0); this answers them as a
 * phone's engine does. Registered in robolectric.properties.
 */
package stubs.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class PhoneVisualizer extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] { 128, 1024 };
	}

	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}
}
