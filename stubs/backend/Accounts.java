// Part of the stand-in backend server (see Server.java): accounts and sessions, SMS codes, sign-up
// and its wizard, login by phone or by a third-party account, password recovery, greetings; and how
// a user is written out (the app's member record and its Userinfo).
package backend;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Accounts {
	/** The customer-service account the app chats with. */
	public static final int SERVICE_UID = 155;
	private static final SecureRandom random = new SecureRandom();
	/** Fields kept as whole numbers; the others as text, ismodel as a flag. */
	private static final Set<String> INTS = new HashSet<String>(Arrays.asList("sex", "birthday", "emotstat",
			"degree", "height", "weight", "chest", "waist", "hips", "shoulder", "shoes"));

	static void install(Server s) {
		s.store.idsFrom("users", 1000);
		if (s.user(SERVICE_UID) == null) {
			JSONObject service = newUser(s, SERVICE_UID);
			service.put("username", "客服");
			setPassword(service, token());
		}
		s.openRoute("sms/code", Accounts::smsCode);
		s.openRoute("d/register", Accounts::register);
		s.openRoute("d/login", Accounts::login);
		s.openRoute("d/cmobsec", Accounts::checkCode);
		s.openRoute("d/retrievePSW", Accounts::retrievePassword);
		s.route("s/uploadAvatar", r -> {
			String avatar = r.file("avatar");
			if (avatar == null)
				return Server.fail();
			r.user.put("avatar", avatar);
			r.user.put("avatarupdate", r.user.getIntValue("avatarupdate") + 1);
			return Server.ok();
		});
		s.route("s/perfectui", r -> {
			update(r.user, r, "username", "sex", "birthday", "provinceName", "cityName", "height", "weight", "chest",
					"waist", "hips", "cups", "shoes", "emotstat", "degree", "ismodel");
			return Server.ok();
		});
		s.route("s/perfectoi", r -> {
			update(r.user, r, "jobtags", "hobbytags", "styletags", "temperamenttags", "appearancetags",
					"datingconcept", "jointags");
			return Server.ok();
		});
		s.route("l/listSayhi", r -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject u : s.store.where("users", u -> u.getIntValue("id") != r.uid()
					&& u.getIntValue("id") != SERVICE_UID && !blocked(s, r.uid(), u.getIntValue("id"))
					&& !blocked(s, u.getIntValue("id"), r.uid()))) {
				if (list.size() < 12)
					list.add(userinfo(s, u));
			}
			JSONObject out = Server.ok();
			out.put("sayhiList", list);
			return out;
		});
		s.route("a/sayhi", r -> {
			String uids = r.has("sayhiUids") ? r.str("sayhiUids") : r.str("uids");
			for (String one : uids.split(",")) {
				JSONObject to = one.trim().matches("\\d+") ? s.user(Integer.parseInt(one.trim())) : null;
				if (to == null || to.getIntValue("id") == r.uid() || blocked(s, to.getIntValue("id"), r.uid()))
					continue;
				JSONObject hi = new JSONObject();
				hi.put("uid", r.uid());
				hi.put("target", to.getIntValue("id"));
				hi.put("dateline", Server.now());
				s.store.insert("sayhi", hi);
				String text = r.user.getString("sayhimsg");
				Chat.message(s, r.user, to, text == null || text.isEmpty() ? "你好" : text);
			}
			return Server.ok();
		});
	}

	// --- the open paths

	private static JSONObject smsCode(Server.Req r) {
		String tel = phone(r.str("tel"));
		if (tel.isEmpty())
			return Server.refuse("请输入手机号");
		String code = String.format("%04d", random.nextInt(10000));
		JSONObject sent = new JSONObject();
		sent.put("code", code);
		sent.put("time", Server.now());
		r.server().store.map("sms").put(tel, sent);
		Server.log("SMS code for " + tel + ": " + code);
		return Server.ok();
	}

	private static JSONObject register(Server.Req r) {
		Server s = r.server();
		String tel = phone(r.str("tel"));
		String psw = r.str("psw");
		if (!tel.matches("1\\d{10}"))
			return Server.refuse("手机号格式不正确");
		if (byPhone(s, tel) != null)
			return Server.refuse("该手机号已注册");
		if (!codeMatches(s, tel, r.str("vcode")))
			return Server.refuse("验证码错误");
		if (psw.length() < 6 || psw.length() > 20)
			return Server.refuse("密码长度应为6-20位");
		s.store.map("sms").remove(tel);
		JSONObject u = newUser(s, 0);
		u.put("telephone", tel);
		setPassword(u, psw);
		signIn(r, u);
		return Server.ok();
	}

	private static JSONObject login(Server.Req r) {
		Server s = r.server();
		JSONObject u;
		if (r.has("type")) {
			String bind = "bind" + r.num("type");
			String bid = r.str("bid");
			if (bid.isEmpty())
				return Server.refuse("授权失败");
			u = s.store.first("users", x -> bid.equals(x.getString(bind)));
			if (u == null) {
				u = newUser(s, 0);
				u.put(bind, bid);
				setPassword(u, token());
			}
		} else {
			String tel = phone(r.str("tel"));
			u = byPhone(s, tel);
			if (u == null)
				return Server.refuse("该手机号未注册");
			if (!r.str("psw").equals(u.getString("pswhash")))
				return Server.refuse("密码错误");
		}
		signIn(r, u);
		JSONObject out = Server.ok();
		out.put("psw", u.getString("chatpsw"));
		return out;
	}

	/** d/cmobsec: the recovery code is right; the phone may set a new password once. */
	private static JSONObject checkCode(Server.Req r) {
		Server s = r.server();
		String tel = phone(r.str("tel"));
		if (byPhone(s, tel) == null)
			return Server.refuse("该手机号未注册");
		if (!codeMatches(s, tel, r.str("vcode")))
			return Server.refuse("验证码错误");
		s.store.map("sms").remove(tel);
		s.store.map("recovering").put(tel, Server.now());
		return Server.ok();
	}

	private static JSONObject retrievePassword(Server.Req r) {
		Server s = r.server();
		String tel = phone(r.str("tel"));
		JSONObject u = byPhone(s, tel);
		if (u == null || s.store.map("recovering").remove(tel) == null)
			return Server.refuse("请先验证手机号");
		String psw = r.str("psw");
		if (psw.length() < 6 || psw.length() > 20)
			return Server.refuse("密码长度应为6-20位");
		setPassword(u, psw);
		u.remove("passport");
		return Server.ok();
	}

	// --- shared with the other parts

	/** True when the code is the last one issued for the phone. */
	public static boolean codeMatches(Server s, String tel, String code) {
		JSONObject sent = s.store.map("sms").getJSONObject(tel);
		return sent != null && !code.isEmpty() && code.equals(sent.getString("code"));
	}

	/** The phone number without spaces or the country prefix. */
	public static String phone(String tel) {
		String t = tel.replace(" ", "");
		return t.startsWith("+86") ? t.substring(3) : t;
	}

	public static JSONObject byPhone(Server s, String tel) {
		return tel.isEmpty() ? null : s.store.first("users", u -> tel.equals(u.getString("telephone")));
	}

	/** Keeps the password as the app sends it at login (MD5 three times); chat uses one more MD5. */
	public static void setPassword(JSONObject u, String plain) {
		u.put("pswhash", md5(md5(md5(plain))));
		u.put("chatpsw", md5(u.getString("pswhash")));
	}

	/** Copies the fields the request carries onto the record. */
	public static void update(JSONObject rec, Server.Req r, String... keys) {
		for (String k : keys) {
			if (!r.params.containsKey(k))
				continue;
			if (INTS.contains(k))
				rec.put(k, r.num(k));
			else if (k.equals("ismodel"))
				rec.put(k, r.str(k).equals("1") || r.str(k).equals("true"));
			else
				rec.put(k, r.str(k));
		}
	}

	/** True when blocker has blocked target (a/defriend). */
	public static boolean blocked(Server s, int blocker, int target) {
		return s.store.first("blocks", b -> b.getIntValue("uid") == blocker && b.getIntValue("target") == target) != null;
	}

	/** True when uid follows target. */
	public static boolean follows(Server s, int uid, int target) {
		return s.store.first("follows", f -> f.getIntValue("uid") == uid && f.getIntValue("target") == target) != null;
	}

	public static boolean isVip(JSONObject u) {
		return u.getIntValue("vipexpire") > Server.now();
	}

	public static int age(JSONObject u) {
		int birthday = u.getIntValue("birthday");
		if (birthday == 0)
			return 0;
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthday * 1000L);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR))
			age--;
		return Math.max(age, 0);
	}

	/** The member record of a_memberupdateobj: the session and what the app keeps of its user. */
	public static JSONObject member(Server s, JSONObject u) {
		JSONObject m = new JSONObject(true);
		m.put("uid", u.getIntValue("id"));
		m.put("passport", u.getString("passport"));
		m.put("username", str(u, "username"));
		m.put("telephone", str(u, "telephone"));
		m.put("avatarm", s.url(u.getString("avatar")));
		m.put("avatarupdate", u.getIntValue("avatarupdate"));
		m.put("sex", u.getIntValue("sex"));
		m.put("ismodel", u.getBooleanValue("ismodel"));
		m.put("isvip", isVip(u));
		m.put("isyearvip", isVip(u) && u.getBooleanValue("isyearvip"));
		m.put("vipexpirtime", String.valueOf(u.getIntValue("vipexpire")));
		m.put("flowernum", u.getIntValue("flowernum"));
		m.put("moainumber", str(u, "moainumber"));
		m.put("iscomauth", u.getBooleanValue("iscomauth"));
		m.put("ispersonalauth", u.getBooleanValue("ispersonalauth"));
		m.put("memberupdate", u.getIntValue("memberupdate"));
		m.put("city", str(u, "cityName"));
		return m;
	}

	/** A user as the app's lists and profile header read it (model Userinfo). */
	public static JSONObject userinfo(Server s, JSONObject u) {
		JSONObject o = new JSONObject(true);
		String avatar = s.url(u.getString("avatar"));
		o.put("uid", u.getIntValue("id"));
		o.put("username", str(u, "username"));
		o.put("sex", u.getIntValue("sex"));
		o.put("age", age(u));
		o.put("birthtime", u.getIntValue("birthday"));
		o.put("avatars", avatar);
		o.put("avatarm", avatar);
		o.put("avatarb", avatar);
		if (u.getIntValue("height") > 0)
			o.put("height", u.getIntValue("height"));
		o.put("province", str(u, "provinceName"));
		o.put("city", str(u, "cityName"));
		o.put("telephone", str(u, "telephone"));
		o.put("soliloquy", str(u, "soliloquy"));
		o.put("isvip", isVip(u));
		o.put("isyearvip", isVip(u) && u.getBooleanValue("isyearvip"));
		o.put("iscomauth", u.getBooleanValue("iscomauth"));
		o.put("ispersonalauth", u.getBooleanValue("ispersonalauth"));
		o.put("flowernum", u.getIntValue("flowernum"));
		return o;
	}

	static String str(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject newUser(Server s, int id) {
		JSONObject u = new JSONObject(true);
		if (id > 0)
			u.put("id", id);
		s.store.insert("users", u);
		u.put("username", "用户" + u.getIntValue("id"));
		u.put("moainumber", String.valueOf(100000 + u.getIntValue("id")));
		u.put("flowernum", Integer.getInteger("server.roses", 0));
		u.put("memberupdate", 1);
		u.put("dateline", Server.now());
		return u;
	}

	/** A new session for the user: a fresh passport, answered in a_memberupdateobj. */
	private static void signIn(Server.Req r, JSONObject u) {
		u.put("passport", token());
		r.user = u;
	}

	private static String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}
}
