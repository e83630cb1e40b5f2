/*
 * Saves the filter-passing gene lists of the latest results, named after the reference group, the
 * outlier handling and the filter items, asking before overwriting a same-named node, then passes
 * the copying to a SaveListsWorker in filter mode.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class SaveFilterListsAction extends ListSaveAction {

	final CompareOneToAllFrame panel;

	SaveFilterListsAction(CompareOneToAllFrame owner) {
		super("Save Filter Passing Lists");
		this.panel = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ComparisonParameters model=panel.parametersPanel.getModel();
		List list = model.getResults();
		// Returns early when no filter items are set or every result has zero filter-passing
		// genes.
		if (list.isEmpty() || panel.resultList.parallelStream().allMatch(x -> 0 == x.getFpgCount()))
			return;

		ISeries series = model.getMeasurementList().getSeries();
		SeriesItemTreeNode parent = series.getMeasurementListTreeNode();
		StringBuilder sb = new StringBuilder();
		// For items X and Y the name ends "- <handling> X, Y", each item rendered by its toString.
		sb.append("Filter Passing Genes against [").append(model.getSampleGroup().getName())
				.append("] - ").append(model.getOutlierHandling().toShortString()).append(" ")
				.append((String) list.stream().map(Object::toString).collect(Collectors.joining(", ")));
		String name = sb.toString();
		if (alreadyExists(parent, name) && 0 != JOptionPane.showConfirmDialog(panel,
				MessageFormat.format(OVERWRITE_CONFIRMATION_MESSAGE_PATTERN, name), OVERWRITE_CONFIRMATION_DIALOG_TITLE,
				JOptionPane.OK_CANCEL_OPTION))
			return;

		FrameworkComponentUtilities.showMouseInterceptor((Component) e.getSource());
		// false makes the worker load each result's filter-passing file instead of its DEG file.
		new SaveListsWorker(panel, series, parent, name, panel.resultList, false).execute();
	}

}
