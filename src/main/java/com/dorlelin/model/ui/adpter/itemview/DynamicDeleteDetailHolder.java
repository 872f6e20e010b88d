/*
 * Shows one of the user's own posts in MyDynamicActivity, where a delete mode lets rows be
 * selected. bind() fills in user info, pictures (a single image, a grid or nothing), the VIP badge
 * and the checkbox state. The activity's isShowDelete and isAnimation flags decide whether the
 * content container slides right by offset to reveal the checkbox, either animated over 200 ms
 * through onAnimationUpdate or moved at once. Tapping the content toggles the checkbox in delete
 * mode and opens the post detail otherwise. User changes to the checkbox are reported to the
 * activity via changeSelectId.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.ui.DynamicDetailPicActivity_;
import com.dorlelin.model.ui.ImageBrowserActivity_;
import com.dorlelin.model.ui.MyDynamicActivity;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.ShowAllGridView;

import java.util.List;

/**
 * The holder is its own animator listener, so every animation frame moves this row's container.
 */
public class DynamicDeleteDetailHolder implements SingleWonder<DynamicModel, DynamicDeleteDetailHolder>, ValueAnimator.AnimatorUpdateListener {

    private View root;
    private CheckBox delete;
    private TextView gif, mUserName, mCity, mTime, mMessage;
    private LinearLayout mContainer;
    private RelativeLayout rlSingle;
    public SimpleDraweeView mAvatar;
    private ShowAllGridView GridView;
    private SimpleDraweeView mContentImgae;
    /**
     * Replaced with a new adapter on every bind with more than one picture.
     */
    private WArrayAdapter adapter = null;
    private boolean islike = false;
    private Context mContext;
    private DynamicModel result;
    /**
     * False only while bind restores the checkbox, so the listener can tell user changes from
     * programmatic ones.
     */
    private boolean isFromUser;
    private ImageView iv_vip;
    ValueAnimator animator;
    /**
     * Horizontal shift in pixels for delete mode, read from the x100 dimension on the first bind,
     * when a context is first available; 0 means not loaded yet.
     */
    private int offset;

    @Override
    public DynamicDeleteDetailHolder newInstance() {
        return new DynamicDeleteDetailHolder();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        // One animator per holder, reused across binds; each bind sets its start and end values
        // before starting it.
        animator = new ValueAnimator();
        animator.setDuration(200);
        animator.addUpdateListener(this);
        root = inflater.inflate(R.layout.adapter_delete_daynmic_item, null);
        delete = (CheckBox) root.findViewById(R.id.cb_delete);
        mContainer = (LinearLayout) root.findViewById(R.id.ll_right);
        mAvatar = (SimpleDraweeView) root.findViewById(R.id.sdv_useravatar);
        mContentImgae = (SimpleDraweeView) root.findViewById(R.id.sdv_imageview);
        rlSingle = (RelativeLayout) root.findViewById(R.id.rl_single);
        gif = (TextView) root.findViewById(R.id.pic_type);
        mUserName = (TextView) root.findViewById(R.id.tv_user_name);
        mCity = (TextView) root.findViewById(R.id.tv_user_city);
        mTime = (TextView) root.findViewById(R.id.tv_user_time);
        mMessage = (TextView) root.findViewById(R.id.tv_message);
        iv_vip = (ImageView) root.findViewById(R.id.iv_vip);
        GridView = (ShowAllGridView) root.findViewById(R.id.sgv_user_album);

        mContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(((MyDynamicActivity) mContext).isShowDelete){
                    // Toggling the box goes through the change listener below, which records the
                    // selection.
                    delete.setChecked(!result.isDelete);
                }else {
                    dynDetail();
                }
            }
        });
        delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isFromUser){
                   ((MyDynamicActivity)mContext).changeSelectId(result.id);
                   result.isDelete = isChecked;
                   // Calling setChecked with the current value does not fire the listener again,
                   // because CompoundButton only notifies on an actual change.
                   delete.setChecked(result.isDelete);
               }
            }
        });
        return root;
    }

    @Override
    public void bind(Context context, int position, List<DynamicModel> list) {
        mContext = context;
        if(offset == 0){
            offset = (int) mContext.getResources().getDimension(R.dimen.x100);
        }
        result = list.get(position);
        mAvatar.setImageURI(Uri.parse(result.userinfo.avatarm));
        // Reads result at click time, so the tap acts on the model from the latest bind.
        mAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                UserInfoDPB userInfoDPB = UserInfoManager.getUserInfoInstance();
                userInfoDPB.getUid();
                // When the avatar is the current user's own, type 1 and the username are added
                // alongside the uid.
                if (userInfoDPB.getUid()==result.userinfo.uid)
                {
                    bundle.putInt("type", 1);
                    bundle.putString("username", userInfoDPB.getUsername());
                }
                bundle.putInt("uid", result.userinfo.uid);
                Common.openActivity(context, UserInfoActivity_.class,bundle);

            }
        });

        mUserName.setText(result.userinfo.username);
        mUserName.setSelected(!Common.empty(result.userinfo.sex));
        // The layout is chosen by picture count: exactly one shows the single image with a GIF
        // label if needed, more than one shows the grid, and zero hides both. pics must be
        // non-null.
        if (result.pics.size() == 1) {
            UserPhotoBean pBean = result.pics.get(0);
            if (pBean.isGif) {
                gif.setVisibility(View.VISIBLE);
            } else {
                gif.setVisibility(View.GONE);
            }
            mContentImgae.setImageURI(Uri.parse(pBean.getPath()));
            rlSingle.setVisibility(View.VISIBLE);
            GridView.setVisibility(View.GONE);
            mContentImgae.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putInt("position", 0);
                    b.putInt("rolenum", 1);
                    // The browser gets the whole picture list and opens at index 0.
                    b.putSerializable("images", result.pics);
                    Common.openActivity(context, ImageBrowserActivity_.class, b);
                }
            });
        } else if (result.pics.size() > 1) {
            // Built fresh for each multi-picture bind because the pictures differ per row.
            adapter = new WArrayAdapter<UserPhotoBean, PhotosViewHolder>(context, result.pics, new PhotosViewHolder(0));
            GridView.setAdapter(adapter);
            GridView.setVisibility(View.VISIBLE);
            rlSingle.setVisibility(View.GONE);
        } else {
            rlSingle.setVisibility(View.GONE);
            GridView.setVisibility(View.GONE);
        }
        // Non-VIP users get no badge. For VIP users the enabled state separates yearly VIP
        // (enabled) from other VIP (disabled).
        if (result.userinfo.isvip) {
            iv_vip.setVisibility(View.VISIBLE);
            if (result.userinfo.isyearvip) {
                iv_vip.setEnabled(true);
            } else {
                iv_vip.setEnabled(false);
            }
        } else {
            iv_vip.setVisibility(View.GONE);
        }
        mCity.setText(result.location);
        mTime.setText(Common.sgmdate("MM.dd HH:mm", result.dateline, true));
        mMessage.setText(result.content);
        // Restore the checked state without triggering the selection listener
        isFromUser = false;
        delete.setChecked(result.isDelete);
        // Set back to true so later taps reach the activity; otherwise the restore above would
        // report a recycled row's state as a user selection.
        isFromUser = true;
        if(((MyDynamicActivity)mContext).isShowDelete){
            // When animating, entering delete mode slides from 0 to offset and leaving slides
            // back. Otherwise the container jumps, for example to x = 100 when offset is 100 px.
            if(((MyDynamicActivity)mContext).isAnimation){
                animator.setIntValues(0, offset);
                animator.start();
            }else{
                ViewHelper.setX(mContainer, offset);
            }
        }else{
            if(((MyDynamicActivity)mContext).isAnimation){
                animator.setIntValues(offset, 0);
                animator.start();
            }else{
                ViewHelper.setX(mContainer, 0);
            }
        }
    }
    /**
     * Passes both the poster's user info and the whole post to the detail screen.
     */
    private void dynDetail() {
        Bundle b = new Bundle();
        b.putSerializable("UserInfo", result.userinfo);
        b.putSerializable("Dynamic", result);
        Common.openActivity(mContext, DynamicDetailPicActivity_.class, b);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Values are Integers because the animator is only given setIntValues ranges; each frame
        // sets the container's x directly.
        Integer animaValue = (Integer)animation.getAnimatedValue();
        if (animaValue != null) {
            ViewHelper.setX(mContainer, animaValue);
        }
    }
}
