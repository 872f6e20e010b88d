/*
 * Same countdown as AuthCodeCountDownTimer but with the forgot-password strings; on finish it
 * always applies a fixed pink text colour and the sdk_bg drawable instead of a configurable
 * colour.
 */
package com.dorlelin.model.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dorlelin.model.MApp;
import com.dorlelin.model.R;

public class AuthCodeCountDownTimers extends CountDownTimer {

    public boolean isFinish = false;
    Button button;
    public Context mContext;
    public AuthCodeCountDownTimers(Context context,Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button=button;
        this.mContext=context;
    }

    /**
     * Rebinds the timer to another button; later ticks and the finish step write only to the
     * newest one.
     */
    public void setUIView(Button button){
        this.button=button;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText(MApp.getContext()
                .getString(R.string.forget_auth_code_countdown, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        isFinish = true;
        button.setEnabled(true);
        button.setText(R.string.forget_get_verify_code);
        button.setTextColor(Color.parseColor("#fd77a9"));
        button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sdk_bg));
    }

}
