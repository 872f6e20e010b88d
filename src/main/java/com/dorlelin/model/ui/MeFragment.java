/*
 * Shows the signed-in user's profile page. It fills the avatar, name, number, member group and
 * four verification badges from userInfoDPB, then requests the recent-visitor list and fills one
 * row with as many visitor avatars as fit. Pull-to-refresh runs the same fill-and-fetch path again
 * through initView. Clicks open other screens, and some of them depend on a badge's selected state
 * or on the model flag. A new avatar arrives through onActivityResult, which compresses the image,
 * puts it in the shared parameters map and uploads it with toReSetAvatar.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.vip.MyWallteActivity_;
import com.dorlelin.model.ui.vip.VipList_;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionBar;
import com.dorlelin.model.widget.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_me)
public class MeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	@ViewById(R.id.sdv_useravatar)
	SimpleDraweeView mAvatar;

	@ViewById(R.id.username)
	TextView mUserName;

	@ViewById(R.id.tv_user_moainumber)
	TextView mMoaiNumber;

	@ViewById(R.id.tv_user_group)
	TextView mGroup;

	@ViewById(R.id.tv_visitor_num)
	TextView mVisitorNumber;
	@ViewById(R.id.ll_visitor_container)
	LinearLayout mContainer;
	@ViewById(R.id.actionbar)
	ActionBar mActionBar;

	@ViewById(R.id.ll_visitor)
	LinearLayout llvisitor;
	
	@ViewById(R.id.refresh_layout)
	SwipeRefreshLayout refreshLayout;
	@ViewById(R.id.me_ads)
	TextView meAds;
	
	@ViewById(R.id.aut_vip)
    TextView autVip;
	@ViewById(R.id.aut_phone)
    TextView autPhone;
	@ViewById(R.id.aut_personal)
    TextView autPersonal;
	@ViewById(R.id.aut_business)
    TextView autBusiness;


	/**
	 * Created on the first avatar tap and reused on later taps.
	 */
	private ActionSheet photoSheet;
	private FragmentActivity mContext;
	/**
	 * The same map is passed to visitor requests and to avatar uploads, so the upload path clears
	 * it before adding the file.
	 */
	private Map<String, Object> parameters;
	/**
	 * Path of the compressed avatar image; an empty string skips the upload.
	 */
	private String imgpath = "";
	
	/**
	 * Cleared only when a response carries guestModelList, so a response without that key redraws
	 * the previous visitors.
	 */
	private List<Userinfo> list = new ArrayList<Userinfo>();

	/**
	 * Number of avatars that fit in one row. It stays 0 until the first layout pass measures it,
	 * and later calls reuse that value.
	 */
	protected int itemNum;
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume under the same mPageName.
		MobclickAgent.onPageEnd(mPageName);
	}
	
	private final String mPageName = "MeFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after view injection; parameters must exist before initView, because initView sends it
	 * with the visitor request.
	 */
	@AfterViews
	void initFragment() {

		mContext = getActivity();
		mActionBar.setTitle(R.string.me).setLeftImage(R.drawable.ic_setting).setRightImage(R.drawable.ic_bell_selector);
		/********** 获取个人资料信息 *********/
		parameters = new HashMap<String, Object>();
		initView();

		
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.tags_pink, R.color.tags_blue, R.color.tags_yellow, R.color.tags_brown, R.color.tags_yellow_dark, R.color.tags_blue_light, R.color.tags_blue);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
	}

	/**
	 * A selected badge marks a step already done, so tapping it opens nothing.
	 */
	@Click({ R.id.sdv_useravatar, R.id.tv_my_info, R.id.tv_my_album, R.id.tv_moka_setting, R.id.tv_my_video, R.id.tv_my_dyn, R.id.tv_my_notice, R.id.tv_my_date, R.id.tv_my_wallte,
	        R.id.tv_my_info_pre, R.id.tv_model_shop, R.id.tv_vip_center, R.id.tv_recently_visitor, R.id.rl_visitor_container,
	        R.id.aut_personal,R.id.aut_business,R.id.aut_phone,R.id.aut_vip,
	        R.id.commonui_actionbar_left_container, R.id.commonui_actionbar_right_container })
	void myClick(View v) {
		switch (v.getId()) {
			case R.id.sdv_useravatar:
				if (photoSheet == null) {
					photoSheet = new ActionSheet(mContext, false);
				}
				photoSheet.show();
				break;
			case R.id.aut_vip:
			    if(!autVip.isSelected()){
			        Common.openActivity(mContext, VipList_.class);
			    }
			    break;
			case R.id.aut_phone:
			    if(!autPhone.isSelected()){
			        Common.openActivity(mContext, BindingPhone_.class);
			    }
			    break;
			case R.id.aut_personal:
			    if(!autPersonal.isSelected()){
                    // type 1 requests personal verification and type 2 requests business
                    // verification on the same screen.
                    Bundle pBundle=new Bundle();
                    pBundle.putInt("type", 1);
                    Common.openActivity(mContext, AuthenticationActivity_.class,pBundle);
			    }
			    
			    break;
			case R.id.aut_business:
			    if(!autBusiness.isSelected()){
                    Bundle pBundle=new Bundle();
                    pBundle.putInt("type", 2);
                    Common.openActivity(mContext, AuthenticationActivity_.class,pBundle);
			    }
                break;
			case R.id.tv_recently_visitor:
			case R.id.rl_visitor_container:
				Common.openActivity(mContext, VisitorsFocusActivity_.class);
				break;
			case R.id.tv_my_info:
				if (userInfoDPB.isIsmodel()) {
					// Request code 51 is not handled in onActivityResult, so these results fall to
					// the default case.
					Common.openActivity(mContext, EditModelInfoActivity_.class, 51);
				} else {
					Common.openActivity(mContext, EditNormalInfoActivity_.class, 51);

				}
				break;
			case R.id.tv_my_album:
				Bundle b = new Bundle();
				b.putInt("type", 0);
				Common.openActivity(mContext, MyAblumActivity_.class, b);
				break;
			case R.id.tv_moka_setting:
				if (!userInfoDPB.isIsmodel()) {
					// Users who are not models get a tip dialog instead of the settings screen.
					TipDialog dialog = TipDialog.getDialog(mContext, "该功能为模特专项", null, null);
					dialog.setNoButton2();
					dialog.show();
				} else {
					Common.openActivity(mContext, MOKASettingActivity_.class);
				}
				break;
			case R.id.tv_my_video:
				Common.openActivity(mContext, MyVideoActivity_.class);
				break;
			case R.id.tv_my_dyn:
				Common.openActivity(mContext, MyDynamicActivity_.class);
				break;
			case R.id.tv_my_notice:
				Common.openActivity(mContext, MyNoticeActivity_.class);
				break;
			case R.id.tv_my_date:
				Common.openActivity(mContext, MyDateActivity_.class);
				break;
			case R.id.tv_my_wallte:
				Common.openActivity(mContext, MyWallteActivity_.class);
				break;
			case R.id.tv_my_info_pre:
				Bundle bundle = new Bundle();
				bundle.putInt("uid", userInfoDPB.getUid());
				Common.openActivity(mContext, UserInfoActivity_.class,bundle);
				break;
			case R.id.tv_model_shop:
				Common.openActivity(mContext, ModelShopActivity_.class);
				break;
			case R.id.tv_vip_center:
				Common.openActivity(mContext, VipList_.class);
				break;
			case R.id.commonui_actionbar_left_container:
				Common.openActivity(mContext, SettingActivity_.class);
				break;
			case R.id.commonui_actionbar_right_container:
				((MainActivity) getActivity()).setToMessage();
				break;
		}
	}

	/**
	 * Redraws only from the userInfoDPB already held in memory; the network is used here just for
	 * the visitor list.
	 */
	private void initView() {
		meAds.setSelected(true);
		mAvatar.setImageURI(Uri.parse(userInfoDPB.getAvatarm()));
		mUserName.setText(userInfoDPB.getUsername());
		mMoaiNumber.setText(String.format(getString(R.string.model_num_format), userInfoDPB.getMoainumber()));
		mGroup.setText(String.format(getString(R.string.usergroup_format),
                userInfoDPB.isVip() ? "VIP会员" : "普通会员"));
		autVip.setSelected(userInfoDPB.isVip());
		// The phone badge counts as verified once any telephone number is present.
		autPhone.setSelected(!Common.empty(userInfoDPB.getTelephone()));
		autBusiness.setSelected(userInfoDPB.isComauth());
		autPersonal.setSelected(userInfoDPB.isPersonalauth());
		toDoVisiterNetWork("l/listMyGuest", this.parameters);
	}


	/*****************************************************************************
	 * 
	 * 生命周期方法调用
	 * 
	 *****************************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	/**
	 * Rebuilds the row from scratch each time, so repeated refreshes do not stack avatars.
	 */
	private void addVisitors(final List<Userinfo> visitors) {
		mContainer.removeAllViews();
		final int num = visitors.size();
		if (num != 0) {
			// Before the first measurement the container width is not yet known, so counting waits
			// for a layout pass. Example: a 600px container with a 95px item gives itemNum 6; with
			// 4 visitors 4 are shown, with 10 visitors 6.
			if (itemNum == 0) {
				mContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removed at once so the listener runs a single time; otherwise the layout
						// passes caused by addView would append avatars again.
						mContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int width = mContainer.getWidth();
						int itemWidth = (int) getResources().getDimension(R.dimen.x95);
						itemNum = width / itemWidth;
						int count = itemNum;
						if (num < count) {
							count = num;
						}
						for (int i = 0; i < count; i++) {
							addVisitor(visitors.get(i));
						}
					}
				});
			} else {
				// Later calls reuse the stored itemNum and stop at whichever limit comes first,
				// fitting width or list size.
				for (int i = 0; i < itemNum && i < num; i++) {
					addVisitor(visitors.get(i));
				}
			}
		}
	}

	/**
	 * The model is stored as the image's tag so the click listener can read the uid from the
	 * clicked view.
	 */
	private void addVisitor(Userinfo model) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.add_visitor_layout, null);
		SimpleDraweeView imageview = (SimpleDraweeView) view.findViewById(R.id.sdv_imageview);
		imageview.setImageURI(Uri.parse(model.avatarm));
		imageview.setTag(model);
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putInt("uid", ((Userinfo)v.getTag()).uid);
				Common.openActivity(getActivity(), UserInfoActivity_.class,bundle);
			}
		});
		mContainer.addView(view);
	}

	/**
	 * Loads the visitor count and list and stops the refresh spinner on every exit path.
	 */
	public class VisiterTask extends AsyncHandle {

		private String urlStr;

		public VisiterTask(String urlStr) {
			super();
			this.urlStr = urlStr;
		}

		@Override
		protected void endWaitView(Map<String, Object> params) {
			super.endWaitView(params);
			// Stopping the spinner here and in errorFinally keeps it from spinning forever when a
			// request ends without data.
			refreshLayout.setRefreshing(false);
		}
		
		@Override
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
			refreshLayout.setRefreshing(false);
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			String result = WebSyncApi.submitrequest(urlStr, parameters);
			return result;
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			// Only code 1 updates the visitor views; other codes just stop the spinner below.
			if (1 == code) {
				int visitorNum = 0;
				// A missing guestNumber counts as 0, which hides the visitor section.
				if(json.has("guestNumber"))
					visitorNum = json.getInt("guestNumber");
				llvisitor.setVisibility(visitorNum==0?View.GONE:View.VISIBLE);
				mVisitorNumber.setText(String.format(getString(R.string.visitornum_format), visitorNum));
				if (json.has("guestModelList")) {
					list.clear();
					// Parses the JSON array text with fastjson into Userinfo objects.
					list.addAll(JSON.parseArray(json.getString("guestModelList").trim(), Userinfo.class));
				}
				addVisitors(list);
			}
			refreshLayout.setRefreshing(false);
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh repeats the whole initView path, including a new visitor request.
		initView();
	}

	/**
	 * Uploads the new avatar; on success it shows a toast and redraws the avatar.
	 */
	public class toReSetAvatar extends AsyncHandle {

		private String urlStr;

		public toReSetAvatar(String urlStr) {
			super();
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			String result = WebSyncApi.submitrequest(urlStr, parameters);
			return result;
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				ToastUtil.showShort("修改头像成功");
				// The avatar URI comes from userInfoDPB and is not replaced here. Evicting it from
				// Fresco's memory cache before setting it again makes Fresco load it anew instead
				// of showing the cached image.
				Uri uri = Uri.parse(userInfoDPB.getAvatarm());
				Common.deleteInterimPic(imgpath);
				// Takes the file out of the map so later requests that reuse it do not carry the
				// upload.
				parameters.remove("avatar");

				ImagePipeline mImagePipeline = Fresco.getImagePipeline();
				mImagePipeline.evictFromMemoryCache(uri);
				mAvatar.setImageURI(uri);
			}
		}

	}

	/**
	 * Builds and starts one upload task per call, with the map filled by onActivityResult.
	 */
	public void toReSetAvatar(String urlStr, Map<String, Object> parameters) {
		MeFragment.toReSetAvatar requst = new toReSetAvatar(urlStr);
		requst.init(mContext, parameters, true);
		requst.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (FragmentActivity.RESULT_OK == resultCode) {
			switch (requestCode) {
				// Request 100 reads the image already stored at Common.avatarPath.
				case 100:
					parameters.clear();
					// getimageCompress returns a map whose "path" entry names the compressed
					// image.
					imgpath = BitmapUitl.getimageCompress(Common.avatarPath).get("path").toString();
					if (!"".equals(imgpath)) {
						parameters.put("avatar", new File(imgpath));
						toReSetAvatar("s/uploadAvatar", parameters);
					}
					break;
				case 101:
					if (data != null) {
						// A picked image arrives as a content URI; it is turned into a file path
						// and stored in Common.avatarPath before compression.
						Common.avatarPath = BitmapUitl.getPath(mContext, data.getData());
						imgpath = BitmapUitl.getimageCompress(Common.avatarPath).get("path").toString();
						if (!"".equals(imgpath)) {
							// Cleared only after a usable path is found, unlike case 100, which
							// clears first.
							parameters.clear();
							parameters.put("avatar", new File(imgpath));
							toReSetAvatar("s/uploadAvatar", parameters);
						}
					}
					break;
	
				default:
					break;
			}
		}
	}
	
	/**
	 * Starts one VisiterTask for the given endpoint; its results and errors flow back to the views
	 * through the task's callbacks.
	 */
	public void toDoVisiterNetWork(String urlStr, Map<String, Object> parameters) {
		VisiterTask requst = new VisiterTask(urlStr);
		requst.init(mContext, parameters, false);
		requst.execute();
	}

	/**
	 * Sets the bell icon's selected state; calls made before the action bar is injected are
	 * ignored.
	 */
	public void changedBell(boolean isbell) {
		if (mActionBar != null)
			mActionBar.setRightImageSelected(isbell);
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}
