/*
 * Shows another user's profile. It reads a uid and a sex from the fragment arguments, posts
 * targetUid to d/showUserinfo through an UserinfoTask, and on a successful reply parses the
 * userinfo object into cUserInfo and fills the text views. Model-only rows are revealed by
 * showModelInfo only when ismodel is set. Contact fields are filled only for VIP viewers; for
 * other viewers, tapping them opens the VIP list.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorlelin.model.R;
import com.dorlelin.model.model.ComplateUserInfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.vip.VipList_;
import com.dorlelin.model.utils.Common;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料
 */
@EFragment(R.layout.fragment_userdetail)
public class UserDetailFragment extends BaseFragment implements View.OnClickListener {

	@ViewById(R.id.tv_user_birth)
	TextView 			birthDay;

	@ViewById(R.id.tv_user_height)
	TextView 			height;

	@ViewById(R.id.tv_user_weight)
	TextView 			weight;

	@ViewById(R.id.tv_user_BWH)
	TextView 			BWH;

	@ViewById(R.id.tv_user_shoes)
	TextView 			shoes;

	@ViewById(R.id.tv_user_cup)
	TextView 			cup;

	@ViewById(R.id.tv_user_shoulder)
	TextView 			shoulder;

	@ViewById(R.id.tv_user_haircolor)
	TextView 			hairColor;

	@ViewById(R.id.tv_user_eyecolor)
	TextView 			eyeColor;

	@ViewById(R.id.tv_user_style)
	TextView 			style;

	@ViewById(R.id.tv_user_type)
	TextView 			type;

	@ViewById(R.id.tv_user_job)
	TextView 			job;

	@ViewById(R.id.tv_user_honour)
	TextView 			honour;

	@ViewById(R.id.tv_user_experience)
	TextView 			experience;

	@StringArrayRes(R.array.marriage)
	String[]       		Marital;

	@StringArrayRes(R.array.degree)
	String[]       		deg;

	@ViewById(R.id.tv_user_marray_status)
	TextView 			marray;

	@ViewById(R.id.tv_user_degree)
	TextView 			degree;

	@ViewById(R.id.tv_user_wechat)
	TextView 			wechat;

	@ViewById(R.id.tv_user_qq)
	TextView 			qq;

	@ViewById(R.id.tv_user_tel)
	TextView 			phone;

	@ViewById(R.id.rl_ohter)
	LinearLayout		rl_other;

	@ViewById(R.id.rl_leixing)
	RelativeLayout		rl_leixing;

	@ViewById(R.id.rl_yanjingyanse)
	RelativeLayout		rl_yanjingyanse;

	@ViewById(R.id.rl_toufayanse)
	RelativeLayout		rl_toufayanse;

	@ViewById(R.id.rl_zhaobei)
	RelativeLayout		rl_zhaobei;

	@ViewById(R.id.rl_fengge)
	RelativeLayout		rl_fengge;

	@ViewById(R.id.rl_xiema)
	RelativeLayout		rl_xiema;

	@ViewById(R.id.rl_sanwei)
	RelativeLayout		rl_sanwei;

	@ViewById(R.id.rl_job)
	RelativeLayout		rl_job;

	@ViewById(R.id.rl_jiankuan)
	RelativeLayout		rl_jiankuan;

	private Map<String, Object> 			parameters ;

	private Context mContext;

	private int 			uid;

	private int 			sex;

	private ComplateUserInfo       cUserInfo;

	@AfterViews
	void initFragment() {

		Bundle mBundle=getArguments();

		parameters = new HashMap<String, Object>();
		mContext = getActivity();
		// Without a uid argument no request is sent and every field keeps its layout text; sex
		// becomes 0 when the bundle lacks it, because Bundle.getInt returns 0 for a missing key.
		if (mBundle!=null && !mBundle.isEmpty() && mBundle.containsKey("uid")){

			uid = mBundle.getInt("uid");
			sex = mBundle.getInt("sex");

			parameters.put("targetUid", uid);

			toDoNetWork("d/showUserinfo", parameters);
		}

	}


	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		UserinfoTask requst = new UserinfoTask(urlStr);
		requst.init(mContext, parameters, false);
		requst.execute();
	}

	/**
	 * 加载用户资料
	 *
	 */
	public class UserinfoTask extends AsyncHandle {

		private String urlStr;
		public UserinfoTask(String urlStr) {
			this.urlStr = urlStr;
		}
		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters)
				throws JSONException {

			// Only a reply with code 1 and a userinfo object changes the screen; any other reply
			// leaves the views as they were. The object is turned back into a string so fastjson
			// can map it onto ComplateUserInfo.
			if (1 == this.code && json.has("userinfo")) {

				cUserInfo = JSON.parseObject(json.getJSONObject("userinfo").toString(),ComplateUserInfo.class);

				if(cUserInfo!=null){
					inintView();
				}
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			// Sends the request to the URL given at construction and returns the response text.
			return WebSyncApi.submitrequest(urlStr, parameters);
		}
	}


	private void inintView() {

		// birthday, emotstat and degree are unboxed with intValue, so they must be present in the
		// reply.
		birthDay.setText(Common.sgmdate("yyyy年MM月dd日", cUserInfo.birthday.intValue(), false));
		height.setText(cUserInfo.height + "cm");
		weight.setText(cUserInfo.weight + "kg");

		if(cUserInfo.ismodel){

			showModelInfo();

			BWH.setText(cUserInfo.chest + "/" + cUserInfo.waist + "/" + cUserInfo.hips);
			shoes.setText(cUserInfo.shoes + "码");
			cup.setText(cUserInfo.cups);

			// The conditional binds looser than +, so the else branch is "" + shoulder, which
			// turns a non-string value into text; an empty value shows 暂无.
			shoulder.setText(Common.empty(cUserInfo.shoulder)?"暂无":"" + cUserInfo.shoulder);
			hairColor.setText(Common.empty(cUserInfo.haircolor)?"暂无":cUserInfo.haircolor);
			eyeColor.setText(Common.empty(cUserInfo.eyecolor)?"暂无":cUserInfo.eyecolor);
			style.setText(Common.empty(cUserInfo.styletags)?"暂无":cUserInfo.styletags);
			type.setText(Common.empty(cUserInfo.hobbytags)?"暂无":cUserInfo.hobbytags);
			job.setText(Common.empty(cUserInfo.jobtags)?"暂无":cUserInfo.jobtags);
			honour.setText(Common.empty(cUserInfo.glory)?"暂无":cUserInfo.glory);
			experience.setText(Common.empty(cUserInfo.workexperience)?"暂无":cUserInfo.workexperience);
		}

		// Both codes are 1-based indexes into the string-array resources: emotstat 1 shows
		// Marital[0], and degree 3 shows deg[2]. A code of 0 or one above the array length throws
		// ArrayIndexOutOfBoundsException.
		marray.setText(Marital[cUserInfo.emotstat.intValue() - 1]);

		degree.setText(deg[cUserInfo.degree.intValue() - 1]);


		// Contact numbers are written only for VIP viewers; for other viewers the three views keep
		// their layout text, and a tap on any of them reaches onClick.
		if(userInfoDPB.isVip()){

			if(Common.empty(cUserInfo.qqnumber)){
				qq.setText("暂无");
			}else{
				qq.setText(cUserInfo.qqnumber);
			}
			if(Common.empty(cUserInfo.wxnumber)){
				wechat.setText("暂无");
			}else{
				wechat.setText(cUserInfo.wxnumber);
			}
			if(Common.empty(cUserInfo.telephone)){
				phone.setText("暂无");
			}else{
				phone.setText(cUserInfo.telephone);
			}
		}else{
			qq.setOnClickListener(this);
			wechat.setOnClickListener(this);
			phone.setOnClickListener(this);
		}
	}


	@Override
	public void onClick(View v) {
		Common.openActivity(mContext, VipList_.class);
	}

	//显示模特专有的资料项
	private void showModelInfo() {
		rl_other.setVisibility(View.VISIBLE);
		rl_fengge.setVisibility(View.VISIBLE);
		rl_leixing.setVisibility(View.VISIBLE);
		rl_yanjingyanse.setVisibility(View.VISIBLE);
		rl_toufayanse.setVisibility(View.VISIBLE);
		rl_jiankuan.setVisibility(View.VISIBLE);
		// This row is shown only when the sex argument is 0 and is hidden otherwise; every other
		// row is simply made visible.
		rl_zhaobei.setVisibility(sex==0?View.VISIBLE:View.GONE);
		rl_xiema.setVisibility(View.VISIBLE);
		rl_sanwei.setVisibility(View.VISIBLE);
		rl_job.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean onBackPressed() {

		// Returns false unconditionally, unlike UserDynamicFragment, which returns true only after
		// closing its reply dialog.
		return false;
	}
}
