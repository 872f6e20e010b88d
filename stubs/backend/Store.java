// Part of the stand-in backend server (see Server.java): its data, tables of JSON records kept in
// one file of its data folder and written again after every request.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Store {
	private final File file;
	private final JSONObject data;

	Store(File dir) throws IOException {
		dir.mkdirs();
		file = new File(dir, "store.json");
		data = file.exists() ? JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
				: new JSONObject();
	}

	/** The live list of a table's records, created empty. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized List<JSONObject> table(String name) {
		JSONObject tables = obj(data, "tables");
		JSONArray rows = tables.getJSONArray(name);
		if (rows == null)
			tables.put(name, rows = new JSONArray());
		return (List) rows;
	}

	/** Adds a record; it gets the table's next id unless it has one. */
	public synchronized JSONObject insert(String table, JSONObject rec) {
		JSONObject next = obj(data, "next");
		if (!rec.containsKey("id"))
			rec.put("id", next.getIntValue(table) + 1);
		next.put(table, Math.max(next.getIntValue(table), rec.getIntValue("id")));
		table(table).add(rec);
		return rec;
	}

	/** Lowest id the table's next record may get. */
	public synchronized void idsFrom(String table, int first) {
		JSONObject next = obj(data, "next");
		if (next.getIntValue(table) < first - 1)
			next.put(table, first - 1);
	}

	public JSONObject get(String table, int id) {
		return first(table, r -> r.getIntValue("id") == id);
	}

	public synchronized JSONObject first(String table, Predicate<JSONObject> test) {
		for (JSONObject r : table(table))
			if (test.test(r))
				return r;
		return null;
	}

	/** Matching records, newest (last inserted) first. */
	public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : table(table))
			if (test.test(r))
				out.add(0, r);
		return out;
	}

	public synchronized int remove(String table, Predicate<JSONObject> test) {
		List<JSONObject> rows = table(table);
		int before = rows.size();
		rows.removeIf(test);
		return before - rows.size();
	}

	/** A free-form object of settings or keyed values, kept with the tables. */
	public synchronized JSONObject map(String name) {
		return obj(data, name);
	}

	synchronized void save() throws IOException {
		File tmp = new File(file.getPath() + ".tmp");
		Files.write(tmp.toPath(), JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	private static JSONObject obj(JSONObject parent, String key) {
		JSONObject o = parent.getJSONObject(key);
		if (o == null)
			parent.put(key, o = new JSONObject());
		return o;
	}
}
