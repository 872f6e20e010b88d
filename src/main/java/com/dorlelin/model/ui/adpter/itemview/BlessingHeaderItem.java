/*
 * Fills the header card of a love-show entry with two avatars, each partner's name and province,
 * the message and a formatted love value. It also wires a blessing button that plays a scale
 * animation when pressed. The constructor looks up every view and loads the animation once, and
 * setViews writes one ShowLoveModel into them. setViews ignores its position, count and list
 * parameters.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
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

public class BlessingHeaderItem extends XAdapterItem<ShowLoveModel> {
	public SimpleDraweeView mGrilDraweeView;
	public SimpleDraweeView mBoyDraweeView;
	private Button mBlessing;
	private TextView mMName;
	private TextView mMCity;
	private TextView mFName;
	private TextView mFCity;
	private TextView mMessage;
	private TextView mLoveValues;
	/**
	 * Loaded once in the constructor and reused for every press of the blessing button.
	 */
	private Animation mScale;

	public BlessingHeaderItem(Context context, int layoutResId) {
		super(context, layoutResId);
		mGrilDraweeView=(SimpleDraweeView)getView(R.id.sdv_useravatar_m);
		mBoyDraweeView=(SimpleDraweeView)getView(R.id.sdv_useravatar_f);
		mBlessing=(Button)getView(R.id.btn_send_blessing);
		mMName=(TextView)getView(R.id.tv_gril_name);
		mMCity=(TextView)getView(R.id.tv_gril_city);
		mFName=(TextView)getView(R.id.tv_boy_name);
		mFCity=(TextView)getView(R.id.tv_boy_city);
		mMessage=(TextView)getView(R.id.tv_message);
		mLoveValues=(TextView)getView(R.id.tv_love_values);
		mScale = AnimationUtils.loadAnimation(context,
				R.anim.common_scale_out);
	}

	@Override
	public void setViews(ShowLoveModel result, int adapterPosition,
			int totalCount, List<ShowLoveModel> results) {
		// Both avatars are loaded from TestImageUrls, not from the model.
		mGrilDraweeView.setImageURI(Uri.parse(TestImageUrls
				.getOneImageUrl()));
		mBoyDraweeView.setImageURI(Uri.parse(TestImageUrls
				.getOneImageUrl()));
		// Registering again on each setViews replaces the earlier listener, so the button keeps a
		// single listener.
		mBlessing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting first means a press during a running animation restarts it from the
				// beginning.
				mScale.reset();
				v.startAnimation(mScale);
			}
		});
		mMName.setText(result.menname);
		mMCity.setText(result.menprovince);
		mFName.setText(result.ladyname);
		mFCity.setText(result.ladyprovince);
		mMessage.setText(result.content);
		// love_values_fomat is a format string that takes lovevalue as its argument.
		mLoveValues.setText(String.format(
				mContext.getString(R.string.love_values_fomat),
				result.lovevalue));
	}

}
