package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the app's backend (not the real service): a small HTTP server on this machine whose state
 * lives in memory, seeded from stubs/data/seed.json. The app's many *.example hosts reach it through the
 * hosts file stubs/hosts; only the path picks the endpoint. Each area's endpoints stand in a class of
 * their own (Accounts, Catalogue, ...), registered in {@link #start()}.
 */
public class StubServer {

	/** One endpoint: returns a Map or List (sent as JSON), a String (sent as text) or byte[] (sent raw). */
	public interface Endpoint {
		Object handle(Call call) throws Exception;
	}

	/** One request: its path, parameters (query and form body together) and headers. */
	public static class Call {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final HttpExchange exchange;

		Call(HttpExchange ex) throws Exception {
			exchange = ex;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			parse(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				parse(body);
			}
		}

		private void parse(String query) throws Exception {
			if (query == null || query.isEmpty()) return;
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void parseMultipart(String body, String boundary) {
			for (String part : body.split("--" + boundary)) {
				int name = part.indexOf("name=\"");
				int start = part.indexOf("\r\n\r\n");
				if (name < 0 || start < 0) continue;
				String k = part.substring(name + 6, part.indexOf('"', name + 6));
				String v = part.substring(start + 4);
				params.put(k, v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
			}
		}

		public String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public String header(String name) {
			String v = exchange.getRequestHeaders().getFirst(name);
			return v == null ? "" : v;
		}
	}

	private static StubServer running;

	public Store store;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final HttpServer http;
	/** the same endpoints over https on port 443, for the app's one https URL (a self-signed certificate in stubs/tls) */
	private final HttpsServer https;
	private final Gson gson = new Gson();

	private StubServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), port), 50);
		http.createContext("/", this::serve);
		https = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this::serve);
		reset();
		http.start();
		https.start();
		stopper = () -> {
			http.stop(0);
			https.stop(0);
		};
	}

	/** TLS from the keystore stubs/tls/server.p12, whose certificate the test JVM trusts (stubs/tls/trust.p12). */
	private static SSLContext tls() throws Exception {
		char[] pass = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get("stubs/tls/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Fresh state from the seed file; each area's endpoints are made anew with empty state of their own. */
	private synchronized void reset() throws Exception {
		store = Store.load();
		routes.clear();
		Accounts.register(this);
		Catalogue.register(this);
		Reading.register(this);
		Community.register(this);
		Money.register(this);
	}

	/**
	 * Starts the server on port 80 (the app's URLs name no port), or gives the one already running with fresh
	 * state. Robolectric may load this class again in another sandbox: the server of that other copy is then
	 * stopped first, through the Runnable it left in the system properties, so that this one can bind.
	 */
	public static synchronized StubServer start() throws Exception {
		Object owner = System.getProperties().get("stub.server.stop");
		if (running != null && owner == running.stopper) {
			running.reset();
			return running;
		}
		if (owner instanceof Runnable) ((Runnable) owner).run();
		running = new StubServer(80);
		System.getProperties().put("stub.server.stop", running.stopper);
		return running;
	}

	private final Runnable stopper;

	public void route(String path, Endpoint endpoint) {
		routes.put(path.toLowerCase(), endpoint);
	}

	/** The URL of a file the server serves (covers, chapter files, the APK). */
	public static String fileUrl(String name) {
		return "http://img.example/files/" + name;
	}

	private void serve(HttpExchange ex) {
		try {
			Call call = new Call(ex);
			String key = call.path.substring(1).toLowerCase();
			Endpoint endpoint = routes.get(key);
			if (endpoint == null && key.startsWith("files/")) {
				endpoint = c -> store.files.get(c.path.substring("/files/".length()));
			}
			Object result;
			synchronized (this) {
				result = endpoint == null ? null : endpoint.handle(call);
			}
			if (result == null) {
				reply(ex, 404, "text/plain", "no such endpoint: " + call.path);
			} else if (result instanceof byte[]) {
				reply(ex, 200, "application/octet-stream", (byte[]) result);
			} else if (result instanceof String) {
				reply(ex, 200, "text/plain; charset=utf-8", (String) result);
			} else {
				reply(ex, 200, "application/json; charset=utf-8", gson.toJson(result));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(t));
		}
	}

	private static void reply(HttpExchange ex, int status, String type, String body) {
		reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception ignored) {
		}
	}

	/** The envelope every endpoint answers with: {"ret_result":{"ret_code":..,"ret_message":..}}. */
	public static Map<String, Object> result(int code, String message) {
		Map<String, Object> ret = new LinkedHashMap<String, Object>();
		ret.put("ret_code", code);
		ret.put("ret_message", message);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("ret_result", ret);
		return body;
	}

	/** A JSON object from alternating keys and values. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
