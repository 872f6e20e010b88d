/*
 * Reply author details: uid, sex, name, int VIP flags and three avatar strings.
 */
package com.dorlelin.model.model;

public class ReplyUserInfo extends BaseModel {
    public int uid;
    public int sex;
    public String username;
    public int isvip;
    public int isyearvip;
    public String avatarm;
    public String avatarb;
    public String avatars;
}
