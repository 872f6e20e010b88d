/*
 * Base page for the app. On create it loads the current user, the app config and the shared
 * registration bean. Pages can join named groups held in a static map, so a whole flow can be
 * finished at once, and each page leaves every group in onDestroy. It also hides the soft keyboard
 * and posts one new-message notification. That notification's title counts the distinct senders
 * and the messages seen by this page instance.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorlelin.model.R;
import com.dorlelin.model.model.AppConfigPB;
import com.dorlelin.model.model.RegisterBean;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.ui.register.RegisterBaseActivity;
import com.dorlelin.model.utils.AppConfigManager;
import com.dorlelin.model.utils.UserInfoManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有页面的基类: 当前用户与配置, 页面分组(按组一起关闭), 收起键盘, 新消息通知
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * One fixed id, so each new-message notification replaces the previous one instead of
	 * stacking.
	 */
	private static final int NEW_MESSAGE_NOTIFY_ID = 0x155;
	/** 分组名 -> 组内页面 */
	private static final Map<String, List<Activity>> groups = new HashMap<String, List<Activity>>();
	/** 与注册流程共用同一份注册信息 (set in onCreate: a register step's class may be set up first) */
	protected static RegisterBean rBean;

	protected UserInfoDPB userInfoDPB;
	protected AppConfigPB appConfigPB;
	protected NotificationManager notificationManager;
	/** 通知栏里提醒过的联系人 */
	protected List<String> newContacts = new ArrayList<String>();
	protected int newContactCounts;
	protected int newMessageCounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rBean = RegisterBaseActivity.rBean;
		userInfoDPB = UserInfoManager.getUserInfoInstance();
		appConfigPB = AppConfigManager.getInitedAppConfig();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onDestroy() {
		// A page may sit in several groups, so it is removed from each; emptied lists stay in the
		// map.
		for (List<Activity> group : groups.values()) {
			group.remove(this);
		}
		super.onDestroy();
	}

	public void addActToGroup(String groupName, Activity activity) {
		List<Activity> group = groups.get(groupName);
		if (group == null) {
			group = new ArrayList<Activity>();
			groups.put(groupName, group);
		}
		// Adding the same page twice to a group keeps a single entry.
		if (!group.contains(activity)) {
			group.add(activity);
		}
	}

	/** 关闭组内所有页面 */
	public static void destroyGroup(String groupName) {
		// The group leaves the map before its pages are finished, so a later addActToGroup with
		// the same name starts a new list.
		List<Activity> group = groups.remove(groupName);
		if (group != null) {
			for (Activity activity : group) {
				activity.finish();
			}
		}
	}

	public void hideKeyBoard() {
		// With no focused view there is no window token to hide from, and nothing is done.
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 通知栏提示新消息, 点击回到消息页 */
	protected void notifyNewMessage(EMMessage message) {
		// Each sender is counted once, so messages from A, A and B give 2 contacts and 3 messages,
		// and the title reads 2个联系人发来3条消息.
		if (!newContacts.contains(message.getFrom())) {
			newContacts.add(message.getFrom());
			newContactCounts++;
		}
		newMessageCounts++;
		String text = message.getBody() instanceof TextMessageBody
				? ((TextMessageBody) message.getBody()).getMessage() : "";
		Intent intent = new Intent(this, MainActivity_.class);
		// The extras carry index 2 and the notification-click flag for MainActivity_ to read.
		intent.putExtra("index", 2);
		intent.putExtra("isnotifyclick", true);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching pending intent, and
		// FLAG_IMMUTABLE stops it from being filled in when sent.
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Tapping the notification dismisses it through setAutoCancel. The text shows only the
		// latest message, and it is empty for non-text messages.
		notificationManager.notify(NEW_MESSAGE_NOTIFY_ID, new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.app_icon).setAutoCancel(true)
				.setContentTitle(newContactCounts + "个联系人发来" + newMessageCounts + "条消息")
				.setContentText(text).setContentIntent(pending).build());
	}
}
