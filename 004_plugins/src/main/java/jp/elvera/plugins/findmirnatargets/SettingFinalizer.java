/*
 * On finalization, logs at FINEST and nulls the setting's three combination choices, its two
 * database arrays and its three pair arrays. It clears each of the three listener lists before
 * nulling it, so no registered listener stays reachable through them.
 */
package jp.elvera.plugins.findmirnatargets;

/** TargetsDatabaseSettingがガベージコレクトされる前にメモリの占有面積を減らすためのクラスです。 */
class SettingFinalizer {

	final TargetsDatabaseSetting setting;

	SettingFinalizer(TargetsDatabaseSetting setting) {
		this.setting = setting;
	}

	@Override
	protected void finalize() {
		setting.logger.finest(setting +" is going to be finalized.");
		setting.validatedCombination = null;
		setting.predictedCombination = null;
		setting.globalCombination = null;

		setting.validationDatabases = null;
		setting.predictionDatabases = null;

		setting.validationListeners.clear();
		setting.validationListeners = null;

		setting.predictionListeners.clear();
		setting.predictionListeners = null;

		setting.globalListeners.clear();
		setting.globalListeners = null;

		setting.validationPairs = null;
		setting.predictionPairs = null;
		setting.combinedPairs = null;
	}
}
