package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.UserPhotoBean;
import com.dorlelin.model.ui.ImageBrowserActivity_;
import com.dorlelin.model.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class PhotosViewHolder implements SingleWonder<UserPhotoBean, PhotosViewHolder> {
	
	private SimpleDraweeView mImageView;

	private TextView gif;
	private int type = 0;
	
	public PhotosViewHolder(int type) {
		this.type = type;
	}
	
	@Override
	public PhotosViewHolder newInstance() {
		return new PhotosViewHolder(type);
	}
	
	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_imageview, null);
		mImageView = (SimpleDraweeView) view.findViewById(R.id.iv_image);
		gif = (TextView) view.findViewById(R.id.pic_type);
		return view;
	}

	@Override
	public void bind(final Context context, final int position, final List<UserPhotoBean> list) {
		final UserPhotoBean userPhotoBean = list.get(position);
		final String imageurl = userPhotoBean.getPath();
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// The label's visibility is set on both branches, so a recycled tile never keeps the GIF
		// mark of an earlier photo.
		if (userPhotoBean.isGif) {
			gif.setVisibility(View.VISIBLE);
		} else {
			gif.setVisibility(View.GONE);
		}
		
		if (type == 1) {
			// In type 1 such placeholder entries show the add-image icon. Type 2 below shows the
			// more icon instead.
			if (imageurl.startsWith("drawable://")) {
				mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_img));
			} else {
				mImageView.setImageURI(Uri.parse(imageurl));
			}
		} else if (type == 2){
			if (imageurl.startsWith("drawable://")) {
				mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_more));
			} else {
				mImageView.setImageURI(Uri.parse(imageurl));
			}
		} else {
			mImageView.setImageURI(Uri.parse(imageurl));
		}
		
		if (type != 1 && type != 2) {
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("position", position);
					b.putInt("rolenum", userPhotoBean.rolenum);
					// The list is cast to ArrayList to be serialized, so it must be an ArrayList
					// or this tap throws ClassCastException.
					b.putSerializable("images", (ArrayList<UserPhotoBean>)list);
					Common.openActivity(context, ImageBrowserActivity_.class, b);
				}
			});
		}
	}

}
