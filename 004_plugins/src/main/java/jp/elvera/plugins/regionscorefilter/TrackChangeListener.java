/*
 * On any property change from the region label, sets the label's track as the region on both the
 * panel and the shared model. The model's setter fires the region change.
 */
package jp.elvera.plugins.regionscorefilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.IRegion;

class TrackChangeListener implements PropertyChangeListener {

	final ParameterPanel panel;

	TrackChangeListener(ParameterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		panel.setRegion((IRegion) panel.regionLabel.getTrack());
		panel.model.setRegion((IRegion) panel.regionLabel.getTrack());
	}
}
