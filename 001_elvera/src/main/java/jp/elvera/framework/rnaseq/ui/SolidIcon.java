package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A square button icon drawn in one colour (lighter when disabled); the subclasses fill its shape.
 */
abstract class SolidIcon implements Icon {
	static final int SIZE = 12;
	private final Color color;

	SolidIcon(Color color) {
		this.color = color;
	}

	/**
	 * Fills the shape at x, y with the colour that the graphics holds.
	 */
	abstract void fill(Graphics2D g, int x, int y);

	@Override
	public void paintIcon(Component c, Graphics graphics, int x, int y) {
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c == null || c.isEnabled() ? color : Color.LIGHT_GRAY);
		fill(g, x, y);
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
