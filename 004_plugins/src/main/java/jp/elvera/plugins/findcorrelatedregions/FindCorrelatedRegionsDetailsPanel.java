/*
 * Details view for correlations between measurements and region entries, built on
 * AbstractCorrelationDetailsPanel. setModel swaps in a new details model: it detaches the old one
 * and fills the table with one row per selected pair (measurement, region, correlation and
 * p-value). It also sets the scatter plot's ranges and dataset, and registers the plot as the
 * model's selection listener. Row selection and preview read columns 0 and 1 of the selected row
 * and send a new pair to the model.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.DefaultRowSorter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.plugins.analysis.AbstractCorrelationDetailsPanel;
import jp.elvera.plugins.common.PluginConfigWrapper;

public class FindCorrelatedRegionsDetailsPanel extends AbstractCorrelationDetailsPanel {
	private static final Logger logger = Logger
			.getLogger(FindCorrelatedRegionsDetailsPanel.class.getName());

	private static final String[] headers = { "Measurement", "Region",
			"Correlation", "P-Value" };
	private static final String configPrefix = "findCorrelatedRegions";

	private static final String saveFileName = "Correlations_between_Measurements_and_Region_Entries.txt";
	
	private FindCorrelatedRegionsWindow window;

	private FindCorrelatedRegionsDetailsModel detailsModel;

	FindCorrelatedRegionsDetailsPanel(FindCorrelatedRegionsWindow window,
			PluginConfigWrapper config) {
		super(config);
		this.window = window;
		// The converter makes the row sorter's text filter match the converted cell values.
		table.setDefaultRenderer(
				IMeasurement.class,
				new MeasurementCellRenderer(this));
		((TableRowSorter) table.getRowSorter()).setStringConverter(new TableValueConverter(this));
	}

	@Override
	protected void back() {
		window.showOverview();
	}

	@Override
	protected void preview() {
		int row = table.getSelectedRow();
		// Without a selected row there is no pair to preview.
		if (row < 0) {
			return;
		}

		IMeasurement measurement = (IMeasurement) table.getValueAt(row, 0);
		IBiologicalEntry regionEntry = (IBiologicalEntry) table.getValueAt(row,
				1);
		detailsModel.preview(new MeasurementRegionEntryPair(measurement,
				regionEntry));
	}

	@Override
	protected void setSelection() {
		int row = table.getSelectedRow();
		if (row >= 0) {
			IMeasurement measurement = (IMeasurement) table.getValueAt(row, 0);
			IBiologicalEntry regionEntry = (IBiologicalEntry) table.getValueAt(
					row, 1);
			detailsModel.setSelectedPair(new MeasurementRegionEntryPair(
					measurement, regionEntry));
		} else {
			detailsModel.setSelectedPair(null);
		}
	}

	@Override
	protected String[] getHeaders() {
		return headers;
	}

	@Override
	protected String getConfigPrefix() {
		return configPrefix;
	}

	@Override
	protected String getSaveFileName() {
		return saveFileName;
	}

	public void setModel(FindCorrelatedRegionsDetailsModel detailsModel) {
		// The old model is detached so it no longer drives the scatter plot after the swap.
		if (this.detailsModel != null) {
			this.detailsModel.setSelectionListener(null);
		}
		this.detailsModel = detailsModel;

		Map selectedCorrelations = detailsModel
				.getSelectedCorrelationResultMap();

		// Each call builds a fresh table model, replacing all rows from the previous details
		// model.
		DefaultTableModel model = new DefaultTableModel(buildRows(selectedCorrelations), headers);
		table.setModel(model);

		scatterPlotPanel
				.setVerticalRange(detailsModel.getMeasurementScoreRange(),
						detailsModel.getMeasurementScorePositiveMin());
		scatterPlotPanel.setHorizontalRange(detailsModel
				.getRegionEntryScoreRange(), detailsModel
				.getRegionEntryScorePositiveMin());
		scatterPlotPanel.setDatasetAndSampleGroups(
				detailsModel.getParameter().getDataset(),
				detailsModel.getParameter().getHavingRegionSampleGroups());
		// JTable.setModel recreates the columns by default, so the per-column renderer is set
		// again after it.
		table.getColumnModel().getColumn(0).setCellRenderer(
				new MeasurementCellRenderer(this));
		detailsModel.setSelectionListener(scatterPlotPanel);
		// The first row is selected only when a row exists, since an empty interval would fail.
		if (model.getRowCount() > 0) {
			table.getSelectionModel().setSelectionInterval(0, 0);
		}
		((DefaultRowSorter) table.getRowSorter()).setComparator(1, new EntryComparator());
		clearFilterTextField();
	}

	private Object[][] buildRows(Map selectedCorrelations) {
		// A null or empty map yields a table with no rows.
		if (selectedCorrelations == null || selectedCorrelations.size() == 0) {
			return new Object[0][0];
		}
		Object[][] result;
		result = new Object[selectedCorrelations.size()][headers.length];
		int i = 0;
		// The number of sample groups that have the region is passed with each correlation to
		// calcPValue.
		int sampleCount = detailsModel.getParameter()
				.getHavingRegionSampleGroups().length;
		for (Map.Entry<MeasurementRegionEntryPair, Float> corEntry : (Set<Map.Entry<MeasurementRegionEntryPair, Float>>) selectedCorrelations
				.entrySet()) {
			MeasurementRegionEntryPair measurementEntryPair = corEntry.getKey();
			Float correlation = corEntry.getValue();
			result[i][0] = measurementEntryPair.getMeasurement();
			result[i][1] = measurementEntryPair.getRegionEntry();
			result[i][2] = correlation;
			result[i][3] = calcPValue(correlation, sampleCount);
			i++;
		}
		// Sets the starting row order; the row sorter can reorder the rows later.
		Arrays.sort(result, new CorrelationComparator());
		return result;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The scatter plot is detached so a disposed panel stops getting selection updates.
		if (detailsModel != null) {
			detailsModel.setSelectionListener(null);
		}
		detailsModel = null;
	}
}
