package jp.elvera.framework.ui;

/**
 * When a SaveTreeWindow closes, it stops following the lock of the series.
 */
final class SaveTreeWindowHandler extends ProfilesWindowHandler {

	SaveTreeWindowHandler(SaveTreeWindow window) {
		super(() -> window.seriesModel, () -> window.lockedChangeListener);
	}
}
