// Stand-in for Umeng analytics: the app's page, session and event tracking calls; no analytics
// service is reachable here, so they are recorded nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void setDebugMode(boolean debug) {}
	public static void openActivityDurationTrack(boolean track) {}
	public static void setSessionContinueMillis(long millis) {}
	public static void updateOnlineConfig(Context context) {}
	public static void onResume(Context context) {}
	public static void onPause(Context context) {}
	public static void onPageStart(String page) {}
	public static void onPageEnd(String page) {}
	public static void onEvent(Context context, String event) {}
	public static void onKillProcess(Context context) {}
}
