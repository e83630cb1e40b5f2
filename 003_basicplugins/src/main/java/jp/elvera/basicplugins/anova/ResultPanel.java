package jp.elvera.basicplugins.anova;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import jp.elvera.framework.ui.ColumnHideTable;

/**
 * Panel for displaying the plugin results.
 */
@SuppressWarnings("serial")
public class ResultPanel extends JPanel {

  private static final long serialVersionUID = -3143846732838515805L;

  private final JLabel label;
  private JScrollPane scrollPane;
  private ColumnHideTable resultTable;
  private DefaultTableModel tableModel;

  final OneWayAnovaPanel owner;

  /**
   * Constructor.
   *
   * @param plugInTitle
   *          title of the result plug-in.
   */
  public ResultPanel(OneWayAnovaPanel anovaPanel, String plugInTitle) {

    this.owner = anovaPanel;

    label = new JLabel(plugInTitle); // Result

    initialize();
  }

  /**
   * Initialize which components are arranged in the panel.
   */
  protected void initialize() {

    // This also registers the Run listener on the owner's runButton. Each call adds another
    // listener.
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(5, 5, 5, 5));

    {
      add(label, BorderLayout.NORTH);
    }

    {
      tableModel = new DefaultTableModel();

      resultTable = new ResultTable(this, tableModel);
      // With auto-resize off, the preferred width set in setResult is kept, and the horizontal
      // scrollbar handles overflow.
      resultTable.setAutoResizeMode(ColumnHideTable.AUTO_RESIZE_OFF);

      scrollPane = new JScrollPane(
          resultTable,
          ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

      add(scrollPane, BorderLayout.CENTER);
    }

    {
      // Run action listener.
      owner.runButton.addActionListener(new RunActionListener(owner));
    }
  }

  /**
   * Display the results in list.
   *
   * @param columns
   *          column names.
   * @param data
   *          output data.
   * @return result of process.
   */
  public boolean setResult(Object[] columns, Object[][] data) {

    // Empty or null input leaves the current table unchanged.
    if (columns == null || columns.length < 1) {
      OneWayAnovaPanel.logger.warning("columns is invalid");
      return false;
    }

    if (data == null || data.length < 1) {
      OneWayAnovaPanel.logger.warning("data is invalid");
      return false;
    }

    // A new model replaces the previous result completely.
    tableModel = new DefaultTableModel(data, columns);
    resultTable.setModel(tableModel);

    // Adjust table width.

    TableColumnModel tcm = resultTable.getColumnModel();

    // Only the first column is widened to the visible width. Before the first layout, this width
    // is 0.
    int w = scrollPane.getViewport().getWidth();

    tcm.getColumn(0).setPreferredWidth(w);

    return true;
  }

  /**
   * Display an empty table.
   */
  public void clearTable() {

    // An empty model clears both columns and rows.
    tableModel = new DefaultTableModel();
    resultTable.setModel(tableModel);
    resultTable.revalidate();
  }
}
