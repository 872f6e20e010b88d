package com.dorlelin.model.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlelin.model.R;
import com.dorlelin.model.model.PicInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide helpers: screen opening, checks, date text, files and the app's folders. The folders
 * are set by initDirs(Context), which the Application calls first in onCreate.
 */
public class Common {

	/** Above 0, WebSyncApi logs each request's parameters. */
	public static int debugMode = 0;
	/** App folder, ending with "/"; its "update", "video" and "image" subfolders are in dirPathMaps. */
	public static String APPBASEPATH = "";
	public static Map<String, String> dirPathMaps = new HashMap<String, String>();
	/** Folder of the local database file. */
	public static String dbdir = "";
	/** Where the camera writes the avatar shot; set to a picked file's path after an album pick. */
	public static String avatarPath = "";
	/** Path of the picture being uploaded from the album screen. */
	public static String localPicHolder = "";

	public static void initDirs(Context ctx) {
		File base = ctx.getExternalFilesDir(null);
		if (base == null)
			base = ctx.getFilesDir();
		APPBASEPATH = base.getAbsolutePath() + "/";
		for (String key : new String[] { "update", "video", "image" }) {
			new File(APPBASEPATH + key).mkdirs();
			dirPathMaps.put(key, APPBASEPATH + key + "/");
		}
		avatarPath = dirPathMaps.get("image") + "avatar.jpg";
		dbdir = ctx.getDatabasePath("model.db").getParent();
		new File(dbdir).mkdirs();
	}

	/** Server address for a relative API path; the base comes from the system property model.server. */
	public static String domains(String path) {
		return System.getProperty("model.server", "http://127.0.0.1:8090/moai2.0/") + path;
	}

	public static void openActivity(Context context, Class<?> cls) {
		openActivity(context, cls, null, -1);
	}

	public static void openActivity(Context context, Class<?> cls, Bundle bundle) {
		openActivity(context, cls, bundle, -1);
	}

	public static void openActivity(Context context, Class<?> cls, int requestCode) {
		openActivity(context, cls, null, requestCode);
	}

	/** A request code of 0 or more starts the screen for a result, which goes to the Activity. */
	public static void openActivity(Context context, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		if (requestCode >= 0 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Null, "", 0, false and empty maps or collections are empty. */
	public static boolean empty(Object o) {
		if (o == null)
			return true;
		if (o instanceof CharSequence)
			return ((CharSequence) o).length() == 0;
		if (o instanceof Number)
			return ((Number) o).doubleValue() == 0;
		if (o instanceof Boolean)
			return !(Boolean) o;
		if (o instanceof Map)
			return ((Map<?, ?>) o).isEmpty();
		if (o instanceof Collection)
			return ((Collection<?>) o).isEmpty();
		return false;
	}

	/** Unix seconds as "yyyy-MM-dd HH:mm", or as a relative time when recent. */
	public static String sgmdate(long time) {
		return sgmdate("yyyy-MM-dd HH:mm", time, true);
	}

	/**
	 * Formats unix seconds. With friendly set, times under a day old read "刚刚", "N分钟前" or
	 * "N小时前".
	 */
	public static String sgmdate(String format, long time, boolean friendly) {
		if (friendly) {
			long diff = System.currentTimeMillis() / 1000 - time;
			if (diff >= 0 && diff < 60)
				return "刚刚";
			if (diff >= 0 && diff < 3600)
				return diff / 60 + "分钟前";
			if (diff >= 0 && diff < 86400)
				return diff / 3600 + "小时前";
		}
		return new SimpleDateFormat(format).format(new Date(time * 1000));
	}

	/** Unix seconds given as text, as "yyyy-MM-dd"; text that is not a number is returned as is. */
	public static String getStrTime(String time) {
		if (empty(time))
			return "";
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time.trim()) * 1000));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/** Unix seconds of the moment age years ago (a birth time for that age). */
	public static int getOldDate(int age) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -age);
		return (int) (c.getTimeInMillis() / 1000);
	}

	/** Whole years since a birth time in unix seconds. */
	public static int getAge(int birthtime) {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthtime * 1000L);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
			age--;
		return age;
	}

	public static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b)
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** MD5 applied three times, lowercase hex. */
	public static String md5_3(String s) {
		return md5(md5(md5(s)));
	}

	public static boolean isNumeric(String s) {
		return s != null && s.matches("\\d+");
	}

	public static boolean phoneNumsLegal(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** Mobile or landline number; otherwise a toast and false. */
	public static boolean phone(String s) {
		if (empty(s)) {
			ToastUtil.showShort("电话不能为空");
			return false;
		}
		if (!s.matches("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}")) {
			ToastUtil.showShort("请输入正确的电话号码");
			return false;
		}
		return true;
	}

	/** Length between min and max; otherwise a toast naming the field and false. */
	public static boolean lengthLegal(String s, int min, int max, String name) {
		if (empty(s)) {
			ToastUtil.showShort(name + "不能为空");
			return false;
		}
		if (s.length() < min || s.length() > max) {
			ToastUtil.showShort(name + "长度应为" + min + "-" + max + "个字");
			return false;
		}
		return true;
	}

	/** Text with the characters from start to end in the app's pink. */
	public static CharSequence getColorString(String text, int start, int end) {
		SpannableString s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5a8c")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	/** Fills ids with the resource ids of a typed array, then recycles it. */
	public static void changeXMLDataToIds(TypedArray array, List<Integer> ids) {
		for (int i = 0; i < array.length(); i++)
			ids.add(array.getResourceId(i, 0));
		array.recycle();
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Whether a window point lies within the view. */
	public static boolean isTouchPointInView(View view, int x, int y) {
		if (view == null)
			return false;
		int[] l = new int[2];
		view.getLocationOnScreen(l);
		return x >= l[0] && x <= l[0] + view.getMeasuredWidth() && y >= l[1] && y <= l[1] + view.getMeasuredHeight();
	}

	/** Sets the list's height to that of all its rows, for a list inside a scrolling parent. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** False (with a toast) when no network is connected; may be called off the main thread. */
	public static boolean CheckNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShort(R.string.asyn_net_connection_fail);
				}
			});
		}
		return connected;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the top activity of the newest task is of the given class. */
	public static boolean isOnTop(Context context, Class<?> cls) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return !tasks.isEmpty() && tasks.get(0).topActivity.getClassName().equals(cls.getName());
	}

	public static boolean isMIUIV6() {
		try {
			Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
					.invoke(null, "ro.miui.ui.version.name");
			return "V6".equals(v);
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens the app's page in a market app. */
	public static void toScore(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showShort("未找到应用市场");
		}
	}

	/** Content uri of an app file, through the app's FileProvider. */
	private static Uri fileUri(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/** Hands an apk file to the package installer. */
	public static void openApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(fileUri(context, file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	public static void instanllApk(Context context, String path) {
		openApk(new File(path), context);
	}

	/**
	 * Album pick (request 101, the picture comes back as the result's data uri) or camera shot
	 * written to path (request 100).
	 */
	public static void selectPhotoOrPhotograph(Context context, boolean album, String path) {
		Intent intent;
		int request;
		if (album) {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			request = 101;
		} else {
			File file = new File(path);
			file.getParentFile().mkdirs();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(context, file));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			request = 100;
		}
		((Activity) context).startActivityForResult(intent, request);
	}

	/** A new file path for one camera shot. */
	public static String getOneImagePathName() {
		return dirPathMaps.get("image") + System.currentTimeMillis() + ".jpg";
	}

	/** Size in MB, pixel size and mime type of a picture file. */
	public static PicInfo getPicInfo(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		PicInfo info = new PicInfo();
		info.size = new File(path).length() / 1024f / 1024f;
		info.width = opts.outWidth;
		info.hight = opts.outHeight;
		info.type = opts.outMimeType == null ? "" : opts.outMimeType;
		return info;
	}

	/** Deletes a temporary picture. */
	public static void deleteInterimPic(String path) {
		if (!empty(path))
			new File(path).delete();
	}

	/** Deletes a file, or the files of a folder and its subfolders (the app's folders stay); true when no file is left. */
	public static boolean DeleteFile(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			file.delete();
			return !file.exists();
		}
		boolean all = true;
		for (File child : children)
			all &= DeleteFile(child);
		return all;
	}

	/** Closes a stream that may be null, logging a failure to close. */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Bytes in a file or folder. */
	public static long getFileSize(File file) {
		File[] children = file.listFiles();
		if (children == null)
			return file.length();
		long size = 0;
		for (File child : children)
			size += getFileSize(child);
		return size;
	}

	/** Bytes as text, e.g. 1536 gives "1.50K". */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024)
			return size + "B";
		if (size < 1048576)
			return df.format(size / 1024d) + "K";
		if (size < 1073741824)
			return df.format(size / 1048576d) + "M";
		return df.format(size / 1073741824d) + "G";
	}
}
