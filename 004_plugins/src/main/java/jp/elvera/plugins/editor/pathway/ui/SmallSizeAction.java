/*
 * Switches the editor's pathway to small element size and repaints the editor. Its selected state
 * starts false.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathway.SizeVariant;

final class SmallSizeAction
    extends AbstractAction
{
	final PathwayEditor editor;
	
    public SmallSizeAction(final PathwayEditor editor)
    {
        super("Small");
        this.editor = editor;
        this.putValue(Action.SHORT_DESCRIPTION, "Small Size");
        this.putValue(Action.SELECTED_KEY, false);
        this.putValue(Action.SMALL_ICON, editor.loadIcon("icons/SmallGraph_hvr.png")); //$NON-NLS-1$
    }

    public void actionPerformed(final ActionEvent e)
    {
        ((DefaultPathway)this.editor.getPathway()).setElementSize(SizeVariant.SMALL);
        this.editor.repaint();
    }
}
