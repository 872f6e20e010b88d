// Part of the stand-in backend server (see Server.java): the chat service's mailboxes. Chat accounts
// are "user<uid>"; a message carries the attributes the app reads (fromnickname, tonickname, vip),
// and the server's notices carry msgType (1 system, 2 visitor, 3 follower, 4 roses, 5 circle, 6 date).
package backend;

import com.alibaba.fastjson.JSONObject;

public class Chat {

	static void install(Server s) {
	}

	/** Puts a text message from one user in the other's mailbox. */
	public static JSONObject message(Server s, JSONObject from, JSONObject to, String text) {
		JSONObject attrs = new JSONObject(true);
		attrs.put("fromnickname", Accounts.str(from, "username"));
		attrs.put("tonickname", Accounts.str(to, "username"));
		attrs.put("vip", Accounts.isVip(from) ? "1" : "0");
		return deliver(s, "user" + from.getIntValue("id"), "user" + to.getIntValue("id"), text, attrs);
	}

	/** A notice of the server's to the user, from the system account of its type. */
	public static JSONObject notice(Server s, int toUid, int msgType, String text) {
		JSONObject attrs = new JSONObject(true);
		attrs.put("msgType", msgType);
		attrs.put("fromnickname", "系统消息");
		attrs.put("vip", "0");
		return deliver(s, "notice" + msgType, "user" + toUid, text, attrs);
	}

	static JSONObject deliver(Server s, String from, String to, String text, JSONObject attrs) {
		JSONObject m = new JSONObject(true);
		m.put("from", from);
		m.put("to", to);
		m.put("time", System.currentTimeMillis());
		m.put("text", text);
		m.put("attrs", attrs);
		return s.store.insert("messages", m);
	}
}
