package com.dorlelin.model.utils;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps cursor rows to objects: each column goes to the field of the same name.
 */
public class Cursor2VO {

	/** One object of clazz per row; the cursor is closed. A null cursor gives an empty list. */
	public static List cursor2VOList(Cursor cursor, Class clazz) {
		List list = new ArrayList();
		if (cursor == null)
			return list;
		try {
			while (cursor.moveToNext()) {
				Object o = clazz.newInstance();
				fill(o, cursor);
				list.add(o);
			}
		} catch (Exception e) {
			LogFactory.createLog().e(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Sets o's own fields from the columns of the cursor's current row that bear their names. */
	static void fill(Object o, Cursor cursor) throws IllegalAccessException {
		for (Field f : o.getClass().getDeclaredFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0)
				continue;
			int i = cursor.getColumnIndex(f.getName());
			if (i < 0 || cursor.isNull(i))
				continue;
			f.setAccessible(true);
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class)
				f.set(o, cursor.getInt(i));
			else if (t == long.class || t == Long.class)
				f.set(o, cursor.getLong(i));
			else if (t == float.class || t == Float.class)
				f.set(o, cursor.getFloat(i));
			else if (t == double.class || t == Double.class)
				f.set(o, cursor.getDouble(i));
			else if (t == boolean.class || t == Boolean.class)
				f.set(o, cursor.getInt(i) != 0);
			else if (t == String.class)
				f.set(o, cursor.getString(i));
		}
	}
}
