/*
 * Stand-in for the app's weather server (a small replacement that serves UP's paths): the HTTP
 * side. A JDK HttpServer on 127.0.0.1 serves the API paths under /scqjqx (POST form-urlencoded or
 * multipart, GET query strings too), the files under /scqjqx/files/ (seed files and uploads) and
 * the live component at the app's fixed fallback URL. Replies are JSON objects whose URLs are built
 * from the request's own host and port.
 *
 * In tests: StubServer s = StubServer.start(0); System.setProperty("welnorex.http.url", s.baseUrl());
 * ... s.getStore() ...; s.stop(). On its own: java stubs.server.StubServer [port] (default 8081).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** An uploaded file part. */
	static final class Part {
		final String fileName;
		final byte[] bytes;

		Part(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	/** A parsed request: path below /scqjqx, form fields, file parts and the base URL it came to. */
	static final class Req {
		String path, base;
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();

		/** A field's value, "" when absent. */
		String get(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}
	}

	private static final String CONTEXT = "/scqjqx";
	private static final String LIVE_FALLBACK = "/scqjqx/Softwares/android/scqjqx_live_android.apk";
	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

	private final HttpServer http;
	private final ExecutorService pool;
	private final StubStore store;
	private final StubRoutes routes;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private StubServer(int port) throws IOException {
		store = new StubStore();
		routes = new StubRoutes(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					send(ex, 500, "application/json; charset=utf-8", json(StubRoutes.map("success", false, "msg", String.valueOf(e))));
				} finally {
					ex.close();
				}
			}
		});
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT/scqjqx, the value for the system property welnorex.http.url. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + CONTEXT;
	}

	public StubStore getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("stub server: " + s.baseUrl());
		Thread.currentThread().join();
	}

	private byte[] json(Object o) {
		return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(CONTEXT + "/files/")) {
			file(ex, path.substring(CONTEXT.length() + 7));
			return;
		}
		if (path.equals(LIVE_FALLBACK)) {
			file(ex, "scqjqx_live_android.apk");
			return;
		}
		Req q = new Req();
		q.path = path.startsWith(CONTEXT + "/") ? path.substring(CONTEXT.length()) : path;
		String host = ex.getRequestHeaders().getFirst("Host");
		q.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + CONTEXT;
		parseForm(ex.getRequestURI().getRawQuery(), q);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type, q);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), q);
		}
		Map<String, String> seen = new LinkedHashMap<String, String>(q.fields);
		for (Map.Entry<String, Part> e : q.files.entrySet()) seen.put(e.getKey(), e.getValue().fileName);
		store.recordRequest(q.path, seen);
		Map<String, Object> reply = path.startsWith(CONTEXT + "/") ? routes.handle(q) : null;
		if (reply == null) {
			send(ex, 404, "application/json; charset=utf-8", json(StubRoutes.map("success", false, "msg", "no such path: " + path)));
		} else {
			send(ex, 200, "application/json; charset=utf-8", json(reply));
		}
	}

	private void file(HttpExchange ex, String name) throws IOException {
		byte[] bytes = store.uploadedFile(name);
		if (bytes == null) {
			try {
				bytes = StubStore.resource("files/" + name);
			} catch (IOException e) {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("pdf") ? "application/pdf"
				: ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("apk") ? "application/vnd.android.package-archive"
				: ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
		send(ex, 200, type, bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** name=value&... (UTF-8, URL-encoded); also used for query strings. */
	static void parseForm(String s, Req q) throws IOException {
		if (s == null || s.length() == 0) return;
		for (String pair : s.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			q.fields.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts become fields (UTF-8), parts with a filename become files. */
	static void parseMultipart(byte[] body, String contentType, Req q) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!b.find()) return;
		String delim = "--" + b.group(1);
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int pos = s.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (s.startsWith("--", start)) break;
			start += 2;
			int next = s.indexOf("\r\n" + delim, start);
			int headEnd = s.indexOf("\r\n\r\n", start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
			if (name.find()) {
				if (file.find()) {
					q.files.put(name.group(1), new Part(file.group(1), content));
				} else {
					q.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
	}
}
