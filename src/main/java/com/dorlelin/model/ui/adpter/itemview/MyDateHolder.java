/*
 * Shows one of the user's dates in a list row that can slide into a delete mode with a checkbox
 * per row. The row's right part (mContainer) is moved horizontally by offset pixels. Depending on
 * flags read from the hosting MyDateActivity on each bind, it moves either at once or through a
 * 200 ms ValueAnimator whose updates land in onAnimationUpdate. Checking a box, directly or by
 * tapping the row in delete mode, reports the entry id to the activity and stores the state on the
 * model, so a recycled row redraws it. The context passed to bind must be a MyDateActivity, since
 * the listeners and bind cast it.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.CircleDateModel;
import com.dorlelin.model.model.CircleResModel;
import com.dorlelin.model.ui.MyDateActivity;
import com.dorlelin.model.utils.CircleUtils;
import com.dorlelin.model.utils.Common;

import java.util.List;

public class MyDateHolder implements SingleWonder<CircleDateModel,MyDateHolder>,ValueAnimator.AnimatorUpdateListener
{
	
	private View root;
	private CheckBox delete;
	private LinearLayout mContainer;
	
	public SimpleDraweeView mAvatar;
	private TextView usernameDate;
	private TextView dateWallet;
	private TextView dateTtile;

	private TextView eventType;
	private ImageView typeImage;
	private TextView eventTitle;
	private TextView eventTime;
	private TextView eventLocation;
	
	ValueAnimator animator;
	private int offset;
	private Context mContext;
	private CircleDateModel result;

	
	//勾选变化是否来自用户操作
	private boolean isFromUser;
	
	@Override
	public MyDateHolder newInstance()
	{
		return new MyDateHolder();
	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent)
	{
		// One animator per holder, created with the views because bind starts it and
		// onAnimationUpdate uses it to move the container.
		animator = new ValueAnimator();
		animator.setDuration(200);
		animator.addUpdateListener(this);
		root = inflater.inflate(R.layout.adapter_delete_date_item, null);
		delete = (CheckBox) root.findViewById(R.id.cb_delete);
		mContainer = (LinearLayout) root.findViewById(R.id.ll_right);
		usernameDate = (TextView) root.findViewById(R.id.tv_username_date);
		dateWallet = (TextView) root.findViewById(R.id.tv_date_wallet);
		mAvatar = (SimpleDraweeView) root.findViewById(R.id.sdv_useravatar);
		dateTtile = (TextView) root.findViewById(R.id.tv_content_buttom);
		eventType = (TextView) root.findViewById(R.id.tv_type_title);
		typeImage = (ImageView) root.findViewById(R.id.tv_type_img);
		eventTitle = (TextView) root.findViewById(R.id.tv_date_title);
		eventTime = (TextView) root.findViewById(R.id.tv_date_time);
		eventLocation = (TextView) root.findViewById(R.id.tv_date_location);
		
		mContainer.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Outside delete mode a tap does nothing; inside, it flips the box, which in turn
				// fires the checked listener below.
				if(((MyDateActivity) mContext).isShowDelete)
				{
					delete.setChecked(!result.isDelete);
				}
				
			}
		});
	
		
		delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Skipped while bind sets the box from the model, so only real toggles reach the
				// activity; setting the same state again here does not notify a second time, as
				// CompoundButton reports only changes.
				if(isFromUser)
				{
					((MyDateActivity) mContext).changeSelectId(result.id);
					result.isDelete = isChecked;
					delete.setChecked(result.isDelete);
				}
				
			}
		});
		return root;
	}

	@Override
	public void bind(Context context, int position, List<CircleDateModel> list)
	{   this.mContext = context ;
		// The dimension is resolved once per holder and cached; if it resolved to 0 it would be
		// looked up again on every bind.
		if(offset==0)
		{
	        offset = (int) mContext.getResources().getDimension(R.dimen.x100);
		}
	     result = list.get(position);
	     mAvatar.setImageURI(Uri.parse(result.releaser.avatars));
		dateTtile.setText(result.title);
		
		// Model codes start at 1 while the lookups start at 0: dateType 1 reads index 0, and the
		// same shift applies to chargeSharedWay and dateScaleType below.
		CircleResModel resModel = CircleUtils.getTypeInfo(mContext, 0, result.dateType - 1);
		typeImage.setImageResource(resModel.iconResid);
		eventType.setText(resModel.pTypeName);
		eventTime.setText(Common.sgmdate("yyyy-MM-dd HH:mm", result.startDate, false));
		eventLocation.setText(result.location);
		usernameDate.setText(result.releaser.username);
		// sex 0 marks the name view selected, so a state list in the layout can style it; any
		// other value clears the selection.
		if(result.releaser.sex==0)
		{
			usernameDate.setSelected(true);
		}else
		{
			usernameDate.setSelected(false);
		}
		dateWallet.setText(CircleUtils.chargeSharedWay(context, result.chargeSharedWay - 1));
		eventTitle.setText(CircleUtils.dateScaleType(context, result.dateScaleType - 1));
		
		// The flag is lowered around this call so setting the box from the model does not count as
		// a user choice.
		isFromUser = false;
		delete.setChecked(result.isDelete);
		isFromUser = true;

		// Delete mode puts the container at x = offset and normal mode at 0; with animation on, a
		// row entering delete mode runs from 0 to offset, e.g. 0 to 100 px if x100 resolves to 100
		// px.
		if(((MyDateActivity) mContext).isShowDelete)
		{
			if(((MyDateActivity) mContext).isAnimation)
			{
				animator.setIntValues(0,offset);
				animator.start();
			}else
			{
				ViewHelper.setX(mContainer, offset);
			}
			
		}else
		{
			if(((MyDateActivity) mContext).isAnimation)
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
		// Values come from setIntValues in bind, so they are Integers in pixels, and each one sets
		// the container's x directly.
		Integer animaValue = (Integer) animation.getAnimatedValue();
		if (animaValue != null)
		{
			ViewHelper.setX(mContainer, animaValue);
		}
		
	}

}
