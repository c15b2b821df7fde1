// Stand-in for the platform's web server: answers /index.php?ctrl=app&action=NAME on 127.0.0.1
// from its own data, kept from the seed file platform-seed.json and changed as the actions say.
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
	public static final int PORT = 8765;

	/** One action: takes the request, answers {"error":…,"msg":…}. */
	public interface Action {
		JsonObject run(Req req);
	}

	/** Query, form or fields of one request, and the logged-in merchant if uid/pwd match. */
	public static class Req {
		public final Map<String, String> params = new HashMap<>();
		/** The file parts of a multipart/form-data request, by field name (see Uploads). */
		public final Map<String, byte[]> files = new HashMap<>();

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private final Map<String, Action> actions = new HashMap<>();
	private final List<String> seeds = new ArrayList<>();
	private HttpServer http;
	public JsonObject db;
	/** Messages for the shop's notice channel: {title, content, task_extra}; the notice stand-in hands them on. */
	public final BlockingQueue<JsonObject> notices = new LinkedBlockingQueue<>();
	private int nextId = 1000;
	/** The action of the last request that carried the password in its address, not its form body; null if none since reset. */
	public volatile String pwdInAddress;

	public PlatformServer() {
		seed("platform-seed.json");
		Common.register(this);
		Start.register(this);
		Orders.register(this);
		Goods.register(this);
		Store.register(this);
		Settings.register(this);
		Shop.register(this);
		reset();
	}

	/** An area's seed file (stubs/data), merged into the data at each reset. */
	public void seed(String file) {
		seeds.add(file);
	}

	public void on(String action, Action a) {
		actions.put(action, a);
	}

	/** Back to the seed data. */
	public synchronized void reset() {
		db = new JsonObject();
		notices.clear();
		pwdInAddress = null;
		for (String file : seeds) {
			JsonObject part = JsonParser.parseString(seedText(file)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : part.entrySet()) {
				if (db.has(e.getKey()) && e.getValue().isJsonObject()) {
					// an object such as "shop": each area's seed adds its own fields
					for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
						db.getAsJsonObject(e.getKey()).add(f.getKey(), f.getValue());
					}
				} else {
					db.add(e.getKey(), e.getValue());
				}
			}
		}
	}

	/** A seed file's text; a time written "@-N HH:mm" is N days before today. */
	private static String seedText(String file) {
		try (InputStream in = PlatformServer.class.getResourceAsStream("/" + file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			Matcher m = Pattern.compile("\"@(-?\\d+) ").matcher(bytes.toString("UTF-8"));
			StringBuffer out = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(out, "\"" + LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + " ");
			}
			return m.appendTail(out).toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized int newId() {
		return nextId++;
	}

	public void notice(String title, String content, String taskExtra) {
		JsonObject m = new JsonObject();
		m.addProperty("title", title);
		m.addProperty("content", content);
		m.addProperty("task_extra", taskExtra);
		notices.add(m);
	}

	public JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	/** The row of a table whose field equals value, or null. */
	public JsonObject find(String table, String field, String value) {
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The merchant member named by uid and pwd, or null. */
	public JsonObject merchant(Req req) {
		JsonObject m = find("members", "uid", req.get("uid"));
		return m != null && m.get("password").getAsString().equals(req.get("pwd")) ? m : null;
	}

	/** A field of a row as text; "" when the row or the field is missing or null. */
	static String str(JsonObject o, String field) {
		return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	/** Page n (from 1) of a list, 10 rows a page; empty past the end. */
	static List<JsonObject> onePage(List<JsonObject> rows, int n) {
		int from = Math.min((Math.max(n, 1) - 1) * 10, rows.size());
		return rows.subList(from, Math.min(from + 10, rows.size()));
	}

	/** An amount with two decimals. */
	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	public static JsonObject ok(Object msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", false);
		o.add("msg", new Gson().toJsonTree(msg));
		return o;
	}

	/** Key of an answer that is an HTML page (see page), not JSON. */
	static final String PAGE = "__page";

	/** An answer that is an HTML page rather than JSON (e.g. foodshow, shown in a WebView). */
	public static JsonObject page(String html) {
		JsonObject o = new JsonObject();
		o.addProperty(PAGE, html);
		return o;
	}

	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", true);
		o.addProperty("msg", msg);
		return o;
	}

	public synchronized JsonObject handle(Req req) {
		Action a = actions.get(req.get("action"));
		if (a == null) {
			return fail("未知操作:" + req.get("action"));
		}
		if (!Common.OPEN.contains(req.get("action")) && merchant(req) == null) {
			return fail("nologin");
		}
		return a.run(req);
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		if (Uploads.serve(this, ex)) {
			return;
		}
		Req req = new Req();
		parseQuery(ex.getRequestURI().getRawQuery(), req.params);
		if (req.params.containsKey("pwd")) {
			pwdInAddress = req.get("action");
		}
		byte[] body = readAll(ex.getRequestBody());
		if (Uploads.parse(ex.getRequestHeaders().getFirst("Content-Type"), body, req)) {
			// multipart/form-data: its fields and files are read
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
		}
		JsonObject reply = handle(req);
		boolean page = reply.has(PAGE);
		byte[] out = (page ? reply.get(PAGE).getAsString() : reply.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static void parseQuery(String q, Map<String, String> into) throws IOException {
		if (q == null) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			String key = URLDecoder.decode(k, "UTF-8");
			// a list field (name[]=a&name[]=b) keeps every value, joined by ","
			into.merge(key, URLDecoder.decode(v, "UTF-8"), (a, b) -> key.endsWith("[]") ? a + "," + b : b);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new PlatformServer().start(port);
		System.out.println("platform server stand-in on http://127.0.0.1:" + port);
	}
}
