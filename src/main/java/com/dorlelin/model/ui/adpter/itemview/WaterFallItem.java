package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.model.R;
import com.dorlelin.model.model.WallItemModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.recyclerview.CommonXAdapter;
import com.dorlelin.model.widget.recyclerview.XAdapterItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterFallItem extends XAdapterItem<WallItemModel> {
    private Animation mScale;
    public SimpleDraweeView mDraweeView;
    private ImageView isVip;
    private RelativeLayout rlFocus;
    private TextView userName;
    private TextView userInfo;
    public SimpleDraweeView userHeader;
    private CardView ll_item;
    private LinearLayout headername;
    /**
     * Shared by every follow click on this card; focusUid is overwritten each time, and the same
     * map object is handed to each task.
     */
    private Map<String, Object> params;
    private String format;
    private CommonXAdapter<WallItemModel> adapter;

    public WaterFallItem(Context context, int layoutResId, CommonXAdapter<WallItemModel> adapter) {
        super(context, layoutResId);
        ll_item = (CardView) getView(R.id.ll_home_item_container);
        mScale = AnimationUtils.loadAnimation(context, R.anim.common_scale_out);
        mDraweeView = (SimpleDraweeView) getView(R.id.img_user);
        isVip = (ImageView) getView(R.id.iv_vip);
        rlFocus = (RelativeLayout) getView(R.id.rl_focus);
        userName = (TextView) getView(R.id.user_name);
        userInfo = (TextView) getView(R.id.user_info);
        userHeader = (SimpleDraweeView) getView(R.id.user_header);
        headername = (LinearLayout) getView(R.id.head_name);
        params = new HashMap<String, Object>();
        format = context.getString(R.string.userinfo);
        this.adapter = adapter;
    }

    @Override
    public void setViews(final WallItemModel data, final int position, int count, final List<WallItemModel>     list) {
        // The index comes from indexOf, not from the position argument: it is the first element
        // equal to data, or -1 if data is absent.
        final int index=list.indexOf(data);
        mDraweeView.setImageURI(Uri.parse(data.picture));
        userHeader.setImageURI(Uri.parse(data.avatarb));
        // Fresco treats the ratio as width over height, so whrate 0.5 on a 200px-wide card gives a
        // 400px-tall image.
        mDraweeView.setAspectRatio(data.whrate);
        // Yearly VIP sets the badge enabled and other VIPs set it disabled, so a state drawable
        // can tell them apart; non-VIPs hide it.
        if (data.isvip) {
            isVip.setVisibility(View.VISIBLE);
            if (data.isyearvip) {
                isVip.setEnabled(true);
            } else {
                isVip.setEnabled(false);
            }
        } else {
            isVip.setVisibility(View.GONE);
        }
        rlFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following oneself is blocked with a toast and sends no request.
                if (data.uid == UserInfoManager.getUserInfoInstance().getUid()){
                    ToastUtil.showShort("你不能关注自己");
                }else {
                    params.put("focusUid", data.uid);
                    toDoNetWork("a/focus", params, index,list);
                }
            }
        });
        headername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", data.uid);
                Common.openActivity(mContext, UserInfoActivity_.class, bundle, 1);
            }
        });
        userName.setText(data.username);
        userInfo.setText(data.content);
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters, int position, List<WallItemModel> list) {
        FocusTask requst = new FocusTask(urlStr, position, list);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    public class FocusTask extends AsyncHandle {
        private String urlStr;
        private int position;
        private List<WallItemModel> list;
        private WallItemModel item;

        public FocusTask(String urlStr, int position, List<WallItemModel> list) {
            this.urlStr = urlStr;
            this.position = position;
            this.list = list;
            // The item is captured now; an out-of-range index such as -1 gives null, and
            // remove(null) then changes the list only if the list holds a null element.
            this.item = position >= 0 && position < list.size() ? list.get(position) : null;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Only code 1 changes anything; any other code shows nothing and leaves the list as it
            // is.
            if (1 == code) {
                list.remove(item);
                // The list shrank, so every row is rebound (and keeps its new index).
                adapter.notifyDataSetChanged();
                ToastUtil.showShort("关注成功");
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {

            // Sends the map to the URL given at construction and returns the response string to
            // AsyncHandle.
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }

}
