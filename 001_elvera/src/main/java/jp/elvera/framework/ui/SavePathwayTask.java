package jp.elvera.framework.ui;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.model.DefaultPathway;

/**
 * Saves the pathway of a SavePathwayWindow under the typed name into the chosen folder (the
 * selected folder, or the folder of the selected pathway), then closes the window.
 */
class SavePathwayTask extends SwingWorker<Void, Void> {

    private final SavePathwayWindow window;

    private final DefaultPathway pathway;

    private final String name;

    private final String folderPath;

    SavePathwayTask(final SavePathwayWindow window, final DefaultPathway pathway) {
        this.window = window;
        this.pathway = pathway;
        this.name = window.nameTextField.getText();
        this.folderPath = NewFolderActionListener.folderPath(window.tree);
    }

    @Override
    protected Void doInBackground() {
        this.pathway.setName(this.name);
        this.pathway.getSeries().add(this.pathway, this.folderPath);
        return null;
    }

    @Override
    protected void done() {
        finish(this, this.window, "Failed to save the pathway.");
    }

    /**
     * Ends a save of the window: closes it, or logs the failure and tells it with the message.
     */
    static void finish(final SwingWorker<Void, Void> task, final SavePathwayWindow window, final String failure) {
        FrameworkComponentUtilities.hideMouseInterceptor();
        try {
            task.get();
            window.dispose();
        } catch (InterruptedException | ExecutionException e) {
            SavePathwayWindow.LOGGER.log(Level.WARNING, failure, e);
            JOptionPane.showMessageDialog(window, failure, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
