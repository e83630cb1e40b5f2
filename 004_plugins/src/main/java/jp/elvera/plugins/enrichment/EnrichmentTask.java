/*
 * Runs an enrichment test on a background worker. For each token in a cached token index, it
 * counts the data IDs that carry the token and how many of those are in the selected gene set,
 * then computes a p-value with the chosen test. The result is one row per token: token, category
 * size, overlap and p-value. The token index is stored on the shared EnrichmentAnalysis and reused
 * across runs. done() loads the rows into that object's table, sorts them by p-value and resets
 * the progress bar and run button.
 */
package jp.elvera.plugins.enrichment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.ColumnModel;
import jp.elvera.framework.model.IPlatform;
import jp.elvera.framework.model.ISeries;

class EnrichmentTask extends SwingWorker {
	private final String selectionName;
	private final boolean flag;
	private final TestMethod testType;
	/**
	 * Gene IDs the user selected; each token's ID set is intersected with this set.
	 */
	private final Set selectedGenes;
	final EnrichmentAnalysis enrichmentAnalysis;

	EnrichmentTask(EnrichmentAnalysis enrichmentAnalysis,
			String selectionName, boolean flag, TestMethod testType, Set selectedGenes) {
		super();
		this.enrichmentAnalysis = enrichmentAnalysis;
		this.selectionName = selectionName;
		this.flag = flag;
		this.selectedGenes = selectedGenes;
		this.testType = testType;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground() {
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeries curSeries = platform.getSeriesManager().getSelectedElement();
		// With no selected series there is nothing to test, and get() in done() yields null.
		if (curSeries == null) {
			return null;
		}
		String separator = enrichmentAnalysis.separatorField.getText();
		// Rebuild the token index when the column, the flag or the separator changed
		if (enrichmentAnalysis.resultCache == null
				|| !enrichmentAnalysis.resultCache.getColumnName().equals(
						selectionName)
				|| enrichmentAnalysis.resultCache.isCaseSensitive() != flag
				|| !enrichmentAnalysis.resultCache.getSeparator().equals(
						separator)) {
			// The index is built from the platform column picked in the search column box of the
			// selected series.
			IPlatform curPlatform = curSeries.getPlatform();
			ColumnModel searchColumnModel = (ColumnModel) enrichmentAnalysis.searchColumnBox
					.getSelectedItem();
			String columnIDs[] = { searchColumnModel.getID() };
			ColumnDataMap geneNameColumnDataMap = curPlatform
					.getPlatformColumnDataMap(columnIDs);
			enrichmentAnalysis.resultCache = new TokenIndex(enrichmentAnalysis, selectionName, flag,
					separator, geneNameColumnDataMap);
		}
		// One result row per token, so the table is sized by the token count and i walks its rows.
		int dataSize = enrichmentAnalysis.resultCache.getTokenCount();
		int i = 0;
		Object resultTable[][] = new Object[dataSize][4];
		// Total number of indexed data entries, the population that each token's category is
		// measured against.
		int indexSize = enrichmentAnalysis.resultCache.getDataSize();
		int numSelectedGene = selectedGenes.size();
		enrichmentAnalysis.logger.fine("Test start ");
		for (Object item : enrichmentAnalysis.resultCache
				.entrySet()) {
			// Checked once per token so a cancel stops the loop early; done() then sees a
			// CancellationException.
			if (this.isCancelled()) {
				return null;
			}
			Map.Entry entry = (Map.Entry) item;
			String token = (String) entry.getKey();
			Set<String> positiveTestDataIDSet = (Set<String>) entry.getValue();
			// Copied before retainAll so the set held by the cached index is not cut down.
			Set<String> numberOverlaps = new HashSet<String>(
					positiveTestDataIDSet);
			numberOverlaps.retainAll(selectedGenes);
			int numberInCategory = positiveTestDataIDSet.size();
			int numberOverlapsLength = numberOverlaps.size();
			// Example: indexSize 1000, category 40, selected 50, overlap 10 gives notInCategory
			// 960 and notOverlaps 40.
			int numberNotInCategory = indexSize - numberInCategory;
			int numberNotOverlaps = numSelectedGene - numberOverlapsLength;
			EnrichmentAnalysis.logger.finest("numberInCategory="
					+ numberInCategory + " numberOverlaps="
					+ numberOverlapsLength + " numberNotInCategory="
					+ numberNotInCategory + " numberNotOverlaps="
					+ numberNotOverlaps);

			double temPvalue;
			if (testType == TestMethod.CHI_SQUARE) {
				temPvalue = enrichmentAnalysis.chiSquarePValue(numberInCategory, numberOverlapsLength,
						numberNotInCategory, numberNotOverlaps);
			} else {
				temPvalue = enrichmentAnalysis.fisherExactTest(numberInCategory,
						numberOverlapsLength, numberNotInCategory,
						numberNotOverlaps, AlternativeHypothesis.LESS);
			}

			resultTable[i][0] = token;
			resultTable[i][1] = numberInCategory;
			resultTable[i][2] = numberOverlapsLength;
			// The p-value is stored as a float, the type this row holds in the table.
			resultTable[i][3] = (float) temPvalue;

			i++;
			// Example: after 50 of 200 tokens the progress is 25; with no tokens the loop never
			// runs, so this never divides by zero.
			setProgress((int) (i * 100.0 / dataSize));

		}
		enrichmentAnalysis.logger.fine("Test end ");
		return resultTable;
	}

	/**
	 * On cancellation the table is cleared and the controls are reset. Interruption is rethrown,
	 * which skips the reset below; a failure in the worker resets the controls, then is rethrown.
	 */
	@Override
	public void done() {
		Object[][] gaPvalue = null;

		try {
			gaPvalue = (Object[][]) get();
		} catch (CancellationException e) {
			EnrichmentAnalysis.logger.log(Level.INFO,
					"Catch InterruptedException.", e);
		} catch (InterruptedException e) {
			EnrichmentAnalysis.logger.log(Level.WARNING,
					"Catch InterruptedException.", e);
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			EnrichmentAnalysis.logger.log(Level.WARNING,
					"Catch ExecutionException.", e);
			enrichmentAnalysis.progressBar.setVisible(false);
			enrichmentAnalysis.runButton.setText("Run");
			throw new RuntimeException(e);
		}

		DefaultTableModel model = (DefaultTableModel) enrichmentAnalysis.table.getModel();
		model.setDataVector(gaPvalue, EnrichmentAnalysis.COLUMN_NAMES);
		enrichmentAnalysis.updateFilters();
		List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
		// Column 3 holds the p-value, so the ascending sort puts the lowest p-values first.
		sortKeys.add(new RowSorter.SortKey(3, SortOrder.ASCENDING));
		enrichmentAnalysis.table.getRowSorter().setSortKeys(sortKeys);
		enrichmentAnalysis.progressBar.setVisible(false);
		enrichmentAnalysis.runButton.setText("Run");
		EnrichmentAnalysis.logger.fine("done");
	}
}
