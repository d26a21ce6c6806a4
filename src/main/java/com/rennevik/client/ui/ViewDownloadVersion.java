/*
 * Shows a download progress dialog built on AlertDialog that the user cannot close with back or an
 * outside touch, with its content replaced by a custom layout holding a progress bar, a numeric
 * text and a cancel button. The widgets exist only after show(), so setProgress and
 * updateProgressTxt do nothing before then.
 */
package com.rennevik.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennevik.client.R;

public class ViewDownloadVersion implements android.view.View.OnClickListener {

	private ProgressBar mProgressBar;
	private Button mCancelBtn;
	private TextView mTitle;
	private TextView mProgressNum;
	private AlertDialog mDialog;
	private Context mContext;
	private int mMax = 0;

	public ViewDownloadVersion(Context context, int max) {
		mContext = context;
		mMax = max;
	}

	/**
	 * The button dismisses rather than cancels, so the dialog raises no cancel event itself, and
	 * the stored listener is called by hand with this dialog.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			mDialog.dismiss();
			if (mCancelListener != null) mCancelListener.onCancel(mDialog);
		}
	}

	public void show() {
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setCancelable(false);
		mDialog.show();

		// The content view is set after show(), once the window exists, replacing the
		// AlertDialog's own layout.
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.d_download_version);
		mProgressBar = (ProgressBar) window.findViewById(R.id.progress);
		mProgressBar.setProgress(0);
		mProgressBar.setMax(mMax);

		mTitle = (TextView) window.findViewById(R.id.title);
		mProgressNum = (TextView) window.findViewById(R.id.progerss_num);
		mCancelBtn = (Button) window.findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(this);
	}

	public void setProgress(int progress) {
		if (mProgressBar != null) mProgressBar.setProgress(progress);
	}

	private DialogInterface.OnCancelListener mCancelListener;

	public void setOnCancelListener(DialogInterface.OnCancelListener l) {
		mCancelListener = l;
	}

	public void updateProgressTxt(String progRessTxt) {
		if (mProgressNum != null) mProgressNum.setText(progRessTxt);
	}

	public void cancel() {
		if (mDialog != null) mDialog.cancel();
	}

	public boolean isShowing() {
		return mDialog != null ? mDialog.isShowing() : false;
	}
	
	/**
	 * Lets a listener shared by several dialogs tell whether the event came from this one; false
	 * before show().
	 */
	public  boolean isMe(DialogInterface dialog){
		return mDialog != null ? mDialog == dialog : false;
	}
}
