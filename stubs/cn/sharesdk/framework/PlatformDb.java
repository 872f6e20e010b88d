// Stand-in for ShareSDK: the signed-in account of a platform, read from the settings
// sharesdk.<Platform>.userid / .username / .usericon / .gender (name defaults to platform + id, gender to "m").
package cn.sharesdk.framework;

public class PlatformDb {
	private final String name;

	PlatformDb(String name) { this.name = name; }

	private String get(String key, String def) { return System.getProperty("sharesdk." + name + "." + key, def); }

	public String getUserId() { return get("userid", null); }
	public String getUserName() { return get("username", name + getUserId()); }
	public String getUserIcon() { return get("usericon", null); }
	public String getUserGender() { return get("gender", "m"); }
}
