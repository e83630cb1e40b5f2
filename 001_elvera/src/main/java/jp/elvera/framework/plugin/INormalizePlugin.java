package jp.elvera.framework.plugin;

/**
 * A normalisation step of the setup series process. {@link #execute(Object)} takes the
 * {@code ISampleSignalMap} to normalise in place.
 */
public interface INormalizePlugin extends IPlugin {

	/**
	 * The list of the setup tab the plug-in is offered in.
	 */
	enum Category {
		PREPROCESS, STANDARDIZATION, MAKING_RATIO
	}

	/**
	 * The kind of series the plug-in applies to.
	 */
	enum ExperimentType {
		ONECOLOR, TWOCOLOR, BOTH
	}

	/**
	 * Gets the category of this plug-in.
	 * @return the category
	 */
	Category getCategory();

	/**
	 * Gets the kind of series this plug-in applies to.
	 * @return the experiment type
	 */
	ExperimentType getExperimentType();

	/**
	 * Gets the current parameters as a string that {@link #setParameter(String)} takes back.
	 * @return the parameters
	 */
	String getParameter();

	/**
	 * Sets the parameters from a string made by {@link #getParameter()}.
	 * @param parameter the parameters
	 */
	void setParameter(String parameter);

	/**
	 * Puts the parameters back to their defaults.
	 */
	void resetParameter();

	/**
	 * Sets the observer told of parameter changes.
	 * @param observer the observer
	 */
	void setNormalizeObserver(INormalizeObserver observer);
}
