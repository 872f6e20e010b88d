// Stand-in for the app's backend server, which can't be had here: a small HTTP server (the JDK's) on
// 127.0.0.1 that answers the API the app calls, in the app's envelope ({"code":1, payload keys at the
// top level, "a_memberupdateobj", "a_appconfig"}), computed from the data it keeps in its data folder
// and from its catalogue file (catalogue.json beside it: what an operator would set up).
// Settings (system properties): model.server (the app's base URL: its port and path are served),
// server.data (data folder, default server-data), server.roses (a new account's roses, default 0),
// server.catalogue (default stubs/backend/catalogue.json).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Server {
	/** Answers one API path; returns the response's fields (code 1 unless it sets another). */
	public interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	/**
	 * The key the pay services send with their notices: made anew in each process and known only to
	 * the pay stand-ins in it (paid only in a test), so a notice posted from outside grants nothing.
	 */
	public static final String PAY_KEY = UUID.randomUUID().toString();

	public final Store store;
	/** The operator's catalogue: VIP tiers, rose packages, exchange items, ads, events, versions. */
	public final JSONObject catalogue;
	private final File dir, catalogueDir;
	private final int wantedPort;
	private final String prefix;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Set<String> open = new HashSet<String>();
	private final AtomicInteger busy = new AtomicInteger();
	private HttpServer http;

	public Server(File dir, int port, String prefix) throws IOException {
		this.dir = dir;
		this.wantedPort = port;
		this.prefix = prefix.endsWith("/") ? prefix : prefix + "/";
		store = new Store(dir);
		File cat = new File(System.getProperty("server.catalogue", "stubs/backend/catalogue.json"));
		catalogueDir = cat.getAbsoluteFile().getParentFile();
		catalogue = cat.exists() ? JSON.parseObject(new String(Files.readAllBytes(cat.toPath()), StandardCharsets.UTF_8))
				: new JSONObject();
		Accounts.install(this);
		Chat.install(this);
		Posts.install(this);
		Feeds.install(this);
		Videos.install(this);
		Circles.install(this);
		Profiles.install(this);
		Me.install(this);
		Wallet.install(this);
		Extras.install(this);
	}

	/** The server the settings name: model.server's port and path, data in server.data. */
	public static Server fromSettings() throws IOException {
		URI base = URI.create(System.getProperty("model.server", "http://127.0.0.1:8090/moai2.0/"));
		return new Server(new File(System.getProperty("server.data", "server-data")), base.getPort(), base.getPath());
	}

	public static void main(String[] args) throws IOException {
		Server s = fromSettings().start();
		log("listening at " + s.base());
	}

	public Server start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return this;
	}

	public void stop() {
		if (http != null)
			http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The API's base URL, as the app's model.server setting gives it. */
	public String base() {
		return "http://127.0.0.1:" + port() + prefix;
	}

	/** True while no request is being answered. */
	public boolean idle() {
		return busy.get() == 0;
	}

	/** A path that needs a valid passport; others are answered 1004. */
	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** A path answered without a session (sign-up, login, SMS codes). */
	public void openRoute(String path, Handler h) {
		routes.put(path, h);
		open.add(path);
	}

	public static void log(String line) {
		System.out.println("[server] " + line);
	}

	public static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	public JSONObject user(int uid) {
		return store.get("users", uid);
	}

	/** Stores uploaded bytes; returns the name they are served under. */
	public String saveFile(byte[] bytes, String ext) throws IOException {
		File files = new File(dir, "files");
		files.mkdirs();
		String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
		Files.write(new File(files, name).toPath(), bytes);
		return name;
	}

	/** The URL a stored file (or a file of the catalogue's files folder) is served at; "" for none. */
	public String url(String name) {
		return name == null || name.isEmpty() ? "" : "http://127.0.0.1:" + port() + "/files/" + name;
	}

	// --- responses

	public static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("code", 1);
		return o;
	}

	/** A refused request: the app shows msg. */
	public static JSONObject refuse(String msg) {
		JSONObject o = new JSONObject(true);
		o.put("code", 1003);
		o.put("msg", msg);
		return o;
	}

	/** A failure the app reports in its own words. */
	public static JSONObject fail() {
		JSONObject o = new JSONObject(true);
		o.put("code", 0);
		return o;
	}

	/** Puts page number page (1-based) of size rows under key, and "over" when no page follows. */
	public static JSONObject page(JSONObject out, String key, List<?> all, int page, int size) {
		int from = Math.min(all.size(), (Math.max(page, 1) - 1) * size);
		int to = Math.min(all.size(), from + size);
		out.put(key, new ArrayList<Object>(all.subList(from, to)));
		out.put("over", to >= all.size());
		return out;
	}

	// --- HTTP

	private void serve(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring(7));
				return;
			}
			JSONObject out;
			try {
				Req r = new Req(this);
				r.parse(ex);
				out = answer(path.startsWith(prefix) ? path.substring(prefix.length()) : path, r);
			} catch (Exception e) {
				e.printStackTrace();
				out = new JSONObject();
				out.put("code", 1007);
				out.put("msg", String.valueOf(e));
			}
			byte[] body = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} finally {
			ex.close();
			busy.decrementAndGet();
		}
	}

	private synchronized JSONObject answer(String path, Req r) throws Exception {
		Handler h = routes.get(path);
		if (h == null) {
			log("no such path: " + path);
			JSONObject out = new JSONObject();
			out.put("code", 1007);
			return out;
		}
		String passport = r.str("passport");
		int supe = r.num("supe_uid");
		r.user = passport.isEmpty() ? null
				: store.first("users", u -> passport.equals(u.getString("passport")) && u.getIntValue("id") == supe);
		if (r.user == null && !open.contains(path)) {
			JSONObject out = new JSONObject();
			out.put("code", 1004);
			return out;
		}
		JSONObject out = h.handle(r);
		if (!out.containsKey("code"))
			out.put("code", 1);
		if (r.user != null) {
			r.user.put("active", now()); // last seen, for lists sorted by activity
			out.put("a_memberupdateobj", Accounts.member(this, r.user));
		}
		JSONObject app = new JSONObject();
		String appid = r.str("appid");
		if (appid.isEmpty()) {
			store.idsFrom("apps", 1);
			appid = "app" + store.insert("apps", new JSONObject()).getIntValue("id");
		}
		app.put("appid", appid);
		app.put("applasttime", now());
		out.put("a_appconfig", app);
		store.save();
		return out;
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		File f = new File(new File(dir, "files"), name);
		if (!f.isFile())
			f = new File(new File(catalogueDir, "files"), name);
		if (name.contains("/") || name.contains("..") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, f.length());
		try (OutputStream os = ex.getResponseBody()) {
			Files.copy(f.toPath(), os);
		}
	}

	/** One request: its fields (query, form body or multipart text parts), its files, its user. */
	public static class Req {
		private final Server server;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		private final Map<String, String> fileNames = new HashMap<String, String>();
		/** The session's user; null on an open path without a valid passport. */
		public JSONObject user;

		Req(Server server) {
			this.server = server;
		}

		public Server server() {
			return server;
		}

		public int uid() {
			return user == null ? 0 : user.getIntValue("id");
		}

		public boolean has(String key) {
			return params.containsKey(key) && !params.get(key).isEmpty();
		}

		/** The field's text, "" when absent. */
		public String str(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		/** The field as a whole number, 0 when absent or not a number. */
		public int num(String key) {
			try {
				return (int) Double.parseDouble(str(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public double dbl(String key) {
			try {
				return Double.parseDouble(str(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** currentPage, from 1. */
		public int page() {
			return Math.max(1, num("currentPage"));
		}

		/** Keeps an uploaded file; returns the name it is served under, null when none came. */
		public String file(String key) throws IOException {
			byte[] bytes = files.get(key);
			if (bytes == null)
				return null;
			String n = fileNames.get(key);
			String ext = n != null && n.lastIndexOf('.') > 0 ? n.substring(n.lastIndexOf('.') + 1).toLowerCase() : "jpg";
			return server.saveFile(bytes, ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
		}

		void parse(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void form(String text) throws IOException {
			if (text == null)
				return;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, sep, 0);
			while (at >= 0) {
				int start = at + sep.length + 2; // past the boundary and its CRLF
				int next = indexOf(body, sep, start);
				if (next < 0 || start >= body.length)
					break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0 || headEnd > next)
					break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2); // CRLF before the boundary
				String name = attr(head, "name");
				String fileName = attr(head, "filename");
				if (name != null) {
					if (fileName != null) {
						files.put(name, content);
						fileNames.put(name, fileName);
					} else {
						params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
				at = next;
			}
		}

		private static String attr(String head, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] data, byte[] pattern, int from) {
			outer: for (int i = from; i <= data.length - pattern.length; i++) {
				for (int j = 0; j < pattern.length; j++)
					if (data[i + j] != pattern[j])
						continue outer;
				return i;
			}
			return -1;
		}

		private static byte[] read(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
