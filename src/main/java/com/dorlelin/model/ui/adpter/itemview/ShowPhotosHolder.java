/*
 * Shows one album photo as a square image loaded from its path, with a GIF label visible only for
 * GIF items. inflate must run first, since bind writes to the views it finds.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.UserPhotoBean;

import java.util.List;

public class ShowPhotosHolder implements SingleWonder<UserPhotoBean, ShowPhotosHolder> {

    SimpleDraweeView mImageView;
    TextView gif;

    @Override
    public ShowPhotosHolder newInstance() {
        return new ShowPhotosHolder();
    }

    @Override
    public void bind(final Context context, int pPosition, List<UserPhotoBean> pT) {

        UserPhotoBean userPhotoBean = pT.get(pPosition);
        String imageurl = userPhotoBean.getPath();
        // A ratio of 1.0 makes the drawee's height equal its width, whatever the source image
        // size.
        mImageView.setAspectRatio(1.0f);
        mImageView.setImageURI(Uri.parse(imageurl));

        // Both branches set visibility, so a reused row never keeps the label from a previous GIF.
        if (userPhotoBean.isGif) {
            gif.setVisibility(View.VISIBLE);
        } else {
            gif.setVisibility(View.GONE);
        }

    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup pViewGroup) {
        View view = inflater.inflate(R.layout.adapter_ablum_item, null);
        mImageView = (SimpleDraweeView) view.findViewById(R.id.sdv_user_photo);
        gif = (TextView) view.findViewById(R.id.pic_type);
        return view;
    }
}
