/*
 * Renders each platform name in a merge-selection list as a radio button or, in child mode, a
 * check box, with a right-aligned measurement count beside it. measurementCounts builds the
 * name-to-count map that the renderer reads. One panel instance is reused for every cell, so each
 * call resets the text, selection, enabled state and colours. In child mode, the entry equal to
 * the supplier's current parent value is drawn disabled.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

final class MergePlatformSelectionRenderer extends JPanel implements ListCellRenderer<String> {
	private final JToggleButton name;
	private final JLabel count = new JLabel();
	private final Map<String, String> counts;
	private final Supplier<String> parent;
	/**
	 * When true, the renderer uses the check-box form and applies the rule that greys out the
	 * parent entry.
	 */
	private final boolean child;

	MergePlatformSelectionRenderer(Map<String, String> counts, Supplier<String> parent, boolean child) {
		super(new BorderLayout(8, 0));
		this.counts = counts;
		this.parent = parent;
		this.child = child;
		name = child ? new JCheckBox() : new JRadioButton();
		name.setOpaque(false);
		count.setHorizontalAlignment(SwingConstants.RIGHT);
		setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 6));
		add(name, BorderLayout.CENTER);
		add(count, BorderLayout.EAST);
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends String> list, String value, int index,
			boolean selected, boolean focus) {
		// The parent is queried on every paint, so a change of parent shows on the next repaint
		// without rebuilding the renderer.
		boolean enabled = list.isEnabled() && (!child || !Objects.equals(value, parent.get()));
		name.setText(value);
		name.setSelected(selected);
		name.setEnabled(enabled);
		// Names missing from the map show "-".
		count.setText(counts.getOrDefault(value, "-"));
		count.setEnabled(enabled);
		setBackground(selected ? list.getSelectionBackground() : list.getBackground());
		name.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
		count.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}

	/**
	 * Column 0 of each row is the platform name and column 1 its count. A numeric count gets digit
	 * grouping, so "12345" becomes "12,345" under Locale.ROOT. Non-numeric text is shown
	 * unchanged, and null shows "-". When names repeat, the last row wins.
	 */
	static Map<String, String> measurementCounts(Object[][] platformData) {
		Map<String, String> result = new HashMap<>();
		for (Object[] row : platformData) {
			String display = "-";
			if (row[1] != null) {
				try {
					display = String.format(Locale.ROOT, "%,d", Long.parseLong(row[1].toString()));
				} catch (NumberFormatException ignored) {
					display = row[1].toString();
				}
			}
			result.put(String.valueOf(row[0]), display);
		}
		return result;
	}
}
