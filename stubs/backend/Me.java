// Part of the stand-in backend server (see Server.java): the me tab: own profile, album, MOKA tags, own lists, visitors, password, phone, verification.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

class Me {
	private static final int PAGE = 20;

	static void install(Server s) {
		// visitors, newest first, with the time of each visit
		s.route("l/listMyGuest", r -> {
			JSONArray guests = new JSONArray(), times = new JSONArray();
			for (JSONObject v : s.store.where("visits", v -> v.getIntValue("target") == r.uid())) {
				JSONObject u = s.user(v.getIntValue("uid"));
				if (u == null)
					continue;
				guests.add(Accounts.userinfo(s, u));
				times.add(v.getIntValue("dateline"));
			}
			JSONObject out = Server.ok();
			out.put("guestNumber", guests.size());
			out.put("guestModelList", guests);
			out.put("time", times);
			return out;
		});
		// the editors send qq/wx; the record keeps them as d/showUserinfo reads them. The phone is
		// bound only through d/telauth.
		s.route("d/changeUserinfo", r -> {
			if (r.has("targetUid") && r.num("targetUid") != r.uid())
				return Server.refuse("只能修改自己的资料");
			Accounts.update(r.user, r, "username", "birthday", "provinceName", "cityName", "soliloquy", "sayhimsg",
					"height", "weight", "emotstat", "degree", "ismodel", "chest", "waist", "hips", "cups", "shoes",
					"shoulder", "haircolor", "eyecolor", "styletags", "hobbytags", "jobtags", "glory", "workexperience");
			if (r.params.containsKey("qq"))
				r.user.put("qqnumber", r.str("qq"));
			if (r.params.containsKey("wx"))
				r.user.put("wxnumber", r.str("wx"));
			return Server.ok();
		});
		s.route("l/listMyAlbum", r -> {
			JSONArray pics = new JSONArray();
			List<JSONObject> album = album(s, r.uid());
			for (int i = 0; i < album.size(); i++) {
				JSONObject bean = new JSONObject(true);
				bean.put("id", album.get(i).getIntValue("id"));
				bean.put("rolenum", i + 1);
				bean.put("path", s.url(album.get(i).getString("name")));
				bean.put("width", album.get(i).getIntValue("width"));
				bean.put("height", album.get(i).getIntValue("height"));
				pics.add(bean);
			}
			JSONObject out = Server.ok();
			out.put("myAlbum", pics);
			return out;
		});
		s.route("a/uploadRole", r -> {
			byte[] bytes = r.files.get("role");
			String name = r.file("role");
			if (name == null)
				return Server.refuse("请选择图片");
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			JSONObject pic = new JSONObject(true);
			pic.put("uid", r.uid());
			pic.put("name", name);
			pic.put("width", image == null ? 0 : image.getWidth());
			pic.put("height", image == null ? 0 : image.getHeight());
			pic.put("dateline", Server.now());
			s.store.insert("album", pic);
			return Server.ok();
		});
		s.route("a/deleteRole", r -> {
			List<JSONObject> album = album(s, r.uid());
			int at = r.num("rolenum") - 1;
			if (at < 0 || at >= album.size())
				return Server.refuse("图片不存在");
			JSONObject pic = album.get(at);
			s.store.remove("album", p -> p == pic);
			return Server.ok();
		});
		s.route("l/listMyselfMoka", r -> {
			// the make-friends filter saves its tag sets through this path too
			Accounts.update(r.user, r, "jobtags", "hobbytags", "temperamenttags", "appearancetags", "datingconcept", "jointags");
			JSONObject out = Server.ok();
			for (String k : new String[] { "jobtags", "hobbytags", "styletags", "temperamenttags", "appearancetags",
					"datingconcept", "jointags" })
				out.put(k, Accounts.str(r.user, k));
			return out;
		});
		s.route("s/moka", r -> {
			Accounts.update(r.user, r, "jobtags", "hobbytags", "styletags");
			return Server.ok();
		});
		s.route("l/listMyselfDS", r -> {
			List<JSONObject> posts = Posts.visible(s, r.uid(), p -> p.getIntValue("uid") == r.uid() && !p.containsKey("video"));
			return Server.page(Server.ok(), "myDSList", Posts.render(s, posts, r.uid()), r.page(), PAGE);
		});
		// the review state of each video, as the list reads it
		s.route("l/listMyVideo", r -> {
			List<JSONObject> videos = new ArrayList<JSONObject>();
			for (JSONObject p : Posts.visible(s, r.uid(), p -> p.getIntValue("uid") == r.uid() && p.containsKey("video"))) {
				JSONObject o = Posts.render(s, p, r.uid());
				o.put("state", p.getIntValue("checkState"));
				videos.add(o);
			}
			return Server.page(Server.ok(), "myVideo", videos, r.page(), PAGE);
		});
		s.route("l/listMyDate", r -> Server.page(Server.ok(), "myDate",
				circles(s, "dates", r.uid()), r.page(), PAGE));
		s.route("a/deleteDate", r -> delete(s, "dates", r.str("dids"), r.uid()));
		s.route("l/listMyCircular", r -> Server.page(Server.ok(), "myCircular",
				circles(s, "circulars", r.uid()), r.page(), PAGE));
		s.route("a/deleteCircular", r -> delete(s, "circulars", r.str("cids"), r.uid()));
		s.route("l/listMyFocusModel", r -> {
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject f : s.store.where("follows", f -> f.getIntValue("uid") == r.uid())) {
				JSONObject u = s.user(f.getIntValue("target"));
				if (u != null)
					users.add(Accounts.userinfo(s, u));
			}
			return Server.page(Server.ok(), "focusUserModelList", users, r.page(), PAGE);
		});
		// the app sends both passwords as typed; the other sessions end
		s.route("d/changePSW", r -> {
			if (!Accounts.md5(Accounts.md5(Accounts.md5(r.str("oldpsw")))).equals(r.user.getString("pswhash")))
				return Server.refuse("原密码错误");
			String psw = r.str("newpsw");
			if (psw.length() < 6 || psw.length() > 20)
				return Server.refuse("密码长度应为6-20位");
			Accounts.setPassword(r.user, psw);
			r.user.remove("passport");
			return Server.ok();
		});
		s.route("d/telauth", r -> {
			String tel = Accounts.phone(r.str("telephone"));
			if (!tel.matches("1\\d{10}"))
				return Server.refuse("手机号格式不正确");
			JSONObject owner = Accounts.byPhone(s, tel);
			if (owner != null && owner != r.user)
				return Server.refuse("该手机号已被绑定");
			if (!Accounts.codeMatches(s, tel, r.str("vcode")))
				return Server.refuse("验证码错误");
			s.store.map("sms").remove(tel);
			r.user.put("telephone", tel);
			return Server.ok();
		});
		// kept for review: no reviewer works here, so the request stays pending and the user's
		// verification flags are not changed
		s.route("d/authenticate", r -> {
			int type = r.num("type");
			if (type != 1 && type != 2)
				return Server.refuse("认证类型错误");
			String pic = r.file("authpic");
			if (pic == null)
				return Server.refuse("请选择需要认证的图片");
			JSONObject request = new JSONObject(true);
			request.put("uid", r.uid());
			request.put("type", type);
			request.put("pic", pic);
			request.put("state", "pending");
			request.put("dateline", Server.now());
			s.store.insert("authentications", request);
			return Server.ok();
		});
	}

	/** The user's album pictures, oldest first (rolenum = position + 1). */
	private static List<JSONObject> album(Server s, int uid) {
		List<JSONObject> album = s.store.where("album", p -> p.getIntValue("uid") == uid);
		Collections.reverse(album);
		return album;
	}

	/** The user's dates or circle notices not deleted, newest first, as the circle lists show them. */
	private static List<JSONObject> circles(Server s, String table, int uid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : s.store.where(table, c -> c.getIntValue("uid") == uid && !c.getBooleanValue("deleted")))
			out.add(Circles.render(s, c, table, uid));
		return out;
	}

	/** Marks the listed records of the user's deleted. */
	private static JSONObject delete(Server s, String table, String ids, int uid) {
		int n = 0;
		for (String id : ids.split(",")) {
			JSONObject c = id.trim().matches("\\d+") ? s.store.get(table, Integer.parseInt(id.trim())) : null;
			if (c != null && c.getIntValue("uid") == uid && !c.getBooleanValue("deleted")) {
				c.put("deleted", true);
				n++;
			}
		}
		return n > 0 ? Server.ok() : Server.refuse("只能删除自己发布的内容");
	}
}
