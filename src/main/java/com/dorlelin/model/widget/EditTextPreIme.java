/*
 * onKeyPreIme runs before the input method gets the key, so the Back release that closes the
 * keyboard is seen here.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that drops its focus when Back closes the soft keyboard.
 */
public class EditTextPreIme extends EditText {

	public EditTextPreIme(Context context) {
		super(context);
	}

	public EditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			clearFocus();
		}
		// Clearing focus does not consume the event; its normal handling goes on.
		return super.onKeyPreIme(keyCode, event);
	}
}
