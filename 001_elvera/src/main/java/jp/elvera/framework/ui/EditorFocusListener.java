package jp.elvera.framework.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Supplier;

import javax.swing.JTree;

/**
 * Ends the editing of a name in the tree of a save window (here a SaveProfilesWindow) when the
 * editor loses the focus. The other save windows' listeners
 * (SaveMeasurementListEditorFocusListener, SaveRegionEditorFocusListener,
 * SaveTreeEditorFocusListener) hand it their tree.
 */
class EditorFocusListener extends FocusAdapter {

    private final Supplier<JTree> tree;

    EditorFocusListener(final SaveProfilesWindow window) {
        this(() -> window.tree);
    }

    /**
     * @param tree gives the window's tree when the focus is lost
     */
    EditorFocusListener(final Supplier<JTree> tree) {
        this.tree = tree;
    }

    @Override
    public void focusLost(final FocusEvent e) {
        stopEditing(this.tree.get());
    }

    /**
     * Ends the editing of a name in the tree, if one is edited.
     */
    static void stopEditing(final JTree tree) {
        if (tree.isEditing()) {
            tree.stopEditing();
        }
    }
}
