/*
 * Starts a region-track drag: snapshots the dragged component into a translucent image for the
 * shared glass pane, places the ghost at the screen origin of the enclosing RegionTrackPanel, and
 * stores the grab point that the drop side subtracts to keep the ghost under the pointer. The drag
 * carries the panel's region in a RegionTransferable.
 */
package jp.elvera.ui.analysis.chart.genomebrowser;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import jp.elvera.framework.ui.dnd.DnDGlassPane;

class RegionDragGestureListener implements DragGestureListener {

	private static final Logger LOGGER = Logger.getLogger(
		RegionDragGestureListener.class.getName());

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {

		final Component comp = dge.getComponent();
		final Dimension size = comp.getSize();

		GraphicsConfiguration config = dge.getComponent().getGraphicsConfiguration();

		BufferedImage image = null;
		// Without a graphics configuration no snapshot is taken and the ghost image stays null.
		if (config != null ) {
			image = config.createCompatibleImage(
				size.width, size.height, Transparency.TRANSLUCENT);
			Graphics2D g = image.createGraphics();
			comp.print(g);
			g.dispose();
		}

		// The dragged component must sit directly inside a RegionTrackPanel, whose region becomes
		// the drag payload.
		GenomeBrowserPanel.RegionTrackPanel panel =
			(GenomeBrowserPanel.RegionTrackPanel)comp.getParent();

		final DnDGlassPane glassPane = DnDGlassPane.getGlassPane();

		glassPane.setVisible(true);
		glassPane.setDraggedImage(image);

		Point globalOffset = new Point();
		SwingUtilities.convertPointToScreen(globalOffset, panel);
		glassPane.setPoint(globalOffset);

		glassPane.setMouseOffset(dge.getDragOrigin());
		glassPane.repaint();

		Cursor dragCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		Transferable transferable = new RegionTransferable(panel.getRegion());

		// If the drag cannot start, the ghost image is cleared and the glass pane hidden so
		// nothing stays on screen.
		try {
			dge.startDrag(dragCursor, transferable);
		} catch (InvalidDnDOperationException e) {
			LOGGER.log(Level.FINE, "Failed to start drag.", e);
			glassPane.setDraggedImage(null);
			glassPane.setVisible(false);
		}
	}
}
