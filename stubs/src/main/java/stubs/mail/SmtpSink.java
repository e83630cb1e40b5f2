package stubs.mail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the mail server that receives crash reports: a small SMTP server on this machine
 * that accepts every message (HELO/EHLO, MAIL, RCPT, DATA, RSET, NOOP, QUIT; no authentication, no
 * TLS) and keeps it, as sent, in memory and, when a folder is given, as {@code message-N.eml}
 * there. It relays nothing.
 * <p>
 * Run {@code java -cp stubs.jar stubs.mail.SmtpSink [port [folder]]} and start the program with
 * {@code -Delvera.crashreport.smtp.host=127.0.0.1 -Delvera.crashreport.smtp.port=<port>}.
 */
public final class SmtpSink implements AutoCloseable {

	private final ServerSocket serverSocket;
	private final Path folder;
	private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
	private int count;

	/**
	 * Starts the server.
	 * @param port the port, 0 for any free one
	 * @param folder the folder the messages are written to, or null
	 * @throws IOException if the port cannot be bound
	 */
	public SmtpSink(int port, Path folder) throws IOException {
		this.folder = folder;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "smtp-sink");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/**
	 * @return the port the server listens on
	 */
	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Waits for the next received message.
	 * @param seconds how long to wait
	 * @return the message as sent (headers and body), or null when none came in time
	 * @throws InterruptedException if interrupted while waiting
	 */
	public String poll(long seconds) throws InterruptedException {
		return messages.poll(seconds, TimeUnit.SECONDS);
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread session = new Thread(() -> serve(socket), "smtp-sink-session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				OutputStream out = s.getOutputStream()) {
			reply(out, "220 localhost SMTP sink");
			String line;
			while ((line = in.readLine()) != null) {
				String command = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
				switch (command) {
				case "HELO":
				case "EHLO":
					reply(out, "250 localhost");
					break;
				case "MAIL":
				case "RCPT":
				case "RSET":
				case "NOOP":
					reply(out, "250 OK");
					break;
				case "DATA":
					reply(out, "354 End data with <CR><LF>.<CR><LF>");
					store(readData(in));
					reply(out, "250 OK: queued");
					break;
				case "QUIT":
					reply(out, "221 Bye");
					return;
				default:
					reply(out, "502 Command not implemented");
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Reads the message up to the line ".", undoing the dot-stuffing. */
	private static String readData(BufferedReader in) throws IOException {
		List<String> lines = new ArrayList<>();
		String line;
		while ((line = in.readLine()) != null && !".".equals(line)) {
			lines.add(line.startsWith(".") ? line.substring(1) : line);
		}
		return String.join("\r\n", lines) + "\r\n";
	}

	private synchronized void store(String message) throws IOException {
		count++;
		if (folder != null) {
			Files.createDirectories(folder);
			Files.write(folder.resolve("message-" + count + ".eml"), message.getBytes(StandardCharsets.ISO_8859_1));
		}
		messages.add(message);
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		SmtpSink sink = new SmtpSink(args.length > 0 ? Integer.parseInt(args[0]) : 2525,
				args.length > 1 ? Paths.get(args[1]) : Paths.get("mails"));
		System.out.println("SMTP sink on 127.0.0.1:" + sink.getPort());
		// the session threads are daemons: keep the program running
		Thread.currentThread().join();
	}
}
