/*
 * Converts search CSV files from the platform and biological table folders and searchRegion.csv
 * files from the parent folder into JSON, for installations whose stored version is not later than
 * 1.21.0. update() reads the version, shows a progress window and starts ConvertWorker. The worker
 * parses each CSV with WebSearchConverter, writes a .json beside it, deletes the CSV on success
 * and updates progress as it goes. Files that fail are gathered and listed in a warning dialog,
 * and then done() closes the window.
 */
package jp.elvera.update;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.SubioPlatformVersionDao;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.model.SubioVersion;
import jp.elvera.ui.datamanager.WebSearchConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class UpdateV1_21 {

    private static final Logger LOGGER = Logger.getLogger(UpdateV1_21.class.getName());

    public void update() {
        SubioPlatformVersionDao dao = DaoFactory.createSubioPlatformVersionDao();
        try {
            dao.open();
            SubioVersion currentVersion = dao.getVersion();
            // Returns without converting when 1.21.0 compares as earlier than the stored version.
            // The DAO is still closed by finally.
            if (new SubioVersion(1, 21, 0, SubioVersion.Stability.STABLE).compareTo(currentVersion) < 0) {
                return;
            }
            LOGGER.info("Updating v1.21.");
            UpdateProgressWindow window = new UpdateProgressWindow("Subio Platform v1.21 update is preceding...");
            ConvertWorker worker = new ConvertWorker(window);
            // The listener receives the worker's property changes, including the progress values
            // set in doInBackground.
            worker.addPropertyChangeListener(new UpdateProgressListener(window));
            worker.execute();
            window.showWindow();
        } finally {
            dao.close();
        }
    }

    private static class ConvertWorker extends SwingWorker<Void, Void> {

        private final Window window;
        /**
         * Counts the files handled so far. It is a float so that 100 * progress / size is not
         * truncated before rounding.
         */
        private float progress = 0;

        ConvertWorker(Window window) {
            this.window = window;
        }

        @Override
        protected Void doInBackground() throws Exception {
            // The stream is sequential, so failedFiles and progress are only changed from this
            // worker thread. The error dialog reads failedFiles on the event thread after the
            // stream has finished.
            List<File> files = collectCsvFiles();
            List<File> failedFiles = new ArrayList<>();
            //Convert
            files.stream()
                    .map(csv -> {
                        // First stage, parsing. A CSV that parses to nothing, or cannot be read,
                        // is logged, recorded as failed and counted toward progress here.
                        WebSearchConverter converter = new WebSearchConverter(csv);
                        try {
                            converter.parse();
                            if (converter.isEmpty()) {
                                logError(new ConvertException(csv + " was omitted because of it's incorrect layout"));
                                failedFiles.add(csv);
                                // Example: with 3 files, the second handled file gives
                                // Math.round(100 * 2 / 3f) = Math.round(66.67) = 67.
                                setProgress(Math.round(100 * (++progress) / files.size()));
                            }
                        } catch (IOException ex) {
                            logError(new ConvertException("Failed to read " + csv
                                                                  , ex));
                            failedFiles.add(csv);
                            setProgress(Math.round(100 * (++progress) / files.size()));
                        }
                        return converter;
                    })
                    .filter(converter -> !converter.isEmpty())
                    .map(converter -> {
                        // Second stage, converting. The JSON keeps the CSV's base name in the same
                        // folder, so search.csv becomes search.json. Returning null marks a failed
                        // conversion for the filter that follows.
                        File csv = converter.getSource();
                        File json = new File(csv.getParentFile(), FilenameUtils.getBaseName(csv.getName()) + ".json");
                        try {
                            converter.convert(json);
                            return csv;
                        } catch (IOException ex) {
                            logError(new ConvertException("Failed to convert " + csv + " to " + json, ex));
                            failedFiles.add(csv);
                            setProgress(Math.round(100 * (++progress) / files.size()));
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .map(csv -> {
                        // Third stage, deleting. Only converted CSVs reach this point, so a failed
                        // file keeps its original CSV.
                        FileUtils.deleteQuietly(csv);
                        return csv;
                    })
                    .forEach(csv -> {
                        // Successful files count toward progress here; the failure paths count
                        // themselves in the earlier stages.
                        LOGGER.log(Level.INFO, "Converted " + csv.getAbsolutePath());
                        setProgress(Math.round(100 * (++progress) / files.size()));
                    });
            LOGGER.log(Level.INFO, "Complete converting");
            if (!failedFiles.isEmpty()) {
                // invokeAndWait shows the modal dialog on the event thread and blocks the worker
                // until it closes. The list is therefore shown before done() hides the progress
                // window.
                SwingUtilities.invokeAndWait(() -> {
                    JPanel message = new JPanel(new BorderLayout(0, 10));
                    message.add(new JLabel("Errors occurred while converting files below:"), BorderLayout.NORTH);
                    DefaultListModel<String> listModel = new DefaultListModel<>();
                    failedFiles.forEach(file -> listModel.addElement(file.getAbsolutePath()));
                    message.add(new JScrollPane(new JList<>(listModel)), BorderLayout.CENTER);
                    JOptionPane.showMessageDialog(window, message, "Failed to convert", JOptionPane.WARNING_MESSAGE);
                });
            }

            return null;
        }

        private void logError(ConvertException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
        }

        private List<File> collectCsvFiles() {
            List<File> list = new ArrayList<>();
            // Searches the platform and biological table folders for files named exactly
            // search.csv. It descends only into subdirectories whose names start with PL or BT
            // respectively.
            IOFileFilter filenameFilter = FileFilterUtils.nameFileFilter("search.csv");
            list.addAll(FileUtils.listFiles(new File(IOUtils.FOLDER_PLATFORM),
                                            filenameFilter,
                                            FileFilterUtils.prefixFileFilter("PL")));
            list.addAll(FileUtils.listFiles(new File(IOUtils.FOLDER_BIOLOGICALTABLE),
                                            filenameFilter,
                                            FileFilterUtils.prefixFileFilter("BT")));
            // A null directory filter keeps this search to the top level of the parent folder.
            list.addAll(FileUtils.listFiles(new File(IOUtils.FOLDER_PARENT),
                                            FileFilterUtils.nameFileFilter("searchRegion.csv"),
                                            null));
            return list;
        }

        @Override
        protected void done() {
            // get() rethrows any exception from doInBackground wrapped in an ExecutionException. A
            // RuntimeException cause is rethrown as it is and anything else is wrapped, and the
            // window is hidden and disposed either way.
            try {
                get();
            } catch (Exception e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                } else {
                    throw new RuntimeException(e);
                }
            } finally {
                window.setVisible(false);
                window.dispose();
            }
        }
    }

    private static final class ConvertException extends Exception {

        ConvertException(String message, Throwable cause) {
            super(message, cause);
        }

        ConvertException(String message) {
            super(message);
        }
    }
}
