// Part of the stand-in backend server (see Server.java): profiles: home page, album, details, posts and tags of a user; follow, report.
package backend;

import com.alibaba.fastjson.JSONObject;


class Profiles {

	static void install(Server s) {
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
}
