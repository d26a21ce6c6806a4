/*
 * Shows a warning dialog with yes and no buttons, a title, an icon and an optional list of feature
 * lines. The dialog can be built in force mode. In force mode onCreate hides the No button and the
 * Back key notifies an OnForceFlagClickBackListener. Callers set the listeners, title and text,
 * optionally call disableNoButton, and then call showDialog. showDialog shows the window, sizes it
 * to the display minus 20 dp and wires the stored values onto views found in the decor view.
 * resetIcon works only after the dialog has been created, because the icon view is looked up in
 * onCreate.
 */
package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class DialogWarnning extends AlertDialog {

	private View.OnClickListener mOnClickListenerYes;
	private View.OnClickListener mOnClickListenerNo;
	private String mTitle;
	private String mNewVersionFeaturesStr;
	private boolean mDisableNoButton;
	private Activity mActivity;
	/**
	 * Set only through the constructors, so force mode is fixed for the life of the dialog.
	 */
	private boolean mIsForceFlag = false;
	/**
	 * Stays null until onCreate runs.
	 */
	private TextView mNo = null;
	private OnForceFlagClickBackListener mListener = null;
	private ImageView mIcon;

	public DialogWarnning(Activity context) {
		super(context);
		mActivity = context;
	}
	

	public DialogWarnning(Activity context, int theme, boolean isforceflag) {
		super(context, theme);
		mActivity = context;
		mIsForceFlag = isforceflag;
	}

	public DialogWarnning(Activity context, boolean isforceflag) {
		super(context);
		mActivity = context;
		mIsForceFlag = isforceflag;
	}
	
	/**
	 * mIcon is assigned in onCreate, so this must be called only after the dialog has been shown
	 * at least once.
	 */
	public void resetIcon(){
		mIcon.setVisibility(View.GONE);
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_d_clear_played_history);
		mNo = (TextView) findViewById(R.id.no);
		// Force mode hides No as soon as the content exists, independently of disableNoButton;
		// both act on the same R.id.no view.
		if (mIsForceFlag) {
			mNo.setVisibility(View.GONE);
		}
		mIcon = (ImageView) findViewById(R.id.warnning);
	}

	public void setParameters(View.OnClickListener yesListener,
			View.OnClickListener noListener, String titleStr) {
		mOnClickListenerYes = yesListener;
		mOnClickListenerNo = noListener;
		mTitle = titleStr;
	}

	public void setVersionFeaturesStr(String content) {
		mNewVersionFeaturesStr = content;
	}

	/**
	 * Set this dialog without NO-Button
	 */
	public void disableNoButton() {
		// Read only in showDialog, so it has no effect unless called before showDialog.
		mDisableNoButton = true;
	}

	public void showDialog() {
		// show() must come first: it runs onCreate, which inflates the layout the lookups below
		// rely on, and creates the window that is resized.
		show();
		WindowManager windowManager = mActivity.getWindowManager();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Display display = windowManager.getDefaultDisplay();
		lp.width = display.getWidth() - AndroidTools.dip2px(mActivity, 20.0F);
		getWindow().setAttributes(lp);
		View rootView = getWindow().getDecorView();

		TextView yesView = (TextView) rootView.findViewById(R.id.yes);
		yesView.setOnClickListener(mOnClickListenerYes);
		TextView noView = (TextView) rootView.findViewById(R.id.no);
		// When disabled, the button is hidden and the No listener is never attached.
		if (mDisableNoButton) {
			noView.setVisibility(View.GONE);
		} else {
			noView.setOnClickListener(mOnClickListenerNo);
		}

		TextView titleView = (TextView) rootView.findViewById(R.id.title);
		if (mTitle != null) {
			titleView.setText(mTitle);
		}

		LinearLayout secondLineView = (LinearLayout) rootView.findViewById(R.id.second_sepe_line);
		LinearLayout featureTxtWrapView = (LinearLayout) rootView.findViewById(R.id.featureTxtWrap);

		// The separator and feature area are made visible only when feature text was given.
		if (mNewVersionFeaturesStr != null) {
			secondLineView.setVisibility(View.VISIBLE);
			featureTxtWrapView.setVisibility(View.VISIBLE);

			ListView txtListView = (ListView) rootView.findViewById(R.id.feature_list);

			// One row per newline-separated segment; trailing empty segments are dropped by
			// String.split.
			String[] showTxts = mNewVersionFeaturesStr.split("\n");

			ListTxtAdapter adapter = new ListTxtAdapter(mActivity, showTxts);
			txtListView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The callback fires only when the dialog is in force mode and a listener was set. In
			// every case the key is still passed to the superclass, so normal Back handling is not
			// suppressed.
			if (mIsForceFlag && mListener != null) {
				mListener.OnForceDoDownload();
			}
			break;
		default:
			
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void setOnForceFlagClickBackListener(OnForceFlagClickBackListener l) {
		mListener = l;
	}
	
	/**
	 * Implemented by callers that need to react when Back is pressed on a forced dialog.
	 */
	public interface OnForceFlagClickBackListener {
		public void OnForceDoDownload();
	}



	/**
	 * Turns the split feature lines into TextView rows; a null array gives zero rows.
	 */
	private class ListTxtAdapter extends BaseAdapter {

		private Context mContext;
		private List<String> mShowTxts;
		private int mTxtColor;

		public ListTxtAdapter(Context context, String[] showTxts) {
			mContext = context;
			mShowTxts = new ArrayList<String>(showTxts != null ? showTxts.length : 0);

			if (showTxts != null) {
				for (String showtxt : showTxts) {
					mShowTxts.add(showtxt);
				}
			}
			// Resolved once; recycled rows keep the colour and size set when they were created.
			mTxtColor = mContext.getResources().getColor(R.color.v2_filter_item_txt_color);
		}

		@Override
		public int getCount() {
			return mShowTxts.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowTxts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (position >= 0 && position < mShowTxts.size()) {
				TextView itemView;
				if (convertView == null) {
					itemView = new TextView(mContext);
					itemView.setTextColor(mTxtColor);
					itemView.setTextSize(14);
				} else {
					itemView = (TextView) convertView;
				}
				itemView.setText(mShowTxts.get(position));
				return itemView;
			}
			// Positions outside the list produce null rather than a view.
			return null;
		}
	}
}
