/*
 * Builds and binds one row of a list that shows either visitors or followed users, and the
 * constructor flag picks which. inflate looks up the row's views, and in the followed-users mode
 * it attaches an avatar click that opens a profile and a row click that shows an action sheet.
 * bind stores the context, list, entry and user in fields, and every click listener reads those
 * fields, so bind must run before any click. Unfollowing goes through toCancalNetWork and
 * CancalTask. On a success code, CancalTask removes the bound entry from the list and asks the
 * hosting VisitorsFocusActivity to refresh.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.Focusinfo;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.model.VisitorFocusInfoBean;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.ChatActivity_;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.ui.VisitorsFocusActivity;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorFocusHolder implements SingleWonder<VisitorFocusInfoBean, VisitorFocusHolder> {

    private SimpleDraweeView avatar;
    private TextView userName;
    private TextView userSimpleInfo;
    private ActionSheet focusSheet;
    private ImageView focus, iv_vip;
    /**
     * Fixed at construction; decides which side view is shown and whether any click listeners are
     * attached at all.
     */
    private boolean isVisitor;
    private Context mContext;
    private View view;
    /**
     * Created lazily on the first unfollow and then reused, so each request gets the same map with
     * focusUid overwritten.
     */
    private Map<String, Object> parameters;
    private RelativeLayout leftFocus;
    private ImageView leftVisitor;
    private Animation mScale;
    private Userinfo userinfo;
    private VisitorFocusInfoBean info;
    private Focusinfo guestInfo;
    private List<VisitorFocusInfoBean> list;

    @Override
    public VisitorFocusHolder newInstance() {

        // Passing the flag on means every holder made from this one shows rows in the same mode.
        return new VisitorFocusHolder(isVisitor);
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException here.
     */
    public VisitorFocusHolder(Boolean isVisitor) {
        this.isVisitor = isVisitor;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        view = inflater.inflate(R.layout.adapter_user_focus_item, parent, false);
        userName = (TextView) view.findViewById(R.id.tv_username);
        focus = (ImageView) view.findViewById(R.id.iv_focus);
        iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
        userSimpleInfo = (TextView) view.findViewById(R.id.tv_content_buttom);
        mScale = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.common_scale_out);
        avatar = (SimpleDraweeView) view.findViewById(R.id.focus_head);
        // Visitor rows get no click listeners, and leftFocus stays null in this mode.
        if (isVisitor) {
            leftVisitor = (ImageView) view.findViewById(R.id.rl_left_visitor);
            leftVisitor.setVisibility(View.VISIBLE);
        } else {
            leftFocus = (RelativeLayout) view.findViewById(R.id.rl_left_focus);
            leftFocus.setVisibility(View.VISIBLE);
            // The listener reads userinfo and mContext when it is clicked, so it opens the user
            // from the latest bind, not from the time of inflation.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", userinfo.uid);
                    Common.openActivity(mContext, UserInfoActivity_.class, bundle, 1);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is built once per holder and reused; its callbacks read userinfo
                    // when tapped, so a reused sheet still acts on the currently bound user.
                    if (null == focusSheet) {
                        focusSheet = new ActionSheet(mContext, "聊天", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle b = new Bundle();
                                b.putInt("userId", userinfo.uid);
                                b.putString("nickName", userinfo.username);
                                Common.openActivity(mContext, ChatActivity_.class, b);
                                focusSheet.cancel();
                            }
                        }, "取消关注", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (parameters == null)
                                    parameters = new HashMap<String, Object>();
                                parameters.put("focusUid", userinfo.uid);
                                // The request completes later; the sheet closes at once, and the
                                // list only changes when a successful response arrives in
                                // CancalTask.
                                toCancalNetWork("a/cancelFocus", parameters);
                                focusSheet.cancel();
                            }
                        }, mContext.getString(R.string.back));
                    }
                    focusSheet.show();
                }
            });
        }
        return view;
    }

    @Override
    public void bind(Context context, int position, List<VisitorFocusInfoBean> list) {
        mContext = context;
        this.list=list;
        // A position outside the list makes get throw IndexOutOfBoundsException.
        info = list.get(position);
        if (isVisitor) {
            userinfo = info.guestuser;
            guestInfo = info.guestinfo;
            // For example, a visit time is rendered as "MM.dd HH:mm" and then inserted into the
            // visit_time_format string.
            userSimpleInfo.setText(String.format(context.getString(R.string.visit_time_format), Common.sgmdate("MM.dd HH:mm", info.time, true)));
        } else {
            userinfo = info.userinfo;
            userSimpleInfo.setText(userinfo.soliloquy);
        }
        userName.setText(userinfo.username);
        // Sex 0 clears the selected state and any other value sets it, so a state selector in the
        // layout can style the name.
        if (userinfo.sex == 0) {
            userName.setSelected(false);
        } else {
            userName.setSelected(true);
        }
        // Non-VIP users hide the badge entirely; VIP users show it, selected only for yearly VIP.
        if (userinfo.isvip) {
            iv_vip.setVisibility(View.VISIBLE);
            if (userinfo.isyearvip) {
                iv_vip.setSelected(true);
            } else {
                iv_vip.setSelected(false);
            }
        } else {
            iv_vip.setVisibility(View.GONE);
        }
        avatar.setImageURI(Uri.parse(userinfo.avatarm));
        focus.setSelected(true);
    }

    public void toCancalNetWork(String urlStr, Map<String, Object> parameters) {
        CancalTask requst = new CancalTask(urlStr);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    public class CancalTask extends AsyncHandle {
        private String urlStr;
        /**
         * The field initializer runs when the task is constructed, so target is the entry bound at
         * that moment even if the holder is rebound before the response.
         */
        private final VisitorFocusInfoBean target = info;

        public CancalTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {

            // Only code 3 updates anything; any other code leaves the list and the sheet
            // untouched.
            if (3 == code) {
                ToastUtil.showShort("取消成功");
                // The item is captured when the task is created, so the removed item is the
                // one this holder was bound to when the request was sent.
                list.remove(target);
                focusSheet.cancel();
                ((VisitorsFocusActivity)mContext).reFreshFocus();
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {

            // Sends the map to the URL given at construction and hands the returned string back to
            // AsyncHandle.
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }
}
