// Stands in for the REST profile data service (the server side of fr.cnrs.liris.ds) at
// http://127.0.0.1:9090/ds/ProfileService, with the single method "profile".
package org.renritia.hadas.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves data/profiles.txt (one JSON object per line, read from the working directory).
 * GET /ds/ProfileService gives the description
 * {"methods":[{"name":"profile","input":["nickname"],"output":["profile"]}]}.
 * POST /ds/ProfileService/profile with body ["nick"] gives [["<profile members>"], ...]: one
 * single-field tuple per matching line, holding the line's JSON text without its braces.
 * An unknown method gives 404, a body that is not a one-element JSON array gives 400.
 */
public class ProfileRESTServer {

	public static final String PATH = "/ds/ProfileService";

	private static boolean started = false;
	private static List<String> profiles;

	public static synchronized void start() {
		if (started)
			return;
		try {
			profiles = new ArrayList<String>();
			for (String line : Files.readAllLines(Paths.get("data/profiles.txt"), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty())
					profiles.add(line.trim());
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
			server.createContext(PATH, ProfileRESTServer::handle);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		started = true;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring(PATH.length()).replaceAll("^/+|/+$", "");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (method.isEmpty()) {
			JSONObject profile = new JSONObject().put("name", "profile")
					.put("input", new JSONArray().put("nickname"))
					.put("output", new JSONArray().put("profile"));
			reply(ex, 200, new JSONObject().put("methods", new JSONArray().put(profile)).toString());
			return;
		}
		if (!method.equals("profile")) {
			reply(ex, 404, "no method " + method);
			return;
		}
		JSONArray args;
		try {
			args = new JSONArray(body);
		} catch (JSONException e) {
			reply(ex, 400, "body must be a JSON array of arguments");
			return;
		}
		if (args.length() != 1) {
			reply(ex, 400, "profile takes 1 argument (nickname), got " + args.length());
			return;
		}
		String nickname = String.valueOf(args.get(0));
		JSONArray result = new JSONArray();
		for (String line : profiles)
			if (nickname.equals(new JSONObject(line).optString("nickname")))
				result.put(new JSONArray().put(line.substring(1, line.length() - 1)));
		reply(ex, 200, result.toString());
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
