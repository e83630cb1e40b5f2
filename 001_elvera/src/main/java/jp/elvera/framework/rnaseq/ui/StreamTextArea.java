package jp.elvera.framework.rnaseq.ui;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A text area that an output stream writes into: each complete line is appended on the event
 * thread.
 */
public class StreamTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	public StreamTextArea(int rows, int columns) {
		super(rows, columns);
	}

	/**
	 * A new stream appending UTF-8 text to this area line by line.
	 */
	public OutputStream getOutputStream() {
		return new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) {
				line.write(b);
				if (b == '\n') {
					flush();
				}
			}

			@Override
			public synchronized void flush() {
				if (line.size() == 0) {
					return;
				}
				String text = line.toString(StandardCharsets.UTF_8);
				line.reset();
				SwingUtilities.invokeLater(() -> {
					append(text);
					setCaretPosition(getDocument().getLength());
				});
			}
		};
	}
}
