package jp.elvera.ui.analysis.setup;

import java.util.ArrayList;
import java.util.List;

/**
 * A named normalization process: the ordered normalize plug-ins with their parameters, for one-
 * or two-color data (color 0 stands for either).
 */
public class NormalizationProcess {

	private String id;

	private String name;

	private int color;

	private final List<NormalizeParameter> parameterList = new ArrayList<NormalizeParameter>();

	/**
	 * @param id process ID, or null for a process that is not stored yet
	 * @param name process name
	 * @param color 1 for one-color, 2 for two-color data, 0 for both
	 */
	public NormalizationProcess(String id, String name, int color) {
		this.id = id;
		this.name = name;
		this.color = color;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * @return the live list of plug-in names and parameters, in execution order
	 */
	public List<NormalizeParameter> getParameterList() {
		return parameterList;
	}

	/**
	 * The name is what combo boxes and tables show.
	 */
	@Override
	public String toString() {
		return name;
	}
}
