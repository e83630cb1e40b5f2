/*
 * Refreshes the histogram view when any of six named settings properties changes; other
 * properties, such as "sign", do not trigger a refresh.
 */
package jp.elvera.basicplugins.filter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class SettingsChangeListener implements PropertyChangeListener {

    final HistogramCollection gui;

    SettingsChangeListener(HistogramCollection gui) {
	this.gui = gui;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	String propertyName = evt.getPropertyName();
	// Names are compared case-sensitively; a null property name matches none of them and causes no
	// refresh.
	if ("measurementList".equals(propertyName) || "datasetOrSampleGroup".equals(propertyName)
		|| "signal".equals(propertyName) || "OperateSamplesSelected".equals(propertyName)
		|| "sampleOperator".equals(propertyName) || "scale".equals(propertyName)) {
	    gui.refresh();
	}
    }

}
