/*
 * Each property change it hears, whatever property it names, makes the held ColorBar repaint; the
 * event's old and new values are not read.
 */
package jp.elvera.framework.ui.chart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Redraws a ColorBar when its color range changes.
 */
final class ColorBarModelListener implements PropertyChangeListener {

	private final ColorBar colorBar;

	ColorBarModelListener(ColorBar colorBar) {
		this.colorBar = colorBar;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		colorBar.repaint();
	}
}
