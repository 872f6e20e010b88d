/*
 * Shows the price details of one flower bundle passed in as a RoseModel extra and pays for it with
 * WeChat or Alipay. The pay button records the chosen method in type. VipTask then posts rid, type
 * and totalfee to a/buyRose, and handleData reads type again to decide how to use the returned
 * payinfo. For WeChat, payinfo becomes a PayReq that is sent through the IWXAPI created at click
 * time. For Alipay, the payinfo string is paid on a worker thread and the result comes back
 * through mHandler, which sets RESULT_OK and finishes on success.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.alipay.sdk.pay.PayResult;
import com.dorlelin.model.model.RoseModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;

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
 * 购买花朵
 *
 */
@EActivity(R.layout.activity_buyvip_detail)
public class BuyRoseDetailActivity extends HeaderActivity {
    @ViewById(R.id.time_limit)
    TextView limit;
    @ViewById(R.id.vip_title_content)
    TextView title;
    @ViewById(R.id.vip_price_content)
    TextView price;
    @ViewById(R.id.vip_day_price)
    TextView vipDayPrice;
    @ViewById(R.id.vip_day_price_content)
    TextView avePrice;
    @ViewById(R.id.iv_vip)
    ImageView head;
    @ViewById(R.id.vip_real_pay_content)
    TextView payNum;
    @ViewById(R.id.rg_choice_pay_way)
    RadioGroup choice_pay_way;
    /**
     * Set in the click handler before VipTask starts and read again in handleData, so it matches
     * the parameters sent. It stays 0 until a method is chosen, and with 0 handleData takes
     * neither branch.
     */
    private int type = 0;// 1微信 2支付宝
    private final String mPageName = "BuyRoseDetailActivity";
    /**
     * Taken from the "roseInfo" extra in initView. Every price field and every request parameter
     * reads from it.
     */
    private RoseModel info;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @AfterViews
    void init() {
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.buy_vip_title);
        addActToGroup("buy_vip", this);
        initView();
    }

    private void initView() {
        Bundle rBundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes before any view is filled.
        if (rBundle == null || rBundle.isEmpty()) {
            finish();
            return;
        }
        info = (RoseModel)rBundle.getSerializable("roseInfo");
        limit.setVisibility(View.INVISIBLE);
        title.setText(info.title);
        price.setText("￥" + info.price);
        vipDayPrice.setText(getString(R.string.rose_ave_price));
        // The price is turned into a double through its string form and divided by the flower
        // count. For example, price 10 and rosenum 4 show "￥2.5". A rosenum of 0 gives Infinity or
        // NaN rather than an exception.
        avePrice.setText("￥" + Double.valueOf(info.price + "") / info.rosenum);
        head.setImageResource(info.roseResId);
        payNum.setText(info.price + "元");
    }

    /**
     * Built as a field with the no-argument Handler constructor, so it binds to the main thread
     * that constructs the activity. Its messages are handled there, not on the payment thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj carries the raw result string from PayTask.pay, and PayResult parses
                    // it to get the status.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // RESULT_OK is set before finishing so that the starting screen can learn
                        // of the successful payment.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        TextUtils.equals(resultStatus, "8000");
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(BuyRoseDetailActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Both are created only on the WeChat path at click time, and sendPayReq relies on both being
     * set before the server response arrives.
     */
    private IWXAPI iwxapi;
    private PayReq req;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;


    @Click({R.id.commonui_actionbar_left_container, R.id.btn_to_pay})
    void onClickHandle(View v) {
        switch (v.getId()) {
            case R.id.btn_to_pay:
                switch (choice_pay_way.getCheckedRadioButtonId()) {
                    case R.id.rb_wchat:// 微信支付
                        // The API and an empty PayReq are made before the request runs, so the
                        // worker thread started later in handleData has objects to fill.
                        iwxapi = WXAPIFactory.createWXAPI(this, null);
                        req = new PayReq();
                        type = 1;
                        VipTask requstWX = new VipTask();
                        Map<String, Object> paramWX = new HashMap<String, Object>();
                        paramWX.put("rid", info.id);
                        paramWX.put("type", 1);
                        paramWX.put("totalfee", info.price);
                        requstWX.init(this, paramWX, true);
                        requstWX.execute();
                        break;
                    case R.id.rb_zfb:// 支付宝
                        type = 2;
                        VipTask requestZFB = new VipTask();
                        Map<String, Object> param = new HashMap<String, Object>();
                        // Both branches send the same three keys and differ only in the type
                        // value, which handleData must mirror through the type field.
                        param.put("rid", info.id);
                        param.put("type", 2);
                        param.put("totalfee", info.price);
                        requestZFB.init(this, param, true);
                        requestZFB.execute();
                        break;
                }
                break;
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
        }
    }

    /**
     * 显示支付宝SDK版本
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    public class VipTask extends AsyncHandle {

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                switch (type) {
                    case 1: {// 微信

                        // For WeChat, payinfo arrives as an array of two-element arrays, each a
                        // key followed by its value, e.g. [["appid","..."],["sign","..."]], which
                        // the loop flattens into map.
                        JSONArray intros = json.getJSONArray("payinfo");
                        int num = intros.length();
                        final Map<String, String> map = new HashMap<String, String>();
                        for (int i = 0; i < num; i++) {
                            JSONArray a = intros.getJSONArray(i);
                            map.put(a.getString(0), a.getString(1));
                        }
                        // req is filled and sent on a new thread rather than inside handleData
                        // itself.
                        new Thread() {

                            @Override
                            public void run() {
                                try {
                                    req.appId = map.get("appid").toString().trim();
                                    req.partnerId = map.get("partnerid").toString().trim();
                                    req.prepayId = map.get("prepayid").toString().trim();
                                    req.packageValue = map.get("package").toString().trim();
                                    req.nonceStr = map.get("noncestr").toString().trim();
                                    req.timeStamp = map.get("timestamp").toString().trim();
                                    req.sign = map.get("sign").toString().trim();
                                } finally {
                                    // Because sendPayReq sits in finally, it runs even when a
                                    // missing key throws while req is being filled.
                                    sendPayReq();
                                }

                            }

                        }.start();
                        break;
                    }
                    case 2: { // 支付宝
                        // For Alipay, payinfo is a single string handed unchanged to PayTask.pay.
                        final String str = json.getString("payinfo");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(BuyRoseDetailActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(str);
                                // PayTask.pay runs on payThread, so its result travels through
                                // mHandler as an SDK_PAY_FLAG message before any activity method
                                // is called.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }

                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        break;
                    }
                }
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            // The endpoint is fixed here, unlike the other screens' tasks, which take their URL in
            // the constructor.
            return WebSyncApi.submitrequest("a/buyRose", parameters);
        }
    }

    /**
     * Registers the app ID with the API right before sending. It runs on the worker thread started
     * in handleData, after req has been filled.
     */
    private void sendPayReq() {
        // 注册微信APPID后发起支付请求
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }
}
