/*
 * Builds a document-modal dialog with rows that open the tutorial and training web pages in the
 * system browser, start an archive import through ImportArchiveAction, and show an HTML link to a
 * tutorial SSA file, plus a Close button. The constructor calls initialize() before pack(), so the
 * packed size fits all rows. Browser failures are only logged, never shown to the user.
 */
package jp.elvera.ui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * The dialog to open tutorial/training or Import Archive file.
 */
public class OpenTutorialDialog extends JDialog
{
	private static final Logger LOGGER = Logger.getLogger(OpenTutorialDialog.class.getName());

	/**
	 * Used only as the href of the link in the SSA link row.
	 */
	private static final String RNA_SEQ_SSA_URL = "http://static.vendor.example/ssa/GSE49110.ssa";

	/**
	 * Creates a dialog instance.
	 * @param owner Parent frame.
	 */
	public OpenTutorialDialog(final Window owner)
	{
		// Document modality blocks input only to the owner's window hierarchy, not to other
		// top-level windows.
		super(owner, "Open Tutorial/Training or Import Archive", Dialog.ModalityType.DOCUMENT_MODAL);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		initialize();
		pack();
		setLocationRelativeTo(owner);
	}

	private void initialize()
	{
		// The cast relies on the JDialog default content pane being a JPanel; its default
		// BorderLayout puts centerPanel, added without a constraint, in CENTER.
		final JPanel container = (JPanel)getContentPane();
		container.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final JPanel centerPanel = new JPanel();
		centerPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 15, 0));
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		container.add(centerPanel);

		final JLabel iconLabel = new JLabel(UIManager.getIcon("subio.windowIcon64"));
		container.add(iconLabel, BorderLayout.WEST);
		iconLabel.setVerticalAlignment(SwingConstants.CENTER);

		{
			// tutorial row
			final JPanel panel = new JPanel();
			centerPanel.add(panel);
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			panel.add(new JLabel("Getting Started Tutorials"));
			panel.add(Box.createHorizontalGlue());
			panel.add(Box.createHorizontalStrut(5));

			final JButton button = new JButton("Open the Website");
			button.addActionListener((e) -> {
				openWebsite("https://www.vendor.example/tutorials?ref=pl");
			});
			panel.add(button);
		}
		// Taken from the training button so the shorter Open button in the SSA row gets the same
		// preferred width and the buttons line up.
		final Dimension buttonSize;
		{
			// training row
			final JPanel panel = new JPanel();
			centerPanel.add(panel);
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			panel.add(new JLabel("Online Training Service"));
			panel.add(Box.createHorizontalGlue());
			panel.add(Box.createHorizontalStrut(5));

			final JButton button = new JButton("Open the Website");
			button.addActionListener((e) -> {
				openWebsite("https://www.vendor.example/services/training?ref=pl#online-training");
			});
			panel.add(button);
			buttonSize = button.getPreferredSize();
		}

		// Vertical gap that separates the website rows from the archive rows.
		centerPanel.add(Box.createVerticalStrut(15));

		{
			// SSA row
			final JPanel panel = new JPanel();
			centerPanel.add(panel);
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			panel.add(new JLabel("Open an SSA/SOA file"));
			panel.add(Box.createHorizontalGlue());
			panel.add(Box.createHorizontalStrut(5));

			// The action supplies the import behaviour and its longer label; setText then replaces
			// only the label with Open.
			final JButton button = new JButton(new ImportArchiveAction());
			button.setText("Open");
			panel.add(button);
			button.setPreferredSize(buttonSize);
		}

		{
			// SSA link row
			final JPanel panel = new JPanel();
			centerPanel.add(panel);
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			final JEditorPane ssaLink = FrameworkComponentUtilities.createHtmlMessage(
					"<a style=\"font-size: 90%;\" href=\"" + RNA_SEQ_SSA_URL + "\">" +
					"Get the SSA file of RNA-Seq Data Analysis Tutorial" +
					"</a>");
			panel.add(ssaLink);
			panel.add(Box.createHorizontalStrut(5));
		}

		final JPanel southPanel = new JPanel();
		container.add(southPanel, BorderLayout.SOUTH);
		// The glue is added before setLayout replaces the default FlowLayout, but it stays a
		// child, so under BoxLayout it pushes Close to the right.
		southPanel.add(Box.createHorizontalGlue());
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));

		final JButton closeButton = new JButton("Close");
		closeButton.addActionListener((e) -> {
			// Same result as the DISPOSE_ON_CLOSE set in the constructor, so Close and the
			// window's close box end the dialog alike.
			dispose();
		});
		southPanel.add(closeButton);
	}

	private void openWebsite(final String url)
	{
		final Desktop desktop = Desktop.getDesktop();
		try {
			desktop.browse(new URI(url));
		} catch (IOException | URISyntaxException e) {
			// A malformed URL or a browser launch failure is logged as a warning only, and the
			// dialog stays open.
			LOGGER.warning(e.getMessage());
		}
	}
}
