// Stand-in for ShareSDK's SinaWeibo platform: its name, which picks the platform in ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
