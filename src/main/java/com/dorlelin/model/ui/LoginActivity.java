/*
 * Runs the login screen, which signs in either with an account and password or through Sina Weibo,
 * QQ or WeChat via ShareSDK, and both routes send a request to "d/login" through LoginTask. The
 * field type records which route started the pending request, and LoginTask reads it to decide
 * what to do with the reply. Account login opens MainActivity_ with the returned password.
 * Third-party login signs in to the Easemob chat server, downloads and saves the platform avatar,
 * uploads it with RegisterTask and then opens RegisterGenderDoor_. onComplete fills useravatar and
 * username before LoginTask and RegisterTask read them.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.MApp;
import com.dorlelin.model.R;
import com.dorlelin.model.db.DatabaseApi;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.register.RegisterBaseInfo_;
import com.dorlelin.model.ui.register.RegisterGenderDoor_;
import com.dorlelin.model.utils.AndroidBug5497Workaround;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.MD5Util;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UpdateManager;
import com.dorlelin.model.widget.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements PlatformActionListener{

    /**
     * Page name reported to Umeng analytics; onResume starts it and onPause ends it, so each visit
     * is timed as one page.
     */
    private final String mPageName = "LoginActivity";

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

    @ViewById(R.id.et_login_account)
    EditText mAccount;

    @ViewById(R.id.et_login_password)
    EditText mPassword;

    @App
    MApp app;

    /**
     * Password field of the "d/login" reply, reused for the chat login and passed on to the next
     * screen.
     */
    private String hxPassword;

    private TipDialog tiplog;

    private String username;

    /**
     * Route of the pending login: 0 for account and password, 1 for Sina Weibo, 2 for WeChat, 3
     * for QQ; it is set before goNetWork and read in LoginTask.handleData.
     */
    private int type = 0;

    private DatabaseApi databaseApi;

    private LoadingDialog loadingDialog;

    /**
     * Starts as the avatar URL from the third-party profile and is replaced by the local file path
     * once the downloaded bitmap is saved.
     */
    private String useravatar;
    private String sex;

    /**
     * Runs after the views are bound: it pre-fills the last account from the local database, sets
     * the "finstall" preference to 1 and, if a uid is already cached, opens MainActivity_ and
     * closes the "register" and "logined" activity groups.
     */
    @AfterViews
    void initActivity() {
        //读取缓存
        databaseApi = DatabaseApi.getDataBaseApi(app);
        String account = databaseApi.getLastAcount();
        mAccount.setText(account);
        // Moves the cursor to the end of the pre-filled text; the length is valid because the same
        // string was just set.
        mAccount.setSelection(account.length());
        try {
            // A failure to write the preference is only logged, so it does not stop the screen
            // from opening.
            appConfigPB.updatePrefer("finstall", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registering here lets a later destroyGroup("logined") close this activity.
        addActToGroup("logined",this);
        if (!Common.empty(userInfoDPB.getUid()))
        {
            Common.openActivity(this, MainActivity_.class);
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("uid", userInfoDPB.getUid());
            destroyGroup("register");
            destroyGroup("logined");
        }
        //解决键盘遮挡输入框
        AndroidBug5497Workaround.assistActivity(this, R.id.ll_scroll);
    }

    @Click({R.id.btn_login, R.id.tv_forgetPsw, R.id.tv_register})
    void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_login://账号登录
                // Removes every space, not only the outer ones, so "1 2 3" becomes "123".
                String account = mAccount.getText().toString().trim().replace(" ", "");
                if(Common.empty(account)){
                    ToastUtil.showShort("请输入账号");
                    return;
                }
                // Resets cached user data and the update manager, then sets type to 0 so LoginTask
                // takes the account-login branch.
                userInfoDPB.setDataInvalid();
                type = 0;
                UpdateManager.getUpdateManager().refreshUpdateManager();
                String pass = mPassword.getText().toString().trim();
                // Only the md5_3 hash of the trimmed password is sent as "psw"; an empty password
                // is not rejected here.
                pass = MD5Util.md5_3(pass);
                Map<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("tel", account);
                parameters.put("psw", pass);
                goNetWork(parameters);
            break;
            case R.id.tv_forgetPsw://忘记密码
                // Request code 1 links the reply to onActivityResult, which shows the
                // password-changed dialog.
                Common.openActivity(this, MyGetCode_.class, 1);
            break;
            case R.id.tv_register://注册
                Common.openActivity(this, RegisterBaseInfo_.class);
            break;
        }
    }

    @Click({R.id.img_sina, R.id.img_qq, R.id.img_wechat})
    void onClick(View v){
        int viewId = v.getId();
        //点击事件做处理
        authorize(viewId);
    }

    /**
     * Starts a ShareSDK authorization for the tapped icon with this activity as listener, so the
     * result comes back through onComplete, onError or onCancel. Weibo and QQ call showUser, which
     * also fetches the profile, while WeChat calls authorize. An unknown id returns before any
     * dialog is created.
     */
    private void authorize(int viewid) {
        userInfoDPB.setDataInvalid();
        UpdateManager.getUpdateManager().refreshUpdateManager();
        Platform platform = null;
        switch(viewid){
            case R.id.img_sina:
                platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                platform.SSOSetting(false);
                // 设置授权回调接口
                platform.setPlatformActionListener(this);
                platform.showUser(null);
            break;
            case R.id.img_qq:
                platform = ShareSDK.getPlatform(this, QQ.NAME);
                // 使用客户端授权
                platform.SSOSetting(false);
                // 设置授权回调接口
                platform.setPlatformActionListener(this);
                platform.showUser(null);
            break;
            case R.id.img_wechat:
                platform = ShareSDK.getPlatform(this, Wechat.NAME);
                // 使用客户端授权，
                platform.SSOSetting(false);
                // 设置授权回调接口
                platform.setPlatformActionListener(this);
                platform.authorize();
            break;
            default:
                return;
        }
        // This dialog is closed by onComplete, by onCancel or by the generic branch of onError.
        loadingDialog = new LoadingDialog(this, "正在请求第三方授权");
        loadingDialog.show();
    }

    @UiThread
    void goNetWork(Map<String, Object> parameters){
        LoginTask requst = new LoginTask();
        requst.init(this, parameters, true);
        requst.execute();
    }

    /**
     * runTask sends the parameters to "d/login" and handleData reads the parsed JSON reply; any
     * code other than 1 ends handling with no action.
     */
    class LoginTask extends AsyncHandle{
        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest("d/login", parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if(!(1 == code)){
                return;
            }
            hxPassword = json.getString("psw").toString();
            // A non-zero type means a third-party login: the chat login uses "user" plus the
            // cached uid, so uid 42 becomes "user42", with the returned password.
            if (type != 0) {
                EMChatManager.getInstance().login("user" + userInfoDPB.getUid(), hxPassword, new EMCallBack() {//回调
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Only chat login errors are reported; success and progress need no action
                        // here.
                        toToast(message);
                    }
                });
                rBean.password = json.getString("psw").toString();
                //下载头像到sd
                ImageLoader.getInstance().loadImage(useravatar, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String path, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String path, View view, FailReason reason) {
                        toToast("头像下载失败");
                    }
                    @Override
                    public void onLoadingComplete(String path, View arg1, Bitmap bmp) {
                        // useravatar switches from the URL to the saved file path; a null result
                        // means saving failed, and nothing is uploaded.
                        useravatar = BitmapUitl.saveBmpToSd(bmp, Common.avatarPath, 100);
                        if (useravatar == null) {
                            toToast("头像保存失败");
                            return;
                        }
                        RegisterTask task = new RegisterTask();
                        Map<String, Object> paramet = new HashMap<String, Object>();
                        paramet.put("avatar", new File(useravatar));
                        task.init(LoginActivity.this, paramet, true);
                        task.execute();
                    }
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });
            }else{
                // Account login passes the chat password to MainActivity_ and finishes, so Back
                // does not return to this screen.
                Bundle b = new Bundle();
                b.putString("psw", hxPassword);
                Common.openActivity(LoginActivity.this, MainActivity_.class, b);
                destroyGroup("register");
                finish();
            }
        }

    }

    /**
     * Uploads the saved avatar file to "s/uploadAvatar"; on code 1 it opens RegisterGenderDoor_
     * with type true, the platform username and the chat password.
     */
    public class RegisterTask extends AsyncHandle{

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest("s/uploadAvatar", parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if(!(1 == code)){
                return;
            }
            Bundle b = new Bundle();
            b.putBoolean("type", true);
            b.putString("username", username);
            b.putString("psw", hxPassword);
            Common.openActivity(LoginActivity.this, RegisterGenderDoor_.class, b);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode){
            switch (requestCode) {
                case 1:

                    // Request code 1 is the forgot-password screen; when it returns RESULT_OK with
                    // "showPsw" true, a dialog asks the user to log in with the new password, and
                    // its click listener adds no action of its own.
                    if(data.getExtras().getBoolean("showPsw")){
                        //弹出修改密码成功
                        tiplog = TipDialog.getDialog(LoginActivity.this, "密码修改成功，请使用新密码登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, null);
                        tiplog.show();
                    }
                    break;

            }
        }
    }

    /**
     * Posts the toast to the UI thread so the chat and image-loader callbacks can call it from any
     * thread.
     */
    @UiThread
    void toToast(String msg){
        ToastUtil.showShort(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // The dialog is closed through runOnUiThread, so this works whichever thread ShareSDK
        // calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.cancel();
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.cancel();
            }
        });
        // Reads the user id, icon, name and gender from the platform's PlatformDb; the user id is
        // sent as "bid" together with the login type.
        PlatformDb db=platform.getDb();
        String openId = db.getUserId();
        useravatar = db.getUserIcon();
        username = db.getUserName();
        sex = db.getUserGender();
        // Mapping: Sina Weibo 1, WeChat 2, QQ 3, and any other platform leaves 0.
        int loginType = 0;
        if(platform.getName() == QQ.NAME){
            loginType = 3;
        }else if(platform.getName() == Wechat.NAME){
            loginType = 2;
        }else if(platform.getName() == SinaWeibo.NAME){
            loginType = 1;
        }
        userInfoDPB.setDataInvalid();
        UpdateManager.getUpdateManager().refreshUpdateManager();
        Map<String, Object> params = new HashMap<String, Object>();
        // type must be set before goNetWork so that LoginTask.handleData takes the third-party
        // branch.
        type = loginType;
        params.put("type", type);
        params.put("bid", openId);
        goNetWork(params);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // A missing WeChat or QQ client is recognised by the exception's simple class name, and a
        // localized message is looked up by name; a resId of 0 or less means no such string, so
        // nothing is shown.
        String expName = throwable.getClass().getSimpleName();
        if ("WechatClientNotExistException".equals(expName)
                || "WechatTimelineNotSupportedException".equals(expName)
                || "WechatFavoriteNotSupportedException".equals(expName)) {
            final int resId = com.mob.tools.utils.R.getStringRes(this, "wechat_client_inavailable");
            if (resId > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(getString(resId));
                    }
                });
            }
        } else if ("QQClientNotExistException".equals(expName)) {
            final int resId = com.mob.tools.utils.R.getStringRes(this, "qq_client_inavailable");
            if (resId > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(getString(resId));
                    }
                });
            }
        } else {
            // Any other error closes the loading dialog and shows a generic failure toast.
            runOnUiThread(new Runnable() {
                public void run() {
                    loadingDialog.cancel();
                    ToastUtil.showShort("授权失败");
                }
            });
        }
    }

    /**
     * Posts the parameters to whichever path the constructor receives and ignores the reply.
     */
    public class FreeLoginTask extends AsyncHandle{

        private String urlStr;

        public FreeLoginTask(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
        }
    }

    public void toDoNetWork(String urlStr, Map<String, Object> parameters){
        FreeLoginTask requst = new FreeLoginTask(urlStr);
        // Passes false as the third init argument, while the other tasks in this activity pass
        // true.
        requst.init(this, parameters, false);
        requst.execute();
    }
}
