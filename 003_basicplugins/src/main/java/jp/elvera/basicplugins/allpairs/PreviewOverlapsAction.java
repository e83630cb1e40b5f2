/*
 * Collects the IDs of the panel's current overlap list into a set and passes that set to
 * replaceSelection on the measurement selection model of the series currently selected in the
 * platform's series manager.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;

final class PreviewOverlapsAction extends AbstractAction {
	
	final OverlapPanel overlapPanel;
	
	public PreviewOverlapsAction(OverlapPanel overlapPanel) {
		super("Preview Overlaps");
		this.overlapPanel = overlapPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Collection candidates = 
			overlapPanel.model.getOverlapList()
				.parallelStream()
				.map(IIdentified::getID)
				.collect(Collectors.toSet());
		
		SubioPlatform.getInstance().getSeriesManager().getSelectedElement()
			.getMeasurementSelectionModel()
			.replaceSelection(candidates);
	}
	
}
