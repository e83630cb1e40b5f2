package jp.elvera.framework.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.framework.FrameworkUtilities;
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
        // A list of pathways is saved into the selected series.
        final ISeries series = this.window.pathway != null ? this.window.pathway.getSeries()
                : (ISeries) SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        if (series == null || series.isLocked() || folder.getKind() != SeriesItemTreeNode.Kind.FOLDER) {
            return;
        }
        final String[] names = new String[folder.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((SeriesItemTreeNode) folder.getChildAt(i)).getName();
        }
        final String name = FrameworkUtilities.getUniqueName(ISeries.NEW_FOLDER_NAME, names);
        series.add(name, AbstractSeries.createPathString(selected));
        // The tree shows the nodes through a model of its own, which the series does not notify.
        ((DefaultTreeModel) this.window.tree.getModel()).nodeStructureChanged(folder);
        for (int i = 0; i < folder.getChildCount(); i++) {
            final SeriesItemTreeNode child = (SeriesItemTreeNode) folder.getChildAt(i);
            if (child.getKind() == SeriesItemTreeNode.Kind.FOLDER && name.equals(child.getName())) {
                final TreePath path = new TreePath(child.getPath());
                this.window.tree.setSelectionPath(path);
                this.window.tree.startEditingAtPath(path);
                return;
            }
        }
    }
}
