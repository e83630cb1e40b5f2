/*
 * Panel that lists comparison results in a table with one row per result: case group, reference
 * group, filter-passing gene count and DEG count. Copy and save-as-text buttons sit above the
 * table and a PreviewPanel below it. setResults stores the parameters and the result list,
 * rebuilds the rows and enables the controls. ResultTable then reads resultList by model row, and
 * uses parameters, to feed the preview panel. clear disables the actions, the table and the
 * preview, and empties the stored list.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

class ResultPanel extends JPanel {
	/**
	 * The column order must match the COLUMN_ constants and the column numbers that ResultTable
	 * switches on.
	 */
	private final String[] HEADERS = {"Case Group", "Reference Group", "# Filter Passing Genes", "# DEGs"};
	private final DefaultTableModel tableModel = new NonEditableTableModel(this, new Object[][]{}, HEADERS);

	private static final int COLUMN_CASE_GROUP = 0;
	private static final int COLUMN_REFERENCE_GROUP = 1;
	private static final int COLUMN_FILTER_PASSING = 2;
	private static final int COLUMN_DEG = 3;

	final JTable table = new ResultTable(this, tableModel);
	private final Action copyTableAction = new CopyTableAction(table, true);
	private final Action saveAsTextAction;

	final PreviewPanel previewPanel;

	/**
	 * Element i matches model row i, because setResults builds the rows from this list in order.
	 */
	List<ComparisonResult> resultList = new ArrayList<>();
	ComparisonParameters parameters;

	ResultPanel(final String pluginName) {
		saveAsTextAction = new SaveTextAction(table, true, pluginName);

		setLayout(new BorderLayout());

		final JToolBar toolBar = new JToolBar();
		add(toolBar, BorderLayout.NORTH);
		toolBar.setFloatable(false);

		Stream.of(copyTableAction, saveAsTextAction).forEach(anAction -> {
			final JButton button = new JButton(anAction);
			toolBar.add(button);
			button.setFocusable(false);
			button.setBorderPainted(false);
		});

		final JScrollPane scrollPane = new JScrollPane(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);
		scrollPane.setViewportView(table);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowSelectionAllowed(true);
		// With single selection and both row and column selection allowed, a click selects one
		// cell; its column decides whether the FPG count or the DEG count is previewed.
		table.setColumnSelectionAllowed(true);
		// Selection highlighting is suppressed, so choosing a cell only drives the preview.
		table.setDefaultRenderer(Object.class, new NoHighlightCellRenderer(this));
		// The table stays disabled until setResults supplies rows.
		table.setEnabled(false);

		previewPanel = new PreviewPanel(pluginName);
		add(previewPanel, BorderLayout.SOUTH);

		Stream.of(copyTableAction, saveAsTextAction).forEach(anAction -> {
			anAction.setEnabled(false);
		});
	}

	void clear() {
		Stream.of(copyTableAction, saveAsTextAction).forEach(anAction -> {
			anAction.setEnabled(false);
		});
		previewPanel.setResult(null, null, false);

		table.setEnabled(false);
		if (null != resultList) {
			// This is the same List object passed to setResults, so the caller's list is emptied
			// too.
			resultList.clear();
		}

	}

	void setResults(final ComparisonParameters parameters, final List<ComparisonResult> resultList) {
		this.parameters = parameters;
		this.resultList = resultList;
		// The group objects themselves are stored in columns 0 and 1, which lets ResultTable cast
		// them back to ISampleGroup for its tooltips.
		tableModel.setDataVector(
				resultList.stream().map(result -> new Object[]{result.getGroup(), result.getReferenceGroup(), result.getFpgCount(), result.getDegCount()}).toArray(Object[][]::new)
				, HEADERS);

		Stream.of(copyTableAction, saveAsTextAction).forEach(anAction -> {
			anAction.setEnabled(true);
		});
		table.setEnabled(true);
	}
}
