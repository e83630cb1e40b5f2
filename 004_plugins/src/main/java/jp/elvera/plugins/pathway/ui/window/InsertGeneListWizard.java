package jp.elvera.plugins.pathway.ui.window;

import java.awt.Window;

import jp.elvera.framework.model.IPathway;

/**
 * Modal wizard that adds the rows of a tab-delimited ID/X/Y file, matched to measurements, as
 * elements of an existing pathway; measurements already placed are left out.
 */
public class InsertGeneListWizard extends NewPathwayWizard {

	public InsertGeneListWizard(final Window owner, final IPathway pathway) {
		super(owner, pathway.getSeries(), pathway, "Import Gene List");
	}
}
