/*
 * Shows a document-modal dialog titled "Import" with three tabs: Measurement, Profile and Pathway.
 * The tabs are built in dialogInit, which the JDialog constructors call, so they exist as soon as
 * the dialog is constructed. showWindow then sizes, centres and shows it.
 */
package jp.elvera.ui.series.window;

import java.awt.Dialog;
import java.awt.Font;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

public class ImportWindow extends JDialog {

	/**
	 * The Logger for this class.
	 */
	private static final Logger LOGGER;

	static {
		LOGGER = Logger.getLogger(ImportWindow.class.getName());
	}

	/**
	 * Title of this window.
	 */
	private static final String FRAME_TITLE = "Import";

	/**
	 * Constructor.
	 */
	public ImportWindow(JFrame owner) {
		super(owner, FRAME_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JDialog#dialogInit()
	 */
	@Override
	protected void dialogInit() {
		super.dialogInit();

		JTabbedPane tabbedpane = new JTabbedPane();
		this.add(tabbedpane);
		// Each tab panel is given this dialog; ImportProfile uses it to hide and close the dialog
		// on Cancel.
		tabbedpane.add("Measurement", new ImportMeasurement(this));
		tabbedpane.add("Profile", new ImportProfile(this));
		tabbedpane.add("Pathway", new PathwayImporter(this));

		this.installListeners();
	}

	/**
	 * install Listeners
	 */
	private void installListeners() {
		// Escape closes the dialog as well.
		FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
	}

	/**
	 * Shows this import window.
	 */
	public void showWindow() {
		// The size is reset on each call, so a resized window reopens at 550 by 400.
		this.setSize(550, 400);
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}

	public static void main(String[] args) {
		try {
			UIManager.getInstalledLookAndFeels();
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Font menuFont = UIManager.getFont("Menu.font");
			Enumeration<Object> enumeration = UIManager.getDefaults().keys();
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof Font) {
					Font base = (Font) value;
					UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null owner lets the dialog open without a parent frame.
		ImportWindow frame = new ImportWindow(null);
		frame.setSize(450, 400);
		frame.setVisible(true);
	}
}
