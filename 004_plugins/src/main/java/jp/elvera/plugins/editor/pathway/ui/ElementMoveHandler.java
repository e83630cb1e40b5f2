package jp.elvera.plugins.editor.pathway.ui;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * The mouse in the editor's pathway view: a drag that starts on a selected element moves the
 * selected elements; everything else goes to the view's selection handler.
 */
class ElementMoveHandler extends MouseInputAdapter {

	final PathwayView view;

	final MouseInputListener selectionHandler;

	ElementMoveHandler(final PathwayView view, final MouseInputListener selectionHandler) {
		super();
		this.view = view;
		this.selectionHandler = selectionHandler;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		if (!this.view.startMove(e)) {
			this.selectionHandler.mousePressed(e);
		}
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		if (!this.view.move(e.getPoint())) {
			this.selectionHandler.mouseDragged(e);
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		if (!this.view.endMove()) {
			this.selectionHandler.mouseReleased(e);
		}
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		this.selectionHandler.mouseMoved(e);
	}
}
