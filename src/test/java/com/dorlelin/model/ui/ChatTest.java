/*
 * Drives messaging with Robolectric against one Backend server where several accounts are created
 * and logged in in turn. The chat client polls the server on the app's clock, so until advances
 * the main looper in 200 ms steps and settles the backend until a condition holds. Each test then
 * asserts on the server's message table and on the app state that polling produced: the
 * EMChatManager counts, the conversation list rows, and the unread badge. record inserts rows
 * directly into server tables, for activity that came from outside the app. Reflection reads the
 * badge count, and the captured System.out stream shows what the incoming-call handler printed.
 */
package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.Backend;
import com.dorlelin.model.R;
import com.dorlelin.model.db.DatabaseApi;
import com.dorlelin.model.model.DynamicModel;
import com.dorlelin.model.ui.adpter.itemview.DynamicDetailHolder;
import com.dorlelin.model.ui.vip.VipList_;
import com.dorlelin.model.utils.UserInfoManager;
import com.dorlelin.model.widget.NavigationBarItem;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import backend.Chat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Messages and chat and the chat session's end, two or more accounts on one server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** Lets the app's clock run (the chat polls the server each second) until done or ten seconds passed. */
	private static void until(BooleanSupplier done) throws Exception {
		// 50 steps of 200 ms give ten seconds of looper time. On timeout it just returns, so
		// callers assert afterwards.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Backend.settle();
		}
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static JSONObject user(int uid) {
		return Backend.server.user(uid);
	}

	/** A record of another area's (or the operator's) put in the server's table, stamped now. */
	private static void record(String table, Object... fields) {
		JSONObject rec = new JSONObject();
		// Stamped with the server's clock so the record counts as new to the next poll.
		rec.put("dateline", backend.Server.now());
		// The fields are name/value pairs. An odd count makes fields[i + 1] go past the end and
		// throw.
		for (int i = 0; i < fields.length; i += 2)
			rec.put((String) fields[i], fields[i + 1]);
		Backend.server.store.insert(table, rec);
	}

	private static Activity main() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// Opens the message tab, whose list the row helper reads.
		main.findViewById(R.id.nbi_message).performClick();
		Backend.settle();
		return main;
	}

	private static String row(Activity a, int position, int id) {
		ListView list = (ListView) a.findViewById(R.id.sl_listview);
		// Each call inflates a fresh row from the adapter. A hidden view reads as "", so a zero
		// count shows as empty.
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(id).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(id)).getText().toString() : "";
	}

	private static int unreadBadge(Activity main) throws Exception {
		// The badge count is a private field of NavigationBarItem, read by reflection.
		Field num = NavigationBarItem.class.getDeclaredField("mUnReadMessageNum");
		num.setAccessible(true);
		return num.getInt(main.findViewById(R.id.nbi_message));
	}

	private static void send(Activity chat, String text) {
		((TextView) chat.findViewById(R.id.et_content)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** Two messages go to the peer (an empty one doesn't), who finds them unread, reads them and answers. */
	@Test
	public void chatWithAnotherAccount() throws Exception {
		int a = Backend.account("13800001201", "secret1"), b = Backend.account("13800001202", "secret2");
		Backend.login("13800001201", "secret1");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class).putExtra("userId", b)
				.putExtra("nickName", "用户" + b);
		Activity chat = Robolectric.buildActivity(ChatActivity_.class, open).setup().get();
		send(chat, "你好");
		// A whitespace-only text must not be sent, so only two messages reach the server.
		send(chat, "  ");
		send(chat, "在吗");
		until(() -> Backend.server.store.table("messages").size() == 2);
		assertEquals(2, ((ListView) chat.findViewById(R.id.listview)).getCount());
		assertEquals("在吗", Backend.server.store.table("messages").get(1).getString("text"));

		// Switching accounts makes the app poll as the receiver.
		Backend.login("13800001202", "secret2");
		Activity main = main();
		// Waits until polling has pulled both messages into the chat client.
		until(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 2);
		main.findViewById(R.id.nbi_message).performClick();
		assertEquals("用户" + a, row(main, 0, R.id.tv_username));
		assertEquals("2", row(main, 0, R.id.tv_num));
		assertEquals(2, unreadBadge(main));

		ListView list = (ListView) main.findViewById(R.id.sl_listview);
		// The view argument may be null here; only the position 0 is used to pick the
		// conversation.
		list.performItemClick(null, 0, 0);
		Intent started = next(main);
		assertEquals(a, started.getIntExtra("userId", 0));
		// The controller is kept so the screen can be paused and destroyed later.
		ActivityController<ChatActivity_> reading = Robolectric.buildActivity(ChatActivity_.class, started).setup();
		chat = reading.get();
		ListView lines = (ListView) chat.findViewById(R.id.listview);
		// Item 1 is the second message, shown as the sender's name and the text.
		assertEquals("用户" + a + ": 在吗", lines.getAdapter().getItem(1));
		send(chat, "在");
		until(() -> Backend.server.store.table("messages").size() == 3);
		JSONObject answer = Backend.server.store.table("messages").get(2);
		// Chat ids are "user" plus the numeric uid.
		assertEquals("user" + a, answer.getString("to"));
		// Opening the conversation marked the earlier message read on the server.
		assertTrue(Backend.server.store.table("messages").get(0).getBooleanValue("read"));

		// a new message while the app is elsewhere: notification, sound/vibration as set
		reading.pause().stop().destroy();
		Chat.message(Backend.server, user(a), user(b), "还有一件事");
		until(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 1);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		// 200 ms is the vibration the app applies to an incoming message.
		assertEquals(200, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, unreadBadge(main));
		// Moves off the message tab first, so the switch back made by the notification's intent is
		// observable.
		main.findViewById(R.id.nbi_me).performClick(); // a tap on the notification brings the message tab
		((MainActivity) main).onNewIntent(shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent());
		// Page 2 is the message tab, the same index getFrament uses below for MessageFragment.
		assertEquals(2, MainActivity.mViewPager.getCurrentItem());
		assertFalse(main.findViewById(R.id.nbi_message).isEnabled());
		assertTrue(main.findViewById(R.id.nbi_me).isEnabled());

		// back on the first account, the receipt of its read messages comes in
		Backend.login("13800001201", "secret1");
		EMConversation sent = EMChatManager.getInstance().getConversation("user" + b);
		// The read receipt arrives only on a poll as the sender. The first ack is waited for, then
		// the second is checked.
		until(() -> sent.getAllMessages().get(0).isAcked);
		assertTrue(sent.getAllMessages().get(1).isAcked);
	}

	/** VIPs with unread messages first, then by time; peers kept as friends; a swipe deletes one. */
	@Test
	public void conversationsVipAndUnreadFirst() throws Exception {
		int me = Backend.account("13800001211", "secret1"), vipRead = Backend.account("13800001212", "secret1");
		int plain = Backend.account("13800001213", "secret1"), vipUnread = Backend.account("13800001214", "secret1");
		user(vipRead).put("vipexpire", backend.Server.now() + 3600);
		user(vipUnread).put("vipexpire", backend.Server.now() + 3600);
		// message returns the stored record. Overriding its time fixes the order the sort must
		// produce.
		Chat.message(Backend.server, user(vipUnread), user(me), "1").put("time", 1000L);
		Chat.message(Backend.server, user(vipRead), user(me), "2").put("time", 2000L);
		Chat.message(Backend.server, user(plain), user(me), "3").put("time", 3000L);
		Chat.message(Backend.server, user(plain), user(me), "4").put("time", 4000L);
		Backend.login("13800001211", "secret1");
		until(() -> EMChatManager.getInstance().getAllConversations().size() == 3);
		EMChatManager.getInstance().getConversation("user" + vipRead).markAllMessagesAsRead();

		Activity main = main();
		// Worked order: the unread VIP (time 1000) comes first despite being oldest; then the
		// non-VIP (4000, the newer of the two left); then the read VIP. Its messages were marked
		// read above, which is why its count is empty.
		assertEquals("用户" + vipUnread, row(main, 0, R.id.tv_username));
		assertEquals("用户" + plain, row(main, 1, R.id.tv_username));
		assertEquals("2", row(main, 1, R.id.tv_num));
		assertEquals("用户" + vipRead, row(main, 2, R.id.tv_username));
		assertEquals("", row(main, 2, R.id.tv_num));
		// 3 = 1 unread from the VIP plus 2 from the non-VIP.
		assertEquals(3, unreadBadge(main));
		DatabaseApi db = DatabaseApi.getDataBaseApi(main);
		assertTrue(db.isfriend(me, "user" + plain));

		MessageFragment tab = (MessageFragment) ((MainActivity) main).getFrament(2);
		// Position 1 is the non-VIP conversation. Deleting it drops its 2 unread, leaving a badge
		// of 1, and removes the friend entry and the conversation.
		tab.onMenuItemClick(1, null, 0);
		assertEquals(2, ((ListView) main.findViewById(R.id.sl_listview)).getCount());
		assertEquals(1, unreadBadge(main));
		assertFalse(db.isfriend(me, "user" + plain));
		assertNull(EMChatManager.getInstance().getAllConversations().get("user" + plain));
	}

	/** A follow and a visit arrive as notices; a notice row opens its list, which marks it read. */
	@Test
	public void noticesOpenTheirLists() throws Exception {
		int me = Backend.account("13800001221", "secret1"), fan = Backend.account("13800001222", "secret1");
		// A real follow request made as the fan, so the server produces the follow notice itself.
		Backend.postAs(fan, "a/focus", "focusUid", String.valueOf(me));
		record("visits", "uid", fan, "target", me);
		Chat.notice(Backend.server, me, 2, "用户" + fan + " 访问了你的主页");
		Backend.login("13800001221", "secret1");
		Activity main = main();
		until(() -> EMChatManager.getInstance().getUnreadMsgsCount() == 2);
		main.findViewById(R.id.nbi_message).performClick();
		// The two notice rows are in no fixed order, so the follow row is found by its title.
		int follows = "新的关注".equals(row(main, 0, R.id.tv_username)) ? 0 : 1;
		assertEquals("用户" + fan + " 关注了你", row(main, follows, R.id.tv_message));

		((ListView) main.findViewById(R.id.sl_listview)).performItemClick(null, follows, 0);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Type 3 is the list the follow row opens.
		assertEquals(3, started.intent.getIntExtra("type", 0));
		Activity list = Robolectric.buildActivity(NotifyMessageActivity_.class, started.intent).setup().get();
		Backend.settle();
		ListView people = (ListView) list.findViewById(R.id.load_listview);
		View person = people.getAdapter().getView(0, null, people);
		assertEquals("用户" + fan, ((TextView) person.findViewById(R.id.tv_username)).getText().toString());
		assertTrue(((TextView) person.findViewById(R.id.tv_message)).getText().toString().endsWith("关注了我"));
		// Returning the list's result to the main screen marks the follow notice read, leaving
		// only the visit unread.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(1, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	/** Roses given, applications to the user's circle and date (not another's) list their senders. */
	@Test
	public void noticeListsOfRosesAndApplications() throws Exception {
		int me = Backend.account("13800001231", "secret1"), fan = Backend.account("13800001232", "secret1");
		int other = Backend.account("13800001233", "secret1");
		record("roses", "uid", fan, "target", me, "num", 1);
		record("circulars", "uid", me);
		record("circulars", "uid", other);
		record("applyCircular", "uid", fan, "cid", 1);
		record("applyCircular", "uid", fan, "cid", 2);
		record("dates", "uid", me);
		record("applyDate", "uid", fan, "did", 1);
		Backend.login("13800001231", "secret1");
		// Types 4 to 6 open one list each: roses, circle applications and date applications. The
		// fan applied to two circles, yet each list holds one sender.
		for (int type = 4; type <= 6; type++) {
			Intent open = new Intent(RuntimeEnvironment.getApplication(), NotifyMessageActivity_.class).putExtra("type", type);
			Activity list = Robolectric.buildActivity(NotifyMessageActivity_.class, open).setup().get();
			Backend.settle();
			ListView people = (ListView) list.findViewById(R.id.load_listview);
			assertEquals(2, people.getCount()); // the sender and the end-of-list row
			assertEquals("用户" + fan, ((TextView) people.getAdapter().getView(0, null, people).findViewById(R.id.tv_username)).getText());
		}
	}

	/** A voice call's broadcast reaches CallReceiver, which asks the server for the caller's name. */
	@Test
	public void incomingCallAsksForTheCaller() throws Exception {
		int caller = Backend.account("13800001241", "secret1");
		Backend.account("13800001242", "secret1");
		user(caller).put("username", "来电者");
		Backend.login("13800001242", "secret1");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures stdout as UTF-8. It is restored in finally even if the broadcast throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Intent call = new Intent(EMChatManager.getInstance().getIncomingCallBroadcastAction());
			RuntimeEnvironment.getApplication().sendBroadcast(call.putExtra("from", "user" + caller).putExtra("type", "voice"));
			Backend.settle();
		} finally {
			System.setOut(out);
		}
		// The caller lookup's reply, printed by the receiver, carries the name set on the server
		// above.
		assertTrue(printed.toString("UTF-8").contains("\"username\":\"来电者\""));
	}

	/** A pass-through (command) message from the server is shown by the main screen, not kept as a conversation. */
	@Test
	public void commandMessage() throws Exception {
		int me = Backend.account("13800001281", "secret1");
		Backend.login("13800001281", "secret1");
		main();
		// A message with an action field and no text, from the admin sender.
		record("messages", "from", "admin", "to", "user" + me, "action", "refresh");
		until(() -> "收到透传消息：refresh".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收到透传消息：refresh", ShadowToast.getTextOfLatestToast());
		// The command must not create a conversation.
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
	}

	/** The VIP page's customer service opens a chat with the service account, which gets the message. */
	@Test
	public void customerService() throws Exception {
		int me = Backend.account("13800001251", "secret1");
		Backend.login("13800001251", "secret1");
		Activity vip = Robolectric.buildActivity(VipList_.class).setup().get();
		vip.findViewById(R.id.rl_custom_sevice).performClick();
		Intent started = next(vip);
		// 155 is the service account the VIP page opens a chat with.
		assertEquals(155, started.getIntExtra("userId", 0));
		Activity chat = Robolectric.buildActivity(ChatActivity_.class, started).setup().get();
		send(chat, "怎么开通会员");
		until(() -> Backend.server.store.table("messages").size() == 1);
		JSONObject asked = Backend.server.store.table("messages").get(0);
		assertEquals("user" + me + ">user155", asked.getString("from") + ">" + asked.getString("to"));
	}

	/** The account logged in on another device, or removed: back to the login screen, once. */
	@Test
	public void chatSessionEndsInLogout() throws Exception {
		int me = Backend.account("13800001261", "secret1");
		String[] reasons = { "登录已失效，请重新登录", "账号已被移除" };
		for (String reason : reasons) {
			Backend.login("13800001261", "secret1");
			ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
			Activity main = screen.get();
			main.findViewById(R.id.nbi_message).performClick();
			// The first reason comes from logging in to chat elsewhere, the second from deleting
			// the user from the server.
			if (reason.equals(reasons[0]))
				Backend.post("chat/login", "username", "user" + me, "password", user(me).getString("chatpsw"));
			else
				Backend.server.store.remove("users", u -> u.getIntValue("id") == me);
			// Waits for the screen to start the login activity.
			until(() -> shadowOf(main).getNextStartedActivity() != null);
			assertEquals(reason, ShadowToast.getTextOfLatestToast());
			assertTrue(UserInfoManager.getUserInfoInstance().isDataInvalid());
			assertTrue(main.isFinishing());
			// Only one start is recorded, so the logout is handled once.
			assertNull(shadowOf(main).getNextStartedActivity()); // the screens destroyed before open none
			// Destroying this screen before the next round keeps it from reacting to the second
			// reason.
			screen.destroy();
		}
	}

	/** Chat is refused with oneself: a post's chat button says so, and the server takes no such message. */
	@Test
	public void noChatWithOneself() throws Exception {
		int me = Backend.account("13800001271", "secret1"), other = Backend.account("13800001272", "secret1");
		Backend.login("13800001271", "secret1");
		for (int peer : new int[] { me, other }) {
			Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity_.class).putExtra("userId", peer);
			// One chat is opened with oneself and one with the other account.
			send(Robolectric.buildActivity(ChatActivity_.class, open).setup().get(), "消息");
		}
		until(() -> Backend.server.store.table("messages").size() > 0);
		// An extra settle after the first message gives a self-message time to arrive too, so the
		// count of 1 means it was refused.
		Backend.settle();
		assertEquals(1, Backend.server.store.table("messages").size());
		assertEquals("user" + other, Backend.server.store.table("messages").get(0).getString("to"));

		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		DynamicModel post = new DynamicModel();
		// The post's author is the signed-in user, which triggers the self-chat check.
		post.userinfo.uid = me;
		post.userinfo.avatarm = "";
		DynamicDetailHolder holder = new DynamicDetailHolder();
		View item = holder.inflate(LayoutInflater.from(screen), null);
		holder.bind(screen, 0, Collections.singletonList(post));
		item.findViewById(R.id.ll_chat).performClick();
		assertEquals("你不能和自己聊天", ShadowToast.getTextOfLatestToast());
		// The refused chat starts no activity.
		assertNull(next(screen));
	}
}
