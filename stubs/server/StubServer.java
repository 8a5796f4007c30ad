// Stand-in for the offers and push registration servers, for runs and tests on this machine.
// Start it as `java stubs/server/StubServer.java <port>` from the project's root.
// GET /api/a.php answers the offers list in offers.json beside this file; POST /register records
// the posted regId and answers 200, or 400 when regId is missing.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
	public final List<String> registered = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public StubServer(int port) throws IOException {
		byte[] offers = Files.readAllBytes(Paths.get("stubs/server/offers.json"));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/api/a.php", ex -> answer(ex, 200, offers));
		server.createContext("/register", this::register);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void register(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.startsWith("regId=") && pair.length() > 6) {
				registered.add(URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8));
				answer(ex, 200, new byte[0]);
				return;
			}
		}
		answer(ex, 400, new byte[0]);
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(Integer.parseInt(args[0]));
		System.out.println("StubServer listening on localhost:" + s.port());
	}
}
