// Stand-in for the recovery-mail server: a POST with the form fields email and password delivers the password mail into a local mailbox folder and answers {"response":"success"}.
package com.stubs.mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Run: java com.stubs.mail.MailServer [port] [mailbox] (defaults 8025, ./mailbox); point the app's
 * "mailServerUrl" setting at http://127.0.0.1:8025/ . Each mail is one .eml file in the mailbox.
 */
public class MailServer {
	private static final AtomicInteger count = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
		File mailbox = new File(args.length > 1 ? args[1] : "mailbox");
		start(port, mailbox);
		System.out.println("Mail server on http://127.0.0.1:" + port + "/ delivering to " + mailbox.getAbsolutePath());
	}

	/** Starts the server on port (0 picks a free one: see getAddress()); stop() it when done. */
	public static HttpServer start(int port, final File mailbox) throws IOException {
		mailbox.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = new HashMap<>();
				Scanner form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				if ("POST".equals(exchange.getRequestMethod()) && form.hasNext())
					for (String pair : form.next().split("&")) {
						int eq = pair.indexOf('=');
						if (eq > 0)
							params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				String email = params.get("email"), password = params.get("password");
				boolean ok = email != null && !email.isEmpty() && password != null;
				if (ok) {
					String mail = "To: " + email + "\r\nFrom: no-reply@localhost\r\nSubject: Your password"
							+ "\r\nDate: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now())
							+ "\r\n\r\nYou asked for the password of your vault.\r\nYour password is: " + password + "\r\n";
					File file = new File(mailbox, System.currentTimeMillis() + "-" + count.incrementAndGet() + ".eml");
					Files.write(file.toPath(), mail.getBytes(StandardCharsets.UTF_8));
				}
				byte[] body = ("{\"response\":\"" + (ok ? "success" : "failure") + "\"}").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(ok ? 200 : 400, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
