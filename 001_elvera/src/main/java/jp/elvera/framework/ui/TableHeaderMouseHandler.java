package jp.elvera.framework.ui;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

/**
 * The mouse handling of DefaultTable.TableHeaderUI: passes every event on to the header's original
 * handler (sorting, column resizing and dragging).
 */
final class TableHeaderMouseHandler implements MouseInputListener {

	private final DefaultTable.TableHeaderUI ui;

	TableHeaderMouseHandler(DefaultTable.TableHeaderUI ui) {
		this.ui = ui;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		ui.originalMouseListener.mouseClicked(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		ui.originalMouseListener.mousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		ui.originalMouseListener.mouseReleased(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		ui.originalMouseListener.mouseEntered(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		ui.originalMouseListener.mouseExited(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		ui.originalMouseMotionListener.mouseDragged(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		ui.originalMouseMotionListener.mouseMoved(e);
	}
}
