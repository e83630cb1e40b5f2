/*
 * Swing panel with two grouped radio buttons that choose between gene_id and gene_name as the
 * identifier column, plus explanatory labels. The descriptor calls setIdColumn before the panel is
 * shown and getIdColumn when it is hidden. These two methods translate between button state and
 * column name.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class SelectRnaSeqFastqIdPanel extends JPanel {
	private final JRadioButton geneId = new JRadioButton("Gene ID (gene_id)", true);
	private final JRadioButton geneSymbol = new JRadioButton("Gene Symbol (gene_name)");

	public SelectRnaSeqFastqIdPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		// The group keeps the buttons mutually exclusive, so one of the two column names is always
		// returned.
		ButtonGroup group = new ButtonGroup();
		group.add(geneId);
		group.add(geneSymbol);
		// BoxLayout on the Y axis positions children by their alignmentX, so every child gets the
		// same left alignment to line up.
		for (Component component : new Component[] { new JLabel("Choose the ID to match or create a Platform."),
				Box.createVerticalStrut(15), geneId, geneSymbol, Box.createVerticalStrut(20), new JLabel(
						"<html>Count will be imported as Ch1 Raw Signal and TPM as Ch1 Reserved.<br>Duplicate IDs are handled in Check Samples. Rows with blank IDs are skipped.</html>") }) {
			((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);
			add(component);
		}
	}

	String getIdColumn() {
		return geneSymbol.isSelected() ? "gene_name" : "gene_id";
	}

	void setIdColumn(String column) {
		// Any other value, including null, selects gene_id.
		if ("gene_name".equals(column)) {
			geneSymbol.setSelected(true);
		} else {
			geneId.setSelected(true);
		}
	}
}
