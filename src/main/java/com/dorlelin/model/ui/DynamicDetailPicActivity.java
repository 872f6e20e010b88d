/*
 * Shows one post with its pictures as a list header above a paged list of replies, and lets the
 * user like it, reply to it, chat with the poster, delete, report or block, or share it.
 * ininActivity reads the post from the intent, builds and wires the header, and then intview
 * starts the first reply fetch. Reply pages come from getTask: onRefresh resets currentPage and
 * sets isReresh, onLoad asks for currentPage unless a refresh is running, and each successful page
 * advances currentPage. Every other server action is an AsyncHandle subclass whose runTask sends
 * the request and whose handleData updates the screen only when the response code is 1.
 */
package com.dorlelin.model.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.model.Reply;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.PhotosViewHolder;
import com.dorlelin.model.ui.adpter.itemview.ReplyPicDetailHolder;
import com.dorlelin.model.ui.adpter.itemview.ReplyVideoDetailHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ShareUtils;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;
import com.dorlelin.model.widget.ShowAllGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.include_pulllistview)
public class DynamicDetailPicActivity extends HeaderActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		PullableListView.OnLoadListener {

	/**
	 * Page name passed to both MobclickAgent.onPageStart and onPageEnd, so the start and end of a
	 * page visit are reported under the same value.
	 */
	private final String mPageName = "DynamicDetailPageActivity";

	private ImageView iv_vip;
	private TextView mFlowerNum;
	private TextView mReplyNum;
	private DynamicModel dynamic;
	/**
	 * Shared map for the delete, report and block requests sent from the share sheet; each branch
	 * clears it first so keys from an earlier action are not sent again.
	 */
	private Map<String, Object> parameters;
	/**
	 * Adapter for the picture grid; it is created only when the post has more than one picture and
	 * stays null otherwise.
	 */
	private WArrayAdapter<UserPhotoBean, PhotosViewHolder> adapter = null;
	@ViewById(R.id.load_listview)
	PullableListView mListView;
	@ViewById(R.id.pull_layout)
	PullRefreshView mRefreshView;
	/**
	 * Pictures of the post; replaced by dynamic.pics in ininActivity and also passed whole to the
	 * image browser.
	 */
	private ArrayList<UserPhotoBean> mlist = new ArrayList<UserPhotoBean>();
	private WArrayAdapter<Reply, ReplyPicDetailHolder> mAdapter;
	/**
	 * Replies backing mAdapter: a refresh clears it before adding page 1, and a load appends the
	 * next page.
	 */
	private ArrayList<Reply> mList = new ArrayList<Reply>();
	ArrayList<String> pics = new ArrayList<String>();

	/**
	 * Next reply page to request, starting at 1. For example, after a refresh loads page 1 this
	 * becomes 2, so the next onLoad asks for page 2.
	 */
	private int currentPage = 1;
	private String username = "";
	/**
	 * True from onRefresh until that refresh's getTask finishes, either with data or with an
	 * error; while it is true onLoad does nothing.
	 */
	private boolean isReresh;
	/**
	 * Whether the current user has liked the post; it picks like or cancelLike and is flipped only
	 * after the server confirms.
	 */
	private boolean islike;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this); // 友盟统计
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Runs after view injection and reads the post from the "Dynamic" extra; every listener below
	 * uses dynamic, so it must be set before anything else.
	 */
	@AfterViews
	void ininActivity() {
		Bundle bundle = getIntent().getExtras();
		dynamic = (DynamicModel) bundle.getSerializable("Dynamic");
		parameters = new HashMap<String, Object>();
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(
				getString(R.string.reply_detail));
		mRefreshView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setLoadmoreVisible(true);
		// The post is drawn with the feed item layout and added as a list header, so it scrolls
		// together with the replies.
		View view = LayoutInflater.from(this).inflate(
				R.layout.adapter_daynmic_item1, null);
		SimpleDraweeView mAvatar = (SimpleDraweeView) view
				.findViewById(R.id.sdv_useravatar);
		SimpleDraweeView mContentImgae = (SimpleDraweeView) view
				.findViewById(R.id.sdv_imageview);
		RelativeLayout rl_single = (RelativeLayout) view
				.findViewById(R.id.rl_single);
		TextView gif = (TextView) view.findViewById(R.id.pic_type);
		TextView mUserName = (TextView) view.findViewById(R.id.tv_user_name);
		TextView mCity = (TextView) view.findViewById(R.id.tv_user_city);
		TextView mTime = (TextView) view.findViewById(R.id.tv_user_time);
		TextView mMessage = (TextView) view.findViewById(R.id.tv_message);
		iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
		mFlowerNum = (TextView) view.findViewById(R.id.tv_flower_num);
		mReplyNum = (TextView) view.findViewById(R.id.tv_reply_num);
		LinearLayout mSendFlower = (LinearLayout) view
				.findViewById(R.id.ll_send_flower);
		LinearLayout mToReply = (LinearLayout) view.findViewById(R.id.ll_reply);
		LinearLayout mToChat = (LinearLayout) view.findViewById(R.id.ll_chat);
		LinearLayout mToShare = (LinearLayout) view.findViewById(R.id.ll_share);
		ShowAllGridView GridView = (ShowAllGridView) view
				.findViewById(R.id.sgv_user_album);
		mAdapter = new WArrayAdapter<Reply, ReplyPicDetailHolder>(this, mList,
				new ReplyPicDetailHolder());
		// Tapping anywhere on the header outside its own clickable parts opens the poster's
		// profile by uid.
		view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("uid", dynamic.userinfo.uid);
					Common.openActivity(DynamicDetailPicActivity.this,
							UserInfoActivity_.class, b);
				}
			});
		// The header is added before setAdapter, the order ListView required before API 19.
		mListView.addHeaderView(view);
		mListView.setAdapter(mAdapter);
		if (bundle != null) {
			mlist = dynamic.pics;
			// The layout depends on the picture count: one picture shows the large single image
			// with the GIF badge when isGif is set; two or more show the grid; none hides both.
			if (mlist.size() > 0) {
				if (mlist.size() == 1) {
					UserPhotoBean photo = mlist.get(0);
					mContentImgae.setImageURI(Uri.parse(photo.getPath()));
					rl_single.setVisibility(View.VISIBLE);
					GridView.setVisibility(View.GONE);
					if (photo.isGif) {
						gif.setVisibility(View.VISIBLE);
					} else {
						gif.setVisibility(View.GONE);
					}
					// Opens the image browser at position 0 with the whole picture list.
					mContentImgae.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putInt("position", 0);
							b.putInt("rolenum", 1);
							b.putSerializable("images", mlist);
							Common.openActivity(DynamicDetailPicActivity.this,
									ImageBrowserActivity_.class, b);
						}
					});

				} else {
					adapter = new WArrayAdapter<UserPhotoBean, PhotosViewHolder>(
							this, mlist, new PhotosViewHolder(0));
					GridView.setAdapter(adapter);
					GridView.setVisibility(View.VISIBLE);
					rl_single.setVisibility(View.GONE);
				}
			} else {
				rl_single.setVisibility(View.GONE);
				GridView.setVisibility(View.GONE);
			}
			mAvatar.setImageURI(Uri.parse(dynamic.userinfo.avatars));
			// The badge is shown only for VIP users, and its enabled flag separates yearly VIPs
			// from other VIPs.
			if (dynamic.userinfo.isvip) {
				iv_vip.setVisibility(View.VISIBLE);
				if (dynamic.userinfo.isyearvip) {
					iv_vip.setEnabled(true);
				} else {
					iv_vip.setEnabled(false);
				}
			} else {
				iv_vip.setVisibility(View.GONE);
			}
			username = dynamic.userinfo.username;
			mUserName.setText(dynamic.userinfo.username);
			if (dynamic.userinfo.sex == 1) {
				mUserName.setSelected(true);
			} else {
				mUserName.setSelected(false);
			}
			if (Common.empty(dynamic.location)) {
				mCity.setVisibility(View.GONE);
			} else {
				mCity.setText(dynamic.location);
				mCity.setVisibility(View.VISIBLE);
			}
			// The post's dateline is shown as "MM.dd HH:mm" through Common.sgmdate.
			mTime.setText(Common.sgmdate("MM.dd HH:mm", dynamic.dateline, true));
			mMessage.setText(dynamic.content);
			// islike is seeded from the post, and the flower counter's selected state is set to
			// match, so the two start in step.
			islike = dynamic.liked;
			mFlowerNum.setSelected(dynamic.liked);
			mFlowerNum.setText(dynamic.likenum + "");
			mReplyNum.setText(dynamic.replynum + "");
		}
		mSendFlower.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A local map shadows the field, so a like request leaves the share sheet's
					// parameters untouched.
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("pid", dynamic.id);
					// The current like state decides which request is sent: liked cancels the
					// like, not liked sends one.
					if (islike) {
						toDoNetWork("a/cancelLike", parameters);
					} else {
						toDoNetWork("a/like", parameters);
					}
				}
			});
		mToReply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new popup is made on each tap and kept in the field so that onBackPressed
					// can close it.
					replyMessage = new ReplyMessage(DynamicDetailPicActivity.this);
					replyMessage.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					replyMessage.setOnSendLisenter(new ReplyMessage.onSendListener() {

						@Override
						public void onSend(String message) {
							// Sending posts the text with the post id; replyTask then updates the
							// count and reloads the replies.
							replyTask task = new replyTask();
							Map<String, Object> params = new HashMap<String, Object>(); 
							params.put("content", message);
							params.put("pid", dynamic.id);
							task.init(DynamicDetailPicActivity.this, params, false);
							task.execute();
						}
					});
				}
			});
		mToChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Chat opens only when the poster is not the current user; otherwise a short
					// toast is shown.
					if (UserInfoManager.getUserInfoInstance().getUid() != dynamic.userinfo.uid) {
						Bundle b = new Bundle();
						b.putInt("userId", dynamic.userinfo.uid);
						b.putString("nickName", username);
						Common.openActivity(DynamicDetailPicActivity.this,
								ChatActivity_.class, b);
					} else {
						ToastUtil.showShort("你不能和自己聊天");
					}

				}
			});
		mToShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The sheet receives the poster's uid. btn_one deletes the post when the
					// poster is the current user and reports it otherwise, btn_two blocks the
					// poster, and the three share buttons send the post text to Weibo, QQ or
					// WeChat.
					ActionSheet share = new ActionSheet(
							DynamicDetailPicActivity.this, dynamic.userinfo.uid,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.btn_one:
										if (dynamic.userinfo.uid == UserInfoManager.getUserInfoInstance()
												.getUid()) {
											// Delete sends the id under "pids", while report sends
											// it under "id" together with type 1.
											parameters.clear();
											parameters.put("pids", dynamic.id);
											toDoDeleteNetWork("a/deleteDS",
													parameters);
										} else {
											parameters.clear();
											parameters.put("id", dynamic.id);
											parameters.put("type", 1);
											toDoAccusationNetWork(
													"a/accusation", parameters,
													true);
										}
										break;
									case R.id.btn_two:
										parameters.clear();
										parameters.put("targetUid",
												dynamic.userinfo.uid);
										toDoAccusationNetWork("a/defriend",
												parameters, false);
										break;
									case R.id.img_share_sina:
										ShareUtils.share(
												DynamicDetailPicActivity.this,
												SinaWeibo.NAME, dynamic.content);
										break;
									case R.id.img_share_qq:
										ShareUtils
												.share(DynamicDetailPicActivity.this,
														QQ.NAME, dynamic.content);
										break;
									case R.id.img_share_wechat:
										ShareUtils.share(
												DynamicDetailPicActivity.this,
												Wechat.NAME, dynamic.content);
										break;
									default:
										break;
									}
								}
							});
					share.show();
				}
			});
		intview();
	}

	/**
	 * Fetches the first page when there are no replies yet; otherwise it only sets the load-more
	 * footer to state 3.
	 */
	private void intview() {
		if (mList.size() == 0)
			onRefresh();
		else {
			mListView.setLoadingState(3);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onLoad() {
		// A load waits for a running refresh. Otherwise currentPage is left unchanged, so this
		// request fetches the page after the last one that loaded.
		if (isReresh)
			return;
		getCommodityList();
	}

	@Override
	public void onRefresh() {
		// A refresh restarts at page 1 and sets isReresh. getTask copies that flag, so on success
		// it clears the old replies before adding page 1.
		currentPage = 1;
		isReresh = true;
		getCommodityList();
	}

	/**
	 * Sends pid and currentPage to l/replyList. currentPage is read at the moment of the call, and
	 * it changes only later, in handleData.
	 */
	public void getCommodityList() {
		getTask task = new getTask();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pid", dynamic.id);
		params.put("currentPage", currentPage);
		task.init(this, params, false);
		task.execute();
	}

	@Click(R.id.commonui_actionbar_left_container)
	void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.commonui_actionbar_left_container:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Used for like and cancelLike; RegisterTask keeps the URL, and its handleData reads islike to
	 * decide what changed.
	 */
	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(this, parameters, false);
		requst.execute();
	}

	/**
	 * On success it bumps the reply count shown in the header and runs onRefresh, so the new reply
	 * appears in a list rebuilt from page 1.
	 */
	class replyTask extends AsyncHandle {

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("a/reply", parameters);
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				dynamic.replynum ++;
				mReplyNum.setText(dynamic.replynum+"");
				onRefresh();
			}
		}
	}

	protected ReplyMessage replyMessage;

	/**
	 * Each back press closes at most one thing: first this screen's reply popup, then the one held
	 * by ReplyVideoDetailHolder.getReplyMessage(), and only when neither is showing does it
	 * finish.
	 */
	public void onBackPressed() {
		if (replyMessage != null && replyMessage.isShowing()) {
			replyMessage.dismiss();
		} else {
			ReplyMessage detailReplyMessage = ReplyVideoDetailHolder.getReplyMessage();
			if (detailReplyMessage != null && detailReplyMessage.isShowing()) {
				detailReplyMessage.dismiss();
			}else {
				finish();	
			}
		}
	}

	public Integer getPid() {
		return dynamic.id;
	}

	/**
	 * Bumps the header's reply count the way replyTask does, but without reloading the list.
	 */
	public void refreshNum() {
		dynamic.replynum ++;
		mReplyNum.setText(dynamic.replynum+"");
	}

	public void toDoDeleteNetWork(String urlStr,
			Map<String, Object> parameters) {
		DeleteTask requst = new DeleteTask(urlStr);
		requst.init(this, parameters, true);
		requst.execute();
	}

	public void toDoAccusationNetWork(String urlStr,
			Map<String, Object> parameters, boolean isAccusation) {
		AccusationTask requst = new AccusationTask(urlStr, isAccusation);
		requst.init(this, parameters, true);
		requst.execute();
	}

	public class RegisterTask extends AsyncHandle {
		private String urlStr;

		public RegisterTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}

		/**
		 * islike still holds the state from before the request. For example, with likenum 5 and
		 * islike false, success gives likenum 6 and islike true and toggles the counter's
		 * selection. On failure only a toast is shown and nothing changes.
		 */
		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				if (!islike) {
					ToastUtil.showShort("送花成功");
					dynamic.likenum++;
					islike = true;
				} else {
					ToastUtil.showShort("取消成功");
					dynamic.likenum--;
					islike = false;
				}
				mFlowerNum.setSelected(!mFlowerNum.isSelected());
				mFlowerNum.setText(dynamic.likenum + "");
			} else {
				if (!islike) {
					ToastUtil.showShort("送花失败");
				} else {
					ToastUtil.showShort("取消失败");
				}
			}
		}
	}

	public class DeleteTask extends AsyncHandle {
		private String urlStr;

		public DeleteTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			// A successful delete closes this screen, because the post it shows no longer exists.
			if (1 == code) {
				DynamicDetailPicActivity.this.finish();
			}
		}
	}

	public class AccusationTask extends AsyncHandle {
		private String urlStr;
		private boolean isAccusation;

		public AccusationTask(String urlStr, boolean isAccusation) {
			this.urlStr = urlStr;
			this.isAccusation = isAccusation;
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters, 0);
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			// isAccusation picks the success toast: true for a report and false for a block. No
			// toast is shown on failure.
			if (1 == code) {
				if (isAccusation)
					ToastUtil.showShort("举报成功");
				else
					ToastUtil.showShort("拉黑成功");
			}
		}
	}

	class getTask extends AsyncHandle {
		/**
		 * Copies isReresh when the task is built. getCommodityList builds it right after onRefresh
		 * sets the flag, so each task knows whether it is a refresh, whatever other requests do
		 * meanwhile.
		 */
		private final boolean refresh = isReresh;

		@Override
		protected void errorFinally(Map<String, Object> params) {
			super.errorFinally(params);
			if (refresh)
				isReresh = false;
			mListView.setLoadingState(4);
			mRefreshView.refreshFinish(1);
			mListView.finishLoading();
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (refresh)
				isReresh = false;
			if (1 == code) {
				if (json.has("replyList")) {
					// currentPage advances only when the response has replyList, so a failed or
					// empty response retries the same page.
					currentPage++;
					if (refresh) {
						mList.clear();
					}
					mList.addAll(JSON.parseArray(json.getJSONArray("replyList")
							.toString(), Reply.class));
					mAdapter.notifyDataSetChanged();
					mListView.finishLoading();
					mRefreshView.refreshFinish(0);
					// The footer state depends on the total number of replies held, not on the
					// size of this page. No replies hides load-more and sets state 2.
					if (mList.size() > 0) {
						mListView.setLoadmoreVisible(true);
						mListView.setLoadingState(3);
					} else {
						mListView.setLoadmoreVisible(false);
						mListView.setLoadingState(2);
					}
					// "over" true means no more data and false means more. When the key is
					// missing, the list's earlier hasMoreData setting is kept.
					if (json.has("over")) {
						if (json.getBoolean("over")) {
							mListView.setHasMoreData(false);
						} else {
							mListView.setHasMoreData(true);
						}
					}
				} else {
					mListView.finishLoading();
					mRefreshView.refreshFinish(0);
				}
			} else {
				mListView.finishLoading();
				mRefreshView.refreshFinish(1);
			}
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("l/replyList", parameters);
		}
	}

}
