/*
 * Sets up the about screen. A tap on update asks UmengUpdateAgent for a check with its auto popup
 * off, and the listener shows DialogUpdate. One dialog button installs or downloads the update;
 * the other closes the dialog and ignores this version if the checkbox was ticked.
 */
package com.rennevik.client.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.client.ui_v2.DialogUpdate;
import com.rennevik.tools.AndroidTools;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * About page: shows the app's version, and its update control runs the same Umeng update check as
 * the home page.
 */
public class ActivityAbout extends BaseActivity implements View.OnClickListener
{
	private static String LOG_TAG = "ActivityAbout";
	/**
	 * Holds the state of the dialog's ignore checkbox until the cancel button reads it; reset
	 * whenever a dialog is built.
	 */
	private boolean mIsSelectIgnoreThisVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_about);

		findViewById(R.id.layout_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_headline);
		title.setText(R.string.about_title);
		TextView version = (TextView) findViewById(R.id.version);
		// The version text is the note string followed by versionName, or by nothing if the
		// package info is missing.
		version.setText(getResources().getString(R.string.about_cur_ver_note) + getVersionName());
		findViewById(R.id.update).setOnClickListener(this);
	}

	private String getVersionName()
	{
		try
		{
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(LOG_TAG, "no package info", e);
			return "";
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.layout_back:
			finish();
			break;
		case R.id.update:
			Log.i(LOG_TAG, "click update");
			checkUpdate();
			break;
		}
	}

	private void checkUpdate()
	{
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// The listener is set on each tap, before update() starts the check that will call it.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// The reply can arrive after the screen has started closing; it is then dropped.
				if (isFinishing()) {
					return;
				}
				switch (updateStatus) {
				case 0: // has update
					showUpdateDialog(updateInfo);
					break;
				// Every status other than 0 shows the same already-latest toast.
				default:
					AndroidTools.ToastShow(ActivityAbout.this, "已是最新版本", false);
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	private void showUpdateDialog(final UpdateResponse updateInfo)
	{
		String formatStr = getResources().getString(R.string.v2_found_new_version_note);
		String noteStr = String.format(formatStr, updateInfo.version);
		final DialogUpdate selectDialog = new DialogUpdate(this);
		selectDialog.setCanceledOnTouchOutside(false);
		// Cleared so that a box ticked in an earlier dialog does not carry over.
		mIsSelectIgnoreThisVersion = false;
		selectDialog.setIgnoreListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsSelectIgnoreThisVersion = isChecked;
			}
		});
		selectDialog.setParameters(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectDialog.dismiss();
				// A file already downloaded for this update is installed at once; without one, the
				// download starts.
				File file = UmengUpdateAgent.downloadedFile(ActivityAbout.this, updateInfo);
				if (file != null) {
					UmengUpdateAgent.startInstall(ActivityAbout.this, file);
				} else {
					UmengUpdateAgent.startDownload(ActivityAbout.this, updateInfo);
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectDialog.dismiss();
				// Without the tick, the cancel button only closes the dialog.
				if (mIsSelectIgnoreThisVersion) {
					UmengUpdateAgent.ignoreUpdate(ActivityAbout.this, updateInfo);
				}
			}
		}, noteStr);
		selectDialog.setVersionFeaturesStr(updateInfo.updateLog);
		selectDialog.showDialog();
	}

	@Override
	public String GetName()
	{
		// Returns the log tag as this screen's name.
		return LOG_TAG;
	}
}
