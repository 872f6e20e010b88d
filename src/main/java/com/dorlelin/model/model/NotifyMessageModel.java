/*
 * Notification text with a dateline; userinfo is created eagerly, so it starts non-null.
 */
package com.dorlelin.model.model;

public class NotifyMessageModel extends BaseModel {

	public int dateline;
	
	public String message;
	
	public Userinfo userinfo = new Userinfo();

}
