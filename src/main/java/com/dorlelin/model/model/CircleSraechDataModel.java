/*
 * Holds the state of a two-sided search filter. The left side lists provinces and cities, and the
 * right side lists big types, small types and sort orders, each with a selected index starting at
 * 0. Clicked filter codes (PROCODE to SORT) and the selected view are kept too. The getFilterList
 * overloads build FilterModel lists, and linkBigSmall builds one list per array.
 */
package com.dorlelin.model.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleSraechDataModel extends BaseModel {
	public static final int PROCODE = 1;
	public static final int CITYCODE = 2;
	public static final int BIGTYPE = 3;
	public static final int SMALLTYPE = 4;
	public static final int SORT = 5;
	public Context mContext;
	// 左边筛选器所点击的标记值
	public int leftFilterCode;
	// 右边筛选器所点击的标记值
	public int rightFilterCode;
	// 选中的view
	public View selectView;
	// 左边筛选器数据
	public List<FilterModel> proList = null;
	public List<FilterModel> cityList = null;
	// 右边筛选器数据
	public List<FilterModel> bigTypeList = null;
	public List<FilterModel> smallTypeList = null;
	public List<FilterModel> sort = null;
	// 数据省份筛选器的数据的索引
	public int proIndex = 0;
	// 数城市据筛选器的数据的索引
	public int cityIndex = 0;
	// 大分类据筛选器的数据的索引
	public int bigIndex = 0;
	// 小分类据筛选器的数据的索引
	public int samllIndex = 0;
	// 排序据筛选器的数据的索引
	public int sortIndex = 0;

	/**
	 * Each map needs a "value" and an "id" whose text parses as an integer; otherwise an exception
	 * is thrown. With isDefault, a selected "所有城市" entry with id 0 comes first.
	 */
	public List<FilterModel> getFilterList(List<Map<String, Object>> maoData,
			boolean isDefault) {
		List<FilterModel> filterModels = new ArrayList<>();
		// 判断是否包含默认值"所有城市"
		if (isDefault) {
			FilterModel userModel = new FilterModel();
			userModel.setFilter("所有城市");
			userModel.setId(0);
			userModel.setSelect(true);
			filterModels.add(userModel);
		}
		for (int i = 0; i < maoData.size(); i++) {
			FilterModel userModel = new FilterModel();
			Map<String, Object> proIte = maoData.get(i);
			userModel.setId(Integer.valueOf(proIte.get("id").toString()));
			userModel.setFilter(proIte.get("value").toString());
			userModel.setSelect(false);
			filterModels.add(userModel);
		}
		return filterModels;
	}

	public List<FilterModel> getFilterList(String str[], String def) {
		List<FilterModel> filterModels = new ArrayList<>();
		// Starting at -1 puts the selected default entry first: {"A","B"} with def "All" gives All
		// as id 0, then A as id 1 and B as id 2.
		for (int i = -1; i < str.length; i++) {
			FilterModel userModel = new FilterModel();
			if (i == -1) {
				userModel.setFilter(def);
				userModel.setId(i + 1);
				userModel.setSelect(true);
			} else {
				userModel.setFilter(str[i]);
				userModel.setId(i + 1);
				userModel.setSelect(false);
			}
			filterModels.add(userModel);
		}
		return filterModels;
	}

	public List<FilterModel> getFilterList(String str[]) {
		List<FilterModel> filterModels = new ArrayList<>();
		// Adds no default entry and selects nothing; ids run from 1.
		for (int i = 0; i < str.length; i++) {
			FilterModel userModel = new FilterModel();
			userModel.setFilter(str[i]);
			userModel.setId(i + 1);
			userModel.setSelect(false);
			filterModels.add(userModel);
		}
		return filterModels;
	}
	
	/**
	 * Position i of the result holds the list built from strs.get(i).
	 */
	public List<List<FilterModel>> linkBigSmall(List<String[]> strs){
		List<List<FilterModel>> filterModels = new ArrayList<>();
		for (int i = 0; i < strs.size(); i++) {
			String [] str= strs.get(i);
			filterModels.add(getFilterList(str));
		}
		return filterModels;
	}
}
