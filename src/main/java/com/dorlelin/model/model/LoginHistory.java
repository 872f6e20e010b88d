/*
 * One past login's account number, phone and time; defaults are empty or zero.
 */
package com.dorlelin.model.model;

public class LoginHistory extends BaseModel {

	// 信我号
	public String moainumber = "";

	// 电话号码
	public String telephone = "";

	// 登录时间
	public int logintime = 0;

}
