/*
 * Binds a phone number to the account through an SMS verification code. The get-code button starts
 * a 60-second countdown on itself, disables and greys the button, and asks SMSSDK to send a code
 * to the entered number with country code 86. The complete button checks the number and code
 * locally and posts both to d/telauth via RegisterTask, which shows a toast and closes the screen
 * on code 1. Page analytics start in onResume and end in onPause, and onDestroy cancels any
 * running countdown.
 */
package com.dorlelin.model.ui;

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
import com.dorlelin.model.utils.StringValidate;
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

/**
 * 绑定手机号界面
 *
 */
@EActivity(R.layout.activity_binding_phone)
public class BindingPhone extends HeaderActivity {
    @ViewById(R.id.et_telephone)
    EditText mTelephone;
    @ViewById(R.id.et_code)
    EditText mCode;
    @ViewById(R.id.btn_get_code)
    Button mButton;
    @ColorRes(R.color.common_gray_text_color)
    int grayColor;
    @ColorRes(R.color.actionbar_bg_color)
    int highColor;
    /**
     * A new timer is created on each get-code tap, and onDestroy cancels only the most recent one.
     */
    protected AuthCodeCountDownTimers countDownTimer;
    private boolean showPsw = false;
    private final String mPageName = "BindingPhone";

    @AfterViews
    void initActivity() {
        addActToGroup("MyGetCode", this);
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.binding_phone_title);
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Common.empty(mTelephone.getText().toString().trim())) {//号码不为空
                    StringValidate.phoneNumsLegal(mTelephone.getText().toString().trim());
                    // 60000 ms in total with a 1000 ms tick gives 60 ticks before the timer
                    // finishes.
                    countDownTimer = new AuthCodeCountDownTimers(BindingPhone.this, mButton, 60000, 1000);
                    countDownTimer.isFinish = false;
                    countDownTimer.start();
                    // Disabling the button here stops further taps from starting a second timer
                    // and a second SMS while the countdown runs.
                    mButton.setEnabled(false);
                    mButton.setTextColor(grayColor);
                    mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_bg_s));
                    SMSSDK.getVerificationCode("86", mTelephone.getText().toString().trim());

                } else {
                    ToastUtil.showShort("请输入手机号码");
                }
            }
        });
    }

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

    @Click({R.id.commonui_actionbar_left_container, R.id.btn_complete})
    void onClickHandle(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                if (Common.empty(mTelephone.getText().toString().trim())) {
                    ToastUtil.showShort("请输入手机号码");
                    return;
                }
                // The number gets a "+86" prefix before matching, so the leading \d{1,3} consumes
                // 86 and the rest must be 11 digits starting with 13, 15 or 18. "13812345678"
                // becomes "+8613812345678" and passes, while "17012345678" or a 10-digit input
                // fails.
                if (!("+86" + mTelephone.getText().toString().trim()).matches("^\\+\\d{1,3}(13\\d{9}|15\\d{9}|18\\d{9})$")) {
                    ToastUtil.showShort("请输入正确的号码格式");
                    return;
                }
                // The code is only checked for being non-empty, and no format rule applies to it
                // locally.
                if (Common.empty(mCode.getText().toString().trim())) {
                    ToastUtil.showShort("请输入验证码");
                    return;
                }
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("telephone", mTelephone.getText().toString().trim());
                parameters.put("vcode", mCode.getText().toString().trim());
                toDoNetWork("d/telauth", parameters);


                break;
            case R.id.commonui_actionbar_left_container:
                hideKeyBoard();
                onBackPressed();
                break;
        }
    }


    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        RegisterTask requst = new RegisterTask(urlStr);
        requst.init(BindingPhone.this, parameters, true);
        requst.execute();
    }

    public class RegisterTask extends AsyncHandle {

        private String urlStr;

        public RegisterTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Any other code leaves the screen open with both fields intact for another try.
            if (1 == code) {
                ToastUtil.showShort("绑定成功");
                finish();
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }


    @Override
    protected void onDestroy() {
        // The timer is null if no code was ever requested on this screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
