package jp.elvera.framework.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A double click on a RegionLabel takes its region away again.
 */
final class RegionLabelDoubleClickListener extends MouseAdapter {

	private final RegionLabel label;

	RegionLabelDoubleClickListener(RegionLabel label) {
		this.label = label;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
			label.setRegion(null);
		}
	}
}
