package com.dorlelin.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of settings beans kept in SharedPreferences: every instance field of the subclass (int,
 * long, float, boolean or String) is stored under its own name, in a preferences file named
 * after the subclass.
 */
public abstract class PreferenceBeanHelper {

	protected transient Context context;
	private transient SharedPreferences prefs;

	/** Binds the bean to its preferences; nothing is read yet. */
	public void init(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
	}

	public abstract boolean isDataInvalid();

	public abstract void setDataInvalid();

	/** Sets each field that has a stored value. */
	public void loadFromPref() throws Exception {
		for (Field f : fields()) {
			String n = f.getName();
			if (!prefs.contains(n))
				continue;
			Class<?> t = f.getType();
			if (t == int.class)
				f.setInt(this, prefs.getInt(n, 0));
			else if (t == long.class)
				f.setLong(this, prefs.getLong(n, 0));
			else if (t == float.class)
				f.setFloat(this, prefs.getFloat(n, 0));
			else if (t == boolean.class)
				f.setBoolean(this, prefs.getBoolean(n, false));
			else if (t == String.class)
				f.set(this, prefs.getString(n, ""));
		}
	}

	/** Stores every field. */
	public void updatePreferAll() throws Exception {
		SharedPreferences.Editor e = prefs.edit();
		for (Field f : fields())
			put(e, f);
		e.commit();
	}

	/** Sets the named field, converting value to its type, and stores it. */
	public void updatePrefer(String name, Object value) throws Exception {
		Field f = getClass().getDeclaredField(name);
		f.setAccessible(true);
		Class<?> t = f.getType();
		if (t == String.class)
			f.set(this, String.valueOf(value));
		else if (t == boolean.class)
			f.setBoolean(this, value instanceof Boolean ? (Boolean) value : ((Number) value).intValue() != 0);
		else {
			Number v = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : (Number) value;
			if (t == int.class)
				f.setInt(this, v.intValue());
			else if (t == long.class)
				f.setLong(this, v.longValue());
			else if (t == float.class)
				f.setFloat(this, v.floatValue());
		}
		SharedPreferences.Editor e = prefs.edit();
		put(e, f);
		e.commit();
	}

	/** Removes every stored value. */
	public void clearPref() throws Exception {
		prefs.edit().clear().commit();
	}

	/** The subclass's own instance fields, made accessible. */
	protected List<Field> fields() {
		List<Field> list = new ArrayList<Field>();
		for (Field f : getClass().getDeclaredFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL | Modifier.TRANSIENT)) != 0)
				continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private void put(SharedPreferences.Editor e, Field f) throws IllegalAccessException {
		String n = f.getName();
		Class<?> t = f.getType();
		if (t == int.class)
			e.putInt(n, f.getInt(this));
		else if (t == long.class)
			e.putLong(n, f.getLong(this));
		else if (t == float.class)
			e.putFloat(n, f.getFloat(this));
		else if (t == boolean.class)
			e.putBoolean(n, f.getBoolean(this));
		else if (t == String.class)
			e.putString(n, (String) f.get(this));
	}
}
