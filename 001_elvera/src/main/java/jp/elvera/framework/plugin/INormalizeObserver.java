package jp.elvera.framework.plugin;

/**
 * Told by a normalize plug-in when the user changes its parameters.
 */
public interface INormalizeObserver {

	/**
	 * Called after a parameter of the plug-in has changed.
	 */
	void parameterChanged();
}
