// Part of the stand-in backend server (see Server.java): the video tab: video lists, paid videos, rankings, publishing a video.
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Videos {

	static void install(Server s) {
		// published videos: most liked first, then newest
		s.route("l/listRecommendVS", r -> {
			List<JSONObject> videos = videos(s, r, p -> true);
			videos.sort(Comparator.comparingInt((JSONObject p) -> -likes(s, p)));
			return Server.page(Server.ok(), "recommendVideoList", Posts.render(s, videos, r.uid()), r.page(), SIZE);
		});
		s.route("l/listMyfocusMVS", r -> Server.page(Server.ok(), "focusModelVSList",
				Posts.render(s, videos(s, r, p -> Accounts.follows(s, r.uid(), p.getIntValue("uid"))), r.uid()), r.page(), SIZE));
		s.route("l/listLatestMVS", r -> Server.page(Server.ok(), "latestVideoList",
				Posts.render(s, videos(s, r, p -> true), r.uid()), r.page(), SIZE));
		// rankings by the roses recorded: received (goddess) or sent (tuhao); listType 1 the last day, 2 the last week, 3 all
		s.route("l/goddess", r -> rank(s, r, "target"));
		s.route("l/tuhao", r -> rank(s, r, "uid"));
		// the recorder plugin's download, from the catalogue
		s.route("s/checkPlugin", r -> {
			JSONObject out = Server.ok();
			out.put("plugin", s.url(s.catalogue.getString("plugin")));
			return out;
		});
		// a new video: its price is the catalogue's; no reviewer exists here, so it is published (checkState 1) at once
		s.route("a/releaseVS", r -> {
			JSONObject post = Posts.newPost(r);
			String video = r.file("video");
			String cover = r.file("videoCover");
			if (video == null || cover == null)
				return Server.refuse("请选择视频");
			post.put("video", video);
			post.put("cover", cover);
			post.put("price", s.catalogue.getIntValue("videoprice"));
			post.put("checkState", 1);
			s.store.insert("posts", post);
			return Server.ok();
		});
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

	static final int SIZE = 10;

	/** Published video posts the viewer may see, newest first. */
	static List<JSONObject> videos(Server s, Server.Req r, Predicate<JSONObject> test) {
		return Posts.visible(s, r.uid(), p -> p.containsKey("video") && p.getIntValue("checkState") == 1 && test.test(p));
	}

	static int likes(Server s, JSONObject p) {
		return s.store.where("likes", l -> l.getIntValue("pid") == p.getIntValue("id")).size();
	}

	/** Users by the roses they received (who = "target") or sent (who = "uid") in the listType's period, most first. */
	static JSONObject rank(Server s, Server.Req r, String who) {
		int type = r.num("listType");
		int since = type == 1 ? Server.now() - 86400 : type == 2 ? Server.now() - 7 * 86400 : 0;
		Map<Integer, Integer> sums = new HashMap<Integer, Integer>();
		for (JSONObject rose : s.store.where("roses", x -> x.getIntValue("dateline") >= since))
			sums.merge(rose.getIntValue(who), rose.getIntValue("num"), Integer::sum);
		List<Integer> uids = new ArrayList<Integer>(sums.keySet());
		uids.sort(Comparator.comparingInt((Integer uid) -> -sums.get(uid)));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int uid : uids) {
			JSONObject u = Accounts.userinfo(s, s.user(uid));
			u.put("flowernum", sums.get(uid));
			list.add(u);
		}
		// the app asks again for the same list to load more, so all of it comes at once
		return Server.page(Server.ok(), "result", list, 1, Math.max(1, list.size()));
	}
}
