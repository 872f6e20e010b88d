package com.dorlelin.model.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorlelin.model.R;

/**
 * 描述:自定义底部导航栏Item
 */
public class NavigationBarItem extends View {

    private static final String INSTANCE_STATUS = "instance_status";
    private static final String STATUS_ALPHA = "status_alpha";
    private static final String STATUS_SELECT = "status_select";
    private static final String STATUS_NUM = "status_unreadnum";

    public static final int MODE_STROKECOLOR = 0;
    public static final int MODE_IMAGE = 2;

    /**
     * 普通颜色
     */
    private int mColorNamal = 0xFFFFFFFF;
    /**
     * 选中颜色
     */
    private int mColorSelect = 0xFF000000;

    /**
     * 图标的绘制范围
     */
    private Rect mIconRect;

    /**
     * 选中图标的绘制范围
     */
    private Rect mIconSelectRect;

    /**
     * 绘制的文本
     */
    private String mText = "";

    /**
     * 绘制文本的字体大小
     */
    private int mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            12, getResources().getDisplayMetrics());

    /**
     * 默认不显示小红点
     */
    private boolean mRedFlag = false;

    /**
     * 控件上绘制的图标，选中前的图标，图标选中后的图标
     */
    private Bitmap mIconNomalBitmap, mIconSelectBitmap, mIconReadBitmap;

    /**
     * 当前透明度
     */
    private float mAlpha;

    private Paint mPaint;
    private Canvas mCanvas;
    private Bitmap mBitmap;

    /**
     * 绘制文字的画笔
     */
    private Paint mTextPaint;

    /**
     * 文字的边框
     */
    private Rect mTextBound;

    /**
     * 消息条数(默认不显示)
     */
    private int mUnReadMessageNum = 0;

    /**
     * 选中模式
     */
    private int mSelectMode = MODE_STROKECOLOR;

    /**
     * 是否选择
     */
    private boolean isSelect = false;

    /**
     * TabmIconRect之间的间隙
     */
    private int padding = 5;

    /**
     * 最大显示条数
     */
    private int mMaxUnReadNum = 99;

    /**
     * 未读的字体画笔对象
     */
    private Paint mUnRead;

    /**
     * 未读的字体大小
     */
    private float mUnReadTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            10, getResources().getDisplayMetrics());

    /**
     * The new size takes effect at the next draw, where changeTextSize may still shrink it to fit
     * the dot.
     */
    public void setUnReadTextSize(float size) {
        this.mUnReadTextSize = size;
        invalidateView();
    }

    public NavigationBarItem(Context context) {
        this(context, null);
    }

    public NavigationBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 获得我们所定义的自定义样式属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBarItem);
        // getIndexCount covers only attributes actually set, so unset ones keep the field
        // defaults.
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {

                case R.styleable.NavigationBarItem_bsnaImage:
                    // The cast requires a bitmap drawable; a shape or vector drawable throws
                    // ClassCastException. bsnaImage is required because onMeasure reads its size.
                    BitmapDrawable drawableN = (BitmapDrawable) ta.getDrawable(attr);
                    mIconNomalBitmap = drawableN.getBitmap();
                    break;
                case R.styleable.NavigationBarItem_bsnaSelectImage:
                    BitmapDrawable drawableS = (BitmapDrawable) ta.getDrawable(attr);
                    mIconSelectBitmap = drawableS.getBitmap();
                    // Supplying a select image switches to MODE_IMAGE. If selectMode is also set,
                    // whichever attribute is read last wins.
                    mSelectMode = MODE_IMAGE;
                    break;
                case R.styleable.NavigationBarItem_bsnaText:
                    mText = ta.getString(attr);
                    break;
                case R.styleable.NavigationBarItem_bsnaColorNormal:
                    mColorNamal = ta.getColor(attr, 0xFFFFFFFF);
                    break;
                case R.styleable.NavigationBarItem_bsnaColorSelect:
                    mColorSelect = ta.getColor(attr, 0xFF000000);
                    break;
                case R.styleable.NavigationBarItem_bsnaTextSize:
                    mTextSize = (int) ta.getDimension(attr, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.NavigationBarItem_red_point:
                    mRedFlag = ta.getBoolean(attr, false);
                    break;
                case R.styleable.NavigationBarItem_selected:
                    isSelect = ta.getBoolean(attr, false);
                    if (isSelect) {
                        mAlpha = 1;
                    }
                    break;
                case R.styleable.NavigationBarItem_selectMode:
                    mSelectMode = ta.getInteger(attr, MODE_STROKECOLOR);
                    break;
                case R.styleable.NavigationBarItem_unread_num:
                    mUnReadMessageNum = ta.getInteger(attr, 0);
                    break;

            }
        }
        /**
         * 获得红点的图片资源
         */
        mIconReadBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_bottom_red_dot);

        ta.recycle();
        mTextBound = new Rect();
        mUnRead = new Paint();
        mUnRead.setAntiAlias(true);
        // The unread paint starts at the label size. drawRedFlagOrMessageNum resets it to
        // mUnReadTextSize before each draw.
        mUnRead.setTextSize(mTextSize);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mColorNamal);
        // Label bounds are measured once here and reused for every layout and draw.
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.isSelect = !selected;
        if (selected) {
            mAlpha = 1;
        } else {
            mAlpha = 0;
        }
        invalidateView();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled item is drawn as selected, with the icon tinted and the label fully in the
        // select colour. Enabling it reverts this.
        this.isSelect = !enabled;
        if (isSelect) {
            mAlpha = 1;
        } else {
            mAlpha = 0;
        }
        invalidateView();
    }

    /**
     * 设置红点
     *
     * @param flag
     */
    public void setRedFlag(boolean flag) {
        this.mRedFlag = flag;
        invalidateView();
    }

    /**
     * 设置未读条目
     */
    public void setUnReadNum(int num) {
        // Negative counts are ignored. A count of 0 hides the badge.
        if (num >= 0) {
            this.mUnReadMessageNum = num;
            invalidateView();
        }
    }

    /**
     * 最大显示数
     *
     * @param num
     */
    public void setMaxShowNum(int num) {
        // Zero or negative limits are ignored.
        if (num > 0) {
            this.mMaxUnReadNum = num;
            invalidateView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int heght = getMeasuredHeight();

        int bitmapWidth = mIconNomalBitmap.getWidth();
        int bitmapHeight = mIconNomalBitmap.getHeight();

        int left = width / 2 - bitmapWidth / 2;
        // Centres the icon, padding and label as one block. For example, height 100, label 16,
        // icon 48 and padding 5 give top = 50 - 69/2 = 16.
        int top = (getMeasuredHeight() / 2 - (mTextBound.height() + bitmapHeight + padding) / 2);

        mIconRect = new Rect(left, top, left + bitmapWidth, top + bitmapHeight);

        // MODE_IMAGE also requires bsnaSelectImage, because its bitmap size is read here.
        if (mSelectMode == MODE_IMAGE) {
            int bitmapSelectedWidth = mIconSelectBitmap.getWidth();
            int bitmapSelectedHeight = mIconSelectBitmap.getHeight();
            left = width / 2 - bitmapSelectedWidth / 2;
            top = (getMeasuredHeight() / 2 - (mTextBound.height() + bitmapSelectedHeight + padding) / 2);
            mIconSelectRect = new Rect(left, top, left + bitmapSelectedWidth, top + bitmapSelectedHeight);
        } else if (mSelectMode == MODE_STROKECOLOR) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            // SRC_ATOP paints mColorSelect only over the icon's opaque pixels, keeping its shape.
            // This paint exists only after the first measure.
            mPaint.setColorFilter(new PorterDuffColorFilter(mColorSelect, PorterDuff.Mode.SRC_ATOP));
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // Maps mAlpha from 0..1 onto 0..255, rounding up. For example, 0.5 gives 128.
        int alpha = (int) Math.ceil((255 * mAlpha));
        switch (mSelectMode) {
            case MODE_STROKECOLOR:
                if (isSelect) {
                    canvas.drawBitmap(mIconNomalBitmap, null, mIconRect, mPaint);
                } else {
                    canvas.drawBitmap(mIconNomalBitmap, null, mIconRect, null);
                }
                break;
            case MODE_IMAGE:
                if (isSelect) {
                    canvas.drawBitmap(mIconSelectBitmap, null, mIconSelectRect, null);
                } else {
                    canvas.drawBitmap(mIconNomalBitmap, null, mIconRect, null);
                }
                break;

            default:
                // An unknown mode draws nothing, not even the label.
                return;
        }
        // Both labels are drawn at the same spot with complementary alpha. At alpha 128 the normal
        // colour is drawn at 127 and the select colour at 128, which crossfades them.
        drawSourceText(canvas, alpha);
        drawTargetText(canvas, alpha);
        drawRedFlagOrMessageNum(canvas);
    }


    private Rect changeTextSize(String msgnum, int redWidth) {
        Rect mTextReadBound = new Rect();
        mUnRead.getTextBounds(msgnum, 0, msgnum.length(), mTextReadBound);
        float tempsize = mUnReadTextSize;
        // Shrinks the text by 1 px until it leaves at least 4 px of margin inside the dot. This
        // mutates mUnRead's size, which is reset on each draw.
        while ((redWidth - mTextReadBound.width()) < 4) {
            tempsize -= 1;
            mUnRead.setTextSize(tempsize);
            mUnRead.getTextBounds(msgnum, 0, msgnum.length(), mTextReadBound);
        }
        return mTextReadBound;
    }

    /**
     * 画红点或者消息数量
     */
    public void drawRedFlagOrMessageNum(Canvas canvas) {
        boolean isDraw = mUnReadMessageNum > 0;
        if (isDraw) {
            String msgnum = mUnReadMessageNum + "";

            // Counts above the limit show as the limit plus "+", for example "99+".
            if (mUnReadMessageNum > mMaxUnReadNum) {
                msgnum = mMaxUnReadNum + "+";
            }

            mUnRead.setTextSize(mUnReadTextSize);
            mUnRead.setColor(0xffffffff);
            int redWidth = mIconReadBitmap.getWidth();
            int redHeight = mIconReadBitmap.getHeight();
            Rect mTextReadBound = changeTextSize(msgnum, redWidth);

            // The dot overlaps the icon's top-right corner by padding px in each direction.
            final int left = mIconRect.right - padding;
            final int top = mIconRect.top - padding;
            canvas.drawBitmap(mIconReadBitmap, left, top, null);  // 画红点
            final int redleft = left + ((redWidth / 2) - (mTextReadBound.width() / 2));  //　画文字
            // drawText takes a baseline, so the text height is added after centring. For example,
            // with a dot 30 high and text 14 high, the baseline is top + 8 + 14 = top + 22.
            final int redtop = top + (redHeight / 2 - mTextReadBound.height() / 2) + mTextReadBound.height();
            canvas.drawText(msgnum, redleft, redtop, mUnRead);
        }
    }

    /**
     * 以选中颜色绘制文字
     */
    private void drawTargetText(Canvas canvas, int alpha) {
        mTextPaint.setColor(mColorSelect);
        mTextPaint.setAlpha(alpha);
        int x = getMeasuredWidth() / 2 - mTextBound.width() / 2;
        // The baseline sits padding px below the icon plus the label height, matching the block
        // centred in onMeasure.
        int y = mIconRect.bottom + mTextBound.height() + padding;
        canvas.drawText(mText, x, y, mTextPaint);

    }

    /**
     * 以默认颜色绘制文字
     */
    private void drawSourceText(Canvas canvas, int alpha) {
        mTextPaint.setColor(mColorNamal);
        mTextPaint.setAlpha(255 - alpha);
        int x = getMeasuredWidth() / 2 - mTextBound.width() / 2;
        int y = mIconRect.bottom + mTextBound.height() + padding;
        canvas.drawText(mText, x, y, mTextPaint);
    }

    /**
     * 位图处理
     *
     * @param alpha （0.0--255）
     */
    private void setupTargetBitmap(int alpha) {
        mBitmap = Bitmap.createBitmap(mIconNomalBitmap.getWidth(), mIconNomalBitmap.getHeight(),
                mIconNomalBitmap.getConfig());
        mCanvas = new Canvas(mBitmap);
        mPaint = new Paint();
        mPaint.setColor(mColorSelect);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setAlpha(alpha);
        mCanvas.drawRect(mIconRect, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAlpha(255);
        mCanvas.drawBitmap(mIconNomalBitmap, null, mIconRect, mPaint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent state is nested under INSTANCE_STATUS. Restore must unwrap it before handing
        // it to super.
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATUS, super.onSaveInstanceState());
        bundle.putFloat(STATUS_ALPHA, mAlpha);
        bundle.putBoolean(STATUS_SELECT, isSelect);
        bundle.putInt(STATUS_NUM, mUnReadMessageNum);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle came from elsewhere and is passed to super unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mAlpha = bundle.getFloat(STATUS_ALPHA);
            isSelect = bundle.getBoolean(STATUS_SELECT);
            mUnReadMessageNum = bundle.getInt(STATUS_NUM);
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATUS));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * 设置图标的透明度 1.0完全不透明 0.0 完全透明
     *
     * @param alpha
     */
    public void setIconAlpha(float alpha) {
        this.mAlpha = alpha;
        if (255.0f == mAlpha) {
            isSelect = true;
        } else {
            isSelect = false;
        }
        invalidateView();
    }

    private void invalidateView() {
        // invalidate is used only on the main thread; other threads go through postInvalidate.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

}
