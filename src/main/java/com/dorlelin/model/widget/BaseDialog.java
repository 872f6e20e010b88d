/*
 * Builds a generic modal dialog from one layout: a message text, an optional input field, a close
 * image in the corner and a confirm button at the bottom. The constructor inflates the layout,
 * points both clickable views at the dialog itself and sizes the window to 80% of the screen
 * width. The static getDialog overloads all end in the six-argument one, which reveals the input
 * field for CODE or INPUT, routes the message and stores the callbacks. Every click first
 * dismisses the dialog, then forwards to the callback stored for the tapped view.
 */
package com.dorlelin.model.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.utils.Common;

public class BaseDialog extends Dialog implements View.OnClickListener {

	private ImageView mBtnCancel;// 对话框右上角的关闭按钮
	private Button mBtnConfim;// 对话框底部的 确定和 取消按钮
	@SuppressWarnings("unused")
	private Button mBtnGetCode;// 获取验证码，低于依赖具体业务
	private EditText mEtInput;// 输入验证码

	private TextView mTipMessage;// UIMessage
	/**
	 * Runs after dismissal when the corner close image is tapped; set through setButton1.
	 */
	private View.OnClickListener onClickListener1;
	/**
	 * Runs after dismissal when the bottom confirm button is tapped; set through setButton2.
	 */
	private View.OnClickListener onClickListener2;

	private LinearLayout mLayoutRoot;
	private LinearLayout mLayoutCenter;
	private LinearLayout mLayoutBottom;// 底部按钮

	private Context mContext;

	public enum ShowType {
		CODE, MESSAGE, INPUT
	}

	public BaseDialog(Context context) {
		this(context, R.style.Theme_Light_FullScreenDialogAct);
	}

	public BaseDialog(Context context, int theme) {

		super(context, theme);
		this.mContext = context;
		setContentView(R.layout.common_dialog_generic);
		initViews();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Example: a 1080 px wide screen gives 864.0, and the int cast below truncates any
		// fraction.
		double screenWidth = AppConfigManager.getInitedAppConfig().getScreenwidth();
		double width = screenWidth * 0.8;
		Window dialogWindow = getWindow();
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) width;
		dialogWindow.setAttributes(lp);
	}

	private void initViews() {
		mLayoutRoot = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
		mLayoutCenter = (LinearLayout) findViewById(R.id.dialog_generic_layout_center);
		mLayoutBottom = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
		mBtnConfim = (Button) findViewById(R.id.dialog_generic_btn_confim);
		mTipMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);

		mBtnCancel = (ImageView) findViewById(R.id.dialog_generic_btn_cancel);
		// Both clickable views report to this dialog's onClick, which picks one of the two stored
		// callbacks by view id.
		mBtnCancel.setOnClickListener(this);
		mBtnConfim.setOnClickListener(this);

		mLayoutRoot.setVisibility(View.VISIBLE);
	}

	public static BaseDialog getDialog(Context context, CharSequence message, View.OnClickListener listener1) {
		// No type is passed, so the input field stays hidden and the message goes to the text
		// view.
		return getDialog(context, message, null, null, listener1, null);
	}

	public static BaseDialog getDialog(Context context, CharSequence message, View.OnClickListener listener2, ShowType type) {

		return getDialog(context, message, null, null, listener2, ShowType.MESSAGE);
	}

	public static BaseDialog getDialog(Context context, CharSequence message, View.OnClickListener listener1,
			View.OnClickListener listener2, ShowType type) {
		return getDialog(context, message, listener1, null, listener2, type);
	}

	public static BaseDialog getDialog(Context context, CharSequence message, View.OnClickListener listener1,
			CharSequence button2, View.OnClickListener listener2, ShowType type) {
		BaseDialog mBaseDialog = new BaseDialog(context);
		// A code or input dialog shows the input field, which then takes the message.
		if (type == ShowType.CODE || type == ShowType.INPUT) {
			// mEtInput stays null for any other type, and setMessage uses that null to choose the
			// text view instead.
			mBaseDialog.mEtInput = (EditText) mBaseDialog.findViewById(R.id.dialog_generic_htv_input);
			mBaseDialog.mEtInput.setVisibility(View.VISIBLE);
		}

		// Called after the input field is assigned, so CODE and INPUT dialogs put the message into
		// the field.
		mBaseDialog.setMessage(message);

		mBaseDialog.setButton1(listener1);
		mBaseDialog.setButton2(button2, listener2);
		mBaseDialog.setCancelable(true);
		mBaseDialog.setCanceledOnTouchOutside(true);
		Window mAlertDialogWindow = mBaseDialog.getWindow();
		mAlertDialogWindow.setGravity(Gravity.CENTER);
		// Clearing these two flags lets the window take focus and bring up the soft keyboard,
		// which the input field needs.
		mAlertDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		return mBaseDialog;
	}

	public View findCenterViewById(int resid) {
		return mLayoutCenter.findViewById(resid);
	}

	/**
	 * 获取验证码字符串  dialogbase: CODE input MESSAGE
	 */
	public String getCodeText() {
		// Precondition: the dialog was built with CODE or INPUT, the only path that assigns
		// mEtInput.
		return mEtInput.getText().toString();
	}

	/**
	 * 设置信息提示内容
	 */
	public void setMessage(CharSequence message) {
		// Null or empty messages are ignored, so the layout's own text stays in place.
		if (!TextUtils.isEmpty(message)) {
			if (mEtInput != null) {
				mEtInput.setText(message);
			} else {
				if (mTipMessage != null) {
					mTipMessage.setText(message);
				}
			}

		}
	}

	/**
	 * 判断对话框是否含有按钮
	 */
	public boolean buttonIsExist(CharSequence text1, View.OnClickListener listener1, CharSequence text2,
			View.OnClickListener listener2) {

		boolean isExit = false;

		// The bar shows only when at least one side has both a label and a listener; e.g. text1
		// with a null listener1 and a null text2 hides it.
		if ((text1 != null && listener1 != null) || (text2 != null && listener2 != null)) {
			mLayoutBottom.setVisibility(View.VISIBLE);
			isExit = true;
		} else {
			mLayoutBottom.setVisibility(View.GONE);
			isExit = false;
		}
		return isExit;

	}

	/**
	 * 设置底部按钮1
	 */
	public void setButton1(View.OnClickListener listener) {
		// A null listener keeps any callback stored before instead of clearing it.
		if (listener != null) {
			onClickListener1 = listener;
		}
	}

	/**
	 * 设置底部按钮2
	 */
	public void setButton2(final CharSequence text, final View.OnClickListener listener) {

		// A label that Common.empty rejects keeps the button's current text.
		if (!Common.empty(text)) {
			mBtnConfim.setText(text);
		}
		if (listener != null) {
			onClickListener2 = listener;
		}

	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the callback runs with the dialog already closing, and the dialog
		// closes even when no callback is stored.
		dismiss();
		switch (v.getId()) {
			case R.id.dialog_generic_btn_cancel:
				if (onClickListener1 != null) {
					onClickListener1.onClick(v);
				}
				break;
			case R.id.dialog_generic_btn_confim:
				if (onClickListener2 != null) {
					onClickListener2.onClick(v);
				}
				break;
			default:
				break;
		}

	}
}
