/*
 * Avatar step after the gender choice. It shows a gender-specific hint and default image and lets
 * the user take a photo or pick one. The result is compressed, uploaded to s/uploadAvatar, and
 * then RegisterPerfectInfo opens. Skipping opens the same next screen without any upload. Both
 * picker buttons go through Common.selectPhotoOrPhotograph. onActivityResult handles request code
 * 100 from the stored Common.avatarPath and code 101 from the result intent's URI.
 */
package com.dorlelin.model.ui.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;
import com.dorlelin.model.ui.ImageFilterCropActivity;
import com.dorlelin.model.utils.BitmapUitl;
import com.dorlelin.model.utils.Common;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 上传头像
 */
@EActivity(R.layout.activity_choice_photo)
public class RegisterChoiceHeadPic extends RegisterBaseActivity {
    @ViewById(R.id.sdv_user_avatar)
    SimpleDraweeView sdv;

    @ViewById(R.id.btn_open_camera)
    ImageButton openCamera;

    @ViewById(R.id.btn_open_album)
    ImageButton openAlbum;

    @ViewById(R.id.btn_jump_photo)
    ImageButton jumpPhoto;

    @ViewById(R.id.tv_photo_tips)
    ImageView photo_tips;

    /**
     * Path of the compressed image; when it is empty, no upload is sent.
     */
    private String imgpath = "";


    private final String mPageName = "RegisterChoiceHeadPic";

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
        mActionBar.setVisibility(View.GONE);
        // Any sex value other than 0 or 1 leaves the layout's own hint and image in place.
        switch (rBean.sex){
            case 0:
                photo_tips.setImageResource(R.drawable.ic_head_tips_female);
                sdv.setImageURI(Uri.parse("res:///2130837684"));
                break;
            case 1:
                photo_tips.setImageResource(R.drawable.ic_head_tips_male);
                sdv.setImageURI(Uri.parse("res:///2130837937"));
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Click({R.id.btn_open_camera,R.id.btn_open_album,R.id.btn_jump_photo})
    void onClickHandle(View v){
        switch(v.getId()){
            case R.id.btn_open_camera:
                // The album request passes an empty path because the picked file comes back in the
                // result intent instead.
                Common.selectPhotoOrPhotograph(this, false, Common.avatarPath);
                break;
            case R.id.btn_open_album:
                Common.selectPhotoOrPhotograph(this, true, "");
                break;
            case R.id.btn_jump_photo:
                Bundle bundle = new Bundle();
                bundle.putBoolean("type", false);
                Common.openActivity(this, RegisterPerfectInfo_.class, bundle);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(RESULT_OK == resultCode){
            switch(requestCode){
                // Reads the file at the stored Common.avatarPath rather than anything in the
                // result intent.
                case 100:
                    // Clears the shared static map so only the avatar file is sent.
                    parameters.clear();
                    imgpath = BitmapUitl.getimageCompress(Common.avatarPath).get("path").toString();
                    if(!"".equals(imgpath)){
                        parameters.put("avatar",new File(imgpath));
                        toDoNetWork("s/uploadAvatar",parameters);
                    }

                    break;

                case 101:
                    if (data != null) {
                        // Overwrites the shared Common.avatarPath with the picked file's resolved
                        // path before compressing it.
                        Common.avatarPath = (BitmapUitl.getPath(this,data.getData()));
                        imgpath = BitmapUitl.getimageCompress(Common.avatarPath).get("path").toString();
                        if(!"".equals(imgpath)){
                            parameters.clear();
                            parameters.put("avatar",new File(imgpath));
                            toDoNetWork("s/uploadAvatar",parameters);
                        }
                    }
                    break;

            }

        }
    }

    private void imageCrop(String photoname){
        Bundle bundle = new Bundle();
        bundle.putString("imagepath",photoname);
        Common.openActivity(this, ImageFilterCropActivity.class, bundle, 102);
    }

    @Override
    public void success(JSONObject jsonObject) {
        // Runs only after an upload response with code 1, and opens the same screen as the skip
        // button.
        Bundle bundle = new Bundle();
        bundle.putBoolean("type", false);
        Common.openActivity(this,RegisterPerfectInfo_.class,bundle);
    }
}
