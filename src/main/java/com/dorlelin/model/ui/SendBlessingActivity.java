/*
 * Shows one love-show entry (the two people's avatars, names, provinces, message and love value),
 * loads its first page of blessings, and lets the user send a blessing, share the message or open
 * the full blessing list. The entry either arrives whole in the Intent extras or is fetched by id
 * with GetLoveShowTask; both paths end in inintView, which fills the views and starts
 * BlessContentTask. BlessContentTask appends into blessingData, the list the adapter also holds,
 * so notifying the adapter is enough to redraw. The isContentShowing flag is read by both the
 * message toggle and the blessing loader to decide whether the blessing container is visible.
 */
package com.dorlelin.model.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.BlessContentListAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.BlessingContentModel;
import com.dorlelin.model.model.ShowLoveModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.NoHideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: <送祝福><br>
 */
@EActivity(R.layout.activity_send_bless)
public class SendBlessingActivity extends HeaderActivity {

    @ViewById(R.id.sdv_useravatar_m)
    SimpleDraweeView mBoyDraweeView;

    @ViewById(R.id.sdv_useravatar_f)
    SimpleDraweeView mGrilDraweeView;

    @ViewById(R.id.tv_boy_name)
    TextView mMName;

    @ViewById(R.id.tv_boy_city)
    TextView mMCity;

    @ViewById(R.id.tv_gril_name)
    TextView mFName;

    @ViewById(R.id.tv_gril_city)
    TextView mFCity;

    @ViewById(R.id.tv_message)
    TextView mMessage;

    @ViewById(R.id.tv_love_values)
    TextView mLoveValues;


    @ViewById(R.id.tv_read_all_message)
    TextView allMessage;

    @ViewById(R.id.tv_all_blessing)
    TextView all_blessing;

    @ViewById(R.id.rl_container)
    RelativeLayout container;


    /**
     * Starts as an empty model and is replaced from the extras or by GetLoveShowTask; the click
     * handlers read its id and content.
     */
    private ShowLoveModel showLoveData = new ShowLoveModel();
    private ArrayList<BlessingContentModel> blessingData = new ArrayList<BlessingContentModel>();

    @ViewById(R.id.lv_bless)
    NoHideListView blessingList;
    private BlessContentListAdapter blessingAdapter;

    /**
     * Request map shared by initActivity and inintView; inintView clears it before filling in the
     * blessing-list query.
     */
    private Map<String, Object> parameters;

    /**
     * True while the message is expanded to all its lines; blessings that arrive then keep the
     * container hidden.
     */
    private boolean isContentShowing;

    private final String mPageName = "SendBlessingActivity";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Page size for the first blessing request; a first page holding at least this many entries
     * shows the view-all arrow.
     */
    private static final int SIZE = 4;

    @AfterViews
    void initActivity() {

        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.love_show);
        blessingAdapter = new BlessContentListAdapter(blessingData, this);
        parameters = new HashMap<String, Object>();


        Bundle b = this.getIntent().getExtras();

        // where 1 means the whole ShowLoveModel is in the extras under "value"; where 0 means only
        // "id" is given and the entry is fetched first. Any other value loads nothing.
        if (b.getInt("where") == 1) {
            showLoveData = (ShowLoveModel) b.getSerializable("value");
            inintView();
        } else if (b.getInt("where") == 0) {
            parameters.put("id", b.get("id"));
            toGetLoveShowNetWork("c/loveshow/get", parameters);
        }


    }

    /**
     * Runs once showLoveData is set, either directly from initActivity or from GetLoveShowTask's
     * reply.
     */
    private void inintView() {
        parameters.clear();
        parameters.put("id", showLoveData.id);
        // Asks for page 1 with SIZE entries, so the first four blessings for this entry's id.
        parameters.put("page", 1);
        parameters.put("size", SIZE);
        toDoNetWork("c/loveshow/blesslsit", parameters);

        // The view-all arrow stays hidden until BlessContentTask sees a full page.
        all_blessing.setVisibility(View.INVISIBLE);


        // An empty avatar string skips setImageURI and leaves the view's default image.
        if (!"".equals(showLoveData.ladyavatar)) {
            mGrilDraweeView.setImageURI(Uri.parse(showLoveData.ladyavatar));
        }
        if (!"".equals(showLoveData.menavatar)) {
            mBoyDraweeView.setImageURI(Uri.parse(showLoveData.menavatar));
        }


        mMName.setText(showLoveData.menname);

        mMCity.setText(showLoveData.menprovince);

        mFName.setText(showLoveData.ladyname);
        mFCity.setText(showLoveData.ladyprovince);

        mMessage.setText(showLoveData.content);

        mLoveValues.setText(String.format(getResources().getString(R.string.love_values_fomat), showLoveData.lovevalue));

        //设置所有留言的布局显示
        mMessage.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the message is laid out, when getLineCount reflects the
                // real wrapping; at three lines or more the read-all toggle is shown.
                if (mMessage.getLineCount() >= 3) {
                    allMessage.setVisibility(View.VISIBLE);
                } else {
                    allMessage.setVisibility(View.INVISIBLE);
                }
            }
        });
        allMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Expanding lifts the line limit and hides the blessing container if any blessings
                // have loaded; collapsing restores three lines and shows the container again. With
                // no blessings the container is left as it was.
                if (!isContentShowing) {
                    mMessage.setMaxLines(Integer.MAX_VALUE);
                    isContentShowing = true;
                    allMessage.setText(R.string.shrink_message);
                    if (blessingData.size() >= 1) {
                        container.setVisibility(View.GONE);
                    }
                } else {
                    mMessage.setMaxLines(3);
                    isContentShowing = false;
                    allMessage.setText(R.string.read_allmessage);
                    if (blessingData.size() >= 1) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The adapter is attached after the request has started; it holds the same blessingData
        // list that the task fills.
        blessingList.setAdapter(blessingAdapter);
    }

    @Click({R.id.commonui_actionbar_left_container, R.id.btn_send_blessing,
            R.id.btn_share, R.id.tv_all_blessing})
    void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;

            case R.id.btn_send_blessing:
                // A local map, so the shared parameters field used for the blessing list is left
                // untouched; the entry id goes under "lid".
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("lid", showLoveData.id);
                toBlessNetWork("c/loveshow/bless", parameters);
                break;
            case R.id.btn_share:
                showShare();
                break;

            case R.id.tv_all_blessing://查看更多留言箭头
                Bundle b = new Bundle();
                // Passes the entry id as an int under "id" to AllBlessContentActivity_.
                b.putInt("id", showLoveData.id);
                Common.openActivity(this, AllBlessContentActivity_.class, b);
                break;
            default:
                break;

        }
    }


    /**
     * 联网访问
     */
    public void toBlessNetWork(String urlStr, Map<String, Object> parameters) {
        SendBlessTask requst = new SendBlessTask(urlStr);
        requst.init(this, parameters, false);
        requst.execute();
    }

    public void toGetLoveShowNetWork(String urlStr, Map<String, Object> parameters) {
        GetLoveShowTask requst = new GetLoveShowTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }


    /**
     * <祝福语内容列表task>
     */
    public class BlessContentTask extends AsyncHandle {

        private String urlStr;

        public BlessContentTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters)
                throws JSONException {

            // On code 1 with a results array, the parsed entries are appended, not replaced. The
            // container shows once at least one blessing exists and the message is collapsed; the
            // arrow shows at SIZE or more, so four results show it and three do not.
            if (1 == code) {

                if (json.has("results")) {
                    JSONArray data = json.getJSONArray("results");

                    blessingData.addAll(JSON.parseArray(data.toString(), BlessingContentModel.class));

                    blessingAdapter.notifyDataSetChanged();

                    if (blessingData.size() >= 1 && !isContentShowing) {
                        container.setVisibility(View.VISIBLE);
                    }
                    if (blessingData.size() >= SIZE) {
                        all_blessing.setVisibility(View.VISIBLE);
                    }
                }

            }

        }
    }


    /**
     * 获取表白详情数据
     */
    public class GetLoveShowTask extends AsyncHandle {

        private String urlStr;

        public GetLoveShowTask(String urlStr) {

            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {

            return WebSyncApi.submitrequest(urlStr, parameters, 0);

        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {

                // On code 1 the results object becomes the new showLoveData, and inintView then
                // fills the screen and requests its blessings.
                JSONObject data = json.getJSONObject("results");

                showLoveData = JSON.parseObject(data.toString(), ShowLoveModel.class);

                inintView();
            }
        }
    }

    public class SendBlessTask extends AsyncHandle {

        private String urlStr;

        public SendBlessTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters, 0);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Code 1 shows success and redraws the love value as lovevalue plus lovevalue divided
            // by blessnum, taken from the model's current fields; showLoveData itself is not
            // updated. Code 1003 means this user already blessed the entry.
            if (1 == code) {
                ToastUtil.showShort("送祝福成功");
                mLoveValues.setText(String.format(getString(R.string.love_values_fomat), showLoveData.lovevalue + showLoveData.lovevalue / showLoveData.blessnum + ""));
            }
            if (1003 == code) {
                ToastUtil.showShort("你已经送过了");
            }

        }
    }

    /**
     * Starts BlessContentTask; inintView sends its blessing-list request through here.
     */
    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        BlessContentTask requst = new BlessContentTask(urlStr);
        requst.init(this, parameters, false);
        requst.execute();
    }


    /**
     * ShareSDK.initSDK runs before the OnekeyShare panel is built; the shared text is the entry's
     * message, with a fixed title, links and image.
     */
    public void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle("陌爱");
        // 标题链接
        oks.setTitleUrl("http://www.share.example");

        // 分享文本
        oks.setText(showLoveData.content);
        // 分享链接

        oks.setUrl("http://www.share.example");

        // 图片的网络路径
        oks.setImageUrl("http://203.0.113.10:8090/app2.0/images/logo/share_logo.png");

        // 网站名称
        oks.setSite(getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://www.share.example");

        if ("http://www.share.example".equals("")) {
            ToastUtil.showShort("请求数据失败！");
            return;
        }
        // 启动分享GUI
        oks.show(this);
    }
}
