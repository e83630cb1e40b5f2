package jp.elvera.framework.ui;

/**
 * When a SaveMeasurementListWindow closes, it stops following the lock of the series.
 */
final class SaveMeasurementListWindowHandler extends ProfilesWindowHandler {

	SaveMeasurementListWindowHandler(SaveMeasurementListWindow window) {
		super(() -> window.seriesModel, () -> window.lockedChangeListener);
	}
}
