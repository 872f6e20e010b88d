package com.dorlelin.model.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.dorlelin.model.R;

import java.util.ArrayList;

/**
 * info: 价格配置
 */
public class PriceResUtils {


    /**
     * Index-to-drawable lookups read from typed array resources. The three id lists are static and
     * shared by all callers.
     */
    public Context mContext;

    private static ArrayList<Integer> resIds = new ArrayList<>();
    private static ArrayList<Integer> exchangeResIds = new ArrayList<>();
    private static ArrayList<Integer> buyRoseResIds = new ArrayList<>();

    /*vip*/
    public static int getVipPicResId(Context mContext,int resId, int index) {
        // Returns R.drawable.vip_one when index exceeds the current size of resIds.
        if (index > resIds.size()) {
            return R.drawable.vip_one;
        }
        if (resIds != null || resIds.size() == 0) {
            TypedArray drawbleDate = mContext.getResources().obtainTypedArray(resId);
            Common.changeXMLDataToIds(drawbleDate, resIds);
        }
        return resIds.get(index);
    }

    public static int getExchangePicResId(Context mContext,int resId, int index) {
        // Returns R.drawable.ic_rose_one when index exceeds the current size of exchangeResIds.
        if (index > exchangeResIds.size()) {
            return R.drawable.ic_rose_one;
        }
        if (exchangeResIds != null || exchangeResIds.size() == 0) {
            TypedArray drawbleDate = mContext.getResources().obtainTypedArray(resId);
            Common.changeXMLDataToIds(drawbleDate, exchangeResIds);
        }
        return exchangeResIds.get(index);
    }

    public static int getBuyRosePicResId(Context mContext,int resId, int index) {
        if (index > buyRoseResIds.size()) {
            return R.drawable.ic_rose_one;
        }
        if (buyRoseResIds != null || buyRoseResIds.size() == 0) {
            TypedArray drawbleDate = mContext.getResources().obtainTypedArray(resId);
            Common.changeXMLDataToIds(drawbleDate, buyRoseResIds);
        }
        return buyRoseResIds.get(index);
    }


}
