/*
 * Fills one post row in a recycler list. The constructor looks up the row's views once through
 * getView, and setViews writes the poster's name, city, time, text, like count and reply count for
 * each position. The avatar and content image load URLs from TestImageUrls instead of the model.
 * Tapping the avatar opens UserInfoActivity_ without extras. Whether the content image shows
 * depends on the parity of the position.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.TestImageUrls;
import com.dorlelin.model.widget.recyclerview.XAdapterItem;

import java.util.List;

public class DaynmicDetailItem extends XAdapterItem<DynamicModel> {

	public SimpleDraweeView mAvatar;
	private SimpleDraweeView mContentImgae;
	private TextView mUserName, mCity, mTime, mMessage, mFlowerNum, mReplyNum;
	
	/**
	 * Looked up once here; setViews does not attach listeners to these action views.
	 */
	private View mSendFlower, mToReply, mToChat, mToShare;

	public DaynmicDetailItem(Context context, int layoutResId) {
		super(context, layoutResId);

		mAvatar = (SimpleDraweeView) getView(R.id.sdv_useravatar);
		
		mContentImgae = (SimpleDraweeView) getView(R.id.sdv_imageview);
		
		mUserName = (TextView) getView(R.id.tv_user_name);
		mCity = (TextView) getView(R.id.tv_user_city);
		mTime = (TextView) getView(R.id.tv_user_time);
		mMessage = (TextView) getView(R.id.tv_message);
		mFlowerNum = (TextView) getView(R.id.tv_flower_num);
		mReplyNum = (TextView) getView(R.id.tv_reply_num);
		
		mSendFlower = getView(R.id.ll_send_flower);
		mToReply = getView(R.id.ll_reply);
		mToChat = getView(R.id.ll_chat);
		mToShare = getView(R.id.ll_share);
	}

	@Override
	public void setViews(DynamicModel result, int position, int count, List<DynamicModel> list) {
		
		mAvatar.setImageURI(Uri.parse(TestImageUrls.getOneImageUrl()));
        // A new listener is set on every setViews call, replacing the previous one.
        mAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Common.openActivity(mContext, UserInfoActivity_.class);
			}
		});
		
        // Visibility alternates with the position's parity as judged by Common.empty, so
        // neighbouring rows differ.
        if(Common.empty(position%2)){
        	mContentImgae.setVisibility(View.GONE);
        }else{
        	mContentImgae.setImageURI(Uri.parse(TestImageUrls.getOneImageUrl()));
        	mContentImgae.setVisibility(View.VISIBLE);
        }
        
		mUserName.setText(result.userinfo.username);
		mUserName.setSelected(Common.empty(result.userinfo.sex));
		mCity.setText(result.location);
		mTime.setText(Common.sgmdate(result.dateline));
		mMessage.setText(result.content);
		// The count is turned into a String first, because passing an int to setText would be read
		// as a string resource id.
		mFlowerNum.setText(new StringBuilder().append(result.likenum).toString());
		mReplyNum.setText(new StringBuilder().append(result.replynum).toString());
	}
}
