package jp.elvera.framework.ui.pathway;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The keys of a detail view: while Space is held, a drag moves the view (PAN) instead of selecting.
 */
class KeyHandler extends KeyAdapter {

    private final AbstractDetailView view;

    KeyHandler(AbstractDetailView view) {
        this.view = view;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && view.dragMode != AbstractDetailView.DragMode.PAN) {
            view.dragMode = AbstractDetailView.DragMode.PAN;
            view.setCursor(AbstractDetailView.GRAB_CURSOR);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
            view.dragMode = AbstractDetailView.DragMode.SELECT;
            view.setCursor(Cursor.getDefaultCursor());
        }
    }
}
