// Stand-in for the PhotoView library's PhotoViewAttacher (uk.co.senab.photoview.PhotoViewAttacher): only the tap
// listener type the app uses; the gestures themselves live in the stand-in PhotoView.
package uk.co.senab.photoview;

import android.view.View;

public final class PhotoViewAttacher {
	public interface OnPhotoTapListener {
		/** x and y are fractions (0..1) of the view's width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	private PhotoViewAttacher() {
	}
}
