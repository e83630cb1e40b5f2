/*
 * Toolbar action that saves a snapshot of a JTable as a PNG file. It opens a save dialog limited
 * to PNG, with a file name made from the base name. It then creates the chosen file and writes an
 * image of the table, painted off-screen at its current size.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.ui.AdvancedFileChooser;

class SaveImageAction extends AbstractAction {
	private static final Logger LOGGER = Logger.getLogger(SaveImageAction.class.getName());

	private final String basename;
	private final JTable table;

	SaveImageAction(final JTable table, final String basename) {
		this.table = table;

		putValue(Action.SHORT_DESCRIPTION, "Save Image");
		putValue(Action.LARGE_ICON_KEY, UIManager.getIcon("subio.saveImageIcon"));

		this.basename = basename;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		saveImage();
	}

	private void saveImage() {
		final AdvancedFileChooser chooser = new AdvancedFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);

		final FileNameExtensionFilter filter = new FileNameExtensionFilter("PNG File(*.png)", "png");
		chooser.addChoosableFileFilter(filter);
		chooser.setExtensionFilterRequiredOnSaving(filter);
		chooser.setSelectedFile(new File(basename + ".png"));

		// Cancelling the dialog ends the action without writing anything.
		if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(table)) {
			return;
		}

		final File file = chooser.getSelectedFile();

		try {
			// Creating the file tests whether the name is usable. On any exception, a warning is
			// shown and saveImage calls itself to reopen the dialog, until the user picks a valid
			// name or cancels. An existing file raises no exception here, so it is overwritten by
			// the write below.
			file.createNewFile();
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(
					SwingUtilities.getWindowAncestor(table)
					, "The file name is not valid."
					, chooser.getDialogTitle()
					, JOptionPane.WARNING_MESSAGE);
			saveImage();
			return;
		}

		try {
			// A write failure is logged and reported in a dialog.
			ImageIO.write((RenderedImage) captureTableImage(), "png", file);
		} catch (final IOException e) {
			LOGGER.log(Level.WARNING, "Failed to save file: " + file.getPath(), e);
			JOptionPane.showMessageDialog(
					SwingUtilities.getWindowAncestor(table)
					, "Failed to save file: " + file.getPath()
					, chooser.getDialogTitle()
					, JOptionPane.ERROR_MESSAGE);
		}
	}

	private Image captureTableImage() {
		// The image has the table's current width and height, and print paints the whole table
		// into that image's graphics.
		final Image image = table.createImage(table.getWidth(), table.getHeight());
		table.print(image.getGraphics());
		return image;
	}

}
