/*
 * Fills one row of a couples list from a ShowLoveModel: two avatars, each partner's name and
 * province, the message, and the formatted love value. Tapping the blessing button plays a scale
 * animation.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlelin.model.R;
import com.dorlelin.model.model.ShowLoveModel;
import com.dorlelin.model.utils.TestImageUrls;
import com.dorlelin.model.widget.recyclerview.XAdapterItem;

import java.util.List;

public class LoveShowItem extends XAdapterItem<ShowLoveModel>{
	/**
	 * These initializers run after the XAdapterItem constructor returns, so getView must already
	 * find these ids in the view that constructor built from resId.
	 */
	public SimpleDraweeView mGrilDraweeView = (SimpleDraweeView) getView(R.id.sdv_useravatar_m);
	public SimpleDraweeView mBoyDraweeView = (SimpleDraweeView) getView(R.id.sdv_useravatar_f);
	private Button mBlessing = (Button) getView(R.id.btn_send_blessing);
	private TextView mMName = (TextView) getView(R.id.tv_gril_name);
	private TextView mMCity = (TextView) getView(R.id.tv_gril_city);
	private TextView mFName = (TextView) getView(R.id.tv_boy_name);
	private TextView mFCity = (TextView) getView(R.id.tv_boy_city);
	private TextView mMessage = (TextView) getView(R.id.tv_message);
	private TextView mLoveValues = (TextView) getView(R.id.tv_love_values);
	
	/**
	 * Loaded once per row in the constructor and shared by every tap on that row's button.
	 */
	private Animation mScale;
	public LoveShowItem(Context context, int resId) {
		super(context, resId);
		mScale = AnimationUtils.loadAnimation(context, R.anim.common_scale_out);
	}

	@Override
	public void setViews(ShowLoveModel result, int position, int count,
			List<ShowLoveModel> list) {
		mGrilDraweeView.setImageURI(Uri.parse(TestImageUrls.getOneImageUrl()));
		mBoyDraweeView.setImageURI(Uri.parse(TestImageUrls.getOneImageUrl()));
		mBlessing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// reset rewinds the shared animation, so a second tap replays it from the start.
				mScale.reset();
				v.startAnimation(mScale);
			}
		});
		mMName.setText(result.menname);
		mMCity.setText(result.menprovince);
		mFName.setText(result.ladyname);
		mFCity.setText(result.ladyprovince);
		mMessage.setText(result.content);
		// mContext comes from XAdapterItem; the love value is inserted into the love_values_fomat
		// string resource.
		mLoveValues.setText(String.format(mContext.getString(R.string.love_values_fomat), result.lovevalue));
	}

}
