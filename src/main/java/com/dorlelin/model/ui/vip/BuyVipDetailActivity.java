/*
 * Shows the details of one VIP package and pays for it through Alipay or WeChat. initView reads a
 * PriceForVIPInfo from the extras under vipinfo and fills the title, price, per-day price and
 * image. The pay click records the chosen channel in type and runs VipTask, which posts to
 * a/buyVIP; handleData then reads that same type field to decide how to parse payinfo. For Alipay,
 * PayTask runs on a worker thread and its result comes back through mHandler on the main thread,
 * closing the screen with RESULT_OK on status 9000. For WeChat, the returned key/value pairs fill
 * a PayReq that is handed to the WeChat API.
 */
package com.dorlelin.model.ui.vip;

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
import com.dorlelin.model.model.PriceForVIPInfo;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_buyvip_detail)
public class BuyVipDetailActivity extends VIPBaseActivity {
	private final String mPageName = "BuyVipDetailActivity";
	@ViewById(R.id.time_limit)TextView limit;
	@ViewById(R.id.vip_title_content)TextView title;
	@ViewById(R.id.vip_price_content)TextView price;
	@ViewById(R.id.vip_day_price_content)TextView day_price;
	@ViewById(R.id.iv_vip)ImageView head;
	@ViewById(R.id.vip_real_pay_content)TextView payNum;
	
	@ViewById(R.id.rg_choice_pay_way)RadioGroup choice_pay_way;
	
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_PAY_FLAG = 1;
	private IWXAPI iwxapi;
	private PayReq req;
	/**
	 * Set by the pay click before VipTask starts and read in handleData: 1 means WeChat and 2
	 * means Alipay, matching the type sent in the request.
	 */
	private int type = 0;
	
	private PriceForVIPInfo info;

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

	@AfterViews void init(){
		mActionBar.setLeftImage(R.drawable.ic_arrow_left)
		  		.setTitle(R.string.buy_vip_title);
		
		initView();
	}
	
	private void initView(){
		Bundle vipB = getIntent().getExtras();
		
		// With missing or empty extras, info stays null, yet the pay button reads info for id and
		// price.
		if(null!=vipB&& !vipB.isEmpty()){
			info = (PriceForVIPInfo) vipB.getSerializable("vipinfo");
			if(info.limittime){
				limit.setVisibility(View.VISIBLE);
			}else {
				limit.setVisibility(View.INVISIBLE);
			}
			
			title.setText(info.title);
			price.setText(new StringBuilder().append("￥").append(info.price).toString());
			
			// The per-day price is price divided by daynum. Price 30 over 30 days gives ￥1.00, and
			// a value below one prints without a leading zero, so 0.5 shows as .50. A daynum of 0
			// makes the double division infinite instead of throwing.
			DecimalFormat format = new DecimalFormat("#.00");
			day_price.setText(new StringBuilder().append("￥").append(format.format(Double.valueOf(info.price).doubleValue()/Double.valueOf(info.daynum).doubleValue())).toString());
			
			head.setImageResource(info.roseResId);
			
			payNum.setText(new StringBuilder().append(info.price).append("元").toString());
		}
	}
	
	@Click({R.id.btn_to_pay, R.id.commonui_actionbar_left_container})
	void onClickHandle(View view){
		switch(view.getId()){
			case R.id.btn_to_pay:
				 // If no radio button is checked, neither case matches and no request is made.
				 switch(choice_pay_way.getCheckedRadioButtonId()){
				 	case R.id.rb_zfb:
				 		type = 2;
				 	 	VipTask requestZFB = new VipTask();
				 	 	Map<String, Object> map = new HashMap<String, Object>();
				 	 	map.put("vid", info.id);
				 	 	map.put("type", 2);
				 	 	map.put("totalfee", info.price);
				 	 	requestZFB.init(BuyVipDetailActivity.this, map, true);
				 	 	requestZFB.execute();
				 		break;
				 	case R.id.rb_wchat:
				 		// iwxapi and req are created here, before the request, because the WeChat
				 		// branch of handleData fills req and sendPayReq uses iwxapi.
				 		iwxapi = WXAPIFactory.createWXAPI(this, null);
				 		req = new PayReq();
				 		type = 1;
				 		VipTask requestWX = new VipTask();
			 	 	 	Map<String, Object> map1 = new HashMap<String, Object>();
			 	 	 	map1.put("vid", info.id);
			 	 	 	map1.put("type", 1);
			 	 	 	map1.put("totalfee", info.price);
			 	 	 	requestWX.init(BuyVipDetailActivity.this, map1, true);
			 	 	 	requestWX.execute();
				 		break;
				 }
				break;
			case R.id.commonui_actionbar_left_container:
				onBackPressed();
				break;
		}
	}

	public class VipTask extends AsyncHandle{

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("a/buyVIP", parameters);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters)
				throws JSONException {
			// code is set by AsyncHandle; any value other than 1 skips both payment paths.
			if(1 == code){
				Map<String, String> resultMap = null;
				switch(BuyVipDetailActivity.this.type){
					case 1:
						// For WeChat, payinfo is an array of two-element arrays, each holding a
						// key and a value, such as [[appid, x], [sign, y]]. These are flattened
						// into resultMap.
						JSONArray array = json.getJSONArray("payinfo");
						int len = array.length();
						resultMap = new HashMap<String, String>();
						for(int i=0;i<len;i++){
							JSONArray array2 = array.getJSONArray(i);
							resultMap.put(array2.getString(0), array2.getString(1));
						}
						
						final Map<String, String> map = resultMap;
						// The request fields are copied on a new thread. sendPayReq sits in
						// finally, so it runs even if a key is missing and the copy throws.
						Thread t = new Thread(){
							@Override
							public void run(){
								try{
									req.appId = map.get("appid").toString().trim();
									req.partnerId = map.get("partnerid").toString().trim();
									req.prepayId = map.get("prepayid").toString().trim();
									req.packageValue = map.get("package").toString().trim();
									req.nonceStr = map.get("noncestr").toString().trim();
									req.timeStamp = map.get("timestamp").toString().trim();
									req.sign = map.get("sign").toString().trim();
								}finally{
									sendPayReq();
								}
							}
						};
						t.start();
						
						break;
					case 2:
						final String payInfo = json.getString("payinfo");
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								// PayTask.pay blocks until the Alipay flow ends, so it runs on its
								// own thread and its result string is posted to mHandler instead
								// of touching views here.
								PayTask alipay = new PayTask(BuyVipDetailActivity.this);
								String result = alipay.pay(payInfo);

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

	//支付宝
			private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SDK_PAY_FLAG: {
						// PayResult parses the raw result string. Only status 9000 closes the
						// screen with RESULT_OK; any other status leaves the screen open and does
						// nothing.
						PayResult payResult = new PayResult((String) msg.obj);
						payResult.getResult();
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为9000则代表支付成功
						if (TextUtils.equals(resultStatus, "9000")) {
							setResult(RESULT_OK);
							finish();
						} else {
							if (TextUtils.equals(resultStatus, "8000")) {
								// 8000：支付结果确认中
							} else {
								// 其他值为支付失败，包括用户主动取消支付或系统返回的错误
							}
						}
						break;
					}
					case SDK_CHECK_FLAG: {
						// Shows the object carried by the message as the check result.
						Toast.makeText(BuyVipDetailActivity.this, "检查结果为：" + msg.obj,
								Toast.LENGTH_SHORT).show();
						break;
					}
					default:
						break;
					}
				};
			};
			
			/**
			 * Shows the Alipay SDK version string reported by PayTask as a short toast.
			 */
			public void getSDKVersion() {
				PayTask payTask = new PayTask(this);
				String version = payTask.getVersion();
				Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
			}
	
	// 微信
	private void sendPayReq() {
		// Called from the worker thread after req is filled. The activity result is set to
		// RESULT_OK when the request is sent to WeChat, before any payment outcome is known.
		setResult(RESULT_OK);
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		iwxapi.sendReq(req);
	}

}
