/*
 * Renders every row of a JList with one JCheckBox. It copies the list's selection or normal
 * colours, shows the checked state of SelectableColumnModel items, greys out any other value, and
 * uses the item's string form as text.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jp.elvera.framework.model.SelectableColumnModel;

import org.apache.commons.lang.ObjectUtils;

/**
 * A list cell renderer for selectable, labeled items.
 */
public final class SelectableListCellRenderer extends JCheckBox implements ListCellRenderer {
    /**
     * Creates the cell renderer.
     */
    public SelectableListCellRenderer() {
        super();
        // Opaque, so the background colour set for each row is actually painted.
        this.setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        // The colours are reset on every call, because the same component is reused for each row.
        if(isSelected) {
            this.setBackground(list.getSelectionBackground());
            this.setForeground(list.getSelectionForeground());
        } else {
            this.setBackground(list.getBackground());
            this.setForeground(list.getForeground());
        }

        // Only SelectableColumnModel items get a checked state and stay enabled; any other value
        // is drawn disabled.
        if(value instanceof SelectableColumnModel) {
            this.setSelected(((SelectableColumnModel) value).isSelected());
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }
        // ObjectUtils.toString renders a null value as an empty string.
        this.setText(ObjectUtils.toString(value));

        // The same instance is returned for every row; the list only stamps its painted image.
        return this;
    }
}
