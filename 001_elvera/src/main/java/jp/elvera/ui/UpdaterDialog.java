/*
 * Shows the result of an update check and downloads the installer on request, making every widget
 * change on the event dispatch thread. The constructor starts controller.prepare() on an RxJava
 * I/O thread and hands its completion or its error to showUpdateState() or showCheckError()
 * through invokeLater. The Download button stays hidden until the controller reports UPDATABLE, so
 * download() runs only after a successful check. It fetches the file in a SwingWorker whose done()
 * updates the dialog.
 */
package jp.elvera.ui;

import io.reactivex.schedulers.Schedulers;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.Subio;
import jp.elvera.model.updater.UpdateController;

/**
 * The dialog of Help &gt; Check for Updates...: asks the update service, through
 * {@link UpdateController}, for the latest version for this platform and, when it is newer than the
 * running one, offers to download its installer.
 */
public class UpdaterDialog extends JDialog {

	private static final Logger LOGGER = Logger.getLogger(UpdaterDialog.class.getName());

	private final UpdateController controller = new UpdateController();

	private final JLabel messageLabel = new JLabel("Checking for updates...");

	private final JProgressBar progressBar = new JProgressBar();

	private final JButton downloadButton = new JButton("Download");

	/**
	 * Builds the dialog and starts the check at once; the answer replaces the message.
	 *
	 * @param owner the window the dialog belongs to
	 */
	public UpdaterDialog(Window owner) {
		// Document-modal, so the windows of the owner's document are blocked while the dialog
		// shows; the check below starts as soon as the dialog is built, before it is made visible.
		super(owner, "Check for Updates", Dialog.ModalityType.DOCUMENT_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		panel.add(messageLabel, BorderLayout.NORTH);
		progressBar.setIndeterminate(true);
		panel.add(progressBar, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		downloadButton.setVisible(false);
		downloadButton.addActionListener(e -> download());
		buttonPanel.add(downloadButton);
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(e -> dispose());
		buttonPanel.add(closeButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		setContentPane(panel);
		setSize(460, 150);
		setLocationRelativeTo(owner);

		// subscribeOn moves the check off the caller's thread, and both callbacks then run on that
		// worker thread, so each one goes through invokeLater before touching a widget.
		controller.prepare().subscribeOn(Schedulers.io()).subscribe(
				() -> SwingUtilities.invokeLater(this::showUpdateState),
				throwable -> SwingUtilities.invokeLater(() -> showCheckError(throwable)));
	}

	private void showUpdateState() {
		progressBar.setVisible(false);
		// Any state other than UPDATABLE is reported as up to date.
		if (controller.getUpdateState() == UpdateController.UpdateState.UPDATABLE) {
			messageLabel.setText(MessageFormat.format("Version {0} is available. You are using version {1}.",
					controller.getLatestVersion(), Subio.getFullVersion()));
			downloadButton.setVisible(true);
		} else {
			messageLabel.setText(MessageFormat.format("You are using the latest version ({0}).", Subio.getFullVersion()));
		}
	}

	private void showCheckError(Throwable throwable) {
		progressBar.setVisible(false);
		if (throwable instanceof IllegalStateException) {
			// the controller's "This platform is not supported."
			messageLabel.setText(throwable.getMessage());
		} else {
			// Other failures are logged with their cause, and the user sees a generic connection
			// message.
			LOGGER.log(Level.WARNING, "Failed to check for updates.", throwable);
			messageLabel.setText("Could not connect to the update service. Please try later.");
		}
	}

	private void download() {
		// Disabling the button keeps a second download from starting while this one runs; the
		// failure path enables it again.
		downloadButton.setEnabled(false);
		progressBar.setVisible(true);
		messageLabel.setText("Downloading...");
		new SwingWorker<File, Void>() {
			@Override
			protected File doInBackground() throws Exception {
				return controller.download();
			}

			@Override
			protected void done() {
				progressBar.setVisible(false);
				try {
					// get() returns the file from doInBackground or throws an ExecutionException
					// wrapping its failure; done() runs on the event dispatch thread.
					File file = get();
					messageLabel.setText(MessageFormat.format("The installer was saved as {0}.", file.getPath()));
					// The installer is opened only where the desktop supports opening files;
					// otherwise only its path is shown.
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
						Desktop.getDesktop().open(file);
					}
				} catch (InterruptedException | ExecutionException | java.io.IOException e) {
					LOGGER.log(Level.WARNING, "Failed to download the update.", e);
					messageLabel.setText("Failed to download the update. Please try later.");
					downloadButton.setEnabled(true);
				}
			}
		}.execute();
	}
}
