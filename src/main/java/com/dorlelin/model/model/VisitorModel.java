/*
 * Visitor list row with two view types: getDataType returns 11 for header rows and 12 otherwise.
 */
package com.dorlelin.model.model;

import com.dorlelin.model.widget.recyclerview.AdapterModel;

public class VisitorModel implements AdapterModel {

	public String imageUrl = "";

	public String dateline = "";

	public String text = "";
	public int uid;

	public boolean isHeader;

	@Override
	public int getDataTypeCount() {
		return 2;
	}

	@Override
	public int getDataType() {
		return isHeader ? 11 : 12;
	}

}
