package jp.elvera.framework.rnaseq.ui;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The resume button icon: a triangle pointing right in one colour (lighter when disabled).
 */
public class ResumeIcon extends SolidIcon {

	public ResumeIcon(Color color) {
		super(color);
	}

	@Override
	void fill(Graphics2D g, int x, int y) {
		g.fillPolygon(new int[] {x + 2, x + SIZE - 1, x + 2}, new int[] {y + 1, y + SIZE / 2, y + SIZE - 1}, 3);
	}
}
