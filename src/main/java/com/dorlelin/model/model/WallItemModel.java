/*
 * Wall post entry for a list, serializable directly. whrate and postid are boxed types, so they
 * are null until set, and unboxing them while null throws. It reports one view type, 1.
 */
package com.dorlelin.model.model;

import com.dorlelin.model.widget.recyclerview.AdapterModel;

import java.io.Serializable;

public class WallItemModel implements AdapterModel,Serializable {

    public String avatarb;

	public boolean isfocused;

	public Float whrate;

	public int uid;

	public String content;

	public boolean isyearvip;

	public String avatars;

	public String username;

    public String avatarm;

	public String picture;
    
    public boolean isvip;
    
    public Integer postid;

	@Override
	public int getDataTypeCount() {
		return 1;
	}

	@Override
	public int getDataType() {
		return 1;
	}

}
