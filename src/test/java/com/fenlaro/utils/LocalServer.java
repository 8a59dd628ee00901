/*
 * Runs an HTTP server on the loopback address that answers each request path from the files map:
 * 200 with the stored bytes, or 404 with no body. Tests fill files before or between requests,
 * build addresses from url and stop server when done. read loads a file by a path relative to the
 * working folder.
 */
package com.fenlaro.utils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

// the stand-in more-games server: an HTTP server on this machine that serves the files it is given
public final class LocalServer {
	public final HttpServer server;
	public final String url;
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, which url then records.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A length of -1 tells HttpServer that no body follows the 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			// Closing here also ends a 404 exchange, where no body stream was opened.
			exchange.close();
		});
		server.start();
	}

	public static byte[] read(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}

	// the sample list of stubs/ at /list.xml, naming its icons on this server
	public LocalServer serveSampleList() throws IOException {
		String list = new String(read("stubs/moregames/list.xml"), StandardCharsets.UTF_8);
		files.put("/list.xml", list.replace("${server}", url).getBytes(StandardCharsets.UTF_8));
		files.put("/game1.png", read("src/main/assets/moregames/img/game1.png"));
		files.put("/game2.png", read("src/main/assets/moregames/img/game2.png"));
		return this;
	}
}
