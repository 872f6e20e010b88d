/*
 * Builds and caches full-screen filter popups whose lists are filled by FilterUserAdapter
 * instances, and remembers the last popup it returned so it can be dismissed or queried. Both
 * makeFilterUserPopupw overloads store into the same filterUserPopupw field, so whichever runs
 * first on an instance decides the layout, and later calls on that instance return the cached
 * popup and ignore their adapters. Each built popup gets a touch interceptor that dismisses it
 * when a finger lifts outside its list area, checked with isTouchPointInView. The factory never
 * calls show, so displaying a returned popup is left to the caller.
 */
package com.dorlelin.model.widget.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorlelin.mlove.ui.adpter.FilterUserAdapter;
import com.dorlelin.model.R;

import java.lang.reflect.Method;

/**
 * 弹出框工厂类，构建出各式不同功能的弹出框
 *
 */
public class PopupwFactory {

    /**
     * Static, so it is shared by every factory instance; set only by the single-list overload and
     * read by its interceptor and getFilterListView.
     */
    private static ListView user_filter;

    /**
     * 记录当前的弹出框
     */
    private PopupWindow currentPopupWindow;

    /**
     * 弹出框监听
     */
    private PopupwindowItemOnClickListener popupwindowItemOnClickListener;

    /**
     * 记录当前弹出框
     */
    private int itemCode = -1;

    private LayoutInflater inflater;

    private Context mContext;

    private PopupWindow photoDetailPopupw;

    private ListView leftList;

    private ListView rightList;

    private PopupwFactory popupwFactory;

    /**
     * Cache shared by both overloads; once set it is never cleared, so an instance builds at most
     * one filter popup.
     */
    private PopupWindow filterUserPopupw;

    /**
     * Returns a new factory on every call; nothing is shared between calls except the static list
     * field.
     */
    public PopupwFactory getInstance(Context context) {
        return new PopupwFactory(context);
    }

    public PopupwFactory(Context context) {
        this.mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Single-list variant. The adapter is used only on the first build; with a cached popup it is
     * ignored.
     */
    public PopupWindow makeFilterUserPopupw(FilterUserAdapter adapter) {
        if (filterUserPopupw != null) {
            currentPopupWindow = filterUserPopupw;
            return filterUserPopupw;
        } else {
            View view = inflater.inflate(R.layout.popupw_user_filter, null);

            user_filter = (ListView) view.findViewById(R.id.lv_user_filter);
            user_filter.setAdapter(adapter);

            // Full-screen and focusable, so the popup takes key and touch focus while shown.
            filterUserPopupw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            filterUserPopupw.setBackgroundDrawable(new BitmapDrawable());
            filterUserPopupw.setAnimationStyle(R.style.DialogAnimation);
            // Passes false to the hidden touch-modal setter; a reflection failure is only printed
            // and the popup is still returned.
            setPopupWindowTouchModal(filterUserPopupw, false);
            filterUserPopupw.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean flag = false;
                    // Only ACTION_UP is examined, so down and move events always pass through
                    // unconsumed.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Inside the list the flag stays false and the popup handles the touch
                            // normally; outside, the popup is dismissed and the event consumed.
                            if (isTouchPointInView(user_filter, (int) event.getY())
                                    || isTouchPointInView(user_filter, (int) event.getY())) {
                            } else {
                                dismessPopupWindow();
                                flag = true;
                            }
                            break;
                    }
                    return flag;
                }
            });
            currentPopupWindow = filterUserPopupw;
            return filterUserPopupw;
        }
    }

    /**
     * Two-list variant, filling the left and right lists of a different layout with the two
     * adapters.
     */
    public PopupWindow makeFilterUserPopupw(FilterUserAdapter adapterLeft, FilterUserAdapter adapterRight) {

        if (filterUserPopupw != null) {
            currentPopupWindow = filterUserPopupw;
            return filterUserPopupw;
        } else {
            View view = inflater.inflate(R.layout.popupw_house_filter, null);

            leftList = (ListView) view.findViewById(R.id.lv_left_filter);
            rightList = (ListView) view.findViewById(R.id.lv_right_filter);

            leftList.setAdapter(adapterLeft);
            rightList.setAdapter(adapterRight);

            filterUserPopupw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            filterUserPopupw.setBackgroundDrawable(new BitmapDrawable());
            filterUserPopupw.setAnimationStyle(R.style.DialogAnimation);
            setPopupWindowTouchModal(filterUserPopupw, false);
            filterUserPopupw.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean flag = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // A lift counts as inside if its height falls within either list.
                            if (isTouchPointInView(leftList, (int) event.getY())
                                    || isTouchPointInView(rightList, (int) event.getY())) {
                            } else {
                                dismessPopupWindow();
                                flag = true;
                            }
                            break;
                    }
                    return flag;
                }
            });
            currentPopupWindow = filterUserPopupw;
            return filterUserPopupw;
        }
    }


    /**
     * 设置popupwindow的监听器
     *
     * @param popupwindowItemOnClickListener
     */
    public void setPopupwindowItemOnClickListener(
            PopupwindowItemOnClickListener popupwindowItemOnClickListener) {
        this.popupwindowItemOnClickListener = popupwindowItemOnClickListener;
    }

    /**
     * 隐藏当前弹出的popupwindow
     */
    public void dismessPopupWindow() {
        // Acts only on the popup last returned by a make call; does nothing if none was built or
        // it is not showing.
        if (currentPopupWindow != null && currentPopupWindow.isShowing()) {
            currentPopupWindow.dismiss();
        }
    }

    /**
     * 获得当前popupwindow的显示状态
     *
     * @return
     */
    public boolean isShow() {
        if (currentPopupWindow != null && currentPopupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Tests only the vertical coordinate; x is ignored.
     */
    private boolean isTouchPointInView(View view, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + view.getMeasuredHeight();
        // Adding the view's top to both sides reduces the test to 0 <= event y <= measured height;
        // for top 200, height 600, event y 150 gives 350, inside 200..800, so true, while event y
        // 700 gives 900 and false.
        y += top;
        if (y >= top && y <= bottom) {
            return true;
        }
        return false;
    }

    private void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (popupWindow == null) {
            return;
        }
        Method method = null;
        try {
            // getDeclaredMethod looks only at methods declared on PopupWindow itself, and
            // setAccessible lets a non-public one be called.
            method = PopupWindow.class.getDeclaredMethod("setTouchModal",
                    boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 弹出框监听接口
     *
     */
    public interface PopupwindowItemOnClickListener {
        void itemOnClick(View view, int position);
    }

    /**
     * Null until the single-list overload has built a popup in some instance.
     */
    public static ListView getFilterListView() {
        return user_filter;
    }

    /**
     * Null until the two-list overload has built a popup on this instance.
     */
    public ListView getLeftListView() {
        return leftList;
    }

    public ListView getRighttListView() {
        return rightList;
    }
}
