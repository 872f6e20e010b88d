/*
 * Builds and fills one row for a VIP price plan. inflate finds the views and makes both the row
 * and its buy button open the plan detail screen for a result. bind shows the plan's picture,
 * title, limited-time tag and colored price. Both click handlers read info and mContext at click
 * time, so they send the plan that bind most recently set.
 */
package com.dorlelin.model.ui.adpter.itemview;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlelin.mlove.ui.adpter.SingleWonder;
import com.dorlelin.model.R;
import com.dorlelin.model.model.PriceForVIPInfo;
import com.dorlelin.model.ui.vip.BuyVipDetailActivity_;
import com.dorlelin.model.ui.vip.VipList;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.PriceResUtils;

import java.util.List;

public class VipListHolder implements SingleWonder<PriceForVIPInfo, VipListHolder> {
    private TextView title;
    private TextView price;
    private Button buy;
    private Context mContext;
    /**
     * Loaded on the first bind, while still empty, together with color; later binds reuse both.
     */
    private String formatStr;
    private int color;
    private TextView limittime;
    private PriceForVIPInfo info;
    private ImageView head;

    @Override
    public VipListHolder newInstance() {
        return new VipListHolder();
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.adapter_buy_vip_item, null);
        title = (TextView) root.findViewById(R.id.tv_vip_title);
        price = (TextView) root.findViewById(R.id.tv_vip_price);
        buy = (Button) root.findViewById(R.id.btn_buy);
        limittime = (TextView) root.findViewById(R.id.tv_vip_limittime);
        head = (ImageView) root.findViewById(R.id.iv_head);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("vipinfo", info);
                // VipList.REQUEST is passed as the request code for the detail screen's result.
                Common.openActivity(mContext, BuyVipDetailActivity_.class, bundle, VipList.REQUEST);
            }
        });
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("vipinfo", info);
                Common.openActivity(mContext, BuyVipDetailActivity_.class, bundle, VipList.REQUEST);
            }
        });
        return root;
    }


    @Override
    public void bind(Context context, final int position, List<PriceForVIPInfo> list) {
        info = list.get(position);
        mContext = context;
        if (Common.empty(formatStr)) {
            formatStr = context.getString(R.string.vip_price);
            color = context.getResources().getColor(R.color.common_appcation_main_color);
        }
        // Plan ids count from 1 and the picture array from 0, so id 1 maps to index 0. The chosen
        // resource id is also stored on info.
        info.roseResId = PriceResUtils.getVipPicResId(mContext, R.array.vip_pic_res, info.id - 1);
        head.setImageResource(info.roseResId);
        title.setText(info.title);
        if (info.limittime){
            limittime.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the tag's space, so rows keep the same layout.
            limittime.setVisibility(View.INVISIBLE);
        }
        setPrice(info.price, price, formatStr, color);
    }

    private void setPrice(String num, TextView view, String format, int color) {
        String priceStr = String.format(format, num);
        SpannableStringBuilder style = new SpannableStringBuilder(priceStr);
        // Everything from the first '[' to the end gets the color, so the resource text must
        // contain '['; with none, startindex is -1 and setSpan throws.
        int startindex = priceStr.indexOf("[");
        //设置指定位置文字的颜色
        style.setSpan(new ForegroundColorSpan(color), startindex, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(style);
    }
}
