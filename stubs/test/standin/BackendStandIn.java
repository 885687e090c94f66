/*
 * Stand-in for the app's web backend (the PHP scripts under /evpvoice/ on the chat and app
 * servers), which can't be had here. It keeps chat rows and nicks in memory, serves the text
 * files of stubs/backend, and listens on 127.0.0.1:80; stubs/hosts points the app's host
 * names at it. A test can slow its answers (delay) or make its scripts fail (down).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendStandIn {
	private static HttpServer server;
	private static final List<Map<String, String>> rows = new ArrayList<>();
	private static final List<Map<String, String>> nicks = new ArrayList<>();
	/** A test's slow network: each answer waits this many milliseconds. */
	public static volatile long delay;
	/** A test's failing server: each script answers 500 with an error page. */
	public static volatile boolean down;

	/** Starts the stand-in once in this JVM (each test class runs in a JVM of its own). */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/evpvoice/", BackendStandIn::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/evpvoice/".length());
		byte[] body;
		int status = 200;
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (BackendStandIn.class) {
			if (down && name.startsWith("php_")) {
				body = "<html>Internal Server Error</html>".getBytes(StandardCharsets.UTF_8);
				status = 500;
			} else if (name.equals("php_leggidb.php")) {
				body = json(rows, "data", "nome", "messaggio", "bannato");
			} else if (name.equals("php_legginick.php")) {
				body = json(nicks, "nick", "passw");
			} else if (name.equals("php_scrividb.php")) {
				rows.add(form(ex));
				body = "OK".getBytes(StandardCharsets.UTF_8);
			} else if (name.equals("php_scrivinick.php")) {
				nicks.add(form(ex));
				body = "OK".getBytes(StandardCharsets.UTF_8);
			} else {
				File file = new File("stubs/backend", name);
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				} else {
					body = new byte[0];
					status = 404;
				}
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
						URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			}
		}
		return fields;
	}

	private static byte[] json(List<Map<String, String>> list, String... keys) {
		JSONArray array = new JSONArray();
		try {
			for (Map<String, String> entry : list) {
				JSONObject object = new JSONObject();
				for (String key : keys) {
					object.put(key, entry.getOrDefault(key, ""));
				}
				array.put(object);
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return array.toString().getBytes(StandardCharsets.UTF_8);
	}
}
