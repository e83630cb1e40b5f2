package stubs.updater;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;

import stubs.LoopbackHttpServer;

/**
 * Stand-in for the update service of the desktop program. On this machine it answers
 * {@code GET /products/desktop/updater.xml?platform=mac|arm_mac|win64} with
 * {@code <updater href=... version=... platform=.../>} for the version it is given, and serves
 * the given installer file at that href. Other platforms and paths get 404.
 * <p>
 * Run {@code java -cp stubs.jar stubs.updater.UpdateServer VERSION FILE [port]} and start the
 * program with {@code -Delvera.updater.url=<the printed address>}.
 */
public final class UpdateServer extends LoopbackHttpServer {

	private static final Set<String> PLATFORMS = Set.of("mac", "arm_mac", "win64");

	private final String version;
	private final Path file;

	/**
	 * Starts the server.
	 * @param port the port, 0 for any free one
	 * @param version the latest version to report, e.g. "1.22.5300"
	 * @param file the installer served for download
	 * @throws IOException if the port cannot be bound
	 */
	public UpdateServer(int port, String version, Path file) throws IOException {
		super(port);
		this.version = version;
		this.file = file;
		server.createContext("/products/desktop/updater.xml", this::property);
		server.createContext("/download/", this::download);
		server.createContext("/", exchange -> send(exchange, 404, new byte[0], "text/plain", null));
	}

	/**
	 * @return the base address, for {@code elvera.updater.url}
	 */
	public String getBaseURL() {
		return url("/");
	}

	private void property(HttpExchange exchange) throws IOException {
		String platform = null;
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("platform=")) {
					platform = pair.substring("platform=".length());
				}
			}
		}
		if (!PLATFORMS.contains(platform)) {
			send(exchange, 404, new byte[0], "text/plain", null);
			return;
		}
		String href = getBaseURL() + "download/" + platform + "/" + file.getFileName();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<updater href=\"" + escape(href) + "\" version=\""
				+ escape(version) + "\" platform=\"" + platform + "\"/>\n";
		send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8), "application/xml", null);
	}

	private void download(HttpExchange exchange) throws IOException {
		send(exchange, 200, Files.readAllBytes(file), "application/octet-stream", null);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: UpdateServer VERSION FILE [port]");
			System.exit(2);
		}
		UpdateServer server = new UpdateServer(args.length > 2 ? Integer.parseInt(args[2]) : 8768, args[0], Paths.get(args[1]));
		System.out.println(server.getBaseURL());
	}
}
