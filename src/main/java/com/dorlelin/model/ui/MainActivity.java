/*
 * Runs the logged-in home screen: a five-page pager switched by a bottom bar, plus chat-service
 * wiring and an app update check. After views are bound it builds the tabs, logs into the chat
 * service if needed, registers three chat broadcast receivers and a connection listener, stores
 * the login time and asks the server for a newer version. New-message broadcasts refresh the
 * message badge, the Me tab's bell and the message list, and two disconnect codes force a logout.
 * Confirming the update dialog starts a download thread that reports through numbered handler
 * messages, which drive a progress notification and open the package. curIndex, mTabs and
 * mViewPager are static and shared by every instance.
 */
package com.dorlelin.model.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.MApp;
import com.dorlelin.model.R;
import com.dorlelin.model.dialogs.TipDialog;
import com.dorlelin.model.huanxin.DemoHXSDKHelper;
import com.dorlelin.model.model.EditionBean;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.StringValidate;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.utils.UpdateManager;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.NavigationBarItem;
import com.dorlelin.model.widget.SimpleViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的切换
 */
@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {
	/**
	 * Set to this activity once views are bound; onDestroy clears it only while it still points at
	 * this instance.
	 */
	public static MainActivity instance = null;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Used both as the download notification id and as the request code of its PendingIntent.
	 */
	private static final int NOTIFIID = 289;
	/**
	 * Server-reported length of the download; read together with loadsize on the main thread when
	 * the progress notification is redrawn.
	 */
	private int filesize;
	private int loadsize;
	public static final int TOPUBLISH = 22;
	@App
	MApp app;
	protected static final String TAG = "MainActivity";
	@ViewById(R.id.nbi_message)
	static NavigationBarItem mNbiMessage;
	@ViewById(R.id.nbi_model)
	NavigationBarItem mNbiModel;
	@ViewById(R.id.nbi_video)
	NavigationBarItem mNbiVideo;
	@ViewById(R.id.nbi_circle)
	NavigationBarItem mNbiCircle;
	@ViewById(R.id.nbi_me)
	NavigationBarItem mNbiMe;
	@ViewById(R.id.ll_bottom_bar)
	LinearLayout ll_bottom_bar;

	public static ArrayList<Fragment> mTabs;

	/**
	 * Selected page, 0 to 4 in the same order as mTabs and tabList; reset to 0 when the passport
	 * changes or when the app is exited with back.
	 */
	private static int curIndex = 0;

	/**
	 * Passport seen at the last resume; a different value means another account, so the first tab
	 * is selected again.
	 */
	private static String oldpassport = "";
	/**
	 * Time of the last back press that showed the exit tip, for the two-second double-press exit.
	 */
	private long mExitTime = 0;
	/**
	 * Taken from the "psw" extra; stays empty when the launching intent has no extras.
	 */
	private String hxPassword = "";// 环信登录密码
	private String username = "";// 环信用户名
	private NewMessageBroadcastReceiver msgReceiver;// 新消息广播接受者
	@ViewById(R.id.home_viewpager)
	public static SimpleViewPager mViewPager;

	/**
	 * Replaced by the parsed version-check response; its id names the downloaded file and its
	 * download URL is fetched by DownloadThread.
	 */
	private EditionBean editionbean = new EditionBean();
	/**
	 * Posts progress message 2 every two seconds during a download; cancelled on success, failure
	 * or an early return.
	 */
	private Timer timer;
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@AfterViews
	void initActivity() {
		// initView must run before updateUnreadLabel, because that method reads mTabs.get(4).
		instance = this;
		this.addActToGroup("logined", this);
		mViewPager.setTouchIntercept(false);
		initView();
		updateUnreadLabel();
		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 3 puts this receiver ahead of lower-priority receivers of the same ordered
		// broadcast; each receiver here then aborts it so those never get it.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
				.getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		// 注册一个透传BroadcastReceiver
		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
				.getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 更新时间
		int time = (int) (System.currentTimeMillis() / 1000);
		// A failed update is only printed, so the version check below still runs.
		try {
			userInfoDPB.update("logintime", time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		checkVersion();
	}

	/**
	 * Same steps as a tab click: re-enable the old item, move to index 2 (the message page),
	 * disable the new item, then show its page without animation.
	 */
	public void setToMessage() {
		onChangeView(true);
		curIndex = 2;
		onChangeView(false);
		mViewPager.setCurrentItem(curIndex, false);
	}

	/**
	 * 检测版本
	 */
	private void checkVersion() {
		// The server compares the installed version code; its answer is handled in
		// UpdateRequest.handleData.
		UpdateRequest request = new UpdateRequest();
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("versionnum", Common.getVersionCode(this));
		request.init(this, param, false);
		request.execute();
	}

	@Override
	protected void onResumeFragments() {
		// Only compares when user data exists; on a passport change the selection jumps to the
		// first page on the next fragment resume.
		if (userInfoDPB != null) {
			if (!oldpassport.equals(userInfoDPB.getPassport())) {
				curIndex = 0;
				oldpassport = userInfoDPB.getPassport();
			}
		}
		super.onResumeFragments();
	}

	@Click({ R.id.nbi_model, R.id.nbi_video, R.id.nbi_message, R.id.nbi_circle, R.id.nbi_me })
	void onClickHandle(View view) {
		onChangeView(true);
		// Maps the clicked item's id to its position in tabList, e.g. nbi_circle gives 3, which is
		// also its page in mTabs.
		curIndex = tabList.indexOf(view.getId());
		onChangeView(false);
		mViewPager.setCurrentItem(curIndex, false);
	}

	/**
	 * Acts on the item that curIndex points to; callers pass true before changing curIndex and
	 * false after, so the disabled item marks the selection. Every case but the message item also
	 * clears its badge, and an index outside 0 to 4 does nothing.
	 */
	private void onChangeView(boolean enabled) {
		switch (curIndex) {
		case 0:
			mNbiModel.setEnabled(enabled);
			mNbiModel.setUnReadNum(0);
			break;
		case 1:

			mNbiVideo.setEnabled(enabled);
			mNbiVideo.setUnReadNum(0);
			break;
		case 2:
			mNbiMessage.setEnabled(enabled);
			break;
		case 3:

			mNbiCircle.setEnabled(enabled);
			mNbiCircle.setUnReadNum(0);
			break;
		case 4:
			mNbiMe.setEnabled(enabled);
			mNbiMe.setUnReadNum(0);
			break;
		default:
			break;
		}
	}

	private LoadingHandler loadhandler;

	private void initView() {
		Bundle bun = this.getIntent().getExtras();
		// The chat account name is built from the user id, e.g. uid 42 gives "user42".
		username = "user" + userInfoDPB.getUid();
		if (bun != null)
			hxPassword = bun.getString("psw");
		if (!DemoHXSDKHelper.getInstance().isLogined())
			loginHX();
		// 添加底部的项
		mTabs = new ArrayList<Fragment>();
		// Fragments are built once here and returned as-is by the adapter, so position i always
		// maps to the same instance.
		mTabs.add(ModelFragment_.builder().build());
		mTabs.add(VideoFragment_.builder().build());
		mTabs.add(MessageFragment_.builder().build());
		mTabs.add(CircleFragment_.builder().build());
		mTabs.add(MeFragment_.builder().build());

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(0);
		// This order must match mTabs so that indexOf on a clicked id gives the right page.
		Integer[] tabids = new Integer[] { R.id.nbi_model, R.id.nbi_video, R.id.nbi_message,
				R.id.nbi_circle, R.id.nbi_me };
		tabList = Arrays.asList(tabids);

	}

	private List<Integer> tabList;

	public void onBackPressed() {
		// Each tab gets the press in page order and the first that returns true consumes it; every
		// tab must be a BaseFragment or the cast throws ClassCastException.
		for (int i = 0; i < mTabs.size(); i++) {
			if ((BaseFragment) mTabs.get(i) != null) {
				boolean isback = ((BaseFragment) mTabs.get(i)).onBackPressed();
				if (isback)
					return;
			}
		}
		// Two presses within 2000 ms exit: a press at 10,000 ms shows the tip, a second at 11,500
		// ms differs by 1,500 and takes the exit branch.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			ToastUtil.showShort(R.string.exit_tip);
			mExitTime = System.currentTimeMillis();
		} else {
			curIndex = 0;
			MobclickAgent.onKillProcess(this);
			destroyGroup("register");
			destroyGroup("logined");
			destroyGroup("buy_vip");
			destroyGroup("publish_date");
			destroyGroup("publish_notice");

		}
	}

	// 登录环信，失败时重试
	private void loginHX() {

		// Success and progress are ignored; each error schedules another attempt and shows the
		// SDK's message.
		EMChatManager.getInstance().login(username, hxPassword, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				retryLoginHX();
				toToast(message);

			}
		});
	}

	// 稍后再试, 不在失败的回调里立即重试
	@UiThread(delay = 3000)
	void retryLoginHX() {
		loginHX();
	}

	/**
	 * Posted to the main thread so the toast shows whichever thread the login error callback runs
	 * on.
	 */
	@UiThread
	void toToast(String message) {
		ToastUtil.showShort(message);
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal()

	{
		// Returns the SDK's own total, without the empty-conversation filter used by
		// updateUnreadLabel.
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 刷新未读消息数
	 */

	public void updateUnreadLabel() {
		// Sums unread counts over non-empty conversations with a last message, e.g. 2 and 3 unread
		// give a badge of 5 and turn the Me tab's bell on; a total of 0 turns it off. Needs mTabs
		// built and position 4 to be a MeFragment.
		int count = 0;
		List<EMConversation> allConversation = loadConversationsWithRecentChat();// 显示所有会话，包括陌生人
		int conversationNum = allConversation.size();
		for (int i = 0; i < conversationNum; i++) {
			// 获取一个会话
			EMConversation one = allConversation.get(i);
			// 获取未读消息条数以及判断最后一条消息是否为空
			int unReadCount = one.getUnreadMsgCount();
			EMMessage msg = one.getLastMessage();
			if (msg != null)
				count += unReadCount;
		}

		mNbiMessage.setUnReadNum(count);

		if (mTabs.get(4) != null)
			((MeFragment) mTabs.get(4)).changedBell(count == 0 ? false : true);
	}

	/**
	 * Keeps only conversations holding at least one message, then sorts them so VIP ones come
	 * first.
	 */
	private static List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance()
				.getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		// 过滤掉messages size为0的conversation
		for (EMConversation conversation : conversations.values())

			if (conversation.getAllMessages().size() != 0)
				list.add(conversation);
		// 按照最后聊天时间进行排序
		sortConversationByLastChatTime(list);
		return list;
	}

	// VIP会话在前，同类会话按照最后聊天时间排序
	private static void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con1LastMessage = con1.getLastMessage();

				EMMessage con2LastMessage = con2.getLastMessage();

				String vip1 = con1LastMessage.getStringAttribute("vip", "0");
				String vip2 = con2LastMessage.getStringAttribute("vip", "0");
				int isvip1 = Integer.valueOf(vip1);
				int isvip2 = Integer.valueOf(vip2);
				long time1 = con1LastMessage.getMsgTime();
				long time2 = con2LastMessage.getMsgTime();
				if (isvip1 == 1 && isvip2 == 1)
					return time1 == time2 ? 0 : (time2 > time1 ? 1 : -1);
				else if (isvip1 == 0 && isvip2 == 0)
					return time1 == time2 ? 0 : (time2 > time1 ? 1 : -1);
				else if (isvip1 == 0 && isvip2 == 1)
					return 1;
				else
					return -1;
			}
		});
	}

	/**
	 * Kept in a field so onDestroy can remove the same listener object.
	 */
	private final MyConnectionListener connectionListener = new MyConnectionListener();

	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			// Switches to the main thread because ErrorHandle shows a toast and opens an activity.
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only these two codes are acted on, each with its own message; any other
					// disconnect code is ignored.
					if (error == -1023) {
						// 显示帐号已经被移除
						ErrorHandle(getString(R.string.asyn_to_remove));
					} else if (error == -1014) {// 显示帐号在其他设备登陆
						ErrorHandle(getString(R.string.asyn_to_login));
					}
				}
			});
		}
	}

	/**
	 * Logs out, marks cached user data invalid once, refreshes the update manager and opens login.
	 * This activity joined the "logined" group in initActivity, so the login screen is opened
	 * before that group is destroyed.
	 */
	private void ErrorHandle(String text) {
		ToastUtil.showShort(text);
		MApp.logout(null);
		UserInfoDPB user = UserInfoManager.getUserInfoInstance();
		if (user != null && !user.isDataInvalid())
			user.setDataInvalid();
		UpdateManager.getUpdateManager().refreshUpdateManager();
		Common.openActivity(this, LoginActivity_.class);
		BaseActivity.destroyGroup("logined");
		BaseActivity.destroyGroup("register");
	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the ordered broadcast here so lower-priority receivers do not also handle it.
			abortBroadcast();

			String from = intent.getStringExtra("from");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 正在与该会话聊天时不提醒
			if (ChatActivity.activityInstance == null
					|| (message.getChatType() == EMMessage.ChatType.GroupChat
							? !message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())
							: !Common.isOnTop(MainActivity.this, ChatActivity_.class)
									|| !from.equals(ChatActivity.activityInstance.getToChatUsername()))) {
				// 刷新bottom bar消息未读数
				app.handleEMessageNotifyType(true, true);
				updateUnreadLabel();

				notifyNewMessage(message);

				// Reloads the conversation list on the message page so the new message appears.
				if (mTabs.get(2) != null) {
					((MessageFragment) mTabs.get(2)).refreshChat();
				}
			}

		}
	}

	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Marks the message as acknowledged; the open chat list is redrawn only for a single
			// chat with the same sender. A missing conversation or message does nothing.
			abortBroadcast();
			// 消息id
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
					if (ChatActivity.activityInstance != null) {
						if (msg.getChatType() == EMMessage.ChatType.Chat
								&& from.equals(ChatActivity.activityInstance.getToChatUsername())) {
							ChatActivity.activityInstance.adapter.notifyDataSetChanged();
						}
					}
				}

			}

		}
	};
	/**
	 * 透传消息BroadcastReceiver
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "message" extra must carry a command body, since the cast would otherwise throw
			// ClassCastException; its action is shown after the localized prefix.
			abortBroadcast();
			EMLog.d(TAG, "收到透传消息");
			// 获取消息body
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = intent.getParcelableExtra("message");
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;// 获取自定义action
			EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));
			String str = getResources().getString(R.string.receive_the_passthrough);
			ToastUtil.showShort(str + action);
		}
	};

	/**
	 * Returns the prebuilt fragment; indices outside 0 to 4 throw IndexOutOfBoundsException.
	 */
	public Fragment getFrament(int index) {
		return mTabs.get(index);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the statics, so they are cleared only when
		// they still belong to this one.
		if (instance == this) {
			instance = null;
			mViewPager = null;
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each call is guarded on its own.
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
		}
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
	}

	private void updateUnreadLabel(boolean isshow) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to every tab so whichever fragment started the request receives it.
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i) != null) {
				mTabs.get(i).onActivityResult(requestCode, resultCode, data);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("path")) // extra对应pushMessage透传数据里的"extra"
			ToastUtil.showShort(intent.getStringExtra("path"));
		onChangeView(true);
		// The "index" extra picks the page, defaulting to the first; a notification tap also
		// resets the pending contact and message counters.
		curIndex = intent.getIntExtra("index", 0);
		onChangeView(false);
		mViewPager.setCurrentItem(curIndex, false);
		if (intent.getBooleanExtra("isnotifyclick", false)) {
			newContacts.clear();
			newContactCounts = 0;
			newMessageCounts = 0;
		}
	}

	@SuppressLint("NewApi")
	private void showCustomizeNotification() {
		notifiTitle = getString(R.string.downloading);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.app_icon).setWhen(System.currentTimeMillis())
				.setAutoCancel(true);

		Intent intent = new Intent(this, MainActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFIID, intent,
				PendingIntent.FLAG_ONE_SHOT);
		mBuilder.setContentIntent(pendingIntent);

		noti = mBuilder.build();
		noti.flags = Notification.FLAG_NO_CLEAR;
		remoteView = new RemoteViews(getPackageName(), R.layout.notification_download);
		remoteView.setProgressBar(R.id.pb_download_progress, filesize, loadsize, false);
		remoteView.setTextViewText(R.id.tv_title,
				String.format(notifiTitle, StringValidate.getPercent(loadsize, filesize)));
		noti.contentView = remoteView;
		notifiManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notifiManager.notify(NOTIFIID, noti);
	}

	private NotificationManager notifiManager;
	private Notification noti;
	private String notifiTitle;
	private RemoteViews remoteView;

	/**
	 * Requires loadhandler to exist; the dialog's confirm action creates it before starting the
	 * download thread.
	 */
	private void sendMsg(int arg) {
		Message msg = new Message();
		msg.what = arg;
		loadhandler.sendMessage(msg);
	}

	private File file;
	private boolean isexit = false;
	private boolean threadisrun = false;

	@SuppressWarnings("unused")
	protected File downLoadFile(String httpUrl) {

		String unapk = "model" + editionbean.getId() + ".apk";// 下载的安装文件名
		File file = new File(Common.dirPathMaps.get("update") + unapk);
		// 下载函数
		URL url = null;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			sendMsg(5);
			if (timer != null)
				timer.cancel();
			e1.printStackTrace();
			return file;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// 创建连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			this.filesize = conn.getContentLength();
			// 如果文件已经存在，并且文件大小一致则不下载
			if (file.exists() && file.length() == this.filesize) {
				is.close();
				conn.disconnect();
				this.file = file;
				sendMsg(4);
				return file;
			}
			fos = new FileOutputStream(file);

			// 把数据存入路径+文件名，缓冲区不能为空，否则读取不会前进
			byte buf[] = new byte[Math.max(is.available(), 8192)];
			this.loadsize = 0;
			sendMsg(1);
			conn.connect();
			// Codes below 400 are streamed to the file; the timer's first tick comes after two
			// seconds.
			if (conn.getResponseCode() < 400) {
				timer = new Timer(true);
				timer.schedule(task, 2000, 2000);
				while (is != null) {
					int numRead = is.read(buf);
					if (numRead == -1) {
						break;
					}
					fos.write(buf, 0, numRead);
					this.loadsize += numRead;
					if (isexit) {
						conn.disconnect();
						timer.cancel();

					}
				}
			}
			conn.disconnect();
			fos.close();
			is.close();

		} catch (IOException e) {
			Common.closeQuietly(fos);
			Common.closeQuietly(is);
			if (fos != null)
				file.delete();
			sendMsg(5);
			if (timer != null)
				timer.cancel();
			e.printStackTrace();
			return file;
		}
		// Kept in the field so handler case 3 can open the downloaded package.
		this.file = file;
		sendMsg(3);
		if (timer != null)
			timer.cancel();
		return file;
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer thread, so it only posts code 2 and leaves redrawing to the
			// handler's thread.
			sendMsg(2);
		}
	};

	/**
	 * Needs showCustomizeNotification to have set remoteView, noti and notifiTitle; e.g. 512 of
	 * 2048 bytes sets the bar to 512/2048 and formats the title with getPercent.
	 */
	private void updateNoti(int filesize, int loadsize) {
		remoteView.setProgressBar(R.id.pb_download_progress, filesize, loadsize, false);
		remoteView.setTextViewText(R.id.tv_title,
				String.format(notifiTitle, StringValidate.getPercent(loadsize, filesize)));
		noti.contentView = remoteView;
		notificationManager.notify(NOTIFIID, noti);
	}

	/**
	 * Keeps the network download off the main thread; threadisrun is cleared again by the handler
	 * on codes 3, 4 and 5.
	 */
	class DownloadThread extends Thread {

		@Override
		public void run() {
			threadisrun = true;
			String versionurl = editionbean.getDownload();
			file = downLoadFile(versionurl);
		}
	}

	@SuppressLint("HandlerLeak")
	class LoadingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showCustomizeNotification();
				break;
			case 2:
				updateNoti(filesize, loadsize);
				break;
			case 3:
				ToastUtil.showShort("下载成功！");
				threadisrun = false;
				// Draws the bar as full before the package is opened and the notification is
				// cancelled.
				updateNoti(filesize, filesize);
				Common.openApk(file, MainActivity.this);
				notificationManager.cancel(NOTIFIID);
				break;
			case 4:
				threadisrun = false;
				ToastUtil.showShort("已经下载！");
				Common.openApk(file, MainActivity.this);
				break;
			case 5:
				threadisrun = false;
				ToastUtil.showShort("下载失败！");
				notificationManager.cancel(NOTIFIID);
				break;
			default:
				break;
			}
		}
	}

	private TipDialog tipdialog;

	/**
	 * Posts the version code to the check endpoint; only a result code of 1 with a "newverion"
	 * object leads to the update dialog.
	 */
	public class UpdateRequest extends AsyncHandle {
		@Override
		protected String runTask(Map<String, Object> parms) {
			return WebSyncApi.submitrequest("s/checkversion", parms);
		}

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parms) throws JSONException {
			if (1 == code && json.has("newverion")) {
				JSONObject data = json.getJSONObject("newverion");
				editionbean = JSON.parseObject(data.toString(), EditionBean.class);
				tipdialog = TipDialog.getDialog(MainActivity.this, "检测到有新版本，是否更新?",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The handler must exist before the thread starts, since the
								// download posts to it at once; the cancel action does nothing.
								loadhandler = new LoadingHandler();
								DownloadThread loadthread = new DownloadThread();
								loadthread.start();

							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

							}
						});
				tipdialog.show();
			}
		}
	}
}
