/*
 * Lets a signed-in user change the password: the submit button reads the current, new and repeated
 * password fields, checks them, and sends the old and new values to the d/changePSW endpoint
 * through ResetParrwordTask. A reply with code 1 marks the cached user data invalid, refreshes the
 * update manager and logs out of the chat service, after which the screen closes and the login
 * screen opens; any other code only shows a failure toast. Page start and end are reported to the
 * analytics agent in onResume and onPause.
 */
package com.dorlelin.model.ui;

import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.MApp;
import com.dorlelin.model.R;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.StringValidate;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UpdateManager;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改密码
 */
@EActivity(R.layout.activity_reset_password)
public class ResetPasswordActivity extends HeaderActivity {
    @ViewById(R.id.et_present_password)
    TextView present_password;

    @ViewById(R.id.et_new_password)
    TextView new_password;

    @ViewById(R.id.et_repeat_password)
    TextView repeat_password;

    /**
     * Page name given to MobclickAgent; onPageStart and onPageEnd use this same value in onResume
     * and onPause.
     */
    private final String mPageName = "ResetPasswordActivity";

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
    void init() {
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.reset_password);
    }

    @Click({R.id.commonui_actionbar_left_container, R.id.btn_reset_password})
    void onClickHandle(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;

            case R.id.btn_reset_password:
                // All three fields are trimmed before any check, so "abc123 " and "abc123" count
                // as the same password.
                String present = present_password.getText().toString().trim();
                if (!StringValidate.isNull(present)) {

                    String newPassword = new_password.getText().toString().trim();
                    // Sending goes on only when StringValidate.isNullWithLength returns true for
                    // the new password with arguments 20 and 6; when this check or the isNull
                    // check on the current password fails, this method shows no message of its own
                    // and sends nothing.
                    if (StringValidate.isNullWithLength(newPassword,
                            20, 6)) {
                        String repeatPasswordString = repeat_password.getText().toString().trim();
                        // Exact, case-sensitive comparison of the trimmed values.
                        if (repeatPasswordString.equals(newPassword)) {
                            Map<String, Object> parameters = new HashMap<String, Object>();
                            parameters.put("oldpsw", present);
                            parameters.put("newpsw", newPassword);
                            toDoNetWork("d/changePSW", parameters);
                        } else {
                            ToastUtil.showShort("俩次输入密码不同");
                        }
                    }
                }

                break;

            default:
                break;
        }

    }

    /**
     * 联网访问
     */
    public void toDoNetWork(String urlStr, Map<String, Object> parameters) {
        ResetParrwordTask requst = new ResetParrwordTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    /**
     * Posts the parameter map to the URL given at construction and reacts to the reply's code.
     */
    public class ResetParrwordTask extends AsyncHandle {
        private String urlStr;

        public ResetParrwordTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Local state is cleared before logout starts, so it stays cleared whatever the logout
            // result is.
            if (1 == code) {
                ToastUtil.showShort("修改成功,请使用新密码登陆");
                ResetPasswordActivity.this.userInfoDPB.setDataInvalid();
                UpdateManager.getUpdateManager().refreshUpdateManager();
                MApp.logout(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Finishing and opening the login screen are posted with runOnUiThread, so
                        // they run on the UI thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                                Common.openActivity(ResetPasswordActivity.this, LoginActivity_.class);

                            }
                        });

                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            } else {
                ToastUtil.showShort("修改失败");
            }
        }
    }
}
