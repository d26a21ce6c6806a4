/*
 * Shows a guide of four full-screen image pages in a swipeable workspace, with four dots that mark
 * the current page. The workspace reports page changes to this activity through switchToIndex,
 * which moves the dot selection. When started through enterAppGuid, the FROM_MAIN extra is true:
 * both back-key hooks return false and no enter button appears. Otherwise both hooks return true,
 * and reaching the last page reveals an enter button that starts ActivityMainV2 and finishes this
 * screen.
 */
package com.rennevik.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennevik.client.R;
import com.rennevik.client.ui_v2.ActivityMainV2;
import com.rennevik.client.ui_v2.BaseActivity;
import com.rennevik.tools.AndroidTools;
import com.umeng.analytics.MobclickAgent;

public class ActivityFirstRunHelpTips extends BaseActivity implements
		IIndexPageViewListener {

	private static final String LOG_TAG = "ActivityFirstRunHelpTips";
	private static String FROM_MAIN = "from_main";
	private IndexPageWorkspace mWorkspace = null;

	private ImageView mImageViewDot1 = null;
	private ImageView mImageViewDot2 = null;
	private ImageView mImageViewDot3 = null;
	private ImageView mImageViewDot4 = null;
	private ImageView mEnterBtn;

	private boolean mIsFromMain = false;

	/**
	 * Starts the guide with FROM_MAIN true, so the enter button stays hidden and both back-key
	 * hooks return false.
	 */
	public static void enterAppGuid(Context context) {
		Intent intent = new Intent(context, ActivityFirstRunHelpTips.class);
		intent.putExtra(FROM_MAIN, true);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activity_first_run_help_tips);
		// Defaults to false when the extra is absent, which is the case for any start other than
		// enterAppGuid.
		mIsFromMain = this.getIntent().getBooleanExtra(FROM_MAIN, false);
		initView();
	}

	@Override
	protected boolean ifProcessBackKeyPress() {
		// Both hooks return the opposite of mIsFromMain; the base class decides what true or false
		// means for the back key.
		return !mIsFromMain;
	}

	@Override
	protected boolean ifFinishAppByBackKeyPress() {
		return !mIsFromMain;
	}

	private void initView() {

		mWorkspace = (IndexPageWorkspace) findViewById(R.id.workspace);
		mImageViewDot1 = (ImageView) findViewById(R.id.v2_index_page_image_dot1);
		// The first dot is selected up front, so a dot shows as current before any switchToIndex
		// call.
		mImageViewDot1.setSelected(true);
		mImageViewDot2 = (ImageView) findViewById(R.id.v2_index_page_image_dot2);
		mImageViewDot3 = (ImageView) findViewById(R.id.v2_index_page_image_dot3);
		mImageViewDot4 = (ImageView) findViewById(R.id.v2_index_page_image_dot4);

		ImageView imageViewPic1 = new ImageView(this);
		imageViewPic1.setImageDrawable(getResources().getDrawable(
				R.drawable.index_page_1));
		imageViewPic1.setScaleType(ImageView.ScaleType.FIT_XY);

		// Pages are added in order 1 to 4, matching cases 0 to 3 in switchToIndex.
		mWorkspace.addSwitchView(imageViewPic1);

		ImageView imageViewPic2 = new ImageView(this);
		imageViewPic2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageViewPic2.setImageDrawable(getResources().getDrawable(
				R.drawable.index_page_2));
		mWorkspace.addSwitchView(imageViewPic2);

		ImageView imageViewPic3 = new ImageView(this);
		imageViewPic3.setScaleType(ImageView.ScaleType.FIT_XY);
		imageViewPic3.setImageDrawable(getResources().getDrawable(
				R.drawable.index_page_3));
		mWorkspace.addSwitchView(imageViewPic3);

		ImageView imageViewPic4 = new ImageView(this);
		imageViewPic4.setScaleType(ImageView.ScaleType.FIT_XY);
		imageViewPic4.setImageDrawable(getResources().getDrawable(
				R.drawable.index_page_4));
		mWorkspace.addSwitchView(imageViewPic4);

		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Sizes the workspace to the full screen width and height.
		mWorkspace.setWidthHeight(AndroidTools.getScreenWidth(this),
				AndroidTools.getScreenHeight(this));
		// Registers this activity as the workspace's page listener.
		mWorkspace.setScrollViewListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.i(LOG_TAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Log.i(LOG_TAG, "onResume");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_activity_first_run_help_tips,
				menu);
		return true;
	}

	@Override
	public void enter() {
	}

	@Override
	public void switchToIndex(int index) {
		Log.w(LOG_TAG, "switchToIndex index " + index
				+ ",  mWorkspace.getChildCount()=" + mWorkspace.getChildCount());
		// An index outside 0 to 3 leaves the dot selection unchanged.
		switch (index) {
		case 0:
			mImageViewDot1.setSelected(true);
			mImageViewDot2.setSelected(false);
			mImageViewDot3.setSelected(false);
			mImageViewDot4.setSelected(false);
			break;
		case 1:
			mImageViewDot1.setSelected(false);
			mImageViewDot2.setSelected(true);
			mImageViewDot3.setSelected(false);
			mImageViewDot4.setSelected(false);
			break;
		case 2:
			mImageViewDot1.setSelected(false);
			mImageViewDot2.setSelected(false);
			mImageViewDot3.setSelected(true);
			mImageViewDot4.setSelected(false);
			break;
		case 3:
			mImageViewDot1.setSelected(false);
			mImageViewDot2.setSelected(false);
			mImageViewDot3.setSelected(false);
			mImageViewDot4.setSelected(true);
			break;
		}

		// The enter button is handled only when the guide was not opened through enterAppGuid.
		if (!mIsFromMain) {
			// The button is looked up and wired once, on the first page switch, then reused.
			if (mEnterBtn == null) {
				mEnterBtn = (ImageView) findViewById(R.id.enter_btn);
				mEnterBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoMainActivity();
					}
				});
			}

			// Shown only on the last page: with four children, index 3 shows it and indexes 0 to 2
			// hide it.
			if (mWorkspace.getChildCount() - 1 == index) {
				mEnterBtn.setVisibility(View.VISIBLE);
			} else {
				mEnterBtn.setVisibility(View.GONE);
			}
		}
	}

	private void gotoMainActivity() {
		Intent intent = new Intent(this, ActivityMainV2.class);
		startActivity(intent);
		// Finishing removes the guide from the back stack after the main screen is started.
		finish();
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}

}
