/*
 * Deletes the selected elements from the editor's pathway by removing their IDs from its element
 * map, then repaints the view. The action starts disabled, and it does nothing when no pathway is
 * loaded.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Map;

import javax.swing.AbstractAction;

final class DeleteElementsAction
    extends AbstractAction
{
	final PathwayEditor editor;

	public DeleteElementsAction(final PathwayEditor editor)
    {
        super();
        this.editor = editor;
        this.setEnabled(false);
    }

    public void actionPerformed(final ActionEvent e)
    {
        if (this.editor.pathway == null)
        {
            return;
        }

        final Map<?, ?> elements = this.editor.pathway.getElementMap();
        // The selection is treated as String IDs, and IDs missing from the map are skipped; the
        // selection itself is not cleared here.
        for (final String id : (Collection<String>)(Collection)this.editor.selectionModel.getSelection())
        {
            if (!elements.containsKey(id))
            {
                continue;
            }
            elements.remove(id);
        }
        this.editor.pathwayView.repaint();
    }
}
