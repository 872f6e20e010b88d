/*
 * Fills one reply row under a video post in DynamicDetailVideoActivity and offers an answer
 * button. inflate finds the row's views once, so it has to precede bind, which writes the author,
 * time, VIP badge and message for one position. The bound Reply sits in result, read by the avatar
 * and reply listeners only when they fire. A tap on the reply text opens a ReplyMessage popup
 * stored statically, and sending from it starts replyTask, which on success asks the activity to
 * reload the replies and their count.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.ReplyMessage;
import com.dorlelin.model.dialogs.ReplyMessage.onSendListener;
import com.dorlelin.model.model.Reply;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.DynamicDetailVideoActivity;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyVideoDetailHolder implements SingleWonder<Reply, ReplyVideoDetailHolder> {
    public SimpleDraweeView mAvatar;
    private TextView mUserName, mTime, mSendMessage, mMessage;
    /**
     * Set by each bind and read lazily by the click handlers, so a recycled row's taps target its
     * newest item.
     */
    private Reply result;
    private DynamicDetailVideoActivity mActivity;
    /**
     * One static slot for all holders of this class: the last popup opened by any row, null until
     * the first reply tap.
     */
    protected static ReplyMessage replyMessage;
    private Context mContext;
    private ImageView iv_vip;

    @Override
    public ReplyVideoDetailHolder newInstance() {
        return new ReplyVideoDetailHolder();
    }

    public static ReplyMessage getReplyMessage() {
        return replyMessage;
    }


    @Override
    public View inflate(LayoutInflater inflater, ViewGroup pViewGroup) {
        View view = inflater.inflate(R.layout.adapter_reply_item, null);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_useravatar);
        mSendMessage = (TextView) view.findViewById(R.id.tv_message_reply);
        mUserName = (TextView) view.findViewById(R.id.tv_user_name);
        mTime = (TextView) view.findViewById(R.id.tv_user_time);
        mMessage = (TextView) view.findViewById(R.id.tv_message);
        iv_vip = (ImageView) view.findViewById(R.id.iv_vip);

        return view;
    }

    @Override
    public void bind(final Context context, int position, List<Reply> mDatas) {
        // Works only when the context is a DynamicDetailVideoActivity, otherwise the cast throws
        // ClassCastException; that activity gives the pid and handles the refresh calls.
        mActivity = (DynamicDetailVideoActivity) context;
        this.mContext = context;
        result = mDatas.get(position);
        mAvatar.setImageURI(Uri.parse(result.replyuser.avatarm));
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", result.replyuser.uid);
                Common.openActivity(context, UserInfoActivity_.class, bundle);
            }
        });
        mUserName.setText(result.replyuser.username);
        mUserName.setSelected(Common.empty(result.replyuser.sex) ? false : true);
        // GONE hides the badge without leaving space for non-VIPs; VIPs see it enabled only when
        // isyearvip is set.
        if (result.replyuser.isvip) {
            iv_vip.setVisibility(View.VISIBLE);
            if (result.replyuser.isyearvip) {
                iv_vip.setEnabled(true);
            } else {
                iv_vip.setEnabled(false);
            }
        } else {
            iv_vip.setVisibility(View.GONE);
        }
        mTime.setText(Common.sgmdate(result.replyinfo.dateline));
        // An empty replyid means plain content; a set one builds a coloured "author, separator,
        // target:" prefix in front of the text.
        if (Common.empty(result.replyinfo.replyid)) {
            mMessage.setText(result.replyinfo.content);
        } else {
            String namefor = result.replyuser.username;
            String nameto = result.replyinfo.replyname;
            // The middle literal is eight characters long (three spaces, two characters, three
            // spaces), matching the +8 and +9 used for the span bounds.
            String allContent = namefor + "   回复   " + nameto + ":" + result.replyinfo.content;
            SpannableStringBuilder style = new SpannableStringBuilder(allContent);
            // Example with namefor "Li" and nameto "Wu": author 0..2, separator 2..10, "Wu:"
            // 10..13 including the colon, content 13 to the end in gray.
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_black_text_color)), 0, namefor.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.actionbar_bg_color)), namefor.length(),
                    namefor.length() + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_black_text_color)),
                    namefor.length() + 8, namefor.length() + 9 + nameto.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_gray_text_color)),
                    namefor.length() + 9 + nameto.length(), allContent.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMessage.setText(style);
        }

        mSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal uids mean the user wrote this reply, so only a toast is shown and no popup
                // opens.
                if (result.replyuser.uid == UserInfoManager.getUserInfoInstance().getUid()) {
                    ToastUtil.showShort("你不能回复自己的评论");
                } else {
                    // Each tap builds a fresh popup and overwrites the static field, which
                    // getReplyMessage then returns.
                    replyMessage = new ReplyMessage(context);
                    replyMessage.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    replyMessage
                            .setOnSendLisenter(new onSendListener() {

                                @Override
                                public void onSend(String text) {
                                    replyTask task = new replyTask();
                                    // Sent fields: content is the typed text, pid comes from the
                                    // activity, rid is the id of the reply answered.
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("content", text);
                                    params.put("pid", mActivity.getPid());
                                    params.put("rid", result.replyinfo.id);
                                    task.init(context, params, true);
                                    task.execute();
                                }
                            });
                }
            }
        });
    }

    class replyTask extends AsyncHandle {

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters)
                throws JSONException {
            // Only a code of 1 from AsyncHandle counts as success; it then refreshes both the
            // reply list and the reply number on the activity.
            if (1 == code) {
                ToastUtil.showShort("回复评论成功");
                mActivity.onRefresh();
                mActivity.refreshNum();
            }

        }

        @Override
        protected String runTask(Map<String, Object> parameters) {

            // Submits the onSend parameters to a/reply.
            return WebSyncApi.submitrequest("a/reply", parameters);
        }

    }

}
