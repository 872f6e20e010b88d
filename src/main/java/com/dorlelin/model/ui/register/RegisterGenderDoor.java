/*
 * Gender choice screen reached after the account step. The male and female buttons set rBean.sex
 * to 1 or 0 and continue to the avatar screen. The normal button opens MainActivity and closes
 * every screen in the register group. In both paths the incoming extras are forwarded unchanged.
 */
package com.dorlelin.model.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.ui.MainActivity_;
import com.dorlelin.model.utils.Common;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_register_door)
public class RegisterGenderDoor extends RegisterBaseActivity{
    @ViewById(R.id.tv_register_to_login)
    TextView goLogin;

    private Bundle mBundle;

    private final String mPageName = "RegisterGenderDoor";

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
    void inint(){
        // Extras from RegisterBaseInfo, holding type and psw, passed on as they are.
        mBundle = getIntent().getExtras();
        mActionBar.setVisibility(View.GONE);
    }


    @Click({R.id.btn_normal_door,R.id.btn_male_door,R.id.btn_female_door})
    void onClickHandle(View v){
        switch(v.getId()){
            case R.id.btn_normal_door:
                Common.openActivity(this,MainActivity_.class,mBundle);
                // Starts the main screen first, then closes every activity that
                // RegisterBaseActivity.onCreate added to the register group.
                destroyGroup("register");
                // Returns so the avatar screen below is not opened as well.
                return;
            case R.id.btn_male_door:
                rBean.sex = 1;
                break;
            case R.id.btn_female_door:
                rBean.sex = 0;
                break;
        }
        // Reached only through the two gender buttons, after rBean.sex has been set.
        Common.openActivity(this,RegisterChoiceHeadPic_.class,mBundle);
    }

    @Override
    public void success(JSONObject jsonObject) {


    }
}
