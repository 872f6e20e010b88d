/*
 * Shows one applicant's avatar in a list row and opens that user's profile when the row is tapped.
 * newInstance gives each row its own holder, inflate builds that holder's view, and bind points it
 * at one Userinfo. inflate must run before bind, because bind draws into the avatar view that
 * inflate looks up.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.Userinfo;
import com.dorlelin.model.ui.UserInfoActivity_;
import com.dorlelin.model.utils.Common;

import java.util.List;

public class ApplyUserHolder implements SingleWonder<Userinfo, ApplyUserHolder> {

    private SimpleDraweeView avatar;

    private Userinfo info;
    private Context mContext;

    public ApplyUserHolder() {

    }

    @Override
    public ApplyUserHolder newInstance() {
        return new ApplyUserHolder();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_apply_avater, null);
        avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_imageview);
        // The listener reads info and mContext at tap time rather than at creation, so a tap opens
        // the profile of the user most recently bound to this holder, under the "uid" key.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("uid",info.uid);
                Common.openActivity(mContext, UserInfoActivity_.class, mBundle);
            }
        });
        return view;
    }

    @Override
    public void bind(Context context, int position, List<Userinfo> list) {
        mContext = context;
        info = list.get(position);
        avatar.setImageURI(Uri.parse(info.avatars));
    }
}
