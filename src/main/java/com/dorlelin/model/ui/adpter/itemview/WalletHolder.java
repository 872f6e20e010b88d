/*
 * Builds and binds one row of a wallet list. inflate looks up the image, title and price views,
 * and bind fills them from the WalletModel at the given position. The image resource is chosen by
 * the model's id from an array resource and also stored back on the model.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.WalletModel;
import com.dorlelin.model.utils.PriceResUtils;

import java.util.List;

public class WalletHolder implements SingleWonder<WalletModel, WalletHolder> {

    private ImageView roseImage;
    private TextView roseTitle, price;
    private Context mContext;
    private WalletModel roseModel;

    @Override
    public WalletHolder newInstance() {
        return new WalletHolder();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        // With a null parent, the layout_ attributes on the XML root are not applied against any
        // parent.
        View root = inflater.inflate(R.layout.adapter_rose_item, null);
        roseImage = (ImageView) root.findViewById(R.id.rose);
        roseTitle = (TextView) root.findViewById(R.id.tv_rose_title);
        price = (TextView) root.findViewById(R.id.tv_price);
        return root;
    }

    @Override
    public void bind(Context context, int position, List<WalletModel> list) {
        mContext = context;
        roseModel = list.get(position);
        // The array index is id - 1, so id 1 selects the first entry; the result is also written
        // into roseModel.roseResId.
        roseModel.roseResId = PriceResUtils.getBuyRosePicResId(mContext, R.array.exchange_pic_res, roseModel.id - 1);
        roseImage.setImageResource(roseModel.roseResId);
        roseTitle.setText(roseModel.title);
        price.setText(String.format(context.getString(R.string.phone_price), roseModel.telfare));
    }
}
