package jp.elvera.framework.ui;

/**
 * Saves the pathway of a SavePathwayWindow over the one of the same name.
 */
class OverwriteAction extends SaveAction {

    private static final long serialVersionUID = 1L;

    OverwriteAction(final SavePathwayWindow window) {
        super(window, "Overwrite");
    }
}
