// Stand-in for ShareSDK's one-key share sheet: no share service is reachable, so show() shares nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	public void disableSSOWhenAuthorize() {}
	public void setTitle(String s) {}
	public void setTitleUrl(String s) {}
	public void setText(String s) {}
	public void setUrl(String s) {}
	public void setImageUrl(String s) {}
	public void setSite(String s) {}
	public void setSiteUrl(String s) {}
	public void show(Context context) {}
}
