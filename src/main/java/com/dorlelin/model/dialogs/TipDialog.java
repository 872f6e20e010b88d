/*
 * Message dialog with up to two buttons, sized to 80 percent of the screen width and mostly built
 * through the getDialog factory. A button click dismisses the dialog first and then calls the
 * listener stored for that button, if there is one.
 */
package com.dorlelin.model.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.utils.AppConfigManager;

public class TipDialog extends Dialog implements View.OnClickListener {

	private Button confim;
	private Button confase;
	private View view;
	private LinearLayout mLayoutRoot;
	private TextView mMessage;
	private View.OnClickListener onClickListener1;
	private View.OnClickListener onClickListener2;

	public TipDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_tip);
		mLayoutRoot = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
		confim = (Button) findViewById(R.id.dialog_generic_btn_button1);
		confase = (Button) findViewById(R.id.dialog_generic_btn_button2);
		view = findViewById(R.id.view_dialog);
		mMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		confim.setOnClickListener(this);
		confase.setOnClickListener(this);

		AppConfigPB appConfigPB = AppConfigManager.getInitedAppConfig();
		int screenwidth = appConfigPB.getScreenwidth();
		mLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(screenwidth / 10 * 8, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds a centered, cancelable dialog that also closes on an outside touch. message must be
	 * non-null because equals is called on it; when it is a String matching one fixed text, the
	 * second button is hidden. A null listener leaves its button without a callback, but tapping
	 * it still dismisses.
	 */
	public static TipDialog getDialog(Context context, CharSequence message, View.OnClickListener listener1,
			View.OnClickListener listener2) {
		TipDialog mBaseDialog = new TipDialog(context);
		if (message.equals("密码修改成功，请使用新密码登录")) {
			mBaseDialog.setNoButton2();
		}
		mBaseDialog.setMessage(message);
		mBaseDialog.setButton1(listener1);
		mBaseDialog.setButton2(listener2);
		mBaseDialog.setCancelable(true);
		mBaseDialog.setCanceledOnTouchOutside(true);
		Window mAlertDialogWindow = mBaseDialog.getWindow();
		mAlertDialogWindow.setGravity(Gravity.CENTER);
		// Clearing these flags lets the window take focus and work with the input method.
		mAlertDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		return mBaseDialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is already dismissed when the listener runs, so a listener can show a new
		// dialog without closing this one.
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
	 * Null is ignored, so an earlier listener is kept.
	 */
	public void setButton1(View.OnClickListener listener) {
		if (listener != null) {
			onClickListener1 = listener;
		}
	}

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
	 * Empty or null text keeps the layout's default message.
	 */
	public void setMessage(CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			mMessage.setText(text);
		}
	}
}
