/*
 * Zooms the view's image with a two-finger pinch by building a Matrix and handing it to
 * setImageMatrix. Each constructor installs the same inner touch listener. When a gesture starts,
 * the listener snapshots the current matrix. On each move it rebuilds the matrix from that
 * snapshot, scaled by the ratio of the current finger distance to the starting one around the
 * fingers' midpoint. One-finger drags set a mode but do not move the image.
 */
package com.rennevik.client.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView
{

	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken when a gesture starts; every move rescales from it, so successive moves do
	 * not compound.
	 */
	private Matrix savedMatrix = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	private MyOnTouchListener mOnTouchLister = new MyOnTouchListener();
	/**
	 * Finger distance when the second pointer landed; it is the denominator of the scale.
	 */
	private float oldDist;

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setImageTouchListener();

	}

	public ScaleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setImageTouchListener();

	}

	public ScaleImageView(Context context)
	{
		super(context);

		setImageTouchListener();

	}

	private void setImageTouchListener()
	{

		setOnImageTouchListener(mOnTouchLister);

	}

	private void setOnImageTouchListener(OnTouchListener l)
	{
		super.setOnTouchListener(l);
	}

	private class MyOnTouchListener implements OnTouchListener
	{

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ImageView view = (ImageView) v;
			// Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
			// finger it is.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN://出现第二噶点
				oldDist = spacing(event);
				// Fingers 10 px or less apart are ignored, because a tiny starting distance would
				// make the later ratio jump.
				if (oldDist > 10f)
				{
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP://UP，二噶点消失
			// Lifting any finger ends the gesture; further moves do nothing until another pointer
			// goes down.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG)
				{
					// 拖动暂不处理
				}
				else if (mode == ZOOM)
				{
					float newDist = spacing(event);
					if (newDist > 10f)
					{
						matrix.set(savedMatrix);
						// Example: oldDist 100 and newDist 150 give scale 1.5; moving on to 200
						// gives 2.0 applied to the snapshot, not 1.5 times 1.33 stacked.
						float scale = (newDist / oldDist);
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}
			// Applied on every event, even when the matrix did not change.
			view.setImageMatrix(matrix);
			// Returning true consumes every touch, so the rest of the gesture keeps arriving here
			// and the view's own touch handling does not run.
			return true;
		}

	}

	private float spacing(MotionEvent event)
	{
		// Uses pointers 0 and 1 only; it is called only when a second pointer is down. Example: dx
		// 3, dy 4 gives 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
