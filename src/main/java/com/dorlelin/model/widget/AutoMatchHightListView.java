/*
 * A ListView subclass that only passes its two constructors on to ListView and adds no behaviour.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoMatchHightListView extends ListView {

	public AutoMatchHightListView(Context context) {
		super(context);
	}

	public AutoMatchHightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
