/*
 * Lets the comparison panel take a measurement list or sample group dragged from the series tree.
 * canImport accepts a drop of exactly one tree node whose kind fits the field it lands on, then
 * shows a drag ghost and sets a copy action. importData repeats that check, looks the node up in
 * the platform's selected series, stores the item on the plugin and shows its name. Both inputs
 * must belong to one series, so a new choice from another series clears the other before the
 * results are recomputed.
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
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * ツリーから測定リストやサンプルグループのドロップを受け付ける.<br>
 */
class TreeDropHandler extends TransferHandler
{
	/**
	 * コンストラクタ.<br>
	 * 
	 * @param p コントロールパネル
	 */
	TreeDropHandler(CompareToControlPlugin  p){
		plugin = p;
	}
	
	@Override
	public boolean canImport(TransferSupport support)
	{
		if (!support.isDrop())
		{
			return false;
		}

		try
		{
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1)
			{
				return false;
			}

			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();

			// Each field accepts only its own kind; a drop on any other component passes with any
			// kind.
			if (support.getComponent() == plugin.measurementListField)
			{
				if (node.getKind() != SeriesItemTreeNode.Kind.MEASUREMENT_LIST
				    && node.getKind() != SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST)
				{
					return false;
				}
			}

			if (support.getComponent() == plugin.sampleGroupField)
			{
				if (node.getKind() != SeriesItemTreeNode.Kind.SAMPLE_GROUP)
				{
					return false;
				}
			}
		}
		catch (UnsupportedFlavorException e)
		{
			CompareToControlPlugin.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
			return false;
		}
		catch (IOException e)
		{
			CompareToControlPlugin.LOGGER.log(Level.SEVERE, "IOException", e);
			return false;
		}

		DnDUtils.showGhost(support);
		support.setDropAction(COPY);
		return true;
	}
	
	@Override
	public boolean importData(TransferSupport support)
	{
		// Repeats the checks so that a rejected drop changes nothing.
		if (!canImport(support))
		{
			return false;
		}

		try
		{
			TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if (paths.length != 1)
			{
				return false;
			}
			SeriesItemTreeNode node = (SeriesItemTreeNode) paths[0].getLastPathComponent();

			@SuppressWarnings("unchecked")
			ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
			if (node.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST
			    || node.getKind() == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST)
			{
				String id = node.getID();
				plugin.measurementList = series.getMeasurementList(id);
				plugin.measurementListField.setText(plugin.measurementList.getName());

				// Clears the sample group when it comes from a different series than the new list,
				// so both inputs stay from one series.
				if (plugin.sampleGroup != null
				    && !plugin.measurementList.getSeries().equals(plugin.sampleGroup.getDataset().getSeries()))
				{
					plugin.sampleGroup = null;
					plugin.sampleGroupField.setText("");
				}

				plugin.updateResults();
			}
			else if (node.getKind() == SeriesItemTreeNode.Kind.SAMPLE_GROUP)
			{
				// A sample group node sits under its dataset node, so the parent's ID names the
				// dataset to search.
				String datasetID = ((SeriesItemTreeNode) node.getParent()).getID();
				String sampleGroupID = node.getID();

				IDataset dataset = series.getDataset(datasetID);

				plugin.sampleGroup = dataset.getSampleGroup(sampleGroupID);
				CompareToControlPlugin.LOGGER.fine("sampleGroup.getName()=" + plugin.sampleGroup.getName());
				plugin.sampleGroupField.setText(plugin.sampleGroup.getName());

				if (plugin.measurementList != null
				    && !plugin.sampleGroup.getDataset().getSeries().equals(plugin.measurementList.getSeries()))
				{
					plugin.measurementList = null;
					plugin.measurementListField.setText("");
				}

				plugin.updateResults();
			}
			return true;
		}
		catch (UnsupportedFlavorException e)
		{
			CompareToControlPlugin.LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
		}
		catch (IOException e)
		{
			CompareToControlPlugin.LOGGER.log(Level.SEVERE, "IOException", e);
		}
		return false;
	}
	
	final CompareToControlPlugin plugin;
}
