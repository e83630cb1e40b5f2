/*
 * Provides a dialog that edits copies of the user normalization processes in a one-column table
 * and writes them back only when Save is pressed. The constructor copies each process from
 * NormalizationProcessManager and records the names in use. Table cells hold the copied process
 * objects, and MyTableCellEditor renames them in place. Remove deletes the selected model rows.
 * Save rebuilds processList from the table rows in order and passes it to the manager. Save and
 * Cancel both close the dialog.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.ui.component.DnDTable;

public class EditProcessWindow extends JDialog {
    private static final Logger LOGGER = Logger.getLogger(EditProcessWindow.class.getName());

    private JButton removeButton;
    private final List<NormalizationProcess> processList = new ArrayList<>();
    private final ArrayList<String> processNameList;
    private JButton saveButton;
    private JButton cancelButton;
    private DnDTable table;
    private DefaultTableModel tableModel;

    EditProcessWindow(JFrame owner) {
        // Document modality blocks input to the owner's window while the dialog is open.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        List<NormalizationProcess> originalList = NormalizationProcessManager.INSTANCE.getUserNormalizationProcessList();
        for (NormalizationProcess process : originalList) {
            // Each process is copied, so renames do not touch the manager's objects until Save.
            // addAll copies only references, so the copies share the original parameter objects.
            NormalizationProcess copiedProcess = new NormalizationProcess(process.getID(), process.getName(),
                    process.getColor());
            copiedProcess.getParameterList().addAll(process.getParameterList());
            this.processList.add(copiedProcess);
        }
        // Names are captured at open, and each accepted new name is added. The cell editor refuses
        // any rename to one of them, including a process's own current name and names of rows
        // removed since.
        this.processNameList = new ArrayList<>();
        for (NormalizationProcess processItem : this.processList) {
            this.processNameList.add(processItem.getName());
        }
        this.initialize();
    }

    private void initialize() {
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        this.setTitle("Edit Normalization");
        ((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        contentPane.add(panel);
        this.removeButton = new JButton(UIManager.getIcon("subio.trashCanIcon"));
        this.removeButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.removeButton.addActionListener(new ActionAdapter());
        this.removeButton.setEnabled(false);
        panel.add(this.removeButton);
        panel.add(Box.createGlue());
        JScrollPane scrollPane = new JScrollPane();
        contentPane.add(scrollPane);


        // Builds an n-by-1 array with one process per row. An empty list still gives zero rows
        // with one column, matching the single header entry.
        Object[][] tableData = (Object[][]) null;
        if (this.processList.size() > 0) {
            int size = this.processList.size();
            tableData = new Object[size][1];
            for (int i = 0; i < size; i++) {
                tableData[i][0] = this.processList.get(i);
            }
        } else {
            tableData = new Object[0][1];
        }
        // A single blank header, because the only column holds the process names.
        String[] header = {""};
        this.tableModel = new DefaultTableModel(tableData, header);
        this.table = new DnDTable(this.tableModel);
        TableCellEditor cellEditor = new MyTableCellEditor();
        this.table.setDefaultEditor(NormalizationProcess.class, cellEditor);
        // With no row sorter, view rows and model rows line up one to one.
        this.table.setAutoCreateRowSorter(false);

        this.table.getTableHeader().setResizingAllowed(false);
        scrollPane.setViewportView(this.table);
        scrollPane.setColumnHeader(null);
        scrollPane.setColumnHeaderView(null);


        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        contentPane.add(panel1);
        panel1.add(Box.createGlue());
        this.saveButton = new JButton();
        this.saveButton.setText("Save");
        this.saveButton.addActionListener(new ActionAdapter());
        // Save starts disabled. The selection listener enables it on the first selection change,
        // and no shown code disables it again.
        this.saveButton.setEnabled(false);
        panel1.add(this.saveButton);
        this.cancelButton = new JButton();
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new ActionAdapter());
        panel1.add(this.cancelButton);
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // getFirstIndex is the lowest row whose selection state changed, not the lowest
                // row currently selected.
                if (e.getFirstIndex() >= 0) {
                    EditProcessWindow.this.removeButton.setEnabled(true);
                    EditProcessWindow.this.saveButton.setEnabled(true);
                } else {
                    EditProcessWindow.this.removeButton.setEnabled(false);
                }
            }
        });
    }

    private class ActionAdapter implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == EditProcessWindow.this.removeButton) {
                // View rows are mapped to model rows, sorted, and removed from highest to lowest,
                // so each removal leaves the lower indices still valid. For example, selecting
                // rows 1 and 3 removes row 3 and then row 1. Removing row 1 first would shift the
                // old row 3 to row 2.
                int[] selectedRows = EditProcessWindow.this.table.getSelectedRows();
                int[] selectedModelRows = new int[selectedRows.length];
                for (int i = 0; i < selectedRows.length; i++) {
                    selectedModelRows[i] = EditProcessWindow.this.table.convertRowIndexToModel(selectedRows[i]);
                }
                Arrays.sort(selectedModelRows);
                for (int i = selectedModelRows.length - 1; i >= 0; i--) {
                    EditProcessWindow.this.tableModel.removeRow(selectedModelRows[i]);
                }
                // This return keeps Remove from reaching dispose, which closes the dialog only for
                // Save and Cancel.
                return;
            }
            if (e.getSource() == EditProcessWindow.this.saveButton) {
                // processList is rebuilt from the table's current rows, so removed rows are
                // dropped and renamed copies are kept.
                EditProcessWindow.this.processList.clear();
                int n = EditProcessWindow.this.table.getRowCount();
                for (int i = 0; i < n; i++) {
                    // The cast holds while every cell holds a process object, as placed at the
                    // start and as returned by MyTableCellEditor.
                    EditProcessWindow.this.processList.add((NormalizationProcess) EditProcessWindow.this.table.getValueAt(i, 0));
                }
                NormalizationProcessManager.INSTANCE.updateNormalizationProcessList(EditProcessWindow.this.processList);
            }
            EditProcessWindow.this.dispose();
        }
    }

    /**
     * Edits a process name as text but stores the process object back into the cell. The text
     * field shows the process's toString form, as DefaultCellEditor does for text fields.
     */
    private class MyTableCellEditor extends DefaultCellEditor {
        private NormalizationProcess process;

        MyTableCellEditor() {
            super(new JTextField());
            JTextField textField = (JTextField) this.getComponent();
            textField.setDocument(new TabReplacedDocument());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                     int column) {
            this.process = (NormalizationProcess) value;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        @Override
        public Object getCellEditorValue() {
            // A name already listed is ignored, so an unchanged name leaves the process as it was.
            // For example, with names A and B, renaming A to B keeps A, while renaming A to C sets
            // C and adds C to the list.
            String name = (String) super.getCellEditorValue();
            if (!EditProcessWindow.this.processNameList.contains(name)) {
                this.process.setName(name);
                EditProcessWindow.this.processNameList.add(name);
            }
            // Returns the same process object rather than the String, so the cell keeps holding a
            // process.
            return this.process;
        }
    }

    /**
     * Standalone launcher. It sets the system look and feel, switches every UIManager font to the
     * Menu.font family, and shows the dialog with no owner.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    UIManager.getInstalledLookAndFeels();

                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Font menuFont = UIManager.getFont("Menu.font");
                Enumeration<Object> enumeration = UIManager.getDefaults().keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    Object value = UIManager.get(key);
                    if (value instanceof Font) {
                        Font base = (Font) value;
                        // Only the font family changes, so a bold 12-point font stays bold and
                        // 12-point.
                        UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
                    }
                }
                EditProcessWindow frame = new EditProcessWindow(null);
                frame.setPreferredSize(new Dimension(200, 200));
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
