/*
 * Binds one date listing to a list row, showing the releaser's avatar and name, the type icon and
 * titles, start time, location, cost-sharing mode and a row of participant avatars. inflate()
 * builds the views and click handlers once, and bind() then runs per position. bind() stores the
 * current CircleDateModel in result, which every click handler reads, so a click only works after
 * a bind. The apply button sends a request through JoinTask. When the reply reports success, the
 * holder marks the model as participated, appends the current user to its participants and posts
 * the refresh runnable it was constructed with.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.CircleDateModel;
import com.dorlelin.model.model.CircleResModel;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.DateDetailActivity_;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.CircleUtils;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UserInfoManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DateHolder implements SingleWonder<CircleDateModel, DateHolder> {
    private View root;
    public SimpleDraweeView mAvatar;
    public ImageView typeImg;
    private TextView title, typeTitleR, typeTitle, eventTime, eventLocation, registrationBtn, usernameDate, dateWallet;
    private LinearLayout registration, mContainer;
    /**
     * Number of participant avatars drawn in the row; each addVisitors call resets it to 0, and it
     * is recomputed once the container has a measured width.
     */
    private int itemNum;
    private String[] dateType;
    private Context mContext;
    private CircleDateModel result;
    private Runnable reFreshRunable;
    /**
     * The layout listener registered by the latest addVisitors call, kept so a rebind before
     * layout can unregister it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener pendingLayout;
    @Override
    public DateHolder newInstance() {
        return new DateHolder(dateType, reFreshRunable);
    }

    public DateHolder(String[] dateType, Runnable reFreshRunable) {
        this.dateType = dateType;
        this.reFreshRunable = reFreshRunable;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with a null parent means the root's layout_ attributes from XML are not
        // applied against the list.
        root = inflater.inflate(R.layout.adapter_date_item, null);
        mContainer = (LinearLayout) root.findViewById(R.id.ll_right);
        usernameDate = (TextView) root.findViewById(R.id.tv_username_date);
        dateWallet = (TextView) root.findViewById(R.id.tv_date_wallet);
        mAvatar = (SimpleDraweeView) root.findViewById(R.id.sdv_useravatar);
        title = (TextView) root.findViewById(R.id.tv_content_buttom);
        typeTitleR = (TextView) root.findViewById(R.id.tv_type_title);
        typeImg = (ImageView) root.findViewById(R.id.tv_type_img);
        typeTitle = (TextView) root.findViewById(R.id.tv_date_title);
        eventTime = (TextView) root.findViewById(R.id.tv_date_time);
        eventLocation = (TextView) root.findViewById(R.id.tv_date_location);
        registrationBtn = (TextView) root.findViewById(R.id.tv_registration);
        registration = (LinearLayout) root.findViewById(R.id.ll_join_user_container);

        registrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the model from the most recent bind; once an application succeeds,
                // JoinTask sets this flag, so a second tap only shows the toast.
                if(result.patricipated){
                    ToastUtil.showShort("你已经申请过此约会了!");
                }else{
                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("did", result.id);
                    // The date id goes under "did"; the reply is handled in JoinTask.handleData.
                    toDoNetWork("a/applyDate", parameters);
                }
            }
        });
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mBundle = new Bundle();
                // Passes the whole model that is bound at click time, not a reloaded one.
                mBundle.putSerializable("DateModel", result);
                Common.openActivity(mContext, DateDetailActivity_.class, mBundle, 0x29);
            }
        });
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("uid", result.releaser.uid);
                Common.openActivity(mContext, UserInfoActivity_.class, mBundle);
            }
        });
        return root;
    }

    @Override
    public void bind(Context context, int position, List<CircleDateModel> list) {
        mContext = context;
        result = list.get(position);
        // Requires releaser and its avatars string to be non-null, because Uri.parse rejects null.
        mAvatar.setImageURI(Uri.parse(result.releaser.avatars));
        title.setText(result.title);
        // The model's type, scale and cost-sharing values are shifted down by one before lookup,
        // so for example dateType 1 is looked up as index 0.
        CircleResModel resModel = CircleUtils.getTypeInfo(mContext, 0, result.dateType - 1);
        typeTitle.setText(CircleUtils.dateScaleType(context, result.dateScaleType - 1));
        typeImg.setImageResource(resModel.iconResid);
        typeTitleR.setText(resModel.pTypeName);
        eventTime.setText(Common.sgmdate("yyyy-MM-dd HH:mm", result.startDate, false));
        eventLocation.setText(result.location);
        usernameDate.setText(result.releaser.username);
        // A sex of 0 leaves the name unselected and any other value selects it, so the row's look
        // depends only on the view's selected state.
        if(result.releaser.sex == 0){
            usernameDate.setSelected(false);
        }else{
            usernameDate.setSelected(true);
        }
        dateWallet.setText(CircleUtils.chargeSharedWay(context, result.chargeSharedWay - 1));
        addVisitors(result.participant);
    }

    private void addVisitors(final List<Userinfo> users) {
        // The row view is reused across positions, so avatars from the previous bind are cleared
        // first.
        registration.removeAllViews();
        // Without this, a listener registered for an earlier item could fire after this bind and
        // add that item's avatars.
        if (pendingLayout != null) {
            registration.getViewTreeObserver().removeGlobalOnLayoutListener(pendingLayout);
            pendingLayout = null;
        }
        itemNum = 0;
        final int num = users.size();
        // An empty participant list leaves the container empty and registers no listener.
        if(num == 0)return;
        if (itemNum == 0){
            // The container width is only known after layout, so the visible count is computed there
            registration.getViewTreeObserver().addOnGlobalLayoutListener(pendingLayout = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Unregisters at once so avatars are added on a single layout pass; staying
                    // registered would append another set on every later layout.
                    registration.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = registration.getWidth();
                    int itemWidth = (int) mContext.getResources().getDimension(R.dimen.x100);
                    // Integer division gives how many avatars fit. For example, a 450 px width and
                    // a 100 px item gives 4. With 2 users only 2 are drawn, with 6 users only the
                    // first 4. A width of 0 draws none.
                    itemNum = width / itemWidth;
                    if(num <= itemNum) {
                        itemNum = num;
                    }
                    for (int i = 0; i < itemNum; i++) {
                        makeJoinView(users.get(i));
                    }
                }
            });
        }else {
            for (int i = 0; i < itemNum; i++) {
                makeJoinView(users.get(i));
            }
        }
    }

    private void makeJoinView(Userinfo model) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.add_visitor_layout, null);
        SimpleDraweeView imageview = (SimpleDraweeView) view.findViewById(R.id.sdv_imageview);
        imageview.setImageURI(Uri.parse(model.avatars));
        // The user is stored as the view's tag, and the click handler reads the uid from the
        // clicked view.
        imageview.setTag(model);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", ((Userinfo)view.getTag()).uid);
                Common.openActivity(mContext, UserInfoActivity_.class, bundle);
            }
        });
        registration.addView(view);
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        // Each tap creates a new task, which captures the currently bound model when it is
        // constructed.
        JoinTask requst = new JoinTask(urlStr);
        requst.init(mContext, parameters, true);
        requst.execute();
    }

    public class JoinTask extends AsyncHandle {
        private String urlStr;
        /**
         * Captured when the task is created, so the reply updates the date that was tapped even if
         * the row has since been rebound to another item.
         */
        private final CircleDateModel model = result;

        public JoinTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // code comes from AsyncHandle; only 1 counts as success here, and any other value
            // leaves the model unchanged.
            if(1 == code){
                ToastUtil.showShort("申请成功");
                model.patricipated = true;
                Userinfo userinfo = new Userinfo();
                UserInfoDPB userInfoDPB = UserInfoManager.getUserInfoInstance();
                userinfo.uid = userInfoDPB.getUid();
                userinfo.avatars = userInfoDPB.getAvatarm();
                // The local participant list gains the current user's uid and avatar, so a rebind
                // after the refresh includes them.
                model.participant.add(userinfo);
                // Posting through root puts the refresh on the view's UI message queue rather than
                // running it inline.
                root.post(reFreshRunable);
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // Sends the parameters to urlStr and hands the response string back to AsyncHandle.
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }
}
