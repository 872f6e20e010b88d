package com.dorlelin.model.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Drawee showing its image clipped to a circle, for user avatars.
 */
public class CustomDraweeView extends SimpleDraweeView {

	public CustomDraweeView(Context context) {
		super(context);
		init();
	}

	public CustomDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getHierarchy().setRoundingParams(RoundingParams.asCircle());
	}
}
