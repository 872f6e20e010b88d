package com.dorlelin.model.huanxin;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * The app's single hold on the chat SDK: its settings model and the login state.
 */
public class DemoHXSDKHelper {

	private static DemoHXSDKHelper instance;

	private DefaultHXSDKModel hxModel;

	public static synchronized DemoHXSDKHelper getInstance() {
		if (instance == null)
			instance = new DemoHXSDKHelper();
		return instance;
	}

	/** Sets up the settings model once and starts the chat SDK. */
	public synchronized void onInit(Context context) {
		if (hxModel == null)
			hxModel = new DemoHXSDKModel(context);
		EMChatManager.getInstance().init(context);
	}

	/** Whether a chat user is logged in. */
	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
