// Stand-in for EaseMob chat: a message with id, sender, recipient, direction, time, body and attributes.
// Parcelled as its id, unparcelled from EMChatManager's store; received ones are made there from the server's.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {
	public enum Type { TXT }
	public enum Direct { SEND, RECEIVE }
	public enum ChatType { Chat, GroupChat }

	public Direct direct;
	public boolean isAcked;
	String msgId = UUID.randomUUID().toString();
	String from, to;
	long time = System.currentTimeMillis();
	private MessageBody body;
	final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * The type argument is ignored in this stub, whereas EaseMob keeps it as the message's type.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage();
		m.direct = Direct.SEND;
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/**
	 * The type is ignored here as well.
	 */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage();
		m.direct = Direct.RECEIVE;
		m.to = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/** The peer: recipient of a sent message, sender of a received one. */
	public void setReceipt(String user) {
		if (direct == Direct.SEND)
			to = user;
		else
			from = user;
	}

	String getPeer() { return direct == Direct.SEND ? to : from; }

	public String getFrom() { return from; }
	public String getTo() { return to; }
	public void setMsgId(String id) { msgId = id; }
	public long getMsgTime() { return time; }
	/**
	 * Fixed to Chat in this stub, whereas EaseMob returns the chat type set on the message.
	 */
	public ChatType getChatType() { return ChatType.Chat; }
	public MessageBody getBody() { return body; }
	public void addBody(MessageBody b) { body = b; }
	public void setAttribute(String key, String value) { attributes.put(key, value); }
	public void setAttribute(String key, boolean value) { attributes.put(key, value); }

	public String getStringAttribute(String key, String def) {
		Object v = attributes.get(key);
		return v == null ? def : v.toString();
	}

	public int getIntAttribute(String key, int def) {
		Object v = attributes.get(key);
		return v == null ? def : Integer.parseInt(v.toString());
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) { dest.writeString(msgId); }

	public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
		@Override
		public EMMessage createFromParcel(Parcel in) { return EMChatManager.getInstance().getMessage(in.readString()); }

		@Override
		public EMMessage[] newArray(int size) { return new EMMessage[size]; }
	};
}
