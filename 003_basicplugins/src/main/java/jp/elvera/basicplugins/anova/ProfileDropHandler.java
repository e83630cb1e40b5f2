/*
 * Lets the measurement and dataset fields accept one item dragged as a tree path. canImport checks
 * that exactly one node is dropped and that its kind suits the target field. importData repeats
 * that check, looks the item up by ID in the platform's selected series and stores it on the
 * plugin. A drop from a different series than the other input clears that input, and every
 * accepted drop clears old results.
 */
package jp.elvera.basicplugins.anova;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

class ProfileDropHandler extends TransferHandler {
    final PcaPlugin plugin;

    ProfileDropHandler(PcaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {

        // Only real drops are accepted, so pastes into the fields are refused.
        if (!support.isDrop()) {
            return false;
        }

        try {

            // source

            Transferable transferable = support.getTransferable();

            TreePath[] treePaths = (TreePath[]) transferable.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);

            // Exactly one node is required: dragging several tree items, or none, is refused.
            if (treePaths.length != 1) {
                return false;
            }

            SeriesItemTreeNode node = (SeriesItemTreeNode) treePaths[0].getLastPathComponent();

            // The measurement field takes plain and valued measurement lists, and the dataset
            // field takes only datasets; a node of the wrong kind is refused.
            if (support.getComponent() == plugin.measurementField) {
                if ((node.getKind() != SeriesItemTreeNode.Kind.MEASUREMENT_LIST)
                        && (node.getKind() != SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST)) {
                    return false;
                }
            }

            if (support.getComponent() == plugin.datasetField) {
                if (node.getKind() != SeriesItemTreeNode.Kind.DATASET) {
                    return false;
                }
            }

        } catch (UnsupportedFlavorException eu) {

            PcaPlugin.logger.log(Level.SEVERE, "UnsupportedFlavorException", eu);

            return false;

        } catch (IOException eio) {

            PcaPlugin.logger.log(Level.SEVERE, "IOException", eio);

            return false;
        }

        // show hotspot
        DnDUtils.showGhost(support);

        // After the checks pass, the drag image is shown and the drop is marked as a copy.
        support.setDropAction(DnDConstants.ACTION_COPY);

        return true;
    }

    /**
     * Drop event
     */
    @Override
    public boolean importData(TransferHandler.TransferSupport support) {

        // canImport

        if (!canImport(support)) {
            // Re-running canImport makes sure the kind handled below matches the field the item
            // landed on.
            return false;
        }

        try {

            // source

            Transferable transferable = support.getTransferable();

            TreePath[] treePaths = (TreePath[]) transferable.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);

            if (treePaths.length != 1) {
                return false;
            }

            SeriesItemTreeNode node = (SeriesItemTreeNode) treePaths[0].getLastPathComponent();

            // Items are resolved by ID in the series that is currently selected in the platform.
            ISeries selectedSeries = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();

            if ((node.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST)
                    || (node.getKind() == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST)) {

                String measureListID = node.getID();

                plugin.selectedMeasurementList = selectedSeries.getMeasurementList(measureListID);

                plugin.measurementField.setText(plugin.selectedMeasurementList.getName());

                // E.g. a list from a different series than the chosen dataset clears the dataset,
                // so Run never pairs inputs from two series. The dataset branch below does the
                // same for the list.
                if (plugin.selectedDataset != null
                        && !plugin.selectedMeasurementList.getSeries().equals(plugin.selectedDataset.getSeries())) {
                    plugin.selectedDataset = null;
                    plugin.datasetField.setText("");
                }

            } else if (node.getKind() == SeriesItemTreeNode.Kind.DATASET) {

                String datasetId = node.getID();

                plugin.selectedDataset = selectedSeries.getDataset(datasetId);

                plugin.datasetField.setText(plugin.selectedDataset.getName());

                if (plugin.selectedMeasurementList != null
                        && !plugin.selectedDataset.getSeries().equals(plugin.selectedMeasurementList.getSeries())) {
                    plugin.selectedMeasurementList = null;
                    plugin.measurementField.setText("");
                }
            }

            // clear previous results

            plugin.clearResults();

            // Every successful drop clears old results, which also disables the result buttons.
            return true;

        } catch (UnsupportedFlavorException eu) {

            PcaPlugin.logger.log(Level.SEVERE, "UnsupportedFlavorException", eu);

        } catch (IOException eio) {

            PcaPlugin.logger.log(Level.SEVERE, "IOException", eio);
        }

        // Flavor or I/O failures are logged and reject the drop.
        return false;
    }
}
