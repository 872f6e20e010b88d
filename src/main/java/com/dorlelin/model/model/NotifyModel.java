/*
 * Notification with time and system message; userinfo starts null unless assigned.
 */
package com.dorlelin.model.model;

public class NotifyModel extends BaseModel {

	public int time;
	
	public Userinfo userinfo;
	
	public String systemMessage;

}
