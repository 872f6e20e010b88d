/*
 * Renders one row of a user's dynamic feed. Each item gets either a video layout or an image
 * layout, and the row's like, reply, chat, share, delete, report and block actions are wired to
 * it. The adapter calls getViewType to pick a layout, then inflate once per layout to create the
 * views and the shared parameters map, then bind for each item shown. bind stores the item in
 * result, and later clicks read that field. Network actions run through AsyncHandle subclasses
 * that snapshot result when they are created. A response that arrives after the row is recycled
 * therefore updates the right model, and touches the views only if the row still shows that model.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.MultiWonder;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.dialogs.ReplyMessage.onSendListener;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.ChatActivity_;
import com.dorlelin.model.ui.DynamicDetailPicActivity_;
import com.dorlelin.model.ui.DynamicDetailVideoActivity_;
import com.dorlelin.model.ui.ImageBrowserActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ShareUtils;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.ShowAllGridView;
import com.dorlelin.model.widget.VideoPalyView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamic implements MultiWonder<UserDynamic> {
	/**
	 * Static, so it is shared by every row: it holds the reply popup most recently opened from any
	 * row, and getReplyMessage hands it out.
	 */
	private static ReplyMessage replyMessage;
	/**
	 * Static tracker seen by every row: it refers to the video view last started by a click, or is
	 * null.
	 */
	public static VideoPalyView lastVideo = null;
	private VideoPalyView mVideo;
	private SimpleDraweeView mContentImgae;
	private ShowAllGridView GridView;
	private WArrayAdapter adapter = null;
	/**
	 * Item list supplied by the owner; DeleteTask removes a deleted item from it before deleteRun
	 * is posted.
	 */
	private List<Object> list;
	private TextView mMessage, mFlowerNum, mReplyNum;
	private View mSendFlower, mToReply, mToChat, mToShare;
	private DynamicModel result;
	private Context mContext;
	private ShareUtils mShareUtils;

	/**
	 * The runnable is posted after a successful delete, so the owner can react once the list has
	 * shrunk.
	 */
	public UserDynamic(Runnable run, List<Object> list) {
		this.deleteRun = run;
		this.list = list;
	}

	private Runnable deleteRun;

	@Override
	public UserDynamic newInstance() {
		// Each new holder shares the same callback and list, so a delete from any row changes the
		// same collection.
		return new UserDynamic(deleteRun, list);
	}

	public ReplyMessage getReplyMessage() {
		return replyMessage;
	}

	@Override
	public void bind(final Context context, Object item, int viewType) {
		// Listeners set below read this field when clicked, so they act on whatever item the row
		// shows at that moment.
		result = (DynamicModel) item;
		mContext = context;
		// Type 0 inflated only the video view and type 1 only the image views, so each branch
		// touches only the views its layout created.
		if (viewType == 0) {
			// Rebinding the row that holds the tracked video clears the tracker, since reset stops it.
			if (lastVideo == mVideo)
				lastVideo = null;
			mVideo.setVideoUrl(result.video.videoPath);
			mVideo.setVideoThumbnail(Uri.parse(result.video.coverPath));
			mVideo.reset();
			// A click calls paly on a different tracked video, if there is one, before playing
			// this one and recording it as the tracked video.
			mVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 终止自己之外的
					if (lastVideo != null && lastVideo != mVideo) {
						lastVideo.paly();
					}
					mVideo.paly();
					lastVideo = mVideo;
				}
			});
		} else {
			// One picture shows in the single image view and opens the browser at index 0; two or
			// more go into the grid, e.g. 3 pictures show the grid and hide the single image; none
			// hides both.
			if (result.pics.size() == 1) {
				mContentImgae.setImageURI(Uri
						.parse(result.pics.get(0).getPath()));
				mContentImgae.setVisibility(View.VISIBLE);
				GridView.setVisibility(View.GONE);
				mContentImgae.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("position", 0);
						b.putInt("rolenum", 1);
						b.putSerializable("images", result.pics);
						Common.openActivity(context,
								ImageBrowserActivity_.class, b);
					}
				});
			} else if (result.pics.size() > 1) {
				// A new adapter is built on every bind, because the grid's pictures change with
				// the item.
				adapter = new WArrayAdapter<>(context, result.pics,
						new PhotosViewHolder(0));
				GridView.setAdapter(adapter);
				GridView.setVisibility(View.VISIBLE);
				mContentImgae.setVisibility(View.GONE);
			} else {
				mContentImgae.setVisibility(View.GONE);
				GridView.setVisibility(View.GONE);
			}
		}

		mMessage.setText(result.content);
		mFlowerNum.setSelected(result.liked);
		mFlowerNum.setText(result.likenum + "");
		// The endpoint follows the current liked flag: liked sends a/cancelLike, otherwise a/like.
		// The flag and count change only when RegisterTask sees success.
		mFlowerNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> parameters = new HashMap();
				parameters.put("pid", result.id);
				if (result.liked) {
					toDoNetWork("a/cancelLike", parameters);
				} else
					toDoNetWork("a/like", parameters);
			}
		});

		mReplyNum.setText(result.replynum + "");
		mToReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// 回复
				replyMessage = new ReplyMessage(context);
				replyMessage.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				replyMessage
						.setOnSendLisenter(new onSendListener() {

							@Override
							public void onSend(final String message) {
								replyTask task = new replyTask();
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("content", message);
								params.put("pid", result.id);
								task.init(context, params, true);
								task.execute();

							}
						});
			}
		});
		mToChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 聊天
				if (UserInfoManager.getUserInfoInstance().getUid() != result.userinfo.uid) {
					Bundle b = new Bundle();
					b.putInt("userId", result.userinfo.uid);
					b.putString("nickName", result.userinfo.username);
					Common.openActivity(context, ChatActivity_.class, b);
				} else {
					ToastUtil.showShort("你不能和自己聊天");
				}
			}
		});
		mToShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享
				ActionSheet menuView = new ActionSheet(mContext,
						result.userinfo.uid, new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.btn_one:
									if (result.userinfo.uid == UserInfoManager
											.getUserInfoInstance().getUid()) {
										// 删除
										parameters.clear();
										// The shared map is cleared before each use so keys from
										// an earlier action do not carry into this request.
										parameters.put("pids", result.id);
										toDoDeleteNetWork("a/deleteDS",
												parameters);
									} else {
										// 举报
										parameters.clear();
										parameters.put("id", result.id);
										// Passing true makes AccusationTask show the report
										// message rather than the block message.
										parameters.put("type", 1);
										toDoAccusationNetWork("a/accusation",
												parameters, true);
									}
									break;
								case R.id.btn_two:
									// 拉黑
									parameters.clear();
									parameters.put("targetUid",
											result.userinfo.uid);
									toDoAccusationNetWork("a/defriend",
											parameters, false);
									break;

								case R.id.img_share_sina:
									// 新浪分享
									ShareUtils
											.share(mContext, SinaWeibo.NAME,
													result.content);
									break;
								case R.id.img_share_qq:
									// QQ分享
									ShareUtils.share(mContext, QQ.NAME,
											result.content);
									break;
								case R.id.img_share_wechat:
									// 微信分享
									ShareUtils.share(mContext, Wechat.NAME,
											result.content);
									break;
								default:
									break;
								}
							}
						});
				menuView.show();
			}
		});
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getViewType(Object object) {
		DynamicModel model = (DynamicModel) object;
		// A nonzero video id selects layout 0 (video); e.g. a video id of 0 gives 1, the image
		// layout.
		return model.video.id != 0 ? 0 : 1;
	}

	@Override
	public View inflate(final LayoutInflater inflater, ViewGroup parent,
			final int viewType) {
		// Created once per inflated row and reused by the share sheet's delete, report and block
		// actions.
		parameters = new HashMap();
		View view;
		if (viewType == 0) {
			view = inflater.inflate(R.layout.adapter_userdaynmic_video, null);
			mVideo = (VideoPalyView) view.findViewById(R.id.sl_video);
		} else {
			view = inflater.inflate(R.layout.adapter_userdaynmic_image, null);
			mContentImgae = (SimpleDraweeView) view
					.findViewById(R.id.sdv_imageview);
			GridView = (ShowAllGridView) view.findViewById(R.id.sgv_user_album);
		}
		// A row click opens the detail screen that matches the layout, passing the item result
		// holds at click time.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				if (viewType == 0) {
					bundle.putSerializable("Dynamic", result);
					Common.openActivity(mContext,
							DynamicDetailVideoActivity_.class, bundle);
				} else {
					bundle.putSerializable("Dynamic", result);
					Common.openActivity(mContext,
							DynamicDetailPicActivity_.class, bundle);
				}

			}
		});
		mMessage = (TextView) view.findViewById(R.id.tv_message);
		mFlowerNum = (TextView) view.findViewById(R.id.tv_flower_num);
		mReplyNum = (TextView) view.findViewById(R.id.tv_reply_num);
		mSendFlower = view.findViewById(R.id.ll_send_flower);
		mToReply = view.findViewById(R.id.ll_reply);
		mToChat = view.findViewById(R.id.ll_chat);
		mToShare = view.findViewById(R.id.ll_share);
		return view;
	}

	private Map<String, Object> parameters;

	/**
	 * 喜欢/取消 喜欢
	 * 
	 * @param urlStr
	 * @param parameters
	 */
	public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
		// The like listener builds a new map on each click, and that map is passed straight to the
		// task.
		RegisterTask requst = new RegisterTask(urlStr);
		requst.init(mContext, parameters, false);
		requst.execute();
	}

	/**
	 * 删除动态
	 * 
	 * @param urlStr
	 * @param parameters
	 */
	public void toDoDeleteNetWork(String urlStr, Map<String, Object> parameters) {
		DeleteTask requst = new DeleteTask(urlStr);
		requst.init(mContext, parameters, true);
		requst.execute();
	}

	public void toDoAccusationNetWork(String urlStr,
			Map<String, Object> parameters, boolean isAccusation) {
		AccusationTask requst = new AccusationTask(urlStr, isAccusation);
		requst.init(mContext, parameters, true);
		requst.execute();
	}

	/**
	 * Shows a report or block confirmation when the code is 1; isAccusation picks which text.
	 */
	public class AccusationTask extends AsyncHandle {
		private boolean isAccusation;
		private String urlStr;

		public AccusationTask(String urlStr, boolean isAccusation) {
			this.urlStr = urlStr;
			this.isAccusation = isAccusation;
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				if (isAccusation)
					ToastUtil.showShort("举报成功");
				else
					ToastUtil.showShort("拉黑成功");

			}

		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters,0);
		}
	}

	public class DeleteTask extends AsyncHandle {
		private String urlStr;
		/**
		 * This field initializer runs at construction, so it captures the item bound when the
		 * action was chosen; a later rebind cannot change which item is removed.
		 */
		private final DynamicModel target = result;

		public DeleteTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				ToastUtil.showShort("删除成功");
				// Removal uses the captured model; post queues deleteRun on the message queue of
				// this row's text view.
				list.remove(target);
				mMessage.post(deleteRun);
			}

		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters,0);
		}
	}

	public class RegisterTask extends AsyncHandle {
		private String urlStr;
		/**
		 * Captures the item at construction so the toggle applies to the item that was clicked,
		 * even after the row is rebound.
		 */
		private final DynamicModel target = result;

		public RegisterTask(String urlStr) {
			this.urlStr = urlStr;
		}

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				// The outcome is read from the model's current flag: an unliked item becomes liked
				// with likenum going from 5 to 6, and a liked one becomes unliked with 5 going to
				// 4.
				if (!target.liked) {
					ToastUtil.showShort("送花成功");
					target.likenum++;
					target.liked = true;
				} else {
					ToastUtil.showShort("取消成功");
					target.likenum--;
					target.liked = false;
				}
				// The views are updated only if this holder still shows the same model; otherwise
				// only the model changes, and its next bind displays it.
				if (target == result) {
					mFlowerNum.setSelected(target.liked);
					mFlowerNum.setText(target.likenum + "");
				}
			} else {
				// On failure the flag only picks which error toast to show, and the model stays
				// unchanged.
				if (!target.liked) {
					ToastUtil.showShort("送花失败");
				} else {
					ToastUtil.showShort("取消失败");
				}
			}

		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest(urlStr, parameters,0);
		}
	}

	class replyTask extends AsyncHandle {
		private final DynamicModel target = result;

		@Override
		protected void handleData(JSONObject json,
				Map<String, Object> parameters) throws JSONException {
			if (1 == code) {
				// Adds one to the captured model's count for each successful reply.
				target.replynum = target.replynum + 1;
				if (target == result)
					mReplyNum.setText(target.replynum + "");
			}

		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("a/reply", parameters);
		}

	}
}
