/*
 * Lists three correlation measures, each with a display name that toString also returns; get finds
 * a constant by that display name.
 */
package jp.elvera.framework.model;

public enum CorrelationsMethod {
	PEARSON("Pearson Correlation"), UNCENTERED("Uncentered Correlation"), SPEARMAN(
			"Spearman Correlation");
	private String name;

	private CorrelationsMethod(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The match ignores case and uses the display name only: get("pearson correlation") returns
	 * PEARSON, while get("PEARSON") and null input both return null.
	 */
	public static CorrelationsMethod get(String name) {
		if (name == null) {
			return null;
		} else {
			for (CorrelationsMethod method : values()) {
				if (method.name.toUpperCase().equals(name.toUpperCase())) {
					return method;
				}
			}
			return null;
		}
	}

}
