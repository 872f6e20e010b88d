/*
 * Shows the VIP privilege texts and a list of VIP prices fetched from "l/listVIP". VipListTask
 * fills vipList, which backs the adapter, and sets the title from the user's VIP status or sex.
 * The customer-service row opens a chat with a fixed user id and name. When a child started with
 * REQUEST returns RESULT_OK, the list and title are fetched again without a progress dialog.
 */
package com.dorlelin.model.ui.vip;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.PriceForVIPInfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.ChatActivity_;
import com.dorlelin.model.ui.HeaderActivity;
import com.dorlelin.model.ui.adpter.itemview.VipListHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.NoHideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: VipList
 */
@EActivity(R.layout.activity_buy_vip)
public class VipList extends HeaderActivity {
	/**
	 * Public so the screens that start purchases can pass it as their request code;
	 * onActivityResult reloads only for this code together with RESULT_OK.
	 */
	public static final int REQUEST = 293;
	/**
	 * Passed as the "userId" extra, with SERVICENAME as "nickName", when the customer-service chat
	 * is opened.
	 */
	private static final int SERVICEID = 155;
	private static final String SERVICENAME = "客服";
	@ViewById(R.id.vip_authority_one)
	TextView vip_authority_one;

	@ViewById(R.id.vip_authority_two)
	TextView vip_authority_two;

	@ViewById(R.id.vip_authority_three)
	TextView vip_authority_three;

	@ViewById(R.id.vip_authority_four)
	TextView vip_authority_four;

	@ViewById(R.id.buy_listview)
	NoHideListView buy_listview;

	@ViewById(R.id.tv_title)
	TextView title;

	private WArrayAdapter<PriceForVIPInfo, VipListHolder> vipListAdapter;

	private final String mPageName = "VipList";

	/**
	 * Never filled, so "l/listVIP" is always sent with no fields.
	 */
	private Map<String, Object> parameters = new HashMap<String, Object>();

	private List<PriceForVIPInfo> vipList = new ArrayList<PriceForVIPInfo>();

	private Resources res;

	/**
	 * Resolved once in init and used to highlight the VIP expiry title.
	 */
	private int highFontColor;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@AfterViews
	void init() {
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(
				R.string.buy_vip_title);
		res = getResources();
		highFontColor = res.getColor(R.color.common_appcation_main_color);
		// The first load shows the progress dialog; the reload in onActivityResult does not.
		toDoNetWork("l/listVIP", parameters, true);
		inintRichText();
		vipListAdapter = new WArrayAdapter<PriceForVIPInfo, VipListHolder>(this,vipList,new VipListHolder());
		buy_listview.setAdapter(vipListAdapter);
	}

	/**
	 * Html.fromHtml renders the markup held in the four privilege strings.
	 */
	private void inintRichText() {
		vip_authority_one
				.setText(Html.fromHtml(getString(R.string.vip_authority_one)));
		vip_authority_two
				.setText(Html.fromHtml(getString(R.string.vip_authority_two)));
		vip_authority_three.setText(Html
				.fromHtml(getString(R.string.vip_authority_three)));
		vip_authority_four.setText(Html
				.fromHtml(getString(R.string.vip_authority_four)));

	}

	@Click({ R.id.commonui_actionbar_left_container, R.id.rl_custom_sevice })
	void onClickHandle(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;
		case R.id.rl_custom_sevice:
			Bundle b = new Bundle();
			b.putInt("userId", SERVICEID);
			b.putString("nickName", SERVICENAME);
			Common.openActivity(this, ChatActivity_.class, b);
			break;
		default:
			break;
		}
	}

	public class VipListTask extends AsyncHandle {
		public String urlStr;

		public VipListTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> params)
				throws JSONException {
			// Only a code of 1 together with a "vipList" key changes the UI; any other response
			// leaves both the title and the list as they were.
			if (1 == code) {
				if (json.has("vipList")) {
					// VIP users see their expiry time formatted by Common.getStrTime in the
					// highlight color; other users see the female prompt when getSex() is 0 and
					// the male prompt for any other value.
					if (userInfoDPB.isVip()) {
						String str = String
								.format(VipList.this
										.getString(R.string.vipexpirtime),
										Common.getStrTime(userInfoDPB
												.getVipexpirtime()));
						title.setText(str);
						title.setTextColor(highFontColor);
					} else {
						if (userInfoDPB.getSex() == 0) {
							title
									.setText(Html
											.fromHtml(VipList.this
													.getString(R.string.cutomer_tips_top_female)));
						}else{
							title
									.setText(Html
											.fromHtml(VipList.this
													.getString(R.string.cutomer_tips_top_male)));
						}
					}
					// Clearing before addAll makes each reload replace the rows rather than append
					// to them.
					vipList.clear();
					JSONArray data = json.getJSONArray("vipList");
					vipList.addAll(JSON.parseArray(data.toString(),
							PriceForVIPInfo.class));
					vipListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * flag is passed through to AsyncHandle.init and controls whether the progress dialog is
	 * shown.
	 */
	private void toDoNetWork(String urlStr,
			Map<String, Object> parameters, boolean flag) {
		VipListTask requst = new VipListTask(urlStr);
		requst.init(this, parameters, flag);
		requst.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a cancelled result leaves the list unchanged, and both cases
		// still go on to the superclass.
		if(resultCode == RESULT_OK && requestCode == REQUEST){
			toDoNetWork("l/listVIP", parameters, false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
