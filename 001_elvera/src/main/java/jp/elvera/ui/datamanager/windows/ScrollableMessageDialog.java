/*
 * Shows a document-modal dialog with a fixed header text at the top, a scrollable read-only body
 * in the centre and a Close button at the bottom. The body comes from the constructor, and
 * setObjectList can replace it by formatting each object as "[object]" on its own line. The Close
 * button, releasing Enter or Escape while the button has focus, and the window's close control all
 * dispose the dialog. The dialog starts at 360 by 240 pixels, and a later pack keeps that size
 * because the preferred size is set to the same dimension.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class ScrollableMessageDialog extends JDialog {
	private static final Logger LOGGER = Logger.getLogger(ScrollableMessageDialog.class.getName());
	static {
		// Level.ALL lets the fine and finer messages pass this logger; whether they are printed
		// still depends on the handlers.
		LOGGER.setLevel(Level.ALL);
	}

	/**
	 * component sizes
	 */
	private final int DEFAULT_WIDHT = 360;
	private final int DEFAULT_HEIGHT = 240;
	private final int MARGIN = 8;

	/**
	 * components
	 */
	private JTextPane header;
	private JTextArea textArea;
	private JButton closeButton;
	private List<Object> objectList;

	/**
	 * The header is fixed once the dialog is built, while bodyMessage is replaced by
	 * setObjectList.
	 */
	private final String headerMessage;
	private String bodyMessage;


	/**
	 * constructors
	 */
	public ScrollableMessageDialog() {
		this(null, "Message", "", "");
	}

	public ScrollableMessageDialog(JFrame owner, String title, String header) {
		this(owner, title, header, "");
	}

	public ScrollableMessageDialog(JFrame owner, String title, String header, String body) {
		super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);

		headerMessage = header;
		bodyMessage = body;
		setTitle(title);

		// initialize reads headerMessage and bodyMessage, so it must run after both are assigned.
		initialize();
	}

	private void initialize() {
		// ----- base panel -----
		JPanel basePanel = new JPanel();
		basePanel.setLayout(new BorderLayout());
		basePanel.setBorder(new EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
		getContentPane().add(basePanel);

		// ----- header  -----
		header = new JTextPane();
		header.setText(headerMessage);
		header.setEditable(false);
		// A non-opaque header shows the dialog background, so it looks like a label rather than an
		// edit field.
		header.setOpaque(false);
		header.setBorder(new EmptyBorder(0, 0, MARGIN, 0));
		header.setFocusable(false);
		basePanel.add(header, BorderLayout.NORTH);

		// ----- text area -----
		textArea = new JTextArea(bodyMessage);
		textArea.setEditable(false);
		textArea.setOpaque(false);
		// The header and text area cannot take focus, which leaves focus to the Close button,
		// whose key listener handles Enter and Escape.
		textArea.setFocusable(false);
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		basePanel.add(scrollPane, BorderLayout.CENTER);

		// ----- button -----
		JPanel buttonPanel = new JPanel();
		// In a vertical BoxLayout, RIGHT_ALIGNMENT on the button places it at the right edge of
		// the panel.
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.setBorder(new EmptyBorder(MARGIN, 0, 0, 0));
		basePanel.add(buttonPanel, BorderLayout.SOUTH);
		closeButton = new JButton("Close");
		closeButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
		closeButton.setFocusable(true);
		buttonPanel.add(closeButton);

		// ----- listener -----
		installListener();

		// ----- window -----
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// ----- default size -----
		Dimension d = new Dimension(DEFAULT_WIDHT, DEFAULT_HEIGHT);
		setSize(d);
		// Setting the preferred size as well makes pack() keep 360x240 instead of growing to fit a
		// long body, such as the 10000 lines in main.
		setPreferredSize(d);
	}

	private void installListener() {

		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		// Because the listener is on the button, Enter and Escape act only while the button has
		// focus.
		closeButton.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				int keyCode = e.getKeyCode();
				// Enter goes through doClick, so it fires the same action listener as a mouse
				// click and reaches close().
				if (keyCode == KeyEvent.VK_ENTER) {
					// Enter
					closeButton.doClick();
				} else if (keyCode == KeyEvent.VK_ESCAPE) {
					// ESC
					close();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
	}

	public void setObjectList(List<Object> objectList) {
		LOGGER.finer("in");

		this.objectList = objectList;
		// For a null or empty list, buildBodyMessage returns null, which is passed on to the text
		// area as the new body.
		bodyMessage = buildBodyMessage();
		textArea.setText(bodyMessage);
		LOGGER.fine("body=" + bodyMessage);
	}

	/**
	 * build message from object list.
	 * @return String
	 */
	private String buildBodyMessage() {
		LOGGER.finer("in");

		if (objectList == null || objectList.size() == 0) {
			LOGGER.warning("no objects");
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : objectList) {
			// For a list holding A and B this builds "[A]\n[B]\n", and trim removes the final
			// newline, giving "[A]\n[B]".
			sb.append("[").append(o).append("]\n");
		}
		return sb.toString().trim();
	}

	private void close() {
		// The dialog is hidden before it is disposed, so a modal setVisible(true) call returns and
		// its resources are released.
		setVisible(false);
		dispose();
	}

	/**
	 * test
	 * @param args
	 */
	public static void main(String[] args) {
		StringBuilder header = new StringBuilder();
		header.append("The following Samples are involved in one or more Series.\n");
		header.append("Please remove such Series before.");

		StringBuilder sb = new StringBuilder();
		// Ten thousand short lines are enough to need the vertical scrollbar.
		for (int i = 0; i < 10000; i++) {
			sb.append("hoge").append(i).append("\n");
		}

		ScrollableMessageDialog dialog =
				new ScrollableMessageDialog(null, "title",
						header.toString(),
						sb.toString().trim());
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}
}
