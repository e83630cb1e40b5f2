/*
 * Runs a table export off the event thread: doInBackground writes the exporter's table, or its
 * model when no table is set, through a TableWriter, and done, back on the event thread, removes
 * the mouse interceptor and reports the outcome. The exporter's fields are read from both threads
 * and must be set before the worker runs.
 */
package jp.elvera.framework.ui;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import jp.elvera.framework.io.TableWriter;

/**
 * Writes the table or model of a TableTextExporter to its file as tab-separated text, then takes
 * the mouse interceptor away again. A failure is shown to the user.
 */
class ExportWorker extends SwingWorker<Void, Void> {

    private final TableTextExporter exporter;

    ExportWorker(final TableTextExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // The writer is closed even when writing throws; the exception reaches done through get.
        try (TableWriter writer = new TableWriter(new OutputStreamWriter(new FileOutputStream(this.exporter.file)))) {
            if (this.exporter.table != null) {
                writer.write(this.exporter.table, this.exporter.includeHeader);
            } else {
                writer.write(this.exporter.model, this.exporter.includeHeader);
            }
        }
        return null;
    }

    @Override
    protected void done() {
        if (this.exporter.component != null) {
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
        // get rethrows a background failure wrapped in an ExecutionException, whose cause is
        // logged and reported to the user by file name.
        try {
            get();
        } catch (CancellationException | InterruptedException e) {
            TableTextExporter.LOGGER.info("Export to " + this.exporter.file + " was stopped.");
        } catch (ExecutionException e) {
            TableTextExporter.LOGGER.log(Level.WARNING, "Failed to export to " + this.exporter.file, e.getCause());
            JOptionPane.showMessageDialog(this.exporter.component, "Failed to save " + this.exporter.file.getName()
                    + ".", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
