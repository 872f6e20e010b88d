// Part of the stand-in backend server (see Server.java): the model tab: ads, the recommended and followed feeds, discovery, location, version check.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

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
		// the catalogue's enabled banners; url is the picture, weburl the page a tap opens
		s.route("l/listad", r -> {
			JSONArray ads = new JSONArray();
			JSONArray all = s.catalogue.getJSONArray("ads");
			for (int i = 0; all != null && i < all.size(); i++) {
				JSONObject ad = all.getJSONObject(i);
				if (!ad.getBooleanValue("enable"))
					continue;
				JSONObject h = new JSONObject(true);
				h.put("id", ad.getIntValue("id"));
				h.put("type", ad.getIntValue("type"));
				h.put("title", Accounts.str(ad, "title"));
				h.put("url", s.url(ad.getString("image")));
				h.put("weburl", Accounts.str(ad, "weburl"));
				h.put("dateline", ad.getIntValue("dateline"));
				h.put("enable", true);
				ads.add(h);
			}
			JSONObject out = Server.ok();
			out.put("adList", ads);
			return out;
		});
		// picture posts of models the viewer does not follow yet, newest first, one card each
		s.route("l/listRecommendModel", r -> {
			List<JSONObject> cards = new ArrayList<JSONObject>();
			for (JSONObject p : Posts.visible(s, r.uid(), p -> hasPics(p) && !Accounts.follows(s, r.uid(), p.getIntValue("uid"))
					&& s.user(p.getIntValue("uid")).getBooleanValue("ismodel")))
				cards.add(card(s, p));
			return Server.page(Server.ok(), "recommendPostList", cards, r.page(), 10);
		});
		s.route("a/viewPost", r -> {
			int pid = r.num("pid");
			List<JSONObject> found = Posts.visible(s, r.uid(), p -> p.getIntValue("id") == pid);
			if (found.isEmpty())
				return Server.refuse("该动态已删除");
			JSONObject p = found.get(0);
			p.put("views", p.getIntValue("views") + 1);
			JSONObject out = Server.ok();
			out.put("post", Posts.render(s, p, r.uid()));
			return out;
		});
		// picture posts of the users the viewer follows, newest first
		s.route("l/listMyfocusMDS", r -> {
			List<JSONObject> posts = Posts.visible(s, r.uid(),
					p -> !p.containsKey("video") && Accounts.follows(s, r.uid(), p.getIntValue("uid")));
			return Server.page(Server.ok(), "focusModelDSList", Posts.render(s, posts, r.uid()), r.page(), 10);
		});
		s.route("a/poi", r -> {
			for (String k : new String[] { "city", "province" })
				r.user.put(k, r.str(k));
			r.user.put("latitude", r.dbl("latitude"));
			r.user.put("longitude", r.dbl("longitude"));
			return Server.ok();
		});
		s.route("l/discover", Feeds::discover);
		// the catalogue's newest version, when it is newer than the app's versionnum
		s.route("s/checkversion", r -> {
			JSONObject v = s.catalogue.getJSONObject("version");
			JSONObject out = Server.ok();
			if (v == null || !v.getBooleanValue("enable") || v.getIntValue("plantform") > 1
					|| v.getIntValue("versioncode") <= r.num("versionnum"))
				return out;
			JSONObject e = new JSONObject(true);
			for (String k : new String[] { "id", "plantform", "samllnum", "middlenum", "bignum", "dateline", "force" })
				e.put(k, v.getIntValue(k));
			e.put("enable", 1);
			e.put("note", Accounts.str(v, "note"));
			e.put("download", s.url(v.getString("file")));
			out.put("newverion", e);
			return out;
		});
	}

	/**
	 * Users by the filter: sex (0 any, 1 women, 2 men), location (0 anywhere, 1 the viewer's city),
	 * agemin/agemax (birth times of the youngest and the oldest age; agemax 0: no oldest), ext (0 by
	 * sign-up, 1 newest sign-ups first, 2 last active first); 20 a page.
	 */
	private static JSONObject discover(Server.Req r) {
		Server s = r.server();
		int sex = r.num("sex");
		String city = city(r.user);
		int bornBefore = r.num("agemin");
		int bornAfter = 0;
		boolean minSet = bornBefore != 0, maxSet = r.num("agemax") != 0;
		if (maxSet) {
			// the oldest age lasts until the next birthday: born after a year before agemax
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(r.num("agemax") * 1000L);
			c.add(Calendar.YEAR, -1);
			bornAfter = (int) (c.getTimeInMillis() / 1000);
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject u : s.store.table("users")) {
			int uid = u.getIntValue("id");
			int birthday = u.getIntValue("birthday");
			if (uid == r.uid() || uid == Accounts.SERVICE_UID || Accounts.blocked(s, r.uid(), uid)
					|| Accounts.blocked(s, uid, r.uid()))
				continue;
			if (sex > 0 && u.getIntValue("sex") != (sex == 2 ? 1 : 0))
				continue;
			if (r.num("location") == 1 && (city.isEmpty() || !city.equals(city(u))))
				continue;
			// an unknown age matches no age range
			if ((minSet || maxSet) && (birthday == 0 || minSet && birthday > bornBefore || maxSet && birthday <= bornAfter))
				continue;
			found.add(u);
		}
		int ext = r.num("ext");
		if (ext > 0)
			found.sort(Comparator.comparingInt((JSONObject u) -> -u.getIntValue(ext == 1 ? "id" : "active")));
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject u : found) {
			JSONObject info = Accounts.userinfo(s, u);
			info.put("issayhi", s.store.first("sayhi",
					h -> h.getIntValue("uid") == r.uid() && h.getIntValue("target") == u.getIntValue("id")) != null);
			result.add(info);
		}
		return Server.page(Server.ok(), "result", result, r.page(), 20);
	}

	/** Where the user is: the last fix of a/poi, else the profile's city. */
	private static String city(JSONObject u) {
		String city = Accounts.str(u, "city");
		return city.isEmpty() ? Accounts.str(u, "cityName") : city;
	}

	private static boolean hasPics(JSONObject p) {
		JSONArray pics = p.getJSONArray("pics");
		return pics != null && !pics.isEmpty();
	}

	/** A waterfall card (model WallItemModel): the post's first picture and its author. */
	private static JSONObject card(Server s, JSONObject p) {
		JSONObject author = s.user(p.getIntValue("uid"));
		JSONObject info = Accounts.userinfo(s, author);
		JSONObject pic = p.getJSONArray("pics").getJSONObject(0);
		JSONObject c = new JSONObject(true);
		c.put("postid", p.getIntValue("id"));
		c.put("uid", author.getIntValue("id"));
		for (String k : new String[] { "username", "avatars", "avatarm", "avatarb", "isvip", "isyearvip" })
			c.put(k, info.get(k));
		c.put("picture", s.url(pic.getString("name")));
		c.put("whrate", pic.getIntValue("height") > 0 ? pic.getFloatValue("width") / pic.getIntValue("height") : 1f);
		c.put("content", Accounts.str(p, "content"));
		c.put("isfocused", false);
		return c;
	}
}
