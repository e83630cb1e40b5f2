/*
 * Runs a save of several pathways off the event thread: the constructor reads the typed folder
 * name and the chosen parent path on the calling thread, doInBackground creates that folder and
 * adds each pathway under it, and done hands the outcome to SavePathwayTask.finish.
 */
package jp.elvera.framework.ui;

import java.util.List;

import javax.swing.SwingWorker;

import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;

/**
 * Saves the pathways of a SavePathwayWindow into a folder of the typed name inside the chosen
 * folder, then closes the window.
 */
class SavePathwayListTask extends SwingWorker<Void, Void> {

    private final SavePathwayWindow window;

    private final List pathwayList;

    private final String folderName;

    private final String parentPath;

    SavePathwayListTask(final SavePathwayWindow window, final List pathwayList) {
        this.window = window;
        this.pathwayList = pathwayList;
        // Read here, on the constructing thread, so the background step touches no Swing
        // component.
        this.folderName = window.nameTextField.getText();
        this.parentPath = NewFolderActionListener.folderPath(window.tree);
    }

    @Override
    protected Void doInBackground() {
        // The first pathway's series receives all of them, so an empty list fails here.
        final ISeries series = ((IPathway) this.pathwayList.get(0)).getSeries();
        series.add(this.folderName, this.parentPath);
        final String path = this.parentPath + "//" + this.folderName;
        for (final Object pathway : this.pathwayList) {
            series.add((IPathway) pathway, path);
        }
        return null;
    }

    @Override
    protected void done() {
        SavePathwayTask.finish(this, this.window, "Failed to save the pathways.");
    }
}
