/*
 * Wraps one lazily created, indeterminate, cancelable ProgressDialog that can be shown, cancelled
 * and queried repeatedly; it stays bound to the context passed on the first call. On API levels
 * above 10, its content is replaced with the d_loading_progress layout after every show.
 */
package com.rennevik.client.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.rennevik.client.R;

public class CommomProgressDialog {

    private ProgressDialog loadingBar = null;

    public void showProgressBar(Context context) {
        if (loadingBar == null) {
            loadingBar = new ProgressDialog(context);

            loadingBar.setIndeterminate(true);
            loadingBar.setCancelable(true);
            loadingBar.setCanceledOnTouchOutside(false);
            if (Build.VERSION.SDK_INT <= 10) {
                loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        }

        loadingBar.show();

        if (Build.VERSION.SDK_INT > 10) {
            loadingBar.setContentView(R.layout.d_loading_progress);
        }
    }

    public void stopProgressBar() {
        if (loadingBar != null && loadingBar.isShowing()) {
            loadingBar.cancel();
        }
    }

    public boolean isLoading() {
        return loadingBar == null ? false : loadingBar.isShowing();
    }

}
