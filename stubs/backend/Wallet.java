// Part of the stand-in backend server (see Server.java): VIP, roses and the wallet: catalogue lists, orders and payment notices, exchanges.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

class Wallet {
	/** The merchant's WeChat app id, the one the app registers. */
	private static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";

	static void install(Server s) {
		s.route("l/listVIP", r -> {
			JSONObject out = Server.ok();
			out.put("vipList", list(s, "vip"));
			return out;
		});
		s.route("l/listRose", r -> {
			JSONObject out = Server.ok();
			out.put("result", list(s, "roses"));
			return out;
		});
		s.route("l/listExchange", r -> {
			JSONObject out = Server.ok();
			out.put("result", list(s, "exchange"));
			out.put("over", true);
			return out;
		});
		s.route("a/buyVIP", r -> order(r, "vip", r.num("vid")));
		s.route("a/buyRose", r -> order(r, "roses", r.num("rid")));
		// The pay service's notice that an order was paid, with its key: it grants what the order bought, once.
		s.openRoute("pay/notify", r -> {
			JSONObject order = s.store.get("orders", r.num("out_trade_no"));
			if (order == null || !Server.PAY_KEY.equals(r.str("key")))
				return Server.fail();
			if (!order.getBooleanValue("paid")) {
				order.put("paid", true);
				JSONObject u = s.user(order.getIntValue("uid"));
				JSONObject item = item(s, order.getString("kind"), order.getIntValue("item"));
				if (order.getString("kind").equals("vip")) {
					int days = item.getIntValue("daynum");
					u.put("vipexpire", Math.max(Server.now(), u.getIntValue("vipexpire")) + days * 86400);
					if (days >= 365)
						u.put("isyearvip", true);
				} else {
					u.put("flowernum", u.getIntValue("flowernum") + item.getIntValue("rosenum"));
				}
			}
			return Server.ok();
		});
		s.route("a/exchange", r -> {
			JSONObject item = item(s, "exchange", r.num("eid"));
			if (item == null || !r.str("telephone").matches("1\\d{10}"))
				return Server.fail();
			int cost = item.getIntValue("flowernum");
			if (r.user.getIntValue("flowernum") < cost)
				return Server.refuse("玫瑰数不够");
			r.user.put("flowernum", r.user.getIntValue("flowernum") - cost);
			JSONObject ex = new JSONObject();
			ex.put("uid", r.uid());
			ex.put("eid", item.getIntValue("id"));
			ex.put("telephone", r.str("telephone"));
			ex.put("flowernum", cost);
			ex.put("telfare", item.getIntValue("telfare"));
			ex.put("dateline", Server.now());
			s.store.insert("exchanges", ex);
			return Server.ok();
		});
	}

	private static JSONArray list(Server s, String kind) {
		JSONArray list = s.catalogue.getJSONArray(kind);
		return list == null ? new JSONArray() : list;
	}

	private static JSONObject item(Server s, String kind, int id) {
		for (Object o : list(s, kind))
			if (((JSONObject) o).getIntValue("id") == id)
				return (JSONObject) o;
		return null;
	}

	/** Stores an unpaid order for the item and answers its payinfo for the chosen way (1 WeChat, 2 Alipay). */
	private static JSONObject order(Server.Req r, String kind, int id) {
		Server s = r.server();
		JSONObject item = item(s, kind, id);
		int type = r.num("type");
		if (item == null || (type != 1 && type != 2))
			return Server.fail();
		JSONObject order = new JSONObject();
		order.put("uid", r.uid());
		order.put("kind", kind);
		order.put("item", id);
		order.put("type", type);
		order.put("fee", item.getString("price"));
		order.put("paid", false);
		order.put("dateline", Server.now());
		s.store.insert("orders", order);
		String no = order.getString("id");
		JSONObject out = Server.ok();
		if (type == 2) {
			String info = "out_trade_no=\"" + no + "\"&subject=\"" + item.getString("title") + "\"&total_fee=\""
					+ item.getString("price") + "\"&notify_url=\"" + s.base() + "pay/notify\"";
			out.put("payinfo", info + "&sign=\"" + Accounts.md5(info) + "\"&sign_type=\"MD5\"");
		} else {
			String nonce = Accounts.md5(no + order.getIntValue("dateline"));
			JSONArray pairs = new JSONArray();
			// The prepay id here is the order's own number, and the sign is an MD5 of these pairs'
			// JSON with no merchant key. WeChat Pay differs: its prepay id comes from its
			// unified-order call, and its sign covers the sorted key=value pairs joined with the
			// merchant's API key.
			for (String[] kv : Arrays.asList(new String[] { "appid", WECHAT_APPID }, new String[] { "partnerid", "stand-in" },
					new String[] { "prepayid", no }, new String[] { "package", "Sign=WXPay" },
					new String[] { "noncestr", nonce }, new String[] { "timestamp", order.getString("dateline") }))
				pairs.add(Arrays.asList(kv));
			pairs.add(Arrays.asList("sign", Accounts.md5(pairs.toJSONString())));
			out.put("payinfo", pairs);
		}
		return out;
	}
}
