/*
 * Lets a TrackLabel accept a single node dragged from the series or region tree. canImport accepts
 * only drops of exactly one tree path whose last node is a measurement list (when series are
 * allowed), a region, or, when folders are allowed, a region folder with a region child.
 * importData re-runs those checks, resolves the node through the platform, and updates the label's
 * text, icon, tooltip and its track or region folder.
 */
package jp.elvera.plugins.common;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.MeasurementGenomeTable;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

public class TrackLabelTransferHandler extends TransferHandler {

	private static final Logger LOGGER = Logger
			.getLogger(TrackLabelTransferHandler.class.getName());
	private TrackLabel label;
	private boolean acceptsSeries;
	private boolean acceptsFolders;

	public TrackLabelTransferHandler(TrackLabel label) {
		// By default series are accepted and folders are not.
		this(label, true);
	}

	public TrackLabelTransferHandler(TrackLabel label, boolean acceptsSeries) {
		this(label, acceptsSeries, false);
	}
	public TrackLabelTransferHandler(TrackLabel label, boolean acceptsSeries, boolean acceptsFolders) {
		this.label = label;
		this.acceptsSeries = acceptsSeries;
		this.acceptsFolders = acceptsFolders;
	}


	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
        // Clipboard pastes are refused; only drag-and-drop transfers pass.
        if (!support.isDrop()) {
            return false;
        }
		try {
			Transferable t = support.getTransferable();
			// Payloads not offered as a tree-path array throw UnsupportedFlavorException, handled
			// below by returning false.
			TreePath[] items = (TreePath[]) t.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			// Dragging several selected nodes at once is refused.
			if(items.length != 1) {
				return false;
			}
			Object lastPathComponent = items[0].getLastPathComponent();
			if(lastPathComponent instanceof SeriesItemTreeNode) {
				// series
				if(!acceptsSeries) {
					return false;
				}
				SeriesItemTreeNode.Kind kind = ((SeriesItemTreeNode) lastPathComponent).getKind();
				if(kind == SeriesItemTreeNode.Kind.MEASUREMENT_LIST || kind == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST) {
					// ok
				} else {
					return false;
				}
			} else if (lastPathComponent instanceof RegionItemTreeNode) {
				// region
				RegionItemTreeNode regionTreeNode = (RegionItemTreeNode) lastPathComponent;
				RegionItemTreeNode.Kind kind = regionTreeNode.getKind();
				boolean okRegion = (kind == RegionItemTreeNode.Kind.REGION || kind == RegionItemTreeNode.Kind.VALUED_REGION);
				// A folder whose direct children are all subfolders is refused, since nested
				// regions are not inspected.
				if(acceptsFolders && kind == RegionItemTreeNode.Kind.FOLDER) {
					int childCount = regionTreeNode.getChildCount();
					for(int i = 0; i < childCount; i++) {
						RegionItemTreeNode child = (RegionItemTreeNode) regionTreeNode.getChildAt(i);
						boolean acceptingKind = (child.getKind() == RegionItemTreeNode.Kind.REGION || child.getKind() == RegionItemTreeNode.Kind.VALUED_REGION);
						if(acceptingKind) {
							// A folder is accepted if it holds at least one region.
							okRegion = true;
							break;
						}
					}
				}
				
				if(okRegion) {
					// ok
				} else {
					return false;
				}
			
			} else {
				return false;
			}
			

		} catch (UnsupportedFlavorException e) {
			LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
			return false;
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "IOException", e);
			return false;
		}
		
		// The ghost image and COPY action are set only after every check passes, so the dragged
		// node is offered as a copy, never moved.
		DnDUtils.showGhost(support);
		support.setDropAction(COPY);
		return true;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
        // Checks are repeated because importData may be reached without a prior canImport on the
        // same support.
        if (!canImport(support)) {
            return false;
        }
        try {
            Transferable t = support.getTransferable();
			TreePath[] items = (TreePath[]) t.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
			if(items.length != 1) {
				LOGGER.finer("false(1)");
				return false;
			}
			
			TreePath item = items[0];
			Object lastPathComponent = item.getLastPathComponent();
			IGenomeTable track = null;
			
			if(lastPathComponent instanceof SeriesItemTreeNode) {
				LOGGER.fine("series");
				SeriesItemTreeNode treeNode = (SeriesItemTreeNode) lastPathComponent;
				// The measurement list is looked up by node ID in the currently selected series.
				ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
				if (treeNode.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST || treeNode.getKind() == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST) {
					LOGGER.fine("MeasurementList");
					IMeasurementList measurementList = series.getMeasurementList(treeNode.getID());
					track = new MeasurementGenomeTable(measurementList);

					// The icon distinguishes plain from valued measurement lists.
					Icon icon;
					if (treeNode.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST) {
						icon = UIManager.getIcon("subio.measurementListIcon");
					} else {
						icon = UIManager.getIcon("subio.valuedMeasurementListIcon");
					}
					label.setText(measurementList.getName());
					label.setIcon(icon);
				}

			} else if (lastPathComponent instanceof RegionItemTreeNode) {
				LOGGER.fine("region");
				RegionItemTreeNode regionTreeNode = (RegionItemTreeNode) item.getLastPathComponent();
				if (regionTreeNode.getKind() == RegionItemTreeNode.Kind.REGION || regionTreeNode.getKind() == RegionItemTreeNode.Kind.VALUED_REGION) {
					// Regions are resolved by node ID from the platform's region tree.
					IRegion region = SubioPlatform.getInstance().getRegionManager().getRegionTree().getRegion(regionTreeNode.getID());
					track = region;
					Icon icon;
					if (regionTreeNode.getKind() == RegionItemTreeNode.Kind.REGION) {
						icon = UIManager.getIcon("subio.regionIcon");
					} else {
						icon = UIManager.getIcon("subio.valuedRegionIcon");
					}
					label.setText(region.getName());
					label.setIcon(icon);
				} else if(acceptsFolders && regionTreeNode.getKind() == RegionItemTreeNode.Kind.FOLDER) {
					// Folder
					label.setText(regionTreeNode.getName());
					label.setIcon(UIManager.getIcon("Tree.openIcon"));
					label.setRegionFolder(regionTreeNode);
					// In the folder case track stays null, so the block below is skipped;
					// setTrack(null) clears any earlier track, and the empty tooltip replaces its
					// entry count.
					label.setToolTipText("");
					label.setTrack(null);
				}
			}
			
			// Forces black text after every accepted drop, whichever branch ran.
			label.setForeground(Color.black);

			if(track != null) {
				// The tooltip shows the entry count with the default locale's grouping, for
				// example 12345 entries reads as "12,345 entries" in an English locale.
				label.setToolTipText(
						NumberFormat.getNumberInstance().format(
								track.getEntries().length
								) + " entries");
				// The track is set before the folder is cleared, so a TRACK_PROPERTY listener
				// still sees the previous folder; afterwards only the track is non-null.
				label.setTrack(track);
				label.setRegionFolder(null);
			}
			return true;
		} catch (UnsupportedFlavorException e) {
			LOGGER.log(Level.SEVERE, "UnsupportedFlavorException", e);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "IOException", e);
		}
        // Reached only when reading the transfer data failed.
        return false;
    }
}
