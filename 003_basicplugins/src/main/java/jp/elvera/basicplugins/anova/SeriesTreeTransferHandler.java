/*
 * Accepts a single series tree node dropped onto the plugin's measurement field or dataset field.
 * canImport checks that the drag carries exactly one tree path and that the node's kind suits the
 * target field, then shows a drag ghost and forces a copy. importData repeats that check and looks
 * up the node ID in the platform's selected series. It stores the measurement list or dataset in
 * the plugin, shows its name, and clears the other input if it belongs to a different series.
 * Finally it resets the progress bar and message label.
 */
package jp.elvera.basicplugins.anova;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;
import jp.elvera.framework.ui.dnd.DnDUtils;

class SeriesTreeTransferHandler extends TransferHandler {

    final TreeClusteringPlugin plugin;
    
    SeriesTreeTransferHandler(TreeClusteringPlugin plugin) {
        super();
        this.plugin = plugin;
    }
    
    @Override
    public boolean canImport(TransferSupport support) {
        // Only drag-and-drop transfers pass; paste-style transfers, where isDrop is false, are
        // refused.
        if (!support.isDrop()) {
            return false;
        }
        
        TreePath[] treePaths;
        try {
            treePaths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
            // Dragging two or more nodes at once is rejected here and again in importData.
            if (treePaths.length != 1) {
                return false;
            }
            SeriesItemTreeNode node = (SeriesItemTreeNode) treePaths[0].getLastPathComponent();
            // Each field takes only its own node kinds. A drop onto any other component passes
            // both checks whatever the node's kind.
            if (support.getComponent() == plugin.measurementField) {
                if (node.getKind() != Kind.MEASUREMENT_LIST && node.getKind() != Kind.VALUED_MEASUREMENT_LIST) {
                    return false;
                }
            }
            
            if (support.getComponent() == plugin.datasetField) {
                if (node.getKind() != Kind.DATASET) {
                    return false;
                }
            }
        } catch (UnsupportedFlavorException ex) {
            TreeClusteringPlugin.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", ex);
            return false;
        } catch (IOException ex) {
            TreeClusteringPlugin.LOGGER.log(Level.SEVERE, "IOException", ex);
            return false;
        }
        
        // Forcing COPY makes the drop a copy rather than a move, whatever action the user chose.
        DnDUtils.showGhost(support);
        support.setDropAction(COPY);
        
        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        // This re-runs the full check, which also shows the ghost and sets the drop action again.
        if (!canImport(support)) {
            return false;
        }
        
        Transferable transferable = support.getTransferable();
        TreePath[] treePaths;
        try {
            treePaths = (TreePath[]) transferable.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
            if (treePaths.length != 1) {
                return false;
            }
            SeriesItemTreeNode node = (SeriesItemTreeNode) treePaths[0].getLastPathComponent();
            
            // The node ID is looked up in the platform's currently selected series.
            final ISeries series = SubioPlatform.getInstance()
                    .getSeriesManager()
                    .getSelectedElement();
            // A node of any other kind changes no selection, but the method still resets the
            // progress bar and message and returns true.
            if (node.getKind() == Kind.MEASUREMENT_LIST || node.getKind() == Kind.VALUED_MEASUREMENT_LIST) {
                final String id = node.getID();
                plugin.measurementList = series.getMeasurementList(id);
                plugin.measurementField.setText(plugin.measurementList.getName());
                // The two inputs must share one series. If the new list comes from another series,
                // the earlier dataset and its field text are cleared, so the latest drop wins.
                if (plugin.dataset != null
                        && !plugin.measurementList.getSeries().equals(plugin.dataset.getSeries())) {
                    plugin.dataset = null;
                    plugin.datasetField.setText("");
                }
            } else if (node.getKind() == Kind.DATASET) {
                final String id = node.getID();
                plugin.dataset = series.getDataset(id);
                plugin.datasetField.setText(plugin.dataset.getName());
                // This mirrors the measurement branch: a dataset from another series clears the
                // stored measurement list and its field.
                if (plugin.measurementList != null
                        && !plugin.dataset.getSeries().equals(plugin.measurementList.getSeries())) {
                    plugin.measurementList = null;
                    plugin.measurementField.setText("");
                }
            }
        } catch (UnsupportedFlavorException ex) {
            TreeClusteringPlugin.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", ex);
            return false;
        } catch (IOException ex) {
            TreeClusteringPlugin.LOGGER.log(Level.SEVERE, "IOException", ex);
            return false;
        }
        // Changing an input clears the progress and message left by a previous run.
        plugin.progressBar.setValue(0);
        plugin.messageLabel.setText("");
      
        return true;
    }

}
