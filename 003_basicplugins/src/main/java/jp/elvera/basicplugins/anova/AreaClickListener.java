/*
 * Toggles the area the user clicks on a plot panel. The first area in panel.areaInfoList whose
 * bounds contain the click flips its leaf flag, and its labels are added to or removed from
 * panel.selectedMeasurementIDSet. The panel then repaints.
 */
package jp.elvera.basicplugins.anova;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

class AreaClickListener extends MouseAdapter {
    
    final AbstractPlotPanel panel;
    
    AreaClickListener(AbstractPlotPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        Point p = e.getPoint();
        for (TreeItem item : panel.areaInfoList) {
            Rectangle2D bounds = item.getBounds();
            if (bounds.contains(p)) {
                item.setLeaf(!item.getLeaf());
                if (item.getLeaf()) {
                    panel.selectedMeasurementIDSet.addAll(item.getLabels());
                } else {
                    panel.selectedMeasurementIDSet.removeAll(item.getLabels());
                }
                panel.repaint();
                // The loop stops at the first hit, so if areas overlap, only the earliest one in
                // list order is toggled.
                break;
            }
        }
    }
    
}
