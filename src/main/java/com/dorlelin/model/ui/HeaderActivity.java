/*
 * Wraps each screen's layout in a shared frame with an action bar, a top container and a content
 * area; subclasses call setContentView as usual and may swap the top view later.
 */
package com.dorlelin.model.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorlelin.model.R;
import com.dorlelin.model.widget.ActionBar;

/**
 * 有标题头的基础页
 */
public class HeaderActivity extends BaseActivity {
	/** 头部View */
	protected ActionBar mActionBar;
	/**
	 * 中间内容
	 */
	protected FrameLayout mContent;
	protected FrameLayout mTopContainer;

	public HeaderActivity() {
	}

	/**
	 * The fields below are set only here, so a subclass must call this before it touches
	 * mActionBar, mContent or mTopContainer.
	 */
	public void setContentView(int layoutId) {
		View header = LayoutInflater.from(HeaderActivity.this).inflate(
				R.layout.fragment_base_header, null);
		mActionBar = (ActionBar) header.findViewById(R.id.actionbar);
		mContent = (FrameLayout) header.findViewById(R.id.content);
		mTopContainer = (FrameLayout) header.findViewById(R.id.fl_top_container);

		View child = LayoutInflater.from(HeaderActivity.this).inflate(layoutId,
				null);
		mContent.addView(child);
		// Installs the wrapper, with the child layout already inside it, as the real content view.
		super.setContentView(header);
	}
	
	public void setTopContent(int layoutId){
		View child = LayoutInflater.from(HeaderActivity.this).inflate(layoutId,
				null);
		setTopContent(child);
	}
	
	public void setTopContent(View topView){
		// Clears the container first so each call replaces the previous top view instead of
		// stacking another.
		mTopContainer.removeAllViews();
		mTopContainer.addView(topView);
	}
}
