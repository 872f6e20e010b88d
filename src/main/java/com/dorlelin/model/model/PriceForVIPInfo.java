/*
 * VIP price option shown in a list. Strings start empty and roseResId starts at -1. As an
 * AdapterModel it reports one view type, always 1, so every entry gives the same type.
 */
package com.dorlelin.model.model;

import com.dorlelin.model.widget.recyclerview.AdapterModel;

public class PriceForVIPInfo extends BaseModel implements AdapterModel {

	public String title = "";
	public int id;
	public String price = "";
	public String introduce = "";

	// 时间格式
	public String dateString = "";

	public int daynum;

	public int dateline;

	// 是否限时
	public boolean limittime;

	// VIP特效资源ID
	public int roseResId = -1;

	// 是否可用
	public boolean enable;

	@Override
	public int getDataTypeCount() {
		return 1;
	}

	@Override
	public int getDataType() {
		return 1;
	}

}
