/*
 * Shows a modal preview of a tab-separated file and splits it into one file per sample. The
 * constructor loads at most 2500 lines into a read-only table. Clicking a cell or changing the
 * four spinners updates the shared header row, measurement ID column and first-sample start and
 * end columns, and keeps measurement < start <= end. The Repeat button checks that the header row
 * has no blank cell, switches the table to colouring every repeated block and enables OK. Any
 * later spinner change disables OK again. OK writes one file per complete block into the temporary
 * folder, and callers read the result with getSeparatedFiles after the dialog closes.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.component.ComponentUtilities;

import org.apache.commons.lang.StringUtils;

public class MultipleSamplesWindow extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(MultipleSamplesWindow.class.getName());

    private final static String WINDOW_TITLE = "Multiple Samples in One File";
    /**
     * Read twice: once for the capped preview and again in full when splitting.
     */
    private final File targetFile;
    private final static Border EMPTY_BORDER = BorderFactory.createEmptyBorder(7, 10, 7, 10);
    private JSpinner headerSpinner;
    private JSpinner measurementSpinner;
    private JSpinner startSpinner;
    private JSpinner endSpinner;
    /**
     * Zero-based mirrors of the four spinners (spinner value minus one); the renderer and the
     * splitter read these fields, not the spinners.
     */
    private int headerRow;
    private int measurementColumn;
    private int startColumn;
    private int endColumn;
    private JTable table;
    private JButton okButton;
    /**
     * Changed only through setRepeat, so it always matches the enabled state of OK; it also
     * switches the renderer from colouring one block to colouring every block.
     */
    private boolean isRepeat;
    /**
     * Files written by the last split, in sample order; cleared when a split starts and when it
     * fails, and searched to keep generated names unique.
     */
    private final List<File> fileList = new ArrayList<>();

    private static final Color HEADER_ROW_COLOR = UIManager.getColor("subio.tableRowHeaderRecordColor");
    private static final Color MEASUREMENT_COLUMN_COLOR = UIManager.getColor("subio.tableColumnMeasurmentIDColor");
    private static final Color SAMPLE_COLOR1 = new Color(245, 195, 180);
    private static final Color SAMPLE_COLOR2 = new Color(251, 231, 225);

    private static final int SPINNER_WIDTH = 60;
    /**
     * Caps only the preview; splitting reads every line of the file.
     */
    private static final int DISPLAY_THRESHOLD = 2500;

    public MultipleSamplesWindow(Dialog owner, File targetFile) {
        super(owner, true);
        this.targetFile = targetFile;
        initialize();
    }

    public MultipleSamplesWindow(Frame owner, File targetFile) {
        super(owner, true);
        this.targetFile = targetFile;
        initialize();
    }

    private void initialize() {
        setTitle(WINDOW_TITLE);

        Container container = getContentPane();
        container.setLayout(new BorderLayout());

        // Main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(EMPTY_BORDER);
        container.add(mainPanel, BorderLayout.CENTER);
        mainPanel.setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane();
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        SampleFileSplitter splitter = new SampleFileSplitter();
        // The model has as many columns as the widest loaded line; an unreadable or empty file
        // yields a model with no rows and no columns.
        TableModel model = splitter.getViewDataModel(this.targetFile, DISPLAY_THRESHOLD);
        table = new JTable(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        scrollPane.setViewportView(table);

        table.setDefaultRenderer(Object.class, new ColoredTableCellRenderer());

        table.getTableHeader().setReorderingAllowed(false);
        // Removing the Object editor makes every cell read-only, because DefaultTableModel reports
        // Object as the class of every column.
        table.setDefaultEditor(Object.class, null);
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting row 0 highlights the default header row; on an empty table the interval would
        // be out of range, so it is skipped.
        if (table.getRowCount() > 0) {
            selectionModel.setSelectionInterval(0, 0);
        }
        // Clicking a cell makes its row the header row and its column the measurement column, then
        // pushes start past measurement and end up to start; e.g. clicking column index 3 with
        // start index 1 moves start to index 4 (spinner 5) and end to at least 4.
        selectionModel.addListSelectionListener((ListSelectionEvent e) -> {
            if (table.getSelectedColumn() >= 0) {
                measurementColumn = table.getSelectedColumn();
            }
            measurementSpinner.setValue(measurementColumn + 1);
            headerRow = table.getSelectedRow();
            headerSpinner.setValue(headerRow + 1);
            // The setValue calls above fire ChangeAdapter synchronously when a value changes,
            // which may already have adjusted the spinners, so start and end are re-read before
            // being checked.
            startColumn = ((Integer) startSpinner.getValue()) - 1;
            endColumn = ((Integer) endSpinner.getValue()) - 1;

            if (measurementColumn >= startColumn) {
                startColumn = measurementColumn + 1;
                startSpinner.setValue(startColumn + 1);
            }
            if (startColumn > endColumn) {
                endColumn = startColumn;
                endSpinner.setValue(endColumn + 1);
            }
        });

        ChangeListener changeListener = new ChangeAdapter();

        JPanel southPanel = new JPanel();
        southPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 7, 0));
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        southPanel.setLayout(new BorderLayout());

        JPanel settingsPanel = new JPanel();
        southPanel.add(settingsPanel, BorderLayout.CENTER);
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        settingsPanel.add(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        panel.add(new JLabel("Column Header row:"));
        panel.add(Box.createHorizontalStrut(3));

        // The maximum equals the number of loaded preview rows, so the header row cannot lie past
        // the loaded preview.
        headerSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Math.max(1, model.getRowCount()), 1));
        headerSpinner.addChangeListener(changeListener);
        panel.add(headerSpinner);

        JPanel panel1 = new JPanel();
        panel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        settingsPanel.add(panel1);
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        panel1.add(Box.createHorizontalGlue());
        panel1.add(new JLabel("Measurement ID column:"));
        panel1.add(Box.createHorizontalStrut(3));

        // No upper bound here, so measurement, start or end can name a column the preview does not
        // have.
        measurementSpinner = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
        measurementSpinner.addChangeListener(changeListener);
        panel1.add(measurementSpinner);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
        settingsPanel.add(panel2);
        panel2.add(Box.createHorizontalGlue());
        panel2.add(new JLabel("First Sample:  start column:"));
        panel2.add(Box.createHorizontalStrut(3));

        // Start and end begin at 2, one past the default measurement column 1, so the initial
        // state already satisfies measurement < start <= end.
        startSpinner = new JSpinner(new SpinnerNumberModel(2, 2, null, 1));
        startSpinner.addChangeListener(changeListener);
        panel2.add(startSpinner);
        panel2.add(Box.createHorizontalStrut(10));
        panel2.add(new JLabel("end column:"));
        panel2.add(Box.createHorizontalStrut(3));

        endSpinner = new JSpinner(new SpinnerNumberModel(2, 2, null, 1));
        endSpinner.addChangeListener(changeListener);
        panel2.add(endSpinner);

        // All three size hints are pinned to 60 pixels so the box layouts cannot stretch or
        // squeeze the spinners.
        JSpinner[] spinnerArr = new JSpinner[] {headerSpinner, measurementSpinner, startSpinner, endSpinner};
        for (JSpinner spinner : spinnerArr) {
            spinner.setMaximumSize(new Dimension(MultipleSamplesWindow.SPINNER_WIDTH, (int) spinner.getMaximumSize().getHeight()));
            spinner.setPreferredSize(new Dimension(MultipleSamplesWindow.SPINNER_WIDTH, (int) spinner.getPreferredSize().getHeight()));
            spinner.setMinimumSize(new Dimension(MultipleSamplesWindow.SPINNER_WIDTH, (int) spinner.getMinimumSize().getHeight()));
        }

        JPanel buttonPanel = new JPanel();
        southPanel.add(buttonPanel, BorderLayout.EAST);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(Box.createVerticalGlue());

        JButton repeatButton = new JButton("Repeat");
        buttonPanel.add(repeatButton);
        // OK becomes enabled only when the header check passes; the repaint switches the table to
        // the alternating block colours or back.
        repeatButton.addActionListener((ActionEvent ev) -> {
            boolean validColumnHeader = isValidColumnHeader();
            setRepeat(validColumnHeader);
            table.repaint();
            if (!validColumnHeader) {
                JOptionPane.showMessageDialog(this
                        , String.join("\n"
                                , "Titles in some columns are lacking."
                                , "Please fill values in the column header row.")
                        , "Invalid Column Header", JOptionPane.WARNING_MESSAGE);
            }
        });

        JPanel buttonPanel1 = new JPanel();
        buttonPanel1.setBorder(MultipleSamplesWindow.EMPTY_BORDER);
        container.add(buttonPanel1, BorderLayout.SOUTH);
        buttonPanel1.setLayout(new BoxLayout(buttonPanel1, BoxLayout.X_AXIS));

        ActionListener actionListener = new ActionAdapter();

        buttonPanel1.add(Box.createGlue());
        okButton = new JButton("OK");
        okButton.addActionListener(actionListener);
        // Stays disabled until Repeat validates the header row.
        okButton.setEnabled(false);
        buttonPanel1.add(okButton);
        buttonPanel1.add(Box.createHorizontalStrut(5));

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(actionListener);
        buttonPanel1.add(cancelButton);

        // Syncs the fields with the spinners' initial values: header 0, measurement 0, start 1,
        // end 1.
        headerRow = ((Integer) headerSpinner.getValue()) - 1;
        measurementColumn = ((Integer) measurementSpinner.getValue()) - 1;
        startColumn = ((Integer) startSpinner.getValue()) - 1;
        endColumn = ((Integer) endSpinner.getValue()) - 1;
    }

    /**
     * check column name is fulfilled
     */
    private boolean isValidColumnHeader() {
        // column header is all filled
        TableModel model = this.table.getModel();
        // Every column of the header row is checked. Cells are trimmed on load, so whitespace-only
        // titles are empty. Cells missing from a short line are padded with null by
        // DefaultTableModel, so they fail the check too.
        for (int column = 0; column < this.table.getColumnCount(); column++) {
            Object value = model.getValueAt(this.headerRow, column);
            if (value == null || StringUtils.isEmpty(value.toString())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Fixed 600 by 500 size, centred on the screen; because the dialog is modal, setVisible blocks
     * until it closes.
     */
    public void showWindow() {
        setSize(600, 500);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public void paint(Graphics g) {
        // Switches from AUTO_RESIZE_OFF to resizing subsequent columns once the header is wider
        // than the table; the mode is never switched back.
        if (this.table.getTableHeader().getWidth() > this.table.getWidth()) {
            this.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        }
        super.paint(g);

    }

    /**
     * Empty until OK completes, and empty again if splitting fails.
     */
    public File[] getSeparatedFiles() {
        // Returns a new array in creation order, which is sample order.
        return this.fileList.toArray(new File[this.fileList.size()]);
    }

    /**
     * The single place where isRepeat and the OK button's enabled state are changed together.
     */
    private void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
        this.okButton.setEnabled(isRepeat);
    }

    //--------------------------------------------------------------------------
    // Inner Classes
    //--------------------------------------------------------------------------
    private class ChangeAdapter implements ChangeListener {

        /**
         * Re-reads all four spinners, pushes start past measurement, then settles a start/end
         * conflict toward the spinner just edited, re-selects the header row and invalidates any
         * earlier Repeat check.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            measurementColumn = ((Integer) measurementSpinner.getValue()) - 1;
            startColumn = ((Integer) startSpinner.getValue()) - 1;
            endColumn = ((Integer) endSpinner.getValue()) - 1;
            headerRow = ((Integer) headerSpinner.getValue()) - 1;

            if (measurementColumn >= startColumn) {
                startColumn = measurementColumn + 1;
                startSpinner.setValue(startColumn + 1);
            }

            // Raising start above end pulls end up to it, and lowering end below start pulls start
            // down; e.g. start 5 with end set to 3 gives start 3 (spinner values).
            if (e.getSource() == startSpinner) {
                if (startColumn > endColumn) {
                    endColumn = startColumn;
                    endSpinner.setValue(endColumn + 1);
                }
            } else if (e.getSource() == endSpinner) {
                if (startColumn > endColumn) {
                    startColumn = endColumn;
                    startSpinner.setValue(startColumn + 1);
                }
            }

            ListSelectionModel selectionModel = table.getSelectionModel();
            // Keeps the highlighted row in step with the header spinner; this fires the table's
            // selection listener, which reads the row back.
            selectionModel.setSelectionInterval(headerRow, headerRow);

            // Any change to the layout means the header must be validated again before OK is
            // allowed.
            setRepeat(false);
            table.repaint();
        }
        
    }

    private class ColoredTableCellRenderer extends DefaultTableCellRenderer {

        public ColoredTableCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Colours are chosen in priority order: selected header row, rows above it (white),
            // measurement column, then sample blocks.
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            label.setForeground(Color.black);
            int selectedRow = table.getSelectedRow();

            if (isSelected) {
                label.setBackground(MultipleSamplesWindow.HEADER_ROW_COLOR);

            } else if (selectedRow > row) {
                label.setBackground(Color.white);

            } else if (column == measurementColumn) {
                label.setBackground(MultipleSamplesWindow.MEASUREMENT_COLUMN_COLOR);

            } else if (isRepeat) {
                // Block i spans startColumn + size·i to endColumn + size·i, and the loop stops at
                // the first block holding the column; e.g. start 1, end 3 (size 3): column 8 lies
                // in block 2 (7–9), which is even, so it gets SAMPLE_COLOR1.
                if (column >= startColumn) {
                    int columnSize = endColumn - startColumn + 1;

                    for (int i = 0;; ++i) {
                        if ((column < startColumn + columnSize * i)
                                                || (column > endColumn + columnSize * i)) {
                            continue;
                        }

                        // A block running past the last column is left white, matching the
                        // splitter, which writes only complete blocks.
                        if (endColumn + columnSize * i >= table.getColumnCount()) {
                            label.setBackground(Color.white);
                            break;
                        }

                        if (i % 2 == 0) {
                            label.setBackground(MultipleSamplesWindow.SAMPLE_COLOR1);
                        } else {
                            label.setBackground(MultipleSamplesWindow.SAMPLE_COLOR2);
                        }

                        break;
                    }
                } else {
                    label.setBackground(Color.white);
                }
            } else if ((column >= startColumn) && (column <= endColumn)) {
                label.setBackground(MultipleSamplesWindow.SAMPLE_COLOR1);
            } else {
                label.setBackground(Color.white);
            }

            return label;
        }
    }

    private class ActionAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The mouse interceptor blocks input while splitting. doInBackground does nothing, so
            // the split runs in done() on the event dispatch thread once the worker finishes.
            if (e.getSource() == okButton) {
                FrameworkComponentUtilities.showMouseInterceptor(MultipleSamplesWindow.this);
                SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
                    @Override
                    protected Object doInBackground() throws Exception {
                        return null;
                    }

                    @Override
                    public void done() {
                        try {
                            SampleFileSplitter splitter = new SampleFileSplitter();
                            splitter.splitFileToEachSamples();
                        } catch (Exception e) {
                            // Failures, including the IndexOutOfBoundsException the splitter
                            // throws, land here; clearing the list makes getSeparatedFiles return
                            // an empty array.
                            LOGGER.log(Level.SEVERE, "splitFileToEachSamples failed.", e);
                            fileList.clear();
                        } finally {
                            FrameworkComponentUtilities.hideMouseInterceptor();
                            // The dialog closes whether the split succeeded or failed.
                            setVisible(false);
                            dispose();
                        }
                    }
                };
                worker.execute();

            } else {
                // Cancel closes without splitting, so fileList is left untouched.
                setVisible(false);
                dispose();
            }
        }
    }


    private class SampleFileSplitter {

        /**
         * @param file
         * @param rowCount When the file size is big, only the top 'rowCount' rows of the file are displayed in
         * the table.
         */
        private TableModel getViewDataModel(File file, int rowCount) {
            // Removes every double quote, splits on tabs and trims each cell. Column titles are
            // empty strings, so the table header shows no text.
            DefaultTableModel tableMode = new DefaultTableModel();

            BufferedReader br = null;
            List<String[]> list = new ArrayList<>();
            int count = 0;
            int maxColumnCount = 0;

            try {
                br = new BufferedReader(new FileReader(file));
                String str;
                // Stops after rowCount lines; the count test runs after readLine, so one extra
                // line is read and discarded.
                while ((str = br.readLine()) != null && count < rowCount) {
                    str = StringUtils.replace(str, "\"", "");
                    // String.split drops trailing empty fields, so a line ending in tabs counts
                    // fewer columns.
                    String[] data = str.split("\t");
                    list.add(trimStrings(data));
                    ++count;
                    if (maxColumnCount < data.length) {
                        maxColumnCount = data.length;
                    }
                }
                // An IOException or an empty file skips this, leaving the model with no rows and
                // no columns.
                if (list.size() > 0) {
                    String[] headers = new String[maxColumnCount];
                    for (int i = 0, n = headers.length; i < n; i++) {
                        headers[i] = "";
                    }

                    tableMode.setDataVector(list.toArray(new String[0][0]), headers);
                }
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "file = " + file.getPath() + " is not found.", e);
            } finally {
                IOUtils.close(br);
            }

            return tableMode;
        }

        private void splitFileToEachSamples() {

            final int columnCount = table.getColumnCount();
            final int columnSize = endColumn - startColumn + 1;
            // Only complete blocks count; e.g. 11 columns, start index 1, end index 3 gives size 3
            // and floor(10/3) = 3 samples covering indices 1–9, so index 10 is dropped. The column
            // count comes from the capped preview.
            final int sampleCount = (int) Math.floor((columnCount - startColumn) / (double) columnSize);

            fileList.clear();

            PrintWriter[] pw_arr = new PrintWriter[sampleCount];
            try (
                    BufferedReader br = new BufferedReader(new FileReader(targetFile));
            ) {
                final String quote = "\"";
                final String empty = "";
                final String tab = "\t";
                final String sep = System.getProperty("line.separator");

                // Lines above the header row are discarded; the header row is the first line
                // processed, and its cells name the files.
                br.lines().skip(headerRow).forEachOrdered(line -> {
                    String[] record = StringUtils.replace(line, quote, empty).split(tab);
                    for (int i = 0; i < sampleCount; i++) {
                        // Writers are opened on the header row, where each name comes from the
                        // block's first cell; e.g. "Sample A" becomes "Sample_A.txt", and a second
                        // "Sample A" becomes "Sample_A-001.txt".
                        if (pw_arr[i] == null) {
                            int filenameIndex = startColumn + columnSize * i;
                            if (record.length <= filenameIndex) {
                                // Not caught by this method's catch; it propagates to done(),
                                // which logs it and clears fileList, while the finally block still
                                // closes the open writers.
                                throw new IndexOutOfBoundsException("No header for index " + i);
                            }
                            String filename = escapeFilename(record[filenameIndex]) + ".txt";
                            // Only names already produced by this split are checked, not files
                            // already in the temporary folder.
                            for (int j = 0; filenameExists(filename); ++j) {
                                filename = String.format("%s-%03d.txt", escapeFilename(record[filenameIndex]), j + 1);
                            }
                            File file = new File(IOUtils.FOLDER_TEMPORARY, filename);
                            fileList.add(file);
                            try {
                                pw_arr[i] = new PrintWriter(new BufferedWriter(new FileWriter(file)));
                            } catch (IOException e) {
                                throw new UncheckedIOException(e);
                            }
                        }

                        PrintWriter pw = pw_arr[i];
                        // Each output line is the measurement ID, a tab, then the block's cells
                        // separated by tabs; missing cells are written empty, so every line has
                        // size + 1 fields.
                        pw.print(measurementColumn < record.length ? record[measurementColumn].trim() : empty);
                        pw.print(tab);
                        for (int j = 0; j < columnSize; j++) {
                            int index = startColumn + columnSize * i + j;
                            if (index < record.length) {
                                pw.print(record[index].trim());
                            } else {
                                pw.print(empty);
                            }

                            if (j < columnSize - 1) {
                                pw.print(tab);
                            } else {
                                pw.print(sep);
                            }
                        }
                    }
                });
            } catch (UncheckedIOException | IOException e) {
                LOGGER.log(Level.SEVERE, "file = " + targetFile.getPath() + " is not found.", e);
                fileList.clear();
            } finally {
                // Closes every writer that was opened, whatever the outcome; writers never opened
                // are still null and are skipped.
                Arrays.stream(pw_arr).filter(w -> w != null).forEach(PrintWriter::close);
            }
        }

        private String escapeFilename(String filename) {
            // Replaces every character other than ASCII letters, digits, dot and hyphen with an
            // underscore.
            return filename.replaceAll("[^a-zA-Z0-9.-]", "_");
        }

        private boolean filenameExists(String filename) {
            return fileList.stream().anyMatch(f -> StringUtils.equals(f.getName(), filename));
        }

    }

    /**
     * Trims in place and returns the same array it was given.
     */
    private String[] trimStrings(String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            strings[i] = strings[i].trim();
        }
        return strings;
    }

    //--------------------------------------------------------------------------
    // Static methods
    //--------------------------------------------------------------------------
    public static void main(String[] args) {
        // Standalone launcher: applies the system look and feel, installs the application defaults
        // and opens the dialog on a fixed local file.
        SwingUtilities.invokeLater(() -> {
            try {
                javax.swing.UIManager.getInstalledLookAndFeels();
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            } catch (Exception e) {
                e.printStackTrace();
            }

            ComponentUtilities.installDefaults();
            File file = new File("C:\\Temp\\Microarray2.txt");
            MultipleSamplesWindow dialog = new MultipleSamplesWindow(new JFrame(), file);
            dialog.showWindow();
        });
    }
}
