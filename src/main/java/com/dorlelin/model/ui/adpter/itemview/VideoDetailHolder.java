/*
 * Builds and fills one row view for a video post taken from a list of DynamicModel items. It also
 * wires the row's controls to open screens, pay roses to unlock a video, like, reply, delete,
 * report, block and share. inflate must run before bind, because bind writes into the views and
 * the shared parameters map that inflate creates. bind stores the current item in result, and
 * click handlers read result at click time. The inner AsyncHandle tasks send a request through
 * WebSyncApi.submitrequest and, when the response code is 1, update the item and views in
 * handleData. The static lastVideo and replyMessage are shared by every holder.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.BuyRoseListActivity_;
import com.dorlelin.model.ui.ChatActivity_;
import com.dorlelin.model.ui.DynamicDetailVideoActivity_;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ShareUtils;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.VideoPalyView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视屏item构建类
 */
public class VideoDetailHolder implements SingleWonder<DynamicModel, VideoDetailHolder> {

    public SimpleDraweeView mAvatar;
    /**
     * Posted on the container after a successful delete; newInstance hands it to each new holder,
     * so all copies share the same callback.
     */
    public Runnable mRunable;
    /**
     * Static, so getReplyMessage on any holder returns the popup most recently opened from any
     * row.
     */
    protected static ReplyMessage replyMessage;
    private TextView mUserName;
    private TextView mCity;
    private TextView mTime;
    private VideoPalyView mVideo;
    private TextView mMessage;
    private TextView mFlowerNum;
    private TextView mReplyNum;
    private View mToReply;
    private View mToChat;
    private View mToMore;
    private Context mContext;
    /**
     * Item currently bound. Handlers and SendRoseTask read it when they run, not when they were
     * created, so after a rebind they act on the new item.
     */
    private DynamicModel result;
    private int replyNum;
    private LinearLayout mContainer;
    private ImageView iv_vip;
    /**
     * The list passed to bind, kept so DeleteTask can remove the deleted item from it.
     */
    private List<DynamicModel> list;

    /**
     * Shared by all holders: the video view most recently started through paly, or null.
     */
    public static VideoPalyView lastVideo;

    private UserInfoDPB userInfoDPB;

    private Map<String, Object> parameters;

    public ReplyMessage getReplyMessage() {
        return replyMessage;
    }

    @Override
    public VideoDetailHolder newInstance() {
        // Passes mRunable on so holders made by this factory keep the delete callback.
        return new VideoDetailHolder(mRunable);
    }

    public VideoDetailHolder(Runnable runnable) {
        mRunable = runnable;
    }

    public VideoDetailHolder() {
    }


    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View view;
        view = inflater.inflate(R.layout.adapter_video_item, null);

        mContainer = (LinearLayout) view.findViewById(R.id.container_layout);

        mAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_useravatar);

        mVideo = (VideoPalyView) view.findViewById(R.id.sl_video);

        mUserName = (TextView) view.findViewById(R.id.tv_user_name);
        mCity = (TextView) view.findViewById(R.id.tv_user_city);
        mTime = (TextView) view.findViewById(R.id.tv_user_time);
        mMessage = (TextView) view.findViewById(R.id.tv_message);
        mFlowerNum = (TextView) view.findViewById(R.id.tv_flower_num);
        mReplyNum = (TextView) view.findViewById(R.id.tv_reply_num);

        mToReply = view.findViewById(R.id.ll_reply);
        mToChat = view.findViewById(R.id.ll_chat);
        mToMore = view.findViewById(R.id.ll_more);


        iv_vip = (ImageView) view.findViewById(R.id.iv_vip);

        // Looked up once here; the video click check and the rose balance test use this instance,
        // while other handlers call getUserInfoInstance again at click time.
        userInfoDPB = UserInfoManager.getUserInfoInstance();

        // One map per holder, shared by the "more" actions; they clear it before filling it.
        parameters = new HashMap<String, Object>();
        return view;
    }

    @Override
    public void bind(final Context context, final int position, final List<DynamicModel> list) {
        mContext = context;
        result = list.get(position);
        this.list = list;
        mAvatar.setImageURI(Uri.parse(result.userinfo.avatarm));
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                UserInfoDPB userInfoDPB = UserInfoManager.getUserInfoInstance();
                // type 1 is added only when the profile belongs to the viewer.
                if (userInfoDPB.getUid() == result.userinfo.uid) {
                    bundle.putInt("type", 1);
                }
                bundle.putInt("uid", result.userinfo.uid);
                Common.openActivity(context, UserInfoActivity_.class, bundle);
            }
        });
        // Bound views may be recycled from a row that was playing, so tracking of this view is
        // dropped and the view is reset before it shows this item.
        if (lastVideo == mVideo) {
            lastVideo = null;
        }
        mVideo.setVideoUrl(result.video.videoPath);
        mVideo.setVideoThumbnail(Uri.parse(result.video.coverPath));
        mVideo.reset();
        mVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A video that is not bought and not posted by the viewer opens a cost dialog
                // first; otherwise it plays at once.
                if (!result.isbuyed && result.userinfo.uid != userInfoDPB.getUid()) {
                    TipDialog.getDialog(
                            mContext,
                            "亲，查看该视频需要消耗" + result.video.flowernum + "朵玫瑰"
                                    + "，当前玫瑰" + UserInfoManager.getUserInfoInstance().getFlowernum() + "朵。",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    // Equal balance is enough: a balance of 5 against a price of 5
                                    // sends the request, while 3 against 5 opens a second dialog
                                    // leading to the rose shop.
                                    if (userInfoDPB.getFlowernum() >= result.video.flowernum) {
                                        Map<String, Object> parameters = new HashMap<String, Object>();
                                        parameters.put("targetUid", result.userinfo.uid);
                                        parameters.put("flowernum", result.video.flowernum);
                                        parameters.put("postid", result.id);
                                        // On success SendRoseTask marks the item bought and starts
                                        // playback, so the next tap skips the dialog.
                                        toDoSendRoseNetWork("a/sendFlower", parameters);
                                    } else {
                                        TipDialog.getDialog(mContext, "亲，您的玫瑰数量不足，请到商城点击购买!",
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        Common.openActivity(mContext, BuyRoseListActivity_.class);
                                                    }
                                                }, null).show();
                                    }
                                }
                            }, null).show();
                } else {
                    // paly is first called on the other tracked view, if there is one, before this
                    // view is started and becomes the tracked one.
                    if (lastVideo != null && lastVideo != mVideo) {
                        lastVideo.paly();
                    }
                    mVideo.paly();
                    lastVideo = mVideo;
                }
            }
        });
        mUserName.setText(result.userinfo.username);
        // sex 0 leaves the name unselected; any other value selects it.
        if (result.userinfo.sex == 0) {
            mUserName.setSelected(false);
        } else {
            mUserName.setSelected(true);
        }
        // Non-VIPs hide the badge; VIPs show it, enabled for yearly VIPs and disabled otherwise,
        // so its state tells the two apart.
        if (result.userinfo.isvip == true) {
            iv_vip.setVisibility(View.VISIBLE);
            if (result.userinfo.isyearvip == true) {
                iv_vip.setEnabled(true);
            } else {
                iv_vip.setEnabled(false);
            }
        } else {
            iv_vip.setVisibility(View.GONE);
        }

        if (Common.empty(result.location)) {
            mCity.setVisibility(View.GONE);

        } else {
            mCity.setText(result.location);
            mCity.setVisibility(View.VISIBLE);

        }
        mTime.setText(Common.sgmdate("MM.dd HH:mm", result.dateline, true));
        mMessage.setText(result.content);
        mFlowerNum.setSelected(result.liked);
        mFlowerNum.setText(result.likenum + "");
        mFlowerNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The liked state at click time picks the endpoint. RegisterTask records the same
                // state, so its toast and count change match the request sent.
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("pid", result.id);
                if (result.liked) {
                    toDoNetWork("a/cancelLike", parameters);
                } else {
                    toDoNetWork("a/like", parameters);
                }
            }
        });
        replyNum = result.replynum;
        mReplyNum.setText(replyNum + "");

        mToReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each click makes a new popup and replaces the static reference. Its send
                // callback posts the reply for whatever item is bound when the user sends.
                replyMessage = new ReplyMessage(context);
                replyMessage.showAtLocation(arg0, Gravity.BOTTOM, 0, 0);
                replyMessage.setOnSendLisenter(new ReplyMessage.onSendListener() {

                    @Override
                    public void onSend(String content) {
                        replyTask task = new replyTask();
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("content", content);
                        parameters.put("pid", result.id);
                        task.init(context, parameters, true);
                        task.execute();
                    }
                });

            }
        });

        mToChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat opens only for another user's post; your own post shows a toast instead.
                if (UserInfoManager.getUserInfoInstance().getUid() != result.userinfo.uid) {
                    Bundle b = new Bundle();
                    b.putInt("userId", result.userinfo.uid);
                    b.putString("nickName", result.userinfo.username);
                    Common.openActivity(mContext, ChatActivity_.class, b);
                } else {
                    ToastUtil.showShort("你不能和自己聊天");
                }
            }
        });
        mToMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheet share = new ActionSheet(mContext, result.userinfo.uid, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btn_one:
                                // btn_one deletes the post when it is the viewer's own, and
                                // otherwise reports it with type 1.
                                if (result.userinfo.uid == UserInfoManager.getUserInfoInstance().getUid()) {
                                    // The shared map still holds keys from the previous action, so
                                    // it is cleared before each request.
                                    parameters.clear();
                                    parameters.put("pids", result.id);
                                    toDoDeleteNetWork("a/deleteDS", parameters);
                                } else {
                                    parameters.clear();
                                    parameters.put("id", result.id);
                                    parameters.put("type", 1);
                                    toDoAccusationNetWork("a/accusation", parameters, true);
                                }
                                break;
                            case R.id.btn_two:
                                // 拉黑
                                parameters.clear();
                                parameters.put("targetUid", result.userinfo.uid);
                                toDoAccusationNetWork("a/defriend", parameters, false);
                                break;
                            case R.id.img_share_sina:
                                // Each share target receives only the post's text content.
                                ShareUtils.share(mContext, SinaWeibo.NAME, result.content);
                                break;
                            case R.id.img_share_qq:
                                ShareUtils.share(mContext, QQ.NAME, result.content);
                                break;
                            case R.id.img_share_wechat:
                                ShareUtils.share(mContext, Wechat.NAME, result.content);
                                break;
                            default:
                                break;
                        }
                    }
                });
                share.show();
            }
        });
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putSerializable("UserInfo", result.userinfo);
                b.putSerializable("Dynamic", result);
                // The whole row opens the detail screen and passes the user info and the post as
                // serializable extras.
                Common.openActivity(context, DynamicDetailVideoActivity_.class, b);
            }
        });


    }

    /**
     * 喜欢的网络请求
     *
     * @param urlStr
     * @param parameters
     */
    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(mContext, parameters, false);
        requst.execute();
    }

    /**
     * 送花
     *
     * @param urlStr
     * @param parameters
     */
    public void toDoSendRoseNetWork(String urlStr, Map<String, Object> parameters) {
        SendRoseTask requst = new SendRoseTask(urlStr);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    /**
     * 删除
     *
     * @param urlStr
     * @param parameters
     */
    public void toDoDeleteNetWork(String urlStr, Map<String, Object> parameters) {
        DeleteTask requst = new DeleteTask(urlStr);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    /**
     * 举报，拉黑
     *
     * @param urlStr
     * @param parameters
     */
    public void toDoAccusationNetWork(String urlStr, Map<String, Object> parameters, boolean isAccusation) {
        AccusationTask requst = new AccusationTask(urlStr, isAccusation);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    /**
     * Shared by report and block. isAccusation only chooses which success toast appears, and a
     * code other than 1 shows nothing.
     */
    public class AccusationTask extends AsyncHandle {

        private String urlStr;

        private boolean isAccusation;

        public AccusationTask(String urlStr, boolean isAccusation) {
            this.urlStr = urlStr;
            this.isAccusation = isAccusation;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // A code of 1 counts as success in every task here.
            if (1 == code) {
                if (isAccusation) {
                    ToastUtil.showShort("举报成功");
                } else {
                    ToastUtil.showShort("拉黑成功");
                }
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }
    }

    public class DeleteTask extends AsyncHandle {
        /**
         * Captured when the task is built, so the removal targets the post that was deleted even
         * if the holder is rebound before the response.
         */
        private final DynamicModel item = result;
        private String urlStr;

        public DeleteTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                ToastUtil.showShort("删除成功");
                // The item is removed from the shared list first, then mRunable is posted to the
                // container's message queue.
                list.remove(item);
                mContainer.post(mRunable);

            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }
    }

    /**
     * Serves both like and cancel. The outcome follows the liked state when the request was made.
     */
    public class RegisterTask extends AsyncHandle {
        private String urlStr;
        /**
         * Both the item and the requested state are fixed at construction, so the outcome matches
         * the request even after a rebind.
         */
        private final DynamicModel item = result;
        private final boolean like = !result.liked;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                // On success the local state is set to the requested one. Example: likenum 5 and
                // not liked becomes 6 and liked.
                if (like) {
                    ToastUtil.showShort("送花成功");
                } else {
                    ToastUtil.showShort("取消成功");
                }
                // The guard stops a count from moving a second time when the item already has the
                // requested state.
                if (item.liked != like) {
                    item.likenum += like ? 1 : -1;
                    item.liked = like;
                }
                // The views are refreshed only while the holder still shows the same item; a
                // rebound holder keeps the other item's numbers.
                if (item == result) {
                    mFlowerNum.setSelected(item.liked);
                    mFlowerNum.setText(item.likenum + "");
                }
            } else {
                if (like) {
                    ToastUtil.showShort("送花失败");
                } else {
                    ToastUtil.showShort("取消失败");
                }
            }

        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }

    }

    /**
     * Unlike the other tasks, it captures nothing: it reads result and mVideo when the response
     * arrives.
     */
    public class SendRoseTask extends AsyncHandle {

        private String urlStr;

        public SendRoseTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                result.isbuyed = true;
                // This uses the same hand-over as the video click: paly is called on the other
                // tracked view, then this one starts and is tracked.
                if (lastVideo != null && lastVideo != mVideo) {
                    lastVideo.paly();
                }
                mVideo.paly();
                lastVideo = mVideo;
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }

    }

    /**
     * Captures the item at creation and calls the two-argument submitrequest with the fixed reply
     * endpoint.
     */
    class replyTask extends AsyncHandle {
        private final DynamicModel item = result;

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest("a/reply", parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                // For example, replynum 3 becomes 4; the label shows 4 only if this holder still
                // shows the same item.
                item.replynum = item.replynum + 1;
                if (item == result) {
                    mReplyNum.setText(item.replynum + "");
                }
            }
        }

    }


}
