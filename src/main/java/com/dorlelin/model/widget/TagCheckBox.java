/*
 * Draws a check box as a rounded tag whose background follows the checked state: checked fills
 * with the selected color, unchecked is transparent with an outline in the unselected color. The
 * constructor reads the values from XML, and each setter stores one value and rebuilds the whole
 * background through updateBackground.
 */
package com.dorlelin.model.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;

/**
 * 选项标签
 * 
 */
public class TagCheckBox extends CheckBox {

    private int selectColor = R.color.actionbar_bg_color;
    private int unselectColor = R.color.white;
    /**
     * Default of 5dp converted to pixels; field initializers run after the super constructor, so
     * getContext is already set.
     */
    private int mCornerRadius = Common.dip2px(getContext(), 5);
    /**
     * Stays 0 unless XML or setStrokeWidth sets it, giving no outline by default.
     */
    private int strokewidth;

    public TagCheckBox(Context context) {
        this(context, null);
    }

    public TagCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Values are read by styleable index: 0 stroke width, 1 selected color, 2 unselected
        // color, 3 corner radius; a missing attribute yields the second argument.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TagCheckBox);
        selectColor = typedArray.getColor(1, getResources().getColor(
                R.color.common_appcation_main_color));
        unselectColor = typedArray.getColor(2, Color.WHITE);
        strokewidth = typedArray.getDimensionPixelSize(0, strokewidth);
        this.mCornerRadius = typedArray.getDimensionPixelSize(3,
                mCornerRadius);
        typedArray.recycle();

        updateBackground();
    }

    /** 设置边线宽度 */
    public void setStrokeWidth(int width) {
        strokewidth = width;
        updateBackground();
    }

    /** 设置选择颜色 */
    public void setSelectedColorRes(int res) {
        // Takes a color resource id and resolves it to a color here.
        selectColor = getResources().getColor(res);
        updateBackground();
    }

    /** 设置非选择颜色 */
    public void setUnSelectColorRes(int res) {
        unselectColor = getResources().getColor(res);
        updateBackground();
    }

    @SuppressLint("NewApi")
    private void updateBackground() {

        Resources resources = getResources();
        // mutate gives this view its own drawable state, so recoloring does not affect other users
        // of the same resources.
        Drawable checkedDrawable = resources.getDrawable(R.drawable.radio_checked).mutate();
        Drawable uncheckedDrawable = resources.getDrawable(R.drawable.radio_unchecked).mutate();
        ((GradientDrawable) checkedDrawable).setColor(selectColor);
        ((GradientDrawable) uncheckedDrawable).setColor(Color.TRANSPARENT);
        ((GradientDrawable) uncheckedDrawable).setStroke(strokewidth,
                unselectColor);

        // Eight values, an x and y radius per corner. The casts need both resources to be shape
        // drawables.
        float[] outerRadi = new float[] { mCornerRadius, mCornerRadius,
                mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius,
                mCornerRadius, mCornerRadius };

        ((GradientDrawable) checkedDrawable).setCornerRadii(outerRadi);
        ((GradientDrawable) uncheckedDrawable).setCornerRadii(outerRadi);

        StateListDrawable stateListDrawable = new StateListDrawable();

        // The first matching entry wins; the negated state matches only unchecked, leaving the
        // next entry for checked.
        stateListDrawable.addState(
                new int[] { -android.R.attr.state_checked }, uncheckedDrawable);
        stateListDrawable.addState(
                new int[] { android.R.attr.state_checked }, checkedDrawable);

        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }

    }

}
