/*
 * Lets the user choose an identity image and upload it as a personal or business verification
 * request. Tapping the picture view starts image selection through Common. Common writes into the
 * shared static Common.avatarPath, and onActivityResult then compresses that file, keeps the
 * compressed path in imgpath and shows it. The right action-bar button sends type and the image
 * file to d/authenticate through toReSetAvatar, whose success dialog closes the activity. A result
 * must set imgpath before submission gets past the empty check.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.ActionSheet;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_authentication)
public class AuthenticationActivity extends HeaderActivity {
    @ViewById(R.id.authentication)
    SimpleDraweeView picture;
    @ViewById(R.id.aut_notice)
    TextView notice;
    /**
     * Read from the "type" extra. With no extras it stays 0, which falls to the business title
     * below, since only 1 selects the personal title.
     */
    private int autType;
    private ActionSheet photoSheet;
    private String imgpath;
    /**
     * Reused for each submission and cleared first, so a repeated tap never carries stale keys.
     */
    private Map<String, Object> parameters;

    @AfterViews
    void inintView() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null && !mBundle.isEmpty()) {// 1个人 2商家
            autType = mBundle.getInt("type");
        }
        mActionBar.setTitle(autType == 1 ? R.string.aut_personal : R.string.aut_business)
                .setLeftImage(R.drawable.ic_arrow_left).setRightText(R.string.complete);
        parameters = new HashMap<String, Object>();
    }

    @Click({R.id.authentication, R.id.commonui_actionbar_left_container, R.id.commonui_actionbar_right_container})
    void myClick(View v) {
        switch (v.getId()) {
            case R.id.authentication:
                Common.selectPhotoOrPhotograph(this, false, Common.avatarPath);
                break;
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
            case R.id.commonui_actionbar_right_container:
                if (Common.empty(imgpath)) {
                    ToastUtil.showShort("请选择需要认证的图片");
                    return;
                }
                parameters.clear();
                parameters.put("type", autType);
                // The image goes in as a File object, not as a path string, next to the numeric
                // type.
                parameters.put("authpic", new File(imgpath));
                toSubmitAut("d/authenticate", parameters);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    // Request 100 reads the file that Common.avatarPath already points to. The
                    // compressor returns a map whose "path" entry is the compressed copy that is
                    // shown and later uploaded.
                    imgpath = BitmapUitl.getimageCompress(Common.avatarPath).get("path").toString();
                    picture.setImageURI(Uri.parse("file://" + imgpath));
                    break;
                case 101:
                    if (data != null) {
                        // Request 101 instead resolves a file path from the returned Uri and
                        // stores it in the shared Common.avatarPath before compressing, so both
                        // request codes end with the same fields set.
                        Common.avatarPath = BitmapUitl.getPath(this, data.getData());
                        imgpath = BitmapUitl.getimageCompress(Common.avatarPath).get("path").toString();
                        // An empty compressed path skips only the preview. imgpath still holds the
                        // empty string, so the submit check will reject it.
                        if (!"".equals(imgpath)) {
                            picture.setImageURI(Uri.parse("file://" + imgpath));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    public void toSubmitAut(String urlStr, Map<String, Object> parameters) {
        toReSetAvatar requst = new toReSetAvatar(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    public class toReSetAvatar extends AsyncHandle {

        private String urlStr;

        public toReSetAvatar(String urlStr) {
            this.urlStr = urlStr;
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            // Only code 1 shows the dialog. Its button listener finishes the activity, so the
            // screen stays open until the user acknowledges it.
            if (1 == code) {
                TipDialog dialog = TipDialog.getDialog(AuthenticationActivity.this, "提交成功！我们将在1-3个工作日内完成验证。", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        AuthenticationActivity.this.finish();
                    }
                }, null);
                dialog.setNoButton2();
                dialog.show();
            }
        }

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }
    }

}
