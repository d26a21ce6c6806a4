package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

/**
 * Dialog with one name input field and yes/no buttons. The buttons and title are set up through
 * setParameters followed by showDialog.
 */
public class DialogEditName extends Dialog {
	private View.OnClickListener mOnClickListenerYes;
	private View.OnClickListener mOnClickListenerNo;
	private String mTitle;
	private Activity mActivity;
	private EditText mEditName;

	public DialogEditName(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_d_edit_name);
		setCanceledOnTouchOutside(false);
		mEditName = (EditText) findViewById(R.id.edittext);
	}

	public void setParameters(View.OnClickListener onClickListenerYes, View.OnClickListener onClickListenerNo,
			String title) {
		mOnClickListenerYes = onClickListenerYes;
		mOnClickListenerNo = onClickListenerNo;
		mTitle = title;
	}

	/**
	 * The edit field exists only after onCreate, which runs on the first show, so call this after
	 * showDialog.
	 */
	public String getInputString() {
		return mEditName.getText().toString();
	}

	public void showDialog() {
		// show() runs onCreate, which creates the views looked up below.
		show();
		WindowManager m = mActivity.getWindowManager();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		Display d = m.getDefaultDisplay();
		p.width = d.getWidth() - AndroidTools.dip2px(mActivity, 20);
		getWindow().setAttributes(p);

		View view = getWindow().getDecorView();
		TextView v = (TextView) view.findViewById(R.id.yes);
		if (mOnClickListenerYes != null) {
			v.setOnClickListener(mOnClickListenerYes);
		}
		v = (TextView) view.findViewById(R.id.no);
		if (mOnClickListenerNo != null) {
			v.setOnClickListener(mOnClickListenerNo);
		}
		v = (TextView) view.findViewById(R.id.title);
		if (mTitle != null) {
			v.setText(mTitle);
		}
	}
}
