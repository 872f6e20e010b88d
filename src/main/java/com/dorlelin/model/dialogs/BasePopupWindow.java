package com.dorlelin.model.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Focusable popup over a content view that closes on an outside touch. The constructor calls
 * init, initViews and initEvents in that order, so subclasses set themselves up there.
 */
public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        // A background is what lets an outside touch dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        init();
        initViews();
        initEvents();
    }

    public abstract void init();

    public abstract void initViews();

    public abstract void initEvents();

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }
}
