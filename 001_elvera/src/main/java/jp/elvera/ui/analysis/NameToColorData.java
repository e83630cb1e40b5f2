package jp.elvera.ui.analysis;

import java.awt.Color;

/**
 * A name with the color it is drawn in.
 */
public class NameToColorData {

	private final String name;

	private final Color color;

	public NameToColorData(String name, Color color) {
		this.name = name;
		this.color = color;
	}
}
