// Part of the stand-in backend server (see Server.java): the model tab: ads, the recommended and followed feeds, discovery, location, version check.
package backend;

import com.alibaba.fastjson.JSONObject;


class Feeds {

	static void install(Server s) {
		s.route("a/focus", r -> {
			int target = r.num("focusUid");
			if (target == r.uid() || s.user(target) == null)
				return Server.refuse("不能关注该用户");
			if (!Accounts.follows(s, r.uid(), target)) {
				JSONObject f = new JSONObject(true);
				f.put("uid", r.uid());
				f.put("target", target);
				f.put("dateline", Server.now());
				s.store.insert("follows", f);
				Chat.notice(s, target, 3, Accounts.str(r.user, "username") + " 关注了你");
			}
			return Server.ok();
		});
	}
}
