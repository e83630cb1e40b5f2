package jp.elvera.ui.analysis.windows;

import java.util.EventListener;

/**
 * Selection listener for venn-diagram.
 * 
 */
public interface VennDiagramSelectionListener extends EventListener {

	/**
	 * Called when the selection has changed.
	 */
	void fireSelectionChanged();
}
