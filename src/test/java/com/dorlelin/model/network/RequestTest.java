/*
 * Checks how requests are built and how transport failures are reported, using a real HttpServer
 * on a loopback port. startServer records each request's method, URI, Content-Type and body as one
 * string in seen, and answers every request with the same JSON body. It then points the
 * model.server property at that server and clears the cached user and config, so each test starts
 * with an empty session. The tests read seen by index, so they rely on requests arriving in call
 * order. stopServer frees the port and removes the property again.
 */
package com.dorlelin.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlelin.model.MApp;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How WebSyncApi and NetRequest build a request, and how transport failures are reported. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	/**
	 * A new server is made for each test. Binding to port 0 lets the OS pick a free port.
	 */
	private HttpServer server;
	/**
	 * Each entry reads "METHOD URI CONTENT-TYPE", a newline, then the body, in the order the
	 * handler ran.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Drains the body to end of stream before answering, so the recorded body is complete.
			for (int b; (b = in.read()) != -1;) body.write(b);
			// getFirst returns null when the header is absent, which would show up as the text
			// "null" in the record.
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8"));
			// A fixed reply lets a test compare submitrequest's return value as plain text.
			byte[] answer = "{\"code\":1}".getBytes("UTF-8");
			// Passing the exact length gives a fixed-length response rather than a chunked one.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// The base ends in "/app/" because the tests expect paths such as /app/d/login, with the
		// action appended to this base.
		System.setProperty("model.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/app/");
		MApp.setUserInfoDPB(null);
		MApp.appConfigPB = null;
		// as in a fresh process: the request code keeps the user object it was loaded with
		java.lang.reflect.Field user = WebSyncApi.class.getDeclaredField("userInfoManager");
		user.setAccessible(true);
		user.set(null, com.dorlelin.model.utils.UserInfoManager.getUserInfoInstance());
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("model.server");
	}

	@Test
	public void formPostCarriesCallerFieldsThenTheSessionFields() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("tel", "138 0000");
		params.put("note", "a&b=中");
		// The call goes through a real socket to the server above, which echoes the fixed JSON.
		assertEquals("{\"code\":1}", WebSyncApi.submitrequest("d/login", params));

		String request = seen.get(0);
		assertTrue(request, request.startsWith("POST /app/d/login application/x-www-form-urlencoded"));
		// Worked encoding: the space becomes %20, not +; & and = become %26 and %3D; the Chinese
		// character becomes its three UTF-8 bytes %E4%B8%AD. The session fields follow, empty or
		// zero because startServer cleared the user.
		assertTrue(request, request.endsWith("\ntel=138%200000&note=a%26b%3D%E4%B8%AD&passport=&supe_uid=0"
				+ "&memberupdate=0&usertype=2&mob=1&checkversion=0&newapp=1&appversion=&applasttime=0"));
	}

	@Test
	public void onlyTheExactGetGoesAsQueryAndFilesGoMultipart() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", 2);
		// The integer 2 is sent as the text "page=2" in the query string.
		WebSyncApi.submitrequest("l/listMyselfMoka", "GET", params, null);
		assertTrue(seen.get(0), seen.get(0).startsWith("GET /app/l/listMyselfMoka?page=2&passport="));

		File avatar = File.createTempFile("avatar", ".jpg");
		try (FileOutputStream out = new FileOutputStream(avatar)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		params.put("avatar", avatar);
		// A lowercase "get" with a File among the params is expected to go as a multipart POST.
		// Only the exact "GET" is sent as a query.
		WebSyncApi.submitrequest("s/uploadAvatar", "get", params, null);
		// Index 1, because seen[0] still holds the GET above.
		String upload = seen.get(1);
		assertTrue(upload, upload.startsWith("POST /app/s/uploadAvatar multipart/form-data"));
		assertTrue(upload, upload.contains("name=\"avatar\"; filename=\"" + avatar.getName() + "\""));
		assertTrue(upload, upload.contains("name=\"page\"") && upload.contains("name=\"supe_uid\""));
	}

	@Test
	public void transportFailuresBecomeSentinels() throws Exception {
		int closed;
		// Opening and then closing a socket leaves a port with nothing listening, so connecting to
		// it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		NetRequest request = new NetRequest();
		List<QParameter> none = new ArrayList<QParameter>();
		assertEquals("CONNECT_FAIL", request.syncRequest("http://127.0.0.1:" + closed + "/x", "POST", none, null));
		// A string with no scheme fails before any connection is tried, which gives a different
		// sentinel from a refused connection.
		assertEquals("CONNECT_EXC", request.syncRequest("notaurl", "POST", none, null));
	}
}
