/*
 * Full-width popup with a reply field and a send button, built on BasePopupWindow. It forces the
 * soft keyboard up when its views are set up, enables send only while the trimmed text is
 * non-empty, and on send hands that text to the registered onSendListener and dismisses. Dismissal
 * toggles the keyboard off again.
 */
package com.dorlelin.model.dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;

public class ReplyMessage extends BasePopupWindow {

	private EditText mReplyMessage;
	private Button mReplySend;
	private RelativeLayout mLayout;

	private InputMethodManager imm;

	private boolean init = false;

	private onSendListener mOnSendListener;

	private Context mContext;

	public ReplyMessage(Context context) {
		// Width matches the parent, and height wraps the inflated layout.
		super(LayoutInflater.from(context).inflate(R.layout.dialog_reply_message, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mContext = context;
	}

	@Override
	public void init() {

	}

	@Override
	public void initViews() {
		mReplyMessage = (EditText) findViewById(R.id.et_reply_message);
		mReplySend = (Button) findViewById(R.id.btn_send);
		mLayout = (RelativeLayout) findViewById(R.id.fl_actionsheet_container);
		imm = (InputMethodManager) mReplyMessage.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Keeps the keyboard visible and resizes the window to make room for it.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showKeyBoard();
		imm.isActive();

	}

	public void setText(String message) {

		mReplyMessage.setText(message);
		// Puts the cursor after the last character; message must be non-null because its length is
		// read.
		mReplyMessage.setSelection(message.length());
	}

	@Override
	public void initEvents() {

		mReplyMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String message = mReplyMessage.getText().toString().trim();
				// Example: "  " trims to empty, so the button is disabled.
				mReplySend.setEnabled(!Common.empty(message));
			}
		});
		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// toggleSoftInput flips the keyboard state, so this hides a keyboard that is
				// showing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		mReplySend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing and the popup stays open.
				if (mOnSendListener != null) {
					String message = mReplyMessage.getText().toString().trim();
					mOnSendListener.onSend(message);
					dismiss();
				}
			}
		});
	}

	public void setOnSendLisenter(onSendListener listener) {
		this.mOnSendListener = listener;
	}

	public void showKeyBoard() {
		imm.showSoftInput(mReplyMessage, InputMethodManager.SHOW_FORCED);
	}

	public void hideKeyBoard() {
		// Toggles only while the popup is showing, since a toggle with the keyboard hidden would
		// bring it up.
		if (isShowing()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public interface onSendListener {
		public void onSend(String message);
	}

}
