/*
 * Shows an update prompt with yes and no buttons, an "ignore" checkbox, a title and an optional
 * list of feature lines. Callers store the listeners, title and feature text through the setters,
 * then call showDialog. showDialog shows the window, sizes it against the display and wires the
 * stored values onto views looked up in the decor view. The feature text is split into lines and
 * handed to a private adapter that renders each line as a plain TextView. The stored values are
 * read only inside showDialog, so the setters must run before it.
 */
package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

import java.util.ArrayList;
import java.util.List;

public class DialogUpdate extends AlertDialog{

	private View.OnClickListener mOnClickListenerYes;
	private View.OnClickListener mOnClickListenerNo;
	private String mTitle;
	private String mNewVersionFeaturesStr;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * Kept as an Activity, not a plain Context, because showDialog needs its WindowManager to size
	 * the dialog.
	 */
	private Activity mActivity;

	public DialogUpdate(Activity context, int theme) {
		super(context, theme);
		mActivity = context;
	}

	public DialogUpdate(Activity context) {
		super(context);
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views looked up in showDialog exist only after this inflation, which runs when
		// show() first creates the dialog.
		setContentView(R.layout.v2_d_update);
	}
	
	public void setIgnoreListener(CompoundButton.OnCheckedChangeListener ignoreListener) {
		mOnCheckedChangeListener = ignoreListener;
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

	public void showDialog() {
		// show() must come first: it triggers onCreate, which sets the content view, and makes the
		// window whose attributes are changed below; looking up views before it would find
		// nothing.
		show();
		WindowManager windowManager = mActivity.getWindowManager();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Display display = windowManager.getDefaultDisplay();
		// The width is the display width minus 20 dp converted to pixels; for example, on a 1080
		// px wide display where dip2px returns 60, the dialog is 1020 px wide.
		lp.width = display.getWidth() - AndroidTools.dip2px(mActivity, 20.0F); // set width
		getWindow().setAttributes(lp);
		View rootView = getWindow().getDecorView();
		
		TextView yesView = (TextView) rootView.findViewById(R.id.yes);
		yesView.setOnClickListener(mOnClickListenerYes);
		TextView noView = (TextView) rootView.findViewById(R.id.no);
		noView.setOnClickListener(mOnClickListenerNo);
		CheckBox checkBox = (CheckBox)rootView.findViewById(R.id.checkbox_ignore); 
		checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

		TextView titleView = (TextView) rootView.findViewById(R.id.title);
		// With no title set, the layout's own title text is left in place.
		if (mTitle != null) {
			titleView.setText(mTitle);
		}

		LinearLayout secondLineView = (LinearLayout) rootView.findViewById(R.id.second_sepe_line);
		LinearLayout featureTxtWrapView = (LinearLayout) rootView.findViewById(R.id.featureTxtWrap);

		// The separator and feature wrapper are made visible only here, so without feature text
		// they keep the visibility the layout gives them.
		if (mNewVersionFeaturesStr != null) {
			secondLineView.setVisibility(View.VISIBLE);
			featureTxtWrapView.setVisibility(View.VISIBLE);

			ListView txtListView = (ListView) rootView.findViewById(R.id.feature_list);

			// Each newline-separated segment becomes one row: "Faster\nFixes" gives two rows.
			// String.split drops trailing empty strings, so a final newline adds no blank row, but
			// an empty line in the middle does.
			String[] showTxts = mNewVersionFeaturesStr.split("\n");

			ListTxtAdapter adapter = new ListTxtAdapter(mActivity, showTxts);
			txtListView.setAdapter(adapter);
		}
	}

	private class ListTxtAdapter extends BaseAdapter {

		private Context mContext;
		private List<String> mShowTxts;
		private int mTxtColor;

		public ListTxtAdapter(Context context, String[] showTxts) {
			mContext = context;
			// A null array yields an empty list, so getCount returns 0 and the list shows no rows.
			mShowTxts = new ArrayList<String>(showTxts != null ? showTxts.length : 0);

			if (showTxts != null) {
				for (String showtxt : showTxts) {
					mShowTxts.add(showtxt);
				}
			}
			// The colour is resolved once here and applied only to newly created rows.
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
				// A recycled row already carries the colour and 14 sp size from when it was
				// created, so only its text is replaced.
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
			// A position outside the list returns null instead of a view.
			return null;
		}
	}
}
