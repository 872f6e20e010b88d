/*
 * Shows one of the user's notices in a list row with the same slide-in delete mode as the date
 * rows. bind fills the avatar, title, time, location, publisher name, an auth badge and the
 * content from list[position]. It then places the right-hand container at x = offset or 0,
 * animated over 200 ms through onAnimationUpdate when the hosting MyNoticeActivity asks for it. A
 * tap on the container either flips the row's checkbox in delete mode or opens the notice detail
 * screen with the whole model. Checked changes made by the user are reported to the activity and
 * kept on the model; those made by bind are not.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.CircleNoticeModel;
import com.dorlelin.model.ui.MyNoticeActivity;
import com.dorlelin.model.ui.NoticeDetailActivity_;
import com.dorlelin.model.utils.Common;

import java.util.List;

public class MyNoticeHolder implements SingleWonder<CircleNoticeModel,MyNoticeHolder>,ValueAnimator.AnimatorUpdateListener
{
	
	private View root;
	private CheckBox delete;
	
	public SimpleDraweeView mAvatar;
	private TextView usernameNotice;
	private ImageView actType;
	private TextView noticeOther;
	private TextView contentButtom;
	private LinearLayout mContainer;
	private RelativeLayout rlNotice;
	private RelativeLayout rlDate;

	private TextView eventType;
    private TextView eventTitle;
	private TextView eventTime;
	private TextView eventLocation;
	
	ValueAnimator animator;
	private int offset;
	private Context mContext;
	private CircleNoticeModel result;

	
	//勾选变化是否来自用户操作
	private boolean isFromUser;
	
	@Override
	public MyNoticeHolder newInstance()
	{
		return new MyNoticeHolder();
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent)
	{
		animator = new ValueAnimator();
		animator.setDuration(200);
		animator.addUpdateListener(this);
		root = inflater.inflate(R.layout.adapter_delete_notice_item, null);
		delete = (CheckBox) root.findViewById(R.id.cb_delete);
		mContainer = (LinearLayout) root.findViewById(R.id.ll_right);
		usernameNotice = (TextView) root.findViewById(R.id.tv_username_notice);
		actType = (ImageView) root.findViewById(R.id.acttype);
		noticeOther = (TextView) root.findViewById(R.id.tv_notice_other);
		mAvatar = (SimpleDraweeView) root.findViewById(R.id.sdv_useravatar);
		contentButtom = (TextView) root.findViewById(R.id.tv_content_buttom);
		eventType = (TextView) root.findViewById(R.id.tv_type_title);
		eventTitle = (TextView) root.findViewById(R.id.tv_date_title);
		eventTime = (TextView) root.findViewById(R.id.tv_date_time);
		eventLocation = (TextView) root.findViewById(R.id.tv_date_location);
		
		mContainer.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The activity's mode flag is read at tap time, so a row bound before a mode
				// switch follows the current mode.
				if(((MyNoticeActivity) mContext).isShowDelete)
				{
					delete.setChecked(!result.isDelete);
				}else
				{
					Bundle  mBundle = new Bundle();
					// The detail screen gets the whole model under the key NoticeModel rather than
					// just its id.
					mBundle.putSerializable("NoticeModel", result);
					Common.openActivity(mContext, NoticeDetailActivity_.class,mBundle);
				}
				
			}
		});
	
		
		delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only user toggles count; the model is updated before the box is set again, and
				// that second setChecked has no effect because the state already matches.
				if(isFromUser)
				{
					((MyNoticeActivity) mContext).changeSelectId(result.id);
					result.isDelete = isChecked;
					delete.setChecked(result.isDelete);
				}
				
			}
		});
		return root;
	}

	@Override
	public void bind(Context context, int position, List<CircleNoticeModel> list)
	{   this.mContext = context ;
		// offset is looked up once and kept for the holder's life; it is the slide distance in
		// pixels for delete mode.
		if(offset==0)
		{
	        offset = (int) mContext.getResources().getDimension(R.dimen.x100);
		}
	     result = list.get(position);
	     mAvatar.setImageURI(Uri.parse(result.releaser.avatars));
		// The title fills both the bottom line and the event title.
		contentButtom.setText(result.title);
		 
	    eventTitle.setText(result.title);
		eventTime.setText(Common.sgmdate("yyyy-MM-dd HH:mm", result.startDate, false));
		eventLocation.setText(result.location);
				
		usernameNotice.setText(result.releaser.username);
		
		// The badge shows if either auth flag is set, and its selected state then tells company
		// auth from personal auth; for example, ispersonalauth alone gives a visible, unselected
		// badge.
		if(result.releaser.iscomauth||result.releaser.ispersonalauth)
		{
			actType.setVisibility(View.VISIBLE);
		}else
		{
			actType.setVisibility(View.GONE);
		}
		
		actType.setSelected(result.releaser.iscomauth);
		noticeOther.setText(result.content);
		
		// Lowered so the listener ignores bind's own setChecked, then raised again so later taps
		// are reported.
		isFromUser = false;
		delete.setChecked(result.isDelete);
		isFromUser = true;

		// With isAnimation off, the container jumps straight to its end position; otherwise the
		// animator moves it, e.g. from offset to 0 when leaving delete mode.
		if(((MyNoticeActivity) mContext).isShowDelete)
		{
			if(((MyNoticeActivity) mContext).isAnimation)
			{
				animator.setIntValues(0,offset);
				animator.start();
			}else
			{
				ViewHelper.setX(mContainer, offset);
			}
			
		}else
		{
			if(((MyNoticeActivity) mContext).isAnimation)
			{
				animator.setIntValues(offset,0);
				animator.start();
			}else
			{
				ViewHelper.setX(mContainer, 0);
			}
		}
		
		
	} 
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation)
	{
		// Each frame gives the current x in pixels, from the range set in bind.
		Integer animaValue = (Integer) animation.getAnimatedValue();
		if (animaValue != null)
		{
			ViewHelper.setX(mContainer, animaValue);
		}
		
	}

}
