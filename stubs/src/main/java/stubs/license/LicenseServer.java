package stubs.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the licence issuer's activation server. It listens on this machine only and refuses
 * every request (HTTP 403): it issues no activation, confirms none and judges no serial number.
 * <p>
 * Run {@code java -cp stubs.jar stubs.license.LicenseServer [port]} and start the program with
 * {@code -Delvera.activation.url=<the printed address>}.
 */
public final class LicenseServer implements AutoCloseable {

	private static final byte[] REFUSAL = "The serial number is not accepted.".getBytes(StandardCharsets.UTF_8);

	private final HttpServer server;

	/**
	 * Starts the server.
	 * @param port the port, 0 for any free one
	 * @throws IOException if the port cannot be bound
	 */
	public LicenseServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				in.readAllBytes();
			}
			exchange.sendResponseHeaders(403, REFUSAL.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(REFUSAL);
			}
		});
		server.start();
	}

	/**
	 * @return the address to set as {@code elvera.activation.url}
	 */
	public String getActionURL() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/activation";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		LicenseServer server = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println(server.getActionURL());
	}
}
