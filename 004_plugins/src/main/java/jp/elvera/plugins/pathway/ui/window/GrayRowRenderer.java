package jp.elvera.plugins.pathway.ui.window;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang.StringUtils;

/** Cell renderer which switches the color to gray if the row has an error
 * reason, and to black otherwise. */
final class GrayRowRenderer extends DefaultTableCellRenderer {

  final MatchingPanel owner;

  GrayRowRenderer(MatchingPanel matchingPanel) {
    this.owner = matchingPanel;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column) {
    final Component cmnt = super.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);
    // Column 4 holds the error reason and must be a String or null. Any row with an empty or null
    // reason stays black.
    final String element = (String) table.getValueAt(row, 4);
    // Both branches set a color because the same renderer component is reused for every cell.
    if (!StringUtils.isEmpty(element)) {
      cmnt.setForeground(Color.GRAY);
    } else {
      cmnt.setForeground(Color.BLACK);
    }
    return cmnt;
  }

}
