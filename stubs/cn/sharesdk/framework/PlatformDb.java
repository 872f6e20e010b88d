// Stand-in for ShareSDK: the signed-in account of a platform, read from the settings
// sharesdk.<Platform>.userid / .username / .usericon / .gender (name defaults to platform + id, icon to the
// app's own icon as a plain picture, gender to "m").
package cn.sharesdk.framework;

import android.content.Context;

public class PlatformDb {
	private final String name;
	private final Context context;

	PlatformDb(Context context, String name) {
		this.name = name;
		this.context = context;
	}

	private String get(String key, String def) { return System.getProperty("sharesdk." + name + "." + key, def); }

	public String getUserId() { return get("userid", null); }
	public String getUserName() { return get("username", name + getUserId()); }
	public String getUserIcon() { return get("usericon", "drawable://" + context.getApplicationInfo().icon); }
	public String getUserGender() { return get("gender", "m"); }
}
