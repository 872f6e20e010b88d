// Stand-in for the Youzan shop SDK: the app user handed to the shop page; no Youzan page reads it here.
package com.youzan.sdk;

public class YouzanUser {
	public void setUserId(String id) {}
	public void setAvatar(String url) {}
	public void setNickName(String name) {}
	public void setUserName(String name) {}
	public void setGender(int gender) {}
	public void setTelephone(String tel) {}
}
