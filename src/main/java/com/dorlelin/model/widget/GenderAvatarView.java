/*
 * Draws a drawee avatar and, when a gender resource is set, paints that bitmap over it toward the
 * lower right. setGender decodes the resource once and requests a redraw, and onDraw works out the
 * badge position from the current view size.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 带性别标识的头像View
 */

public class GenderAvatarView extends SimpleDraweeView{
    private Bitmap gender;
    public GenderAvatarView(Context context) {
        super(context);
        init();
    }
    public GenderAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public GenderAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() {
    }
    public void setGender(int res){
        // A resource id of 0 removes the badge.
        if(res == 0){
            gender = null;
        }else{
            gender = BitmapFactory.decodeResource(getResources(), res);
        }
        // postInvalidate schedules the redraw, so this call also works off the UI thread.
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(gender != null){
            int width = getWidth() / 2, height = getHeight() / 2;
            // The point lies on the ellipse inscribed in the view; e.g. a 200x200 view gives about
            // 163 for srcX and 177 for srcY before the badge offset.
            float srcX = width + width * (float) Math.cos(70);
            float srcY = height + height * (float) Math.sin(70);
            // Subtracting half the bitmap size plus 3 px shifts the badge up and left so it sits
            // around that point; the halving is integer division.
            srcX -= gender.getWidth() / 2 + 3;
            srcY -= gender.getHeight() / 2 + 3;
            canvas.drawBitmap(gender, srcX, srcY, null);
        }
    }
}
