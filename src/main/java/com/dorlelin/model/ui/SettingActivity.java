/*
 * Settings screen that routes taps to sub-screens, web pages, app scoring, cache handling and
 * logout. On open, Task(true) measures the folder at Common.APPBASEPATH in the background and
 * writes the formatted size into cacheSize. The clear-cache item runs Task(false), which deletes
 * that folder and, when deletion reports true, starts a new measuring Task to refresh the label.
 * Logout clears local state, then calls MApp.logout and opens the login screen from its success or
 * error callback on the UI thread.
 */
package com.dorlelin.model.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.MApp;
import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UpdateManager;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置界面
 */
@EActivity(R.layout.layout_setting)
public class SettingActivity extends HeaderActivity {

    @ViewById(R.id.tv_cache_size)
    TextView cacheSize;

    /**
     * Set to this activity in inintActivity and used as the context for openActivity and toScore.
     */
    private Context mContext;

    private final String mPageName = "SettingActivity";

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
    void inintActivity() {
        mContext = this;
        mActionBar.setTitle(R.string.setting).setLeftImage(R.drawable.ic_arrow_left);
        // Measures the cache folder off the main thread; the label keeps its layout text until
        // onPostExecute sets the size.
        new Task(true).execute(1000);
    }

    @Click({R.id.commonui_actionbar_left_container, R.id.tv_invite_code,
            R.id.tv_reset_password, R.id.tv_bind_account,
            R.id.tv_suggestion, R.id.tv_encourage,
            R.id.tv_clearcache, R.id.tv_aboutus,
            R.id.tv_helpinfo, R.id.tv_exit_account})
    void myClick(View v) {
        switch (v.getId()) {
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;

            case R.id.tv_invite_code:
                // Only shows a toast; no screen is opened for the invite code.
                ToastUtil.showShort("邀请码");
                break;

            case R.id.tv_reset_password:
                Common.openActivity(mContext, ResetPasswordActivity_.class);
                break;

            case R.id.tv_bind_account:
                Common.openActivity(this, BindingPhone_.class);
                break;

            case R.id.tv_suggestion:
                Common.openActivity(this, FeedbackActivity_.class);
                break;

            case R.id.tv_encourage:
                Common.toScore(mContext);
                break;

            case R.id.tv_clearcache:
                new Task(false).execute(1000);
                break;

            case R.id.tv_aboutus:
                Bundle aboutBundle = new Bundle();
                aboutBundle.putString("title", "关于我们");
                aboutBundle.putString("url", "http://www.company.example");
                Common.openActivity(this, WebViewActivity_.class, aboutBundle);
                break;

            case R.id.tv_helpinfo:
                Bundle helpBundle = new Bundle();
                helpBundle.putString("title", "帮助");
                helpBundle.putString("url", "http://www.company.example");
                Common.openActivity(this, WebViewActivity_.class, helpBundle);
                break;

            case R.id.tv_exit_account:
                // Local user data, the updater and both fragment groups are cleared before logout.
                // They stay cleared even if logout fails; onError then also opens the login screen.
                userInfoDPB.setDataInvalid();
                UpdateManager.getUpdateManager().refreshUpdateManager();
                // These names equal ScrollTabHolderFragment's REGISTER_TAG and LOGINED_TAG.
                destroyGroup("register");
                destroyGroup("logined");
                //注销环信
                MApp.logout(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Posted to the UI thread; the login screen is started first and this
                        // activity is then finished.
                        SettingActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Common.openActivity(mContext, LoginActivity_.class);
                                finish();

                            }
                        });

                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, final String message) {
                        // The message passed to onError is shown as a toast, then the same
                        // navigation as on success runs.
                        SettingActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showShort(message);
                                Common.openActivity(mContext, LoginActivity_.class);
                                finish();
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * doType true measures the cache folder and returns its formatted size; false deletes it and
     * returns the deletion result as text.
     */
    class Task extends AsyncTask<Integer, Integer, String> {

        private boolean doType;

        /**
         * Takes a Boolean that is unboxed into doType, so passing null would throw a
         * NullPointerException.
         */
        public Task(Boolean doType) {
            this.doType = doType;
        }

        @Override
        protected String doInBackground(Integer... params) {
            String s = null;
            if (doType) {
                // A failure while measuring is printed and leaves s null, so onPostExecute changes
                // nothing.
                try {
                    long sizeL = Common.getFileSize(new File(Common.APPBASEPATH));
                    s = Common.FormetFileSize(sizeL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The result is turned into a string with + "", so a true result becomes "true",
                // the value onPostExecute checks.
                s = Common.DeleteFile(new File(Common.APPBASEPATH)) + "";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result does nothing. When deleting, the raw text is toasted first: a result
            // of "true" toasts "true", then the success message, then starts Task(true) so
            // cacheSize shows the new size. Any other text ends after the first toast.
            if (result != null) {
                if (doType) {
                    cacheSize.setText(result);
                } else {
                    ToastUtil.showShort(result);
                    if (result.equals("true")) {
                        ToastUtil.showShort("清除成功");
                        new Task(true).execute(1000);
                    }
                }
            }
        }
    }
}
