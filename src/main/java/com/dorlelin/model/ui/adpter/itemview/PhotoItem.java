/*
 * Shows one album photo as a square image loaded from the bean's path. newInstance takes no
 * arguments because the holder carries no configuration beyond its views.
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

public class PhotoItem implements SingleWonder<UserPhotoBean, PhotoItem> {
	
	private SimpleDraweeView mImage;

	private TextView gif;

	@Override
	public PhotoItem newInstance() {
		return new PhotoItem();
	}

	@Override
	public void bind(Context context, int position, List<UserPhotoBean> list) {
		final UserPhotoBean item = list.get(position);
		// An aspect ratio of 1 makes the image as tall as it is wide, whatever the shape of the
		// source photo.
		mImage.setAspectRatio(1f);
		mImage.setImageURI(Uri.parse(item.getPath()));
		mImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	@Override
	public View inflate(LayoutInflater inflater, ViewGroup parent) {
		View contentView = inflater.inflate(R.layout.adapter_album_item, null);
		mImage = (SimpleDraweeView) contentView.findViewById(R.id.img_avatar);
		gif = (TextView) contentView.findViewById(R.id.pic_type);
		return contentView;
	}
}
