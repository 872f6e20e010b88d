/*
 * Installs a local SQLite database by unzipping a bundled raw resource into Common.dbdir, then
 * makes sure the member and friend tables exist. All instances share one DatabaseHelper and one
 * open counter, so open and close calls from any instance must pair up, and the handle closes only
 * when the last open is released. InstallDatabase should run before any query. executeQuery wraps
 * a single raw query in such a pair and maps its rows to objects through Cursor2VO.
 */
package com.dorlelin.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.Cursor2VO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

/**
 * Opens the local database and installs it from the zipped raw resource.
 */
public class DatabaseAccess {
	private final String DATABASE_NAME = "model.db";
	private final int DATABASE_VERSION = 12;
	/**
	 * Raw resource holding a zip whose first entry is the database file.
	 */
	private int mDBRawResource = R.raw.model;

	public DatabaseAccess(Context context) {
		this.mCtx = context;
		// The helper is created only by the first instance; later instances reuse the shared one.
		initDbHelper();
	}

	/**
	 * Unpacks the first entry of the zipped resource over the database path, then creates the
	 * member and friend tables when they are absent. On an IOException it returns before touching
	 * the tables.
	 */
	private void dbcontrol() {
		// Unpack the bundled database into the database directory
		String dbPathString = Common.dbdir + "/" + DATABASE_NAME;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		ZipInputStream zipInputStream = null;
		int totalBytes = 0;

		try {
			int readBytes = 0;
			byte[] buffer = new byte[1024];
			inputStream = mCtx.getResources().openRawResource(mDBRawResource);
			outputStream = new FileOutputStream(dbPathString);

			zipInputStream = new ZipInputStream(
					new BufferedInputStream(inputStream));
			// Moves the stream to the first entry's data; any further entries are never read.
			zipInputStream.getNextEntry();

			BufferedInputStream bis = new BufferedInputStream(zipInputStream);

			// Copies in 1 KB chunks; read returns -1 at the end of this entry, not at the end of
			// the whole zip.
			while ((readBytes = bis.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readBytes);
				totalBytes += readBytes;
			}

			outputStream.flush();
			outputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
			// Remove the partial file so the next install attempt unpacks again.
			new File(dbPathString).delete();
			return;
		} finally {
			// Runs on both paths, including after the early return, so the streams are released
			// before another install attempt.
			Common.closeQuietly(zipInputStream);
			Common.closeQuietly(inputStream);
			Common.closeQuietly(outputStream);
		}

		// Takes one count on the shared helper; the close at the end of this method releases it.
		open();

		// IF NOT EXISTS leaves the table and its rows untouched when the unpacked file already
		// contains it.
		mDb.execSQL(""
				+ "CREATE TABLE IF NOT EXISTS member ("
				+ "uid INTEGER PRIMARY KEY NOT NULL DEFAULT 0,"
				+ "passport TEXT NOT NULL DEFAULT '',"
				+ "username TEXT NOT NULL DEFAULT '',"
				+ "name TEXT NOT NULL DEFAULT '',"
				+ "telephone TEXT NOT NULL DEFAULT '',"
				+ "email TEXT NOT NULL DEFAULT '',"
				+ "avatar INTEGER NOT NULL DEFAULT 0,"
				+ "empnum INTEGER NOT NULL DEFAULT 0,"
				+ "type INTEGER NOT NULL DEFAULT 0,"
				+ "founddate INTEGER NOT NULL DEFAULT 0,"
				+ "sex INTEGER NOT NULL DEFAULT 0,"
				+ "address TEXT NOT NULL DEFAULT '',"
				+ "city TEXT NOT NULL DEFAULT '',"
				+ "district TEXT NOT NULL DEFAULT '',"
				+ "longitude FLOAT NOT NULL DEFAULT 0,"
				+ "latitude FLOAT NOT NULL DEFAULT 0,"
				+ "loginupdate INTEGER NOT NULL DEFAULT 0,"
				+ "avatarm TEXT NOT NULL DEFAULT '',"
				+ "ismodel INTEGER NOT NULL DEFAULT 0,"
				+ "isvip INTEGER NOT NULL DEFAULT 0,"
				+ "isyearvip INTEGER NOT NULL DEFAULT 0,"
				+ "ispersonalauth INTEGER NOT NULL DEFAULT 0,"
				+ "iscomauth INTEGER NOT NULL DEFAULT 0,"
				+ "flowernum INTEGER NOT NULL DEFAULT 0,"
				+ "moainumber TEXT NOT NULL DEFAULT '',"
				+ "avatarupdate INTEGER NOT NULL DEFAULT 0,"
				+ "guestnum INTEGER NOT NULL DEFAULT 0,"
				+ "vipexpirtime TEXT NOT NULL DEFAULT '',"
				+ "logintime INTEGER NOT NULL DEFAULT 0,"
				+ "show TEXT NOT NULL DEFAULT '',"
				+ "pushkey TEXT NOT NULL DEFAULT '',"
				+ "isold BIT NOT NULL DEFAULT 0," + "albumid INTEGER NOT NULL DEFAULT 0," + "hometown TEXT NOT NULL DEFAULT '',"
				+ "memberupdate INTEGER NOT NULL DEFAULT 0" + ")");
		// The composite key allows many euid entries per uid but one row per pair, which
		// savefriend's REPLACE relies on.
		mDb.execSQL("" + "CREATE TABLE IF NOT EXISTS friend ("
				+ "euid TEXT NOT NULL DEFAULT '',"
				+ "uid INTEGER NOT NULL DEFAULT 0,"
				+ "nickname TEXT NOT NULL DEFAULT '',"
	            + "PRIMARY KEY(euid,uid)" + ")");
		close();
	}

	/**
	 * Installs the database file if it does not exist yet.
	 */
	public synchronized void InstallDatabase() {
		// mkdir creates only the last directory level, so the parent of Common.dbdir must already
		// exist.
		File f = new File(Common.dbdir);
		if (!f.exists()) {
			f.mkdir();
		}
		File dbfile = new File(Common.dbdir + "/" + DATABASE_NAME);
		if (!dbfile.exists()) {
			dbcontrol();
		} else {
			initDbHelper();
		}
	}

	private synchronized void initDbHelper() {
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(this.mCtx, DATABASE_NAME,
					DATABASE_VERSION);
		}
	}

	/**
	 * Assigned by each open call and still refers to the closed database after the last close, so
	 * use it only between open and close.
	 */
	public SQLiteDatabase mDb;
	/**
	 * Shared by all instances, as is mOpenCounter, while mDb belongs to each instance.
	 */
	private static DatabaseHelper mDbHelper;
	private static AtomicInteger mOpenCounter = new AtomicInteger();
	protected final Context mCtx;

	/**
	 * Reference-counted across all instances: each open fetches the shared database, and each
	 * open needs a matching close.
	 */
	public synchronized DatabaseAccess open() throws SQLException {

		mOpenCounter.incrementAndGet();
		// Fetching the shared database; the helper returns the open one if there is one
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public synchronized void close() {

		// Example: two opens bring the count to 2; the first close leaves 1 and the database open,
		// the second reaches 0 and closes it.
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mDb.close();
		}
	}

	/**
	 * Runs sql with no bind arguments and converts the rows into instances of clazz, inside its
	 * own open/close pair. If rawQuery throws NullPointerException and sql is non-null, the count
	 * is released and the whole call is repeated; with a null sql the null cursor goes on to
	 * Cursor2VO.
	 */
	public List executeQuery(String sql, Class clazz) {
		open();

		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(sql, null);

		} catch (NullPointerException e) {
			if (sql != null) {
				close();
				return this.executeQuery(sql, clazz);
			}
		}
		// Conversion happens before close, so the cursor is read while the database is still open.
		List tmp = Cursor2VO.cursor2VOList(cursor, clazz);

		close();
		return tmp;
	}

}
