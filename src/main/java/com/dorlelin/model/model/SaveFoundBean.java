/*
 * Saved discovery choices: option lists for province, city, age and sort, plus the chosen names
 * and ids. Lists start null, names start empty and every id starts at -1 until a choice is stored;
 * iscitychoose starts false.
 */
package com.dorlelin.model.model;

import java.util.List;

public class SaveFoundBean extends BaseModel {

	public List<FilterModel> proList_s = null;

	public List<FilterModel> cityList_s = null;

	public List<FilterModel> age_s = null;

	public List<FilterModel> sort_s = null;
	/**
	 * 省级名
	 */
	public String province="";
	/**
	 * 省 ID
	 */
	public int provinceId=-1;
	/**
	 * 城市 名
	 */
	public String city="";
	/**
	 * 城市ID
	 */
	public int cityId=-1;
	/**
	 * 是否是更改选择
	 */
	public boolean iscitychoose=false;
	/**
	 * 最小年限名
	 */
	public String age="";

	public String ageMax="";
	public String ageMin="";

	/**
	 * 对应的 ID
	 */
	public int ageId=-1;

	public String sort="";

	public int sortId=-1;

}
