/*
 * Shows the number of DEGs for every pair of sample groups as a square, read-only table, coloured
 * from zero up to half the number of measurements. setResults stores the parameters and the result
 * map for ResultSelectionTable, which uses them to fill the preview panel below the table when a
 * cell above the diagonal is selected. clear empties the table and the stored map, and both
 * methods switch the copy and save actions together with the table.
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

import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang.ArrayUtils;

/** ComparePairs plug-in class */
final class DegChartPanel extends JPanel {

    private final DefaultTableModel tableModel;
    private final JTable table;
    /**
     * The range starts at 0 to 100, and setResults moves its upper end.
     */
    final AbstractColorRange colorRange;
    private final Action copyTableAction;
    private final Action saveAsTextAction;
    private final Action saveAsImageAction;
    /**
     * The preview panel shows the result for the selected cell, and ResultSelectionTable is what
     * sets it.
     */
    final PreviewPanel previewPanel;

    // model
    ComparisonParameters parameters;
    /**
     * setResults sets this map and ResultSelectionTable reads it. It is null until the first
     * results, and clear empties it.
     */
    MultiKeyMap resultMap;

    // owner
    final ComparePairsPlugin plugin;

    DegChartPanel(final ComparePairsPlugin plugin) {
        super();
        this.plugin = plugin;

        tableModel = new NonEditableTableModel2(this.plugin);
        // Unlike the correlation tab, this table keeps selection on so that a cell can be picked
        // for the preview.
        table = new ResultSelectionTable(this, tableModel);
        // The range is white at zero DEGs and black at 100 until setResults changes the upper end.
        this.colorRange = new RGBColorRange(0f,
                                            Color.WHITE,
                                            100f,
                                            Color.BLACK);
        this.copyTableAction = new CopyTableAction(table, false);
        this.saveAsTextAction =
            new SaveTextAction(table, false, "Compare All Pairs");
        this.saveAsImageAction = new SaveImageAction(table, "Compare All Pairs");

        setLayout(new BorderLayout());
        final JToolBar toolbar = new JToolBar();
        add(toolbar, BorderLayout.NORTH);
        toolbar.setFloatable(false);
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
        // Single selection with column selection turned on lets exactly one cell be selected.
        table.setColumnSelectionAllowed(true);
        table.setDefaultRenderer(Object.class, new DegCellRenderer(this, this.plugin));
        table.setEnabled(false);
        this.tableModel.addTableModelListener(event -> scrollPane.getColumnHeader().setVisible(false));

        this.previewPanel = new PreviewPanel("Compare All Pairs");
        add(this.previewPanel, BorderLayout.SOUTH);

        // sync color
        final IPlatformPreference pref = SubioPlatform.getInstance()
            .getPreferenceManager()
            .getPlatformPreference();
        // Only the upper colour follows the preferences, so zero stays white.
        this.colorRange.setUpperColor(pref.getUpperColor());
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // operations
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////

    void clear() {
        Stream.of(this.copyTableAction,
                  this.saveAsTextAction,
                  this.saveAsImageAction)
            .forEach(action -> action.setEnabled(false));
        table.setEnabled(false);
        this.tableModel.setDataVector(new Object[0][0], null);
        // The map is null before any results have been set.
        if (this.resultMap != null) {
            this.resultMap.clear();
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // misc.
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////

    void setResults(final ComparisonParameters parameters,
                    final MultiKeyMap resultMap) {
        this.parameters = parameters;
        this.resultMap = resultMap;
        final ISampleGroup[] groups =
            parameters.getDataset().getSampleGroups();
        // The upper end is half the number of measurements; for example, 20000 measurements give
        // 10000.
        this.colorRange.setUpperValue(
                    parameters.getMeasurementList().size() / 2f);

        // reset table
        final List<Object[]> rows = new ArrayList<>();
        rows.add(ArrayUtils.addAll(new Object[] { "" }, groups));
        Arrays.stream(groups)
            .forEach(group -> rows.add(ArrayUtils.addAll(new Object[] { group },
                          Arrays.stream(groups)
                              .map(g2 -> {
                                  // Diagonal cells hold 0, and pairs without a result hold null.
                                  Integer value;
                                  if (g2 == group) {
                                      value = 0;
                                  } else {
                                      // As in the correlation tab, the lookup key is (column
                                      // group, row group), which is the same order
                                      // ResultSelectionTable uses.
                                      final ComparisonResult result =
                                            (ComparisonResult) resultMap.get(g2,
                                                                             group);
                                      if (result != null) {
                                          value = result.getDegCount();
                                      } else {
                                          value = null;
                                      }
                                  }
                                  return value;
                              })
                              .toArray(len -> new Integer[len]))));
        // Row 0 is both the first data row and the column identifiers.
        tableModel.setDataVector(rows.toArray(new Object[0][0]), rows.get(0));

        // sizing columns
        final TableColumnModel tcm = table.getColumnModel();
        // The fit test compares column 0's minimum width times the group count with the viewport
        // width, which is the table's parent.
        final int minTableWidth =
            tcm.getColumn(0).getMinWidth() * groups.length;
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
        // The table and the actions are enabled only once the data and column sizes are in place.
        table.setEnabled(true);
        Stream.of(this.copyTableAction,
                  this.saveAsTextAction,
                  this.saveAsImageAction).forEach(a -> a.setEnabled(true));

    }

}
