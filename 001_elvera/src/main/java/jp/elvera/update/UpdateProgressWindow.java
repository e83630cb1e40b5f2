/*
 * Shows a modal, borderless dialog with a message label above a progress bar while an update runs
 * in a background worker. showWindow() blocks while the dialog is open, and percentages arrive
 * through setValue(). Whoever hides and disposes the dialog ends that blocking call.
 */
package jp.elvera.update;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jp.elvera.ui.component.ComponentUtilities;

class UpdateProgressWindow extends JDialog {
	private JProgressBar progressBar;
	private final String message;

	public UpdateProgressWindow(final String message) {
		this.message = message;
		initialize();
	}

	private void initialize() {
		setModal(true);
		final Container container = getContentPane();
		((JComponent) container).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		{
			final JLabel label = new JLabel(this.message);
			label.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
			container.add(label);
		}
		{
			this.progressBar = new JProgressBar();
			// A width of Short.MAX_VALUE with a fixed height of 15 lets BoxLayout stretch the bar
			// sideways without growing it vertically.
			this.progressBar.setMaximumSize(new Dimension(Short.MAX_VALUE, 15));
			this.progressBar.setMinimumSize(new Dimension(0, 15));
			this.progressBar.setPreferredSize(new Dimension(0, 15));
			this.progressBar.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
			container.add(this.progressBar);
		}
	}

	/**
	 * n should be a percentage, because the bar keeps JProgressBar's default range of 0 to 100.
	 */
	public void setValue(final int n) {
		this.progressBar.setValue(n);
	}

	public void showWindow() {
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setSize(450, 100);
		setLocationRelativeTo(null);
		// setUndecorated has to come before setVisible, since Swing rejects it once the dialog is
		// displayable.
		setUndecorated(true);
		setVisible(true);
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ComponentUtilities.installDefaults();
				final UpdateProgressWindow frame = new UpdateProgressWindow("Subio Platform v1.6 update is preceding...");
				frame.showWindow();
			}
		});
	}
}
