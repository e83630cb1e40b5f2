package jp.elvera.ui.analysis.setup;

/**
 * Interface which initiate the method to be called when NormalizationProcess list changed.
 * 
 */
public interface NormalizationProcessListener {

	/**
	 * Notify when NormalizationProcess list changed.
	 * 
	 */
	public void porcessChanged();
}
