package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

/**
 * A text field that shows a grey hint while it is empty. The hint is only painted: getText()
 * stays empty.
 */
public class PlaceholderTextField extends YappyTextField {

	private static final long serialVersionUID = 1L;

	static final Color PLACEHOLDER_COLOR = new Color(146, 146, 146);

	private final String placeholder;

	public PlaceholderTextField(String placeholder) {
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
			g2.setColor(PLACEHOLDER_COLOR);
			g2.setFont(getFont());
			Insets insets = getInsets();
			int y = (getHeight() - g2.getFontMetrics().getHeight()) / 2 + g2.getFontMetrics().getAscent();
			g2.drawString(placeholder, insets.left, y);
		} finally {
			g2.dispose();
		}
	}
}
