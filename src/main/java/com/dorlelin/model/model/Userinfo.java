/*
 * User profile record used in lists and serialized. height starts at 160 and isFocus at false;
 * other fields take Java defaults. As an AdapterModel it reports a single view type, 1.
 */
package com.dorlelin.model.model;

import com.dorlelin.model.widget.recyclerview.AdapterModel;

import java.io.Serializable;

public class Userinfo extends BaseModel implements AdapterModel, Serializable {

	public float hwrate;

	public String avatarb;

	public boolean isFocus = false;
	/**
	 * VIP and auth flags are booleans here, not ints as in UserInfoDPB.
	 */
	public boolean isvip;
	public boolean iscomauth;
	public int uid;
	public int sex;
	public int age;
	public float height = 160f;
	public String province;
	public String city;
	public boolean isyearvip;
	public String telephone;
	public String avatars;
	public String username;
	public int flowernum;
	public String soliloquy;
	public boolean issayhi;
	public int stature;
	public String avatarm;
	public boolean ispersonalauth;
	public int birthtime;
	public int money;

	@Override
	public int getDataTypeCount() {
		return 1;
	}

	@Override
	public int getDataType() {
		return 1;
	}

}
