// Stand-in for the Youzan shop SDK: the page events its web bridge passes to the screen.
package com.youzan.sdk;

public interface YouzanJsHandler {
	void onCheckUserInfo();
	void onGetShareData(YouzanShareData data);
	void onWebReady();
}
