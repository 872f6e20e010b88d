/*
 * Greeting entry holding a uid, username and avatar string.
 */
package com.dorlelin.model.model;

public class SayHaiInfo extends BaseModel {

	public int uid;
	
	public String username;
	
	public String avatarm;

}
