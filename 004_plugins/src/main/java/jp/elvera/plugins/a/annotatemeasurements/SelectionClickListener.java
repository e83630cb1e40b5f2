/*
 * Mouse listener that lets a left click on the check area of a list row toggle that row's check
 * state, then refreshes the window's apply button and redraws the list.
 */
package jp.elvera.plugins.a.annotatemeasurements;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import jp.elvera.framework.model.SelectableColumnModel;

/**
 * Selectable ListCellを実現するためのクリックリスナ
 */
class SelectionClickListener extends MouseAdapter {
    final AnnotateMeasurmentsWindow window;

    SelectionClickListener(AnnotateMeasurmentsWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        Point point = e.getPoint();
        JList list = (JList) e.getSource();
        // locationToIndex gives -1 for an empty list but otherwise the nearest row, so the bounds
        // test below is still needed.
        int index = list.locationToIndex(point);
        if (index < 0) {
            return;
        }
        Object node = list.getModel().getElementAt(index);
        if (!(node instanceof SelectableColumnModel)) {
            return;
        }
        Rectangle r = list.getCellBounds(index, index);
        // Only the leftmost square of the cell, as wide as the row is tall, toggles: with a
        // 20-pixel row, x=15 toggles and x=30 is ignored.
        if (r.height < point.x || !r.contains(point)) {
            return;
        }
        SelectableColumnModel model = (SelectableColumnModel) node;
        model.setSelected(!model.isSelected());

        window.updateApplyButton();
        list.repaint();
    }
}
