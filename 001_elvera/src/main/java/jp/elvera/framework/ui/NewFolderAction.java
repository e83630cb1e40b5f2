package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

/**
 * The New Folder button of a SavePathwayWindow: adds a folder of a free name ("New Folder", "New
 * Folder (2)", ...) to the selected folder and starts editing its name.
 */
class NewFolderAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final SavePathwayWindow window;

    NewFolderAction(final SavePathwayWindow window) {
        super(null, UIManager.getIcon("subio.newFolderIcon"));
        putValue(Action.SHORT_DESCRIPTION, "New Folder");
        this.window = window;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final TreePath selected = this.window.tree.getSelectionPath();
        if (selected == null) {
            return;
        }
        final SeriesItemTreeNode folder = (SeriesItemTreeNode) selected.getLastPathComponent();
        final ISeries series = series(this.window);
        if (series == null || series.isLocked() || folder.getKind() != SeriesItemTreeNode.Kind.FOLDER) {
            return;
        }
        final String name = NewFolderActionListener.freeName(folder, ISeries.NEW_FOLDER_NAME);
        series.add(name, AbstractSeries.createPathString(selected));
        NewFolderActionListener.editNewFolder(this.window.tree, folder, name);
    }

    /**
     * The series that the window saves into: that of its pathway, or for a list of pathways the
     * selected series.
     */
    static ISeries series(final SavePathwayWindow window) {
        return window.pathway != null ? window.pathway.getSeries()
                : SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
    }
}
