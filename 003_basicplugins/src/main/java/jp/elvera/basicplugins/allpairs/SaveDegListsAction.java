/*
 * Saves the DEG lists of the latest results under a new tree node whose name records the
 * comparison settings, asking before overwriting a same-named node, then hands the copying to a
 * SaveListsWorker.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class SaveDegListsAction extends ListSaveAction {

	final CompareOneToAllFrame panel;

	SaveDegListsAction(CompareOneToAllFrame owner) {
		super("Save DEG Lists");
		this.panel = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Nothing to save when every result has zero DEGs.
		if (panel.resultList.parallelStream().allMatch(x -> 0 == x.getDegCount()))
			return;

		ComparisonParameters model=panel.parametersPanel.getModel();
		ISeries series = model.getMeasurementList().getSeries();
		SeriesItemTreeNode parent = series.getMeasurementListTreeNode();
		StringBuilder sb = new StringBuilder();
		sb.append("DEGs against [").append(model.getSampleGroup().getName()).append("] - DEGs - ");
		boolean paired=model.isPaired();
		// With paired and DEG mode both on, the name reads "DEGs against [A] - DEGs - x<threshold>
		// <direction>, <test> <metric> < <alpha>"; the comma appears only when both parts are
		// present.
		if (paired)
			sb.append("x").append(model.getThreshold()).append(" ").append(model.getDirection().toShortString());
		
		if(model.isDegMode()) {
			if(paired)
				sb.append(", ");
			sb.append(model.getTestType()).append(" ").append(model.getMetric()).append(" < ").append(model.getAlpha());
		}
		String name = sb.toString();
		// showConfirmDialog returns 0 for OK; cancelling or closing the dialog stops the save.
		if (alreadyExists(parent, name) && 0 != JOptionPane.showConfirmDialog(panel,
				MessageFormat.format(OVERWRITE_CONFIRMATION_MESSAGE_PATTERN, name), OVERWRITE_CONFIRMATION_DIALOG_TITLE,
				JOptionPane.OK_CANCEL_OPTION))
			return;

		FrameworkComponentUtilities.showMouseInterceptor((Component) e.getSource());
		new SaveListsWorker(panel, series, parent, name, panel.resultList, true).execute();
	}
}
