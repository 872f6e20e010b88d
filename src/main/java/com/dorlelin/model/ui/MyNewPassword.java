/*
 * Sets a new password for the phone number verified by MyGetCode. initActivity reads "tel" from
 * the starting intent, the button runs validateModify, and a valid pair of entries is posted with
 * that number through RegisterTask. On code 1 the screen returns RESULT_OK with showPsw true, and
 * MyGetCode answers by finishing as well.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.AuthCodeCountDownTimer;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码
 */
@EActivity(R.layout.activity_new_password)
public class MyNewPassword extends HeaderActivity {

    @ViewById(R.id.et_new_password)
    EditText mNew;
    @ViewById(R.id.et_new_passwords)
    EditText mNews;
    protected AuthCodeCountDownTimer countDownTimer;
    private String tel;
    private final String mPageName = "MyNewPassword";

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
        addActToGroup("logined", this);
        // The starting intent must carry extras that include "tel"; getExtras returns null for an
        // intent without extras, and this line would then throw.
        tel = this.getIntent().getExtras().getString("tel");
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle("修改密码");
    }

    @Click({R.id.commonui_actionbar_left_container, R.id.btn_go})
    void onClickHandle(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                validateModify();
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
            // Only code 1 closes the screen; any other code leaves it open for another attempt.
            if (1 == code) {

                ToastUtil.showShort("修改成功");
                Intent i = new Intent();
                i.putExtra("showPsw", true);
                setResult(Activity.RESULT_OK, i);
                finish();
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

    /**
     * The checks run in order and stop at the first failure with its message: both fields
     * non-empty, each trimmed length from 6 to 16, then equal. For example, "abc12" fails the
     * length check, and "abc123" with "abc124" fails the match.
     */
    private void validateModify() {
        String newPsswordStr = mNew.getText().toString().trim();
        String againNewPsswordStr = mNews.getText().toString().trim();
        if (Common.empty(newPsswordStr)) {
            ToastUtil.showShort(R.string.input_new_password);
            return;
        } else if (Common.empty(againNewPsswordStr)) {
            ToastUtil.showShort(R.string.input_again_new_password);
            return;
        } else if (newPsswordStr.length() < 6 || newPsswordStr.length() > 16) {
            ToastUtil.showShort(R.string.error_info_passwordnumber);
            return;
        } else if (!(againNewPsswordStr.length() >= 6 && againNewPsswordStr.length() <= 16)) {
            ToastUtil.showShort(R.string.error_info_passwordnumber);
            return;
        } else if (!newPsswordStr.equals(againNewPsswordStr)) {
            ToastUtil.showShort(R.string.input_again_new_wrong);
            return;
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tel", tel); // 验证手机号
        // The field is read and trimmed again, giving the same value that was checked above.
        param.put("psw", mNew.getText().toString().trim());

        toDoNetWork("d/retrievePSW", param);
    }

}
