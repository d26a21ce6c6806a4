/*
 * Loads one settings page from the address given in the intent into a WebView. It switches between
 * three views: a spinner while loading, the page once loaded, or a failure prompt. The
 * WebViewClient callbacks and load() share mLoadFailed: an error sets it, onPageFinished reads it,
 * and only load() clears it. So a page that failed stays shown as failed even though the WebView
 * still reports it finished.
 */
package com.rennevik.client.ui_v2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.StringUtils;

/**
 * Shows the web settings page of a configured WiHiFi box, http://<ip>/, with a spinner while it
 * loads and a failure prompt with a "load again" button.
 */
public class ActivityWIHIFIWebConfig extends BaseActivity implements View.OnClickListener {
	private static String LOG_TAG = "ActivityWIHIFIWebConfig";
	public static final String PARAM_TARGET_IP = "target_ip";

	private WebView mWebView;
	private ProgressBar mLoadingBar;
	private TextView mLoadFailedPrompt;
	private Button mLoadAgain;
	private String mUrl;
	/**
	 * Set by onReceivedError and kept until the next load, because onPageFinished can also arrive
	 * after an error.
	 */
	private boolean mLoadFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v2_a_wihifi_webconfig);
		mWebView = (WebView) findViewById(R.id.webview);
		mLoadingBar = (ProgressBar) findViewById(R.id.v2_a_wihifi_webconfig_lloadingprogressbar);
		mLoadFailedPrompt = (TextView) findViewById(R.id.v2_a_wihifi_webconfig_loadfailedprompt);
		mLoadAgain = (Button) findViewById(R.id.v2_a_wihifi_webconfig_loadagain);
		mLoadAgain.setOnClickListener(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(LOG_TAG, "onPageStarted: " + url);
				mLoadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(LOG_TAG, "onPageFinished: " + url + " failed: " + mLoadFailed);
				showState(mLoadFailed);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.w(LOG_TAG, "onReceivedError: " + errorCode + " " + description + " " + failingUrl);
				mLoadFailed = true;
				showState(true);
			}
		});

		String ip = getIntent().getStringExtra(PARAM_TARGET_IP);
		// Without an address, mUrl stays null. showState then shows the failure prompt but hides
		// the retry button, since there is nothing to load again.
		if (StringUtils.IsEmpty(ip)) {
			Log.w(LOG_TAG, "no target ip");
			showState(true);
		} else {
			mUrl = "http://" + ip + "/";
			load();
		}
	}

	private void load() {
		// The flag is cleared before loading so that an earlier failure doesn't mark the new page
		// as failed when it finishes.
		mLoadFailed = false;
		mLoadFailedPrompt.setVisibility(View.GONE);
		mLoadAgain.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.VISIBLE);
		Log.i(LOG_TAG, "load " + mUrl);
		mWebView.loadUrl(mUrl);
	}

	/**
	 * Hides the spinner, then shows either the page or the failure prompt with its retry button.
	 */
	private void showState(boolean failed) {
		mLoadingBar.setVisibility(View.GONE);
		mWebView.setVisibility(failed ? View.GONE : View.VISIBLE);
		mLoadFailedPrompt.setVisibility(failed ? View.VISIBLE : View.GONE);
		// The retry button needs a URL, so with none it stays hidden even on failure.
		mLoadAgain.setVisibility(failed && mUrl != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.v2_a_wihifi_webconfig_loadagain) {
			load();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any load in progress, then frees the WebView's resources before the activity goes.
		mWebView.stopLoading();
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public String GetName() {
		return LOG_TAG;
	}
}
