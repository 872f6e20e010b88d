/*
 * First registration step: it collects a phone number, a password and an SMS code. The get-code
 * button requests a code through SMSSDK and starts a 60-second countdown on itself. The register
 * button validates the fields, stores the account and password in the shared rBean and submits
 * d/register. On success it opens the gender screen with the hashed password in a new bundle. The
 * agreement text gets two clickable spans, each opening RegisterRule with its own URL and title.
 */
package com.dorlelin.model.ui.register;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.utils.AuthCodeCountDownTimer;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.StringValidate;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UpdateManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 手机号，密码，验证码
 */
@EActivity(R.layout.activity_edit_base_info)
public class RegisterBaseInfo extends RegisterBaseActivity implements TextWatcher{
    @ViewById(R.id.et_login_account)
    EditText mAccount;

    @ViewById(R.id.et_login_password)
    EditText mPassword;

    @ViewById(R.id.input_code)
    EditText vCode;

    @ViewById(R.id.get_code)
    Button getCode;

    /*是否同意注册协议*/
    @ViewById(R.id.allow_register)
    CheckBox checkBox;

    /*服务条款和会员协议*/
    @ViewById(R.id.register_rule)
    TextView register_rule;

    /**
     * Agreement text; the span offsets in getClickableSpan index into it, so changing the string
     * resource means rechecking those offsets.
     */
    private String registerStr;

    private TipDialog tiplog;

    //url
    public static final String WEB_URL = "WEB_URL";
    public static final String WEB_TITLE = "WEB_TITLE";
    public static final String CLAUSE_URL = "http://rules.example/clause";
    public static final String STANDARD_URL = "http://rules.example/standard";

    private Resources res;

    /**
     * Kept in a field so onDestroy can cancel it and stop the ticks from touching the button after
     * the screen is gone.
     */
    protected AuthCodeCountDownTimer countDownTimer;

    private final String mPageName = "RegisterBaseInfo";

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

    @Override
    public void onDestroy() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @AfterViews
    void init(){
        userInfoDPB.setDataInvalid();
        UpdateManager.getUpdateManager().refreshUpdateManager();
        res = getResources();
        registerStr = res.getString(R.string.register_baseinfo_tip);
        // The spans only react to taps once LinkMovementMethod is set on the next line.
        register_rule.setText(getClickableSpan());
        register_rule.setMovementMethod(LinkMovementMethod.getInstance());
        register_rule.setHighlightColor(res.getColor(R.color.transparent)); // 设置点击后的颜色为透明，否则会一直出现高亮
        mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(R.string.register);

    }

    @Click({R.id.get_code,R.id.btn_register,R.id.commonui_actionbar_left_container})
    void onClickHandle(View view){
        switch(view.getId()){
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
            case R.id.get_code:
                String accounta = mAccount.getText().toString().trim();
                // Checks for an empty value first, then the phone format. The code request uses
                // country code 86, and the toast and countdown start at once without waiting for
                // SMSSDK to report delivery.
                if(!Common.empty(accounta)){
                    if(Common.phoneNumsLegal(accounta)){
                        SMSSDK.getVerificationCode("86", accounta);
                        ToastUtil.showShort("验证已经下发,请注意查收");
                        smssdk_time();
                    }else{
                        ToastUtil.showShort("请输入正确的手机号码");
                    }
                }else{
                    ToastUtil.showShort("手机号码不能为空");
                }
                break;
            case R.id.btn_register:
                // Checks run in this order: agreement, empty fields, phone format, password
                // length, code. The first failure returns with its own toast.
                if(!checkBox.isChecked()){
                    ToastUtil.showShort("请先同意《会员条款》与《用户协议》");
                    return;
                }
                String account = mAccount.getText().toString().trim();
                String password = mPassword.getText().toString();

                if(Common.empty(account) || Common.empty(password)){
                    ToastUtil.showShort("账号或密码不能为空");
                    return;
                }

                if(!Common.phoneNumsLegal(account)){
                    ToastUtil.showShort("请输入正确的手机号码");
                    return;
                }

                // Receives 20 and 6 as length bounds; a false result returns here with no toast
                // from this method.
                if(!StringValidate.isNullWithLength(password,20,6)){
                    return;
                }
                String vCodeStr = vCode.getText().toString().trim();

                if(Common.empty(vCodeStr)){
                    ToastUtil.showShort("验证码不能为空");
                    return;
                }

                // rBean keeps both the hashed form (md5 over md5_3) and the plain password; the
                // request sends the plain one, and success forwards the hashed one.
                rBean.account = account;
                rBean.password = Common.md5(Common.md5_3(password));
                rBean.realPassword = password;
                // Clears the shared static map first so that keys left from another step's request
                // are not sent.
                parameters.clear();
                // mode 1 is sent together with tel, psw and vcode on this request.
                parameters.put("mode",1);
                parameters.put("tel",rBean.account);
                parameters.put("psw",rBean.realPassword);
                parameters.put("vcode",vCodeStr);
                // Goes through RegisterTask, so success below runs only for a response code of 1.
                toDoNetWork("d/register", parameters);
                break;
        }
    }

    @Override
    public void success(JSONObject jsonObject) {
        Bundle bundle = new  Bundle();
        // type false travels on through RegisterGenderDoor, and RegisterChoiceHeadPic puts the
        // same value into its own bundle.
        bundle.putBoolean("type", false);
        bundle.putString("psw",rBean.password);
        Common.openActivity(this, RegisterGenderDoor_.class, bundle);
    }

    //服务条款和会员协议
    private SpannableString getClickableSpan(){
        // One intent is shared by both listeners; each click overwrites the URL and title extras
        // before starting the rule screen.
        final Intent ruleIntent = new Intent(RegisterBaseInfo.this, RegisterRule_.class);
        View.OnClickListener clause = new View.OnClickListener() {
            public void onClick(View v) {

                ruleIntent.putExtra(WEB_URL,CLAUSE_URL);
                ruleIntent.putExtra(WEB_TITLE,res.getString(R.string.register_clause));
                startActivity(ruleIntent);
            }
        };

        View.OnClickListener standar = new View.OnClickListener() {
            public void onClick(View v) {
                ruleIntent.putExtra(WEB_URL,STANDARD_URL);
                ruleIntent.putExtra(WEB_TITLE,res.getString(R.string.register_standard));
                startActivity(ruleIntent);
            }
        };
        SpannableString spanableInfo = new SpannableString(registerStr);
        // Spans cover characters 11 to 15 and 16 to the end of registerStr; a resource text
        // shorter than 16 characters would make setSpan throw IndexOutOfBoundsException.
        spanableInfo.setSpan(new Clickable(clause),11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new Clickable(standar), 16, registerStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Adapts a View.OnClickListener to ClickableSpan, so each span forwards its tap to the
     * listener built in getClickableSpan.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener l) {
            mListener = l;
        }
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);//设置是否有下划线
            // Colours the span text red from the app resources.
            ds.setColor(res.getColor(R.color.red));//设置字体颜色
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing 1381 gives length 4 with no space at index 3, so the text becomes "138 1".
        // Deleting back to "138 " gives length 4 ending in a space, which is trimmed to "138".
        // Index 8 at length 9 works the same way, giving "138 1234 5". The setText calls fire this
        // method again, but the new lengths of 3, 5, 8 or 10 match neither branch, so no loop
        // forms.
        String contents = s.toString();
        int length = contents.length();

        // 按 3-4-4 的格式在手机号中插入空格
        if(length == 4) {
            if(contents.substring(3).equals(new String(" "))) {
                contents = contents.substring(0, 3);
                mAccount.setText(contents);
                mAccount.setSelection(contents.length());
            } else {
                contents = contents.substring(0, 3)+" "+contents.substring(3);
                mAccount.setText(contents);
                mAccount.setSelection(contents.length());
            }
        }
        if(length == 9) {
            if(contents.substring(8).equals(new String(" "))) {
                contents = contents.substring(0, 8);
                mAccount.setText(contents);
                mAccount.setSelection(contents.length());
            } else {
                contents = contents.substring(0, 8)+" "+contents.substring(8);
                mAccount.setText(contents);
                mAccount.setSelection(contents.length());
            }
        }

    }

    public void smssdk_time(){
        // Counts down 60 seconds in one-second ticks on the get-code button, passing the app's
        // main colour to the timer.
        countDownTimer = new AuthCodeCountDownTimer(this, getCode, 60 * 1000,1000,getResources().getColor(R.color.common_appcation_main_color));
        countDownTimer.isFinish = false;
        countDownTimer.start();
        // Disabled and greyed so that no second code can be requested while the countdown runs.
        getCode.setEnabled(false);
        getCode.setBackgroundColor(Color.parseColor("#d1cfcf"));
        getCode.setTextColor( -4934733);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
