/*
 * Handles a drag of series tree nodes onto the measurement field or the sample group field of the
 * region window. canImport accepts one node of a kind suited to the target field. importData
 * stores the measurement list, dataset or sample group in the region, clears choices that belong
 * to a different series, and enables saving only when both fields are filled. It then refreshes
 * the scores.
 */
package jp.elvera.plugins.analysis;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

class TreeDropHandler extends TransferHandler {

  /** 親ウィンドウへの参照。 */
  final MeasurementToRegion region;

  TreeDropHandler(final MeasurementToRegion region) {
    this.region = region;
  }

  @Override
  public boolean canImport(final TransferHandler.TransferSupport support) {
    // Only drops are accepted; paste transfers are rejected.
    if (!support.isDrop()) {
      return false;
    }
    try {
      final TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
      // A drag of several nodes, or of none, is rejected because each field holds exactly one
      // item.
      if (paths.length != 1) {
        return false;
      }
      final SeriesItemTreeNode selectedNode = (SeriesItemTreeNode) paths[0].getLastPathComponent();
      // The measurement field accepts only plain or valued measurement lists.
      if (support.getComponent() == region.measurementField) {
        if (selectedNode.getKind() != SeriesItemTreeNode.Kind.MEASUREMENT_LIST
                && selectedNode.getKind() != SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST) {
          return false;
        }
      }
      // The sample group field accepts a sample group or a whole dataset. A drop on any other
      // component passes without a kind check.
      if (support.getComponent() == region.sampleGroupField) {
        if (selectedNode.getKind() != SeriesItemTreeNode.Kind.SAMPLE_GROUP
                && selectedNode.getKind() != SeriesItemTreeNode.Kind.DATASET) {
          return false;
        }
      }
    } catch (UnsupportedFlavorException e) {
      MeasurementToRegion.log.log(Level.SEVERE, "UnsupportedFlavorException", e);
      return false;
    } catch (IOException e) {
      MeasurementToRegion.log.log(Level.SEVERE, "IOException", e);
      return false;
    }
    // The ghost image and the COPY action are set only once the drop has been accepted.
    DnDUtils.showGhost(support);
    support.setDropAction(TransferHandler.COPY);
    return true;
  }

  @Override
  public boolean importData(final TransferHandler.TransferSupport support) {
    // The drop is checked again here, so an item that canImport would reject is never stored.
    if (!canImport(support)) {
      return false;
    }
    try {
      final TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
      if (paths.length != 1) {
        return false;
      }
      final SeriesItemTreeNode selectedNode = (SeriesItemTreeNode) paths[0].getLastPathComponent();
      // Node IDs are looked up in the currently selected series, not in a series taken from the
      // node.
      final ISeries selectedSeries = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
      // The branch depends on the node's kind rather than on the field; canImport has already tied
      // each kind to its field.
      if (selectedNode.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST
              || selectedNode.getKind() == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST) {
        final String mlID = selectedNode.getID();
        region.measurementList = selectedSeries.getMeasurementList(mlID);
        region.measurementField.setText(region.measurementList.getName());
        // A measurement list from a different series than the current sample group or dataset
        // clears that sample group or dataset, so both stay in one series.
        if (region.sampleGroup != null
                && !region.measurementList.getSeries().equals(region.sampleGroup.getDataset().getSeries())) {
          region.sampleGroup = null;
          region.sampleGroupField.setText("");
        }
        if (region.dataset != null
                && !region.measurementList.getSeries().equals(region.dataset.getSeries())) {
          // When the dataset is cleared, dataset mode is turned off too, so RegionSaveWorker takes
          // the sample-group path.
          region.datasetMode = false;
          region.dataset = null;
          region.sampleGroupField.setText("");
        }
      } else {
        if (selectedNode.getKind() == SeriesItemTreeNode.Kind.DATASET) {
          // A dataset drop clears sampleGroup, and a sample group drop clears dataset, so at most
          // one of the two is set.
          region.datasetMode = true;
          region.sampleGroup = null;
          final String datasetID = selectedNode.getID();
          region.dataset = selectedSeries.getDataset(datasetID);
          region.sampleGroupField.setText(region.dataset.getName());
        } else if (selectedNode.getKind() == SeriesItemTreeNode.Kind.SAMPLE_GROUP) {
          region.datasetMode = false;
          region.dataset = null;
          // A sample group's ID is resolved within the dataset of its parent tree node.
          final String datasetID = ((SeriesItemTreeNode) selectedNode.getParent()).getID();
          final String sampleGroupID = selectedNode.getID();
          final IDataset dataset = selectedSeries.getDataset(datasetID);
          region.sampleGroup = dataset.getSampleGroup(sampleGroupID);
          MeasurementToRegion.log.fine("sampleGroup.getName()=" + region.sampleGroup.getName());
          region.sampleGroupField.setText(region.sampleGroup.getName());
        }
        // This mirrors the check in the measurement-list branch: a list from another series is
        // dropped, so the list and the group or dataset stay in one series.
        if (region.measurementList != null
                && !selectedSeries.equals(region.measurementList.getSeries())) {
          region.measurementList = null;
          region.measurementField.setText("");
        }
      }
      // Save needs both fields non-empty. Example: dropping a sample group from another series
      // clears the measurement field, so saving is disabled.
      if (region.sampleGroupField.getText().length() > 0 && region.measurementField.getText().length() > 0) {
        region.saveButton.setEnabled(true);
      } else {
        region.saveButton.setEnabled(false);
      }
      // Scores are refreshed after every drop that succeeds.
      region.refreshScores();
      return true;
    } catch (UnsupportedFlavorException ex) {
      MeasurementToRegion.log.log(Level.SEVERE, "UnsupportedFlavorException", ex);
    } catch (IOException ex) {
      MeasurementToRegion.log.log(Level.SEVERE, "IOException", ex);
    }
    // This point is reached only when reading the transfer data failed.
    return false;
  }
}
