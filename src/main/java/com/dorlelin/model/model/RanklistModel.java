/*
 * Ranking row with username, uid, gender, rank number and two int VIP flags.
 */
package com.dorlelin.model.model;

public class RanklistModel extends BaseModel {

	public String username = "";
	public int uid;
	public int meiguinum;
	public int gender;
	public int ranklistnumber;
	
	public int isvip;
	public int isyearvip;

}
