/*
 * Shows one video post passed in through the intent as a list header, with a paged list of its
 * replies below it, and lets the viewer play the video, like or unlike, reply, chat, delete,
 * report, block or share. Each server call is an AsyncHandle subclass: runTask posts to an
 * endpoint, and handleData updates the header counters, the list or the screen when the response
 * code is 1. Paging uses currentPage and isReresh. onRefresh goes back to page 1 and raises the
 * flag, getTask reads the flag when it is built, and each page that carries replyList moves
 * currentPage forward. The static lastVideo is shared by every instance, so starting a video first
 * calls paly on a different view that was started earlier.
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
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.model.Reply;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.ReplyVideoDetailHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ShareUtils;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.ActionSheet;
import com.dorlelin.model.widget.PullRefreshView;
import com.dorlelin.model.widget.PullableListView;
import com.dorlelin.model.widget.VideoPalyView;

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
public class DynamicDetailVideoActivity extends HeaderActivity implements SwipeRefreshLayout.OnRefreshListener,
        PullableListView.OnLoadListener {
    /**
     * Static, so it is shared across every instance of this screen. It is reset to null when the
     * header is filled in, and onDestroy clears it only while it still points at this screen's
     * video.
     */
    public static VideoPalyView lastVideo;

    @ViewById(R.id.pull_layout)
    PullRefreshView mRefreshView;
    @ViewById(R.id.load_listview)
    PullableListView mListView;

    /**
     * The video view inside the header. Its click handler and SendRoseTask start it, and both
     * record it as lastVideo.
     */
    public VideoPalyView mVideo;
    private TextView mFlowerNum, mReplyNum;// 花儿，回复数
    private DynamicModel dynamic;
    /**
     * Counters seeded from the post. The tasks update these local copies, not the fields of
     * dynamic.
     */
    private int likenum, replynum;
    /**
     * True from onRefresh until that refresh's getTask gets a response or fails. While it is true,
     * onLoad does nothing.
     */
    private boolean isReresh;
    private ArrayList<Reply> mList = new ArrayList<Reply>();
    private WArrayAdapter<Reply, ReplyVideoDetailHolder> mAdapter;
    /**
     * Map shared by the rose, delete, report and block requests. Each handler clears it and
     * refills it before sending.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();

    protected ReplyMessage replyMessage;

    ArrayList<String> pics = new ArrayList<String>();
    /**
     * The page the next getCommodityList asks for. It starts at 1, onRefresh resets it to 1, and
     * getTask raises it after each response that contains replyList.
     */
    private int currentPage = 1;
    /**
     * The author's name, copied from the post so the chat screen can be opened with it.
     */
    private String username = "";
    /**
     * Page name reported to MobclickAgent. onResume and onPause must use the same value so start
     * and end pair up.
     */
    private final String mPageName = "DynamicDetailPageActivity";
    private ImageView iv_vip;


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after AndroidAnnotations binds the views. It reads the post from the "Dynamic" extra,
     * inflates adapter_video_item as the list header, fills it in, wires every header control, and
     * then starts the first reply load through intview.
     */
    @AfterViews
    void ininActivity() {
        Bundle bundle = getIntent().getExtras();
        // The extra must be a serialized DynamicModel under the key "Dynamic". Every handler below
        // reads this object.
        dynamic = (DynamicModel) bundle.getSerializable("Dynamic");
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(getString(R.string.reply_detail));
        mRefreshView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mListView.setLoadmoreVisible(true);
        // Inflated with no parent and added as a list header, so the post scrolls together with
        // its replies.
        final View view = LayoutInflater.from(this).inflate(R.layout.adapter_video_item, null);
        mVideo = (VideoPalyView) view.findViewById(R.id.sl_video);
        SimpleDraweeView mAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_useravatar);

        TextView mUserName = (TextView) view.findViewById(R.id.tv_user_name);
        TextView mCity = (TextView) view.findViewById(R.id.tv_user_city);
        TextView mTime = (TextView) view.findViewById(R.id.tv_user_time);
        TextView mMessage = (TextView) view.findViewById(R.id.tv_message);
        iv_vip = (ImageView) view.findViewById(R.id.iv_vip);

        mFlowerNum = (TextView) view.findViewById(R.id.tv_flower_num);
        mReplyNum = (TextView) view.findViewById(R.id.tv_reply_num);
        LinearLayout mSendFlower = (LinearLayout) view.findViewById(R.id.ll_send_flower);
        LinearLayout mToReply = (LinearLayout) view.findViewById(R.id.ll_reply);
        LinearLayout mToChat = (LinearLayout) view.findViewById(R.id.ll_chat);
        LinearLayout mToMore = (LinearLayout) view.findViewById(R.id.ll_more);
        // Clicks on the header that no child control handles open the author's profile by uid.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("uid", dynamic.userinfo.uid);
                Common.openActivity(DynamicDetailVideoActivity.this, UserInfoActivity_.class, b);
            }
        });
        mListView.addHeaderView(view);
        // The adapter is backed by mList itself, so getTask changes mList and then calls
        // notifyDataSetChanged.
        mAdapter = new WArrayAdapter<Reply, ReplyVideoDetailHolder>(this, mList, new ReplyVideoDetailHolder());
        mListView.setAdapter(mAdapter);


        if (bundle != null) {
            // Clears the shared reference, so the first play on this screen does not call paly on
            // a view left over from another instance.
            lastVideo = null;
            mVideo.setVideoUrl(dynamic.video.videoPath);
            mVideo.setVideoThumbnail(Uri.parse(dynamic.video.coverPath));
            mVideo.reset();

            mVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Playback is allowed right away when the post is bought or the viewer is its
                    // author. Anyone else first gets a dialog showing the rose price.
                    if (dynamic.isbuyed || dynamic.userinfo.uid == userInfoDPB.getUid()) {
                        // 播放本页上一个播放视频。
                        if (lastVideo != null) {
                            // A different, earlier started video gets paly before this one starts.
                            // If lastVideo is already this view, only mVideo.paly runs, once.
                            if (lastVideo != mVideo)
                                lastVideo.paly();
                        }
                        mVideo.paly();
                        lastVideo = mVideo;
                    } else {
                        TipDialog.getDialog(DynamicDetailVideoActivity.this, "亲，查看该视频需要消耗" + dynamic.video.flowernum + "朵玫瑰，当前玫瑰" + UserInfoManager.getUserInfoInstance().getFlowernum() + "朵。", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The balance check happens when the dialog is confirmed. For
                                // example, with a price of 10, a balance of 10 sends a/sendFlower,
                                // while a balance of 9 opens the shop prompt instead. SendRoseTask
                                // starts playback once the purchase succeeds.
                                if (userInfoDPB.getFlowernum() >= dynamic.video.flowernum) {
                                    parameters.clear();
                                    parameters.put("targetUid", dynamic.userinfo.uid);
                                    parameters.put("flowernum", dynamic.video.flowernum);
                                    parameters.put("postid", dynamic.id);
                                    toDoSendRoseNetWork("a/sendFlower", parameters);
                                } else {
                                    TipDialog.getDialog(DynamicDetailVideoActivity.this, "亲，您的玫瑰数量不足，请到商城点击购买!", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Common.openActivity(DynamicDetailVideoActivity.this, BuyRoseListActivity_.class);

                                        }
                                    }, null).show();
                                }

                            }
                        }, null).show();

                    }
                }

            });
            mAvatar.setImageURI(Uri.parse(dynamic.userinfo.avatars));
            // VIP users see the badge, and its enabled state tells yearly VIP (enabled) apart from
            // other VIP (disabled). Non-VIP users get no badge.
            if (dynamic.userinfo.isvip) {
                iv_vip.setVisibility(View.VISIBLE);
                if (dynamic.userinfo.isyearvip) {//年费VIP
                    iv_vip.setEnabled(true);
                } else {
                    iv_vip.setEnabled(false);
                }
            } else {
                iv_vip.setVisibility(View.GONE);
            }
            username = dynamic.userinfo.username;
            mUserName.setText(dynamic.userinfo.username);
            // Sex 0 leaves the name unselected and any other value selects it, so a selector can
            // style it.
            if (dynamic.userinfo.sex == 0) {
                mUserName.setSelected(false);
            } else {
                mUserName.setSelected(true);
            }
            if (Common.empty(dynamic.location)) {
                mCity.setVisibility(View.GONE);
            } else {
                mCity.setText(dynamic.location);
                mCity.setVisibility(View.VISIBLE);
            }
            // The post time is formatted by Common.sgmdate with the pattern "MM.dd HH:mm".
            mTime.setText(Common.sgmdate("MM.dd HH:mm", dynamic.dateline, true));
            mMessage.setText(dynamic.content);

            likenum = dynamic.likenum;
            replynum = dynamic.replynum;
            mFlowerNum.setSelected(dynamic.liked);
            mFlowerNum.setText(dynamic.likenum + "");
            mReplyNum.setText(dynamic.replynum + "");
        }


        // The endpoint is chosen from dynamic.liked at click time. A fresh local map is used here,
        // not the shared parameters field. RegisterTask flips the state only after the server
        // replies.
        mSendFlower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("pid", dynamic.id);
                if (dynamic.liked)
                    toDoNetWork("a/cancelLike", parameters);
                else
                    toDoNetWork("a/like", parameters);

            }
        });
        mToReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is made on every tap and kept in the field, so onBackPressed can
                // dismiss it.
                replyMessage = new ReplyMessage(DynamicDetailVideoActivity.this);
                replyMessage.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                replyMessage.setOnSendLisenter(new ReplyMessage.onSendListener() {

                    @Override
                    public void onSend(String message) {
                        // Posts the text with the post id. On success replyTask raises the counter
                        // and reloads the list from page 1.
                        replyTask task = new replyTask();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("content", message);
                        params.put("pid", dynamic.id);
                        task.init(DynamicDetailVideoActivity.this, params, false);
                        task.execute();

                    }
                });

            }
        });
        mToChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chat opens only for someone else's post. On your own post a toast is shown
                // instead.
                if (UserInfoManager.getUserInfoInstance().getUid() != dynamic.userinfo.uid) {
                    Bundle b = new Bundle();
                    b.putInt("userId", dynamic.userinfo.uid);
                    b.putString("nickName", username);
                    Common.openActivity(DynamicDetailVideoActivity.this, ChatActivity_.class, b);
                } else {
                    ToastUtil.showShort("你不能和自己聊天");
                }

            }
        });
        mToMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sheet is given the author's uid. Its first button acts as delete on your own
                // post and as report on anyone else's.
                ActionSheet share = new ActionSheet(DynamicDetailVideoActivity.this, dynamic.userinfo.uid, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_one:
                                // Your own post is deleted through a/deleteDS with the key pids,
                                // and DeleteTask closes the screen on success. Any other post is
                                // reported with id and type 1.
                                if (dynamic.userinfo.uid == UserInfoManager.getUserInfoInstance().getUid()) {
                                    parameters.clear();
                                    parameters.put("pids", dynamic.id);
                                    toDoDeleteNetWork("a/deleteDS", parameters);
                                    break;
                                } else {
                                    parameters.clear();
                                    parameters.put("id", dynamic.id);
                                    parameters.put("type", 1);
                                    toDoAccusationNetWork("a/accusation", parameters, true);
                                }
                                break;
                            // Blocks the author. Passing false makes AccusationTask show the block
                            // message instead of the report message.
                            case R.id.btn_two:// 拉黑
                                parameters.clear();
                                parameters.put("targetUid", dynamic.userinfo.uid);
                                toDoAccusationNetWork("a/defriend", parameters, false);
                                break;
                            // Every share target is sent only the post's text content.
                            case R.id.img_share_sina:
                                ShareUtils.share(DynamicDetailVideoActivity.this, SinaWeibo.NAME, dynamic.content);
                                break;
                            case R.id.img_share_qq:
                                ShareUtils.share(DynamicDetailVideoActivity.this, QQ.NAME, dynamic.content);
                                break;
                            case R.id.img_share_wechat:
                                ShareUtils.share(DynamicDetailVideoActivity.this, Wechat.NAME, dynamic.content);
                                break;
                            default:
                                break;
                        }
                    }
                });
                share.show();
            }
        });

        // Loads the first page of replies once the header is ready.
        intview();

    }

    /**
     * An empty list starts a refresh from page 1. Otherwise it sets load state 3, the same state
     * getTask sets when the list is not empty.
     */
    private void intview() {
        if (mList.size() == 0) {
            onRefresh();
        } else {
            mListView.setLoadingState(3);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Only this screen's own reference is cleared, so a video started in another instance
        // stays tracked.
        if (lastVideo == mVideo)
            lastVideo = null;
        super.onDestroy();
    }


    @Override
    public void onLoad() {
        // A load waits for a running refresh. Otherwise currentPage is as getTask left it, so the
        // following page is requested and appended.
        if (isReresh)
            return;
        getCommodityList();
    }

    /**
     * The flag must be set before the task is built, because getTask copies isReresh when it is
     * constructed.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        isReresh = true;
        getCommodityList();

    }

    /**
     * Sends the post id and the current page. Whether the response replaces or extends the list
     * depends on isReresh at the moment the task is created.
     */
    public void getCommodityList() {
        getTask task = new getTask();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pid", dynamic.id);
        params.put("currentPage", currentPage);
        task.init(this, params, false);
        task.execute();
    }

    /**
     * AndroidAnnotations binds this to the action bar's left container, which acts as the back
     * button.
     */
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
     * Used only for like and cancel-like. RegisterTask decides from dynamic.liked what the
     * response means.
     */
    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(this, parameters, false);
        requst.execute();
    }

    /**
     * Each back press closes one layer, in order: this screen's reply popup, then the popup that
     * ReplyVideoDetailHolder exposes, and only then the activity.
     */
    @Override
    public void onBackPressed() {

        if ((replyMessage != null && replyMessage.isShowing())) {
            replyMessage.dismiss();
            return;
        }
        ReplyMessage detailReplyMessage = ReplyVideoDetailHolder.getReplyMessage();
        if ((detailReplyMessage != null && detailReplyMessage.isShowing())) {
            detailReplyMessage.dismiss();
        } else {
            finish();
        }
    }


    /**
     * The id of the post shown, read from the object passed in.
     */
    public Integer getPid() {
        return dynamic.id;
    }

    /**
     * Raises the reply counter and updates the header without reloading the list.
     */
    public void refreshNum() {
        replynum++;
        mReplyNum.setText(replynum + "");

    }

    /**
     * Handles like and unlike responses. The result is read against dynamic.liked at response
     * time. For example, with liked false and likenum 5, code 1 makes likenum 6, sets liked true
     * and selects the counter. A failure picks its message by the same flag.
     */
    public class RegisterTask extends AsyncHandle {
        private String urlStr;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                if (!dynamic.liked) {
                    likenum++;
                    ToastUtil.showShort("送花成功");
                    dynamic.liked = true;
                } else {
                    likenum--;
                    ToastUtil.showShort("取消成功");
                    dynamic.liked = false;
                }
                mFlowerNum.setSelected(dynamic.liked);
                mFlowerNum.setText(likenum + "");
            } else {
                if (!dynamic.liked) {
                    ToastUtil.showShort("送花失败");
                } else {
                    ToastUtil.showShort("取消失败");
                }
            }

        }


        @Override
        protected String runTask(Map<String, Object> parameters) {
            // Posts to the endpoint given to the constructor.
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }
    }

    /**
     * Closes the screen when the delete succeeds. Any other code leaves the screen as it is, with
     * no message.
     */
    public class DeleteTask extends AsyncHandle {
        private String urlStr;

        public DeleteTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                finish();
            }
        }

        @Override
        protected String runTask(Map<String, Object> params) {
            return WebSyncApi.submitrequest(urlStr, params, 0);

        }

    }

    /**
     * Sends the delete request with the shared parameters map, filled in by the action sheet
     * handler.
     */
    public void toDoDeleteNetWork(String urlStr, Map<String, Object> parameters) {
        DeleteTask requst = new DeleteTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    /**
     * Runs both the report and the block requests. isAccusation only chooses which success message
     * is shown.
     */
    public class AccusationTask extends AsyncHandle {
        private String urlStr;
        private boolean isAccusation;//是否是举报

        public AccusationTask(String urlStr, boolean isAccusation) {
            this.urlStr = urlStr;
            this.isAccusation = isAccusation;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                if (isAccusation) {
                    ToastUtil.showShort("举报成功");
                } else {
                    ToastUtil.showShort("拉黑成功");
                }
            }
        }

        @Override
        protected String runTask(Map<String, Object> params) {
            return WebSyncApi.submitrequest(urlStr, params, 0);

        }

    }

    /**
     * Sends a report or block request. The flag is passed on to AccusationTask for its success
     * message.
     */
    public void toDoAccusationNetWork(String urlStr, Map<String, Object> parameters, boolean isAccusation) {
        AccusationTask requst = new AccusationTask(urlStr, isAccusation);
        requst.init(this, parameters, true);
        requst.execute();
    }


    /**
     * Posts a reply. On code 1 it raises the local counter and calls onRefresh, so the list
     * reloads from page 1 and shows the new reply.
     */
    class replyTask extends AsyncHandle {

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                replynum++;
                mReplyNum.setText(replynum + "");
                onRefresh();

            }
        }

        @Override
        protected String runTask(Map<String, Object> params) {
            return WebSyncApi.submitrequest("a/reply", params);

        }

    }

    /**
     * Loads one page of replies and either replaces or extends mList, depending on the refresh
     * flag it captured.
     */
    class getTask extends AsyncHandle {
        /**
         * A snapshot of isReresh taken at construction. Only a task made by onRefresh clears the
         * flag, so a load that finishes late cannot end a refresh that is still running.
         */
        private final boolean refresh = isReresh;

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (refresh)
                isReresh = false;
            if (1 == code) {
                if (json.has("replyList")) {
                    // The page moves forward only when replyList is present. For example, a
                    // refresh sends page 1, the response sets currentPage to 2, and the next
                    // onLoad asks for page 2.
                    currentPage++;
                    // A refresh drops the old replies before adding the new ones. A load appends
                    // to the end.
                    if (refresh)
                        mList.clear();
                    // The JSON array is re-serialized and parsed into Reply objects with fastjson.
                    mList.addAll(JSON.parseArray(json.getJSONArray("replyList").toString(), Reply.class));
                    mAdapter.notifyDataSetChanged();
                    mListView.finishLoading();
                    mRefreshView.refreshFinish(0);
                    // A non-empty list keeps load-more visible with state 3. An empty list hides
                    // it and sets state 2.
                    if (mList.size() > 0) {
                        mListView.setLoadmoreVisible(true);
                        mListView.setLoadingState(3);
                    } else {
                        mListView.setLoadmoreVisible(false);
                        mListView.setLoadingState(2);
                    }
                    // The over flag sets whether more pages exist. If the key is missing, the list
                    // keeps its previous setting.
                    if (json.has("over")) {
                        if (json.getBoolean("over")) {
                            mListView.setHasMoreData(false);
                        } else {
                            mListView.setHasMoreData(true);
                        }
                    }
                } else {
                    // Code 1 without replyList only stops the indicators. The page and the list
                    // stay unchanged.
                    mListView.finishLoading();
                    mRefreshView.refreshFinish(0);
                }

            } else {
                // Any code other than 1 ends the refresh with argument 1, the same value
                // errorFinally uses.
                mListView.finishLoading();
                mRefreshView.refreshFinish(1);
            }
        }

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
        protected String runTask(Map<String, Object> params) {
            return WebSyncApi.submitrequest("l/replyList", params);
        }

    }

    /**
     * Handles the purchase of a paid video. On code 1 it marks the post as bought, so later taps
     * play straight away, and starts playback with the same steps as the video click handler.
     */
    public class SendRoseTask extends AsyncHandle {
        private String urlStr;

        public SendRoseTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                dynamic.isbuyed = true;
                if (lastVideo != null) {
                    if (lastVideo != mVideo)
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
     * Sends the purchase with the parameters filled in by the price dialog's confirm button.
     */
    public void toDoSendRoseNetWork(String urlStr, Map<String, Object> parameters) {
        SendRoseTask requst = new SendRoseTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

}
