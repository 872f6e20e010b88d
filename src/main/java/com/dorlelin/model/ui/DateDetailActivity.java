/*
 * Shows one date event passed in through the intent extras and lets the viewer apply to join it.
 * After the views are bound, initActivity loads the header image ids, reads the model, measures
 * the header and grid after layout, and then inintView fills every field from the model. While the
 * page scrolls, the action bar fades from transparent to opaque. Tapping enroll sends an apply
 * request through JoinTask. On success, the shared model and participant list are updated in place
 * and the caller gets RESULT_OK.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.CircleDateModel;
import com.dorlelin.model.model.CircleResModel;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.ApplyUserHolder;
import com.dorlelin.model.utils.CircleUtils;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionBar;
import com.dorlelin.model.widget.CustomScrollView;
import com.dorlelin.model.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_date_detail)
public class DateDetailActivity extends BaseActivity implements CustomScrollView.OnScrollListener {
    @ViewById(R.id.actionbar)
    ActionBar actionBar;
    @ViewById(R.id.detail_header)
    ImageView detailHeader;
    @ViewById(R.id.sdv_useravatar)
    SimpleDraweeView useravatar;
    @ViewById(R.id.tv_content_title)
    TextView title;
    @ViewById(R.id.tv_type_title)
    TextView typeTitle;
    @ViewById(R.id.tv_type_img)
    ImageView typeImg;
    @ViewById(R.id.tv_date_type)
    TextView detailType;
    @ViewById(R.id.tv_date_time)
    TextView dateTime;
    @ViewById(R.id.tv_date_location)
    TextView location;
    @ViewById(R.id.tv_notice_other)
    TextView noticeOther;
    @ViewById(R.id.tv_username_date)
    TextView usernameDate;
    @ViewById(R.id.tv_date_wallet)
    TextView wallet;
    @ViewById(R.id.tv_date_target)
    TextView target;
    @ViewById(R.id.rl_wallet)
    RelativeLayout rlWallet;
    @ViewById(R.id.rl_target)
    RelativeLayout rlTarget;
    @ViewById(R.id.tv_username_notice)
    TextView usernameNotice;
    @ViewById(R.id.tv_notice_apply)
    TextView noticeApply;
    @ViewById(R.id.tv_phone_call)
    TextView phoneCall;
    @ViewById(R.id.ll_notice_buttom)
    LinearLayout noticeButtom;
    @ViewById(R.id.scroll)
    CustomScrollView scroll;
    @ViewById(R.id.tv_enroll)
    TextView enroll;
    @ViewById(R.id.apply_user)
    ExpandGridView applyUser;
    /**
     * Scroll distance over which the action bar fades in: header height minus action bar height.
     * It stays 0 until the posted runnable runs after layout.
     */
    private int limitHight;
    /**
     * Current action bar alpha, from 0 to 255. It starts at 0, so the bar begins fully transparent
     * over the header.
     */
    private int alpha = 0;
    private Context mContext;
    private CircleDateModel result;
    private ArrayList<Integer> dateHeaderResIds = new ArrayList<>();
    private WArrayAdapter<Userinfo, ApplyUserHolder> mAdapter;
    /**
     * Request parameters, reused for every apply request and cleared before each fill.
     */
    private Map<String, Object> parameters = new HashMap<>();

    /**
     * The header ids must be loaded before inintView runs, because inintView indexes
     * dateHeaderResIds by the date type.
     */
    @AfterViews
    void initActivity() {
        mContext = this;
        TypedArray drawbleDate = this.getResources().obtainTypedArray(R.array.circle_header_resid_date);
        Common.changeXMLDataToIds(drawbleDate, dateHeaderResIds);
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null && !mBundle.isEmpty()) {
            // Without extras, result stays null. inintView then leaves the views empty, and
            // myClick ignores every tap except back.
            result = (CircleDateModel) mBundle.getSerializable("DateModel");
        }
        actionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.date_detail).setBackgroundColor(Color.argb(alpha, 253, 119, 169));
        // Posting defers the read until the views are laid out. Before that, getHeight returns 0.
        detailHeader.post(new Runnable() {
            @Override
            public void run() {
                limitHight = detailHeader.getHeight() - actionBar.getHeight();
            }
        });
        applyUser.post(new Runnable() {
            @Override
            public void run() {
                // The column count is the grid width divided by the x100 dimension, with the
                // fraction dropped. For example, a 700px width and a 100px dimension give 7
                // columns.
                int num = (int) (applyUser.getWidth() / getResources().getDimension(R.dimen.x100));
                applyUser.setNumColumns(num);
            }
        });
        scroll.setOnScrollListener(this);
        inintView();
    }

    private void inintView() {
        if (result != null) {
            useravatar.setImageURI(Uri.parse(result.releaser.avatars));
            title.setText(result.title);
            // The model's type codes are 1-based, so each one is shifted down by 1 to index the
            // lists. dateType 1 picks header image 0 and type info 0.
            CircleResModel resModel = CircleUtils.getTypeInfo(mContext, 0, result.dateType - 1);
            detailHeader.setImageResource(dateHeaderResIds.get(result.dateType - 1));
            typeTitle.setText(resModel.pTypeName);
            typeImg.setImageResource(resModel.iconResid);
            detailType.setText(CircleUtils.dateScaleType(this, result.dateScaleType - 1));
            dateTime.setText(Common.sgmdate("yyyy-MM-dd HH:mm", result.startDate, false));
            location.setText(result.location);
            noticeOther.setText(result.content);
            usernameDate.setText(result.releaser.username);
            // The name view is marked selected only when sex is 0, so its selected-state styling
            // depends on that value.
            if (result.releaser.sex == 0) {
                usernameDate.setSelected(true);
            } else {
                usernameDate.setSelected(false);
            }
            wallet.setText(CircleUtils.chargeSharedWay(this, result.chargeSharedWay - 1));
            target.setText(CircleUtils.permitPeopleType(this, result.permitPeopleType - 1));
            // The adapter is given result.participant itself. JoinTask can therefore add to that
            // list and notify, and the new applicant appears in the grid.
            mAdapter = new WArrayAdapter<Userinfo, ApplyUserHolder>(mContext, result.participant, new ApplyUserHolder());
            applyUser.setAdapter(mAdapter);
        }
    }

    /**
     * The alpha is proportional to scrollY capped at limitHight. With limitHight 400, scrollY 100
     * gives 100*255/400 = 63, and scrollY 600 is capped to 400 and gives 255. The update is
     * skipped only when the bar is already opaque and scrollY equals the limit.
     */
    @Override
    public void onScroll(int scrollY) {
        if (alpha != 255 || scrollY != limitHight) {
            alpha = ((scrollY > limitHight) ? limitHight : scrollY) * 255 / limitHight;
            actionBar.setBackgroundColor(Color.argb(alpha, 253, 119, 169));
        }
    }

    /**
     * The avatar opens the releaser's profile by uid, enroll sends an apply request, and the left
     * action bar container goes back. Back is the only tap that still works when no model was
     * passed.
     */
    @Click({R.id.sdv_useravatar, R.id.tv_enroll, R.id.commonui_actionbar_left_container})
    void myClick(View v) {
        if (result == null && v.getId() != R.id.commonui_actionbar_left_container) {
            return;
        }
        switch (v.getId()) {
            case R.id.sdv_useravatar:
                Bundle bundle = new Bundle();
                bundle.putInt("uid", result.releaser.uid);
                Common.openActivity(mContext, UserInfoActivity_.class, bundle);
                break;
            case R.id.tv_enroll:
                // The participation flag set by JoinTask on success makes a second tap show a
                // toast instead of sending another request.
                if (result.patricipated) {
                    ToastUtil.showShort("你已经申请过此约会了");
                    return;
                }
                parameters.clear();
                parameters.put("did", result.id);
                toDoNetWork("a/applyDate", parameters);
                break;
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
        }
    }

    /**
     * Each request uses a new JoinTask.
     */
    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        JoinTask requst = new JoinTask(urlStr);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    /**
     * runTask sends the parameters to urlStr through WebSyncApi.submitrequest, and handleData
     * reacts to the reply using the inherited code field.
     */
    public class JoinTask extends AsyncHandle {
        private String urlStr;

        public JoinTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters)
                throws JSONException {
            // Code 1 is the only case handled. The flag is set so the next enroll tap is refused
            // locally, and the current user's uid and avatar are appended to the participant grid.
            // RESULT_OK lets the calling screen tell that something changed.
            if (1 == code) {
                ToastUtil.showShort("申请成功");
                result.patricipated = true;
                Userinfo userinfo = new Userinfo();
                userinfo.uid = userInfoDPB.getUid();
                userinfo.avatars = userInfoDPB.getAvatarm();
                result.participant.add(userinfo);
                mAdapter.notifyDataSetChanged();
                DateDetailActivity.this.setResult(Activity.RESULT_OK);
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }
}
