package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The last page of a LookupWizard: the columns of the file whose values are looked up (all but the
 * key column), all chosen at first.
 */
class LookupPage2 extends JPanel {

    private static final long serialVersionUID = 1L;

    private final LookupWizard wizard;

    private final JPanel columnPanel = new JPanel();

    private final List<JCheckBox> checkBoxes = new ArrayList<>();

    private final List<Integer> columnIndices = new ArrayList<>();

    private Set lookupableHeaders;

    LookupPage2(final LookupWizard wizard) {
        this.wizard = wizard;
        setLayout(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new JLabel("Columns to add:"), BorderLayout.NORTH);
        this.columnPanel.setLayout(new BoxLayout(this.columnPanel, BoxLayout.Y_AXIS));
        add(new JScrollPane(this.columnPanel), BorderLayout.CENTER);
    }

    /**
     * The column names of the table that the values go to.
     */
    void setLookupbleHeadersSet(final Set headers) {
        this.lookupableHeaders = headers;
    }

    /**
     * Lists the columns of the file other than the key column, named by the header row.
     */
    void setImportFileData(final String[][] data, final int headerRow, final int keyColumn) {
        this.columnPanel.removeAll();
        this.checkBoxes.clear();
        this.columnIndices.clear();
        int columns = 0;
        for (final String[] row : data) {
            columns = Math.max(columns, row.length);
        }
        for (int i = 0; i < columns; i++) {
            if (i == keyColumn) {
                continue;
            }
            final JCheckBox checkBox = new JCheckBox(LookupPage1.columnName(data, headerRow, i), true);
            checkBox.addItemListener(e -> updateNext());
            this.checkBoxes.add(checkBox);
            this.columnIndices.add(i);
            this.columnPanel.add(checkBox);
        }
        this.columnPanel.revalidate();
        this.columnPanel.repaint();
        updateNext();
    }

    private void updateNext() {
        this.wizard.setNextButtonEnabled(getSelectedColumnIndices().length > 0);
    }

    int[] getSelectedColumnIndices() {
        final List<Integer> selected = new ArrayList<>();
        for (int i = 0; i < this.checkBoxes.size(); i++) {
            if (this.checkBoxes.get(i).isSelected()) {
                selected.add(this.columnIndices.get(i));
            }
        }
        return selected.stream().mapToInt(Integer::intValue).toArray();
    }

    String[] getSelectedColumnNames() {
        return this.checkBoxes.stream().filter(JCheckBox::isSelected).map(JCheckBox::getText).toArray(String[]::new);
    }

    /**
     * Whether a chosen column has the name of a column of the table that the values go to.
     */
    boolean isContainsColumns() {
        if (this.lookupableHeaders == null) {
            return false;
        }
        for (final String name : getSelectedColumnNames()) {
            if (this.lookupableHeaders.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
