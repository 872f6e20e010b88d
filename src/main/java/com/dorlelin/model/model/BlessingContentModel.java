/*
 * Recycler item for a blessing entry with poster id, avatar, message and time; it reports one view
 * type, type 1.
 */
package com.dorlelin.model.model;

import com.dorlelin.model.widget.recyclerview.AdapterModel;

public class BlessingContentModel implements AdapterModel {

	public int dateline;
	public int sid;
	public int uid;
	public String avatarm="";
	public String blessmsg="";
	@Override
	public int getDataTypeCount() {
			return 1;
	}
	@Override
	public int getDataType() {
		return 1;
	}
}
