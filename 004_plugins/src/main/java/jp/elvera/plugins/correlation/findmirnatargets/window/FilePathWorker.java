/*
 * Background worker that stores a chosen file path on a panel's database, then on completion seeds
 * or clears that database's score threshold and the panel's threshold field.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.io.File;

class FilePathWorker extends PanelFileLoadWorker{
    private File file;
    final DatabasePanel panel;

    FilePathWorker(DatabasePanel panel, File file) {
        super(panel);
        this.panel = panel;
        this.file = file;
    }

    @Override
    protected Void doInBackground() {
        panel.database.setFilePath(file.getPath());
        return null;
    }

    @Override
    protected void done() {
        super.done();
        // A selected database starts at its score median, which is also shown in the field; an
        // unselected one gets a null threshold and an empty field.
        if (panel.database.isSelected()) {
            panel.database.setScoreThreshold(panel.database.getScoreMedian());
            panel.thresholdField.setText(String.valueOf(panel.database.getScoreMedian()));
        } else {
            panel.thresholdField.setText("");
            panel.database.setScoreThreshold(null);
        }
    }
}
