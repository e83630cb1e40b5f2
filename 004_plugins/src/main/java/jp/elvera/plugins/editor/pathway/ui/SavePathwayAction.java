/*
 * Shows a window for saving the editor's current pathway into a series, centred on the editor.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;

import jp.elvera.framework.ui.SavePathwayWindow;

final class SavePathwayAction
    extends AbstractAction
{
	final PathwayEditor editor;

	public SavePathwayAction(final PathwayEditor editor)
    {
        super("Save..."); //$NON-NLS-1$
        this.editor = editor;
        this.putValue(Action.SHORT_DESCRIPTION, "Save Pathway into Series."); //$NON-NLS-1$
        this.putValue(Action.SMALL_ICON, UIManager.getIcon("subio.saveIcon"));
    }

    public void actionPerformed(final ActionEvent e)
    {
        final SavePathwayWindow win = new SavePathwayWindow(this.editor, this.editor.getPathway());
        // pack sets the window's final size first, so setLocationRelativeTo centres it using the
        // right dimensions.
        win.pack();
        win.setLocationRelativeTo(this.editor);
        win.setVisible(true);
    }
}
