package com.rennevik.client.ui_v2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that shows all its rows, for use inside a scrolling parent (home columns, episode
 * grids).
 */
public class ViewContentWindowGrid extends GridView {

	public ViewContentWindowGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewContentWindowGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
