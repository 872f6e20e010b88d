/*
 * Countdown for a verification-code button: each tick writes the remaining whole seconds into the
 * button text, and on finish it re-enables the button, restores its label and colours, and sets
 * isFinish.
 */
package com.dorlelin.model.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.dorlelin.model.MApp;
import com.dorlelin.model.R;

public class AuthCodeCountDownTimer extends CountDownTimer {

    public boolean isFinish = false;
    Button button;
    public Context mContext;
    /**
     * Stays 0 when the four-argument constructor is used; onFinish asks Common.empty whether to
     * apply it or fall back to the pink round drawable.
     */
    public int finishColor;
    public AuthCodeCountDownTimer(Context context,Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button=button;
        this.mContext=context;
    }

    public AuthCodeCountDownTimer(Context context,Button button, long millisInFuture, long countDownInterval,int finishColor) {
        super(millisInFuture, countDownInterval);
        this.button=button;
        this.mContext=context;
        this.finishColor=finishColor;
    }


    public void setUIView(Button button){
        this.button=button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59999 ms left shows as 59.
        button.setText(MApp.getContext()
                .getString(R.string.auth_code_countdown, millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        isFinish = true;
        button.setEnabled(true);
        button.setText(R.string.get_verify_code);
        if (!Common.empty(finishColor)) {
            button.setBackgroundColor(finishColor);
        } else {
            button.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_pink_round_bg));
        }
        button.setTextColor(Color.WHITE);
    }

}
