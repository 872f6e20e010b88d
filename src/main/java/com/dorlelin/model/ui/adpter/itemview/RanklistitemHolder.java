/*
 * Shows one row of the flower ranking: avatar, name, flower count, rank number and a VIP badge. A
 * tap on the avatar opens the user's profile. rankType, which newInstance copies, words the count
 * as received when it is 0 and as sent for any other value.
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
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;

import java.util.List;

public class RanklistitemHolder implements SingleWonder<Userinfo, RanklistitemHolder> {
	
	public SimpleDraweeView mAvatar;
	private TextView mUserName;
	private TextView mNumber;
	private TextView mRanklistNumber;
	private Userinfo userinfo;
	private ImageView iv_vip;
	private int rankType;
	@Override
	public RanklistitemHolder newInstance() {
		return new RanklistitemHolder(rankType);
	}
	
	public RanklistitemHolder(int rankType) {
		this.rankType = rankType;
	}
	
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_ranklist_item, null);
		mAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_useravatar);
		mUserName = (TextView) view.findViewById(R.id.tv_user_name);
		mNumber = (TextView) view.findViewById(R.id.tv_meigui_num);
		mRanklistNumber = (TextView) view.findViewById(R.id.tv_ranklist_number);
		iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
		return view;
	}

	@Override
	public void bind(final Context context, int position, List<Userinfo> list) {
		userinfo = list.get(position);
		mUserName.setText(userinfo.username);
		
		// Both branches set the selected state, so a recycled row never keeps the previous user's
		// state.
		if(userinfo.sex == 1){
			mUserName.setSelected(true);
		}else{
			mUserName.setSelected(false);
		}
		
		mAvatar.setImageURI(Uri.parse(userinfo.avatars));
		String normal = String.format(context.getResources().getString(rankType == 0 ? R.string.rosenum_receive : R.string.rosenum_send), userinfo.flowernum);
		// The span from character 2 to the end of the formatted text goes to
		// Common.getColorString.
		mNumber.setText(Common.getColorString(normal, 2, normal.length()));
		// Numbering starts at 4, so position 0 shows 4 and position 5 shows 9.
		mRanklistNumber.setText(String.valueOf(position + 4));
		// The listener reads the userinfo field when tapped, so it opens the user bound last.
		mAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("uid", userinfo.uid);
				Common.openActivity(context, UserInfoActivity_.class, bundle);
			}
		});
		
		// Non-VIP users get no badge. For VIP users the badge is enabled only when they are yearly
		// VIP, and disabled otherwise.
		if(userinfo.isvip){
			iv_vip.setVisibility(View.VISIBLE);
			if(userinfo.isyearvip){
				iv_vip.setEnabled(true);
			}else{
				iv_vip.setEnabled(false);
			}
		}else{
			iv_vip.setVisibility(View.GONE);
		}
	}

}
