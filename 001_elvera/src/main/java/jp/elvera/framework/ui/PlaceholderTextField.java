package jp.elvera.framework.ui;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.text.JTextComponent;

/**
 * A text field that shows a grey hint while it is empty. The hint is only painted: getText()
 * stays empty.
 */
public class PlaceholderTextField extends YappyTextField {

	private static final long serialVersionUID = 1L;

	private final String placeholder;

	public PlaceholderTextField(String placeholder) {
		super();
		this.placeholder = placeholder;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		paintPlaceholder(this, g, placeholder, true);
	}

	/**
	 * Paints the hint of an empty text component in the grey of PlaceholderLabel, at the left
	 * inset: centred in the height (a field) or below the top inset (an area).
	 */
	static void paintPlaceholder(JTextComponent component, Graphics g, String placeholder, boolean centred) {
		if (placeholder == null || !component.getText().isEmpty()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(PlaceholderLabel.PLACEHOLDER_COLOR);
			g2.setFont(component.getFont());
			Insets insets = component.getInsets();
			FontMetrics metrics = g2.getFontMetrics();
			int top = centred ? (component.getHeight() - metrics.getHeight()) / 2 : insets.top;
			g2.drawString(placeholder, insets.left, top + metrics.getAscent());
		} finally {
			g2.dispose();
		}
	}
}
