// Stand-in for the app's HTTP JSON API server: routes /konwledge/phone/front/<area>/<name> (any host), parses forms and multipart, serves uploads.
package com.pc.knowledge.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	public static final String API = "/konwledge/phone/front/";
	public static final String UPLOAD = "/konwledge/upload/";
	public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.disableHtmlEscaping().create();

	/** One endpoint: answers the object to send as JSON (usually {@link #ok(Object)}) or throws {@link Fail}. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** Answered as {"status":0,"msg":msg} (plus "data" when given). */
	public static class Fail extends RuntimeException {
		final Object data;

		public Fail(String msg, Object data) {
			super(msg);
			this.data = data;
		}
	}

	/** An uploaded multipart file: field name (the app's MD5 code), file name, bytes. */
	public static class Part {
		public final String field, filename;
		public final byte[] data;

		Part(String field, String filename, byte[] data) {
			this.field = field;
			this.filename = filename;
			this.data = data;
		}
	}

	/** One request: its text params (query + form + multipart text fields) and file parts. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Part> files = new LinkedHashMap<>();
		public final Store store;

		Req(String path, Store store) {
			this.path = path;
			this.store = store;
		}

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		public int intParam(String name, int def) {
			return (int) Store.num(param(name, String.valueOf(def)));
		}

		/** The user of `sessionid`, or a Fail answered as status 0 with data {"code":0} ("log in again"). */
		public Map<String, Object> user() {
			Map<String, Object> u = userOrNull();
			if (u == null)
				throw new Fail("请重新登陆", Store.map("code", 0));
			return u;
		}

		public Map<String, Object> userOrNull() {
			return store.sessionUser(param("sessionid"));
		}
	}

	public final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<>();
	private HttpServer http;

	public static ApiServer start(int port) throws IOException {
		ApiServer s = new ApiServer();
		AccountApi.register(s);
		HomeApi.register(s);
		QuestionApi.register(s);
		QuanApi.register(s);
		PaperApi.register(s);
		UserApi.register(s);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::serve);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("api server on " + s.origin() + "  (port " + s.port() + ")");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String origin() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers the endpoint `/konwledge/phone/front/` + path, e.g. route("tourist/login", r -> ...). */
	public void route(String path, Handler h) {
		routes.put(API + path, h);
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = Store.map("status", 1, "msg", "成功");
		if (data != null)
			m.put("data", data);
		return m;
	}

	public static Fail fail(String msg) {
		return new Fail(msg, null);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith(UPLOAD)) {
				byte[] file = store.files.get(path.substring(path.lastIndexOf('/') + 1));
				send(ex, file == null ? 404 : 200, Store.mime(path), file == null ? new byte[0] : file);
				return;
			}
			Handler h = routes.get(path);
			if (h == null) {
				System.err.println("api server: no route " + path);
				send(ex, 404, "application/json; charset=utf-8", json(Store.map("status", 0, "msg", "没有这个接口")));
				return;
			}
			Req r = parse(ex, path);
			Object answer;
			synchronized (store) {
				try {
					answer = h.handle(r);
				} catch (Fail f) {
					answer = Store.map("status", 0, "msg", f.getMessage());
					if (f.data != null)
						((Map<String, Object>) answer).put("data", f.data);
				}
			}
			send(ex, 200, "application/json; charset=utf-8", json(answer));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] json(Object o) {
		return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Req parse(HttpExchange ex, String path) throws IOException {
		Req r = new Req(path, store);
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data"))
			multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
		else
			form(r, new String(body, StandardCharsets.UTF_8));
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				r.params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(Req r, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2; // skip CRLF (or "--" at the end)
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null)
				r.files.put(name, new Part(name, filename, data));
			else if (name != null)
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
