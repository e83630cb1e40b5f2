/*
 * Holds a parameter name, a value and a colour, set once in the constructor and read only through
 * getters.
 */
package jp.elvera.ui.analysis.information;

import java.awt.Color;

public class InformationParamColor {

	private String paramater;

	private String value;

	private Color color;

	public InformationParamColor(String paramater, String value, Color color) {
		this.paramater = paramater;
		this.value = value;
		this.color = color;
	}

	public String getParamater() {
		return paramater;
	}

	public String getValue() {
		return value;
	}

	public Color getColor() {
		return color;
	}

}
