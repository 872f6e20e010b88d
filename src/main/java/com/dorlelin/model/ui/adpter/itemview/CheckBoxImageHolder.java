/*
 * Shows a user as a square grid cell with an avatar, a nickname and a status image. inflate sizes
 * the cell from the screen width so that three cells fit across after a fixed margin. bind fills
 * the avatar and nickname from one Userinfo.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.MApp;
import com.dorlelin.model.R;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.utils.Common;

import java.util.List;

public class CheckBoxImageHolder implements SingleWonder<Userinfo, CheckBoxImageHolder> {

    private RelativeLayout mContainer;
    private ImageView mStatus;
    private SimpleDraweeView mCheckBox;
    private TextView mNickname;

    public CheckBoxImageHolder() {

    }

    @Override
    public CheckBoxImageHolder newInstance() {
        return new CheckBoxImageHolder();
    }

    @Override
    public void bind(Context context, int position, List<Userinfo> list) {
        Userinfo userinfo = list.get(position);
        mNickname.setText(userinfo.username);
        mCheckBox.setImageURI(Uri.parse(userinfo.avatarm));
        // Each bind disables the avatar view and makes the status image visible, whatever the
        // user.
        mCheckBox.setEnabled(false);
        mStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_checkbox_image, parent, false);
        mContainer = (RelativeLayout) view.findViewById(R.id.rl_check_box_contianer);
        mStatus = (ImageView) view.findViewById(R.id.img_status);
        mCheckBox = (SimpleDraweeView) view.findViewById(R.id.checkbox_image);
        mNickname = (TextView) view.findViewById(R.id.tv_nickname);
        int screenWidth = MApp.getAppConfigPB().getScreenwidth();
        // 160 dp is taken off the screen width and the rest is split three ways, e.g. a 1080 px
        // screen at density 3 gives (1080 - 480) / 3 = 200 px per cell.
        int itemWidth = (screenWidth - Common.dip2px(inflater.getContext(), 160)) / 3;
        // Equal width and height keep every cell square.
        mContainer.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        return view;

    }
}
