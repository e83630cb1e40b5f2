/*
 * Handles both ends of dragging region tracks: adding a region dropped from the region tree,
 * moving a track to a new slot, and removing a track whose drag ends with it still recorded for
 * removal. The source-side dragExit records the dragged region in removingRegion, the target-side
 * dragOver clears it while the pointer is over this target, and dragDropEnd removes whatever is
 * still recorded, so those callbacks depend on that order. While the pointer is over the target,
 * the glass pane ghost and the container's drop location follow it; both are reset on exit and on
 * drop.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.RegionItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDGlassPane;
import jp.elvera.framework.ui.dnd.DnDUtils;

public class RegionDragDropListener implements DragSourceListener, DropTargetListener {

	private static final Logger LOGGER = Logger.getLogger(RegionDragDropListener.class
			.getName());

	/**
	 * Region to take out of the container when the drag ends; null while the pointer is over this
	 * target.
	 */
	private IRegion removingRegion;

	private final GenomeBrowserPanel.RegionTrackContainer container;

	public RegionDragDropListener(GenomeBrowserPanel.RegionTrackContainer container) {
		this.container = container;
	}

	// *** DragSource ***

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {

		// Runs at the end of each drag from this source; a region still recorded here was not
		// cleared by dragOver after leaving the source, so its track is taken out of this
		// container.
		if (removingRegion != null) {
			container.remove(removingRegion);
			removingRegion = null;
		}
	}

	@Override
	public void dragExit(DragSourceEvent dse) {

		try {
			// Records the dragged region as soon as the pointer leaves the source component; a
			// failed read only logs and leaves the field as it was.
			removingRegion = (IRegion)dse.getDragSourceContext().getTransferable()
				.getTransferData(RegionTransferable.REGION_FLAVOR);
		} catch (UnsupportedFlavorException | IOException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	// *** DropTarget ***

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

		// Data that canImport allows shows the ghost and is accepted as a copy; anything else
		// hides the ghost and is rejected.
		if (canImport(dtde)) {
			showDnDPresentation(dtde);
		} else {
			hideDnDPresentation(dtde);
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {

		// Clearing this on every move over this target keeps dragDropEnd from removing a track
		// that is only being moved within it.
		removingRegion = null; // 別のソースに侵入してきた when Drag-Drop One.

		if (canImport(dtde)) {
			showDnDPresentation(dtde);
		} else {
			hideDnDPresentation(dtde);
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {

		container.setDropLocation(null);
		DnDGlassPane.getGlassPane().setVisible(false);
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {

		// Success is reported as a copy; the drop marker and ghost are cleared either way.
		if (importData(dtde)) {
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			dtde.dropComplete(true);
		} else {
			dtde.rejectDrop();
			dtde.dropComplete(false);
		}

		container.setDropLocation(null);
		DnDUtils.hideGhost();
	}

	private boolean canImport(DropTargetDragEvent dtde) {

		Transferable t = dtde.getTransferable();

		// Tree paths are tested before the region flavor, and a failed read counts as not
		// importable.
		if (t.isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
			try {
				return canImport((TreePath[])t
					.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR));
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}

		if (t.isDataFlavorSupported(RegionTransferable.REGION_FLAVOR)) {
			try {
				return canImport((IRegion)t
					.getTransferData(RegionTransferable.REGION_FLAVOR));
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}

		return false;
	}

	private boolean canImport(TreePath[] paths) {

		if (paths == null) return false;

		if (1 != paths.length) return false;

		final Object lastPathComponent = paths[0].getLastPathComponent();

		if (!(lastPathComponent instanceof RegionItemTreeNode)) return false;

		RegionItemTreeNode node = (RegionItemTreeNode)lastPathComponent;

		// Only one selected tree item is allowed, and it must be a REGION or VALUED_REGION node
		// whose region the container does not already hold, so a region is never added twice.
		return isRegionNode(node) && !regionExists(node);
	}

	private boolean canImport(IRegion region) {

		return region != null;
	}

	private boolean isRegionNode(RegionItemTreeNode node) {

		return node.getKind() == RegionItemTreeNode.Kind.REGION
			|| node.getKind() == RegionItemTreeNode.Kind.VALUED_REGION;
	}

	private boolean regionExists(RegionItemTreeNode node) {

		IRegionManager regionManager = SubioPlatform.getInstance().getRegionManager();

		IRegion region = regionManager.getRegionTree().getRegion(node.getID());

		return container.contains(region);
	}

	private void showDnDPresentation(DropTargetDragEvent dtde) {

		Component comp = dtde.getDropTargetContext().getComponent();
		Point p = dtde.getLocation();

		DnDGlassPane glassPane = DnDGlassPane.getGlassPane();

		// The glass pane goes on the component itself when it is a root pane container, otherwise
		// on its window.
		Window window = SwingUtilities.windowForComponent(comp);
		if (comp instanceof RootPaneContainer) {
			((RootPaneContainer)comp).setGlassPane(glassPane);
		} else {
			((RootPaneContainer)window).setGlassPane(glassPane);
		}

		Point globalOffset = (Point)p.clone();

		SwingUtilities.convertPointToScreen(globalOffset, comp);

		Point mouseOffset = glassPane.getMouseOffset();

		// Subtracting the grab offset keeps the ghost under the pointer where it was grabbed:
		// point (30,10) in a component at screen (100,200) with offset (5,4) places the ghost at
		// (125,206).
		globalOffset.x -= mouseOffset.x;
		globalOffset.y -= mouseOffset.y;

		if (!glassPane.isVisible()) {
			glassPane.setVisible(true);
		}

		glassPane.setPoint(globalOffset);
		glassPane.repaint();
		container.setDropLocation(dtde.getLocation());

		dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}

	private void hideDnDPresentation(DropTargetDragEvent dtde) {

		DnDUtils.hideGhost();
		container.setDropLocation(null);
		dtde.rejectDrag();
	}

	private boolean importData(DropTargetDropEvent dtde) {

		Transferable t = dtde.getTransferable();

		if (t.isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR)) {
			try {

				return importData((TreePath[])t
					.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR), dtde.getLocation());

			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}

		if (t.isDataFlavorSupported(RegionTransferable.REGION_FLAVOR)) {
			try {

				return importData((IRegion)t
					.getTransferData(RegionTransferable.REGION_FLAVOR), dtde
					.getLocation());

			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}

		return false;
	}

	private boolean importData(TreePath[] paths, Point dropLocation) {

		if (paths == null) return false;

		// Unlike canImport, several paths are tolerated here, but only the first is imported.
		if (paths.length == 0) return false;

		RegionItemTreeNode node = (RegionItemTreeNode)paths[0].getLastPathComponent();

		if (!isRegionNode(node)) return false;

		if (regionExists(node)) return false; // 追加済み

		IRegionManager regionManager = SubioPlatform.getInstance().getRegionManager();

		IRegion region = regionManager.getRegionTree().getRegion(node.getID());

		container.insert(dropLocation, region);

		return true;
	}

	private boolean importData(IRegion region, Point dropLocation) {

		int regionIndex = container.indexOf(region);
		int dropIndex = container.dropLocationToIndex(container.convertPointToLocal(
			dropLocation));

		// When the track sits before the slot, the slot is reduced by one so it counts positions
		// as if the track were already taken out: a track at index 1 dropped at slot 3 goes to
		// index 2. Slot 0 is never reduced.
		if (regionIndex < dropIndex && 0 < dropIndex) {
			--dropIndex;
		}

		// A negative slot from dropLocationToIndex rejects the drop.
		if (dropIndex < 0) return false;

		container.insert(dropIndex, region);

		return true;
	}
}
