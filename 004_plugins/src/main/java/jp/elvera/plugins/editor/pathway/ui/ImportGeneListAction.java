/*
 * Opens the gene-list import wizard over the editor's current pathway, then selects the elements
 * the wizard reports as added, so the new elements appear highlighted in the editor.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.model.IPathwayElement;
import jp.elvera.plugins.pathway.ui.window.InsertGeneListWizard;

/**
 * UIのアクションを表すクラスです。
 */
final class ImportGeneListAction
    extends AbstractAction
{
	/**
	 * パスウェイビューのコンポーネント。
	 */
	final PathwayEditor editor;

	/**
	 * コンストラクタ。
	 */
    public ImportGeneListAction(final PathwayEditor editor)
    {
        super("Import..."); //$NON-NLS-1$
        this.editor = editor;
        this.putValue(Action.SHORT_DESCRIPTION, "Import Gene List."); //$NON-NLS-1$
        this.putValue(Action.SMALL_ICON, UIManager.getIcon("subio.importIcon"));


    }

    /**
     * イベントハンドラです。
     * @param e
     */
    public void actionPerformed(final ActionEvent e)
    {
        // The wizard's owner is the window that contains the editor, and setLocationRelativeTo
        // places it over the editor.
        final InsertGeneListWizard wizard = new InsertGeneListWizard(
        		SwingUtilities.getWindowAncestor(this.editor), this.editor.getPathway());
        wizard.setLocationRelativeTo(this.editor);
        wizard.setVisible(true);
        final Set<String> selection = new HashSet<String>();
        // The added elements are read only after setVisible returns, and their IDs are collected
        // into a new set.
        final Set<? extends IPathwayElement> elements = wizard.getAddedElements();
        for(final IPathwayElement element : elements)
        {
            selection.add(element.getID());
        }
        // If the wizard added nothing, an empty set is passed to the selection model.
        this.editor.selectionModel.select(selection);

    }
}
