/*
 * Reads region lists and friend rows from the local database, and records or removes friend
 * entries, through one process-wide instance returned by getDataBaseApi. Every method brackets its
 * work in the inherited open/close pair, so the shared open count ends where it started. Region
 * queries return lists of maps with keys "id" and "value", the value taken from the shortname or
 * distname column.
 */
package com.dorlelin.model.db;

import android.content.Context;
import android.database.Cursor;

import com.dorlelin.model.model.LoginHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries on the local database.
 */
public class DatabaseApi extends DatabaseAccess {
	private static final String TABLE_FRIEND = "friend";
	private static final String TABLE_PROVINCE = "province";
	private static final String TABLE_CITY = "city";
	private static final String TABLE_DISTRICT = "district";
	private static DatabaseApi dbApi = null;

	private DatabaseApi(Context mCtx) {
		super(mCtx);
	}

	/**
	 * Created lazily on the first call and kept for the process with that call's Context; Contexts
	 * passed later are ignored.
	 */
	public static DatabaseApi getDataBaseApi(Context mCtx) {
		if (dbApi == null) {
			dbApi = new DatabaseApi(mCtx);
		}
		return dbApi;
	}

	public List<Map<String, Object>> getProvince() {
		// Only rows whose cid is 1 are returned; no matching rows give an empty list.
		String sql = "SELECT * FROM '" + TABLE_PROVINCE + "' WHERE cid = 1";
		open();
		Cursor c = mDb.rawQuery(sql, null);
		List<Map<String, Object>> reList = null;
		if (c != null) {
			reList = new ArrayList<Map<String, Object>>();
			while (c.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", c.getInt(c.getColumnIndex("id")));
				map.put("value", c.getString(c.getColumnIndex("shortname")));
				reList.add(map);
			}
			c.close();
		}
		close();
		return reList;
	}

	public List<Map<String, Object>> getCity(int pid) {
		// pid is written into the SQL text: pid 5 gives WHERE provid = '5'.
		String sql = "SELECT * FROM '" + TABLE_CITY + "' WHERE provid = '" + pid + "'";
		open();
		Cursor c = mDb.rawQuery(sql, null);
		List<Map<String, Object>> reList = null;
		if (c != null) {
			reList = new ArrayList<Map<String, Object>>();
			while (c.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", c.getInt(c.getColumnIndex("id")));
				map.put("value", c.getString(c.getColumnIndex("shortname")));
				reList.add(map);
			}
			c.close();
		}
		close();
		return reList;
	}

	public List<Map<String, Object>> getDistrict(int cid, int pid) {
		String sql = "SELECT * FROM '" + TABLE_DISTRICT + "' WHERE provid = '" + pid + "'";
		// A cid of -1 drops the city filter and returns every district of the province.
		if (cid != -1) {
			sql += " AND cityid = '" + cid + "'";
		}
		open();
		Cursor c = mDb.rawQuery(sql, null);
		List<Map<String, Object>> reList = null;
		if (c != null) {
			reList = new ArrayList<Map<String, Object>>();
			while (c.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", c.getInt(c.getColumnIndex("id")));
				map.put("value", c.getString(c.getColumnIndex("distname")));
				reList.add(map);
			}
			c.close();
		}
		close();
		return reList;
	}

	/**
	 * REPLACE on the (euid, uid) key overwrites an existing nickname. Exceptions are logged;
	 * the transaction is not marked successful, so it rolls back.
	 */
	public void savefriend(int uid, String euid, String nickname) {
		open();
		try {
			mDb.beginTransaction();
			String sql = "replace into " + TABLE_FRIEND + "(uid,euid,nickname) " + "VALUES(?,?,?) ";
			// A null euid or nickname is stored as the text "null", because String.valueOf turns
			// null into that string.
			mDb.execSQL(sql, new Object[] { uid, String.valueOf(euid), String.valueOf(nickname) });
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			mDb.endTransaction();
			close();
		}
	}

	/**
	 * Exceptions are logged and leave the transaction unmarked, so nothing is deleted.
	 */
	public void deletefriend(int uid, String euid) {
		open();
		try {
			mDb.beginTransaction();
			// euid is bound as a parameter, while uid is written into the statement as a number.
			String sql = "delete from " + TABLE_FRIEND + " where euid=?" + " AND uid=" + uid;
			mDb.execSQL(sql, new Object[] { String.valueOf(euid) });
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			mDb.endTransaction();
			close();
		}
	}

	/**
	 * Returns true when at least one row matches the uid and euid pair; rows are collected into
	 * maps, but only their count decides the result.
	 */
	public boolean isfriend(int uid, String euid) {
		String sql = "SELECT * FROM " + TABLE_FRIEND + " WHERE euid =? AND uid=" + uid;
		open();
		Cursor c = mDb.rawQuery(sql, new String[] { String.valueOf(euid) });
		List<Map<String, Object>> reList = null;
		if (c != null) {
			reList = new ArrayList<Map<String, Object>>();
			while (c.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("euid", c.getInt(c.getColumnIndex("euid")));
				map.put("nickname", c.getString(c.getColumnIndex("nickname")));
				reList.add(map);
			}
			c.close();
		}
		close();
		return reList.size() > 0;
	}
	
	/**
	 * Reads members through a fresh DatabaseAccess, newest logintime first, and returns the first
	 * row's telephone, or "" when there are no rows.
	 */
	public String getLastAcount(){
		String sql = "select * from member order by logintime desc";
		DatabaseAccess dbaccess = new DatabaseAccess(mCtx);
		List<LoginHistory> list = dbaccess.executeQuery(sql,
				LoginHistory.class);
		
		if(list == null || list.size() == 0){
			return "";
		}
		return list.get(0).telephone;
		
	}
}
