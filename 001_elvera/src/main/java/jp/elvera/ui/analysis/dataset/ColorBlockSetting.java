package jp.elvera.ui.analysis.dataset;

import java.awt.Color;

/**
 * The two colors of a color block cell: the block is shaded from the start color at the top to
 * the end color at the bottom.
 */
public class ColorBlockSetting {

	private final Color startColor;

	private final Color endColor;

	public ColorBlockSetting(Color startColor, Color endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public Color getStartColor() {
		return startColor;
	}

	public Color getEndColor() {
		return endColor;
	}
}
