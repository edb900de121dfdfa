// Stand-in for the app's points server (api.php and client/api.php), which can't be had here:
// a small working server on this machine, JDK only, answering from its own state.
package pointsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PointsServer {

	private static final String[] PROTECTED = { "memberID", "qrApp", "password", "fbID", "points" };

	private final HttpServer server;
	private final Map<String, Map<String, Object>> members = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final List<String[]> tokens = new ArrayList<String[]>(); // {gcmid, deviceid}
	private final Map<String, Object> tables = new HashMap<String, Object>();
	private List<?> merchants, vouchers;
	private int memberPoints, counter = 1000;

	private PointsServer(HttpServer server) {
		this.server = server;
	}

	public static PointsServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final PointsServer ps = new PointsServer(http);
		ps.loadSeed();
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ps.serve(ex);
			}
		});
		http.start();
		return ps;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized byte[] image(String memberID) {
		return images.get(memberID);
	}

	public synchronized List<String> tokens() {
		List<String> out = new ArrayList<String>();
		for (String[] t : tokens) out.add(t[0]);
		return out;
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	private synchronized void loadSeed() throws IOException {
		Properties p = new Properties();
		try (InputStream in = PointsServer.class.getResourceAsStream("/pointsserver/seed.properties")) {
			if (in == null) throw new IOException("/pointsserver/seed.properties is not on the classpath");
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith("table.")) tables.put(key.substring(6), parseJson(p.getProperty(key)));
		}
		merchants = (List<?>) parseJson(p.getProperty("merchants", "[]"));
		vouchers = (List<?>) parseJson(p.getProperty("vouchers", "[]"));
		memberPoints = Integer.parseInt(p.getProperty("member.points", "0").trim());
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		String reply;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
			String path = ex.getRequestURI().getPath(), fn = str(q, "function");
			if (path.equals("/api.php")) {
				if (!fn.equals("upload_image")) q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
				reply = api(fn, q, body);
			} else if (path.equals("/client/api.php")) {
				reply = client(fn, q);
			} else {
				reply = refuse("Unknown path: " + path);
			}
		} catch (RuntimeException e) {
			reply = refuse(String.valueOf(e.getMessage()));
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String ok(Object data) {
		return toJson(Arrays.asList(obj("data", data)));
	}

	private static String message(Object... kv) {
		return ok(Arrays.asList(obj(kv)));
	}

	private static String refuse(String why) {
		return toJson(Arrays.asList(obj("error", Boolean.TRUE, "description", why)));
	}

	private static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	// ---- functions ----

	private synchronized String client(String fn, Map<String, String> q) {
		if (!fn.equals("tokenizer")) return refuse("Unknown function: " + fn);
		String gcmid = str(q, "gcmid");
		if (gcmid.isEmpty()) return refuse("gcmid is required");
		tokens.add(new String[] { gcmid, str(q, "deviceid") });
		return message("description", "Token registered");
	}

	private synchronized String api(String fn, Map<String, String> p, byte[] body) {
		Map<String, Object> m = members.get(str(p, "memberID"));
		if (fn.equals("fetch")) {
			String table = str(p, "table");
			if (table.equals("loyaltytable")) return m == null ? refuse("Unknown member") : ok(loyalty(m));
			return tables.containsKey(table) ? ok(tables.get(table)) : refuse("Unknown table: " + table);
		} else if (fn.equals("app_login")) {
			Map<String, Object> found = byEmail(str(p, "email"));
			String pw = p.containsKey("password") ? p.get("password") : "";
			if (found == null || pw.isEmpty() || !pw.equals(found.get("password"))) return refuse("Wrong e-mail or password");
			return ok(loyalty(found));
		} else if (fn.equals("app_registration")) {
			Map<String, Object> json = object(p.get("json"));
			String email = json.get("email") == null ? "" : String.valueOf(json.get("email")).trim();
			String pw = json.get("password") == null ? "" : String.valueOf(json.get("password"));
			if (email.isEmpty() || pw.isEmpty()) return refuse("E-mail and password are required");
			if (byEmail(email) != null) return refuse("E-mail already registered");
			Map<String, Object> nm = newMember(email);
			copyFields(json, nm);
			nm.put("email", email);
			nm.put("password", pw);
			return message("description", "Registration successful. You may now log in.", "memberID", nm.get("memberID"));
		} else if (fn.equals("fb_login")) {
			return fbLogin(p);
		} else if (fn.equals("member_profile")) {
			return m == null ? refuse("Unknown member") : ok(loyalty(m));
		} else if (fn.equals("update_member_profile")) {
			if (m == null) return refuse("Unknown member");
			copyFields(object(p.get("json")), m);
			return ok(loyalty(m));
		} else if (fn.equals("merchant_list")) {
			List<Object> out = new ArrayList<Object>();
			for (Object o : merchants) {
				Map<?, ?> x = (Map<?, ?>) o;
				out.add(obj("merchantID", x.get("merchantID"), "name", x.get("name"), "category", x.get("category")));
			}
			return ok(out);
		} else if (fn.equals("complete_merchant_data")) {
			String id = str(p, "merchantID");
			for (Object o : merchants) {
				if (id.equals(String.valueOf(((Map<?, ?>) o).get("merchantID")))) return ok(o);
			}
			return refuse("Unknown merchant: " + id);
		} else if (fn.equals("my_voucher_list")) {
			return m == null ? refuse("Unknown member") : ok(vouchers);
		} else if (fn.equals("change_password")) {
			if (m == null) return refuse("Unknown member");
			String old = p.containsKey("old_password") ? p.get("old_password") : "";
			String nw = p.containsKey("new_password") ? p.get("new_password") : "";
			if (!old.equals(m.containsKey("password") ? m.get("password") : "")) return refuse("Old password is wrong");
			if (nw.isEmpty()) return refuse("New password is required");
			m.put("password", nw);
			return message("description", "Password changed");
		} else if (fn.equals("upload_image")) {
			if (m == null) return refuse("Unknown member");
			if (body.length == 0) return refuse("No image");
			images.put((String) m.get("memberID"), body);
			return message("description", "Image uploaded", "size", Integer.valueOf(body.length));
		}
		return refuse("Unknown function: " + fn);
	}

	private String fbLogin(Map<String, String> p) {
		String email = str(p, "email"), fbID = str(p, "password");
		if (email.isEmpty()) return refuse("E-mail is required");
		if (fbID.isEmpty()) return refuse("Facebook id is required");
		Map<String, Object> profile = object(p.get("json")), byMail = byEmail(email), m = null;
		for (Map<String, Object> x : members.values()) {
			if (fbID.equals(x.get("fbID"))) m = x;
		}
		if (m == null) m = byMail;
		boolean fromFB = str(p, "emailFromFB").equals("true");
		if (!fromFB && byMail != null) {
			Object had = byMail.get("fbID");
			if (had != null && !"".equals(had) && !fbID.equals(had)) return refuse("E-mail already registered");
		}
		if (m == null) {
			m = newMember(email);
			if (profile.get("name") != null) m.put("fname", String.valueOf(profile.get("name")));
		}
		m.put("fbID", fbID);
		if (fromFB) return ok(loyalty(m));
		return message("description", "Registration successful. You may now log in with Facebook.", "memberID", m.get("memberID"));
	}

	// ---- members ----

	private Map<String, Object> newMember(String email) {
		String id = "MEM" + (++counter);
		Map<String, Object> m = obj("memberID", id, "qrApp", "QR" + id, "email", email, "points", Integer.valueOf(memberPoints));
		members.put(id, m);
		return m;
	}

	private Map<String, Object> byEmail(String email) {
		for (Map<String, Object> m : members.values()) {
			if (!email.isEmpty() && email.equalsIgnoreCase(String.valueOf(m.get("email")))) return m;
		}
		return null;
	}

	private static void copyFields(Map<String, Object> from, Map<String, Object> to) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			if (Arrays.asList(PROTECTED).contains(e.getKey())) continue;
			if (e.getValue() instanceof String || e.getValue() instanceof Number) to.put(e.getKey(), e.getValue());
		}
	}

	private static List<Object> loyalty(Map<String, Object> m) {
		Map<String, Object> prof = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "memberID", "qrApp", "email", "fname", "lname" }) {
			if (m.get(k) != null && !"".equals(m.get(k))) prof.put(k, m.get(k));
		}
		for (Map.Entry<String, Object> e : m.entrySet()) {
			String k = e.getKey();
			if (!k.equals("password") && !k.equals("fbID") && !k.equals("fname") && !k.equals("lname") && !prof.containsKey(k)) prof.put(k, e.getValue());
		}
		Object head = obj("memberID", m.get("memberID"), "points", Integer.valueOf(((Number) m.get("points")).intValue()));
		return Arrays.asList(head, obj("profile", prof));
	}

	// ---- tiny JSON: objects, arrays, strings, numbers, true/false/null ----

	@SuppressWarnings("unchecked")
	private static Map<String, Object> object(String text) {
		if (text == null || text.trim().isEmpty()) return new LinkedHashMap<String, Object>();
		Object o = parseJson(text);
		if (!(o instanceof Map)) throw new IllegalArgumentException("json must be an object");
		return (Map<String, Object>) o;
	}

	static Object parseJson(String text) {
		int[] pos = { 0 };
		Object v = value(text, pos);
		if (pos[0] < text.length() && !text.substring(pos[0]).trim().isEmpty()) throw bad(pos);
		return v;
	}

	private static IllegalArgumentException bad(int[] pos) {
		return new IllegalArgumentException("Bad JSON at " + pos[0]);
	}

	private static char peek(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
		if (pos[0] >= s.length()) throw bad(pos);
		return s.charAt(pos[0]);
	}

	private static Object value(String s, int[] pos) {
		char c = peek(s, pos);
		if (c == '{' || c == '[') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			List<Object> list = new ArrayList<Object>();
			char end = c == '{' ? '}' : ']';
			pos[0]++;
			if (peek(s, pos) == end) pos[0]++;
			else while (true) {
				if (c == '{') {
					if (peek(s, pos) != '"') throw bad(pos);
					String k = string(s, pos);
					if (peek(s, pos) != ':') throw bad(pos);
					pos[0]++;
					map.put(k, value(s, pos));
				} else {
					list.add(value(s, pos));
				}
				char d = peek(s, pos);
				pos[0]++;
				if (d == end) break;
				if (d != ',') throw bad(pos);
			}
			return c == '{' ? map : list;
		}
		if (c == '"') return string(s, pos);
		for (String w : new String[] { "true", "false", "null" }) {
			if (s.startsWith(w, pos[0])) {
				pos[0] += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		}
		int start = pos[0];
		while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) pos[0]++;
		String num = s.substring(start, pos[0]);
		if (num.isEmpty()) throw bad(pos);
		if (num.contains(".") || num.contains("e") || num.contains("E")) return Double.valueOf(num);
		return Long.valueOf(num);
	}

	private static String string(String s, int[] pos) {
		StringBuilder sb = new StringBuilder();
		pos[0]++;
		while (true) {
			if (pos[0] >= s.length()) throw bad(pos);
			char c = s.charAt(pos[0]++);
			if (c == '"') return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(pos[0]++);
			if (e == 'u') {
				sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
				pos[0] += 4;
			} else {
				int i = "bfnrt".indexOf(e);
				sb.append(i < 0 ? e : "\b\f\n\r\t".charAt(i));
			}
		}
	}

	static String toJson(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v instanceof String) {
			String s = (String) v;
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		} else if (v instanceof Map) {
			String sep = "";
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				write(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof List) {
			String sep = "";
			sb.append('[');
			for (Object o : (List<?>) v) {
				sb.append(sep);
				write(o, sb);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append(String.valueOf(v)); // null, Number, Boolean
		}
	}
}
