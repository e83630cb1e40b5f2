package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The stop button icon: a square in one colour (lighter when disabled).
 */
public class StopIcon extends SolidIcon {

	public StopIcon(Color color) {
		super(color);
	}

	@Override
	void fill(Graphics2D g, int x, int y) {
		g.fillRect(x + 2, y + 2, SIZE - 4, SIZE - 4);
	}
}
