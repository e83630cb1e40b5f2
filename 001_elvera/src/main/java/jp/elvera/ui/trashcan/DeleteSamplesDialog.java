/*
 * Shows a document-modal progress dialog that deletes a set of samples, grouped by platform, as
 * soon as it is constructed. A SwingWorker walks each platform in the target set, removes each
 * sample's database records through the trash can DAO and then its folder on disk, and optionally
 * deletes the platform itself afterwards. Each finished sample is published so the label and
 * progress bar update on the Event Dispatch Thread. The Cancel button, Enter on it and closing the
 * window cancel a running worker; otherwise the button hides the dialog. When the worker ends,
 * trash can listeners are told which samples were deleted, and isDone reports whether the run
 * finished without cancellation.
 */
package jp.elvera.ui.trashcan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.IOUtils;

import org.apache.commons.io.FileUtils;

public class DeleteSamplesDialog extends JDialog {

    private static final Logger LOGGER;

    static {
        LOGGER = Logger.getLogger(DeleteSamplesDialog.class.getName());
        // Level ALL lets this logger pass its config, fine and finer messages on to its handlers;
        // whether they are printed depends on the handlers' own levels.
        LOGGER.setLevel(Level.ALL);
        LOGGER.config("logger is initialized");
    }
    
    private static final String DIALOG_TITLE = "Delete Samples";
    private final int MARGIN = 4;
    private final String TOOLTIP_BUTTON_CANCEL = "Click to cancel";
    private final String TOOLTIP_BUTTON_CLOSE = "Click to close";
    private final String MESSAGE_TEMPLATE = "Deleted {0}/{1}";
    private JLabel messageLabel;
    private JProgressBar progressBar;
    private JButton cancelButton;

    /**
     * Platforms and their sample IDs to delete; its total sample count is the progress bar maximum
     * and the divisor for progress.
     */
    private final TargetSamples targetSamples;
    private DeleteSampleWorker worker;

    /**
     * Set only in the worker's done method: true when the run finished without cancellation, false
     * before that and after a cancel.
     */
    private boolean done;

    public DeleteSamplesDialog(JFrame owner, TargetSamples targetSamples) {
        this(owner, DIALOG_TITLE, targetSamples);
    }

    public DeleteSamplesDialog(JFrame owner, String title, TargetSamples targetSamples) {
        // Being modal, the dialog blocks input to the owner's window hierarchy while shown, and
        // setVisible(true) blocks the caller until it is hidden.
        super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);

        this.targetSamples = targetSamples;
        this.setTitle(title);

        initialize();
    }

    private void initialize() {
        LOGGER.config(">" + getIconImages().size());
        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(basePanel, BorderLayout.CENTER);

        EmptyBorder margin = new EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN);
        messageLabel = new JLabel("initializing...");
        messageLabel.setBorder(margin);
        // An unbounded width lets the label stretch across the dialog while keeping its normal
        // height.
        messageLabel.setMaximumSize(new Dimension(Short.MAX_VALUE, messageLabel.getMaximumSize().height));
        messageLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        messageLabel.revalidate();
        basePanel.add(messageLabel, BorderLayout.NORTH);

        // build progress bar
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.X_AXIS));
        progressPanel.setBorder(margin);
        progressBar = new JProgressBar();
        progressBar.setAlignmentX(0.5f);
        progressBar.setStringPainted(true);
        progressBar.setMaximum(targetSamples.getAllSampleCount());
        progressBar.setValue(0);
        progressPanel.add(progressBar);
        basePanel.add(progressPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
        buttonPanel.setBorder(margin);
        cancelButton = new JButton("Cancel");
        cancelButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        cancelButton.setMaximumSize(cancelButton.getMaximumSize());
        cancelButton.setToolTipText(TOOLTIP_BUTTON_CANCEL);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonClick();
            }
        });
        // Releasing Enter while the button has focus acts like a click.
        cancelButton.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    buttonClick();
                }
            }
        });
        buttonPanel.add(cancelButton);
        basePanel.add(buttonPanel, BorderLayout.SOUTH);

        // Together with the listener below, closing the window cancels a running worker and hides
        // the dialog without disposing it.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        this.addWindowListener(new WindowListener() {

            @Override
            public void windowOpened(WindowEvent e) {
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Only a worker in STARTED state is cancelled; one that is pending or done is left
                // alone.
                if (worker != null && worker.getState() == SwingWorker.StateValue.STARTED) {
                    LOGGER.fine("worker cancelled.");
                    worker.cancel(true);
                    cancelButton.setToolTipText(TOOLTIP_BUTTON_CLOSE);
                }
                setVisible(false);
            }

            @Override
            public void windowClosed(WindowEvent e) {
            }

            @Override
            public void windowIconified(WindowEvent e) {
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
            }

            @Override
            public void windowActivated(WindowEvent e) {
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
            }
        });

        this.pack();

        // With no samples the label says so and the bar is hidden, but the worker is still started
        // below.
        if (targetSamples.getAllSampleCount() < 1) {
            messageLabel.setText("No samples");
            progressBar.setVisible(false);
        }
        // Deletion starts from the constructor, before the caller shows the dialog, so the worker
        // may already be running when the dialog appears.
        delete();

        LOGGER.finer("out");
    }

    private void delete() {
        LOGGER.finer("in");

        // done is reset before the run; the title carries Running... until the worker's done
        // method restores it.
        done = false;
        setTitle(DIALOG_TITLE + " Running...");
        worker = new DeleteSampleWorker(targetSamples);
        worker.execute();

        LOGGER.finer("out");
    }

    private void buttonClick() {
        LOGGER.finer("in");
        // While deletion runs, the button cancels it and its tooltip switches to the close text;
        // in any other state it hides the dialog.
        if (worker != null && worker.getState() == SwingWorker.StateValue.STARTED) {
            LOGGER.fine("worker cancelled.");
            worker.cancel(true);
            cancelButton.setToolTipText(TOOLTIP_BUTTON_CLOSE);
        } else {
            setVisible(false);
        }

        LOGGER.finer("out");
    }

    public boolean isDone() {
        return done;
    }

    private class DeleteSampleWorker extends SwingWorker<List<Object>, Object> {

        private final TargetSamples targetSamples;
        /**
         * Synchronized because the background thread appends to it while process and done read it
         * on the Event Dispatch Thread.
         */
        private final List<Object> deletedSampleList;
        private final int allSampleCount;
        
        /**
         * Volatile for the same reason: written per platform by the background thread, read in
         * process on the Event Dispatch Thread.
         */
        private volatile String processingPlatformName;

        public DeleteSampleWorker(TargetSamples targetSamples) {
            this.targetSamples = targetSamples;
            this.allSampleCount = targetSamples.getAllSampleCount();
            this.deletedSampleList = Collections.synchronizedList(new ArrayList<>());
        }

        @Override
        protected List<Object> doInBackground() throws Exception {
            LOGGER.info("in");
            deletedSampleList.clear();
            TrashCanFacade trashCanFacade = new TrashCanFacade();
            TrashCanDao dao = DaoFactory.createTrashCanDao();
            LOGGER.finer("size=" + targetSamples.size());
            // Both loops test isCancelled before each platform and each sample, so after a cancel
            // no further sample or platform is started.
            for (int i = 0, size = targetSamples.size(); i < size && !isCancelled(); i++) {
                String platformID = targetSamples.get(i);
                processingPlatformName = targetSamples.getPlatformName(platformID);
                LOGGER.fine("deleting platform " + platformID);
                List<String> sampleList = targetSamples.getSampleList(platformID);
                for (int j = 0, s = sampleList.size(); j < s && !isCancelled(); j++) {
                    String sampleID = sampleList.get(j);

                    LOGGER.info("deleting " + platformID + " - " + sampleID);

                    // Delete tables and records in the database
                    try {
                        // The DAO is opened and closed around each single sample, and the finally
                        // block closes it even if the delete throws.
                        dao.open();
                        dao.sequentialDeleteSample(platformID, sampleID);
                    } finally {
                        dao.close();
                    }

                    // Physically delete directories and files which are managed by
                    // the file system
                    String deletingPath = IOUtils.FOLDER_SAMPLE + sampleID;
                    // Records go first and the folder second; the ID is recorded and published
                    // only after both succeed, so a failure in either step leaves doInBackground
                    // and that sample is never reported.
                    FileUtils.deleteDirectory(new File(deletingPath));
                    LOGGER.info("deleted " + deletingPath.toString());

                    deletedSampleList.add(sampleID);

                    publish(sampleID);

                    // Progress is a percentage of all samples: after 3 of 6 deletions it is 100 *
                    // 3 / 6 = 50, and multiplying before dividing keeps integer division from
                    // truncating to 0.
                    setProgress(100 * deletedSampleList.size() / allSampleCount);
                }

                // A platform is removed only if the target set asks for it and no cancel happened;
                // its folder is removed only when the facade reports success.
                if (targetSamples.isDeletePlatform(platformID) && !isCancelled()) {

                    boolean deleted = trashCanFacade.deletePlatforms(new Object[]{ platformID });

                    if (deleted) {
                        String deletingPath = IOUtils.FOLDER_PLATFORM + platformID;
                        FileUtils.deleteDirectory(new File(deletingPath));
                        LOGGER.info("deleted " + deletingPath.toString());
                    }
                }
                LOGGER.info("deleted platform " + platformID);
            }
            LOGGER.finer("out");
            return deletedSampleList;
        }

        /**
         * Receives data chunks from the <code>publish</code> method asynchronously on the Event Dispatch Thread
         * @param list
         */
        @Override
        protected void process(java.util.List<Object> list) {
            LOGGER.finer("process() is EDT?: " + EventQueue.isDispatchThread());
            // Counts come from the shared list, not the chunk list, because several published IDs
            // can arrive in one call; with 2 of 6 deleted on platform P the label reads Deleted
            // 2/6 : P.
            int deletedCount = deletedSampleList.size();
            String message = MessageFormat.format(MESSAGE_TEMPLATE, deletedCount, allSampleCount);
            if (processingPlatformName != null) {
                message += " : " + processingPlatformName;
            }
            LOGGER.finer("canceled=" + isCancelled());
            if (isCancelled()) {
                message += " - canceled";
            }
            messageLabel.setText(message);

            progressBar.setValue(deletedCount);

            // If the worker was cancelled by the time a chunk arrives, listeners are notified and
            // the button becomes an enabled Close.
            if (isCancelled()) {
                notifyDeletedSamples();
                cancelButton.setText("Close");
                cancelButton.setEnabled(true);
                setEnabled(true);
            }
        }

        /**
         * Executed in EDT when the work is completed or cancelled.
         */
        @Override
        protected void done() {
            LOGGER.finer("in");
            // isCancelled picks the branch, and on cancel done stays false, so isDone reports
            // false.
            done = !isCancelled();
            if (done) {
                List<Object> list = null;
                try {
                    // A failure from doInBackground is logged, shown in the label and rethrown
                    // unchecked on the Event Dispatch Thread, which skips notification and the
                    // title and tooltip reset below.
                    list = get();
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Unexpected exception ocurrs", ex.getCause());
                    messageLabel.setText("Failed to delete files.");
                    throw new RuntimeException("Unexpected exception ocurrs in TrashCanWorker.", ex);
                }
                
                LOGGER.info("deleted samples " + list.size() + "/" + allSampleCount);
                // On success, listeners learn of every deleted sample, a completion sound plays
                // and the dialog is disposed.
                notifyDeletedSamples();
                cancelButton.setText("Done");
                cancelButton.setEnabled(true);
                
                Audio audio = new Audio();
                audio.loadAndPlayAudio("Sound/complete.wav");
                dispose();
            } else {
                // On the cancel path listeners are told about the samples already deleted, and
                // the button becomes Close.
                notifyDeletedSamples();
                cancelButton.setText("Close");
                setEnabled(true);
                cancelButton.setEnabled(true);
                messageLabel.setText(messageLabel.getText() + " - canceling...");
            }
            setTitle(DIALOG_TITLE);
            cancelButton.setToolTipText(TOOLTIP_BUTTON_CLOSE);
            LOGGER.finer("out");
        }

        private void notifyDeletedSamples() {
            LOGGER.fine("deletedSampleList=" + deletedSampleList);
            // Nothing is sent when no sample was deleted, so a cancel before the first deletion
            // produces no event.
            if (deletedSampleList != null && 0 < deletedSampleList.size()) {
                // The event carries an array copy of the deleted IDs, marked as samples.
                TrashObject trashObject = new TrashObject(TrashObject.Type.Sample, deletedSampleList.toArray());
                TrashCanService.getInstance().notifyDelete(new TrashCanEvent(trashObject));
                LOGGER.fine("notified deletion " + Arrays.deepToString(deletedSampleList.toArray()));
            } else {
                LOGGER.fine("nothing were deleted");
            }
        }
    }

    public static void main(String[] args) {
        // Six platform IDs and six sample IDs in matching order, with platform IDs repeated across
        // entries.
        Object[] platformIDs = new Object[]{ "PLX1000", "PLX1001", "PLX1001", "PLX1002", "PLX1002", "PLX1002" };
        Object[] sampleIDs = new Object[]{ "SMX1000", "SMX1001", "SMX1002", "SMX1003", "SMX1004", "SMX1005" };
        DeleteSamplesDialog dialog = new DeleteSamplesDialog(null, new TargetSamples(platformIDs, sampleIDs, true));
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        // Because the dialog is modal, setVisible blocks here until it is hidden or disposed;
        // isDone is then read for the printed result.
        dialog.setVisible(true);

        System.out.println("done=" + dialog.isDone());

        dialog.dispose();
        dialog = null;
    }
}
