/*
 * Draws list entries as default labels but tints the entry whose text equals the measurement-ID
 * column name, or otherwise the gene-name column name, with colours taken from UIManager.
 */
package jp.elvera.ui.datamanager;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * JListにカラム名を表示するためのカスタムセルレンダラです．
 */
class ColumnHeaderListCellRenderer extends
		DefaultListCellRenderer {

	// ================ フィールド ================
	private static final long serialVersionUID = -149041090579712216L;
	private String measurementIDName;
	private String geneNameColumnName;

	// ================ メソッド ================
	@Override
	public Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		final JLabel label = (JLabel) super
				.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
		// Matching uses value.toString(), so value must not be null; if both names are equal the
		// first branch wins, and because the superclass resets the background on every call,
		// unmatched entries keep the normal list or selection colour.
		if (value.toString().equals(measurementIDName)) {
			label.setBackground(UIManager
					.getColor("subio.biologicalTableKeyFieldColor"));
		} else if (value.toString().equals(geneNameColumnName)) {
			label.setBackground(UIManager
					.getColor("subio.tableColumnMeasurmentIDColor"));
		}
		return label;
	}

	public void setMeasurementIDColumnName(String measurementIDName) {
		this.measurementIDName = measurementIDName;
	}

	void setGeneNameColumnName(String geneNameColumnName) {
		this.geneNameColumnName = geneNameColumnName;
	}
}
