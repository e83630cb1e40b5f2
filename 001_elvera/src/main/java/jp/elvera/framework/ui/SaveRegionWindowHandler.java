package jp.elvera.framework.ui;

/**
 * When a SaveRegionWindow opens, its name field takes the focus with the name selected.
 */
final class SaveRegionWindowHandler extends PathwayWindowHandler {

	SaveRegionWindowHandler(SaveRegionWindow window) {
		super(() -> window.nameField);
	}
}
