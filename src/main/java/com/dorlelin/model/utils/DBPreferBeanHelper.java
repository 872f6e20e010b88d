package com.dorlelin.model.utils;

import android.content.Context;
import android.database.Cursor;

import com.dorlelin.model.db.DatabaseAccess;
import com.dorlelin.model.db.DatabaseApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of beans kept both in SharedPreferences (the current values, read back by init) and as
 * a row of a database table whose columns bear the field names, keyed by the primary keys.
 */
public abstract class DBPreferBeanHelper extends PreferenceBeanHelper {

	private transient DatabaseAccess db;
	private transient String table;
	private transient List<String> keys = new ArrayList<String>();

	/** Binds the bean and loads its stored values. */
	@Override
	public void init(Context context) {
		super.init(context);
		db = DatabaseApi.getDataBaseApi(context);
		try {
			loadFromPref();
		} catch (Exception e) {
			LogFactory.createLog().e(e);
		}
	}

	public void setDatatableName(String table) {
		this.table = table;
	}

	public void addPrimaryKey(String key) {
		keys.add(key);
	}

	/** Loads the fields from the first row matching every column = value in where. */
	public void loadFromDB(Map<String, Object> where) throws Exception {
		StringBuilder sql = new StringBuilder("SELECT * FROM " + table);
		String[] args = new String[where.size()];
		int i = 0;
		for (Map.Entry<String, Object> entry : where.entrySet()) {
			sql.append(i == 0 ? " WHERE " : " AND ").append('"').append(entry.getKey()).append("\"=?");
			args[i++] = String.valueOf(entry.getValue());
		}
		db.open();
		try {
			Cursor c = db.mDb.rawQuery(sql.toString(), args);
			if (c.moveToFirst())
				Cursor2VO.fill(this, c);
			c.close();
		} finally {
			db.close();
		}
	}

	/** Stores every field in the preferences and replaces the bean's row. */
	public void updateAll() throws Exception {
		updatePreferAll();
		List<Field> fields = fields();
		StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
		Object[] values = new Object[fields.size()];
		for (int i = 0; i < values.length; i++) {
			cols.append(i == 0 ? "" : ",").append('"').append(fields.get(i).getName()).append('"');
			marks.append(i == 0 ? "?" : ",?");
			values[i] = value(fields.get(i));
		}
		exec("REPLACE INTO " + table + " (" + cols + ") VALUES (" + marks + ")", values);
	}

	/** Sets one field, stores it in the preferences and in the bean's row. */
	public void update(String name, long value) throws Exception {
		updatePrefer(name, value);
		StringBuilder sql = new StringBuilder("UPDATE " + table + " SET \"" + name + "\"=? WHERE ");
		Object[] values = new Object[keys.size() + 1];
		values[0] = value(getClass().getDeclaredField(name));
		for (int i = 0; i < keys.size(); i++) {
			sql.append(i == 0 ? "" : " AND ").append('"').append(keys.get(i)).append("\"=?");
			values[i + 1] = value(getClass().getDeclaredField(keys.get(i)));
		}
		exec(sql.toString(), values);
	}

	private Object value(Field f) throws IllegalAccessException {
		f.setAccessible(true);
		Object v = f.get(this);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v;
	}

	private void exec(String sql, Object[] values) {
		db.open();
		try {
			db.mDb.execSQL(sql, values);
		} finally {
			db.close();
		}
	}
}
