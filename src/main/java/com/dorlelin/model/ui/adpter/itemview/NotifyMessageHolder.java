/*
 * Shows one notification row with the sender's avatar and name, and opens the sender's profile
 * when the row is tapped. The type given to the constructor, which newInstance copies, decides how
 * bind fills the row. Type 1 puts the time in its own view and hides the arrow. Types 2 to 6 put
 * the time in front of a fixed action phrase in the message view.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.NotifyModel;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;

import java.util.List;

public class NotifyMessageHolder implements SingleWonder<NotifyModel, NotifyMessageHolder>{
	
	private Context mContext;
	private SimpleDraweeView avater;
	private TextView time;
	private TextView username;
	private TextView message;
	/**
	 * Set in bind and read by the row's click listener, so a tap always uses the last bound
	 * notification.
	 */
	private NotifyModel model;
	private int type;
	private ImageView arrowRight;
	
	@Override
	public NotifyMessageHolder newInstance() {
		return new NotifyMessageHolder(type);
	}
	
	public NotifyMessageHolder(int type) {
		this.type = type;
	}
	
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		View root = inflater.inflate(R.layout.adapter_system_item, null);
		avater = (SimpleDraweeView) root.findViewById(R.id.sdv_useravatar);
		username = (TextView) root.findViewById(R.id.tv_username);
		message = (TextView) root.findViewById(R.id.tv_message);
		arrowRight = (ImageView) root.findViewById(R.id.ic_arrow_right);
		time = (TextView) root.findViewById(R.id.time);
		
		root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("uid", model.userinfo.uid);
				Common.openActivity(mContext, UserInfoActivity_.class, bundle);
			}
		});
		
		return root;
	}

	@Override
	public void bind(Context context, int position, List<NotifyModel> list) {
		mContext = context;
		model = list.get(position);
		avater.setImageURI(Uri.parse(model.userinfo.avatars));
		username.setText(model.userinfo.username);
		
		// The month.day hour:minute string is built once, and whichever branch runs below uses it.
		String testTime = Common.sgmdate("MM.dd HH:mm", model.time, true);
		switch (type) {
		case 1:
			time.setVisibility(View.VISIBLE);
			arrowRight.setVisibility(View.GONE);
			time.setText(testTime);
			break;
		// Types 2 to 6 leave the time view and arrow as they were and carry the time inside the
		// message. A type outside 1 to 6 sets no text here.
		case 2:
			message.setText(testTime + "访问了我的主页");
			break;
		case 3:
			message.setText(testTime + "关注了我");
			break;
		case 4:
			message.setText(testTime + "送了我一朵花");
			break;
		case 5:
			message.setText(testTime + "申请了我的活动");
			break;
		case 6:
			message.setText(testTime + "报名了我的活动");
			break;
		}
	}
}
