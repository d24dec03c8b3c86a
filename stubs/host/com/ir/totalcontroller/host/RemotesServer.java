/*
 * Stand-in for the remotes server and the comments server, which cannot be had here: one small
 * HTTP server on a free port of this machine. It answers from stubs/data/remotes.json:
 *   GET  /index.php/v4/remotes/                 JSON array of brands
 *   GET  /index.php/v4/remotes/<brand>          JSON array of the brand's device types
 *   GET  /index.php/v4/remotes/<brand>/<device> {"<codeset number>": {"<label>": {"frequency", "code"}}}
 *   POST /v4/comments (is_useful, comment)      200; the form is kept in comments and printed
 * An unknown brand or device gives 404. start() points TC_REMOTES_URL and TC_COMMENTS_URL at it.
 */
package com.ir.totalcontroller.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RemotesServer {
	public static final List<Map<String, String>> comments = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static HttpServer server;
	private static int port;

	/** Starts the server once (again on the same port after stop()) and returns its base URL. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			final JSONObject remotes = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/remotes.json")), StandardCharsets.UTF_8));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			port = server.getAddress().getPort();
			server.createContext("/index.php/v4/remotes/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String path = exchange.getRequestURI().getPath().substring("/index.php/v4/remotes/".length());
					String[] names = path.isEmpty() ? new String[0] : path.split("/");
					Object answer = names.length <= 2 ? remotes : null;
					for (String name : names)
						answer = answer instanceof JSONObject ? ((JSONObject) answer).opt(name) : null;
					if (answer instanceof JSONObject)
						send(exchange, 200, names.length == 2 ? answer.toString() : ((JSONObject) answer).names().toString());
					else
						send(exchange, 404, "not found");
				}
			});
			server.createContext("/v4/comments", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					Map<String, String> form = new LinkedHashMap<String, String>();
					String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					for (String pair : body.split("&")) {
						String[] kv = pair.split("=", 2);
						form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
					}
					comments.add(form);
					System.out.println("comments server received " + form);
					send(exchange, 200, "ok");
				}
			});
			server.start();
		}
		String base = "http://127.0.0.1:" + port;
		System.setProperty("TC_REMOTES_URL", base + "/index.php/v4/remotes/");
		System.setProperty("TC_COMMENTS_URL", base + "/v4/comments");
		return base;
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
