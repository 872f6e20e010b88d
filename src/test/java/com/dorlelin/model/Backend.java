package com.dorlelin.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.MD5Util;
import com.dorlelin.model.utils.UpdateManager;
import com.dorlelin.model.utils.UserInfoManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import backend.Server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: a fresh stand-in server for each test with the app pointed at it and a fresh local
 * user; accounts made through the server's own paths; the main looper run until the app's network
 * work is done.
 */
public class Backend {
	public static Server server;

	public static Server start() throws Exception {
		server = new Server(Files.createTempDirectory("server").toFile(), 0, "/moai2.0/").start();
		System.setProperty("model.server", server.base());
		// one user object for the app and its request builder, as in a fresh process
		MApp.setUserInfoDPB(null);
		UserInfoDPB user = UserInfoManager.getUserInfoInstance();
		user.setDataInvalid();
		Field field = WebSyncApi.class.getDeclaredField("userInfoManager");
		field.setAccessible(true);
		field.set(null, user);
		UpdateManager.newUpdateManager(); // the update code keeps the user object it was made with
		Field pool = AsyncHandle.class.getDeclaredField("exeService");
		pool.setAccessible(true);
		pool.set(null, requests = new Requests());
		Field paths = FileProvider.class.getDeclaredField("sCache"); // the file provider's folders: this test's app's
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		return server;
	}

	private static Requests requests;

	/** The app's request pool, counting the requests handed to it and not yet finished. */
	static class Requests extends ThreadPoolExecutor {
		final AtomicInteger running = new AtomicInteger();

		Requests() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable task) {
			running.incrementAndGet();
			super.execute(task);
		}

		@Override
		protected void afterExecute(Runnable task, Throwable failure) {
			running.decrementAndGet();
		}
	}

	public static void stop() {
		if (server != null)
			server.stop();
	}

	/** Runs the main looper until no request of the app's is running and nothing is due. */
	public static void settle() throws Exception {
		for (int quiet = 0; quiet < 3;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			boolean done = requests.running.get() == 0 && server.idle() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = done ? quiet + 1 : 0;
		}
	}

	/** Signs up through the server's SMS code and d/register; returns the new uid. */
	public static int account(String phone, String password) throws Exception {
		post("sms/code", "tel", phone);
		String code = server.store.map("sms").getJSONObject(phone).getString("code");
		return post("d/register", "mode", "1", "tel", phone, "psw", password, "vcode", code)
				.getJSONObject("a_memberupdateobj").getIntValue("uid");
	}

	/**
	 * The app's user logs in as that account, through the app's own request and update code, and
	 * to chat with the password the server answers, as MainActivity does.
	 */
	public static void login(String phone, String password) throws Exception {
		for (int i = 0; i < 500 && requests.running.get() > 0; i++)
			Thread.sleep(10); // the last account's requests end first: their answers set the user
		UserInfoManager.getUserInfoInstance().setDataInvalid();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tel", phone);
		params.put("psw", MD5Util.md5_3(password));
		org.json.JSONObject answer = new org.json.JSONObject(WebSyncApi.submitrequest("d/login", params));
		UpdateManager.getUpdateManager().updateLocalDataBefore(answer);
		final CountDownLatch done = new CountDownLatch(1);
		EMChatManager.getInstance().login("user" + UserInfoManager.getUserInfoInstance().getUid(),
				answer.getString("psw"), new EMCallBack() {
					public void onSuccess() { done.countDown(); }
					public void onError(int code, String message) { done.countDown(); }
					public void onProgress(int progress, String status) {}
				});
		done.await(5, TimeUnit.SECONDS);
	}

	/** A form POST straight to the server (fields as name, value pairs): for setting up data. */
	public static JSONObject post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2)
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
		}
		return JSON.parseObject(bytes.toString("UTF-8"));
	}

	/** As post, signed in as the given account (its uid and current passport). */
	public static JSONObject postAs(int uid, String path, String... fields) throws Exception {
		JSONObject user = server.user(uid);
		String[] all = java.util.Arrays.copyOf(fields, fields.length + 4);
		all[fields.length] = "passport";
		all[fields.length + 1] = user.getString("passport");
		all[fields.length + 2] = "supe_uid";
		all[fields.length + 3] = String.valueOf(uid);
		return post(path, all);
	}
}
