/*
 * Final account-creation step, where the user enters the SMS code sent to their phone. init shows
 * the phone number split into groups and starts the resend countdown. The resend button restarts
 * the countdown and asks SMSSDK for a new code. The register button posts mode, phone, password
 * and code to d/register; on success, the gender selection screen opens with a bundle carrying the
 * password.
 */
package com.dorlelin.model.ui.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.utils.AuthCodeCountDownTimer;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UpdateManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_edit_vcode)
public class RegisterVcode extends RegisterBaseActivity {
	private final String mPageName = "RegisterVcode";
	
	@ViewById(R.id.et_vcode) EditText mVcode;
	@ViewById(R.id.tv_user_telphone) TextView mTelPhone; 
	@ViewById(R.id.tv_resend) Button mButton;
	/**
	 * Replaced on every smssdk_time call. onDestroy cancels the current instance so it does not
	 * keep running after the activity is gone.
	 */
	protected AuthCodeCountDownTimer countDownTimer;
	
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
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	@SuppressLint("NewApi") @AfterViews void init(){
		userInfoDPB.setDataInvalid();
		UpdateManager.getUpdateManager().refreshUpdateManager();

		mActionBar.setLeftImage(R.drawable.ic_arrow_left)
				.setTitle(R.string.register);
		
		// Inserting at 3 and then at 8 turns 13812345678 into 138 1234 5678. The second offset
		// counts the space already added, and an account shorter than 7 characters makes insert
		// throw.
		StringBuffer str = new StringBuffer(rBean.account);
		str.insert(3, " ").insert(8, " ");
		mTelPhone.setText(str.toString());
		
		smssdk_time();
	}
	
	@Click({R.id.btn_register, R.id.tv_resend, R.id.commonui_actionbar_left_container})
	void onClickHandle(View v){
		switch(v.getId()){
			case R.id.btn_register:
				  String vCodeStr = mVcode.getText().toString().trim();
				  // An empty code does nothing and shows no message.
				  if(!Common.empty(vCodeStr)){
					  parameters.clear();
					  parameters.put("mode", 1);
					  parameters.put("tel", rBean.account);
					  // The request sends realPassword, while success forwards rBean.password, so
					  // both fields of rBean must be set before this screen.
					  parameters.put("psw", rBean.realPassword);
					  parameters.put("vcode", vCodeStr);
					  toDoNetWork("d/register", parameters);
				  }
				break;
			case R.id.tv_resend:
				// 重新获取验证码
				smssdk_time();
				// The country code passed to SMSSDK is fixed at 86.
				SMSSDK.getVerificationCode("86", rBean.account);
				ToastUtil.showShort("已经重新下发,请注意查收");
				break;
			case R.id.commonui_actionbar_left_container:
				onBackPressed();
				break;
		}
	}

	@Override
	public void success(JSONObject json) {
		// 注册成功后跳转到性别选择界面
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("type", false);
		// The bundle carries type false and the password for RegisterGenderDoor_.
		mBundle.putString("psw", rBean.password);
		Common.openActivity(this, RegisterGenderDoor_.class,mBundle);
	}
	
	public void smssdk_time() {
		// 开始计时
		countDownTimer = new AuthCodeCountDownTimer(this, mButton,
				60000, 1000);
		countDownTimer.isFinish = false;
		countDownTimer.start();
		mButton.setEnabled(false);
		mButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_not_pink_round_bg));
		mButton.setTextColor(0xffB4B3B3);
	}
}
