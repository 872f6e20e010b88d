// Stand-in for EaseMob chat: the outcome of a login, logout or send.
package com.easemob;

public interface EMCallBack {
	void onSuccess();
	void onError(int code, String message);
	void onProgress(int progress, String status);
}
