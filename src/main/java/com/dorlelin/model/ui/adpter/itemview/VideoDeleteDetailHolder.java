/*
 * Binds a row in the user's own video list: cover, date, text, review state and, for published
 * videos, like, visitor and reply counts. The context must be a MyVideoActivity. On each bind, its
 * isShowDelete flag decides whether the right-hand container is shifted by offset, and its
 * isAnimation flag decides whether that shift is animated. Ticking the checkbox, or tapping the
 * container in delete mode, stores the choice on the item's isDelete flag and reports the item id
 * to changeSelectId. The isFromUser flag keeps bind's own setChecked call from reaching the
 * activity.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.view.ViewHelper;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.ui.MyVideoActivity;
import com.dorlelin.model.utils.Common;

import java.util.List;

public class VideoDeleteDetailHolder implements SingleWonder<DynamicModel,VideoDeleteDetailHolder>,AnimatorUpdateListener {
	public SimpleDraweeView mAvatar;
	private RelativeLayout mContainer;
	ValueAnimator animator;
	private Context mContext;
	private TextView mTime, title, checkedState, flowerNum, visitorNum,
			replyNum;
	private CheckBox delete;
	private DynamicModel result;
	private View root;
	/**
	 * Shift distance in pixels; it is read from resources on the first bind, along with the three
	 * state labels.
	 */
	private int offset;
	private String unchecked, checking, published;
	private LinearLayout ll_buttom;
	private boolean islike = false;
	private boolean isFromUser;
	@Override
	public VideoDeleteDetailHolder newInstance() {
		return new VideoDeleteDetailHolder();
	}
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		// One animator per row, with this holder as its update listener, so the container moves on
		// every frame.
		animator = new ValueAnimator();
		animator.setDuration(200);
		animator.addUpdateListener(this);
		root = inflater.inflate(R.layout.adapter_delete_video_item, null);
		delete = (CheckBox)root.findViewById(R.id.cb_delete);
		mContainer = (RelativeLayout)root.findViewById(R.id.ll_right);
		mAvatar = (SimpleDraweeView)root.findViewById(R.id.my_video_cover);
		mTime = (TextView) root.findViewById(R.id.tv_video_time);
		title = (TextView) root.findViewById(R.id.tv_content);
		checkedState = (TextView) root.findViewById(R.id.tv_checked_state);
		flowerNum = (TextView) root.findViewById(R.id.tv_flower_num);
		visitorNum = (TextView) root.findViewById(R.id.tv_visitor_num);
		replyNum = (TextView) root.findViewById(R.id.tv_reply_num);
		ll_buttom = (LinearLayout) root.findViewById(R.id.ll_buttom);
		
		
		mContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing outside delete mode; inside it, toggling the checkbox fires the
				// change listener below.
				if (((MyVideoActivity) mContext).isShowDelete)
					
					delete.setChecked(!result.isDelete);
			}
		});
		delete.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Skipped during bind. For a user change, the id goes to the activity and the flag
				// is stored on the item. The repeated setChecked passes the value already set, so
				// CompoundButton does not notify again.
				if(isFromUser){
					((MyVideoActivity)mContext).changeSelectId(result.id);
					result.isDelete = isChecked;
					delete.setChecked(result.isDelete);
				}
			}
		});
		return root;
	}
	@Override
	public void bind(Context context, int position, List<DynamicModel> list) {
		mContext = context;
		if (offset == 0) {
			offset = (int) mContext.getResources().getDimension(R.dimen.x100);
			unchecked = mContext.getResources().getString(R.string.unchecked);
			checking = mContext.getResources().getString(R.string.checking);
			published = mContext.getResources().getString(R.string.published);
		}
		result = list.get(position);
		mAvatar.setImageURI(Uri.parse(result.video.coverPath));
		mTime.setText(Common.sgmdate("yyyy-MM-dd", result.dateline, false));
		title.setText(result.content);
		// States -1 and 0 hide the counts but keep their space with INVISIBLE; state 1 fills in
		// and shows them; any other value leaves the text and bar as the previous bind set them.
		switch (result.state) {
		case -1://不通过
			checkedState.setText(unchecked);
			ll_buttom.setVisibility(View.INVISIBLE);
			break;
		case 0://审核中
			checkedState.setText(checking);
			ll_buttom.setVisibility(View.INVISIBLE);
			break;
		case 1://已发布
			checkedState.setText(published);
			flowerNum.setText(result.likenum + "");
			visitorNum.setText(result.video.visitorNum + "");
			replyNum.setText(result.replynum + "");
			ll_buttom.setVisibility(View.VISIBLE);
			break;
		}
		// The guard is lowered around this programmatic setChecked, so restoring a recycled row's
		// checkbox does not report a selection to the activity.
		isFromUser = false;
		delete.setChecked(result.isDelete);
		isFromUser = true;
		// Delete mode moves the container to x = offset and normal mode to x = 0. For example,
		// with an offset of 150 px and animation on, x runs from 0 to 150 over 200 ms; with
		// animation off it jumps there directly.
		if (((MyVideoActivity)mContext).isShowDelete) {
			if (((MyVideoActivity)mContext).isAnimation){
				animator.setIntValues(0, offset);
			}else{
				ViewHelper.setX(mContainer, offset);
			}
		} else {
			if (((MyVideoActivity)mContext).isAnimation){
				animator.setIntValues(offset, 0);
			}else{
				ViewHelper.setX(mContainer, 0);
			}
		}
		if (((MyVideoActivity)mContext).isAnimation)animator.start();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animator was given int values, so the animated value is an Integer x position in
		// pixels.
		Integer animaValue = (Integer)animation.getAnimatedValue();
		if (animaValue != null) {
			ViewHelper.setX(mContainer, animaValue);
		}
	}

}
