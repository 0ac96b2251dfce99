// Stand-in for the lock-screen themes server: GET /<list> answers a JSON array of the image file names in a folder, GET /<list>/<name> the file.
package com.stubs.themes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Run: java com.stubs.themes.ThemesServer [port] [folder] (defaults 8765, ./themes); the app reads
 * it at the "themesServerUrl" setting (default http://127.0.0.1:8765), list "applock".
 */
public class ThemesServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File folder = new File(args.length > 1 ? args[1] : "themes");
		folder.mkdirs();
		start(port, folder);
		System.out.println("Themes server on http://127.0.0.1:" + port + " serving " + folder.getAbsolutePath());
	}

	/** Starts serving folder on port (0 picks a free one: see getAddress()); stop() it when done. */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
				byte[] body;
				String type;
				if (parts.length <= 1) {
					StringBuilder json = new StringBuilder("[");
					String[] names = folder.list();
					Arrays.sort(names);
					for (String name : names) {
						if (!name.matches("(?i).+\\.(jpe?g|png)") || !new File(folder, name).isFile())
							continue;
						json.append(json.length() > 1 ? "," : "").append('"')
								.append(name.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
					}
					body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
					type = "application/json";
				} else {
					File file = new File(folder, parts[parts.length - 1]);
					if (!file.isFile()) {
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
						return;
					}
					body = Files.readAllBytes(file.toPath());
					type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
				}
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
