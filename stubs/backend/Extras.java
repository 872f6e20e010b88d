// Part of the stand-in backend server (see Server.java): feedback, the love show and its blessings.
// A love show is a couple's declaration that the operator publishes (catalogue "loveshows": its fields
// as the app's ShowLoveModel reads them, avatars as file names, the lovevalue and blessnum it was
// published with); each user may bless it once, and every blessing adds the same share of love value.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Extras {

	static void install(Server s) {
		s.route("a/feedback", r -> {
			if (r.str("msg").isEmpty())
				return Server.refuse("反馈内容不能为空");
			JSONObject f = new JSONObject();
			f.put("uid", r.uid());
			f.put("msg", r.str("msg"));
			f.put("email", r.str("email"));
			f.put("dateline", Server.now());
			s.store.insert("feedback", f);
			return Server.ok();
		});
		s.route("c/loveshow/get", r -> {
			JSONObject show = show(s, r.num("id"));
			if (show == null)
				return Server.refuse("爱情秀不存在");
			JSONObject out = Server.ok();
			out.put("results", show);
			return out;
		});
		s.route("c/loveshow/bless", r -> {
			int lid = r.num("lid");
			if (show(s, lid) == null)
				return Server.refuse("爱情秀不存在");
			if (s.store.first("blessings", b -> b.getIntValue("lid") == lid && b.getIntValue("uid") == r.uid()) != null)
				return Server.refuse("你已经送过了");
			JSONObject b = new JSONObject();
			b.put("lid", lid);
			b.put("uid", r.uid());
			b.put("dateline", Server.now());
			s.store.insert("blessings", b);
			return Server.ok();
		});
		s.route("c/loveshow/blesslsit", r -> {
			int lid = r.num("id"), page = Math.max(1, r.num("page"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject b : s.store.where("blessings", b -> b.getIntValue("lid") == lid)) {
				JSONObject from = s.user(b.getIntValue("uid"));
				JSONObject row = new JSONObject();
				row.put("sid", b.getIntValue("id"));
				row.put("uid", b.getIntValue("uid"));
				row.put("avatarm", s.url(from.getString("avatar")));
				row.put("blessmsg", Accounts.str(from, "username") + " 送上了祝福");
				row.put("dateline", b.getIntValue("dateline"));
				rows.add(row);
			}
			JSONObject out = Server.page(Server.ok(), "results", rows, page, Math.max(1, r.num("size")));
			out.put("page", page);
			return out;
		});
	}

	/** A published love show as the app reads it, with the blessings stored so far; null if none. */
	private static JSONObject show(Server s, int id) {
		JSONArray shows = s.catalogue.getJSONArray("loveshows");
		for (int i = 0; shows != null && i < shows.size(); i++) {
			JSONObject show = shows.getJSONObject(i).clone();
			if (show.getIntValue("id") != id)
				continue;
			int blessed = s.store.where("blessings", b -> b.getIntValue("lid") == id).size();
			int published = show.getIntValue("blessnum");
			show.put("lovevalue", show.getIntValue("lovevalue") / published * (published + blessed));
			show.put("blessnum", published + blessed);
			show.put("menavatar", s.url(show.getString("menavatar")));
			show.put("ladyavatar", s.url(show.getString("ladyavatar")));
			return show;
		}
		return null;
	}
}
