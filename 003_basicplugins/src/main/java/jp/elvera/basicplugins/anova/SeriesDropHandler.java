/*
 * Handles drag-and-drop of series tree nodes onto Compare2GroupsPlugin's three input fields: a
 * measurement list field and two sample group fields. canImport accepts a drop only when exactly
 * one node is dragged and its kind suits the target field. importData repeats those checks and
 * resolves the node against the series currently selected in the platform. It stores the result in
 * the plugin, shows its name and calls computeStatistics. Each drop also clears any other
 * selection from a different series, so the remaining selections share one series.
 */
package jp.elvera.basicplugins.anova;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * Drop event handler.
 */
class SeriesDropHandler extends TransferHandler {

  final Compare2GroupsPlugin plugin;

  SeriesDropHandler(Compare2GroupsPlugin p) {
    this.plugin = p;
  }

  @Override
  public boolean canImport(TransferSupport support) {

    // Accept only drop
    if (!support.isDrop()) {
      return false;
    }

    try {

      // Check if only one element is dragged from SampleTree
      final TreePath[] paths = (TreePath[]) support.getTransferable()
          .getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
      // Exactly one dragged tree node is accepted; dragging several nodes at once is refused.
      if (paths.length != 1) {
        return false;
      }

      // Check if TreePath is right type of series structure
      final SeriesItemTreeNode selected = (SeriesItemTreeNode) paths[0].getLastPathComponent();

      // Each field takes only its own node kind: a measurement list or valued measurement list for
      // the list field, and a sample group for either group field. A drop on any other component
      // passes these checks.
      if (support.getComponent() == plugin.measurementListField
          && selected.getKind() != Kind.MEASUREMENT_LIST
          && selected.getKind() != Kind.VALUED_MEASUREMENT_LIST) {

        return false;
      }

      if (support.getComponent() == plugin.group1Field
          && selected.getKind() != Kind.SAMPLE_GROUP) {

        return false;
      }

      if (support.getComponent() == plugin.group2Field
          && selected.getKind() != Kind.SAMPLE_GROUP) {

        return false;
      }

    } catch (UnsupportedFlavorException e) {

      // A transfer without the tree path flavour, or one that fails to deliver its data, is
      // refused after logging.
      Compare2GroupsPlugin.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
      return false;

    } catch (IOException e) {

      Compare2GroupsPlugin.LOGGER.log(Level.SEVERE, "IOException", e);
      return false;
    }

    DnDUtils.showGhost(support);
    support.setDropAction(COPY);
    return true;
  }

  @Override
  public boolean importData(TransferSupport support) {

    // Repeats every canImport check, so a drop that would be refused is rejected here too.
    if (!canImport(support)) {
      return false;
    }

    try {

      final TreePath[] paths = (TreePath[]) support.getTransferable()
          .getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
      if (paths.length != 1) {
        return false;
      }

      // TreePath is right type of series structure
      final SeriesItemTreeNode selected = (SeriesItemTreeNode) paths[0].getLastPathComponent();

      // Set current model
      ISeries cSeries = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();

      // If MeasurementList
      if (support.getComponent().equals(plugin.measurementListField)) {

        // Get the current ID
        String id = selected.getID();

        // Set field value
        plugin.measurementList = cSeries.getMeasurementList(id);
        // The list was looked up by the node's ID in the platform's currently selected series, not
        // taken from the node itself.
        plugin.measurementListField.setText(plugin.measurementList.getName());

        // Clear sample groups of another series
        if (plugin.group1 != null) {
          // Keeps selections in one series. For example, dropping a list from series A clears a
          // group1 taken from series B, along with its field.
          if (!plugin.measurementList.getSeries().equals(plugin.group1.getDataset().getSeries())) {
            plugin.group1 = null;
            plugin.group1Field.setText("");
          }
        }
        if (plugin.group2 != null) {
          if (!plugin.measurementList.getSeries().equals(plugin.group2.getDataset().getSeries())) {
            plugin.group2 = null;
            plugin.group2Field.setText("");
          }
        }

        // computeStatistics runs after each successful field drop, even right after other
        // selections were cleared.
        plugin.computeStatistics();

        return true;
      }

      // If SampleGroup
      if (support.getComponent().equals(plugin.group1Field)) {

        // Get the current IDs
        String dId = ((SeriesItemTreeNode) selected.getParent()).getID();
        // The dragged group's parent node ID serves as its dataset ID, and the group is looked up
        // through that dataset in the selected series.
        String sgId = selected.getID();

        // Get selected SampleGroup
        IDataset d = cSeries.getDataset(dId);
        plugin.group1 = d.getSampleGroup(sgId);

        // Set field value
        Compare2GroupsPlugin.LOGGER.fine("sampleGroup1.getName()=" + plugin.group1.getName());
        plugin.group1Field.setText(plugin.group1.getName());

        // Clear selections of another series
        if (plugin.measurementList != null) {
          // Same one-series rule as for a list drop: a list or group2 from a different series than
          // the new group1 is cleared.
          if (!plugin.group1.getDataset().getSeries()
              .equals(plugin.measurementList.getSeries())) {
            plugin.measurementList = null;
            plugin.measurementListField.setText("");
          }
        }
        if (plugin.group2 != null) {
          if (!plugin.group1.getDataset().getSeries().equals(
              plugin.group2.getDataset().getSeries())) {
            plugin.group2 = null;
            plugin.group2Field.setText("");
          }
        }

        plugin.computeStatistics();

        return true;
      }

      // If SampleGroup
      if (support.getComponent().equals(plugin.group2Field)) {

        // Get the current IDs
        String dId = ((SeriesItemTreeNode) selected.getParent()).getID();
        String sgId = selected.getID();

        // Get selected SampleGroup
        IDataset d = cSeries.getDataset(dId);
        plugin.group2 = d.getSampleGroup(sgId);

        // Set field value
        Compare2GroupsPlugin.LOGGER.fine("sampleGroup2.getName()=" + plugin.group2.getName());
        plugin.group2Field.setText(plugin.group2.getName());

        // Clear selections of another series
        if (plugin.measurementList != null) {
          // Mirror of the group1 branch with the roles of group1 and group2 swapped.
          if (!plugin.group2.getDataset().getSeries()
              .equals(plugin.measurementList.getSeries())) {
            plugin.measurementList = null;
            plugin.measurementListField.setText("");
          }
        }
        if (plugin.group1 != null) {
          if (!plugin.group2.getDataset().getSeries().equals(
              plugin.group1.getDataset().getSeries())) {
            plugin.group1 = null;
            plugin.group1Field.setText("");
          }
        }

        plugin.computeStatistics();

        return true;
      }

      // A drop on a component that is none of the three fields still reports success without
      // changing anything.
      return true;

    } catch (UnsupportedFlavorException e) {

      Compare2GroupsPlugin.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);

    } catch (IOException e) {

      Compare2GroupsPlugin.LOGGER.log(Level.SEVERE, "IOException", e);

    }

    return false;
  }

}
