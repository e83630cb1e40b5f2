/*
 * Shows the sample groups of the owning panel's dataset as table rows and enables that panel's run
 * button only while two or more rows are checked. The constructor builds a title label and an
 * empty scrolling table. setDataToVariableTable fills it once the owning panel holds a dataset: it
 * replaces the table model, attaches the check-count listener, installs a sorter and sets column
 * widths. Each row holds, in order, a check box, a hidden sample-group ID, one cell per visible
 * parameter and the group's sample count. getVariables later reads the cells back through the
 * table.
 */
package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.ui.ColumnHideTable;

public class VariableTablePanel extends JPanel {

	/** Serial version UID */
	private static final long serialVersionUID = 6041148365202848220L;

	/** Table title */
	private final String tableName;

	/** Table label */
	private JLabel label;

	/** Variable table */
	private ColumnHideTable variableTable;

	/** Scroll pane */
	private JScrollPane scrollPane;

	/** Column that indicates whether the line was checked */
	public static final int COLUMNS_IS_CHECKED = 0;

	/** SampleGroupID column */
	public static final int COLUMNS_SAMPLE_GROUP_ID = 1;

	/** Table model */
	private DefaultTableModel tableModel;

	/**
	 * Owning panel, which supplies the logger, dataset, datasetID, run button and column-width
	 * helper used throughout; it must be set before initialize runs.
	 */
	final AnovaPanelBase anovaPanel;

	/**
	 * Constructor - VariableTablePanel
	 *
	 * @param anovaPanel
	 * @param tableName
	 */
	public VariableTablePanel(AnovaPanelBase anovaPanel, String tableName) {
		super();
		this.anovaPanel = anovaPanel;
		this.tableName = tableName;
		// Runs after both fields are assigned because initialize logs through anovaPanel and
		// titles the label with tableName.
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		anovaPanel.logger.finer("initialize() start");

		setLayout(new BorderLayout());
		setAlignmentX(LEFT_ALIGNMENT);
		setBorder(new EmptyBorder(5, 5, 5, 5));

		label = new JLabel(tableName);
		label.setHorizontalAlignment(JLabel.LEFT);
		add(label, BorderLayout.NORTH);

		// Placeholder with no rows or columns; setDataToVariableTable swaps in a filled model.
		tableModel = new DefaultTableModel();

		variableTable = new ColumnHideTable(tableModel);
		variableTable.getTableHeader().setReorderingAllowed(false);
		variableTable.setRowResizable(false);

		scrollPane = new JScrollPane(variableTable,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(variableTable);
		scrollPane.setPreferredSize(new Dimension(250, 70));
		add(scrollPane, BorderLayout.CENTER);

	}

	/**
	 * The listener belongs to the current model, so this is called again after each model
	 * replacement. It also recomputes once up front, so the button matches the default check
	 * states before any edit.
	 */
	private void attachModelListener() {

		anovaPanel.logger.finer("in");

		TableModel model = this.variableTable.getModel();
		updateRunButtonState(model);

		model.addTableModelListener(event -> {
            anovaPanel.logger.finer("in");
            TableModel model1 = (TableModel) event.getSource();
            updateRunButtonState(model1);

        });

	}

	/**
	 * Counts rows whose check cell is Boolean.TRUE and stops at the second one. Example: checks
	 * [true, false, true] reach a count of 2 at row 2, so the button is enabled; [false, true]
	 * leaves it disabled.
	 */
	@SuppressWarnings("boxing")
	private void updateRunButtonState(TableModel model) {
		anovaPanel.logger.finer(">" + model.getRowCount());

		int rowCount = model.getRowCount();
		int counter = 0;

		for (int i = 0; i < rowCount; i++) {
			if (model.getValueAt(i, COLUMNS_IS_CHECKED).equals(
					Boolean.TRUE)) {
				counter++;

				if (1 < counter) {
					anovaPanel.logger.finer("enough to run");
					break;
				}
			}
		}

		anovaPanel.runButton.setEnabled(1 < counter);
		anovaPanel.runButton.setToolTipText((1 < counter) ? "Click to run"
				: "Need to check 2 or more sample groups");
	}

	/**
	 * Set dataset on variable table
	 *
	 * @return true:success, false:failure
	 */
	public boolean setDataToVariableTable() {

		// Every failure return comes before the model is replaced, so a rejected dataset leaves
		// the previous table contents untouched.
		anovaPanel.logger.finer("in");
		anovaPanel.logger.fine("datasetID=" + anovaPanel.datasetID);

		// If the selected data set is null, abort
		if (anovaPanel.dataset == null) {
			anovaPanel.logger.warning("dataset is null");
			return false;
		}

		IParameter[] parameters = anovaPanel.dataset.getParameters();
		if (parameters.length < 1) {
			anovaPanel.logger.warning("parameterList is invalid. it contains no data.");
			return false;
		}

		ArrayList<IParameter> acc = new ArrayList<>();
		// Create column names
		for (IParameter parameter : parameters) {
			anovaPanel.logger.finer(parameter.getName() + " isVisible="
					+ parameter.isVisible());

			if (parameter.isVisible()) {
				acc.add(parameter);
			}

		}

		int paramLen = acc.size();// Number of parameters
		// Three fixed columns plus one per visible parameter. Example: 2 visible parameters give 5
		// columns: 0 check, 1 ID, 2 and 3 the parameters, 4 "# sample".
		Object[] columns = new Object[paramLen + 3];

		columns[COLUMNS_IS_CHECKED] = " ";
		columns[COLUMNS_SAMPLE_GROUP_ID] = "SampleGroupID";
		for (int i = 0; i < paramLen; i++) {
			columns[i + 2] = acc.get(i);
		}
		columns[paramLen + 2] = "# sample";

		for (int i = 0; i < columns.length; i++) {
			anovaPanel.logger.finer("columns[" + i + "]=" + columns[i]);
		}

		// Get sample groups.
		ISampleGroup[] sampleGroups = anovaPanel.dataset.getSampleGroups();
		int sgLen = sampleGroups.length;

		anovaPanel.logger.fine("sampleGroups.length=" + sgLen);

		// Create sample group data
		if (sgLen < 1) {
			anovaPanel.logger.warning("sampleGroups is invalid. it contains no data.");
			return false;
		}

		Object[][] sampleGroupData = new Object[sgLen][paramLen + 3];

		// Variables related to samples
		ISampleGroup sg;
		ISample[] sampleList;
		ISample sample;
		Object attribute;

		// Datalist
		for (int i = 0; i < sgLen; i++) {

			sg = sampleGroups[i];

			anovaPanel.logger.fine("SampleGroupID=" + sg.getID() + " name="
					+ sg.getName());

			// Get sample
			sampleList = sg.getSamples();
			int sampleListLen = sampleList.length;
			if (sampleListLen < 1) {
				anovaPanel.logger.warning("sampleList contains no data" + sg.getID());
				return false;
			}

			// Checkboxes
			Object cb = 1 < sampleListLen;
			sampleGroupData[i][COLUMNS_IS_CHECKED] = cb;

			// SampleGroup ID
			sampleGroupData[i][COLUMNS_SAMPLE_GROUP_ID] = sg.getID();

			// Number of samples
			sampleGroupData[i][paramLen + 2] = sampleListLen;

			// Data of the first sample in each sample group
			sample = sampleList[0];

			// j advances only on visible parameters, so it matches the position of the same
			// parameter in acc and therefore in columns.
			int j = 0;// parameterList index
			for (IParameter param : parameters) {
				// Set value only if available
				if (param != null && param.isVisible()) {
					attribute = sample.getValue(param.getSetupParameterID());

					anovaPanel.logger.finer(j + ":" + attribute);

					// A missing value leaves the cell null rather than writing a placeholder.
					if (attribute != null) {
						sampleGroupData[i][j + 2] = attribute;
					}
					j++;

				} else {
					anovaPanel.logger.finer("parameter is invisible > skip");
				}
			}// for
		}// for

		// Replace the table model with the new data
		tableModel = new DefaultTableModel(sampleGroupData, columns);
		// The listener, sorter and column settings below all target this new model, so they must
		// follow this call.
		this.variableTable.setModel(tableModel);

		attachModelListener();

		NumericComparator numericComparator = new NumericComparator();

		TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(
				tableModel);

		// Set comparator on numeric comlumns
		for (int i = 0, length = columns.length; i < length; i++) {
			// Column headers for parameters are the IParameter objects themselves, so a header's
			// index in columns is also its sorter column index.
			if (columns[i] instanceof IParameter) {
				if (((IParameter) columns[i]).isNumerical()) {
					sorter.setComparator(i, numericComparator);
				}
			}
		}

		this.variableTable.setRowSorter(sorter);

		TableColumnModel tcm = this.variableTable.getColumnModel();

		tcm.getColumn(0).setPreferredWidth(20);
		tcm.getColumn(0).setResizable(false);
		tcm.getColumn(0).setCellRenderer(new CheckBoxRenderer());
		tcm.getColumn(0).setCellEditor(new CheckBoxEditor());
		// The ID stays in the model, so getVariables and the row data still carry it.
		this.variableTable.hideColumn(COLUMNS_SAMPLE_GROUP_ID);
		this.variableTable.revalidate();
		this.variableTable.setAutoscrolls(true);
		this.variableTable
				.setAutoResizeMode(ColumnHideTable.AUTO_RESIZE_OFF);

		this.variableTable.getColumnModel().getColumn(0)
				.setPreferredWidth(20);
		// Asks for a viewport large enough to show every column and every row without scrolling.
		this.variableTable.setPreferredScrollableViewportSize(new Dimension(
				this.variableTable.getColumnModel().getTotalColumnWidth(),
				this.variableTable.getRowCount()
						* this.variableTable.getRowHeight()));

		anovaPanel.adjustColumnPreferredWidths(this.variableTable);

		return true;
	}

	/**
	 * Copies each cell as reported by the table, in the table's current row order.
	 */
	public Object[][] getVariables() {
		int rowCount = this.variableTable.getRowCount();
		int columnCount = this.variableTable.getColumnCount();

		Object[][] results = new Object[rowCount][columnCount];

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				results[i][j] = this.variableTable.getValueAt(i, j);
			}
		}

		return results;
	}

	/**
	 * Returns 0 until the scroll pane has been laid out.
	 */
	public double getScrollPaneWidth() {
		return this.scrollPane.getWidth();
	}

}
