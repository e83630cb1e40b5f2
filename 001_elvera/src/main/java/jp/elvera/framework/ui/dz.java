package jp.elvera.framework.ui;

/**
 * When a SaveTreeWindow closes, it stops following the lock of the series.
 */
final class dz extends ProfilesWindowHandler {

	dz(SaveTreeWindow window) {
		super(() -> window.seriesModel, () -> window.lockedChangeListener);
	}
}
