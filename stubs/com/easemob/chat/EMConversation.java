// Stand-in for EaseMob chat: the messages exchanged with one peer, oldest first, and the unread count.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new CopyOnWriteArrayList<EMMessage>();
	private int unread;

	EMConversation(String userName) { this.userName = userName; }

	synchronized void add(EMMessage m, boolean unread) {
		messages.add(m);
		if (unread)
			this.unread++;
	}

	public String getUserName() { return userName; }
	/**
	 * Always false in this stub, whereas EaseMob reports whether the conversation is a group chat.
	 */
	public boolean isGroup() { return false; }
	public List<EMMessage> getAllMessages() { return messages; }

	public EMMessage getLastMessage() {
		int n = messages.size();
		return n == 0 ? null : messages.get(n - 1);
	}

	public EMMessage getMessage(String msgId) {
		for (EMMessage m : messages)
			if (m.msgId.equals(msgId))
				return m;
		return null;
	}

	public synchronized int getUnreadMsgCount() { return unread; }
	public synchronized void markAllMessagesAsRead() {
		if (unread > 0)
			EMChatManager.getInstance().markRead(userName);
		unread = 0;
	}
	public synchronized void resetUnreadMsgCount() { unread = 0; }
}
