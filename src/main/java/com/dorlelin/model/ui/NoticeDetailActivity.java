/*
 * Shows one notice taken from the launching intent's extras: it fills the header image, releaser
 * row and detail fields, and lists the participants in a grid. The action bar starts transparent,
 * and its pink background fades in as the scroll view moves, until the header image is covered by
 * the bar. Clicks open the releaser's profile, dial the notice's phone number, or send an
 * application. A successful application marks the notice as joined, appends the current user to
 * the participant grid and sets RESULT_OK, so the caller can reload.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.CircleNoticeModel;
import com.dorlelin.model.model.CircleResModel;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.ApplyUserHolder;
import com.dorlelin.model.utils.CircleUtils;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionBar;
import com.dorlelin.model.widget.CustomScrollView;
import com.dorlelin.model.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_notice_detail)
public class NoticeDetailActivity extends BaseActivity implements CustomScrollView.OnScrollListener {

	@ViewById(R.id.actionbar)
	ActionBar actionBar;

	@ViewById(R.id.sdv_useravatar)
	SimpleDraweeView useravatar;

	@ViewById(R.id.tv_username_notice)
	TextView usernameNotice;
	@ViewById(R.id.acttype)
	ImageView actType;
	@ViewById(R.id.tv_type_title)
	TextView typeTitle;

	@ViewById(R.id.tv_content_title)
	TextView title;
	@ViewById(R.id.tv_notice_other)
	TextView noticeContent;
	@ViewById(R.id.tv_notice_type)
	TextView detailType;
	@ViewById(R.id.tv_type_img)
	ImageView typeImg;

	@ViewById(R.id.tv_date_time)
	TextView dateTime;
	@ViewById(R.id.tv_date_location)
	TextView location;
	@ViewById(R.id.tv_date_target)
	TextView target;
	@ViewById(R.id.tv_date_wallet)
	TextView wallet;
	@ViewById(R.id.apply_user)
	ExpandGridView applyUser;

	@ViewById(R.id.rl_target)
	RelativeLayout rlTarget;

	@ViewById(R.id.rl_wallet)
	RelativeLayout rlWallet;

	@ViewById(R.id.ll_notice_buttom)
	LinearLayout noticeButtom;

	@ViewById(R.id.scroll)
	CustomScrollView scroll;

	@ViewById(R.id.detail_header)
	ImageView detailHeader;

	@ViewById(R.id.tv_username_date)
	TextView usernameDate;

	@ViewById(R.id.tv_phone_call)
	TextView phoneCall;

	@ViewById(R.id.tv_notice_apply)
	TextView noticeApply;
	private Context mContext;
	private CircleNoticeModel mNotice;
	/**
	 * Header drawable ids read from an array resource, indexed by the notice's supType minus one.
	 */
	private ArrayList<Integer> noticeHeaderResIds = new ArrayList<Integer>();
	/**
	 * Scroll distance at which the bar becomes fully opaque. It stays zero until the posted
	 * runnable below has measured the header.
	 */
	private int limitHight;
	/**
	 * Current action bar alpha, from 0 to 255. It starts at 0, so the bar is fully transparent
	 * before any scroll.
	 */
	private int alpha = 0;
	private WArrayAdapter<Userinfo, ApplyUserHolder> mAdapter;

	@AfterViews
	void initActivity() {
		mContext = this;

		TypedArray drawbleNotice = getResources().obtainTypedArray(
				R.array.circle_header_resid_notice);
		Common.changeXMLDataToIds(drawbleNotice, noticeHeaderResIds);

		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null && !mBundle.isEmpty()) {
			// Without extras, mNotice stays null: inintView leaves the layout as inflated, and
			// myClick ignores every click except back.
			mNotice = (CircleNoticeModel) mBundle.getSerializable("NoticeModel");
		}

		actionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.notice_detail)
				.setBackgroundColor(Color.argb(alpha, 253, 119, 169));

		// Heights are still zero during AfterViews, so the difference is computed after the layout
		// pass has measured both views.
		detailHeader.post(new Runnable() {

			@Override
			public void run() {
				limitHight = detailHeader.getHeight() - actionBar.getHeight();

			}
		});

		scroll.setOnScrollListener(this);

		inintView();
	}

	private void inintView() {
		if (mNotice != null) {
			// When there is no telephone, the call button is hidden so that ACTION_CALL is never
			// sent with an empty number.
			if (Common.empty(mNotice.telephone)) {
				phoneCall.setVisibility(View.GONE);
			}

			// supType is one-based, so supType 1 picks the first header. It must lie from 1 up to
			// the number of entries in the array resource.
			detailHeader.setImageResource(noticeHeaderResIds
					.get(mNotice.supType - 1));

			// The same zero-based index selects the type name and icon, which are shown both in
			// the header row and in the detail row.
			CircleResModel resModel = CircleUtils.getTypeInfo(mContext, 1,
					mNotice.supType - 1);
			usernameNotice.setText(mNotice.releaser.username);
			// The badge is shown for either kind of authentication. Its selected state is true
			// only for company authentication, which lets the drawable tell the two apart.
			actType.setVisibility(mNotice.releaser.iscomauth
					|| mNotice.releaser.ispersonalauth == true ? View.VISIBLE : View.GONE);
			actType.setSelected(mNotice.releaser.iscomauth);
			typeTitle.setText(resModel.pTypeName);

			typeImg.setImageResource(resModel.iconResid);
			detailType.setText(resModel.pTypeName);
			title.setText(mNotice.title);
			dateTime.setText(Common.sgmdate("yyyy-MM-dd HH:mm", mNotice.startDate.intValue(), false));
			location.setText(mNotice.location);
			noticeContent.setText(mNotice.content);
			useravatar.setImageURI(Uri.parse(mNotice.releaser.avatars));

			// The adapter is built on the notice's own participant list, so JoinTask can add to
			// mNotice.participant and then only needs notifyDataSetChanged.
			mAdapter = new WArrayAdapter<Userinfo, ApplyUserHolder>(mContext, mNotice.participant,
					new ApplyUserHolder());
			applyUser.setAdapter(mAdapter);

		}

	}

	@Override
	public void onScroll(int scrollY) {
		// The only case skipped is already opaque with scrollY exactly at the limit. For example,
		// with limitHight 400, scrollY 200 gives alpha 127, and scrollY 600 is clamped to 400,
		// giving 255.
		if (alpha != 255 || scrollY != limitHight) {
			scrollY = scrollY > limitHight ? limitHight : scrollY;
			alpha = scrollY * 255 / limitHight;
			actionBar.setBackgroundColor(Color.argb(alpha, 253, 119, 169));
		}

	}

	@Click({
			R.id.commonui_actionbar_left_container, R.id.tv_notice_apply, R.id.tv_phone_call,
			R.id.sdv_useravatar
	})
	void myClick(View v) {
		// The back button must work even when no notice was passed; every other target reads
		// mNotice.
		if (mNotice == null && v.getId() != R.id.commonui_actionbar_left_container) {
			return;
		}
		switch (v.getId()) {

			case R.id.sdv_useravatar:
				Bundle bundle = new Bundle();
				bundle.putInt("uid", mNotice.releaser.uid);
				Common.openActivity(mContext, UserInfoActivity_.class, bundle);

				break;

			case R.id.tv_phone_call:

				// ACTION_CALL places the call directly rather than opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ mNotice.telephone));
				startActivity(intent);

				break;

			case R.id.tv_notice_apply:// 报名
				// The local flag stops a repeat request; it is set by JoinTask once the server
				// accepts.
				if (mNotice.patricipated == true) {
					ToastUtil.showShort("你已经申请过此通告了");
				} else {
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("cid", mNotice.id);
					toDoNetWork("a/applyCircular", parameters);
				}

				break;
			case R.id.commonui_actionbar_left_container:

				onBackPressed();
				break;

			default:
				break;
		}
	}

	/**
	 * Posts the application and, when the response code is 1, updates local state to match. Any
	 * other code leaves the notice, grid and result unchanged.
	 */
	public class JoinTask extends AsyncHandle {
		private String urlStr;

		public JoinTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
			if (1 == this.code) {
				ToastUtil.showShort("申请成功");
				// Setting the flag makes later taps show the toast instead of sending another
				// request.
				mNotice.patricipated = true;

				Userinfo userinfo = new Userinfo();
				// Builds a minimal participant entry from the current user's uid and avatar, so
				// the grid shows the user without reloading the notice.
				userinfo.uid = userInfoDPB.getUid();
				userinfo.avatars = userInfoDPB.getAvatarm();
				mNotice.participant.add(userinfo);

				mAdapter.notifyDataSetChanged();

				// Lets the launching screen know that something changed; NoticeListFragment
				// reloads its list on RESULT_OK.
				setResult(Activity.RESULT_OK);

			}
		}
	}

	/**
	 * Each call creates a new JoinTask, initialised with the activity context and the given
	 * parameters, and starts it right away.
	 */
	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		JoinTask requst = new JoinTask(urlStr);
		requst.init(mContext, parameters, true);
		requst.execute();
	}

}
