/*
 * Shows a preview of the first selected file and lets the user pick the 1-based row where data
 * begins, using a spinner or a double-click on a row. resetView loads the rows through
 * SelectFormatFacade and resets the spinner. The spinner value is the state shared by the parts:
 * the renderer reads it on every paint, the change listener repaints when it moves, and the mouse
 * listener writes to it. getDataStartRow returns that same value to the page's descriptor.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import jp.elvera.ui.component.UnEditableTableModel;

@SuppressWarnings("serial")
public class SelectDataStartRowPanel extends JPanel
{
  private static final Logger LOGGER = Logger.getLogger(SelectFormatPanel.class.getName());

  /**
   * Supplies the selected files; only the first one is previewed.
   */
  private ImportSampleExecutor executor;

  private JTable dataTable;

  private JSpinner dataStartRowSpinner;

  /**
   * Package-private, so the panel is built by code in this package, such as its descriptor.
   */
  SelectDataStartRowPanel(ImportSampleExecutor executor)
  {
    this.executor = executor;

    initialize();
  }

  private void initialize()
  {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    JPanel spinnerPanel = new JPanel();
    add(spinnerPanel, BorderLayout.NORTH);
    spinnerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    spinnerPanel.add(new JLabel("Data Start Row:"));
    spinnerPanel.setLayout(new BoxLayout(spinnerPanel, BoxLayout.LINE_AXIS));

    dataStartRowSpinner = new JSpinner();
    spinnerPanel.add(dataStartRowSpinner);
    ((SpinnerNumberModel) dataStartRowSpinner.getModel()).setMinimum(1);
    // Any value change, whether from the arrows or a double-click, repaints the table so the
    // highlight follows.
    dataStartRowSpinner.addChangeListener(new DataSpinnerChangeListener());
    dataStartRowSpinner.setPreferredSize(new Dimension(70, 20));
    dataStartRowSpinner.setMinimumSize(new Dimension(70, 20));
    dataStartRowSpinner.setMaximumSize(new Dimension(70, 20));
    ((JSpinner.NumberEditor) dataStartRowSpinner.getEditor()).getTextField().setEditable(false);

    spinnerPanel.add(Box.createHorizontalGlue());

    dataTable = new JTable();
    add(new JScrollPane(dataTable));
    dataTable.addMouseListener(new TableMouseListener());
    dataTable.setDefaultRenderer(Object.class, new ColoredTableCellRenderer());
    // With auto-resize off, columns keep their own widths and a wide file scrolls sideways instead
    // of being squeezed.
    dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    JTableHeader header = dataTable.getTableHeader();
    header.setResizingAllowed(false);
    // The header's maximum, minimum and preferred heights are all set to zero, which hides the
    // blank header row without removing the header.
    header.setMaximumSize(new Dimension(header.getMaximumSize().width, 0));
    header.setMinimumSize(new Dimension(header.getMinimumSize().width, 0));
    header.setPreferredSize(new Dimension(header.getPreferredSize().width, 0));
  }

  void resetView()
  {
    // The table is loaded first because the spinner maximum below is taken from its row count.
    setTableData();
    // The value is set back to 1 before the new maximum is applied, so it starts inside the new
    // range.
    dataStartRowSpinner.setValue(1);
    ((SpinnerNumberModel) dataStartRowSpinner.getModel()).setMaximum(dataTable.getRowCount());
  }

  /**
   * Builds a header as wide as the widest row. For rows of length 3, 5 and 4, that gives five
   * columns, each titled with a single space.
   */
  private void setTableData()
  {
    SelectFormatFacade facade = new SelectFormatFacade();
    // Only the first selected file is read; there must be at least one.
    Object[][] tableData = facade.getPartOfSampleData(executor.getSelectedFiles()[0].getPath());
    int maxColumnLength = 0;
    for (Object[] row : tableData) {
      if (maxColumnLength < row.length) {
        maxColumnLength = row.length;
      }
    }
    String[] header = new String[maxColumnLength];
    Arrays.fill(header, " ");
    dataTable.setModel(new UnEditableTableModel(tableData, header));
  }

  int getDataStartRow()
  {
    // Returns the 1-based row number exactly as the spinner shows it.
    return (Integer) ((SpinnerNumberModel) dataStartRowSpinner.getModel()).getValue();
  }

  private class DataSpinnerChangeListener implements ChangeListener
  {

    @Override
    public void stateChanged(ChangeEvent e)
    {
      dataTable.repaint();
    }

  }

  private class ColoredTableCellRenderer extends DefaultTableCellRenderer
  {
    /**
     * The highlight color is read from the UIManager defaults under a look-and-feel key.
     */
    private final Color DATA_ROW_COLOR = UIManager.getColor("subio.tableRowDataRecordColor");

    public ColoredTableCellRenderer()
    {
      super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // The superclass call sets the text first; the colors set below replace the colors it chose,
      // so a selected row is not painted with the selection color.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      // Turns the 1-based spinner value into a 0-based table row: a spinner value of 3 highlights
      // row index 2.
      Integer dataStartRow = ((Integer) ((SpinnerNumberModel) dataStartRowSpinner.getModel()).getValue()).intValue() - 1;
      if (row == dataStartRow) {
        setBackground(DATA_ROW_COLOR);
      } else {
        setBackground(Color.white);
      }
      setForeground(Color.black);
      // The empty border removes the focus outline from the clicked cell.
      setBorder(BorderFactory.createEmptyBorder());

      return this;
    }
  }

  private class TableMouseListener extends MouseAdapter
  {
    @Override
    public void mouseClicked(MouseEvent e)
    {
      int row = dataTable.getSelectedRow();
      // getSelectedRow returns -1 when no row is selected, so such clicks are ignored.
      if (row > -1) {
        // double click
        if (e.getClickCount() == 2) {
          // Turns the 0-based row back into a 1-based value: a double-click on row index 4 sets
          // the spinner to 5, which is never above the maximum set from the row count.
          dataStartRowSpinner.setValue(row + 1);
        }
      }
    }
  }
}
