/*
 * Builds and looks up the category data used by circle screens, reading string and drawable arrays
 * from resources. Each lookup fills its static cache from the Context on first use and reuses it
 * afterwards, so later calls ignore the Context. inintData turns a title array into grid items,
 * and the other methods index the cached arrays by a zero-based position.
 */
package com.dorlelin.model.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.dorlelin.model.R;
import com.dorlelin.model.model.ChoiceTypeModel;
import com.dorlelin.model.model.CircleResModel;
import com.dorlelin.model.model.DetailTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CircleUtils {
    /*计费方式*/
    private static String[] chargeSharedWay;
    /*约会范围*/
    private static String[] dateScaleType;
    /*准许人群*/
    private static String[] permitPeopleType;


    private static ArrayList<Integer> dateResIds = new ArrayList<>();
    private static ArrayList<Integer> noticeResIds = new ArrayList<>();

    private static String[] pDateTypeName;
    private static String[] pNoticeTypeName;
    /**
     * Notice detail arrays in order; position i becomes key i in sonType.
     */
    private static final int resId[] = {R.array.notice_detail_type_1, R.array.notice_detail_type_2,
            R.array.notice_detail_type_3, R.array.notice_detail_type_4, R.array.notice_detail_type_5,
            R.array.notice_detail_type_6
    };
    private static Map<Integer, ArrayList<DetailTypeModel>> sonType = new HashMap<>();

    /**
     * Lays titles out as a three-column grid: every third item drops its right line, and items in
     * the last row drop the bottom line. dataResIds needs at least as many entries as titleData.
     * With 7 titles h is 1, so only item 7 loses the bottom line; with 6, h is 0 and items 4 to 6
     * do.
     */
    public static void inintData(int bigType, String[] titleData, ArrayList<Integer> dataResIds, ArrayList<ChoiceTypeModel> mDataList) {
        int len = titleData.length;
        int h = len % 3;
        for (int i = 0; i < len; i++) {
            ChoiceTypeModel model = new ChoiceTypeModel();
            model.bigType = bigType;
            model.name = titleData[i];
            // smallType is one-based while the resource list is read zero-based.
            model.smallType = i + 1;
            model.resId = dataResIds.get(i);
            if ((i + 1) % 3 == 0) {
                model.rightLine = false;
            }
            if (h == 0) {
                if (i + 1 > len - 3) {
                    model.buttomLine = false;
                }
            } else {
                if (i + 1 > len - h) {
                    model.buttomLine = false;
                }
            }
            mDataList.add(model);
        }
    }


    public static ArrayList<DetailTypeModel> getDetailType(Context context, int index) {
        // sonType is created at declaration, so only the size check matters; all six lists load
        // together on the first call.
        if (sonType == null || sonType.size() <= 0) {
            for (int i = 0; i < resId.length; i++) {
                ArrayList<DetailTypeModel> list = new ArrayList<>();
                String[] res = context.getResources().getStringArray(resId[i]);
                for (int j = 0; j < res.length; j++) {
                    DetailTypeModel model = new DetailTypeModel();
                    model.detailIndex = j;
                    model.name = res[j];
                    list.add(model);
                }
                sonType.put(i, list);
            }
        }
        // Returns null for an index outside 0 to 5.
        return sonType.get(index);
    }

    public static CircleResModel getTypeInfo(Context context, int bigType, int pType) {
        CircleResModel model = new CircleResModel();
        // bigType 0 selects the date tables; any other value selects the notice tables. pType
        // indexes both icon and title, so both arrays need matching order.
        if (bigType == 0) {
            if (dateResIds.size() == 0) {
                TypedArray drawbleDate = context.getResources().obtainTypedArray(R.array.circle_type_resid_date);
                Common.changeXMLDataToIds(drawbleDate, dateResIds);
            }
            model.iconResid = dateResIds.get(pType);
            if (pDateTypeName == null || pDateTypeName.length <= 0) {
                pDateTypeName = context.getResources().getStringArray(R.array.circle_type_title_date);
            }
            model.pTypeName = pDateTypeName[pType];

        } else {
            if (noticeResIds.size() == 0) {
                TypedArray drawbleNotice = context.getResources().obtainTypedArray(R.array.circle_type_resid_notice);
                Common.changeXMLDataToIds(drawbleNotice, noticeResIds);
            }
            model.iconResid = noticeResIds.get(pType);
            if (pNoticeTypeName == null || pNoticeTypeName.length <= 0) {
                pNoticeTypeName = context.getResources().getStringArray(R.array.circle_type_title_notice);
            }
            model.pTypeName = pNoticeTypeName[pType];

        }
        return model;
    }

    /*计费方式*/
    public static String chargeSharedWay(Context mContext, int index) {

        // Each of these three lookups throws ArrayIndexOutOfBoundsException when index is past the
        // loaded array.
        if (chargeSharedWay == null || chargeSharedWay.length <= 0) {
            chargeSharedWay = mContext.getResources().getStringArray(R.array.date_money);
        }
        return chargeSharedWay[index];
    }

    /*约会范围*/
    public static String dateScaleType(Context mContext, int index) {
        if (dateScaleType == null || dateScaleType.length <= 0) {
            dateScaleType = mContext.getResources().getStringArray(R.array.date_type);
        }
        return dateScaleType[index];
    }

    /*准许人群*/
    public static String permitPeopleType(Context mContext, int index) {
        if (permitPeopleType == null || permitPeopleType.length <= 0) {
            permitPeopleType = mContext.getResources().getStringArray(R.array.date_target);
        }
        return permitPeopleType[index];
    }
}
