package jp.elvera.ui.analysis.setup;

/**
 * One step of a normalization process: the label of a normalize plug-in and its parameter
 * string (null or empty for the plug-in's defaults).
 */
public class NormalizeParameter {

	private final String name;

	private final String parameter;

	public NormalizeParameter(String name, String parameter) {
		this.name = name;
		this.parameter = parameter;
	}

	public String getName() {
		return name;
	}

	public String getParameter() {
		return parameter;
	}
}
