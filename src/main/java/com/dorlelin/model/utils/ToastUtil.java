/*
 * Shows short or long toast messages from either a string or a string resource id, resolving ids
 * through MApp's context and routing everything into show.
 */
package com.dorlelin.model.utils;

import android.widget.Toast;

import com.dorlelin.model.MApp;

public class ToastUtil {
    private static Toast mToast;

    public static void showShort(int resid) {
        show(MApp.getContext().getString(resid), Toast.LENGTH_SHORT);
    }
    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }
    public static void showLong(int resid) {
        show(MApp.getContext().getString(resid), Toast.LENGTH_LONG);
    }
    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void show(String msg, int duration) {
        if (!Common.empty(msg)) {
            // One Toast is created lazily and then reused, so a new message replaces the text and
            // duration of the current toast instead of stacking another one. Messages that
            // Common.empty rejects show nothing at all.
            if (mToast == null) {
                mToast = Toast.makeText(MApp.getContext(), msg, duration);
            } else {
                mToast.setText(msg);
                mToast.setDuration(duration);
            }
            mToast.show();
        }
    }
}
