/*
 * Fills a blessing row and styles its container so consecutive rows read as one rounded card. The
 * first row gets rounded top corners, the last gets rounded bottom corners, and a lone row is
 * rounded on all sides. The constructor looks up the views once from the layout given to the
 * superclass. setViews then sets the text, the image and the position-dependent background and
 * padding on each call.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.net.Uri;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.model.BlessingContentModel;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.TestImageUrls;
import com.dorlelin.model.widget.CustomDraweeView;
import com.dorlelin.model.widget.recyclerview.XAdapterItem;

import java.util.List;

public class BlessingContentItem extends
		XAdapterItem<BlessingContentModel> {
	private CustomDraweeView mAvatar;
	private TextView mMessage;
	private TextView mTime;
	private RelativeLayout mContainer;
	public BlessingContentItem(Context context, int layoutResId) {
		super(context, layoutResId);
		mContainer=(RelativeLayout)getView(R.id.ll_container);
		mAvatar=(CustomDraweeView)getView(R.id.cdv_useravatar);
		mMessage=(TextView)getView(R.id.blessing_content);
		mTime=(TextView)getView(R.id.blessing_time);
	}
	@Override
	public void setViews(BlessingContentModel result,
			int adapterPosition, int itemCount, List<BlessingContentModel> list) {
		// The avatar comes from TestImageUrls rather than from the model, and the time below shows
		// dateline as a plain number.
		mAvatar.setImageURI(Uri.parse(TestImageUrls
				.getOneImageUrl()));
		mMessage.setText(result.blessmsg);
		mTime.setText(result.dateline + "");
		// 10 dp converted to pixels, e.g. 30 px at a density of 3.
		int piadding = Common.dip2px(mContext, 10);
		// Every branch sets both background and padding, so a reused view keeps no styling from an
		// earlier position.
		if (itemCount == 1) {
			mContainer.setBackgroundResource(R.drawable.round_gray_all_bg);
			mContainer.setPadding(0, piadding, 0, piadding);
		} else if (itemCount == 2) {
			if (adapterPosition == 0) {
				mContainer.setPadding(0, piadding, 0, piadding);
				mContainer
						.setBackgroundResource(R.drawable.round_gray_top_bg);
			} else {
				mContainer.setPadding(0, 0, 0, piadding);
				mContainer
						.setBackgroundResource(R.drawable.round_gray_bottom_bg);
			}
		} else {
			// For three or more rows, e.g. itemCount 4: position 0 gets top padding and the
			// top-rounded shape, and positions 1 and 2 get top padding and the flat color.
			// Position 3 overrides the padding to top and bottom and takes the bottom-rounded
			// shape.
			mContainer.setPadding(0, piadding, 0, 0);
			if (adapterPosition == 0) {
				mContainer
						.setBackgroundResource(R.drawable.round_gray_top_bg);
			} else if (adapterPosition == itemCount-1) {
				mContainer.setPadding(0, piadding, 0, piadding);
				mContainer
						.setBackgroundResource(R.drawable.round_gray_bottom_bg);
			} else {
				mContainer
						.setBackgroundResource(R.color.home_content_bg);
			}
		}
	}
}
