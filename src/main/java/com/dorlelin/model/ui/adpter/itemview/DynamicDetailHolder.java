/*
 * Binds one post from a list to a row view and wires the row's taps to other screens or to server
 * requests. A row is made by newInstance, then inflate runs once to find the child views, then
 * bind runs for each post the row shows, so inflate must run before bind. The result field holds
 * the post bound last. Each request task copies it when the task is created, so a like, reply or
 * delete that returns after the row was rebound still changes the post it was sent for. It only
 * updates the views if the row still shows that post. A successful delete removes the post from
 * the list and posts the constructor's Runnable.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.dialogs.ReplyMessage.onSendListener;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.ChatActivity_;
import com.dorlelin.model.ui.DynamicDetailPicActivity_;
import com.dorlelin.model.ui.ImageBrowserActivity_;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ShareUtils;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.ShowAllGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailHolder implements SingleWonder<DynamicModel, DynamicDetailHolder> {
	
	public SimpleDraweeView	mAvatar;
	private TextView mUserName, mCity, mTime, mMessage, mFlowerNum, mReplyNum,gif;
	private View mSendFlower, mToReply, mToChat, mToShare;
	private SimpleDraweeView mContentImgae;
	private ImageView iv_vip;
	private ShowAllGridView	GridView;
	private RelativeLayout rlSingle;
	private Context mContext;
	/**
	 * Static, so it is shared by all holders. Each reply tap on any row replaces it, and
	 * getReplyMessage returns the dialog opened last, or null before any tap.
	 */
	private static ReplyMessage	replyMessage;
	private LinearLayout mContainer;
	/**
	 * Given to every copy made by newInstance. DeleteTask posts it on the row after removing a
	 * post from the list, so the owner can react to the removal.
	 */
	private Runnable mRunable;
	
	/**
	 * Rebuilt only when the bound post has more than one picture; otherwise it keeps its last
	 * value.
	 */
	private WArrayAdapter<UserPhotoBean, PhotosViewHolder> adapter = null;
	
	public DynamicDetailHolder() {
	}
	public DynamicDetailHolder(Runnable runnable) {
		this.mRunable = runnable;
	}
	public ReplyMessage getReplyMessage() {
		return replyMessage;
	}
	@Override
	public DynamicDetailHolder newInstance() {
		// Passes the same Runnable on, so every row made from this holder reports deletions the
		// same way.
		return new DynamicDetailHolder(mRunable);
	}
	
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_daynmic_item, null);
		mContainer = (LinearLayout) view.findViewById(R.id.container_layout);
		mAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_useravatar);
		mContentImgae = (SimpleDraweeView) view.findViewById(R.id.sdv_imageview);
		rlSingle = (RelativeLayout) view.findViewById(R.id.rl_single);
		gif = (TextView) view.findViewById(R.id.pic_type);
		mUserName = (TextView) view.findViewById(R.id.tv_user_name);
		mCity = (TextView) view.findViewById(R.id.tv_user_city);
		mTime = (TextView) view.findViewById(R.id.tv_user_time);
		mMessage = (TextView) view.findViewById(R.id.tv_message);
		mFlowerNum = (TextView) view.findViewById(R.id.tv_flower_num);
		mReplyNum = (TextView) view.findViewById(R.id.tv_reply_num);
		mSendFlower = view.findViewById(R.id.ll_send_flower);
		mToReply = view.findViewById(R.id.ll_reply);
		mToChat = view.findViewById(R.id.ll_chat);
		mToShare = view.findViewById(R.id.ll_share);
		iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
		GridView = (ShowAllGridView) view.findViewById(R.id.sgv_user_album);
		// Built in inflate, so it exists before any share-sheet tap; bind never replaces it.
		parameters = new HashMap<String, Object>();
		return view;
	}
	private DynamicModel	result;
	private List<DynamicModel> list;
	@Override
	public void bind(final Context context, int position, List<DynamicModel> list) {
		mContext = context;
		// Rebinding overwrites result and list. The click handlers read result when tapped, so
		// they act on the post shown at that moment, not the one shown when the listener was set.
		result = list.get(position);
		this.list = list;
		mAvatar.setImageURI(Uri.parse(result.userinfo.avatarm));
		mAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				UserInfoDPB userInfoInstance = UserInfoManager.getUserInfoInstance();
				userInfoInstance.getUid();
				// Compares the logged-in uid with the poster's uid. Only for the viewer's own
				// profile does the bundle carry type 1; otherwise the profile screen gets just the
				// uid.
				if(userInfoInstance.getUid()==result.userinfo.uid){
					bundle.putInt("type", 1);
				}
				bundle.putInt("uid", result.userinfo.uid);
				Common.openActivity(context, UserInfoActivity_.class, bundle);
			}
		});
		mUserName.setText(result.userinfo.username);
		// The name is selected only when sex is 1; any other value leaves it unselected.
		mUserName.setSelected(result.userinfo.sex == 1);
		// The layout depends on the picture count. One picture shows the single image, with the
		// badge when it is a GIF. Two or more fill the grid through a new adapter. None hides
		// both.
		if (result.pics.size() == 1) {
			UserPhotoBean pBean = result.pics.get(0);
			if(pBean.isGif){
				gif.setVisibility(View.VISIBLE);
			}else{
				gif.setVisibility(View.GONE);
			}
			mContentImgae.setImageURI(Uri.parse(pBean.getPath()));
			rlSingle.setVisibility(View.VISIBLE);
			GridView.setVisibility(View.GONE);
			mContentImgae.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					// The browser opens at index 0 of the full list, which here holds exactly this
					// one picture.
					b.putInt("position", 0);
					b.putInt("rolenum", 1);
					b.putSerializable("images", result.pics);
					Common.openActivity(context, ImageBrowserActivity_.class, b);
				}
			});
		} else if (result.pics.size() > 1) {
			adapter = new WArrayAdapter<UserPhotoBean,PhotosViewHolder>(context,result.pics,new PhotosViewHolder(0));
			GridView.setAdapter(adapter);
			GridView.setVisibility(View.VISIBLE);
			rlSingle.setVisibility(View.GONE);
		} else {
			rlSingle.setVisibility(View.GONE);
			GridView.setVisibility(View.GONE);
		}
		// The badge shows only for VIP users, and its enabled state marks yearly VIPs. For
		// example, isvip true and isyearvip false gives a visible but disabled icon.
		if (result.userinfo.isvip) {
			iv_vip.setVisibility(View.VISIBLE);
			if (result.userinfo.isyearvip) {
				iv_vip.setEnabled(true);
			} else {
				iv_vip.setEnabled(false);
			}
		} else {
			iv_vip.setVisibility(View.GONE);
		}
		// An empty location hides the city view; otherwise the city view is filled and made
		// visible again, since an earlier bind of this row may have hidden it.
		if (Common.empty(result.location)){
			mCity.setVisibility(View.GONE);
		}else {
			mCity.setText(result.location);
			mCity.setVisibility(View.VISIBLE);
		}
		mTime.setText(Common.sgmdate("MM.dd HH:mm", result.dateline, true));
		mMessage.setText(result.content);
		mFlowerNum.setSelected(result.liked);
		mFlowerNum.setText(result.likenum+"");
		mSendFlower.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,Object> parameters = new HashMap<String, Object>();
				parameters.put("pid", result.id);
				// The endpoint is chosen from liked at tap time: a liked post sends cancelLike and
				// an unliked one sends like, both with the post id as pid. RegisterTask then flips
				// the local state on success.
				if(result.liked){
					toDoNetWork("a/cancelLike", parameters);
				}else{
					toDoNetWork("a/like", parameters);
				}
			}
		});
		mReplyNum.setText(result.replynum+"");
		mToReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap and stored in the static field, replacing any
				// earlier one.
				replyMessage = new ReplyMessage(context);
				replyMessage.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				replyMessage.setOnSendLisenter(new onSendListener() {
					@Override
					public void onSend(String message) {
						// The task is created inside onSend, so it copies the post the holder is
						// bound to when the message is sent.
						replyTask task = new replyTask();
						Map<String,Object> params = new HashMap<String, Object>();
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
				UserInfoDPB userInfoInstance = UserInfoManager.getUserInfoInstance();
				// Chat opens only with another user; tapping chat on the viewer's own post shows a
				// toast instead.
				if (userInfoInstance.getUid() != result.userinfo.uid) {
					Bundle b = new Bundle();
					b.putInt("userId", result.userinfo.uid);
					b.putString("nickName", result.userinfo.username);
					Common.openActivity(mContext, ChatActivity_.class, b);
				}else{
					ToastUtil.showShort("你不能和自己聊天");
				}
			}
		});
		mToShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionSheet share = new ActionSheet(mContext, result.userinfo.uid,new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The button id decides the action. btn_one deletes the post when the
						// viewer wrote it (key pids) and otherwise reports it (id plus type 1).
						// btn_two defriends the poster, and the three share icons pass the post
						// text to ShareUtils under the chosen platform name.
						switch (view.getId()) {
						case R.id.btn_one:
							if(result.userinfo.uid == UserInfoManager.getUserInfoInstance().getUid()){
								// Clearing first matters because the map is shared: without it, a
								// delete after a report would also send the leftover id and type
								// keys.
								parameters.clear();
								parameters.put("pids", result.id);
								toDoDeleteNetWork("a/deleteDS", parameters);
							}else{
								parameters.clear();
								parameters.put("id", result.id);
								parameters.put("type", 1);
								toDoAccusationNetWork("a/accusation", parameters, true);
							}
							break;
						case R.id.btn_two:
							parameters.clear();
							parameters.put("targetUid", result.userinfo.uid);
							toDoAccusationNetWork("a/defriend", parameters, false);
							break;
						case R.id.img_share_sina:
							ShareUtils.share(mContext,SinaWeibo.NAME,result.content);
							break;
						case R.id.img_share_qq:
							ShareUtils.share(mContext,QQ.NAME,result.content);
							break;
						case R.id.img_share_wechat:
							ShareUtils.share(mContext,Wechat.NAME,result.content);
							break;
						default:
							break;
				      }
				    }
				});
				share.show();
			}
		});
		mContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("Dynamic", result);
				Common.openActivity(context, DynamicDetailPicActivity_.class, b);
			}
		});
	}
	
	/**
	 * Posts a reply to a/reply. On code 1 it adds one to replynum of the post copied at creation,
	 * so 3 becomes 4, and it updates the count view only if the row still shows that post.
	 */
	class replyTask extends AsyncHandle{
		private final DynamicModel model = result;

	    @Override
	    protected void handleData(JSONObject json,
	    		Map<String, Object> parameters) throws JSONException {
	        if(1==code){
	        	model.replynum+=1;
	        	if (model == result)
	        		mReplyNum.setText(model.replynum + "");
	        }
	    }
	    @Override
	    protected String runTask(Map<String, Object> parameters) {
	        return WebSyncApi.submitrequest("a/reply",parameters);
	    }
	}
	/**
	 * Each helper builds a new one-shot task for the URL and runs it with the holder's current
	 * context, so quick repeated taps send separate requests.
	 */
	public void toDoNetWork(String urlStr,Map<String,Object> parameters){
    	RegisterTask requst = new RegisterTask(urlStr);
    	requst.init(mContext, parameters, false);
    	requst.execute();
	}
	public void toDoDeleteNetWork(String urlStr,Map<String,Object> parameters){
		DeleteTask requst = new DeleteTask(urlStr);
    	requst.init(mContext, parameters,true);
    	requst.execute();
	}
	public void toDoAccusationNetWork(String urlStr,Map<String,Object> parameters,boolean isAccusation){
		AccusationTask requst = new AccusationTask(urlStr,isAccusation);
    	requst.init(mContext, parameters,true);
    	requst.execute();
	}
	/**
	 * The post removed from list on success is the one bound when the task was built, so a row
	 * rebound in the meantime still removes the right entry.
	 */
	public class DeleteTask extends AsyncHandle {
		private String	urlStr;
		private final DynamicModel model = result;

		public DeleteTask(String url) {
			urlStr = url;
		}
		
	    @Override
	    protected void handleData(JSONObject json,Map<String,Object> parameters) throws JSONException {
	    	// On success the post the request was sent for is removed from the adapter's list. mRunable is then
	    	// posted on the row's view, so it runs on the UI thread after the removal.
	    	if (1 == code) {
	    		ToastUtil.showShort("删除成功");
	            list.remove(model);
	            mContainer.post(mRunable);
	        }
	    }
	    @Override
		protected String runTask(Map<String,Object> parameters) {
	        return WebSyncApi.submitrequest(urlStr,parameters,0);
	    }
	}
	/**
	 * Handles both reporting and defriending. They share the request path and differ only in the
	 * success toast, which isAccusation picks; a failed code shows nothing.
	 */
	public class AccusationTask extends AsyncHandle {
		private String	urlStr;
		private boolean isAccusation;

		public AccusationTask(String url,boolean accusation) {
			urlStr = url;
			isAccusation = accusation;
		}
		
	    @Override
	    protected void handleData(JSONObject json,Map<String,Object> parameters) throws JSONException {
	    	if (1 == code) {
	    		if(isAccusation){
		    		ToastUtil.showShort("举报成功");
	    		}else{
		    		ToastUtil.showShort("拉黑成功");
	    		}
	        }
	    }
	    @Override
		protected String runTask(Map<String,Object> parameters) {
	        return WebSyncApi.submitrequest(urlStr,parameters,0);
	    }
	}
	public class RegisterTask extends AsyncHandle {
		private String	urlStr;
		/**
		 * Copied when the like tap builds the task, so the response changes that post even if bind
		 * has since moved the row to another one.
		 */
		private final DynamicModel model = result;

		public RegisterTask(String url) {
			urlStr = url;
		}
		
	    @Override
	    protected void handleData(JSONObject json,Map<String,Object> parameters) throws JSONException {
	    	// The direction comes from the liked state of the tapped post when the response arrives,
	    	// not from the URL that was sent. On success liked flips and likenum moves by one, e.g. 4 and not liked
	    	// becomes 5 and liked. On failure both stay as they were and only the toast differs.
	    	if (1 == code) {
	    		if (!model.liked) {
	                ToastUtil.showShort("送花成功");
	                model.likenum+=1;
	                model.liked = true;
	            } else {
	                ToastUtil.showShort("取消成功");
	                model.likenum-=1;
	                model.liked = false;
	            }
	            // The views change only while the row still shows the liked post. Otherwise the
	            // model alone changes, and the next bind of that post shows the new count.
	            if (model == result) {
	                mFlowerNum.setSelected(model.liked);
	                mFlowerNum.setText(model.likenum+"");
	            }
	        } else {
	            if (!model.liked) {
	                ToastUtil.showShort("送花失败");
	            } else {
	                ToastUtil.showShort("取消失败");
	            }
	        }
	    }
	    @Override
		protected String runTask(Map<String,Object> parameters) {
	        return WebSyncApi.submitrequest(urlStr,parameters,0);
	    }
	}
	/**
	 * One map per holder, used only by the share sheet's requests and cleared before each one.
	 * Like and reply requests build their own maps instead.
	 */
	private Map<String,Object> parameters;
}
