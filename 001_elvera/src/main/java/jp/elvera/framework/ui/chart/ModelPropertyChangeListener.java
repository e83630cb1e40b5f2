package jp.elvera.framework.ui.chart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Redraws an AxisBar when its axis model changes, after working out its preferred size again.
 */
class ModelPropertyChangeListener implements PropertyChangeListener {

	private final AxisBar axisBar;

	ModelPropertyChangeListener(AxisBar axisBar) {
		this.axisBar = axisBar;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		axisBar.calculatePreferredSize();
		axisBar.revalidate();
		axisBar.repaint();
	}
}
