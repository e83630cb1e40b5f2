package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * The resume button icon: a triangle pointing right in one colour (lighter when disabled).
 */
public class ResumeIcon implements Icon {
	private static final int SIZE = 12;
	private final Color color;

	public ResumeIcon(Color color) {
		this.color = color;
	}

	@Override
	public void paintIcon(Component c, Graphics graphics, int x, int y) {
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c == null || c.isEnabled() ? color : Color.LIGHT_GRAY);
		g.fillPolygon(new int[] {x + 2, x + SIZE - 1, x + 2}, new int[] {y + 1, y + SIZE / 2, y + SIZE - 1}, 3);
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
