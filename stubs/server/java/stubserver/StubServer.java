/*
 * STAND-IN: a small working replacement of the app's backend server, which can't be had.
 * It answers the app's calls (POST JSON, cookie JSESSIONID) from the data files in
 * stubs/server/data, keeps everything the app writes in memory and reads it back.
 * Tests start it in-process on a free loopback port; `main` serves 127.0.0.1:8080.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

	/** A refused request: answered with its code (not 1000/1001) and its message. */
	public static class Refused extends Exception {
		final int code;

		public Refused(String msg) {
			this(1002, msg);
		}

		public Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** What a session knows: the accountant logged in and the company chosen. */
	public static class Session {
		public final JSONObject accountant;
		public JSONObject company;

		Session(JSONObject accountant) {
			this.accountant = accountant;
		}
	}

	/** One request as a handler sees it. */
	public class Call {
		public final JSONObject body;
		public final String sid;
		public final Session session;
		public final String path;

		Call(String path, JSONObject body, String sid, Session session) {
			this.path = path;
			this.body = body;
			this.sid = sid;
			this.session = session;
		}

		public JSONObject company() throws Refused {
			if (session.company == null) {
				throw new Refused("请先选择公司");
			}
			return session.company;
		}

		public StubServer server() {
			return StubServer.this;
		}
	}

	public interface Api {
		/** @return the `result` of the reply (JSONObject, JSONArray, String, Number or JSONObject.NULL) */
		Object handle(Call call) throws Exception;
	}

	/** A GET that answers raw bytes (no Content-Type); null answers 404. */
	public interface Raw {
		byte[] handle(Call call) throws Exception;
	}

	public final JSONObject data;
	private final File dataDir;
	private final HttpServer http;
	private final Map<String, Api> posts = new HashMap<>();
	private final Map<String, Raw> gets = new HashMap<>();
	/** paths answered without a session */
	private final Map<String, Boolean> open = new HashMap<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** SMS session id -> {tel, code} */
	final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();

	public StubServer(File dataDir, int port) throws IOException, JSONException {
		this.dataDir = dataDir;
		data = new JSONObject();
		load();
		handlers();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a server on a free loopback port, seeded from stubs/server/data. */
	public static StubServer start() throws IOException, JSONException {
		return new StubServer(new File("stubs/server/data"), 0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new StubServer(new File("stubs/server/data"), port);
		System.out.println("stub server on http://127.0.0.1:" + port);
	}

	/** Reads the data files anew, ends every session and puts back the handlers that a test replaced. */
	public synchronized void reset() throws IOException, JSONException {
		sessions.clear();
		smsCodes.clear();
		load();
		handlers();
	}

	private void handlers() {
		LoginApi.register(this);
		MainApi.register(this);
		VoucherApi.register(this);
		LedgerApi.register(this);
		CarryOverApi.register(this);
		TaxApi.register(this);
		BillApi.register(this);
		MessageApi.register(this);
		ProfileApi.register(this);
	}

	private void load() throws IOException, JSONException {
		File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
		Arrays.sort(files);
		for (File f : files) {
			JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = part.keys(); it.hasNext();) {
				String key = it.next();
				data.put(key, part.get(key));
			}
		}
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public File dataDir() {
		return dataDir;
	}

	public void post(String path, Api api) {
		posts.put(path, api);
	}

	/** A POST that needs no session. */
	public void openPost(String path, Api api) {
		posts.put(path, api);
		open.put(path, true);
	}

	/** A GET by path prefix; `needsSession` as for a POST. */
	public void get(String prefix, boolean needsSession, Raw raw) {
		gets.put(prefix, raw);
		if (!needsSession) {
			open.put(prefix, true);
		}
	}

	public String newSession(JSONObject accountant) {
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(sid, new Session(accountant));
		return sid;
	}

	/** The last SMS code sent to a phone number (a test's own call). */
	public String smsCode(String tel) {
		for (String[] sent : smsCodes.values()) {
			if (sent[0].equals(tel)) {
				return sent[1];
			}
		}
		return null;
	}

	public Session session(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	/** The element of an array whose `field` equals `value` (as text), or null. */
	public JSONObject find(JSONArray array, String field, Object value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(field))) {
				return o;
			}
		}
		return null;
	}

	/** Next id of the elements of an array (max id + 1). */
	public static int nextId(JSONArray array) {
		int max = 0;
		for (int i = 0; i < array.length(); i++) {
			max = Math.max(max, array.optJSONObject(i).optInt("id"));
		}
		return max + 1;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String sid = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.contains("JSESSIONID=")) {
			sid = cookie.substring(cookie.indexOf("JSESSIONID=") + 11).split(";")[0].trim();
		}
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				for (Map.Entry<String, Raw> e : gets.entrySet()) {
					if (path.startsWith(e.getKey())) {
						Session session = session(sid);
						if (session == null && !open.containsKey(e.getKey())) {
							reply(ex, 1001, "登录已过期，请重新登录", JSONObject.NULL);
							return;
						}
						byte[] bytes = e.getValue().handle(new Call(path, new JSONObject(), sid, session));
						if (bytes == null) {
							ex.sendResponseHeaders(404, -1);
						} else {
							ex.sendResponseHeaders(200, bytes.length);
							try (OutputStream out = ex.getResponseBody()) {
								out.write(bytes);
							}
						}
						return;
					}
				}
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Api api = posts.get(path);
			if (api == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			// a body that is a JSON array reaches the handler as {"list": [...]}
			JSONObject body = text.startsWith("{") ? new JSONObject(text)
					: text.startsWith("[") ? new JSONObject().put("list", new JSONArray(text)) : new JSONObject();
			Session session = session(sid);
			if (session == null && !open.containsKey(path)) {
				reply(ex, 1001, "登录已过期，请重新登录", JSONObject.NULL);
				return;
			}
			Object result;
			synchronized (this) {
				result = api.handle(new Call(path, body, sid, session));
			}
			if (result instanceof byte[]) {
				// a handler that answers a body of its own instead of the envelope
				ex.sendResponseHeaders(200, ((byte[]) result).length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write((byte[]) result);
				}
				return;
			}
			reply(ex, 1000, "操作成功", result == null ? JSONObject.NULL : result);
		} catch (Refused r) {
			reply(ex, r.code, r.getMessage(), JSONObject.NULL);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String msg, Object result) throws IOException {
		JSONObject envelope = new JSONObject();
		try {
			envelope.put("code", code);
			envelope.put("msg", msg);
			envelope.put("result", result);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
