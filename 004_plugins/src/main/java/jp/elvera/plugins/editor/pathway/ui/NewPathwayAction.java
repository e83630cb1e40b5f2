/*
 * Creates a new pathway through a wizard tied to the series currently selected on the platform. If
 * the wizard returns a pathway, it is installed in the editor and the elements the wizard added
 * become the editor's selection. If it returns null, the editor is left unchanged.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathwayElement;
import jp.elvera.framework.model.ISeries;
import jp.elvera.plugins.pathway.ui.window.NewPathwayWizard;

final class NewPathwayAction
    extends AbstractAction
{
	final PathwayEditor editor;

    public NewPathwayAction(final PathwayEditor editor)
    {
        super("New..."); //$NON-NLS-1$
        this.editor = editor;
        this.putValue(Action.SHORT_DESCRIPTION, "Create New Pathway"); //$NON-NLS-1$
        this.putValue(Action.SMALL_ICON, UIManager.getIcon("subio.newIcon"));
    }

    public void actionPerformed(final ActionEvent e)
    {
        final ISeries set = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        final NewPathwayWizard newPathwayWizard = new NewPathwayWizard(
        			SwingUtilities.getWindowAncestor(this.editor), set);
        newPathwayWizard.setLocationRelativeTo(this.editor);
        newPathwayWizard.setVisible(true);
        
        // A null pathway, for example after the wizard is cancelled, skips both installing and
        // selecting.
        final DefaultPathway pathway = newPathwayWizard.getPathway();
        if(pathway != null)
        {
        	// The pathway is installed before the selection is set, so the selected IDs refer to
        	// elements of the new pathway.
        	this.editor.setPathway(pathway);
            final Set<String> selection = new HashSet<String>();
            final Set<? extends IPathwayElement> elements = newPathwayWizard.getAddedElements();
            for(final IPathwayElement element : elements)
            {
                selection.add(element.getID());
            }
            this.editor.selectionModel.select(selection);
        }
    }
}
