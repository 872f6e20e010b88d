package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResulsHolder implements SingleWonder<Userinfo, SearchResulsHolder> {
    private SimpleDraweeView useravatar;
    private TextView user_name, user_city, user_other_info, user_note_info;
    private Button say_hi;
    private Userinfo result;
    private View view;
    private ImageView iv_vip;
    /**
     * One map per bind; the button puts sayhiUids into it at tap time, overwriting any earlier
     * value for the same item.
     */
    private Map<String, Object> parameters;
    private Context mContext;

    @Override
    public SearchResulsHolder newInstance() {
        return new SearchResulsHolder();
    }


    @Override
    public View inflate(LayoutInflater inflater, ViewGroup pViewGroup) {
        view = inflater.inflate(R.layout.adapter_found_item, null);
        useravatar = (SimpleDraweeView) view.findViewById(R.id.sdv_useravatar);
        user_name = (TextView) view.findViewById(R.id.tv_user_name);
        user_city = (TextView) view.findViewById(R.id.tv_user_city);
        user_other_info = (TextView) view
                .findViewById(R.id.tv_user_other_info);
        user_note_info = (TextView) view.findViewById(R.id.tv_user_note_info);
        say_hi = (Button) view.findViewById(R.id.btn_say_hi);
        iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
        return view;
    }

    @Override
    public void bind(final Context context, int pPosition, List<Userinfo> pT) {
        this.mContext = context;
        parameters = new HashMap<>();
        result = pT.get(pPosition);
        useravatar.setImageURI(Uri.parse(result.avatarm));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", result.uid);
                Common.openActivity(context, UserInfoActivity_.class, bundle);
            }
        });

        // Age comes from Common.getAge on birthtime, e.g. "25岁 170cm" for age 25 and height 170.
        user_other_info.setText(Common.getAge(result.birthtime) + "岁 " + result.height + "cm");
        user_name.setText(result.username);
        // Only sex 1 selects the city text; any other value clears it, which matters because a
        // reused row may still be selected from a previous item.
        if (result.sex == 1) {
            user_city.setSelected(true);
        } else user_city.setSelected(false);

        if (result.isvip) {
            iv_vip.setVisibility(View.VISIBLE);
            if (result.isyearvip) {
                iv_vip.setEnabled(true);
            } else {
                iv_vip.setEnabled(false);
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space, so the row layout does not shift
            // between VIP and non-VIP users.
            iv_vip.setVisibility(View.INVISIBLE);
        }
        user_city.setText(result.province + "  " + result.city + "");
        user_note_info.setText(result.soliloquy);
        // The button stays disabled for users already greeted, using the flag RegisterTask sets on
        // success.
        say_hi.setEnabled(!result.issayhi);
        say_hi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parameters.put("sayhiUids", result.uid);
                toDoNetWork("a/sayhi", parameters, v);
            }
        });
    }


    /**
     * Uses mContext from bind, so a bind must have run first; each call makes a new task.
     */
    public void toDoNetWork(String urlStr, Map<String, Object> parameters, final View v) {
        RegisterTask requst = new RegisterTask(urlStr, v);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    public class RegisterTask extends AsyncHandle {
        private String urlStr;
        private View v;
        /**
         * Field initialisers run when the task is built on the tap, so item pins the user greeted
         * then, even if the holder is rebound before the answer arrives.
         */
        private final Userinfo item = result;

        public RegisterTask(String urlStr, View v) {
            this.urlStr = urlStr;
            this.v = v;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                ToastUtil.showShort("招呼成功");
                // Recorded on the item so later binds keep the button disabled. The clicked view
                // is disabled at once as well, while it still shows that item.
                item.issayhi = true;
                if (item == result) {
                    v.setEnabled(item.issayhi ? false : true);
                    v.postInvalidate();
                }
            } else {
                ToastUtil.showShort("招呼失败");
            }

        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // Posts to the URL given at construction, here a/sayhi, through WebSyncApi's
            // three-argument submitrequest.
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }

    }
}
