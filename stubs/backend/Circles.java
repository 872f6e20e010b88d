// Part of the stand-in backend server (see Server.java): the circle tab: notices, dates, events.
// The lists filter by the ids of the app's bundled province and city tables, publishing sends their
// names: the catalogue's "provinces" and "cities" are a copy of those tables that joins the two.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Circles {

	static void install(Server s) {
		s.route("l/listCircular", r -> list(s, r, "circulars", "supType", "circularList"));
		s.route("l/listDate", r -> list(s, r, "dates", "dateType", "dateList"));
		s.route("a/releaseCircular", r -> release(s, r, "circulars", "supType", "sonType", "telephone"));
		s.route("a/releaseDate", r -> release(s, r, "dates", "dateType", "dateScaleType", "permitPeopleType",
				"chargeSharedWay"));
		s.route("a/applyCircular", r -> apply(s, r, "circulars", "applyCircular", "cid", 5, "通告"));
		s.route("a/applyDate", r -> apply(s, r, "dates", "applyDate", "did", 6, "约会"));
		s.route("l/listActivity", r -> {
			List<JSONObject> events = new ArrayList<JSONObject>();
			JSONArray all = s.catalogue.getJSONArray("events");
			for (int i = 0; all != null && i < all.size(); i++) {
				JSONObject e = all.getJSONObject(i).clone();
				e.put("cover", s.url(e.getString("cover")));
				e.put("state", e.getIntValue("endline") < Server.now() ? 1 : 0);
				events.add(e);
			}
			JSONObject out = Server.ok();
			out.put("result", events);
			return out;
		});
	}

	/** The region the catalogue's table gives that id, or null (0 or an unknown id). */
	private static JSONObject region(Server s, String table, int id) {
		JSONArray rows = s.catalogue.getJSONArray(table);
		for (int i = 0; rows != null && i < rows.size(); i++)
			if (rows.getJSONObject(i).getIntValue("id") == id)
				return rows.getJSONObject(i);
		return null;
	}

	/** A name sent at publishing (a short name, or a located one such as 广东省) is of that region. */
	private static boolean in(JSONObject rec, String key, JSONObject region) {
		return region == null || Accounts.str(rec, key).startsWith(region.getString("name"));
	}

	/**
	 * proid and cityid filter by place (0: all; a province without cities sends its own id as cityid,
	 * so a city of another province is no filter), the type field by type (0: all); order 3 (the
	 * screens' 即将开始, after 全部, 默认排序 and 最新发布) puts the soonest start first, else the
	 * newest comes first.
	 */
	private static JSONObject list(Server s, Server.Req r, String table, String typeKey, String key) {
		JSONObject province = region(s, "provinces", r.num("proid"));
		JSONObject city = province == null ? null : region(s, "cities", r.num("cityid"));
		if (city != null && city.getIntValue("provid") != province.getIntValue("id"))
			city = null;
		JSONObject p = province, c = city;
		int type = r.num(typeKey);
		List<JSONObject> found = s.store.where(table, x -> !x.getBooleanValue("deleted") && in(x, "province", p)
				&& in(x, "city", c) && (type == 0 || x.getIntValue(typeKey) == type));
		if (r.num("order") == 3)
			found.sort((a, b) -> a.getIntValue("startDate") - b.getIntValue("startDate"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject x : found)
			out.add(render(s, x, table, r.uid()));
		return Server.page(Server.ok(), key, out, r.page(), 20);
	}

	private static JSONObject release(Server s, Server.Req r, String table, String... numbers) {
		// the screen sends "null" when neither the location nor the city sheet gave a city
		if (r.str("city").isEmpty() || r.str("city").equals("null"))
			return Server.refuse("请选择城市");
		JSONObject rec = new JSONObject(true);
		rec.put("uid", r.uid());
		for (String k : new String[] { "title", "content", "location", "province", "city" })
			rec.put(k, r.str(k));
		for (String k : numbers)
			rec.put(k, k.equals("telephone") ? r.str(k) : r.num(k));
		rec.put("startDate", r.num("startDate"));
		rec.put("dateline", Server.now());
		s.store.insert(table, rec);
		return Server.ok();
	}

	/** Records the session's user as a participant (once) and sends the owner the notice. */
	private static JSONObject apply(Server s, Server.Req r, String table, String applies, String idKey, int msgType,
			String what) {
		JSONObject rec = s.store.get(table, r.num(idKey));
		if (rec == null || rec.getBooleanValue("deleted"))
			return Server.refuse("该" + what + "已不存在");
		int owner = rec.getIntValue("uid");
		if (owner == r.uid())
			return Server.refuse("不能报名自己发布的" + what);
		if (s.store.first(applies, a -> a.getIntValue("uid") == r.uid()
				&& a.getIntValue(idKey) == rec.getIntValue("id")) == null) {
			JSONObject a = new JSONObject(true);
			a.put("uid", r.uid());
			a.put(idKey, rec.getIntValue("id"));
			a.put("dateline", Server.now());
			s.store.insert(applies, a);
			Chat.notice(s, owner, msgType,
					Accounts.str(r.user, "username") + " 报名了你的" + what + "：" + rec.getString("title"));
		}
		return Server.ok();
	}

	/** A notice (table circulars: CircleNoticeModel) or a date (dates: CircleDateModel) as the viewer sees it. */
	public static JSONObject render(Server s, JSONObject rec, String table, int viewer) {
		int id = rec.getIntValue("id");
		String ref = table.equals("dates") ? "did" : "cid";
		String applies = table.equals("dates") ? "applyDate" : "applyCircular";
		JSONObject o = rec.clone();
		o.remove("uid");
		o.remove("deleted");
		o.put("isDelete", false);
		o.put("releaser", Accounts.userinfo(s, s.user(rec.getIntValue("uid"))));
		o.put("releaseDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(rec.getLongValue("dateline") * 1000)));
		List<JSONObject> people = new ArrayList<JSONObject>();
		boolean joined = false;
		for (JSONObject a : s.store.table(applies)) {
			if (a.getIntValue(ref) != id)
				continue;
			people.add(Accounts.userinfo(s, s.user(a.getIntValue("uid"))));
			joined |= a.getIntValue("uid") == viewer;
		}
		o.put("participant", people);
		o.put("patricipated", joined);
		return o;
	}
}
