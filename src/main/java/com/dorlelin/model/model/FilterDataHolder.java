/*
 * Keeps the discovery filter's current choices (sex, location, age range, page, province and city
 * ids) and turns raw option data into lists of FilterModel for display. Each getFilterList builder
 * returns a new list of unselected items: the map version takes ids and labels from each entry,
 * and the array versions use the array index as id. The type constants name the filter categories,
 * and ITEMNUM is set to 20.
 */
package com.dorlelin.model.model;

import android.content.Context;

import com.dorlelin.model.utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 发现筛选
 */
public class FilterDataHolder {

    //性别
    public static final int SEX = 1;
    //同城 异地
    public static final int LOCATIONCODE = 2;
    //年龄
    public static final int AGE = 3;
    //活跃度
    public static final int SORT = 4;

    //默认显示条目
    public static final int ITEMNUM = 20;
    public int proId = -1;
    public int cityId = -1;
    public int sexId = 0;
    public int locationID = 0;
    /**
     * Computed once per instance from Common.getOldDate with 18; ageMax has no initializer and
     * starts at 0.
     */
    public int ageMin = Common.getOldDate(18);
    public int ageMax ;
    public int page =1;

    public int filterCode;
    public int extId;

    public List<FilterModel> sex = null;
    public List<FilterModel> location =null;
    public List<FilterModel> age =null;
    public List<FilterModel> ext =null;


    private Map<String, Object> parameters = new HashMap<>();

    public Context mContext;

    public UserInfoDPB mUserInfoDPB;

    public FilterDataHolder(Context context, UserInfoDPB UserInfoDPB){
        mContext = context;
        mUserInfoDPB = UserInfoDPB;
    }

    /**
     * Both this and proId start at -1, so isChangeCity reports false until one of them is
     * reassigned.
     */
    public int currentProVid = -1;
    public boolean isChangeCity(){
        return currentProVid != proId;
    }

    /**
     * Each entry needs an "id" whose text parses as an int, and a "value". A missing key makes
     * toString throw NullPointerException, and a non-numeric id throws NumberFormatException.
     */
    public List<FilterModel> getFilterList(List<Map<String,Object>> mapData){
        List<FilterModel> list = new ArrayList<>();
        for (int i = 0 ;i < mapData.size();i++){
            Map<String,Object> proItem = mapData.get(i);
            FilterModel userModel = new FilterModel();
            userModel.setId(Integer.valueOf(proItem.get("id").toString()));
            userModel.setFilter(proItem.get("value").toString());
            userModel.setSelect(false);
            list.add(userModel);
        }
        return list;
    }
    public List<FilterModel> getFilterList(String[] mapData,String normalUnit,String lastUnit){
        List<FilterModel> list = new ArrayList<>();
        for (int i = 0 ;i < mapData.length;i++){
            FilterModel userModel = new FilterModel();
            // Only the last entry gets lastUnit, and only when lastUnit is non-empty. For example,
            // {"18","30"} with "cm" and "cm+" gives "18cm" and "30cm+".
            if(!"".equals(lastUnit) && i == mapData.length -1){
                userModel.setFilter(mapData[i] + lastUnit);
            }else{
                userModel.setFilter(mapData[i] + normalUnit);
            }
            userModel.setId(i);
            userModel.setSelect(false);
            list.add(userModel);
        }
        return list;
    }
    public List<FilterModel> getFilterList(String[] mapData){
        List<FilterModel> list = new ArrayList<>();
        for (int i = 0 ;i < mapData.length;i++){
            FilterModel userModel = new FilterModel();
            userModel.setFilter(mapData[i]);
            userModel.setId(i);
            userModel.setSelect(false);
            list.add(userModel);
        }
        return list;
    }
}
