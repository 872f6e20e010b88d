/*
 * Text-input dialog with a title, a hint and up to two buttons, sized to 80 percent of the screen
 * width. Clicking either button dismisses the dialog first and then passes the click to the
 * listener set for that button. That listener can still read the trimmed text through
 * getInputText.
 */
package com.dorlelin.model.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.utils.AppConfigManager;

public class InputDialog extends Dialog implements View.OnClickListener {

	private Button confim;
	private Button confase;
	private EditText mInput;
	private LinearLayout mLayoutRoot;
	private TextView title;
	private String inputStr;
	private View view;
	private View.OnClickListener onClickListener1;
	private View.OnClickListener onClickListener2;

	public InputDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_tip_input);
		mLayoutRoot = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
		confim = (Button) findViewById(R.id.dialog_generic_btn_button1);
		confase = (Button) findViewById(R.id.dialog_generic_btn_button2);
		view = findViewById(R.id.view_dialog);
		mInput = (EditText) findViewById(R.id.dialog_generic_htv_input);
		title = (TextView) findViewById(R.id.dialog_generic_htv_title);
		confim.setOnClickListener(this);
		confase.setOnClickListener(this);

		AppConfigPB appConfigPB = AppConfigManager.getInitedAppConfig();
		int screenwidth = appConfigPB.getScreenwidth();
		mLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(screenwidth / 10 * 8, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
		case R.id.dialog_generic_btn_button1:
			if (onClickListener1 != null) {
				if (onClickListener1 != null) {
					onClickListener1.onClick(v);
				}
			}
			break;
		case R.id.dialog_generic_btn_button2:
			if (onClickListener2 != null) {
				if (onClickListener2 != null) {
					onClickListener2.onClick(v);
				}
			}
			break;
		}
	}

	/**
	 * A null listener is ignored and any earlier listener stays in place.
	 */
	public void setButton1(View.OnClickListener listener) {
		if (listener != null) {
			onClickListener1 = listener;
		}
	}

	/**
	 * Hides the second button together with the view_dialog view.
	 */
	public void setNoButton2() {

		confase.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
	}

	public void setButton2(View.OnClickListener listener) {
		if (listener != null) {
			onClickListener2 = listener;
		}
	}

	/**
	 * Empty or null text is ignored, leaving the layout's own hint.
	 */
	public void setHint(CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			mInput.setHint(text);
		}
	}
	
	@Override
	public void setTitle(CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			title.setText(text);
		}
	}

	public String getInputText() {
		
		// Trimmed, so input made only of spaces returns an empty string.
		return mInput.getText().toString().trim();
	}
	
	public void clearText(){
		mInput.setText("");
	}
}
