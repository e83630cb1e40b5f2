/*
 * Shows the correlation between every pair of sample groups as a square, read-only table, coloured
 * by a range from -1 to 1. setResults rebuilds the table from the result map built by
 * ComparisonWorker2, and clear empties it. Both methods switch the table and its copy and save
 * actions on or off together. The first data row holds the column groups and the first column
 * holds the row groups, so the Swing column header is hidden whenever the model changes.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractColorRange;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.RGBColorRange;
import jp.elvera.framework.preference.IPlatformPreference;
import jp.elvera.framework.ui.ScaleType;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang.ArrayUtils;

/** ComparePairs plug-in class */
final class CorrelationChartPanel extends JPanel {

    private final DefaultTableModel tableModel;
    private final JTable table;
    /**
     * The range is package-visible, and the cell renderer is given this panel.
     */
    final AbstractColorRange colorRange;
    private final Action copyTableAction;
    private final Action saveAsTextAction;
    private final Action saveAsImageAction;

    // owner
    final ComparePairsPlugin plugin;

    CorrelationChartPanel(final ComparePairsPlugin plugin) {
        super();
        this.plugin = plugin;

        tableModel = new NonEditableTableModel2(this.plugin);
        table = new ChartTable(this.plugin, tableModel);
        // This is a linear range from -1 to 1, with white at -1 and at the midpoint 0. Both end
        // colours are replaced from the platform preferences at the end of the constructor.
        this.colorRange = new RGBColorRange(-1f,
                                            Color.WHITE,
                                            1f,
                                            Color.BLACK,
                                            ScaleType.LINEAR,
                                            0f,
                                            Color.WHITE);
        this.copyTableAction = new CopyTableAction(table, false);
        this.saveAsTextAction =
            new SaveTextAction(table, false, "Compare All Pairs");
        this.saveAsImageAction = new SaveImageAction(table, "Compare All Pairs");

        setLayout(new BorderLayout());
        final JToolBar toolbar = new JToolBar();
        add(toolbar, BorderLayout.NORTH);
        toolbar.setFloatable(false);
        // All three actions start disabled and become usable only after setResults fills the
        // table.
        Stream.of(this.copyTableAction,
                  this.saveAsTextAction,
                  this.saveAsImageAction).forEach(action -> {
                      action.setEnabled(false);
                      final JButton button = new JButton(action);
                      toolbar.add(button);
                      button.setFocusable(false);
                      button.setBorderPainted(false);
                  });

        final JScrollPane scrollPane =
            new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane, BorderLayout.CENTER);
        scrollPane.setViewportView(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setColumnSelectionAllowed(false);
        // With row and column selection both off, nothing in the table can be selected.
        table.setRowSelectionAllowed(false);
        table.setDefaultRenderer(Object.class, new CorrelationCellRenderer(this, this.plugin));
        // The table stays disabled until results arrive.
        table.setEnabled(false);
        // Row 0 of the data already carries the group names, so the real column header is hidden
        // after every model change.
        this.tableModel.addTableModelListener(event -> scrollPane.getColumnHeader().setVisible(false));

        // sync color
        final IPlatformPreference pref = SubioPlatform.getInstance()
            .getPreferenceManager()
            .getPlatformPreference();
        // The preference's lower colour becomes the colour at 1, and its upper colour becomes the
        // colour at -1.
        this.colorRange.setUpperColor(pref.getLowerColor());
        this.colorRange.setLowerColor(pref.getUpperColor());
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // operations
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////

    void clear() {
        // Disables the actions and the table, then replaces the data with an empty model.
        Stream.of(this.copyTableAction,
                  this.saveAsTextAction,
                  this.saveAsImageAction)
            .forEach(action -> action.setEnabled(false));
        table.setEnabled(false);
        // Passing null column identifiers with no rows leaves the model with zero columns.
        this.tableModel.setDataVector(new Object[0][0], null);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // misc.
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////

    void setResults(final ISampleGroup[] groups, final MultiKeyMap keyMap) {
        // reset table
        final List<Object[]> rows = new ArrayList<>();
        // The header row is an empty corner cell followed by each group, and it also serves as the
        // column identifiers below.
        rows.add(ArrayUtils.addAll(new Object[] { "" }, groups));
        // Each group gets one row: the group itself, then one cell per column group.
        Arrays.stream(groups)
            .forEach(group -> rows.add(ArrayUtils.addAll(new Object[] { group },
                          Arrays.stream(groups)
                              .map(g2 -> {
                                  // Pairs without a result stay NaN, and the diagonal is 1. For
                                  // example, three groups A, B and C give a 4 by 4 grid whose
                                  // first row and column are labels.
                                  Float value = Float.NaN;
                                  if (g2 == group) {
                                      value = 1f;
                                  } else {
                                      // The cell at (row group, column group) shows the result
                                      // whose group is the column group and whose reference is the
                                      // row group.
                                      final ComparisonResult result =
                                            (ComparisonResult) keyMap.get(g2,
                                                                          group);
                                      if (result != null) {
                                          value = result.getCorrelation();
                                      }
                                  }
                                  return value;
                              })
                              .toArray(len -> new Float[len]))));
        // Row 0 is both the first data row and the column identifiers. With no groups, the table
        // is a single empty cell.
        tableModel.setDataVector(rows.toArray(new Object[0][0]), rows.get(0));

        // sizing columns
        final TableColumnModel tcm = table.getColumnModel();
        // The table fits when the viewport is at least column 0's minimum width times the group
        // count wide. For example, a 15 px minimum with 40 groups needs 600 px.
        final int minTableWidth =
            tcm.getColumn(0).getMinWidth() * groups.length;
        // getParent is the scroll pane's viewport, because the table was set as its view.
        if (table.getParent().getWidth() < minTableWidth) {
            // when not fit
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            final int numCol = tcm.getColumnCount();
            for (int colIdx = 0; colIdx < numCol; colIdx++) {
                final TableColumn col = tcm.getColumn(colIdx);
                col.setPreferredWidth(col.getMinWidth());
            }
        } else {
            // when fit
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        // The table and all three actions are enabled only after the data and column sizes are
        // set.
        table.setEnabled(true);
        Stream.of(this.copyTableAction,
                  this.saveAsTextAction,
                  this.saveAsImageAction).forEach(a -> a.setEnabled(true));
    }

}
