/*
 * Shows a Fresco drawee whose checked state appears as a border that animates in or out.
 * setChecked calls refreshState only on a real change, which restarts one shared ValueAnimator
 * from the current border width to either borderWidth or zero. Every animation frame writes the
 * new width into the hierarchy's rounding params.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;

/**
 * 描述:自定义Drawee，选中状态以动画边框显示
 */
public class CheckBoxImage extends SimpleDraweeView implements ValueAnimator.AnimatorUpdateListener,
    Animator.AnimatorListener {

  /**
   * Duration in milliseconds for each grow or shrink of the border.
   */
  private int AnimationDuration = 300;// 动画时间

  private boolean mChecked;

  //  边框值,边框颜色
  private float borderWidth;
  private int borderColor;

  //当前值
  private float curBorder;

  private ValueAnimator animator;
  private DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();

  public CheckBoxImage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public CheckBoxImage(Context context) {
    this(context, null);
  }

  public CheckBoxImage(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void init() {
    // Target border width for the checked state, 4 dp passed through Common.dip2px.
    borderWidth = Common.dip2px(getContext(), 4f);
    borderColor = getResources().getColor(R.color.common_appcation_main_color);

    animator = new ValueAnimator();
    animator.setInterpolator(mDecelerateInterpolator);
    animator.setDuration(AnimationDuration);
    animator.addUpdateListener(this);
    animator.addListener(this);
  }

  public void setChecked(boolean checked) {
    if (this.mChecked != checked) {
      this.mChecked = checked;
      refreshState();
    }
  }

  private void refreshState() {
    // Cancelling first lets a toggle mid-animation restart from curBorder, the width reached so
    // far, so the border reverses without a jump.
    animator.cancel();
    float f = 0;
    if (this.mChecked) {
      f = borderWidth;
    }
    animator.setFloatValues(new float[] { curBorder, f });
    animator.start();
  }

  @Override
  public void onAnimationCancel(Animator animation) {

  }

  @Override
  public void onAnimationEnd(Animator animation) {
  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }

  @Override
  public void onAnimationStart(Animator animation) {
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // Precondition: the hierarchy must already have rounding params, since they are fetched and
    // changed here, never created.
    curBorder = (Float) animation.getAnimatedValue();
    getHierarchy().setRoundingParams(
        getHierarchy().getRoundingParams().setBorder(borderColor, curBorder));
  }
}
