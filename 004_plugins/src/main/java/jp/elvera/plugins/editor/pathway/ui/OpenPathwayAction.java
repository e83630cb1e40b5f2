/*
 * Opens an existing pathway by showing a window tied to the series currently selected on the
 * platform. If the window returns a pathway, it replaces the editor's current one.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.plugins.pathway.ui.window.OpenPathwayWindow;

/**
 * UIのアクションを表すクラスです。
 */
final class OpenPathwayAction
    extends AbstractAction
{
	/**
	 * パスウェイビューのコンポーネント。
	 */
	final PathwayEditor editor;

	/**
	 * コンストラクタ。
	 * @param editor
	 */
    public OpenPathwayAction(final PathwayEditor editor)
    {
        super("Open..."); //$NON-NLS-1$
        this.editor = editor;
        this.putValue(Action.SHORT_DESCRIPTION, "Open an Existing Pathway"); //$NON-NLS-1$
        this.putValue(Action.SMALL_ICON, UIManager.getIcon("subio.editIcon"));
    }

    /**
     * アクション発生時のイベントハンドラです。
     * @param e
     */
    public void actionPerformed(final ActionEvent e)
    {
        final ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        final OpenPathwayWindow openPathwayWindow = new OpenPathwayWindow(
        		SwingUtilities.getWindowAncestor(this.editor), series);
        openPathwayWindow.setLocationRelativeTo(this.editor);
        openPathwayWindow.setVisible(true);
        // A null result, for example when nothing was opened, leaves the editor's current pathway
        // in place.
        final IPathway pathway = openPathwayWindow.getPathway();
        if(pathway != null)
        {
        	this.editor.setPathway(pathway);
        }
    }
}
