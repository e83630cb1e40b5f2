/*
 * A transparent panel whose width is kept equal to the table's first column header, so it lines up
 * above that column; the column listener calls syncWidthWithHeader after each margin change.
 */
package jp.elvera.plugins.enrichment;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTable;

final class ColumnHeaderPanel extends JPanel {

	private final JTable table;
	final EnrichmentAnalysis analysis;

	ColumnHeaderPanel(final EnrichmentAnalysis analysis, final JTable table) {
		super();
		this.analysis = analysis;
		this.table = table;
		setOpaque(false);
	}

	void syncWidthWithHeader() {
		if (table != null) {
			// Uses column 0's header rectangle; maximum, minimum, preferred and actual size all
			// get that width, while each height is kept as it was.
			Rectangle headerRectangle = table.getTableHeader().getHeaderRect(0);
			setMaximumSize(new Dimension(headerRectangle.width, getMaximumSize().height));
			setMinimumSize(new Dimension(headerRectangle.width, getMinimumSize().height));
			setPreferredSize(new Dimension(headerRectangle.width, getPreferredSize().height));
			setSize(headerRectangle.width, (int) getSize().getHeight());
		}
	}

}
