/*
 * Rename dialog for a platform. The shared rename window supplies the layout and calls back here
 * to judge each proposed name. A name is rejected with a warning when it is blank or already used
 * within the currently selected organism.
 */
package jp.elvera.ui.datamanager.windows;

import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.ui.component.AbstractRenameWindow;

//XXX 定数利用検討
public class RenamePlatform extends AbstractRenameWindow {

	private static final Logger LOGGER = Logger.getLogger(RenamePlatform.class.getName());

	private static final String DIALOG_TITLE = "Rename Platform";

	/**
	 * Main method to display this dialog
	 */
	public static void main(String[] args) {
		// Opens the dialog on its own with no owner frame and no current name; dispose runs once
		// setVisible returns.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				RenamePlatform window = new RenamePlatform(null, null);

				window.setLocationRelativeTo(null);
				window.setTitle(DIALOG_TITLE);
				window.setVisible(true);
				window.dispose();
				window = null;
			}
		});
	}

	public RenamePlatform(JFrame frame, String platformName) {
		super(frame, DIALOG_TITLE, platformName, "Platform Name");
	}

	/**
	 * Returning true rejects the name. A null, empty or duplicate name shows a warning first, and
	 * only a non-empty new name returns false.
	 */
	@Override
	protected boolean isPlatformNameExists(String newName) {
		RenamePlatformFacade facade = new RenamePlatformFacade();

		boolean result = true;

		if(newName == null){
			JOptionPane.showMessageDialog(this, "Platform name is blank. Please input platform name.","Input platform name",JOptionPane.WARNING_MESSAGE);
		}else if (newName.length() == 0) {
			JOptionPane.showMessageDialog(this, "Platform name is blank. Please input platform name.","Input platform name",JOptionPane.WARNING_MESSAGE);
		}else if (facade.isPlatformNameExists(newName)) {
			JOptionPane.showMessageDialog(this, newName + " already exists.", "Change platform name", JOptionPane.WARNING_MESSAGE);
		} else {
			result = false;
		}
		LOGGER.finest("result = " + result);
		return result;
	}
}
