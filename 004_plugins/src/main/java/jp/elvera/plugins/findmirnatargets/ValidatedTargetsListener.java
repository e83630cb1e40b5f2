/*
 * Ignores the event's name and values and calls onValidationCombinationChanged on the setting for
 * every property change it receives.
 */
package jp.elvera.plugins.findmirnatargets;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ValidatedTargetsListener implements PropertyChangeListener {

	final TargetsDatabaseSetting setting;

	ValidatedTargetsListener(TargetsDatabaseSetting setting) {
		this.setting = setting;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		setting.onValidationCombinationChanged();
	}
}
