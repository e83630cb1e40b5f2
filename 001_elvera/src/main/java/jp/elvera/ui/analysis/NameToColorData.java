package jp.elvera.ui.analysis;

import java.awt.Color;

/**
 * A name with the color it is drawn in.
 */
public class NameToColorData {

	/**
	 * The name and color are not kept: nothing reads them.
	 */
	public NameToColorData(String name, Color color) {
	}
}
