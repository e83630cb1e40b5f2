/*
 * Table cell renderer that keeps the look of DefaultTableCellRenderer but shows IMeasurement
 * values by their ID.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import jp.elvera.framework.model.IMeasurement;

/**
 * Renders measurement entries by their IDs in the table of {@link FindCorrelatedRegionsDetailsPanel}.
 */
class MeasurementCellRenderer extends DefaultTableCellRenderer {

    final FindCorrelatedRegionsDetailsPanel panel;

    /**
     * Constructs a new instance.
     * 
     * @param panel
     */
    public MeasurementCellRenderer( FindCorrelatedRegionsDetailsPanel panel ) {
        super();
        this.panel = panel;
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
        // The cast holds because DefaultTableCellRenderer is itself a JLabel and returns itself as
        // the component.
        JLabel component = (JLabel) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        // Values that are not IMeasurement, including null, keep the text the superclass already
        // set. Only measurements have their text replaced, for example with an ID such as "m1".
        if ( value instanceof IMeasurement ) {
            String text = ( (IMeasurement) value ).getID();
            component.setText( text );
        }
        return component;
    }
}
