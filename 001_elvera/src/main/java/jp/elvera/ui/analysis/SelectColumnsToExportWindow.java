/*
 * A modal dialog that lists a table's columns as check items, all checked at first, and copies the
 * data of the checked columns into a new DefaultTableModel. showWindow packs and shows the dialog,
 * waits while the modal dialog is open, and then returns the tableModel field. Only the copy
 * action fills that field, so cancelling or closing the window returns null. Column 0 is treated
 * as a boolean selection column: it is listed last under the name "Selection" and exported as 1 or
 * 0. A list data listener keeps the copy button enabled only while at least one item is checked.
 */
package jp.elvera.ui.analysis;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISelectable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.ui.component.ComponentUtilities;

import org.apache.commons.lang.ArrayUtils;

/**
 * Window to select column names to export.
 * 
 * 
 */
public class SelectColumnsToExportWindow extends JDialog {
    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(
            SelectColumnsToExportWindow.class.getName());

    /** Check selected Button. */
    private JButton checkSelectedButton;

    /** Clear selected Button. */
    private JButton clearSelectedButton;

    /** JTable. */
    private JTable table;

    /** Column list. */
    private SelectedCheckBoxDnDList columnList;

    /** TableModel. */
    private TableModel tableModel;

    /**
     * Index of Column which is excluded from selection.
     * Negative number means no column is excluded from selection.
     */
    private int excludedColumnIndex;

    /** Button Text. */
    private String buttonText;

    /**
     * Constructor.
     * 
     * @param owner Frame
     * @param table JTable
     */
    public SelectColumnsToExportWindow(JFrame owner, JTable table) {
        // -1 means no column is excluded.
        this(owner, table, -1);
    }

    /**
     * Constructor.
     * 
     * @param owner Frame
     * @param table JTable
     * @param excludedColumnIndex Index of Column which is excluded from selection
     */
    public SelectColumnsToExportWindow(JFrame owner, JTable table,
            int excludedColumnIndex) {
        this(owner, table, excludedColumnIndex, "Copy To Clipboad");
    }

    /**
     * Constructor.
     * 
     * @param owner Frame
     * @param table JTable
     * @param excludedColumnIndex Index of Column which is excluded from selection
     * @param buttonText Button Text
     */
    public SelectColumnsToExportWindow(JFrame owner, JTable table, int excludedColumnIndex,
            String buttonText) {
        // Passing true makes the dialog modal; this is what makes setVisible in showWindow wait
        // until the dialog is closed.
        super(owner, true);
        setTitle("Select Columns");
        this.table = table;
        this.excludedColumnIndex = excludedColumnIndex;
        this.buttonText = buttonText;
        initialize();
    }

    /**
     * Initialize.
     */
    private void initialize() {
        // Closing from the title bar disposes the dialog without running the copy action, so
        // tableModel stays null.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLayout(new BorderLayout());
        JLabel label;
        label = new JLabel("Select Columns");
        label.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
        add(label, BorderLayout.NORTH);

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.setLayout(new BorderLayout());
        add(mainPanel);

        JToolBar toolBar = new JToolBar();
        mainPanel.add(toolBar, BorderLayout.NORTH);
        toolBar.setFloatable(false);

        checkSelectedButton = new JButton(new CheckSelectedAction());
        // The buttons show only their icon; the action name still appears as the tooltip through
        // SHORT_DESCRIPTION.
        checkSelectedButton.setHideActionText(true);
        toolBar.add(checkSelectedButton);

        clearSelectedButton = new JButton(new ClearSelectedAction());
        clearSelectedButton.setHideActionText(true);
        toolBar.add(clearSelectedButton);

        // The list order comes from getColumns: table columns from 1 upward, skipping the excluded
        // one, then "Selection" at the end.
        columnList = new SelectedCheckBoxDnDList(getColumnsListMode(getColumns()));
        mainPanel.add(new JScrollPane(columnList));

        JPanel southPanel = new JPanel();
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
        southPanel.add(Box.createHorizontalGlue());

        JButton copyButton = new JButton(new CopyAction());
        southPanel.add(copyButton);

        JButton cancelButton = new JButton(new CancelAction());
        southPanel.add(cancelButton);

        // Only contentsChanged is handled, which SelectedCheckBoxDnDList fires after its check and
        // clear actions. The button starts enabled, which is consistent with every item starting
        // checked.
        columnList.getModel().addListDataListener(new ListDataListener() {

            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                // Stops at the first checked item. For example, with items [off, on, off], the
                // scan reaches index 1, enables the button and returns; the button is disabled
                // only if all items are off.
                int n = columnList.getModel().getSize();
                for (int i = 0; i < n; i++) {
                    if (((ISelectable) columnList.getModel().getElementAt(i)).isSelected()) {
                        copyButton.setEnabled(true);
                        return;
                    }
                }
                copyButton.setEnabled(false);
            }
        });
    }

    /**
     * Get Columns.
     * 
     * @return Columns
     */
    private MySelectableColumn[] getColumns() {
        // The array has one slot per table column, minus one when a column is excluded. Column 1
        // and up fill the first slots, and the last slot is kept for column 0.
        int columnCount = table.getColumnCount();
        if (excludedColumnIndex >= 0) {
            columnCount--;
        }

        MySelectableColumn[] columnNames = new MySelectableColumn[columnCount];
        int index = 0;

        // カラム0は選択状態のカラムとして最後に追加する。
        int n = table.getColumnCount();
        // Starts at 1 because column 0 is added separately below. For example, with 5 columns and
        // excluded index 2, the array has 4 slots: columns 1, 3 and 4 go to slots 0 to 2, and
        // "Selection" goes to slot 3.
        for (int i = 1; i < n; i++) {
            if (i == excludedColumnIndex) {
                continue;
            }
            columnNames[index++] = new MySelectableColumn(table.getColumnName(i), i);
        }
        // The last slot always holds the selection column, with index 0.
        columnNames[columnNames.length - 1] = new MySelectableColumn("Selection", 0);
        return columnNames;
    }

    /**
     * Get Column list mode.
     * 
     * @param columns columns
     * @return List mode
     */
    private DefaultListModel getColumnsListMode(MySelectableColumn[] columns) {
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < columns.length; i++) {
            listModel.addElement(columns[i]);
        }
        return listModel;
    }

    /**
     * 選択されたカラムからエクスポート用のTableModelを作成する。
     * 選択されたカラムがない場合はnullを返す。
     * 
     * @return TableModel
     */
    private TableModel createTableModelToExport() {

        // 列の選択を調べる
        List<Integer> selectedIndexList = new ArrayList<Integer>();
        List<String> headerList = new ArrayList<String>();
        // Collects the checked columns in the list's current order; that order sets both the
        // export column order and the matching headers.
        int n = columnList.getModel().getSize();
        for (int i = 0; i < n; i++) {
            MySelectableColumn column = (MySelectableColumn) columnList.getModel().getElementAt(i);
            if (column.isSelected()) {
                selectedIndexList.add(column.getIndex());
                headerList.add(column.getName());
            }
        }

        // With no column checked, null is returned, the same result as cancelling.
        if (selectedIndexList.size() == 0) {
            return null;
        }

        // ArrayUtils.toPrimitive turns the Integer list into an int array that lines up with
        // headers, position by position.
        int[] selectedIndices = ArrayUtils.toPrimitive(selectedIndexList.toArray(new Integer[0]));
        String[] headers = headerList.toArray(new String[0]);

        try {
            // The full rows by selected-columns array is allocated here, and the fill below can
            // also need memory; an OutOfMemoryError from either is caught below.
            Object[][] data = new Object[table.getRowCount()][selectedIndices.length];
            int n1 = selectedIndices.length;
            // Fills the array one output column at a time, reading every row for each one.
            for (int i = 0; i < n1; i++) {
                int rowCount = table.getRowCount();
                for (int row = 0; row < rowCount; row++) {
                    if (selectedIndices[i] == 0) {
                        // In the selection column, a cell that is the Boolean.TRUE instance
                        // becomes 1, and anything else, null included, becomes 0.
                        data[row][i] = table.getValueAt(row, 0) == Boolean.TRUE ? 1 : 0;
                    } else {
                        // JTable.getValueAt uses view indices, as getColumnName did in getColumns,
                        // so rows are copied in the order the table currently shows them.
                        data[row][i] = table.getValueAt(row, selectedIndices[i]);
                    }
                }
            }
            return new DefaultTableModel(data, headers);
        } catch (OutOfMemoryError ex) {
            String message = "There is not enough memory to copy data.";
            LOGGER.log(Level.WARNING, message, ex);
            OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), message);
            return null;
        }
    }

    /**
     * Check selected Action.
     */
    private final class CheckSelectedAction extends AbstractAction {

        /**
         * Constructor.
         */
        public CheckSelectedAction() {
            super("Check Selected");
            putValue(SELECTED_KEY, Boolean.FALSE);
            putValue(SHORT_DESCRIPTION, getValue(NAME));
            putValue(SMALL_ICON, UIManager.getIcon("subio.checkSelectedIcon"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            columnList.checkSelected();
        }
    }

    /**
     * Clear selected Action.
     */
    private final class ClearSelectedAction extends AbstractAction {

        /**
         * Constructor.
         */
        public ClearSelectedAction() {
            super("Clear Selected");
            putValue(SELECTED_KEY, Boolean.FALSE);
            putValue(SHORT_DESCRIPTION, getValue(NAME));
            putValue(SMALL_ICON, UIManager.getIcon("subio.clearSelectedIcon"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            columnList.clearSelected();
        }
    }

    /**
     * Cancel Action.
     */
    private final class CancelAction extends AbstractAction {

        /**
         * Constructor.
         */
        public CancelAction() {
            super("Cancel");
            putValue(SELECTED_KEY, Boolean.FALSE);
            putValue(SHORT_DESCRIPTION, getValue(NAME));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Cancel closes the dialog without touching tableModel, so showWindow returns whatever
            // it held before, which is null on first use.
            setVisible(false);
            dispose();
        }
    }

    /**
     * Copy Action.
     */
    private final class CopyAction extends AbstractAction {

        /**
         * Constructor.
         */
        public CopyAction() {
            super(buttonText);
            putValue(SELECTED_KEY, Boolean.FALSE);
            putValue(SHORT_DESCRIPTION, getValue(NAME));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The mouse interceptor is shown while the copy runs and hidden afterwards.
            FrameworkComponentUtilities.showMouseInterceptor(SelectColumnsToExportWindow.this);
            tableModel = createTableModelToExport();
            FrameworkComponentUtilities.hideMouseInterceptor();

            // Closing the dialog here is what lets showWindow continue and return the new model.
            setVisible(false);
            dispose();
        }
    }

    /**
     * Show window.
     * 
     * @return TableModel
     */
    public TableModel showWindow() {
        pack();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setLocationRelativeTo(null);
        setVisible(true);
        // Runs only after the modal dialog has closed, so the field already holds the copy result
        // or null.
        return tableModel;
    }

    /**
     * Selectable Column.
     */
    private static final class MySelectableColumn implements ISelectable, Serializable {

        /** Name of column. */
        private String name;

        /** Index of column. */
        private int index;

        /** Whether selected or not. */
        private boolean selected;

        /**
         * Constructor.
         * 
         * @param name Name of column
         * @param index Index of Column
         */
        public MySelectableColumn(String name, int index) {
            this.name = name;
            this.index = index;
            // Every column starts checked, so the copy button is enabled at first.
            selected = true;
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Get Name of Column.
         * 
         * @return Name of Column
         */
        public String getName() {
            return name;
        }

        /**
         * Get Index of Column.
         * 
         * @return Index of Column
         */
        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Main.
     * 
     * @param argumnts Argumnt
     */
    public static void main(final String[] argumnts) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A demo with a 3 by 3 table and no excluded column; the dialog is shown directly,
                // so no model is read back.
                ComponentUtilities.initLookAndFeels();
                String[] headers = { "aaa", "bbb", "ccc" };
                Object[][] data = { { "a1", "a2", "a3" }, { "b1", "b2", "b3" }, { "c1", "c2", "c3" } };
                SelectColumnsToExportWindow window = new SelectColumnsToExportWindow(null,
                        new JTable(data, headers), -1);
                window.pack();
                window.setLocationRelativeTo(null);
                window.setVisible(true);
            }
        });
    }

}
