// Part of the stand-in backend server (see Server.java): the chat service that the app's chat SDK stand-in
// (stubs/com/easemob) talks to, and the lists the notices open. Chat accounts are "user<uid>" with the password
// the server issued (the user's chatpsw); a chat login is a session, and a newer login of the account ends the
// older one. A message waits in `messages` {from, to, time, text, attrs, msgid} until the recipient's session
// fetches it (delivered); once read there, its sender's session hears of it (read, acked). A message carries
// the attributes the app reads (fromnickname, tonickname, vip); the server's notices come from "notice<msgType>"
// with msgType (1 system, 2 visitor, 3 follower, 4 roses, 5 circle, 6 date) under the name of their list.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Chat {
	private static final String[] NOTICE_NAMES = { "", "系统消息", "访客", "新的关注", "收到的玫瑰", "圈子报名", "约会报名" };

	static void install(Server s) {
		s.openRoute("chat/login", r -> {
			JSONObject u = chatUser(s, r.str("username"));
			if (u == null || !r.str("password").equals(u.getString("chatpsw")))
				return Server.refuse("用户名或密码错误");
			u.put("chatsession", u.getIntValue("id") + ":" + UUID.randomUUID());
			JSONObject out = Server.ok();
			out.put("token", u.getString("chatsession"));
			return out;
		});
		s.openRoute("chat/send", r -> {
			JSONObject u = chatUser(s, r), end = ended(r, u), to = chatUser(s, r.str("to"));
			if (end != null)
				return end;
			if (to == null || to == u)
				return Server.refuse(to == null ? "该用户不存在" : "不能和自己聊天");
			JSONObject m = deliver(s, "user" + u.getIntValue("id"), r.str("to"), r.str("text"), JSON.parseObject(r.str("attrs")));
			m.put("msgid", r.str("msgid"));
			return Server.ok();
		});
		s.openRoute("chat/poll", r -> {
			JSONObject u = chatUser(s, r), end = ended(r, u);
			if (end != null)
				return end;
			String me = "user" + u.getIntValue("id");
			List<JSONObject> messages = new ArrayList<JSONObject>(), acks = new ArrayList<JSONObject>();
			for (JSONObject m : s.store.table("messages")) {
				if (me.equals(m.getString("to")) && !m.getBooleanValue("delivered")) {
					m.put("delivered", true);
					messages.add(m);
				} else if (me.equals(m.getString("from")) && m.getBooleanValue("read") && !m.getBooleanValue("acked")) {
					m.put("acked", true);
					acks.add(m);
				}
			}
			JSONObject out = Server.ok();
			out.put("messages", messages);
			out.put("acks", acks);
			return out;
		});
		s.openRoute("chat/read", r -> {
			JSONObject u = chatUser(s, r), end = ended(r, u);
			if (end != null)
				return end;
			for (JSONObject m : s.store.table("messages"))
				if (m.getBooleanValue("delivered") && r.str("peer").equals(m.getString("from"))
						&& ("user" + u.getIntValue("id")).equals(m.getString("to")))
					m.put("read", true);
			return Server.ok();
		});
		s.route("c/msg/userinfo", r -> {
			JSONObject u = s.user(r.num("uid"));
			if (u == null)
				return Server.fail();
			JSONObject out = Server.ok();
			out.put("username", Accounts.str(u, "username"));
			return out;
		});
		s.route("l/othersVisitMe", r -> others(r, s.store.where("visits", v -> v.getIntValue("target") == r.uid())));
		s.route("l/othersFocusMe", r -> others(r, s.store.where("follows", f -> f.getIntValue("target") == r.uid())));
		s.route("l/othersFlowerMe", r -> others(r, s.store.where("roses", f -> f.getIntValue("target") == r.uid())));
		s.route("l/othersApplyCir", r -> others(r, s.store.where("applyCircular",
				a -> owner(s, "circulars", a.getIntValue("cid")) == r.uid())));
		s.route("l/othersApplyDate", r -> others(r, s.store.where("applyDate",
				a -> owner(s, "dates", a.getIntValue("did")) == r.uid())));
	}

	/** Puts a text message from one user in the other's mailbox. */
	public static JSONObject message(Server s, JSONObject from, JSONObject to, String text) {
		JSONObject attrs = new JSONObject(true);
		attrs.put("fromnickname", Accounts.str(from, "username"));
		attrs.put("tonickname", Accounts.str(to, "username"));
		attrs.put("vip", Accounts.isVip(from) ? "1" : "0");
		return deliver(s, "user" + from.getIntValue("id"), "user" + to.getIntValue("id"), text, attrs);
	}

	/** A notice of the server's to the user, from the notice account of its type. */
	public static JSONObject notice(Server s, int toUid, int msgType, String text) {
		JSONObject attrs = new JSONObject(true);
		attrs.put("msgType", msgType);
		attrs.put("fromnickname", NOTICE_NAMES[msgType]);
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
		s.store.insert("messages", m);
		m.put("msgid", "m" + m.getIntValue("id"));
		return m;
	}

	/** The account of a chat session (token "<uid>:...") or of a chat name ("user<uid>"). */
	private static JSONObject chatUser(Server s, Server.Req r) {
		String token = r.str("token");
		return s.user(token.matches("\\d{1,9}:.+") ? Integer.parseInt(token.substring(0, token.indexOf(':'))) : 0);
	}

	private static JSONObject chatUser(Server s, String name) {
		return name.matches("user\\d{1,9}") ? s.user(Integer.parseInt(name.substring(4))) : null;
	}

	/** The answer to a session that is over: -1023 its account was removed, -1014 a newer login replaced it. */
	private static JSONObject ended(Server.Req r, JSONObject u) {
		JSONObject out = new JSONObject();
		out.put("code", u == null ? -1023 : -1014);
		return u != null && r.str("token").equals(u.getString("chatsession")) ? null : out;
	}

	/** The author of a circular or date; 0 when it is gone. */
	private static int owner(Server s, String table, int id) {
		JSONObject rec = s.store.get(table, id);
		return rec == null || rec.getBooleanValue("deleted") ? 0 : rec.getIntValue("uid");
	}

	/** A page of the people the records name (uid), with the records' times (dateline) in a parallel list. */
	private static JSONObject others(Server.Req r, List<JSONObject> records) {
		Server s = r.server();
		List<JSONObject> people = new ArrayList<JSONObject>();
		List<Integer> times = new ArrayList<Integer>();
		for (JSONObject rec : records) {
			JSONObject u = s.user(rec.getIntValue("uid"));
			if (u != null) {
				people.add(Accounts.userinfo(s, u));
				times.add(rec.getIntValue("dateline"));
			}
		}
		JSONObject out = Server.page(Server.ok(), "result", people, r.page(), 20);
		return Server.page(out, "time", times, r.page(), 20);
	}
}
