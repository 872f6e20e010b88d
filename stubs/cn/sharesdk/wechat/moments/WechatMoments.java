// Stand-in for ShareSDK's WechatMoments platform: its name, which picks the platform in ShareSDK.getPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
