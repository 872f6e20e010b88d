// Part of the stand-in backend server (see Server.java): profiles: home page, album, details, posts and tags of a user; follow, report.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Profiles {

	static void install(Server s) {
		s.route("a/viewHomepage", r -> homepage(s, r, s.user(r.num("targetUid"))));
		// the user after the one the viewer saw last, in the order of sign-up
		s.route("a/nextone", r -> {
			List<JSONObject> seen = s.store.where("visits", v -> v.getIntValue("uid") == r.uid());
			int after = seen.isEmpty() ? 0 : seen.get(0).getIntValue("target");
			List<JSONObject> others = s.store.where("users", u -> u.getIntValue("id") != r.uid()
					&& u.getIntValue("id") != Accounts.SERVICE_UID && !Accounts.blocked(s, r.uid(), u.getIntValue("id"))
					&& !Accounts.blocked(s, u.getIntValue("id"), r.uid()));
			JSONObject next = others.isEmpty() ? null : others.get(others.size() - 1);
			for (JSONObject u : others)
				if (u.getIntValue("id") > after)
					next = u;
			if (next == null)
				return Server.refuse("没有更多用户了");
			return homepage(s, r, next);
		});
		s.route("l/listUserAlbum", r -> {
			List<JSONObject> pics = s.store.where("album", a -> a.getIntValue("uid") == r.num("targetUid"));
			JSONArray album = new JSONArray();
			for (int i = pics.size() - 1; i >= 0; i--) {
				JSONObject pic = pics.get(i);
				JSONObject bean = new JSONObject(true);
				bean.put("id", pic.getIntValue("id"));
				bean.put("picid", String.valueOf(pic.getIntValue("id")));
				bean.put("rolenum", album.size() + 1);
				bean.put("rolePath", s.url(pic.getString("name")));
				bean.put("width", pic.getIntValue("width"));
				bean.put("height", pic.getIntValue("height"));
				album.add(bean);
			}
			JSONObject out = Server.ok();
			out.put("targetAlbum", album);
			return out;
		});
		s.route("l/listUserDS", r -> {
			int target = r.num("targetUid");
			List<JSONObject> posts = Posts.visible(s, r.uid(), p -> p.getIntValue("uid") == target);
			return Server.page(Server.ok(), "targetDSList", Posts.render(s, posts, r.uid()), r.page(), 10);
		});
		s.route("a/addImagetag", r -> {
			int target = r.num("targetUid");
			if (target == r.uid() || s.user(target) == null)
				return Server.refuse("不能为该用户添加标签");
			for (String tag : r.str("imagetags").split(",")) {
				if (tag.trim().isEmpty() || s.store.first("imagetags", t -> t.getIntValue("uid") == r.uid()
						&& t.getIntValue("target") == target && tag.trim().equals(t.getString("tag"))) != null)
					continue;
				JSONObject t = new JSONObject(true);
				t.put("uid", r.uid());
				t.put("target", target);
				t.put("tag", tag.trim());
				s.store.insert("imagetags", t);
			}
			return Server.ok();
		});
		// the tags others gave the user, each once, newest first
		s.route("l/listUserImagetags", r -> {
			Set<String> tags = new LinkedHashSet<String>();
			for (JSONObject t : s.store.where("imagetags", t -> t.getIntValue("target") == r.num("targetUid")))
				tags.add(t.getString("tag"));
			JSONObject out = Server.ok();
			out.put("imagetags", String.join(",", tags));
			return out;
		});
		// success of an unfollow is code 3, as the app reads it
		s.route("a/cancelFocus", r -> {
			int target = r.num("focusUid");
			s.store.remove("follows", f -> f.getIntValue("uid") == r.uid() && f.getIntValue("target") == target);
			JSONObject out = Server.ok();
			out.put("code", 3);
			return out;
		});
		s.route("d/showUserinfo", r -> {
			JSONObject u = s.user(r.has("targetUid") ? r.num("targetUid") : r.uid());
			if (u == null)
				return Server.refuse("该用户不存在");
			JSONObject info = new JSONObject(true);
			info.put("uid", u.getIntValue("id"));
			for (String k : new String[] { "username", "telephone", "sayhimsg", "soliloquy", "jobtags", "hobbytags",
					"styletags", "provinceName", "cityName", "workexperience", "glory", "eyecolor", "haircolor", "cups",
					"qqnumber", "wxnumber" })
				info.put(k, Accounts.str(u, k));
			for (String k : new String[] { "birthday", "height", "weight", "chest", "waist", "hips", "shoulder", "shoes" })
				info.put(k, u.getIntValue(k));
			// 1-based indexes into the app's lists: the first entry until one is chosen
			info.put("emotstat", Math.max(1, u.getIntValue("emotstat")));
			info.put("degree", Math.max(1, u.getIntValue("degree")));
			info.put("ismodel", u.getBooleanValue("ismodel"));
			JSONObject out = Server.ok();
			out.put("userinfo", info);
			return out;
		});
	}

	/** The user's home page for the viewer; a visit of another's page is recorded and noticed. */
	private static JSONObject homepage(Server s, Server.Req r, JSONObject u) {
		if (u == null)
			return Server.refuse("该用户不存在");
		int target = u.getIntValue("id");
		if (target != r.uid()) {
			s.store.remove("visits", v -> v.getIntValue("uid") == r.uid() && v.getIntValue("target") == target);
			JSONObject visit = new JSONObject(true);
			visit.put("uid", r.uid());
			visit.put("target", target);
			visit.put("dateline", Server.now());
			s.store.insert("visits", visit);
			Chat.notice(s, target, 2, Accounts.str(r.user, "username") + " 看了你的主页");
		}
		JSONObject out = Server.ok();
		out.put("userinfo", Accounts.userinfo(s, u));
		out.put("isFocused", Accounts.follows(s, r.uid(), target));
		return out;
	}
}
