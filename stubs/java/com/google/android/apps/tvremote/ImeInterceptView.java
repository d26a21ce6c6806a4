// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// a focusable view that opens the soft keyboard and hands what is typed to an Interceptor.
package com.google.android.apps.tvremote;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class ImeInterceptView extends View {
	public interface Interceptor {
		boolean onSymbol(char symbol);

		boolean onKeyEvent(KeyEvent event);
	}

	private Interceptor mInterceptor;

	public ImeInterceptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setInterceptor(Interceptor interceptor) {
		mInterceptor = interceptor;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		// Keys the keyboard sends as key events reach dispatchKeyEvent; committed text goes here.
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				for (int i = 0; mInterceptor != null && i < text.length(); i++) {
					mInterceptor.onSymbol(text.charAt(i));
				}
				return true;
			}

			@Override
			public boolean setComposingText(CharSequence text, int newCursorPosition) {
				// Only committed text is sent.
				return true;
			}
		};
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return (mInterceptor != null && mInterceptor.onKeyEvent(event)) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			requestFocus();
			showKeyboard();
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus && hasFocus()) {
			showKeyboard();
		}
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
	}
}
