/*
 * Shows a dialog with name and URL text fields plus yes and no buttons, whose handlers and title
 * the caller supplies. setParameters only stores the handlers and the title. showDialog shows the
 * dialog, narrows its window to a little less than the display width, and then attaches the
 * handlers and title to the views. The getters read the typed text and need onCreate to have run,
 * so they work only after the dialog has been shown.
 */
package com.rennevik.client.ui_v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;

public class DialogAddChannel extends Dialog {
    private View.OnClickListener mOnClickListenerYes;
    private View.OnClickListener mOnClickListenerNo;
    private TextView mYes, mNo;
    private String mTitle;
    private Activity mActivity;
    private EditText mEditName,mEditUrl;
    private OnClickYesOfDialogAddChannel mListener;
    
    public interface OnClickYesOfDialogAddChannel{
    	void doAddInputChannel(String name,String url);
    }

    /**
     * Stores the listener and calls it at once with the given name and URL; nothing here ties that
     * call to a button press.
     */
    public void setOnClickYes(String name, String url, OnClickYesOfDialogAddChannel l){
    	mListener = l;
    	if(mListener != null)
    		mListener.doAddInputChannel(name,url);
    }
    
    public DialogAddChannel(Activity activity, int theme) {
        super(activity, theme);
        mActivity = activity;
    }

    protected DialogAddChannel(Activity activity, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
        mActivity = activity;
    }

    public DialogAddChannel(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v2_d_add_channel);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        
        // The fields exist only once onCreate has run, which show triggers.
        mEditName = (EditText) findViewById(R.id.edittext_name);
        mEditUrl = (EditText) findViewById(R.id.edittext_url);

    }

    public void setParameters(
            android.view.View.OnClickListener onClickListenerYes,
            android.view.View.OnClickListener onClickListenerNo,
            String title) {
        mOnClickListenerYes = onClickListenerYes;
        mOnClickListenerNo = onClickListenerNo;
        mTitle = title;
        
    }
    
    public String getNameInputString(){
    	return mEditName.getText().toString();
    }
    
    public String getUrlInputString(){
    	return mEditUrl.getText().toString();
    }

   
    public void showDialog() {
        show();
        WindowManager m = mActivity.getWindowManager();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Display d = m.getDefaultDisplay();
        // Set after show so the change applies to the live window; only the width is changed, and
        // the other attributes stay as the window had them.
        p.width = d.getWidth() - AndroidTools.dip2px(mActivity, 20);
        getWindow().setAttributes(p);
        
        View view =getWindow().getDecorView();

        // Views are looked up only after show, since the content view is set in onCreate; a null
        // handler or title leaves that view as the layout defines it.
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
