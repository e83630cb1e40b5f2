package jp.elvera.framework.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextArea;

/**
 * A text area that shows a grey hint while it is empty. The hint is only painted: getText() stays
 * empty.
 */
public class PlaceholderTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	private final String placeholder;

	public PlaceholderTextArea(String placeholder) {
		super();
		this.placeholder = placeholder;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (placeholder == null || !getText().isEmpty()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(PlaceholderTextField.PLACEHOLDER_COLOR);
			g2.setFont(getFont());
			Insets insets = getInsets();
			g2.drawString(placeholder, insets.left, insets.top + g2.getFontMetrics().getAscent());
		} finally {
			g2.dispose();
		}
	}
}
