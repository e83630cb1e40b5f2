/*
 * Runs a three-step modal dialog that imports a tab-delimited or SOFT file as a new platform for
 * the organism selected in OrganismSelectionModel. A CardLayout switches between the name-and-file
 * sheet, the table-definition sheet and the summary sheet, and the current step number is kept as
 * text in a hidden label. Back and Next both go through NewPlatformWorker, whose done() checks the
 * current step, loads the file into tableData, builds columnList from the spinners and combo
 * boxes, and on the last step saves through NewPlatformFacade. Changing the multi-value option or
 * the separator rereads the file in SelectComboWorker, which replaces tableData and reloads the
 * shared table model.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.io.GzUtils;
import jp.elvera.model.Organism;
import jp.elvera.model.PlatformSelectionModel;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;

/**
 * Creates "New Platform" dialog.
 */
public class NewPlatformWizard extends JDialog implements ActionListener {

    private static final Logger LOGGER = Logger.getLogger(NewPlatformWizard.class.getName());

    private static final String FRAME_TITLE = "New Platform";
    /**
     * Preferred size shared by the select, Help, Back, Next and Cancel buttons so the navigation
     * row lines up.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(100, 25);
    private static final Border EMPTY_BORDER = new EmptyBorder(5, 5, 5, 5);
    private static final Dimension COMBO_SIZE = new Dimension(200, 25);

    /**
     * Switches one sheet and displays next one. Get access by
     * 'basePanel1Layout'.
     */
    private CardLayout basePanel1Layout = null;

    /**
     * Kept as the parent of the error dialog shown when SelectComboWorker fails; it is null when
     * the dialog is started from main.
     */
    private final Frame owner;

    /** For managing which Wizard number is. Used as a String. */
    private JLabel hiddenLabel;
    /**
     * Its text is checked in checkInputParameters for being empty and for clashing with an
     * existing platform name of the selected organism, then saved as the platform name.
     */
    private JTextField txtPlatform;
    private JButton selectButton;
    private JTextArea displayFilePath;
    private LineLabel displayErrMessage1;
    private JButton cancelButton;
    private JButton nextButton;
    private JButton prevButton;
    private JLabel columnsName;
    /**
     * One table and one model serve the whole dialog; reloadTable swaps the model's data vector
     * instead of building a new table.
     */
    private UnSortableTable mainTable;
    private DefaultTableModel tableModel;
    private LineLabel displayDetail;
    private JLabel meaturements;
    private JButton helpButton;
    private JPanel lowerPanel;
    private JPanel upperPanel;
    /**
     * Both spinner models start with value 0 and no bounds. reloadTable gives them the range 1 to
     * the row or column count with value 1, and going Back to the first sheet sets them to 0
     * again. So a positive value is always a 1-based row or column number.
     */
    private JSpinner headerSpinButton;
    private JSpinner spinMIDColumn;
    private SpinnerNumberModel headerSpinModel;
    private SpinnerNumberModel measurementSpinModel;
    /** specifies the file of imported Platform. */
    private File file;
    /** Platform data converted from file. */
    private Object[][] tableData;

    private JComboBox chromComboBox;
    private JComboBox chromStartComboBox;
    private JComboBox chromEndComboBox;
    private JComboBox strandComboBox;
    private JLabel chromLabel;
    private JLabel chromStartLabel;
    private JLabel chromEndLabel;
    private JLabel strandLabel;
    private JCheckBox splitCheckBox;
    /**
     * The selected MultiValueOption decides which NewPlatformFacade call SelectComboWorker uses to
     * reread the file.
     */
    private JComboBox splitComboBox;
    /**
     * Enabled only while the ALLVALUES option is active (set in SelectComboWorker.done); its text
     * is passed to the facade as the value separator.
     */
    private JTextField separatorField;

    /**
     * Initial titles for Tables column. (Column name of table) At first,
     * displays 5 columns.
     */
    private final String[] columnNames = { "", "", "", "", "" };

    /** Number of Measurement IDs. */
    private Integer measurementCnt;
    /** Retains a defined column data in this ArrayList. */
    private List<NewPlatformColumnModel> columnList;

    /** If the file is empty or it is a kind of mistake, be false. */
    private final boolean isAvailableList = false;
    /**
     * Becomes true only after savePlatform succeeds in step 3; Cancel and closing the window leave
     * it false.
     */
    private boolean isFinished = false;

    /**
     * Starts the dialog on the event dispatch thread with no owner and the system look and feel; a
     * look-and-feel failure is printed and the dialog still opens.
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

                NewPlatformWizard window = new NewPlatformWizard(null);
                window.setLocationRelativeTo(null);
                window.setVisible(true);
            }
        });
    }

    /**
     * DOCUMENT_MODAL blocks input to the owner's window tree until this dialog is disposed.
     */
    public NewPlatformWizard(JFrame owner) {
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        this.owner = owner;
        initialize();

    }

    /**
     * Initializes the contents of the dialog.
     */
    private void initialize() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(FRAME_TITLE);
        Container container = getContentPane();
        ((JComponent) container).setBorder(EMPTY_BORDER);
        container.setLayout(new BorderLayout());
        upperPanel = new JPanel();
        container.add(upperPanel, BorderLayout.CENTER);
        // Sheets are added in the order Wizard1, Wizard2, Wizard3. CardLayout.next and previous
        // move by that order, and the card numbers 0, 1 and 2 in hiddenLabel depend on it.
        basePanel1Layout = new CardLayout();
        upperPanel.setLayout(basePanel1Layout);
        upperPanel.add(new NewPlatformWizard.Wizard1(), "Wizard1");
        upperPanel.add(new NewPlatformWizard.Wizard2(), "Wizard2");
        upperPanel.add(new NewPlatformWizard.Wizard3(), "Wizard3");
        lowerPanel = new JPanel();
        container.add(lowerPanel, BorderLayout.SOUTH);
        BoxLayout basePanel2Layout = new BoxLayout(lowerPanel, BoxLayout.X_AXIS);
        lowerPanel.setBorder(EMPTY_BORDER);
        lowerPanel.setLayout(basePanel2Layout);
        hiddenLabel = new JLabel();
        lowerPanel.add(hiddenLabel);
        // Card number of the visible sheet, parsed back with Integer.parseInt in
        // NewPlatformWorker.done; it must always hold a plain integer.
        hiddenLabel.setText("0");
        hiddenLabel.setVisible(false);
        lowerPanel.add(Box.createHorizontalGlue());
        helpButton = new JButton("Help");
        lowerPanel.add(helpButton);
        // The Help button is both disabled and hidden; no branch of actionPerformed acts on its
        // "Help" command.
        helpButton.setEnabled(false);
        helpButton.addActionListener(this);
        helpButton.setActionCommand("Help");
        helpButton.setPreferredSize(BUTTON_SIZE);
        helpButton.setVisible(false);
        // Create a horizontal strut of width 5 (layout)
        lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
        prevButton = new JButton("< Back");
        lowerPanel.add(prevButton);
        prevButton.addActionListener(this);
        prevButton.setActionCommand("Prev");
        prevButton.setPreferredSize(BUTTON_SIZE);
        // Back stays off on the first sheet and Next stays off until checkAvailableList accepts a
        // chosen file.
        prevButton.setEnabled(false);
        lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
        nextButton = new JButton("Next >");
        lowerPanel.add(nextButton);
        nextButton.addActionListener(this);
        nextButton.setActionCommand("Next");
        nextButton.setPreferredSize(BUTTON_SIZE);
        nextButton.setEnabled(false);
        lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
        cancelButton = new JButton("Cancel");
        lowerPanel.add(cancelButton);
        cancelButton.setActionCommand("Cancel");
        cancelButton.setPreferredSize(BUTTON_SIZE);
        // Cancel does not go through a worker: it hides the dialog, drops the loaded table data
        // and disposes at once, leaving isFinished false.
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
                tableData = null;
                dispose();
            }
        });
        // pack lays out the components first, then the fixed 650x450 size overrides the packed
        // size.
        pack();
        setSize(650, 450);
    }

    /**
     * Creates Wizard 1 parts.
     */
    private class Wizard1 extends JPanel {

        /**
         * Builds step 1: the platform name field, the read-only file path area, the Select File
         * button and an area for error text. A file dropped onto the path area is handled like one
         * chosen with the button.
         */
        Wizard1() {
            this.setLayout(new BorderLayout());
            this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            int labelWidth = 0;

            // ---- The layout of upper parts (North and South)
            // ---------------//
            { // set north parts.
                // This BoxLayout replaces the BorderLayout set just above, so the sub-panels stack
                // top to bottom.
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

                // ---- Display message label in the upper part
                JPanel panel = new JPanel();
                { // panel
                    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                    this.add(panel);
                    JLabel displayMessage1 = new JLabel("Import a tab-delimited text file.");
                    panel.add(displayMessage1);
                    panel.add(Box.createHorizontalGlue());
                }

                // ---- Platform name
                JPanel panel1 = new JPanel();
                { // panel1
                    this.add(panel1);
                    panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
                    // TODO: resolve magic number
                    JLabel label = new JLabel("Platform Name: ");
                    panel1.add(label);
                    label.setVerticalAlignment(SwingConstants.CENTER);
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                    // The width of "Platform Name: " is reused as the preferred width of "Input
                    // File: " so both fields start at the same x position.
                    labelWidth = label.getPreferredSize().width;

                    // text area
                    txtPlatform = new JTextField();
                    panel1.add(txtPlatform);
                    txtPlatform.setMaximumSize(new Dimension(Short.MAX_VALUE, 25));
                    txtPlatform.setDocument(new TabReplacedDocument());

                    panel1.add(Box.createHorizontalStrut(20));
                }

                // Input file panel. (select button is handled by 'center
                // parts')
                JPanel panel2 = new JPanel();
                { // panel2
                    this.add(panel2);
                    panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
                    // TODO: resolve magic number
                    JLabel label1 = new JLabel("Input File: ");
                    panel2.add(label1);
                    label1.setVerticalAlignment(SwingConstants.CENTER);
                    label1.setHorizontalAlignment(SwingConstants.RIGHT);
                    label1.setPreferredSize(new Dimension(labelWidth, label1.getPreferredSize().height));

                    // text area showing the selected file path.
                    displayFilePath = new JTextArea();
                    {
                        displayFilePath.setEditable(false);
                        displayFilePath.setLineWrap(true);
                        JScrollPane scrollpane1 = new JScrollPane(displayFilePath);
                        // TODO: resolve magic number
                        scrollpane1.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));
                        panel2.add(scrollpane1);
                        panel2.add(Box.createHorizontalStrut(20));
                    }
                }
            }

            // ************** Panel CENTER PARTS ****************//
            {   // this region is associated with other panels.
                JPanel centerRight1 = new JPanel();
                this.add(centerRight1);

                selectButton = new JButton();
                centerRight1.add(selectButton);
                selectButton.setText("Select File");
                selectButton.addActionListener(NewPlatformWizard.this);
                selectButton.setPreferredSize(BUTTON_SIZE);
                selectButton.setMaximumSize(BUTTON_SIZE);
                centerRight1.setBorder(EMPTY_BORDER);
            }

            // ---- The layout of lower parts (error message label region)
            // ---------------//
            {
                JPanel centerSouth1 = new JPanel();
                this.add(centerSouth1);
                centerSouth1.setLayout(new FlowLayout(FlowLayout.LEADING));
                displayErrMessage1 = new LineLabel();
                displayErrMessage1.setMaximumSize(new Dimension(350, 80));
                displayErrMessage1.setPreferredSize(new Dimension(350, 80));
                centerSouth1.add(displayErrMessage1);
                centerSouth1.setBorder(EMPTY_BORDER);
            }

            add(Box.createHorizontalGlue());

            // Only drops that offer a Java file list are accepted; other drops, or a failed read,
            // reach rejectDrop. With several files each one replaces the last, so the final File
            // in the list becomes the selected file. Next is enabled when the file passes
            // checkAvailableList, but a rejected file does not disable it again.
            new DropTarget(displayFilePath, new DropTargetAdapter() {
                @SuppressWarnings("unchecked")
                @Override
                public void drop(DropTargetDropEvent dtde) {
                    try {
                        if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                            dtde.acceptDrop(DnDConstants.ACTION_COPY);
                            Transferable t = dtde.getTransferable();
                            List<Object> list = (List<Object>) t.getTransferData(DataFlavor.javaFileListFlavor);
                            for (Object o : list) {
                                if (o instanceof File) {
                                    File f = (File) o;
                                    displayFilePath.setText(f.getAbsolutePath());
                                    file = f;
                                    if (checkAvailableList(file)) {
                                        nextButton.setEnabled(true);
                                    }
                                }
                            }
                            dtde.dropComplete(true);
                            return;
                        }
                    } catch (UnsupportedFlavorException ufe) {
                        LOGGER.log(Level.WARNING, "UnsupportedFlavorException.", ufe);
                    } catch (IOException ioe) {
                        LOGGER.log(Level.WARNING, "IOException.", ioe);
                    }
                    dtde.rejectDrop();
                }
            });
        }
    }

    /**
     * Wizard 2 sheet.
     */
    private class Wizard2 extends JPanel implements KeyListener {

        /**
         * Builds step 2: the spinners for the header row and Measurement ID column, the data
         * table, the four chromosome combo boxes and the options for repeated Measurement IDs.
         */
        Wizard2() {
            this.setLayout(new BorderLayout());

            // this listener constantly listens for changes of number of spin
            // boxes.
            ChangeListener listener = new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    // The header-row spinner switches the table to row selection and the
                    // Measurement ID spinner to column selection, so the table shows whichever was
                    // moved last. Both branches scroll the cell where header row and ID column
                    // cross into view. Only a header-row change rebuilds the combo boxes, because
                    // their items come from that row.
                    JSpinner source = (JSpinner) e.getSource();

                    if (source == headerSpinButton) {
                        Integer row = (Integer) source.getValue();
                        if (row > 0) {
                            mainTable.setRowSelectionAllowed(true);
                            mainTable.setColumnSelectionAllowed(false);
                            mainTable.setRowSelectionInterval(row - 1, row - 1);
                        }
                        Integer col = (Integer) spinMIDColumn.getValue();
                        if (col > 0) {
                            Rectangle cellRect = mainTable.getCellRect(row - 1, col - 1, false);
                            if (cellRect != null) {
                                if (!mainTable.getVisibleRect().contains(cellRect)) {
                                    mainTable.scrollRectToVisible(cellRect);
                                }
                            }
                        }
                        // setcombobox
                        setComboBoxData();
                    } else if (source == spinMIDColumn) {
                        Integer col = (Integer) source.getValue();

                        if (col > 0) {
                            mainTable.setRowSelectionAllowed(false);
                            mainTable.setColumnSelectionAllowed(true);
                            mainTable.setColumnSelectionInterval(col - 1, col - 1);
                        }
                        Integer row = (Integer) headerSpinButton.getValue();
                        if (row > 0) {
                            Rectangle cellRect = mainTable.getCellRect(row - 1, col - 1, false);
                            if (cellRect != null) {
                                if (!mainTable.getVisibleRect().contains(cellRect)) {
                                    mainTable.scrollRectToVisible(cellRect);
                                }
                            }
                        }
                    }
                    // Repaint so ColoredTableCellRenderer redraws the header-row and ID-column
                    // highlights for the new spinner values.
                    mainTable.repaint();
                }
            };

            // *----------------- CENTER PARTS ----------------------
            JPanel centerPanel = new JPanel();
            {
                centerPanel.setLayout(new BorderLayout());
                this.add(centerPanel);

                // *---------------- North panel displays
                // Table Title.
                JPanel panel = new JPanel();
                {
                    centerPanel.add(panel, BorderLayout.NORTH);
                    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
                    panel.setBorder(EMPTY_BORDER);
                    JLabel label = new JLabel("Table Definition ");
                    label.setFont(new Font("MS UI Gothic", Font.BOLD, 12));
                    panel.add(label);
                    panel.add(Box.createHorizontalStrut(5));
                    panel.add(Box.createHorizontalGlue());
                }
                // Next part we are gonna handle is CENTER area.
                {

                    // CENTER AREA is divided into 2 part. main table and column
                    // and spinbox to select part.
                    JPanel panel1 = new JPanel();
                    centerPanel.add(panel1, BorderLayout.CENTER);
                    panel1.setLayout(new BorderLayout());

                    // displays spinnerboxes in this JPanel.
                    {
                        JPanel spinnerPanel = new JPanel();
                        panel1.add(spinnerPanel, BorderLayout.NORTH);
                        spinnerPanel.setLayout(new BoxLayout(spinnerPanel, BoxLayout.X_AXIS));
                        spinnerPanel.setBorder(EMPTY_BORDER);
                        JLabel lblColumnHeader = new JLabel();
                        spinnerPanel.add(lblColumnHeader);
                        lblColumnHeader.setText("Column Header: row");
                        spinnerPanel.add(Box.createHorizontalStrut(10));

                        // Makes a spinbox which controls Colunm Header.
                        headerSpinModel = new SpinnerNumberModel();
                        headerSpinButton = new JSpinner(headerSpinModel);
                        spinnerPanel.add(headerSpinButton);
                        headerSpinButton.setPreferredSize(new Dimension(50, 20));
                        headerSpinButton.setMaximumSize(new Dimension(50, 20));
                        ((JSpinner.NumberEditor) headerSpinButton.getEditor()).getTextField().setEditable(false);
                        headerSpinButton.addChangeListener(listener);

                        spinnerPanel.add(Box.createHorizontalStrut(10));
                        JLabel lblMeasurementID = new JLabel("Measurement ID: column");
                        spinnerPanel.add(lblMeasurementID);
                        spinnerPanel.add(Box.createHorizontalStrut(10));

                        // Makes a spinbox which controls Measurement ID.
                        measurementSpinModel = new SpinnerNumberModel();
                        spinMIDColumn = new JSpinner(measurementSpinModel);
                        spinnerPanel.add(spinMIDColumn);
                        spinMIDColumn.setPreferredSize(new Dimension(50, 20));
                        spinMIDColumn.setMaximumSize(new Dimension(50, 20));
                        ((JSpinner.NumberEditor) spinMIDColumn.getEditor()).getTextField().setEditable(false);
                        spinMIDColumn.addChangeListener(listener);
                        spinnerPanel.add(Box.createHorizontalGlue());
                    }

                    // displays main table
                    {
                        // display panel which display the main Table.
                        JScrollPane displayScrollPane = new JScrollPane(
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                        panel1.add(displayScrollPane);

                        // makes new a table based on an
                        // array of data.
                        Object[][] viewData = tableData;
                        if (tableData != null && tableData.length > 10000) {
                            viewData = Arrays.copyOf(tableData, 10000);
                        }
                        tableModel = new DefaultTableModel(viewData, columnNames);
                        mainTable = new UnSortableTable(tableModel);
                        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                        displayScrollPane.setViewportView(mainTable);
                        mainTable.setModel(tableModel);
                        mainTable.getTableHeader().setBounds(0, 0, 446, 137);
                        mainTable.setPreferredScrollableViewportSize(new Dimension(
                                mainTable.getColumnModel().getTotalColumnWidth(),
                                mainTable.getRowCount() * mainTable.getRowHeight()));

                        // *-------------- the right part displays ComboBox
                        // region.
                        JPanel eastPanel = new JPanel();
                        panel1.add(eastPanel, BorderLayout.EAST);
                        eastPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                        eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));

                        // *------ Following ComboBoxes depends on Table.
                        //row region----------------//
                        eastPanel.add(new JLabel("chrom"));
                        {
                            // The four combo boxes stay empty until setComboBoxData fills them
                            // from the header row.
                            chromComboBox = new JComboBox<String>();
                            eastPanel.add(chromComboBox);
                        }
                        eastPanel.add(new JLabel("chrom Start"));
                        {
                            chromStartComboBox = new JComboBox<String>();
                            eastPanel.add(chromStartComboBox);
                        }
                        eastPanel.add(new JLabel("chrom End"));
                        {
                            chromEndComboBox = new JComboBox<String>();
                            eastPanel.add(chromEndComboBox);
                        }
                        eastPanel.add(new JLabel("strand"));
                        {
                            strandComboBox = new JComboBox<String>();
                            eastPanel.add(strandComboBox);
                        }
                        // makes some spaces
                        eastPanel.add(Box.createGlue());

                        // adjusts comboboxes' size.
                        JComboBox[] comboBoxes = new JComboBox[] { chromComboBox, chromStartComboBox, chromEndComboBox,
                            strandComboBox };
                        for (JComboBox comboBox : comboBoxes) {
                            comboBox.setPreferredSize(COMBO_SIZE);
                            comboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
                            comboBox.setMaximumSize(COMBO_SIZE);
                        }
                    }
                }

                // SOUTH PANEL SHOWS OPTIONS please note this subpanel's
                // parent is MainPanel.
                {
                    // Set South panel of MainPanel.
                    JPanel panel2 = new JPanel();
                    centerPanel.add(panel2, BorderLayout.SOUTH);
                    panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
                    panel2.setBorder(EMPTY_BORDER);

                    JPanel splitPanel = new JPanel();
                    splitPanel.setBorder(EMPTY_BORDER);
                    panel2.add(splitPanel);
                    splitPanel.setLayout(new BoxLayout(splitPanel, BoxLayout.X_AXIS));
                    {   // Row of 3 items (left edge)
                        splitPanel.add(Box.createHorizontalGlue());
                    }

                    {
                        splitPanel.add(new JLabel("When multiple Measurement IDs are found:"));
                        splitPanel.add(Box.createHorizontalStrut(10));
                        // Index 0 is ALLVALUES; Back to the first sheet selects index 0 again.
                        Object[] value = new Object[] { MultiValueOption.FIRSTVALUE, MultiValueOption.ALLVALUES,
                            MultiValueOption.IGNORE };
                        splitComboBox = new JComboBox(value);
                        splitComboBox.setPreferredSize(COMBO_SIZE);
                        splitComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
                        splitComboBox.setMaximumSize(COMBO_SIZE);
                        splitPanel.add(splitComboBox);
                        splitComboBox.addFocusListener(new ComboBoxFocusListener());
                        // Only the SELECTED half of the item event pair starts a reread, so one
                        // change of option starts one SelectComboWorker. Mouse input is blocked
                        // until that worker's done() hides the interceptor.
                        splitComboBox.addItemListener(new ItemListener() {
                            @Override
                            public void itemStateChanged(ItemEvent e) {
                                JComboBox comboBox = (JComboBox) e.getSource();
                                if (e.getStateChange() == ItemEvent.SELECTED) {
                                    FrameworkComponentUtilities.showMouseInterceptor(comboBox);

                                    SwingWorker<Object[][], Void> worker = new SelectComboWorker();
                                    worker.execute();
                                }
                            }
                        });
                    }
                    {
                        panel2.add(Box.createVerticalStrut(10));
                        JPanel splitPanel1 = new JPanel();
                        panel2.add(splitPanel1);
                        splitPanel1.setLayout(new BoxLayout(splitPanel1, BoxLayout.X_AXIS));

                        final String DEFAULT_SEPARATOR = "///";
                        splitPanel1.add(Box.createHorizontalGlue());
                        splitPanel1.add(new JLabel("Separator"));

                        splitPanel1.add(Box.createHorizontalStrut(10));
                        separatorField = new JTextField();
                        separatorField.setText(DEFAULT_SEPARATOR);
                        splitPanel1.add(separatorField);
                        separatorField
                                .setPreferredSize(new Dimension(25, separatorField.getPreferredSize().height));
                        separatorField.setMaximumSize(new Dimension(25, separatorField.getMaximumSize().height));
                        splitPanel1.add(Box.createHorizontalStrut(10));
                        separatorField.addKeyListener(this);
                        separatorField.addFocusListener(new TextFieldFocusListener());
                        // The separator field starts disabled and is enabled only when
                        // SelectComboWorker finishes for ALLVALUES.
                        separatorField.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Not implemented
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Each key release rechecks whether Next may be enabled for the current separator
            // text.
            separatorCheck();
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // Not implemented
        }
    }

    /**
     * Wizard 3 sheet.
     */
    private class Wizard3 extends JPanel {

        /**
         * Builds step 3: a summary whose value labels are filled by createColumnList and
         * displayResult when the user leaves step 2.
         */
        Wizard3() {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // Following labels inform information of imported file.
            {   // this is a guide message.
                JPanel labelPanel = new JPanel();
                this.add(labelPanel);
                labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
                JLabel displayMessage3 = new JLabel();
                labelPanel.add(displayMessage3);
                displayMessage3.setText("Please click \"finish\" to save this table.");
            }

            add(Box.createVerticalStrut(5));
            {   // this shows Measurements
                JPanel labelPanel = new JPanel();
                add(labelPanel);
                labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
                JLabel lblMeasurements = new JLabel();
                labelPanel.add(lblMeasurements);
                lblMeasurements.setText("Measurements:  ");

                meaturements = new JLabel();
                labelPanel.add(meaturements);
            }
            {   // this shows MID column
                JPanel labelPanel = new JPanel();
                add(labelPanel);
                labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
                JLabel lblColumns = new JLabel();
                labelPanel.add(lblColumns);
                lblColumns.setText("Measurement ID Column:  ");

                columnsName = new JLabel();
                labelPanel.add(columnsName);
            }
            {   // this shows chrom component
                JPanel labelPanel = new JPanel();
                add(labelPanel);
                labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
                JLabel lable = new JLabel("Chrom:  ");
                labelPanel.add(lable);

                chromLabel = new JLabel();
                labelPanel.add(chromLabel);
            }
            {   // this shows chrom Start component
                JPanel labelPanel = new JPanel();
                add(labelPanel);
                labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
                JLabel lable = new JLabel("Chrom Start:  ");
                labelPanel.add(lable);

                chromStartLabel = new JLabel();
                labelPanel.add(chromStartLabel);
            }
            {   // this shows chrom End component
                JPanel labelPanel = new JPanel();
                add(labelPanel);
                labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
                JLabel lable = new JLabel("Chrom End:  ");
                labelPanel.add(lable);

                chromEndLabel = new JLabel();
                labelPanel.add(chromEndLabel);
            }
            {
                JPanel labelPanel = new JPanel();
                add(labelPanel);
                labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
                JLabel lblMeasurements = new JLabel();
                labelPanel.add(lblMeasurements);
                lblMeasurements.setText("Strand:  ");

                strandLabel = new JLabel();
                labelPanel.add(strandLabel);
            }

            // Receives the comma-joined header names written by displayResult.
            displayDetail = new LineLabel();
            this.add(displayDetail);
        }
    }

    /**
     * Only acts while ALLVALUES is selected: Next is on when the separator has at least one
     * character and off when it is empty. For the other options Next is left as it is.
     */
    private void separatorCheck() {
        String separator = separatorField.getText();
        if (splitComboBox.getSelectedItem().equals(MultiValueOption.ALLVALUES)) {
            if (separator.length() > 0) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * A slight difference made from JTextfield, since line wrap is now
     * available.
     */
    private static class LineLabel extends JTextArea {

        /**
         * Created only to borrow the standard label background, so the text area looks like a
         * label.
         */
        JLabel lbl1 = new JLabel();

        LineLabel() {
            super.setEditable(false);
            super.setLineWrap(true);
            super.setBackground(lbl1.getBackground());
        }
    }

    /**
     * Controls column size.
     */
    private void resizeColumn() {
        // Every column starts 75 pixels wide with no upper limit, so wide text can still be shown
        // by dragging the column edge.
        TableColumnModel tableColumnModel = mainTable.getColumnModel();
        int size = tableColumnModel.getColumnCount();
        for (int i = 0; i < size; i++) {
            TableColumn column = tableColumnModel.getColumn(i);
            column.setMaxWidth(Integer.MAX_VALUE);
            column.setMinWidth(75);
            column.setPreferredWidth(75);
            column.setWidth(75);
            column.setResizable(true);
        }
    }

    /**
     * Determines the ID and Name of each column.
     */
    private void createColumnList() {

        // Column names are read from the row set by the header spinner. With no table selection,
        // row 0 is selected first.
        if (mainTable.getSelectedRow() == -1) {
            mainTable.setRowSelectionInterval(0, 0);
        }

        // A fresh list is built on each pass through step 2, so going back and forward again does
        // not keep old column models.
        columnList = new ArrayList<NewPlatformColumnModel>();

        // We input defined names. A column name which is the same as one of
        // these gets a numbered suffix.
        ArrayList<String> columnNameCheckList = new ArrayList<String>();
        {
            // Reserved output column names. Each accepted name is also added here, so names
            // repeated in the file get suffixes too.
            columnNameCheckList.add("chrom");
            columnNameCheckList.add("chromStart");
            columnNameCheckList.add("chromEnd");
            columnNameCheckList.add("name");
            columnNameCheckList.add("score");
            columnNameCheckList.add("strand");
            columnNameCheckList.add("blockSizes");
            columnNameCheckList.add("blockStarts");
        }

        // Counter for generated names: the first blank header becomes "col1", the next "col2", and
        // so on.
        int intNum = 1;
        int n = tableModel.getColumnCount();

        for (int i = 0; i < n; ++i) {
            NewPlatformColumnModel columnModel = new NewPlatformColumnModel();
            String columnName = null;
            // Header names are read from the row chosen by the 1-based header spinner, hence the
            // minus one.
            Object value = tableModel.getValueAt((Integer) headerSpinModel.getValue() - 1, i);
            if (value != null) {
                columnName = value.toString().trim();
            }

            if (columnName == null || columnName.equals("")) {
                columnName = "col" + intNum;
                intNum++;
            }

            // Adds "_(n)" from 2 upward until the name is unused. A header "chrom" becomes
            // "chrom_(2)". A second "chrom" finds "chrom_(2)" taken and becomes "chrom_(3)". Two
            // columns named "id" become "id" and "id_(2)".
            int subIndex = 2;
            String newColumnName = columnName;
            while (columnNameCheckList.contains(newColumnName) == true) {
                newColumnName = columnName + "_(" + subIndex + ")";
                subIndex++;
            }
            columnName = newColumnName;
            columnNameCheckList.add(columnName);

            columnModel.setName(columnName);
            columnList.add(columnModel);
        }

        String MIDcol = null;

        Integer row = (Integer) headerSpinModel.getValue();
        Integer col = (Integer) measurementSpinModel.getValue();

        // The text of the header cell in the Measurement ID column is shown on the summary sheet;
        // a null cell shows as empty.
        Object value = tableModel.getValueAt(row - 1, col - 1);
        if (value != null) {
            MIDcol = value.toString();
        } else {
            MIDcol = "";
        }

        // The Measurement ID column is marked through its 1-based spinner value, so spinner value
        // 3 marks columnList index 2.
        columnsName.setText(MIDcol);
        // this must be MEASUREMENT_ID column
        columnList.get(col - 1).setID("MEASUREMENT_ID");

        /*-----------------------------------------------------
         * set chrom columns  If user haven't set any column to chrom, subio must create a column.
         * Please look at colummModel.
         *------------------------------------------------------*/
        chromLabel.setText((String) chromComboBox.getSelectedItem());
        chromStartLabel.setText((String) chromStartComboBox.getSelectedItem());
        chromEndLabel.setText((String) chromEndComboBox.getSelectedItem());
        strandLabel.setText((String) strandComboBox.getSelectedItem());

        // Combo index 0 is the blank entry and index i is table column i-1. A chosen column is
        // renamed to the fixed name, even if it had been suffixed above. With no choice, an extra
        // column model is appended instead. The same rule is applied to chrom start, chrom end and
        // strand below.
        int index = chromComboBox.getSelectedIndex();
        if (index > 0) {
            columnList.get(index - 1).setID("CHROM");
            columnList.get(index - 1).setName("chrom");
        } else {
            columnList.add(new NewPlatformColumnModel("CHROM", "chrom"));
        }

        index = chromStartComboBox.getSelectedIndex();
        if (index > 0) {
            columnList.get(index - 1).setID("CHROM_START");
            columnList.get(index - 1).setName("chromStart");
        } else {
            columnList.add(new NewPlatformColumnModel("CHROM_START", "chromStart"));
        }

        index = chromEndComboBox.getSelectedIndex();
        if (index > 0) {
            columnList.get(index - 1).setID("CHROM_END");
            columnList.get(index - 1).setName("chromEnd");
        } else {
            columnList.add(new NewPlatformColumnModel("CHROM_END", "chromEnd"));
        }

        index = strandComboBox.getSelectedIndex();
        if (index > 0) {
            columnList.get(index - 1).setID("STRAND");
            columnList.get(index - 1).setName("strand");
        } else {
            columnList.add(new NewPlatformColumnModel("STRAND", "strand"));
        }
        /*---------------------------------------------------------*/
        // all of these columns don't appear default.
        columnList.add(new NewPlatformColumnModel("NAME", "name"));
        // These four column models are appended on every pass, after the file's columns and any
        // appended chromosome columns.
        columnList.add(new NewPlatformColumnModel("SCORE", "score"));
        columnList.add(new NewPlatformColumnModel("BLOCK_SIZES", "blockSizes"));
        columnList.add(new NewPlatformColumnModel("BLOCK_STARTS", "blockStarts"));
    }

    /**
     * Shows the selected header row and the number of measurements.
     */
    private boolean displayResult() {

        // Joins the header-row cells with commas, trimming each and leaving an empty slot for null
        // cells: headers "ID", null, "Gene" show as "ID,,Gene".
        StringBuilder dispColumn = new StringBuilder();
        int n = mainTable.getColumnCount();
        for (int i = 0; i < n; i++) {
            if (i != 0) {
                dispColumn.append(",");
            }
            Object value = tableModel.getValueAt((Integer) headerSpinModel.getValue() - 1, i);
            if (value != null) {
                dispColumn.append(value.toString().trim());
            }
        }
        displayDetail.setText(dispColumn.toString());
        // Rows after the header row count as measurements: 101 rows with header row 1 give 100,
        // and header row 5 gives 96.
        measurementCnt = tableModel.getRowCount() - (Integer) headerSpinModel.getValue();
        meaturements.setText(measurementCnt.toString());
        return true;
    }

    /**
     * Saves Platform data
     */
    private boolean savePlatform() {
        // Read before the try. An exception anywhere inside it, including from getID on the
        // organism, leads to the error dialog and returns false.
        Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
        String platformID = null;
        try {
            // Saves table
            NewPlatformFacade facade = new NewPlatformFacade();
            // The ID is obtained first so that a failure in any later step can delete what was
            // written under it.
            platformID = facade.getNewPlatformID();
            // Clears the platform directory before saving.
            facade.clearPlatformDirectory(platformID);
            // The spinner values are passed as 1-based numbers, with the measurement count
            // computed by displayResult and the column models built by createColumnList.
            facade.savePlatformData(
                    platformID,
                    /* Platform name     */txtPlatform.getText(),
                    /* Column header row */headerSpinModel.getValue(),
                    /* MeasurementID     */measurementSpinModel.getValue(),
                    /* MesurementCnt     */measurementCnt,
                    /* FilePath          */file.getAbsolutePath(),
                    /* NewPlatformMonels */columnList,
                    /* Table data        */tableData,
                    /* ParentID          */selectedOrganism.getID());
            // Creates platform directory.
            facade.createPlatformDirectory(platformID);
            // After a successful save the new platform becomes the selected platform.
            PlatformSelectionModel.INSTANCE.setSelectedPlatform(platformID, txtPlatform.getText());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "savePlatform failed.", e);
            JOptionPane.showMessageDialog(upperPanel, "Problems occurred and the platform was not saved.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            // If saving fails, removes the partly saved platform.
            if (platformID != null) {
                // Deletes the partly written platform through the trash-can DAO; the DAO is closed
                // even if the delete throws.
                TrashCanDao dao = DaoFactory.createTrashCanDao();
                try {
                    dao.open();
                    dao.deletePlatforms(new Object[] { platformID }, true);
                } finally {
                    dao.close();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Implementation of behavior just before pressing next button. Get the Card
     * No, and Carry out methods corresponding to the process of each step.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Back and Next both start a NewPlatformWorker that remembers which button was pressed;
        // the step logic runs in its done().
        String cmd = e.getActionCommand();
        if (cmd.equals("Next")) {

            FrameworkComponentUtilities.showMouseInterceptor(this);

            SwingWorker<Object, Object> worker = new NewPlatformWorker((JButton) e.getSource());
            worker.execute();
        } else if (cmd.equals("Prev")) {

            FrameworkComponentUtilities.showMouseInterceptor(this);

            SwingWorker<Object, Object> worker = new NewPlatformWorker((JButton) e.getSource());
            worker.execute();
        }

        // The select button has no action command of its own, so it is recognized by its source
        // rather than by the command string.
        if (e.getSource() == selectButton) {
            AdvancedFileChooser filechooser = new AdvancedFileChooser();
            // The chooser offers .txt files and SOFT files, plain or gzip-compressed; gz files are
            // unpacked later in checkInputParameters.
            FileFilter filter1 = new FileNameExtensionFilter("tab delimited file(*.txt)", "txt");
            FileFilter filter2 = new FileNameExtensionFilter("GEO SOFT formatted family file(*.soft)", "soft", "gz");
            filechooser.addChoosableFileFilter(filter1);
            filechooser.addChoosableFileFilter(filter2);
            if (filechooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                File fChoosen = filechooser.getSelectedFile();
                String name = fChoosen.getName();
                if (name.endsWith(".txt") == false) {
                    fChoosen = new File(fChoosen.getParentFile(), name);
                }
                displayFilePath.setText(fChoosen.getAbsolutePath());
                file = fChoosen;
                // Next is enabled only when the facade accepts the file; a rejected file leaves
                // Next as it was.
                if (checkAvailableList(file)) {
                    nextButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Checks imported file is adequate
     */
    private boolean checkAvailableList(File file) {

        // The decision is made by NewPlatformFacade.isAvailableList on the absolute path; this
        // method only wraps it.
        boolean result = false;
        NewPlatformFacade facade = new NewPlatformFacade();
        result = facade.isAvailableList(file.getAbsolutePath());
        return result;
    }

    private void setComboBoxData() {

        // Does nothing while the header spinner is 0, which is its value before any file is loaded
        // and after Back to step 1.
        Integer row = (Integer) headerSpinModel.getValue();
        if (row > 0) {
            // A blank first entry means "no column", so combo index i matches table column i-1.
            // Headers "a", null, "b" give the items "", "a", "", "b".
            String[] columns = new String[tableModel.getColumnCount() + 1];
            columns[0] = "";
            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                if (tableModel.getValueAt(row - 1, i) != null && !tableModel.getValueAt(row - 1, i).equals("")) {
                    columns[i + 1] = tableModel.getValueAt(row - 1, i).toString();
                } else {
                    columns[i + 1] = "";
                }
            }

            JComboBox[] comboBoxes = new JComboBox[] { chromComboBox, chromStartComboBox, chromEndComboBox,
                strandComboBox };
            for (JComboBox comboBox : comboBoxes) {
                // Each combo gets a new model, which selects the first (blank) entry and drops any
                // earlier choice.
                comboBox.setModel(new DefaultComboBoxModel(columns));
            }
        }
    }

    /**
     * True only after step 3 saved the platform, so callers can tell a finished import from a
     * cancelled one.
     */
    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Sets the file to import and derives the platform name from the file
     * name.
     */
    public void setFile(File file) {

        // A null file is ignored and leaves the dialog unchanged.
        if (file == null) {
            return;
        }
        this.file = file;
        String filePath = file.getAbsolutePath();
        displayFilePath.setText(filePath);
        String platformName;
        String fileName = file.getName();
        // The platform name is the file name up to its first dot: "GPL96.annot.txt" gives "GPL96".
        // A name starting with a dot, or with none, is used whole.
        int p = fileName.indexOf(".");
        if (0 < p) {
            platformName = fileName.substring(0, p);
        } else {
            platformName = fileName;
        }
        txtPlatform.setText(platformName);
        txtPlatform.selectAll();
        if (checkAvailableList(file)) {
            nextButton.setEnabled(true);
        }
    }

    /**
     * Reload a table from a file.
     */
    private void reloadTable() {

        Object[] columnIdentifiers = null;
        if (tableData != null) {
            // Rows may differ in length, so the column count is the longest row; three rows of 2,
            // 5 and 4 cells give 5 blank headers.
            int maxColumn = 0;
            for (int i = 0; i < tableData.length; ++i) {
                maxColumn = Math.max(maxColumn, tableData[i].length);
            }
            columnIdentifiers = new Object[maxColumn];
            for (int i = 0; i < maxColumn; ++i) {
                columnIdentifiers[i] = "";
            }
        } else {
            LOGGER.info("file data is null.");
        }

        // Replacing the data vector of the shared model keeps the table, its selection model and
        // its renderer in place.
        tableModel.setDataVector(tableData, columnIdentifiers);
        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        mainTable.setModel(tableModel);
        resizeColumn();
        if (tableModel != null) {
            if (tableModel.getRowCount() <= 0 && tableModel.getColumnCount() <= 0) {
                LOGGER.warning("spin set is failed.");
            } else {
                // Both spinners are bounded to the loaded data and set to 1. Setting the values
                // fires the change listener, which selects row 1 and rebuilds the combo boxes from
                // it. A table with 40 rows and 6 columns allows header rows 1 to 40 and ID columns
                // 1 to 6.
                headerSpinModel.setMaximum(tableModel.getRowCount());
                headerSpinModel.setMinimum(1);
                headerSpinModel.setStepSize(1);
                headerSpinModel.setValue(1);

                measurementSpinModel.setMaximum(tableModel.getColumnCount());
                measurementSpinModel.setMinimum(1);
                measurementSpinModel.setStepSize(1);
                measurementSpinModel.setValue(1);
            }
        } else {
            LOGGER.warning("tableModel is null.");
        }
    }

    /**
     * Implementation of next/prev button push.
     */
    private class NewPlatformWorker extends SwingWorker<Object, Object> {

        /**
         * The button that started this worker, compared in done() to choose the Next or Back
         * branch.
         */
        private final Component component;

        Component[] components = new Component[] { selectButton, nextButton, prevButton, helpButton, cancelButton };
        /**
         * Enabled states captured before the buttons are disabled, so done() can put them back as
         * they were.
         */
        private final HashMap<String, Boolean> buttonMap = new HashMap<String, Boolean>();

        public NewPlatformWorker(Component component) {

            this.component = component;
            // The title shows " Running..." until done() sets it back to FRAME_TITLE.
            setTitle(getTitle() + " Running...");
            // save the current button's state
            buttonMap.put("selectButton", selectButton.isEnabled());
            buttonMap.put("nextButton", nextButton.isEnabled());
            buttonMap.put("prevButton", prevButton.isEnabled());
            buttonMap.put("helpButton", helpButton.isEnabled());
            buttonMap.put("cancelButton", cancelButton.isEnabled());
            // disable all buttons
            for (Component c : components) {
                c.setEnabled(false);
            }
        }

        @Override
        protected Object doInBackground() throws Exception {
            // No work is done off the event dispatch thread; file loading, checks and saving all
            // run in done(), so the dialog waits for them.
            return null;
        }

        @Override
        protected void done() {
            // Card 0 is the name-and-file sheet, card 1 the table definition and card 2 the
            // summary.
            int cardNo = Integer.parseInt(hiddenLabel.getText());
            LOGGER.fine("card=" + cardNo);

            if (component.equals(nextButton)) { // next button action

                boolean result = true;
                // Leaving step 1 needs an existing file and valid input; checkInputParameters also
                // loads the file into the table.
                if (cardNo == 0) { // check the Wizard1 process
                    if (file.exists() == false) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("The file does not exist. Please confirm importing file.");
                        JOptionPane.showMessageDialog(
                                NewPlatformWizard.this.getParent(),
                                sb.toString(),
                                "File does not exists",
                                JOptionPane.WARNING_MESSAGE);
                        result = false;
                    } else {
                        result = checkInputParameters();
                    }
                } else if (cardNo == 1) {
                    // Leaving step 2 needs distinct chromosome columns. The Next button is
                    // relabelled Finish and the summary is filled before the card moves.
                    result = comboCheck();
                    if (result) {
                        nextButton.setText("Finish");
                        createColumnList(); // create columnList which will be
                                            // stored into database.
                        displayResult(); // update labels with Selected column
                        // information
                    }
                } else if (cardNo == 2) {
                    // save button
                    if (savePlatform()) {
                        // After a successful save the dialog is closed and its data dropped; on
                        // failure the summary sheet stays shown.
                        isFinished = true;
                        setVisible(false);
                        tableData = null;
                        NewPlatformWizard.this.dispose();
                    } else {
                        result = false;
                    }
                }

                // The card moves forward only when the step's check passed; otherwise the user
                // stays on the same sheet.
                if (result) {
                    // Moves to the next card and counts up card no.
                    cardNo++;
                    basePanel1Layout.next(upperPanel);
                    hiddenLabel.setText(String.valueOf(cardNo));
                    prevButton.setEnabled(true);
                }
            } else if (component.equals(prevButton)) { // prev button action

                // Back relabels Next, since only step 3 shows Finish.
                if (cardNo > 0) {
                    basePanel1Layout.previous(upperPanel);
                    cardNo--;
                    hiddenLabel.setText(String.valueOf(cardNo));

                    /* Restores the label of the Next button. */
                    nextButton.setText("Next >");

                    // Returning to step 1 resets the options: index 0 selects ALLVALUES, which
                    // starts a SelectComboWorker when it changes the selection. The spinners go
                    // back to 0, which makes setComboBoxData and the spinner listener skip their
                    // row and column work.
                    if (cardNo == 0) {
                        prevButton.setEnabled(false);
                        { // restores all data.
                            splitComboBox.setSelectedIndex(0);
                            headerSpinButton.setValue(0);
                            spinMIDColumn.setValue(0);
                        }
                    }
                } else {
                    prevButton.setEnabled(false);
                }
            } else if (component.equals(cancelButton) || component.equals(helpButton)) {
                // Do nothing.
            }

            // restore buttons
            setTitle(FRAME_TITLE);
            // Buttons get their captured states back, so a step keeps Next as enabled or disabled
            // as it was before the press. Back alone follows the new card number.
            selectButton.setEnabled(buttonMap.get("selectButton"));
            nextButton.setEnabled(buttonMap.get("nextButton"));
            prevButton.setEnabled(buttonMap.get("prevButton"));
            helpButton.setEnabled(buttonMap.get("helpButton"));
            cancelButton.setEnabled(buttonMap.get("cancelButton"));
            if (cardNo > 0) {
                prevButton.setEnabled(true);
            } else {
                prevButton.setEnabled(false);
            }

            // Unblocks the mouse input blocked in actionPerformed.
            FrameworkComponentUtilities.hideMouseInterceptor();
        }

        /**
         * Checks input parameters.
         */
        private boolean checkInputParameters() {

            // The selected organism scopes the platform-name check: the same name under another
            // organism is allowed.
            Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
            NewPlatformFacade facade = new NewPlatformFacade();

            // Checks "platform name"
            if (txtPlatform.getText() == null) {
                JOptionPane.showMessageDialog(upperPanel, "Platform name is blank. Please input platform name.",
                        "Input platform name", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            if (txtPlatform.getText().length() == 0) {
                JOptionPane.showMessageDialog(upperPanel, "Platform name is blank. Please input platform name.",
                        "Input platform name", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // Platform names must be unique per organism; an existing name stops the step with a
            // warning.
            if (facade.isPlatformNameExists(txtPlatform.getText(), selectedOrganism.getID())) {
                JOptionPane.showMessageDialog(
                        upperPanel, txtPlatform.getText() + " already exists.",
                        "Change platform name", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // check for file
            try {
                String path = file.getAbsolutePath();
                // A name ending in gz is unpacked first, and the table is read from the unpacked
                // copy in the temporary folder: "GPL96.soft.gz" is read as the temporary
                // "GPL96.soft". SelectComboWorker derives the same path later.
                if (file.getName().endsWith("gz")) {
                    //Unzips
                    try {
                        GzUtils.extractGz(file.getAbsolutePath());
                        System.gc();
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING, "util.extractGz failed.", e);
                        return false;
                    }
                    path = IOUtils.FOLDER_TEMPORARY + FilenameUtils.getBaseName(file.getName());
                }
                // The whole file is read at once, so a large file can exhaust memory; that case is
                // caught below and shown in a dialog.
                tableData = facade.getPlatformData(path);

                if (tableData == null || tableData.length == 0) {
                    JOptionPane.showMessageDialog(upperPanel,
                            "\"" + file.getName() + "\" is empty file. ",
                            "File error.",
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                // A file whose rows all have zero cells is treated like an empty one.
                int maxColumn = 0;
                for (int i = 0; i < tableData.length; ++i) {
                    maxColumn = Math.max(maxColumn, tableData[i].length);
                }
                if (maxColumn == 0) {
                    JOptionPane.showMessageDialog(upperPanel,
                            "\"" + file.getName() + "\" is empty file. ",
                            "File error.",
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            } catch (OutOfMemoryError e) {
                OutOfMemoryErrorDialog
                        .showDialog(NewPlatformWizard.this, "There is not enough memory to open this file.");
                LOGGER.log(Level.WARNING, "getPlatformData failed.", e);
                return false;
            }
            // The table and both spinners are reset to the new data only after every check passed.
            reloadTable();
            return true;

        }

        private boolean comboCheck() {

            // Combo index i and the 1-based Measurement ID spinner value refer to the same column,
            // so one BitSet of used column numbers finds clashes. With the ID in column 2,
            // choosing chrom at index 2 is rejected. Choosing chrom and strand both at index 4 is
            // rejected too. Blank choices (index 0) are never counted.
            JComboBox[] comboBoxes = new JComboBox[] { chromComboBox, chromStartComboBox, chromEndComboBox,
                strandComboBox };
            BitSet indexSet = new BitSet();
            indexSet.set((Integer) measurementSpinModel.getValue());
            for (JComboBox comboBox : comboBoxes) {
                int index = comboBox.getSelectedIndex();
                if (index > 0) {
                    if (indexSet.get(index)) {
                        JOptionPane.showMessageDialog(
                                upperPanel,
                                "Chromosome's columns are duplicate or include \"Measurement ID\" column. ",
                                "Chromosome Selection Error",
                                JOptionPane.WARNING_MESSAGE);
                        return false;
                    } else {
                        indexSet.set(index);
                    }
                }
            }

            return true;
        }
    }

    /**
     * Reloads the platform data for the selected multi-value option.
     */
    private class SelectComboWorker extends SwingWorker<Object[][], Void> {

        /**
         * Disabled in the constructor and enabled again in done() with fixed states: Help stays
         * off and Back comes on.
         */
        private final Component[] components = new Component[] { selectButton, nextButton, prevButton, helpButton,
            cancelButton };
        private final MultiValueOption multiValueOption;
        private final String filePath;
        private final int dataRow;
        private final int measurementIDColumn;
        private final String separator;
        private boolean backupEnabled;

        public SelectComboWorker() {

            // Validate.notNull throws IllegalArgumentException when no option is selected, before
            // any button is disabled.
            multiValueOption = (MultiValueOption) splitComboBox.getSelectedItem();
            Validate.notNull(multiValueOption, "Nothing is selected on splitComboBox");
            // tableData is cleared at once and filled again only when done() gets the worker's
            // result.
            tableData = null;
            // Uses the unpacked copy in the temporary folder for gz files, the same path
            // checkInputParameters read from.
            filePath = file.getName().endsWith("gz")
                    ? IOUtils.FOLDER_TEMPORARY + FilenameUtils.getBaseName(file.getName())
                    : file.getAbsolutePath();
            // The data row is the row after the header: header spinner 1 gives 2. Both numbers are
            // captured now so later spinner changes do not affect the running read.
            dataRow = Integer.parseInt(headerSpinModel.getValue().toString()) + 1;
            measurementIDColumn = Integer.parseInt(measurementSpinModel.getValue().toString());
            separator = separatorField.getText();
            backupEnabled = nextButton.isEnabled();

            setTitle(FRAME_TITLE + " Running...");
            for (Component c : components) {
                c.setEnabled(false);
            }
        }

        @Override
        protected Object[][] doInBackground() throws Exception {
            Object[][] result = null;
            NewPlatformFacade facade = new NewPlatformFacade();
            // The ALLVALUES and IGNORE options use the combined read with the flag false and true;
            // FIRSTVALUE uses the plain read of checkInputParameters. An OutOfMemoryError is
            // wrapped so done() can tell it from other failures.
            try {
                switch (multiValueOption) {
                    case ALLVALUES:
                        result = facade.getCombinedPlatformData(filePath, dataRow, measurementIDColumn, separator,
                                false);
                        break;
                    case FIRSTVALUE:
                        result = facade.getPlatformData(filePath);
                        break;
                    case IGNORE:
                        result = facade.getCombinedPlatformData(filePath, dataRow, measurementIDColumn, separator,
                                true);
                        break;
                    default:
                        break;
                }
                return result;
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError occurs during operation is stopped.
                throw new OutOfMemoryErrorWrapperException(e);
            }
        }

        @Override
        protected void done() {

            try {
                // get() rethrows anything thrown in doInBackground as an ExecutionException,
                // handled below.
                tableData = get();
                switch (multiValueOption) {
                    case ALLVALUES:
                        // Only ALLVALUES uses the separator, so Next needs a non-empty one; the
                        // other options allow Next at once.
                        separatorField.setEnabled(true);
                        nextButton.setEnabled(separatorField.getText().length() != 0);
                        break;
                    case FIRSTVALUE:
                        separatorField.setEnabled(false);
                        nextButton.setEnabled(true);
                        break;
                    case IGNORE:
                        separatorField.setEnabled(false);
                        nextButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
                // The state chosen above is kept and reapplied after the buttons are reset below.
                backupEnabled = nextButton.isEnabled();
                // Reloading sets both spinners back to 1 and rebuilds the combo boxes, so earlier
                // header and ID choices are lost.
                reloadTable();
                NewPlatformWizard.this.setTitle(FRAME_TITLE);
                selectButton.setEnabled(true);
                nextButton.setEnabled(backupEnabled);
                prevButton.setEnabled(true);
                helpButton.setEnabled(false);
                cancelButton.setEnabled(true);
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                // For the wrapped case, the inner OutOfMemoryError is what is logged.
                Throwable cause = e.getCause();
                if (cause instanceof OutOfMemoryErrorWrapperException) {
                    // Dumps appeared OutOfMemoryError later.
                    LOGGER.log(Level.SEVERE, "Unexpected exception occurs", cause.getCause());
                    OutOfMemoryErrorDialog.showDialog(NewPlatformWizard.this,
                            "There is not enough memory to import platform.");
                } else {
                    LOGGER.log(Level.SEVERE, "Unexpected exception occurs", cause);
                    JOptionPane.showMessageDialog(owner, "Problems occurred and abort import platform.", "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
                // Any failure of the reread ends the import: the dialog is closed and its data
                // dropped.
                NewPlatformWizard.this.setVisible(false);
                tableData = null;
                NewPlatformWizard.this.dispose();
            } finally {
                // Runs on success and failure, so input blocked by the option change or the
                // separator focus loss is always unblocked.
                FrameworkComponentUtilities.hideMouseInterceptor();
            }
        }
    }

    /**
     * Exception wrapper class which represent OutOfMemoryError is occurred in
     * background process.
     */
    private class OutOfMemoryErrorWrapperException extends RuntimeException {

        /**
         * Carries the OutOfMemoryError as its cause so SelectComboWorker.done can find it with
         * instanceof on the ExecutionException cause.
         */
        public OutOfMemoryErrorWrapperException(OutOfMemoryError e) {
            super(e);
        }
    }

    /**
     * Customized class of DefaultTableCellRenderer
     */
    private class ColoredTableCellRenderer extends DefaultTableCellRenderer {

        public ColoredTableCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The default renderer is called first so text and font are set; only the colours are
            // replaced after it.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // 各セルに対する色付け

            Integer headerRow = (Integer) headerSpinButton.getValue();
            // The header row takes priority over the ID column. With header row 1 and ID column 3,
            // cell (0,2) gets the header colour. A spinner at 0 maps to index -1 and highlights
            // nothing.
            Integer measurementCol = (Integer) spinMIDColumn.getValue();
            if (row == headerRow - 1) {
                setForeground(Color.BLACK);
                setBackground(UIManager.getColor("subio.tableRowHeaderRecordColor"));
            } else if (column == measurementCol - 1) {
                setForeground(Color.BLACK);
                setBackground(UIManager.getColor("subio.tableColumnMeasurmentIDColor"));
            } else {
                setBackground(Color.white);
                setForeground(Color.black);
            }

            return this;
        }
    } // inner class

    /**
     * This class controls Headline. Other funtionalities are default.
     */
    private class UnSortableTable extends JTable {

        /**
         * Columns cannot be dragged out of order and only one cell range can be selected, so table
         * positions always match the spinner numbers.
         */
        private UnSortableTable(DefaultTableModel model) {
            super(model);
            getTableHeader().setReorderingAllowed(false);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int row = getSelectedRow();
                    int column = getSelectedColumn();
                    // A double-click copies the clicked cell into both spinners as 1-based
                    // numbers: a click on row 0, column 2 sets header row 1 and ID column 3, and
                    // the spinner listener then rebuilds the combo boxes.
                    if (row > -1 && e.getClickCount() == 2) {
                        headerSpinModel.setValue(row + 1);
                        measurementSpinModel.setValue(column + 1);
                    }
                }
            });

            // Customize cell rederer class
            ColoredTableCellRenderer renderer = new ColoredTableCellRenderer();
            // Installed for Object, so every cell is coloured by ColoredTableCellRenderer.
            setDefaultRenderer(Object.class, renderer);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // The table is for viewing only; values are changed by rereading the file, not by
            // editing cells.
            return false;
        }
    }

    /**
     * Options for handling multi Measurement IDs.
     */
    enum MultiValueOption {

        /**
         * Order of the constants does not decide the combo order, which is set in Wizard2.
         */
        ALLVALUES("Concatenate all values"),
        FIRSTVALUE("Import only first value"),
        IGNORE("Ignore");

        private String text;

        private MultiValueOption(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            // The combo box shows each option by toString, so it displays this text instead of the
            // constant name.
            return text;
        }
    }

    /**
     * Listener for ComboBoxes.
     */
    private class ComboBoxFocusListener implements FocusListener {

        @Override
        public void focusGained(FocusEvent e) {
        }

        @Override
        public void focusLost(FocusEvent e) {
        }
    }

    /**
     * Listener for separator text field.
     */
    private class TextFieldFocusListener implements FocusListener {

        @Override
        public void focusGained(FocusEvent e) {
            // Selecting the whole text on focus lets a typed separator replace the old one.
            JTextField textField = (JTextField) e.getSource();
            textField.setSelectionStart(0);
            textField.setSelectionEnd(textField.getText().length());
        }

        @Override
        public void focusLost(FocusEvent e) {
            // Temporary focus losses, such as switching windows, and an empty separator do not
            // start a reread.
            if (e.isTemporary()) {
                return;
            }
            JTextField textField = (JTextField) e.getSource();
            if (textField.getText().length() <= 0) {
                return;
            }

            // Leaving the field rereads the file with the current option and the new separator,
            // blocking the mouse until the worker's done().
            FrameworkComponentUtilities.showMouseInterceptor(textField);

            SwingWorker<Object[][], Void> worker = new SelectComboWorker();
            worker.execute();
        }
    }
}
