// Stand-in for ShareSDK: hands out the sign-in/share platforms by name; no share service is reachable.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
