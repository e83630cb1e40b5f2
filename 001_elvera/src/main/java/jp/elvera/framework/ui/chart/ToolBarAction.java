/*
 * Asks for a PNG file name, proposing the selection model's name or "graph" plus ".png", and
 * writes a snapshot of the panel there; a write failure is logged and shown in a warning dialog.
 */
package jp.elvera.framework.ui.chart;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.ui.AdvancedFileChooser;

/**
 * The image button of a CorrelationScatterPlotPanel: saves the plot as a PNG file.
 */
class ToolBarAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CorrelationScatterPlotPanel panel;

	ToolBarAction(CorrelationScatterPlotPanel panel) {
		super("Save Graph Image", UIManager.getIcon("subio.saveImageIcon"));
		putValue(Action.SHORT_DESCRIPTION, "Save the graph as an image.");
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Does nothing unless the panel is on screen.
		if (!panel.isShowing()) {
			return;
		}
		AdvancedFileChooser chooser = new AdvancedFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("PNG File(*.png)", "png");
		chooser.addChoosableFileFilter(filter);
		chooser.setExtensionFilterRequiredOnSaving(filter);
		// A missing selection model or name falls back to "graph", so the proposed file is
		// graph.png.
		String name = panel.selectionModel == null || panel.selectionModel.getName() == null ? "graph"
				: panel.selectionModel.getName();
		chooser.setSelectedFile(new File(name + ".png"));
		// Cancelling or closing the chooser ends the action without writing anything.
		if (chooser.showSaveDialog(panel) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		// The snapshot of a showing panel is a BufferedImage.
		Image image = panel.createSnapshot();
		try {
			ImageIO.write((RenderedImage) image, "png", file);
		} catch (IOException x) {
			// The failure is logged with its exception and reported in a dialog naming the file;
			// nothing is rethrown to the caller.
			CorrelationScatterPlotPanel.LOGGER.log(Level.WARNING, "Failed to save " + file, x);
			JOptionPane.showMessageDialog(panel, "The image could not be saved as " + file.getName() + ".", "Error",
					JOptionPane.WARNING_MESSAGE);
		}
	}
}
