// Stand-in for EaseMob chat: no chat server can be had, so conversations live in this process's memory,
// keyed by peer user name. Login only remembers the current user; sending stores the message and succeeds.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private volatile String currentUser;

	public static EMChatManager getInstance() { return instance; }

	public String getNewMessageBroadcastAction() { return "easemob.newmsg"; }
	public String getAckMessageBroadcastAction() { return "easemob.ackmsg"; }
	public String getCmdMessageBroadcastAction() { return "easemob.cmdmsg"; }
	public String getIncomingCallBroadcastAction() { return "easemob.incomingcall"; }

	/** Answers on a background thread, as the SDK does. */
	public void login(final String user, String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentUser = user;
				if (callback != null)
					callback.onSuccess();
			}
		}).start();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null)
			callback.onSuccess();
	}

	/** Null when logged out. */
	public String getCurrentUser() { return currentUser; }

	public Hashtable<String, EMConversation> getAllConversations() { return conversations; }

	/** The conversation with this peer, created empty if there is none. */
	public synchronized EMConversation getConversation(String user) {
		EMConversation c = conversations.get(user);
		if (c == null)
			conversations.put(user, c = new EMConversation(user));
		return c;
	}

	public boolean deleteConversation(String user, boolean isGroup) {
		return conversations.remove(user) != null;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : conversations.values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null)
				return m;
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : conversations.values())
			n += c.getUnreadMsgCount();
		return n;
	}

	/** Stores the message in its peer's conversation; a received one counts as unread when asked. */
	public void saveMessage(EMMessage message, boolean unread) {
		String peer = message.getPeer();
		if (peer != null)
			getConversation(peer).add(message, unread && message.direct == EMMessage.Direct.RECEIVE);
	}

	/** Stores the message; success is reported on a background thread. */
	public void sendMessage(EMMessage message, final EMCallBack callback) {
		saveMessage(message, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onSuccess();
			}
		}).start();
	}

	public void removeCallStateChangeListener(EMCallStateChangeListener listener) {}
}
