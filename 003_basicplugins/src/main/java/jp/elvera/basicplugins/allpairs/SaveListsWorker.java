/*
 * Adds a new tree node named after the list, then loads the saved list file of each sample group
 * and adds a copy under that node. The background step does nothing; all the series changes happen
 * in done(), which runs on the event dispatch thread. The series is marked as continuously
 * changing for the duration and unmarked in finally, which also hides the mouse interceptor shown
 * by the save action.
 */
package jp.elvera.basicplugins.allpairs;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;
import javax.swing.tree.TreePath;

import jp.elvera.framework.io.PersistentExternalizable;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

final class SaveListsWorker extends SwingWorker<Void, Void> {

	private final ISeries series;

	private final SeriesItemTreeNode parentNode;

	private final String listName;

	private final List resultRows;

	private final boolean degMode;

	final CompareOneToAllFrame panel;

	SaveListsWorker(CompareOneToAllFrame owner, ISeries series, SeriesItemTreeNode parent, String listName,
			List resultRows, boolean degMode) {
		super();
		this.panel = owner;
		this.series = series;
		this.parentNode = parent;
		this.listName = listName;
		this.resultRows = resultRows;
		this.degMode = degMode;
	}

	protected Void emptyResult() {
		return null;
	}

	@Override
	protected Void doInBackground() {
		return emptyResult();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void done() {
		try {
			get();
			series.setInContinuousChanging(true);
			series.add(listName, AbstractSeries.createPathString(new TreePath(parentNode.getPath())));
			// The parent's last child is read right after the add, and each copied list is placed
			// at its path.
			TreePath path = new TreePath(parentNode.getLastChild());
			ComparisonParameters model=panel.parametersPanel.getModel();
			Arrays.stream(model.getDataset().getSampleGroups()).forEach(group -> {
				// Only the first result pairing this group with the selected reference group is
				// used; a group without one is skipped.
				Optional optional = resultRows.parallelStream()
						.filter(row -> group.equals(((ComparisonResult) row).getGroup())
								&& model.getSampleGroup().equals(((ComparisonResult) row).getReferenceGroup()))
						.findFirst();
				if (!optional.isPresent())
					return;

				DefaultMeasurementList list = new DefaultMeasurementList();
				ComparisonResult row = (ComparisonResult) optional.get();
				// degMode picks the DEG file, otherwise the filter-passing file; a result with a
				// zero count of that kind adds nothing.
				if (degMode) {
					if (0 == row.getDegCount())
						return;
					PersistentExternalizable.deserialize(list, row.getDegFile());
				} else {
					if (0 == row.getFpgCount())
						return;
					PersistentExternalizable.deserialize(list, row.getFpgFile());
				}
				// The loaded list is copied into a new list with the same name before it is added
				// to the series.
				DefaultMeasurementList copy = new DefaultMeasurementList(null, list.getName());
				copy.addAll(list);
				series.add(copy, AbstractSeries.createPathString(path));
			});
		} catch (InterruptedException e) {
			CompareOneToAllPlugin.logger.log(Level.INFO, "Catch InterruptedException.", e);
		} catch (ExecutionException e) {
			CompareOneToAllPlugin.logger.log(Level.WARNING, "Catch ExecutionException.", e);
			throw new RuntimeException(e);
		} finally {
			series.setInContinuousChanging(false);
			FrameworkComponentUtilities.hideMouseInterceptor();
		}
	}
}
