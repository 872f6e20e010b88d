/*
 * Maps a position to a drawable resource id for three price screens, vip, exchange and rose
 * buying, each backed by its own static cache filled from a typed array on first use.
 */
package com.dorlelin.model.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.dorlelin.model.R;

import java.util.ArrayList;

/**
 * info: 价格配置
 */
public class PriceResUtils {


    public Context mContext;

    private static ArrayList<Integer> resIds = new ArrayList<>();
    private static ArrayList<Integer> exchangeResIds = new ArrayList<>();
    private static ArrayList<Integer> buyRoseResIds = new ArrayList<>();

    /*vip*/
    public static int getVipPicResId(Context mContext,int resId, int index) {
        // Returns R.drawable.vip_one when index is past the end of resIds.
        if (resIds == null || resIds.size() == 0) {
            // Only the resId passed on the first call fills the cache; while the list is non-empty
            // later resId values are ignored, so passing a different array later has no effect.
            TypedArray drawbleDate = mContext.getResources().obtainTypedArray(resId);
            Common.changeXMLDataToIds(drawbleDate, resIds);
        }
        if (index >= resIds.size()) {
            return R.drawable.vip_one;
        }
        return resIds.get(index);
    }

    public static int getExchangePicResId(Context mContext,int resId, int index) {
        // Returns R.drawable.ic_rose_one when index is past the end of exchangeResIds.
        if (exchangeResIds == null || exchangeResIds.size() == 0) {
            TypedArray drawbleDate = mContext.getResources().obtainTypedArray(resId);
            Common.changeXMLDataToIds(drawbleDate, exchangeResIds);
        }
        if (index >= exchangeResIds.size()) {
            return R.drawable.ic_rose_one;
        }
        return exchangeResIds.get(index);
    }

    public static int getBuyRosePicResId(Context mContext,int resId, int index) {
        // Same scheme as the exchange lookup; an index past the end, e.g. 3 for a three-entry
        // array, falls back to ic_rose_one.
        if (buyRoseResIds == null || buyRoseResIds.size() == 0) {
            TypedArray drawbleDate = mContext.getResources().obtainTypedArray(resId);
            Common.changeXMLDataToIds(drawbleDate, buyRoseResIds);
        }
        if (index >= buyRoseResIds.size()) {
            return R.drawable.ic_rose_one;
        }
        return buyRoseResIds.get(index);
    }


}
