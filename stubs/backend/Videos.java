// Part of the stand-in backend server (see Server.java): the video tab: video lists, paid videos, rankings, publishing a video.
package backend;

import com.alibaba.fastjson.JSONObject;


class Videos {

	static void install(Server s) {
		// roses to a user: a gift, or with postid the price of the user's video, once per viewer
		s.route("a/sendFlower", r -> {
			JSONObject target = s.user(r.num("targetUid"));
			int num = r.num("flowernum");
			int pid = r.num("postid");
			JSONObject post = pid == 0 ? null : s.store.get("posts", pid);
			if (post != null) {
				if (!post.containsKey("video") || post.getIntValue("uid") != r.num("targetUid"))
					return Server.fail();
				if (s.store.first("buys", b -> b.getIntValue("pid") == pid && b.getIntValue("uid") == r.uid()) != null)
					return Server.ok();
				num = post.getIntValue("price");
			}
			if (target == null || target.getIntValue("id") == r.uid() || num <= 0 || pid != 0 && post == null)
				return Server.fail();
			if (r.user.getIntValue("flowernum") < num)
				return Server.refuse("玫瑰不足");
			r.user.put("flowernum", r.user.getIntValue("flowernum") - num);
			target.put("flowernum", target.getIntValue("flowernum") + num);
			JSONObject rose = new JSONObject(true);
			rose.put("uid", r.uid());
			rose.put("target", target.getIntValue("id"));
			rose.put("num", num);
			rose.put("pid", pid);
			rose.put("dateline", Server.now());
			s.store.insert("roses", rose);
			if (post != null) {
				JSONObject buy = new JSONObject(true);
				buy.put("pid", pid);
				buy.put("uid", r.uid());
				s.store.insert("buys", buy);
			}
			Chat.notice(s, target.getIntValue("id"), 4, Accounts.str(r.user, "username") + " 送给你" + num + "朵玫瑰");
			return Server.ok();
		});
	}
}
