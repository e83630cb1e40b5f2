package stubs.license;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import stubs.LoopbackHttpServer;

/**
 * Stand-in for the licence issuer's activation server. It listens on this machine only and refuses
 * every request (HTTP 403): it issues no activation, confirms none and judges no serial number.
 * <p>
 * Run {@code java -cp stubs.jar stubs.license.LicenseServer [port]} and start the program with
 * {@code -Delvera.activation.url=<the printed address>}.
 */
public final class LicenseServer extends LoopbackHttpServer {

	private static final byte[] REFUSAL = "The serial number is not accepted.".getBytes(StandardCharsets.UTF_8);

	/**
	 * Starts the server.
	 * @param port the port, 0 for any free one
	 * @throws IOException if the port cannot be bound
	 */
	public LicenseServer(int port) throws IOException {
		super(port);
		server.createContext("/", exchange -> send(exchange, 403, REFUSAL, null, null));
	}

	/**
	 * @return the address to set as {@code elvera.activation.url}
	 */
	public String getActionURL() {
		return url("/activation");
	}

	public static void main(String[] args) throws IOException {
		LicenseServer server = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println(server.getActionURL());
	}
}
