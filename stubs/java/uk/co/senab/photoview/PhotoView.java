// Stand-in for the modified PhotoView library (uk.co.senab.photoview.PhotoView): an ImageView that fits its picture
// in the view, zooms with a pinch or a double tap (1x <-> 2x, at most 3x) and pans while zoomed. A single tap goes to
// the OnPhotoTapListener; pinch steps, the pinch's end, double taps and flings also go to the ToBoxActionListener.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private static final float DOUBLE_TAP_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	public interface ToBoxActionListener {
		void toBoxFling(float velocityX, float velocityY);

		void toBoxScale(float scaleFactor, float focusX, float focusY);

		void toBoxDoubleTap(float scale, float x, float y);

		void toBoxTotalScale(float scaleFactor, float focusX, float focusY);
	}

	/** Zoom and pan over the fitted picture. */
	private final Matrix mZoom = new Matrix();
	private float mScale = 1f;
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mScaleGestures;
	private PhotoViewAttacher.OnPhotoTapListener mTapListener;
	private ToBoxActionListener mToBoxListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTapListener != null && getWidth() > 0 && getHeight() > 0) {
					mTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = mScale > 1f ? 1f : DOUBLE_TAP_SCALE;
				zoomBy(scale / mScale, e.getX(), e.getY());
				if (mToBoxListener != null) {
					mToBoxListener.toBoxDoubleTap(scale, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale <= 1f) {
					return false;
				}
				mZoom.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mToBoxListener != null) {
					mToBoxListener.toBoxFling(velocityX, velocityY);
				}
				return true;
			}
		});
		mScaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				float factor = scale / mScale;
				zoomBy(factor, detector.getFocusX(), detector.getFocusY());
				if (mToBoxListener != null) {
					mToBoxListener.toBoxScale(factor, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				if (mToBoxListener != null) {
					mToBoxListener.toBoxTotalScale(mScale, detector.getFocusX(), detector.getFocusY());
				}
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener l) {
		mTapListener = l;
	}

	public void setToBoxActionListener(ToBoxActionListener l) {
		mToBoxListener = l;
	}

	/** A new picture starts fitted, unzoomed. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mZoom != null) {
			mScale = 1f;
			mZoom.reset();
			applyMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While zoomed the drags pan the picture instead of turning the page.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		mScaleGestures.onTouchEvent(event);
		mGestures.onTouchEvent(event);
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		mScale *= factor;
		mZoom.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Fits the picture centred in the view, applies the zoom, and keeps the picture on screen. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF view = new RectF(0, 0, getWidth(), getHeight());
		RectF picture = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		Matrix m = new Matrix();
		m.setRectToRect(picture, view, Matrix.ScaleToFit.CENTER);
		m.postConcat(mZoom);
		m.mapRect(picture);
		float dx = offsetIntoView(picture.left, picture.right, view.right);
		float dy = offsetIntoView(picture.top, picture.bottom, view.bottom);
		mZoom.postTranslate(dx, dy);
		m.postTranslate(dx, dy);
		setImageMatrix(m);
	}

	/** Centres a side that is smaller than the view; else closes any gap at its edges. */
	private static float offsetIntoView(float start, float end, float size) {
		if (end - start <= size) {
			return (size - start - end) / 2;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
