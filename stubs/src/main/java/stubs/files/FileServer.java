package stubs.files;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.LoopbackHttpServer;

/**
 * Stand-in for the outside hosts of the kallisto reference download (the index archive host and
 * the Ensembl GTF host): a plain HTTP server on the loopback address that serves the files of one
 * folder, by their path below it. Tries and tests point the download settings
 * elvera.kallisto.indexBaseUrl and elvera.kallisto.gtfBaseUrl at {@link #baseUrl()}.
 *
 * <p>Command line: {@code java -cp stubs.jar stubs.files.FileServer FOLDER [PORT]} (port 0 picks
 * a free one; the base URL is printed).
 */
public final class FileServer extends LoopbackHttpServer {
	private final Path root;

	/**
	 * Starts serving the folder on 127.0.0.1 at the port (0 for any free port).
	 */
	public FileServer(Path root, int port) throws IOException {
		super(port);
		this.root = root.toAbsolutePath().normalize();
		server.createContext("/", this::serve);
	}

	/**
	 * http://127.0.0.1:PORT/ — the URL of the served folder.
	 */
	public String baseUrl() {
		return url("/");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try (exchange) {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(root) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, Files.size(file));
			try (InputStream input = Files.newInputStream(file); OutputStream output = exchange.getResponseBody()) {
				input.transferTo(output);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		FileServer server = new FileServer(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(server.baseUrl());
	}
}
