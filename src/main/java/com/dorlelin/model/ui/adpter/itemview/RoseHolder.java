/*
 * Shows one purchasable rose, with picture, title and formatted price, and opens
 * BuyRoseDetailActivity_ with it when the row is tapped. The tap handler is attached once in
 * inflate and reads the mContext and roseModel left by the latest bind.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.RoseModel;
import com.dorlelin.model.ui.BuyRoseDetailActivity_;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.PriceResUtils;

import java.util.List;

public class RoseHolder implements SingleWonder<RoseModel, RoseHolder> {

    private ImageView roseImage;
    private TextView roseTitle, price;
    private Context mContext;
    private RoseModel roseModel;


    @Override
    public RoseHolder newInstance() {
        return new RoseHolder();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup pViewGroup) {
        View root = inflater.inflate(R.layout.adapter_rose_item, null);
        roseImage = (ImageView) root.findViewById(R.id.rose);
        roseTitle = (TextView) root.findViewById(R.id.tv_rose_title);
        price = (TextView) root.findViewById(R.id.tv_price);
        //跳转到详情show页面
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("roseInfo", roseModel);
                Common.openActivity(mContext, BuyRoseDetailActivity_.class, mBundle,61);
            }
        });

        return root;
    }

    @Override
    public void bind(final Context context, int pPosition, List<RoseModel> pT) {
        mContext = context;
        roseModel = pT.get(pPosition);
        // Picture index is the model id minus one: id 1 takes entry 0 of buy_rose_pic_res. The
        // resolved id is also stored on the model, so it travels in the bundle.
        roseModel.roseResId = PriceResUtils.getBuyRosePicResId(mContext,
                R.array.buy_rose_pic_res, roseModel.id - 1);
        roseImage.setImageResource(roseModel.roseResId);
        roseTitle.setText(roseModel.title);
        price.setText(String.format(context.getString(R.string.rose_price), roseModel.price));
    }


}
