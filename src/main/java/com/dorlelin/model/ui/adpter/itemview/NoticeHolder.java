/*
 * Renders one circle notice in a list row and handles three taps on it: applying to the event,
 * opening the notice detail screen, and opening the releaser's profile. inflate must run before
 * bind, because bind fills the views that inflate looks up. bind stores the context and the
 * current item in fields that the click listeners read later. The participant avatar strip is
 * filled only after a layout pass, once the container's width is known. A successful apply updates
 * the cached model and posts the refresh callback.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.CircleNoticeModel;
import com.dorlelin.model.model.CircleResModel;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.NoticeDetailActivity_;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.CircleUtils;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHolder implements SingleWonder<CircleNoticeModel, NoticeHolder> {
	
	private String[] noticeType;
	/**
	 * Posted to the root view's message queue after a successful apply.
	 */
	private Runnable refreshRnnable;
	@Override
	public NoticeHolder newInstance() {
		// The new holder gets the same array and callback references as this one, so every row
		// posts the same refresh callback.
		return new NoticeHolder(noticeType, refreshRnnable);
	}
	
	public NoticeHolder(String[] noticeType, Runnable refreshRnnable) {
		this.noticeType = noticeType;
		this.refreshRnnable = refreshRnnable;
	}
	private Context mContext;
	public SimpleDraweeView mAvatar;
	private TextView eventType;
	public ImageView typeImg;
	private TextView eventTime;
	private TextView eventLocation;
	public ImageView actType;
	private TextView registrationBtn;
	private TextView usernameNotice;
	private TextView typeTitle;
	private TextView noticeOther;
	private LinearLayout mContainer;
	private TextView title;
	/**
	 * This is the item from the latest bind. The listeners read it when tapped, so a recycled row
	 * acts on whatever it was bound to last.
	 */
	private CircleNoticeModel result;
	private LinearLayout registration;
	private View root;
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		root = inflater.inflate(R.layout.adapter_notice_item, null);
		mContainer = (LinearLayout) root.findViewById(R.id.ll_right);
		usernameNotice = (TextView) root.findViewById(R.id.tv_username_notice);
		actType = (ImageView) root.findViewById(R.id.acttype);
		noticeOther = (TextView) root.findViewById(R.id.tv_notice_other);
		mAvatar = (SimpleDraweeView) root.findViewById(R.id.sdv_useravatar);
		title = (TextView) root.findViewById(R.id.tv_content_buttom);
		typeImg = (ImageView) root.findViewById(R.id.tv_type_img);
		eventType = (TextView) root.findViewById(R.id.tv_type_title);
		typeTitle = (TextView) root.findViewById(R.id.tv_date_title);
		eventTime = (TextView) root.findViewById(R.id.tv_date_time);
		eventLocation = (TextView) root.findViewById(R.id.tv_date_location);
		registrationBtn = (TextView) root.findViewById(R.id.tv_registration);
		registration = (LinearLayout) root.findViewById(R.id.ll_join_user_container);
		
		registrationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// JoinTask sets patricipated to true on success, so a second tap on the same model
				// only shows a toast and sends no second request.
				if (result.patricipated) {
					ToastUtil.showShort("你已经申请过此活动了!");
				} else {
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("cid", result.id);
					toDoNetWork("a/applyCircular", parameters);
				}
			}
		});
		
		mContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				// The whole model is passed to the detail screen, serialized under the key
				// NoticeModel.
				mBundle.putSerializable("NoticeModel", result);
				Common.openActivity(mContext, NoticeDetailActivity_.class, mBundle, 42);
			}
		});
		mAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				mBundle.putInt("uid", result.releaser.uid);
				Common.openActivity(mContext, UserInfoActivity_.class, mBundle);
			}
		});
		return root;
	}

	@Override
	public void bind(Context context, int position, List<CircleNoticeModel> list) {
		mContext = context;
		result = list.get(position);
		
		mAvatar.setImageURI(Uri.parse(result.releaser.avatars));
		title.setText(result.title);
		// The lookup index is supType minus one, so a supType of 1 reads entry 0. The same result
		// supplies both labels and the icon.
		CircleResModel resModel = CircleUtils.getTypeInfo(mContext,1, result.supType-1);
		eventType.setText(resModel.pTypeName);
		typeImg.setImageResource(resModel.iconResid);
		typeTitle.setText(resModel.pTypeName);
		eventTime.setText(Common.sgmdate("yyyy-MM-dd HH:mm", result.startDate, false));
		eventLocation.setText(result.location);
		usernameNotice.setText(result.releaser.username);
		
		// The badge shows when either company or personal auth is set. It is selected only for
		// company auth, so a releaser with personal auth alone gets the unselected look.
		actType.setVisibility(result.releaser.iscomauth || result.releaser.ispersonalauth ? View.VISIBLE : View.GONE);
		actType.setSelected(result.releaser.iscomauth);

		noticeOther.setText(result.content);
		
		addVisitors(result.participant);
	}
	
	/*添加报名人*/
	private int itemNum;
	/**
	 * Holds the layout listener that is still waiting to run, so a rebind can cancel it before it
	 * adds the previous item's avatars.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener pendingLayoutListener;
	private void addVisitors(final List<Userinfo> users) {
		// Clearing the old avatars and dropping any pending listener keeps a recycled row from
		// showing the participants of an earlier notice.
		registration.removeAllViews();
		if (pendingLayoutListener != null) {
			registration.getViewTreeObserver().removeGlobalOnLayoutListener(pendingLayoutListener);
			pendingLayoutListener = null;
		}
		itemNum = 0;
		final int num = users.size();		
		// An empty participant list leaves the strip empty and registers no listener.
		if (num == 0) {
			return;
		}
		if (itemNum == 0) {
			pendingLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so it runs once per registration and
					// later layout passes add no duplicate avatars.
					registration.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int width = registration.getWidth();
					int itemWidth = (int) mContext.getResources().getDimension(R.dimen.x100);
					// Integer division gives the number of whole slots. For example, a 750px strip
					// with 100px items gives 7. With 3 participants itemNum drops to 3, so 3
					// avatars are added.
					itemNum = width / itemWidth;
					if (num < itemNum) {
						itemNum = num;
					}
					for (int i=0;i < itemNum;i++) {
						makeJoinView(users.get(i));
					}
				}
			};
			registration.getViewTreeObserver().addOnGlobalLayoutListener(pendingLayoutListener);
		} else {
			for (int i = 0;i < itemNum;i++) {
				makeJoinView(users.get(i));
			}
		}
	}
	
	private void makeJoinView(Userinfo model) {
		// Each avatar view is inflated fresh and tagged with its user, so the click handler reads
		// the uid from the tapped view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.add_visitor_layout, null);
		SimpleDraweeView imageview = (SimpleDraweeView) view.findViewById(R.id.sdv_imageview);
		imageview.setImageURI(Uri.parse(model.avatars));
		imageview.setTag(model);
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("uid", ((Userinfo) v.getTag()).uid);
				Common.openActivity(mContext, UserInfoActivity_.class, bundle);
					
			}
		});
		registration.addView(view);
	}
	
	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		// A new task is built on each call, and it captures the current result when it is
		// constructed.
		JoinTask requst = new JoinTask(urlStr);
		requst.init(mContext, parameters, true);
		requst.execute();
	}
	
	public class JoinTask extends AsyncHandle {
		
		private String urlStr;
		/**
		 * The item is captured when the task is created, so the response updates the notice that
		 * was tapped, even if the row is rebound before the request returns.
		 */
		private final CircleNoticeModel item = result;

		public JoinTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			// Only a code of 1 changes the model. Any other value leaves it and the participant
			// list untouched.
			if (1 == code) {
				ToastUtil.showShort("申请成功");
				item.patricipated = true;
				item.patricipated = true;
				// The signed-in user is added with only uid and avatars set, which are the two
				// fields makeJoinView and its click handler read.
				Userinfo userinfo = new Userinfo();
				UserInfoDPB userInfoDPB = UserInfoManager.getUserInfoInstance();
				userinfo.uid = userInfoDPB.getUid();
				userinfo.avatars = userInfoDPB.getAvatarm();
				item.participant.add(userinfo);
				
				// The refresh callback goes onto the root view's queue instead of being called
				// directly.
				root.post(refreshRnnable);
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}
	}
}
