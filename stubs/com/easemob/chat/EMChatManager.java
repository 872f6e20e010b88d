// Stand-in for EaseMob chat: no chat server can be had, so the stand-in backend server (setting model.server)
// carries the messages. Login as "user<uid>" with the password the server issued starts a session (chat/login);
// sending stores the message in the peer's mailbox (chat/send); each second of the app's clock the session
// fetches what waits for it (chat/poll): new messages, read receipts of sent ones, commands, or the end of the
// session (-1014 another device logged in, -1023 the account was removed), which the connection listeners hear.
// Each account's conversations are kept in this process; new messages, receipts and commands are announced by
// ordered broadcasts on the main thread, as the SDK does. Reading a conversation reports it read (chat/read).
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static final long POLL_MS = 1000;
	/** Each account's conversations, keyed by peer user name. */
	private final Map<String, Hashtable<String, EMConversation>> accounts = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, EMMessage> commands = new HashMap<String, EMMessage>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private Context context;
	private Handler main;
	private volatile String currentUser, session, server;

	public static EMChatManager getInstance() { return instance; }

	/** A fresh process: nobody logged in, no conversations kept. */
	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
		main = new Handler(Looper.getMainLooper());
		accounts.clear();
		commands.clear();
		connectionListeners.clear();
		currentUser = session = null;
	}

	public String getNewMessageBroadcastAction() { return "easemob.newmsg"; }
	public String getAckMessageBroadcastAction() { return "easemob.ackmsg"; }
	public String getCmdMessageBroadcastAction() { return "easemob.cmdmsg"; }
	public String getIncomingCallBroadcastAction() { return "easemob.incomingcall"; }

	public void addConnectionListener(EMConnectionListener listener) { connectionListeners.add(listener); }
	public void removeConnectionListener(EMConnectionListener listener) { connectionListeners.remove(listener); }

	/**
	 * Answers on a background thread, as the SDK does; messages that waited arrive right after. As the
	 * SDK keeps the last login on the device, an empty password logs that account in again.
	 */
	public void login(final String user, String given, final EMCallBack callback) {
		final String base = System.getProperty("model.server", "http://127.0.0.1:8090/moai2.0/");
		final SharedPreferences kept = context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
		final String password = given == null || given.isEmpty() ? kept.getString(user, "") : given;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = post(base, "chat/login", "username", user, "password", password);
					if (answer.optInt("code") != 1) {
						if (callback != null)
							callback.onError(answer.optInt("code"), answer.optString("msg"));
						return;
					}
					kept.edit().clear().putString(user, password).apply();
					synchronized (EMChatManager.this) {
						currentUser = user;
						session = answer.getString("token");
						server = base;
					}
					if (callback != null)
						callback.onSuccess();
					poll(session);
				} catch (Exception e) {
					if (callback != null)
						callback.onError(-1, "无法连接聊天服务器");
				}
			}
		}).start();
	}

	public void logout(EMCallBack callback) {
		if (context != null)
			context.getSharedPreferences("easemob", Context.MODE_PRIVATE).edit().clear().apply();
		currentUser = session = null;
		if (callback != null)
			callback.onSuccess();
	}

	/** Null when logged out. */
	public String getCurrentUser() { return currentUser; }

	/** The current account's conversations. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		String key = String.valueOf(currentUser);
		Hashtable<String, EMConversation> c = accounts.get(key);
		if (c == null)
			accounts.put(key, c = new Hashtable<String, EMConversation>());
		return c;
	}

	/** The conversation with this peer, created empty if there is none. */
	public synchronized EMConversation getConversation(String user) {
		EMConversation c = getAllConversations().get(user);
		if (c == null)
			getAllConversations().put(user, c = new EMConversation(user));
		return c;
	}

	public boolean deleteConversation(String user, boolean isGroup) {
		return getAllConversations().remove(user) != null;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation c : getAllConversations().values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null)
				return m;
		}
		return commands.get(msgId);
	}

	public int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : getAllConversations().values())
			n += c.getUnreadMsgCount();
		return n;
	}

	/** Stores the message in its peer's conversation; a received one counts as unread when asked. */
	public void saveMessage(EMMessage message, boolean unread) {
		String peer = message.getPeer();
		if (peer != null)
			getConversation(peer).add(message, unread && message.direct == EMMessage.Direct.RECEIVE);
	}

	/** Stores the message and hands it to the server; the outcome is reported on a background thread. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		saveMessage(message, false);
		final String token = session, base = server;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MessageBody body = message.getBody();
					JSONObject answer = post(base, "chat/send", "token", token, "to", message.getTo(), "msgid",
							message.msgId, "text", body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "",
							"attrs", new JSONObject(message.attributes).toString());
					if (callback != null && answer.optInt("code") == 1)
						callback.onSuccess();
					else if (callback != null)
						callback.onError(answer.optInt("code"), answer.optString("msg"));
				} catch (Exception e) {
					if (callback != null)
						callback.onError(-1, "无法连接聊天服务器");
				}
			}
		}).start();
	}

	public void removeCallStateChangeListener(EMCallStateChangeListener listener) {}

	/** The peer's messages were read here: the server tells their sender. */
	void markRead(final String peer) {
		final String token = session, base = server;
		if (token != null)
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						post(base, "chat/read", "token", token, "peer", peer);
					} catch (Exception ignored) {
					}
				}
			}).start();
	}

	/** Fetches what waits for the session, hands it to the main thread and comes again a second later. */
	private void poll(final String token) {
		if (token == null || !token.equals(session))
			return;
		try {
			final JSONObject answer = post(server, "chat/poll", "token", token);
			int code = answer.optInt("code");
			if (code == -1014 || code == -1023) {
				if (token.equals(session)) {
					session = null;
					for (EMConnectionListener l : connectionListeners)
						l.onDisconnected(code);
				}
				return;
			}
			main.post(new Runnable() {
				@Override
				public void run() {
					receive(token, answer.optJSONArray("messages"), answer.optJSONArray("acks"));
				}
			});
		} catch (Exception e) {
			// the server can't be reached: try again later
		}
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						poll(token);
					}
				}).start();
			}
		}, POLL_MS);
	}

	/** On the main thread: stores the new messages, then announces them and the receipts. */
	private void receive(String token, JSONArray messages, JSONArray acks) {
		if (!token.equals(session))
			return;
		List<Intent> broadcasts = new ArrayList<Intent>();
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject o = messages.optJSONObject(i);
			EMMessage m = new EMMessage();
			m.direct = EMMessage.Direct.RECEIVE;
			m.msgId = o.optString("msgid");
			m.from = o.optString("from");
			m.to = currentUser;
			m.time = o.optLong("time");
			JSONObject attrs = o.optJSONObject("attrs");
			for (Iterator<String> k = attrs == null ? null : attrs.keys(); k != null && k.hasNext();) {
				String key = k.next();
				m.attributes.put(key, attrs.opt(key));
			}
			Intent intent;
			if (o.has("action")) {
				m.addBody(new CmdMessageBody(o.optString("action")));
				commands.put(m.msgId, m);
				intent = new Intent(getCmdMessageBroadcastAction()).putExtra("message", m);
			} else {
				m.addBody(new TextMessageBody(o.optString("text")));
				saveMessage(m, true);
				intent = new Intent(getNewMessageBroadcastAction());
			}
			broadcasts.add(intent.putExtra("msgid", m.msgId).putExtra("from", m.from));
		}
		for (int i = 0; acks != null && i < acks.length(); i++) {
			JSONObject o = acks.optJSONObject(i);
			broadcasts.add(new Intent(getAckMessageBroadcastAction()).putExtra("msgid", o.optString("msgid"))
					.putExtra("from", o.optString("to")));
		}
		announce(broadcasts);
	}

	/** Ordered broadcasts one after the other, a pass of the main loop apart, as Android queues them. */
	private void announce(final List<Intent> broadcasts) {
		if (broadcasts.isEmpty())
			return;
		context.sendOrderedBroadcast(broadcasts.remove(0), null);
		main.post(new Runnable() {
			@Override
			public void run() {
				announce(broadcasts);
			}
		});
	}

	/** A form post to the server; its JSON answer. */
	private static JSONObject post(String base, String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder("appid=chat");
		for (int i = 0; i + 1 < fields.length; i += 2)
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}
}
