package jp.elvera.ui.analysis.setup;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the setup preview table: the graph column ({@link ZoomableGraphData}) is drawn
 * as a {@link HistogramAndBoxplotGraph}, every other cell as text.
 */
class SetupPreviewPanelRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (value instanceof ZoomableGraphData) {
			ZoomableGraphData graphData = (ZoomableGraphData) value;
			// A sample whose graph data is not computed yet shows an empty cell.
			if (graphData.getHistogram() == null || graphData.getBoxplot() == null) {
				return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
			}
			graphData.setBackgroundColor(isSelected ? table.getSelectionBackground() : Color.white);
			return new HistogramAndBoxplotGraph(graphData);
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
