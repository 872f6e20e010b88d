package com.dorlelin.model.ui.vip;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.InputDialog;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.model.WalletModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.BuyRoseListActivity_;
import com.dorlelin.model.ui.HeaderActivity;
import com.dorlelin.model.ui.adpter.itemview.WalletHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyWallteActivity
 * @Description: 我的钱包
 */
@EActivity(R.layout.include_pulllistview)
public class MyWallteActivity extends HeaderActivity implements
		SwipeRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {
	@ViewById(R.id.load_listview)
	PullableListView load_listview;

	@ViewById(R.id.pull_layout)
	PullRefreshView pull_layout;

	SimpleDraweeView mAvatar;

	TextView username;

	TextView roseNum;

	TextView buyRose;

	private View root;

	private InputDialog inputDialg;

	/**
	 * Set just before every list request; RoseTask copies it when constructed, so a later pull or
	 * load-more does not change how an earlier running task treats rList.
	 */
	private boolean isRefresh;

	/**
	 * One map reused for every exchange request; "telephone" and "eid" are overwritten on each
	 * confirmed tap.
	 */
	public Map<String, Object> parameters;

	private WArrayAdapter<WalletModel, WalletHolder> roseAdapter;

	private final String mPageName = "MyWallteActivity";

	private int currentPage = 1;

	/**
	 * Because of the header view, list position p shows rList element p - 1.
	 */
	private List<WalletModel> rList = new ArrayList<WalletModel>();
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Runs on every resume, so the count is redrawn from userInfoDPB when the user comes back,
		// for example from the buy page.
		ininHeader(userInfoDPB.getFlowernum());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@AfterViews
	void inintActivity() {
		// Created here because the exchange click handler writes into it.
		parameters = new HashMap<String, Object>();
		pull_layout.setOnRefreshListener(this);
		load_listview.setOnLoadListener(this);
		inputDialg = new InputDialog(this);
		// Hides the soft keyboard however the phone-number dialog is closed.
		inputDialg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				hideKeyBoard();
			}
		});
		mActionBar.setTitle(R.string.mywallte).setLeftImage(
				R.drawable.ic_arrow_left);
		load_listview.setLoadmoreVisible(false);
		// Inflated with a null parent, so it takes no layout params from the list until it is
		// added as a header.
		root = LayoutInflater.from(this).inflate(
				R.layout.include_wallet_header, null);
		mAvatar = (SimpleDraweeView) root.findViewById(R.id.mAvatar);
		username = (TextView) root.findViewById(R.id.username);
		roseNum = (TextView) root.findViewById(R.id.user_rose_num);
		buyRose = (TextView) root.findViewById(R.id.buyrose);
		// Added before setAdapter, since older ListView versions accept header views only before
		// an adapter is set.
		load_listview.addHeaderView(root);
		roseAdapter = new WArrayAdapter<WalletModel, WalletHolder>(this,
				rList, new WalletHolder());
		load_listview.setAdapter(roseAdapter);
		buyRose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Common.openActivity(MyWallteActivity.this,
						BuyRoseListActivity_.class);
			}
		});
		// The first load counts as a refresh and is the only list request that shows the progress
		// dialog.
		isRefresh = true;
		toDoGetRodeNetWork("l/listExchange", null, true);
	}

	@Click({ R.id.commonui_actionbar_left_container, R.id.buyrose })
	void myClick(View v) {
		// Only the back container is handled; a buyrose click falls through to default, and the
		// header's button has its own listener instead.
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@ItemClick(R.id.load_listview)
	void itemClick(final int position) {
		// Position 0 is the wallet header, not an exchange item.
		if (position == 0) {
			return;
		} else {
			// position 0 is the header view
			final WalletModel wm = rList.get(position - 1);
			// Compares the stored flower count with the item's price; an equal count is enough to
			// proceed.
			if (userInfoDPB.getFlowernum() < wm.flowernum) {
				ToastUtil.showShort("玫瑰数不够");
			} else {
				inputDialg.setTitle("请输入要充值的手机号");
				// Replaces the button listener on every tap, so the handler always uses the
				// position of the most recent item tapped.
				inputDialg.setButton2(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String phone = inputDialg.getInputText();
						if (Common.phoneNumsLegal(phone)) {
							parameters.put("telephone", phone);
							parameters.put("eid",
									rList.get(position - 1).id);
							toDoNetWork("a/exchange", parameters);
						} else {
							ToastUtil.showShort("请输入正确的手机号码");
						}
						// The input is cleared whether or not the number passed
						// Common.phoneNumsLegal.
						inputDialg.clearText();

					}

				});
				inputDialg.show();
			}
		}

	}

	/**
	 * Fills the header from userInfoDPB and inserts myRose into the curent_rose format string.
	 */
	private void ininHeader(int myRose) {
		mAvatar.setImageURI(Uri.parse(userInfoDPB.getAvatarm()));
		username.setText(userInfoDPB.getUsername());
		roseNum.setText(String.format(getString(R.string.curent_rose), myRose));
	}

	public class RoseTask extends AsyncHandle {

		private String urlStr;
		/**
		 * The field initializer runs when the task is constructed, freezing the isRefresh value
		 * current at that moment.
		 */
		private final boolean refresh = isRefresh;

		public RoseTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}

		@Override
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
			// On error both the load-more footer and the pull layout are finished, and the pull
			// layout gets the same failure code as a non-1 response.
			load_listview.setLoadingState(4);
			pull_layout.refreshFinish(1);
			load_listview.finishLoading();
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> params)
				throws JSONException {
			// code is inherited from AsyncHandle; only 1 is treated as success.
			if (1 == code) {
				// A refresh empties the list before adding results. A load-more (refresh false)
				// appends to the existing rows.
				if (refresh) {
					rList.clear();
					roseAdapter.notifyDataSetChanged();
				}
				if (json.has("result")) {
					JSONArray data = json.getJSONArray("result");
					rList.addAll(JSON.parseArray(data.toString(),
							WalletModel.class));
					roseAdapter.notifyDataSetChanged();
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
					// The load-more footer stays hidden in both cases; only the loading state
					// differs between a non-empty list (3) and an empty one (2).
					if (rList.size() > 0) {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(3);
					} else {
						load_listview.setLoadmoreVisible(false);
						load_listview.setLoadingState(2);
					}

					// When "over" is absent, the list's previous has-more setting is left
					// unchanged.
					if (json.has("over")) {
						if (json.getBoolean("over")) {
							load_listview.setHasMoreData(false);
						} else {
							load_listview.setHasMoreData(true);
						}
					}
				} else {
					// A success response with no "result" key is shown as an empty list, like an
					// empty result array.
					load_listview.finishLoading();
					pull_layout.refreshFinish(0);
					load_listview.setLoadmoreVisible(false);
					load_listview.setLoadingState(2);
				}
			} else {
				load_listview.finishLoading();
				pull_layout.refreshFinish(1);
			}

		}

	}

	/**
	 * showdialog is passed through to AsyncHandle.init; only the initial load in inintActivity
	 * passes true.
	 */
	public void toDoGetRodeNetWork(String urlStr, Map<String, Object> parameters,
			boolean showdialog) {
		RoseTask requst = new RoseTask(urlStr);
		requst.init(this, parameters, showdialog);
		requst.execute();
	}

	@Override
	public void onLoad() {
		isRefresh = false;
		toDoGetRodeNetWork("l/listExchange", null, false);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		toDoGetRodeNetWork("l/listExchange", null, false);
	}

	/**
	 * Exchange requests always show the progress dialog.
	 */
	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		ExchangeRoseTask requst = new ExchangeRoseTask(urlStr);
		requst.init(this, parameters, true);
		requst.execute();
	}

	public class ExchangeRoseTask extends AsyncHandle {

		private String urlStr;

		public ExchangeRoseTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> params)
				throws JSONException {
			if (1 == code) {
				// Redraws the header from the current userInfoDPB count; a non-1 code produces no
				// UI change here.
				ininHeader(userInfoDPB.getFlowernum());
				TipDialog dialog = TipDialog.getDialog(MyWallteActivity.this,
						"兑换成功,我们将在2-3个工作日充值", null, null);
				dialog.setNoButton2();
				dialog.show();
			}
		}
	}
}
