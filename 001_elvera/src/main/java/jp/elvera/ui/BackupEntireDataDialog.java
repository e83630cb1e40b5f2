package jp.elvera.ui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import jp.elvera.Subio;
import jp.elvera.config.ConfigDOM;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.rnaseq.ui.FastpPresetStore;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.io.EntireDataBackup;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.text.WordUtils;

/**
 * A dialog that shows a message requesting user to wait.
 */
public class BackupEntireDataDialog extends JDialog
{
	private static final Logger LOGGER = Logger.getLogger(BackupEntireDataDialog.class.getName());

	private final File destination;

	private SwingWorker<Void, Void> worker;

	/**
	 * Creates a new instance.
	 *
	 * @param owner Parent frame.
	 * @param destination Output file.
	 */
	public BackupEntireDataDialog(final Window owner, final File destination)
	{
		super(owner, "Backup Entire Data", Dialog.ModalityType.APPLICATION_MODAL);

		Validate.notNull(destination, "destination is null");
		// done() deletes the destination after a failure or cancel, so requiring a fresh path
		// means only a file made by this backup can be removed.
		Validate.isTrue(!destination.exists(), "destination already exists: %s", destination);

		this.destination = destination;

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());

		final JEditorPane editorPane = FrameworkComponentUtilities.createHtmlMessage(
						WordUtils.wrap(String.format("Archiving data into %s.", destination), 40, "<br/>", true, " "));
		add(editorPane, BorderLayout.CENTER);
		editorPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final JPanel southPanel = new JPanel();
		add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		southPanel.add(Box.createHorizontalGlue());

		final JButton cancelButton = new JButton(new CancelAction());
		southPanel.add(cancelButton);
		getRootPane().setDefaultButton(cancelButton);

		pack();
		setLocationRelativeTo(owner);

		// The worker starts only once the modal dialog is on screen, so completion or failure
		// cannot call setVisible(false) before the dialog has been shown.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(final WindowEvent e)
			{
				worker = new Worker();
				worker.execute();
			}
		});
	}

	/**
	 * Cancels the process.
	 */
	@Override
	public void dispose()
	{
		// Both the Cancel button and closing the window come here. Cancelling interrupts the
		// running worker and runs done() at once, while the worker may still be writing; the
		// worker deletes the partial archive itself once it stops.
		super.dispose();
		if (worker != null && !worker.isDone()) {
			worker.cancel(true);
		}
		// Cleared so that a repeated dispose does not touch the finished worker again.
		worker = null;
	}

	private class CancelAction extends AbstractAction
	{
		public CancelAction()
		{
			super("Cancel");
		}

		@Override
		public void actionPerformed(final ActionEvent e)
		{
			dispose();
		}
	}

	private class Worker extends SwingWorker<Void, Void>
	{
		@Override
		protected Void doInBackground() throws Exception
		{
			// clean up temporary files
			FileUtils.cleanDirectory(Path.of(IOUtils.FOLDER_TEMPORARY).toFile());

			// The activation keys folder and the settings file exist only once something was saved
			// in them, so a missing one is left out of the backup.
			try {
				EntireDataBackup.create(destination.toPath(), Stream.of(
								Path.of(IOUtils.FOLDER_ACTIVATION_KEYS),
								Path.of(IOUtils.FOLDER_PARENT),
								Path.of(new ConfigDOM().getDBPath()),
								Path.of(Subio.CONFIG_FILE_NAME)).filter(Files::exists).collect(Collectors.toList()),
						Path.of(IOUtils.FOLDER_PLUGINS),
						FastpPresetStore.defaultPath(),
						Path.of(IOUtils.FILE_GLOBAL_CONFIG));
			} finally {
				// done() ran at the cancel, before this thread stopped writing, so the archive
				// of a cancelled backup is deleted here.
				if (isCancelled()) {
					FileUtils.deleteQuietly(destination);
				}
			}
			return null;
		}

		@Override
		protected void done()
		{
			// Set only when the backup itself failed, was interrupted or was cancelled. A finished
			// archive is never deleted. After a cancel the worker may still be writing, so it
			// deletes the archive itself as well.
			boolean needToDelete = false;
			try {
				// call get to rise exceptions
				get();
				new Audio().loadAndPlayAudio("Sound/complete.wav");

				// open backup file directory
				final Desktop desktop = Desktop.getDesktop();
				// Revealing the file itself is not supported on every platform, so the fallback
				// opens the parent folder instead.
				if (desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
					desktop.browseFileDirectory(destination);
				} else {
					desktop.open(destination.getParentFile());
				}
			} catch (InterruptedException e) {
				LOGGER.log(Level.SEVERE, "Interrupted.", e);
				needToDelete = true;
			} catch (CancellationException e) {
				LOGGER.log(Level.INFO, "Cancelled.", e);
				needToDelete = true;
			} catch (ExecutionException e) {
				JOptionPane.showMessageDialog(BackupEntireDataDialog.this, "Failed to backup entire data.", "Error",
						JOptionPane.ERROR_MESSAGE);
				needToDelete = true;
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, String.format("Failed to open %s", destination.getParent()), e);
			} finally {
				if (needToDelete && destination.exists()) {
					FileUtils.deleteQuietly(destination);
				}
				// Runs on every outcome, so the modal dialog always closes once the worker ends.
				setVisible(false);
			}
		}
	}
}
