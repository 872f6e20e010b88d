/*
 * Moves one RelativeLayout child above the soft keyboard by changing its bottom margin.
 * assistActivity wires a global layout listener on the first child of the activity's content
 * frame. On each layout pass the listener compares the visible window height with the last one
 * seen. Only when that height changed does it recompute the margin, apply it and request layout.
 */
package com.dorlelin.model.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Visible height from the last handled layout pass; it starts at 0, so the first pass with a
     * nonzero visible height always applies a margin.
     */
    private int usableHeightPrevious;
    private Activity mContent;
    private RelativeLayout.LayoutParams relativeLayoutParams;
    private View mView;

    public static void assistActivity(Activity activity, int cid) {
        new AndroidBug5497Workaround(activity, cid);
    }

    private AndroidBug5497Workaround(Activity content, int cid) {
        mContent = content;
        FrameLayout content1 = (FrameLayout) content.findViewById(android.R.id.content);
        mChildOfContent = content1.getChildAt(0);
        mView = content1.findViewById(cid);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The view with id cid must sit in a RelativeLayout or this cast throws
        // ClassCastException; the same params object is edited and set again on every change.
        relativeLayoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();

    }


    private void possiblyResizeChildOfContent() {
        int contentHeight = mChildOfContent.getRootView().getHeight();
        int curDisplayHeight = computeUsableHeight();

        if (usableHeightPrevious != curDisplayHeight) {
            // The keyboard counts as hidden when the root height equals status bar plus visible
            // height; otherwise the gap is taken as the keyboard, e.g. root 1920, status bar 60
            // and visible 1200 give a bottom margin of 660.
            boolean isHide = contentHeight == (Common.getStatusBarHeight(mContent) + curDisplayHeight);
            //hide
            if (isHide) {
                relativeLayoutParams.bottomMargin = 0;
            } else {
                int keyboradHeight = contentHeight - curDisplayHeight - Common.getStatusBarHeight(mContent);
                relativeLayoutParams.bottomMargin = keyboradHeight;
            }
            mView.setLayoutParams(relativeLayoutParams);
            mChildOfContent.requestLayout();
            usableHeightPrevious = curDisplayHeight;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // visible display frame of the window, excluding the area covered by the keyboard
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.height());
    }

}
