package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * The pause button icon: two bars in one colour (lighter when disabled).
 */
public class PauseIcon implements Icon {
	private static final int SIZE = 12;
	private final Color color;

	public PauseIcon(Color color) {
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics graphics, int x, int y) {
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c == null || c.isEnabled() ? color : Color.LIGHT_GRAY);
		g.fillRect(x + 2, y + 1, 3, SIZE - 2);
		g.fillRect(x + SIZE - 5, y + 1, 3, SIZE - 2);
		g.dispose();
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}
