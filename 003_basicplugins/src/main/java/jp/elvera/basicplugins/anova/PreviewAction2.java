package jp.elvera.basicplugins.anova;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;

/**
 * Selects the measurements whose correlation is within the thresholds
 */
class PreviewAction2 extends AbstractAction {
	/** original plugin */
	final FindSimilarPatternsPlugin owner;

	/**
	 * Constructor
	 * @param owner original plugin
	 */
	public PreviewAction2(final FindSimilarPatternsPlugin owner) {
		super("Preview");
		this.owner = owner;
		// Enabled by refreshResults only once at least one measurement passes the thresholds.
		this.setEnabled(false);
	}

	/**
	 * Sets the filtered measurements as the selection of the selected series
	 */
	public void actionPerformed(ActionEvent event) {
		if (this.owner.filteredCorrelations == null) {
			return;
		}
		final ISeries series = SubioPlatform.getInstance().getSeriesManager()
				.getSelectedElement();
		if (series == null) {
			return;
		}
		// Replaces the series selection with the passed ids; the ids compared against stay as they
		// were when the dialog opened.
		series.getMeasurementSelectionModel().setSelection(this.owner.filteredCorrelations.keySet());
	}
}
