package stubs.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.LoopbackHttpServer;

/**
 * Stand-in for the web server of the public property list DTD, which the host identifier checks
 * with a HEAD request before it parses system_profiler output, and which the parser then reads.
 * It answers HEAD and GET of any {@code *.dtd} path on this machine with a DTD of the property
 * list format, and 404 otherwise.
 * <p>
 * Run {@code java -cp stubs.jar stubs.host.PlistDtdServer [port]}; start the program with
 * {@code -Delvera.plist.dtd.url=<the printed address>} and {@link SystemProfiler}'s
 * {@code --dtd <the printed address>}.
 */
public final class PlistDtdServer extends LoopbackHttpServer {

	private static final byte[] DTD = String.join("\n",
			"<!ENTITY % plistObject \"(array | data | date | dict | real | integer | string | true | false)\">",
			"<!ELEMENT plist %plistObject;>",
			"<!ATTLIST plist version CDATA \"1.0\">",
			"<!ELEMENT array (%plistObject;)*>",
			"<!ELEMENT dict (key, %plistObject;)*>",
			"<!ELEMENT key (#PCDATA)>",
			"<!ELEMENT string (#PCDATA)>",
			"<!ELEMENT data (#PCDATA)>",
			"<!ELEMENT date (#PCDATA)>",
			"<!ELEMENT real (#PCDATA)>",
			"<!ELEMENT integer (#PCDATA)>",
			"<!ELEMENT true EMPTY>",
			"<!ELEMENT false EMPTY>",
			"").getBytes(StandardCharsets.UTF_8);

	private final List<String> requests = new CopyOnWriteArrayList<>();

	/**
	 * Starts the server.
	 * @param port the port, 0 for any free one
	 * @throws IOException if the port cannot be bound
	 */
	public PlistDtdServer(int port) throws IOException {
		super(port);
		server.createContext("/", exchange -> {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			requests.add(method + " " + path);
			if (!path.endsWith(".dtd") || !("GET".equals(method) || "HEAD".equals(method))) {
				send(exchange, 404, new byte[0], null, null);
			} else {
				send(exchange, 200, "HEAD".equals(method) ? new byte[0] : DTD, "application/xml-dtd", null);
			}
		});
	}

	/**
	 * @return the DTD's address, for {@code elvera.plist.dtd.url} and {@code --dtd}
	 */
	public String getDtdURL() {
		return url("/DTDs/PropertyList-1.0.dtd");
	}

	/**
	 * @return the requests received so far, as "METHOD path"
	 */
	public List<String> getRequests() {
		return requests;
	}

	public static void main(String[] args) throws IOException {
		PlistDtdServer server = new PlistDtdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8767);
		System.out.println(server.getDtdURL());
	}
}
