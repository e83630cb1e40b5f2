package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The pause button icon: two bars in one colour (lighter when disabled).
 */
public class PauseIcon extends SolidIcon {

	public PauseIcon(Color color) {
		super(color);
	}

	@Override
	void fill(Graphics2D g, int x, int y) {
		g.fillRect(x + 2, y + 1, 3, SIZE - 2);
		g.fillRect(x + SIZE - 5, y + 1, 3, SIZE - 2);
	}
}
