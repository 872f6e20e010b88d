/*
 * Verifies a phone number by SMS code before a password change. The get-code button validates the
 * number, starts a 60-second countdown on the button and asks SMSSDK to send a code. The next
 * button validates the number and the code and posts them through RegisterTask. On success it
 * opens MyNewPassword_ with the number for request code 1. When that screen returns RESULT_OK,
 * this one passes showPsw true back to its own caller and finishes.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.AuthCodeCountDownTimers;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_getcode)
public class MyGetCode extends HeaderActivity {

    @ViewById(R.id.btn_get_code)
    Button mButton;
    @ViewById(R.id.et_telephone)
    EditText mTelephone;
    @ViewById(R.id.et_code)
    EditText mCode;
    protected AuthCodeCountDownTimers countDownTimer;

    @ColorRes(R.color.common_gray_text_color)
    int grayColor;

    private boolean showPsw = false;
    private final String mPageName = "MyGetCode";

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

    @AfterViews
    void initActivity() {
        addActToGroup(mPageName, this);
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle("修改密码");

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The number must be non-empty. "+86" is prefixed, and the result must match a
                // plus, one to three digits, then 13, 15 or 18 followed by nine digits. For
                // example, "13812345678" becomes "+8613812345678" and passes, while "17012345678"
                // fails.
                if (!Common.empty(mTelephone.getText().toString().trim())) {
                    String regexStr = "+86" + mTelephone.getText().toString().trim();
                    if (!regexStr.matches("^\\+\\d{1,3}(13\\d{9}|15\\d{9}|18\\d{9})$")) {
                        ToastUtil.showShort("请输入正确的号码格式");
                    } else {
                        // The countdown runs for 60 seconds with a tick each second and is given
                        // the button. The button is also disabled and grayed here.
                        countDownTimer = new AuthCodeCountDownTimers(MyGetCode.this, mButton, 60 * 1000L, 1 * 1000L);
                        countDownTimer.isFinish = false;
                        countDownTimer.start();
                        mButton.setEnabled(false);
                        mButton.setTextColor(grayColor);
                        mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_bg_s));
                        // The code is requested with country code "86" and the trimmed number
                        // without the prefix.
                        SMSSDK.getVerificationCode("86", mTelephone.getText().toString().trim());
                    }
                } else {
                    ToastUtil.showShort("请输入手机号码");
                }
            }

        });

    }

    @Click({R.id.btn_last, R.id.commonui_actionbar_left_container})
    void onClickHandle(View v) {
        Map<String, Object> parameters;
        switch (v.getId()) {
            case R.id.btn_last:
                // The same number rules as the get-code button apply, followed by a non-empty
                // code; only then is the request built.
                if (Common.empty(mTelephone.getText().toString().trim())) {
                    ToastUtil.showShort("请输入手机号码");
                    return;
                }
                String regexStr = "+86" + mTelephone.getText().toString().trim();
                if (!regexStr.matches("^\\+\\d{1,3}(13\\d{9}|15\\d{9}|18\\d{9})$")) {
                    ToastUtil.showShort("请输入正确的号码格式");
                    return;
                }
                if (Common.empty(mCode.getText().toString().trim())) {
                    ToastUtil.showShort("请输入验证码");
                    return;
                }
                parameters = new HashMap<String, Object>();
                parameters.put("tel", mTelephone.getText().toString().trim());
                parameters.put("vcode", mCode.getText().toString().trim());
                toDoNetWork("d/cmobsec", parameters);
                break;
            case R.id.commonui_actionbar_left_container:
                hideKeyBoard();
                onBackPressed();
                break;
        }

    }

    public class RegisterTask extends AsyncHandle {
        private String urlStr;

        public RegisterTask(String url) {
            this.urlStr = url;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                ToastUtil.showShort("手机验证成功");
                Bundle bundle = new Bundle();
                // The number is read from the field when the response arrives, not taken from the
                // parameters that were sent.
                bundle.putString("tel", mTelephone.getText().toString().trim());
                // Request code 1 matches the check in onActivityResult.
                Common.openActivity(MyGetCode.this, MyNewPassword_.class, bundle, 1);
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it stops ticking on the button once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1 is acted on; any other result leaves this screen open.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if ((requestCode == 1)) {
            showPsw = true;

            Intent i = new Intent();
            i.putExtra("showPsw", showPsw);
            setResult(Activity.RESULT_OK, i);
            finish();
        }

    }
}
