/*
 * Shows a spinner with a line of text in place of the generic dialog content, keeping the base
 * class's window width.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlelin.model.R;

/**
 * 加载圈带文字
 */
public class LoadingDialog extends BaseDialog {
    private TextView mText;
    private String message;
    private Context context;
    private ProgressBar mFivIcon;

    public LoadingDialog(Context context, String text) {
        super(context);
        message = text;
        this.context = context;
        init();
    }

    private void init() {
        // Replacing the content view swaps in the loading layout; outside touches no longer
        // cancel, though setCancelable(true) from the base still lets the back key close it.
        setContentView(R.layout.common_loading);
        mFivIcon = (ProgressBar) findViewById(R.id.pb_tip);
        mText = (TextView) findViewById(R.id.loadingdialog_htv_text);
        mText.setText(message);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Updates the text in place, so a dialog already on screen can change its message.
     */
    public void setText(String text) {
        message = text;
        mText.setText(message);
    }
}
