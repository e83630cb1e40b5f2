/*
 * Add action for the measurement panel's search bar: it adds every measurement ID in the editor's
 * selection model to the pathway view as elements. It does nothing while no pathway is loaded.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Measurementの選択時のアクション．
 *
 */
final class SelectionAction extends AbstractAction {
    final PathwayEditor editor;

    public SelectionAction(final PathwayEditor editor) {
        super();
        this.editor = editor;
        // Starts disabled; this class never enables itself.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // With no pathway loaded there is nothing to add elements to.
        if (editor.pathway == null) {
            return;
        }

        // The whole current selection is copied into a String array and passed to the view in one
        // call.
        editor.pathwayView.addElements(editor.selectionModel.getSelection().toArray(new String[0]));
    }
}
