package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

/**
 * The second page of a LookupWizard: the header row and the key column of the imported file, and
 * the key column of the table that the values go to, each with a preview.
 */
class LookupPage1 extends JPanel {

    private static final long serialVersionUID = 1L;

    private final LookupWizard wizard;

    private final JSpinner headerRowSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1, 1));

    private final JComboBox<String> importKeyComboBox = new JComboBox<>();

    private final JComboBox<String> lookupableKeyComboBox = new JComboBox<>();

    private final JTable importTable = new JTable();

    private final JTable lookupableTable = new JTable();

    private String[][] data = new String[0][];

    LookupPage1(final LookupWizard wizard) {
        this.wizard = wizard;
        setLayout(new GridLayout(2, 1, 0, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final JPanel importPanel = new JPanel(new BorderLayout(0, 5));
        final JPanel importControls = new JPanel();
        importControls.add(new JLabel("Header row:"));
        importControls.add(this.headerRowSpinner);
        importControls.add(new JLabel("Key column of the file:"));
        importControls.add(this.importKeyComboBox);
        importPanel.add(importControls, BorderLayout.NORTH);
        importPanel.add(new JScrollPane(this.importTable), BorderLayout.CENTER);
        add(importPanel);

        final JPanel lookupablePanel = new JPanel(new BorderLayout(0, 5));
        final JPanel lookupableControls = new JPanel();
        lookupableControls.add(new JLabel("Key column of this table:"));
        lookupableControls.add(this.lookupableKeyComboBox);
        lookupablePanel.add(lookupableControls, BorderLayout.NORTH);
        lookupablePanel.add(new JScrollPane(this.lookupableTable), BorderLayout.CENTER);
        add(lookupablePanel);

        this.headerRowSpinner.addChangeListener(e -> updateImportKeys());
    }

    /**
     * Shows the rows read from the file; the columns are numbered.
     */
    void setImportFileData(final String[][] data, final String[] headers) {
        this.data = data == null ? new String[0][] : data;
        final String[] columnNames = new String[headers == null ? 0 : headers.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = String.valueOf(i + 1);
        }
        this.importTable.setModel(new DefaultTableModel(this.data, columnNames) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(final int row, final int column) {
                return false;
            }
        });
        ((SpinnerNumberModel) this.headerRowSpinner.getModel()).setMaximum(Math.max(1, this.data.length));
        this.headerRowSpinner.setValue(1);
        updateImportKeys();
    }

    /**
     * Shows the beginning of the table that the values go to.
     */
    void setLookupableData(final DefaultTableModel model) {
        this.lookupableTable.setModel(model);
        this.lookupableKeyComboBox.removeAllItems();
        for (int i = 0; i < model.getColumnCount(); i++) {
            this.lookupableKeyComboBox.addItem(model.getColumnName(i));
        }
        updateNext();
    }

    /**
     * The names of the header row (or the column numbers) as keys of the file.
     */
    private void updateImportKeys() {
        final int selected = this.importKeyComboBox.getSelectedIndex();
        this.importKeyComboBox.removeAllItems();
        final int headerRow = getHeaderRowIndex();
        final int columns = this.importTable.getColumnCount();
        for (int i = 0; i < columns; i++) {
            this.importKeyComboBox.addItem(columnName(this.data, headerRow, i));
        }
        if (0 <= selected && selected < columns) {
            this.importKeyComboBox.setSelectedIndex(selected);
        }
        updateNext();
    }

    /**
     * The name of the column in the header row, or "Column n" (counted from 1) when the header
     * row has no name for it.
     */
    static String columnName(final String[][] data, final int headerRow, final int column) {
        final String name = headerRow < data.length && column < data[headerRow].length
                ? data[headerRow][column] : null;
        return name == null || name.isEmpty() ? "Column " + (column + 1) : name;
    }

    private void updateNext() {
        this.wizard.setNextButtonEnabled(this.importKeyComboBox.getSelectedIndex() >= 0
                && this.lookupableKeyComboBox.getSelectedIndex() >= 0);
    }

    int getSelectedColumnIndexOfImportFile() {
        return this.importKeyComboBox.getSelectedIndex();
    }

    int getSelectedColumnIndexOfLookupable() {
        return this.lookupableKeyComboBox.getSelectedIndex();
    }

    /**
     * The 0-based index of the header row.
     */
    int getHeaderRowIndex() {
        return ((Integer) this.headerRowSpinner.getValue()) - 1;
    }
}
