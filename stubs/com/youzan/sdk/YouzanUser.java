// Stand-in for the Youzan shop SDK: the app user handed to the shop page (see YouzanJsHelper.passUserInfoToJs).
package com.youzan.sdk;

public class YouzanUser {
	String userId, avatar, nickName, userName, telephone;
	int gender;

	public void setUserId(String id) { userId = id; }
	public void setAvatar(String url) { avatar = url; }
	public void setNickName(String name) { nickName = name; }
	public void setUserName(String name) { userName = name; }
	public void setGender(int gender) { this.gender = gender; }
	public void setTelephone(String tel) { telephone = tel; }
}
