/*
 * Saves the plotted chart as a PNG file. actionPerformed opens a save dialog over the plot
 * container. saveImage then checks that a plot is showing, proposes a file name built from the
 * panel's two regions, creates the chosen file and writes the panel's snapshot through ImageIO. If
 * the file name cannot be created, a warning is shown and the dialog opens again. Write failures
 * are logged, and some are also reported to the user through reportSaveError.
 */
package jp.elvera.plugins.scatterplotofregions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.framework.ui.AdvancedFileChooser;

/**
 *  Action to save the displayed chart as a graphical image.
 */
final class SaveGraphImageAction extends AbstractAction {
    /**
     * The graph panel.
     */
    final ScatterPlotOfRegionsGraphPanel graphPanel;

    /**
     * Creates an action.
     *
     * @param owner the graph panel
     */
    public SaveGraphImageAction(ScatterPlotOfRegionsGraphPanel owner) {
        super("Save Graph Image");
        graphPanel = owner;
        // The action name is reused as its tooltip text.
        this.putValue(Action.SHORT_DESCRIPTION, this.getValue(Action.NAME));
        this.putValue(Action.SMALL_ICON, UIManager.getIcon("subio.saveImageIcon"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null location leaves the chooser at its own default directory.
        this.saveImage(graphPanel.plotContainer, null);
    }

    private void saveImage(Component parent, File currentLocation) {
        // Nothing is saved when the container holds no plot component or its first component is
        // not on screen. Both cases return without any message.
        if (graphPanel.plotContainer.getComponentCount() <= 0) {
            return;
        }

        Component selectedComponent = graphPanel.plotContainer.getComponent(0);
        if (!selectedComponent.isShowing()) {
            return;
        }

        AdvancedFileChooser fileChooser = new AdvancedFileChooser();
        if (currentLocation != null) {
            fileChooser.setCurrentDirectory(currentLocation);
        }
        // Only the PNG filter is offered, so the all-files choice is removed.
        fileChooser.setAcceptAllFileFilterUsed(false);
        FileNameExtensionFilter pngFilter = new FileNameExtensionFilter("PNG File(*.png)", "png");
        fileChooser.addChoosableFileFilter(pngFilter);
        fileChooser.setExtensionFilterRequiredOnSaving(pngFilter);

        // default file name
        String regionY = "ScatterPlotOfRegions";
        if ((graphPanel.horizontalRegion != null) && (graphPanel.verticalRegion != null)) {
            // With regions named A and B the proposed file is A_vs_B.png. If either region is null
            // it is ScatterPlotOfRegions.png.
            regionY = String.format("%s_vs_%s", graphPanel.horizontalRegion.getName(),
                    graphPanel.verticalRegion.getName());
        }
        fileChooser.setSelectedFile(new File(regionY + ".png"));

        int saveResult = fileChooser.showSaveDialog(parent);
        if (JFileChooser.APPROVE_OPTION != saveResult) {
            return;
        }

        File trySaveFile = fileChooser.getSelectedFile();
        try {
            // Creating the file first tests that the name is usable. An existing file is not an
            // error here, and the write below overwrites it.
            trySaveFile.createNewFile();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                    SwingUtilities.windowForComponent(graphPanel),
                    "The file name is not valid.",
                    fileChooser.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
            // Reopens the dialog with the same parent and location. The user is asked again until
            // a creatable name is given or the dialog is cancelled.
            this.saveImage(parent, currentLocation);
            return;
        }

        try {
            ImageIO.write((RenderedImage) graphPanel.createSnapshot(), "png", trySaveFile);
        } catch (NullPointerException ex) {
            this.reportSaveError(trySaveFile, ex);
        } catch (FileNotFoundException ex) {
            this.reportSaveError(trySaveFile, ex);
        } catch (IOException ex) {
            ScatterPlotOfRegionsGraphPanel.LOGGER.log(Level.WARNING,
                    "Failed to save file: " + trySaveFile.getPath(), ex);
        }
    }

    private void reportSaveError(File file, Exception e) {
        ScatterPlotOfRegionsGraphPanel.LOGGER.log(Level.WARNING,
                "Failed to save file: " + file.getPath(), e);
        JOptionPane.showMessageDialog(
                SwingUtilities.windowForComponent(graphPanel),
                "The image could not be saved as \"" + file.getName() + "\".", "Error",
                JOptionPane.WARNING_MESSAGE);
    }
}
