/*
 * Sets up the process on start: storage directories, the Fresco and Universal Image Loader image
 * libraries, the local database, the EaseMob chat SDK with its incoming-call receiver, and the
 * screen size kept in the app config. It also holds static state read across the app: itself as a
 * Context and the current user. The app config is fetched through AppConfigManager. It plays the
 * new-message sound or vibration on request.
 */
package com.dorlelin.model;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.dorlelin.model.db.DatabaseAccess;
import com.dorlelin.model.huanxin.CallReceiver;
import com.dorlelin.model.huanxin.DemoHXSDKHelper;
import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.utils.Common;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.androidannotations.annotations.EApplication;

/**
 * 应用: 图片库、聊天、本地数据库、目录与屏幕尺寸的初始化, 当前用户与配置的持有者
 */
@EApplication
public class MApp extends Application {
	private static MApp instance;
	public static AppConfigPB appConfigPB;
	private static UserInfoDPB userInfoDPB;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so getContext works for the steps below and for later static callers;
		// before this it returns null.
		instance = this;
		// Directories are set before the database is installed, since DatabaseHelper builds its
		// file path from Common.dbdir.
		Common.initDirs(this);
		// 不用原生代码, 图片放在 Java 内存里
		ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
		config.experiment().setNativeCodeDisabled(true);
		Fresco.initialize(this, config.build(), null, false);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		new DatabaseAccess(this).InstallDatabase();
		DemoHXSDKHelper.getInstance().onInit(this);
		// Incoming calls from the chat SDK reach CallReceiver through this broadcast, registered
		// on the application rather than on any page.
		registerReceiver(new CallReceiver(), new IntentFilter(EMChatManager.getInstance()
				.getIncomingCallBroadcastAction()));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The screen size in pixels is written into the app config and saved with updateAll.
		AppConfigPB appConfig = AppConfigManager.getInitedAppConfig();
		appConfig.setScreenwidth(dm.widthPixels);
		appConfig.setScreenheight(dm.heightPixels);
		appConfig.updateAll();
	}

	public static Context getContext() {
		return instance;
	}

	public static AppConfigPB getAppConfigPB() {
		return AppConfigManager.getInitedAppConfig();
	}

	public static UserInfoDPB getUserInfoDPB() {
		// Null until setUserInfoDPB is called.
		return userInfoDPB;
	}

	public static void setUserInfoDPB(UserInfoDPB userInfo) {
		userInfoDPB = userInfo;
	}

	/** 退出聊天账号 */
	public static void logout(EMCallBack callBack) {
		DemoHXSDKHelper.getInstance().logout(callBack);
	}

	/** 按设置响铃、震动提示新消息 */
	public void handleEMessageNotifyType(boolean sound, boolean vibrate) {
		AppConfigPB config = getAppConfigPB();
		Ringtone ringtone = RingtoneManager.getRingtone(this,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// Sound needs the caller's flag, the user's setting and a default notification tone; with
		// no tone, sound is skipped.
		if (sound && config.isOpenChatMsgSound() && ringtone != null) {
			ringtone.play();
		}
		// Vibrates for 200 ms when both the caller and the setting allow it.
		if (vibrate && config.isOpenChatMsgVibrate()) {
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
		}
	}
}
