package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * What the stand-in HTTP servers share: an HTTP server on the loopback address, started when
 * constructed (the subclass then adds its contexts) and stopped by {@link #close()}, its address,
 * and the helper that answers a request with a body.
 */
public abstract class LoopbackHttpServer implements AutoCloseable {

	protected final HttpServer server;

	/**
	 * Starts the server.
	 * @param port the port, 0 for any free one
	 * @throws IOException if the port cannot be bound
	 */
	protected LoopbackHttpServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.start();
	}

	/**
	 * @param path the path, starting with "/"
	 * @return http://HOST:PORT followed by the path
	 */
	protected String url(String path) {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/**
	 * Reads the rest of the request and answers it; an empty body is sent as no body.
	 * @param type the Content-Type, or null for none
	 * @param attachment the file name of a Content-Disposition attachment, or null for none
	 */
	protected static void send(HttpExchange exchange, int status, byte[] body, String type, String attachment)
			throws IOException {
		try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
			in.readAllBytes();
			if (type != null) {
				exchange.getResponseHeaders().set("Content-Type", type);
			}
			if (attachment != null) {
				exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + attachment);
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			out.write(body);
		}
	}
}
