/*
 * Registration form values: code, sex, account and two password strings, defaulting empty.
 */
package com.dorlelin.model.model;

public class RegisterBean extends BaseModel {

	public String vCode = "";
	
	public int sex = 0;
	
	public String account = "";
	
	public String password = "";
	
	public String realPassword = "";
}
