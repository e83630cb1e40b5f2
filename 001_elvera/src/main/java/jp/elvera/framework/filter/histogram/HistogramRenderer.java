/*
 * Renders each histogram cell as a new bar-chart panel. All bins are filled in a light colour, the
 * selected counts are drawn in black over the same positions, and every bar height is scaled by
 * the data's maximum.
 */
package jp.elvera.framework.filter.histogram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class HistogramRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {

		// The value must be HistogramData or null; other types throw ClassCastException, and null
		// gives a blank panel.
		HistogramData data = (HistogramData) value;
		JPanel retCom = new FilterHistogramPanel(data);

		// A selected row takes the table's selection colour; other rows get white.
		if (isSelected) {
			retCom.setBackground(table.getSelectionBackground());
		} else {
			retCom.setBackground(Color.white);
		}

		return retCom;
	}

	class FilterHistogramPanel extends JPanel {
		private HistogramData data;
		private final Color HISTOGRAM_BAR_COLOR = new Color(140, 145, 230);

		FilterHistogramPanel(HistogramData argData) {
			data = argData;
		}

		@Override
		public void paintComponent(Graphics argG) {
			Graphics2D g2 = (Graphics2D) argG;
			g2.setBackground(getBackground());
			g2.clearRect(0, 0, getWidth(), getHeight());
			// The background is cleared before this return, so null data shows an empty cell.
			if (this.data == null) {
				return;
			}

			float width = getWidth();
			float height = getHeight();

			int[] curveData = data.getData();
			// Bar width is panel width divided by bin count; 300 pixels and 30 bins give 10-pixel
			// bars.
			float space = width / curveData.length;
			float start = 0;

			g2.setPaint(HISTOGRAM_BAR_COLOR);

			for (int i : curveData) {
				// A count of 5 with a maximum of 20 in a 100-pixel cell gives a 25-pixel bar,
				// drawn upward from the bottom edge.
				float scaledHeight = (i / (float) data.getMax()) * height;

				g2.fill(new Rectangle2D.Float(start, height - scaledHeight, space, scaledHeight));
				start += space;
			}

			g2.setPaint(Color.black);
			// The selected counts reuse the same bar width and restart at x = 0, so each entry
			// overlays the bin with the same index.
			curveData = data.getSelectedData();
			start = 0;

			for (int i : curveData) {
				float scaledHeight = (i / (float) data.getMax()) * height;

				g2.fill(new Rectangle2D.Float(start, height - scaledHeight, space, scaledHeight));
				start += space;
			}

		}
	}
}
