// Part of the stand-in backend server (see Server.java): posts (pictures or a video), and how one is
// written out for a viewer (the app's DynamicModel); publishing a picture post; likes, comments,
// reports, blocks and deleting.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class Posts {

	static void install(Server s) {
		s.route("a/deleteDS", r -> {
			int n = 0;
			for (String id : r.str("pids").split(",")) {
				JSONObject p = id.trim().matches("\\d+") ? s.store.get("posts", Integer.parseInt(id.trim())) : null;
				if (p != null && p.getIntValue("uid") == r.uid()) {
					p.put("deleted", true);
					n++;
				}
			}
			return n > 0 ? Server.ok() : Server.refuse("只能删除自己的动态");
		});
		// type 1: a post, type 2: a user
		s.route("a/accusation", r -> {
			JSONObject report = new JSONObject(true);
			report.put("uid", r.uid());
			report.put("type", r.num("type"));
			report.put("target", r.num("id"));
			report.put("dateline", Server.now());
			s.store.insert("reports", report);
			return Server.ok();
		});
		s.route("a/defriend", r -> {
			int target = r.num("targetUid");
			if (target == r.uid() || s.user(target) == null)
				return Server.refuse("不能拉黑该用户");
			if (!Accounts.blocked(s, r.uid(), target)) {
				JSONObject b = new JSONObject(true);
				b.put("uid", r.uid());
				b.put("target", target);
				s.store.insert("blocks", b);
			}
			return Server.ok();
		});
		s.route("a/like", r -> {
			JSONObject p = post(s, r);
			if (p == null || liked(s, p, r.uid()) != null)
				return Server.refuse(p == null ? "该动态已删除" : "已经送过花了");
			JSONObject like = new JSONObject(true);
			like.put("pid", p.getIntValue("id"));
			like.put("uid", r.uid());
			s.store.insert("likes", like);
			return Server.ok();
		});
		s.route("a/cancelLike", r -> {
			JSONObject p = post(s, r);
			JSONObject like = p == null ? null : liked(s, p, r.uid());
			if (like == null)
				return Server.refuse("还没有送过花");
			s.store.remove("likes", l -> l == like);
			return Server.ok();
		});
		// a comment on the post, or with rid an answer to one of its comments
		s.route("a/reply", r -> {
			JSONObject p = post(s, r);
			if (p == null)
				return Server.refuse("该动态已删除");
			if (r.str("content").isEmpty())
				return Server.refuse("评论内容不能为空");
			int rid = r.num("rid");
			if (rid != 0 && s.store.first("replies", x -> x.getIntValue("id") == rid
					&& x.getIntValue("pid") == p.getIntValue("id")) == null)
				return Server.refuse("该评论不存在");
			JSONObject reply = new JSONObject(true);
			reply.put("pid", p.getIntValue("id"));
			reply.put("uid", r.uid());
			reply.put("rid", rid);
			reply.put("content", r.str("content"));
			reply.put("dateline", Server.now());
			s.store.insert("replies", reply);
			return Server.ok();
		});
		// the post's comments, newest first (model Reply)
		s.route("l/replyList", r -> {
			int pid = r.num("pid");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject x : s.store.where("replies", x -> x.getIntValue("pid") == pid))
				list.add(reply(s, x));
			return Server.page(Server.ok(), "replyList", list, r.page(), 10);
		});
		s.route("a/releaseDS", r -> {
			JSONObject post = newPost(r);
			JSONArray pics = new JSONArray();
			String names = r.str("picnames");
			for (String key : names.isEmpty() ? new String[0] : names.split(",")) {
				byte[] bytes = r.files.get(key.trim());
				String name = r.file(key.trim());
				if (name == null)
					continue;
				JSONObject pic = new JSONObject(true);
				pic.put("name", name);
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
				pic.put("width", image == null ? 0 : image.getWidth());
				pic.put("height", image == null ? 0 : image.getHeight());
				pics.add(pic);
			}
			if (pics.isEmpty() && post.getString("content").isEmpty())
				return Server.refuse("内容不能为空");
			post.put("pics", pics);
			s.store.insert("posts", post);
			return Server.ok();
		});
	}

	/** The request's post (pid), null when there is none or it was deleted. */
	static JSONObject post(Server s, Server.Req r) {
		JSONObject p = s.store.get("posts", r.num("pid"));
		return p == null || p.getBooleanValue("deleted") ? null : p;
	}

	static JSONObject liked(Server s, JSONObject p, int uid) {
		return s.store.first("likes", l -> l.getIntValue("pid") == p.getIntValue("id") && l.getIntValue("uid") == uid);
	}

	/** A comment as the app reads it (model Reply: replyuser and replyinfo). */
	static JSONObject reply(Server s, JSONObject x) {
		JSONObject info = new JSONObject(true);
		info.put("id", x.getIntValue("id"));
		info.put("postid", x.getIntValue("pid"));
		info.put("uid", x.getIntValue("uid"));
		info.put("content", x.getString("content"));
		info.put("dateline", x.getIntValue("dateline"));
		JSONObject post = s.store.get("posts", x.getIntValue("pid"));
		info.put("postuid", post == null ? 0 : post.getIntValue("uid"));
		JSONObject to = s.store.get("replies", x.getIntValue("rid"));
		if (to != null) {
			info.put("replyid", to.getIntValue("id"));
			info.put("replyuid", to.getIntValue("uid"));
			info.put("replyname", Accounts.str(s.user(to.getIntValue("uid")), "username"));
		}
		JSONObject o = new JSONObject(true);
		o.put("replyuser", Accounts.userinfo(s, s.user(x.getIntValue("uid"))));
		o.put("replyinfo", info);
		return o;
	}

	/** A post of the session's user with the request's text and optional place; not yet stored. */
	public static JSONObject newPost(Server.Req r) {
		JSONObject post = new JSONObject(true);
		post.put("uid", r.uid());
		post.put("content", r.str("content"));
		post.put("dateline", Server.now());
		if (r.has("location")) {
			post.put("location", r.str("location"));
			post.put("latitude", r.dbl("latitude"));
			post.put("longitude", r.dbl("longitude"));
		}
		return post;
	}

	/** Posts the viewer may see, newest first: not deleted, and not by a user the viewer blocked. */
	public static List<JSONObject> visible(Server s, int viewer, java.util.function.Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : s.store.where("posts", test::test)) {
			if (!p.getBooleanValue("deleted") && !Accounts.blocked(s, viewer, p.getIntValue("uid")))
				out.add(p);
		}
		return out;
	}

	/** The post as the viewer sees it (model DynamicModel). */
	public static JSONObject render(Server s, JSONObject p, int viewer) {
		int id = p.getIntValue("id");
		int author = p.getIntValue("uid");
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("dateline", p.getIntValue("dateline"));
		o.put("content", Accounts.str(p, "content"));
		o.put("userinfo", Accounts.userinfo(s, s.user(author)));
		JSONArray pics = new JSONArray();
		JSONArray stored = p.getJSONArray("pics");
		for (int i = 0; stored != null && i < stored.size(); i++) {
			JSONObject pic = stored.getJSONObject(i);
			JSONObject bean = new JSONObject(true);
			bean.put("id", i + 1);
			bean.put("picid", String.valueOf(i + 1));
			bean.put("path", s.url(pic.getString("name")));
			bean.put("width", pic.getIntValue("width"));
			bean.put("height", pic.getIntValue("height"));
			pics.add(bean);
		}
		o.put("pics", pics);
		boolean isVideo = p.containsKey("video");
		o.put("isVideo", isVideo);
		if (isVideo) {
			JSONObject video = new JSONObject(true);
			video.put("id", id);
			video.put("videoPath", s.url(p.getString("video")));
			video.put("coverPath", s.url(p.getString("cover")));
			video.put("flowernum", p.getIntValue("price"));
			video.put("checkState", p.getIntValue("checkState"));
			video.put("visitorNum", p.getIntValue("views"));
			o.put("video", video);
		}
		o.put("likenum", s.store.where("likes", l -> l.getIntValue("pid") == id).size());
		o.put("liked", s.store.first("likes", l -> l.getIntValue("pid") == id && l.getIntValue("uid") == viewer) != null);
		o.put("replynum", s.store.where("replies", x -> x.getIntValue("pid") == id).size());
		o.put("isMeSend", author == viewer);
		o.put("isbuyed", author == viewer || !isVideo
				|| s.store.first("buys", b -> b.getIntValue("pid") == id && b.getIntValue("uid") == viewer) != null);
		o.put("state", p.getIntValue(isVideo ? "checkState" : "state")); // a video's review state, as My Videos shows it
		o.put("havelocation", p.containsKey("location"));
		if (p.containsKey("location")) {
			o.put("location", p.getString("location"));
			o.put("latitude", (long) p.getDoubleValue("latitude"));
			o.put("longitude", (long) p.getDoubleValue("longitude"));
		}
		return o;
	}

	/** Each post rendered for the viewer. */
	public static List<JSONObject> render(Server s, List<JSONObject> posts, int viewer) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : posts)
			out.add(render(s, p, viewer));
		return out;
	}
}
