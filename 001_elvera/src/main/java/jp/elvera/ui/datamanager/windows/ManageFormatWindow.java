/*
 * Shows the named formats of one platform in a single-column table, with the selected format's
 * fields listed in a label grid beside it. Call setPlatformID after building the dialog: it loads
 * formatList through ManageFormatFacade and fills the table. formatList and the table rows are
 * kept index-aligned, and every handler reads the selected row as an index into formatList.
 * Renames, imports and deletes change only formatList until OK hands the whole list to the facade;
 * Cancel simply closes, while Export writes its file at once.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.model.FormatModel;

/**
 * Document-modal dialog whose constructors only build the widgets; the format data arrives later
 * through setPlatformID.
 */
public class ManageFormatWindow extends javax.swing.JDialog {

  private static final long serialVersionUID = -4531267830785976198L;

  private static final Logger LOGGER = Logger.getLogger(ManageFormatWindow.class.getName());
  private final String FRAME_TITLE = "Manage Format";
  private final Dimension BUTTON_SIZE = new Dimension(90, 25);
  private final Border EMPTY_BORDER = new EmptyBorder(5, 5, 5, 5);
  private final Dimension PANEL_SIZE = new Dimension(150, 25);

  private JLabel measurmentIDLabel;
  private JLabel ch1RawSignalLabel;
  private JLabel ch1ReservedLabel;
  private JLabel ch2RawSignalLabel;
  private JLabel ch2ReservedLabel;
  private JLabel chromLabel;
  private JLabel chromStartLabel;
  private JLabel chromEndLabel;
  private JLabel strandLabel;
  private JButton deleteButton;
  private JButton importButton;
  private JButton exportButton;
  private JButton cancelButton;
  private JButton okButton;

  private final ManageFormatFacade facade = new ManageFormatFacade();

  private DefaultTableModel formatTableModel;
  private UnSortableTable formatTable;

  /**
   * Holds one model per table row in the same order, so row i of formatTableModel always shows
   * formatList.get(i).getFormatName().
   */
  private List<FormatModel> formatList;
  private String platformID;

  /**
   * Standalone launcher that builds the dialog on the event dispatch thread, using the system look
   * and feel and an empty frame as owner.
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
        final JFrame frame = new JFrame();
        ManageFormatWindow window = new ManageFormatWindow(frame);
        window.setVisible(true);
      }
    });
  }

  public ManageFormatWindow(Frame owner) {
    // DOCUMENT_MODAL blocks input to the other windows in the owner's window tree while the dialog
    // is open.
    super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
    setSize(600, 500);
    initialize();
  }

  public ManageFormatWindow(Dialog owner) {
    super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
    setSize(600, 500);
    initialize();
  }

  /**
   * Must run before the table is used, because it creates formatList and the table listeners that
   * every button handler relies on.
   */
  public void setPlatformID(String platformID) {
    LOGGER.finest("platformID = " + platformID);
    this.platformID = platformID;
    this.setFormatInformation();
  }

  /**
   * Places the detail grid east, the table with Import/Export/Delete center and OK/Cancel south of
   * a BorderLayout; any exception during construction is only logged.
   */
  private void initialize() {
    try {
      setTitle(FRAME_TITLE);
      JPanel basePanel = new JPanel();
      BorderLayout basePanelLayout = new BorderLayout();
      basePanel.setLayout(basePanelLayout);
      getContentPane().add(basePanel, BorderLayout.CENTER);
      {
        JPanel baseNorthPanel = new JPanel();
        basePanel.add(baseNorthPanel, BorderLayout.NORTH);
      }
      {
        JPanel baseEastPanel = new JPanel();
        BoxLayout baseEastPanelLayout =
            new BoxLayout(baseEastPanel, BoxLayout.Y_AXIS);
        baseEastPanel.setLayout(baseEastPanelLayout);
        basePanel.add(baseEastPanel, BorderLayout.EAST);
        {
          baseEastPanel.setPreferredSize(new Dimension(230, 250));
          JPanel panel = new JPanel();
          // Nine rows of title/value label pairs, one row per FormatModel field shown by
          // displayFormatInformation.
          panel.setLayout(new GridLayout(9, 2));
          baseEastPanel.add(panel);

          JLabel measurementIDTitleLabel = new JLabel("Measurement ID: ");
          measurementIDTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(measurementIDTitleLabel);
          measurmentIDLabel = new JLabel();
          measurmentIDLabel.setPreferredSize(PANEL_SIZE);
          measurmentIDLabel.setMaximumSize(PANEL_SIZE);
          panel.add(measurmentIDLabel);
          panel.setBorder(EMPTY_BORDER);

          JLabel ch1RawSignalTitleLabel = new JLabel("Ch1 Raw Signal: ");
          ch1RawSignalTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(ch1RawSignalTitleLabel);
          ch1RawSignalLabel = new JLabel();
          ch1RawSignalLabel.setPreferredSize(PANEL_SIZE);
          ch1RawSignalLabel.setMaximumSize(PANEL_SIZE);
          panel.add(ch1RawSignalLabel);
          panel.setBorder(EMPTY_BORDER);

          JLabel ch1ReservedTitleLabel = new JLabel("Ch1 Reserved: ");
          ch1ReservedTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(ch1ReservedTitleLabel);
          ch1ReservedLabel = new JLabel();
          ch1ReservedLabel.setPreferredSize(PANEL_SIZE);
          ch1ReservedLabel.setMaximumSize(PANEL_SIZE);
          panel.add(ch1ReservedLabel);
          panel.setBorder(EMPTY_BORDER);

          JLabel ch2RawSignalTitleLabel = new JLabel("Ch2 Raw Signal: ");
          ch2RawSignalTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(ch2RawSignalTitleLabel);
          ch2RawSignalLabel = new JLabel();
          ch2RawSignalLabel.setPreferredSize(PANEL_SIZE);
          ch2RawSignalLabel.setMaximumSize(PANEL_SIZE);
          panel.add(ch2RawSignalLabel);
          panel.setBorder(EMPTY_BORDER);

          JLabel ch2ReservedTitleLabel = new JLabel("Ch2 Reserved: ");
          ch2ReservedTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(ch2ReservedTitleLabel);
          ch2ReservedLabel = new JLabel();
          ch2ReservedLabel.setPreferredSize(PANEL_SIZE);
          ch2ReservedLabel.setMaximumSize(PANEL_SIZE);
          panel.add(ch2ReservedLabel);
          panel.setBorder(EMPTY_BORDER);

          JLabel chromTitleLabel = new JLabel("Chrom: ");
          chromTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(chromTitleLabel);
          chromLabel = new JLabel();
          chromLabel.setPreferredSize(PANEL_SIZE);
          chromLabel.setMaximumSize(PANEL_SIZE);
          panel.add(chromLabel);
          panel.setBorder(EMPTY_BORDER);

          JLabel chromStartTitleLabel = new JLabel("Chrom Start: ");
          chromStartTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(chromStartTitleLabel);
          chromStartLabel = new JLabel();
          chromStartLabel.setPreferredSize(PANEL_SIZE);
          chromStartLabel.setMaximumSize(PANEL_SIZE);
          panel.add(chromStartLabel);
          panel.setBorder(EMPTY_BORDER);

          JLabel chromEndTitleLabel = new JLabel("Chrom End: ");
          chromEndTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(chromEndTitleLabel);
          chromEndLabel = new JLabel();
          chromEndLabel.setPreferredSize(PANEL_SIZE);
          chromEndLabel.setMaximumSize(PANEL_SIZE);
          panel.add(chromEndLabel);
          panel.setBorder(EMPTY_BORDER);

          JLabel strandTitleLabel = new JLabel("Strand: ");
          strandTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
          panel.add(strandTitleLabel);
          strandLabel = new JLabel();
          strandLabel.setPreferredSize(PANEL_SIZE);
          strandLabel.setMaximumSize(PANEL_SIZE);
          panel.add(strandLabel);
          panel.setBorder(EMPTY_BORDER);
        }
        // Vertical glue takes the spare height so the grid stays at the top of the east panel.
        baseEastPanel.add(Box.createVerticalGlue());
      }
      {
        JPanel baseWestPanel = new JPanel();
        basePanel.add(baseWestPanel, BorderLayout.WEST);
      }
      {
        JPanel baseCenterPanel = new JPanel();
        BoxLayout baseCenterPanelLayout =
            new BoxLayout(baseCenterPanel, BoxLayout.Y_AXIS);
        baseCenterPanel.setLayout(baseCenterPanelLayout);
        basePanel.add(baseCenterPanel, BorderLayout.CENTER);
        {
          JScrollPane formatScrollPane = new JScrollPane();
          baseCenterPanel.add(formatScrollPane);
          {
            formatTableModel = new DefaultTableModel();
            formatTable = new UnSortableTable(formatTableModel);
            // Ends an in-progress name edit when the table loses focus, so pressing OK while
            // typing commits the edit to formatList before it is saved.
            formatTable.putClientProperty("terminateEditOnFocusLost",
                Boolean.TRUE);
            // Refreshes the detail labels each time the row selection changes.
            formatTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                  @Override
                  public void valueChanged(final ListSelectionEvent e) {
                    displayFormatInformation();
                  }
                });
            formatScrollPane.setViewportView(formatTable);
          }
        }
        {
          JPanel baseCenterLowerPanel = new JPanel();
          BoxLayout baseCenterLowerPanelLayout =
              new BoxLayout(baseCenterLowerPanel, BoxLayout.X_AXIS);
          baseCenterLowerPanel.setLayout(baseCenterLowerPanelLayout);
          baseCenterPanel.add(baseCenterLowerPanel);
          baseCenterLowerPanel.add(Box.createHorizontalGlue());
          {
            baseCenterLowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
            importButton = new JButton("Import");
            baseCenterLowerPanel.add(importButton);
            importButton.setPreferredSize(BUTTON_SIZE);
            importButton.setMaximumSize(BUTTON_SIZE);
            importButton.setEnabled(true);
            importButton.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                // Lets the user pick an .sft file and appends its format as a new row.
                FileFilter filter = null;
                AdvancedFileChooser filechooser = new AdvancedFileChooser();
                filter = new FileNameExtensionFilter("subio format(*.sft)",
                    "sft");
                filechooser.setFileFilter(filter);
                if (filechooser.showOpenDialog(ManageFormatWindow.this)
                    == JFileChooser.APPROVE_OPTION) {
                  File importFile = filechooser.getSelectedFile();
                  String name = importFile.getName();
                  if (!name.endsWith(".sft")) {
                    importFile = new File(importFile.getParentFile(), name);
                  }
                  // Any exception from reading the file is reported as an unexpected file format
                  // and nothing is added.
                  try {
                    importFormatInformation(importFile.getAbsolutePath());
                  } catch (Exception ex) {
                    JOptionPane.showMessageDialog(
                        ManageFormatWindow.this,
                        "Unexpected file format.", "Import Error",
                        JOptionPane.WARNING_MESSAGE);
                    return;
                  }
                }

              }
            });
          }
          {
            baseCenterLowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
            exportButton = new JButton("Export");
            baseCenterLowerPanel.add(exportButton);
            exportButton.setPreferredSize(BUTTON_SIZE);
            exportButton.setMaximumSize(BUTTON_SIZE);
            // Export and Delete start disabled and are switched on only by a row selection.
            exportButton.setEnabled(false);
            exportButton.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                // Passing null leaves the chooser in its default directory.
                save(ManageFormatWindow.this, null);
              }
            });
          }
          {
            baseCenterLowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
            deleteButton = new JButton("Delete");
            baseCenterLowerPanel.add(deleteButton);
            deleteButton.setPreferredSize(BUTTON_SIZE);
            deleteButton.setMaximumSize(BUTTON_SIZE);
            deleteButton.setEnabled(false);
            deleteButton.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent evt) {
                deleteFormatInformation();
              }
            });
          }
          {
            baseCenterLowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));
          }
        }
        baseCenterPanel.setBorder(EMPTY_BORDER);
      }
      {
        JPanel baseSouthPanel = new JPanel();
        basePanel.add(baseSouthPanel, BorderLayout.SOUTH);
        BoxLayout baseSouthPanelLayout =
            new BoxLayout(baseSouthPanel, BoxLayout.X_AXIS);
        baseSouthPanel.setLayout(baseSouthPanelLayout);
        baseSouthPanel.setBorder(EMPTY_BORDER);
        baseSouthPanel.add(Box.createHorizontalGlue());
        {
          okButton = new JButton("OK");
          baseSouthPanel.add(okButton);
          okButton.setPreferredSize(BUTTON_SIZE);
          okButton.setMaximumSize(BUTTON_SIZE);
          okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
              // Persists the whole formatList, including imported, renamed and removed entries,
              // then closes the dialog.
              saveFormatInformation();
              setVisible(false);
              dispose();
            }
          });
        }
        {
          baseSouthPanel.add(Box.createRigidArea(new Dimension(5, 1)));
        }
        {
          cancelButton = new JButton("Cancel");
          baseSouthPanel.add(cancelButton);
          cancelButton.setPreferredSize(BUTTON_SIZE);
          cancelButton.setMaximumSize(BUTTON_SIZE);
          cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
              // Closes without calling saveFormatInformation, so every change made to formatList
              // is discarded.
              setVisible(false);
              dispose();
            }
          });
        }
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "error.", e);
    }
  }

  /**
   * Asks for a target file and writes the selected format to it; directory is only set when the
   * dialog is reopened after an invalid name.
   */
  private void save(final Component parent, final File directory) {

    AdvancedFileChooser fileChooser = new AdvancedFileChooser();
    if (directory != null) {
      fileChooser.setCurrentDirectory(directory);
    }
    fileChooser.setAcceptAllFileFilterUsed(false);
    FileNameExtensionFilter filter = new FileNameExtensionFilter(
        "subio format(*.sft)", "sft");
    fileChooser.setFileFilter(filter);
    fileChooser.setExtensionFilterRequiredOnSaving(filter);

    // Proposes the format name plus ".sft" in the current directory, e.g. a row named "Agilent"
    // gives "Agilent.sft".
    int selectedRow = formatTable.getSelectedRow();
    if (selectedRow >= 0) {
      String formatName = (String) formatTable.getValueAt(selectedRow, 0);
      fileChooser.setSelectedFile(new File(
          fileChooser.getCurrentDirectory(), formatName + ".sft"));
    }
    if (fileChooser
        .showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
      File selectedFile =
          fileChooser.getSelectedFile();
      try {
        // Creating the file checks that the chosen name is usable before anything is exported;
        // createNewFile returns false without error when the file already exists.
        selectedFile.createNewFile();
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(
            fileChooser, "The file name is not valid.",
            fileChooser.getDialogTitle(), JOptionPane.WARNING_MESSAGE);
        // Reopens the save dialog in the same directory and returns, so the failed attempt writes
        // nothing.
        save(parent, fileChooser.getCurrentDirectory());
        return;
      }

      try {
        exportFormatInformation(selectedFile);
      } catch (IOException e) {
        // Write failures are logged with the path and shown to the user; the dialog stays open.
        LOGGER.log(
            Level.WARNING, "Failed to save file: " + selectedFile.getPath(), e);
        JOptionPane.showMessageDialog(
            SwingUtilities.windowForComponent(this),
            "The format could not be saved as \"" + selectedFile.getName()
            + "\".", "Error", JOptionPane.WARNING_MESSAGE);
      }
    }
  }

  /**
   * Reloads formatList for platformID and rebuilds the table with one "Format Name" row per model,
   * in list order.
   */
  private void setFormatInformation() {
    formatList = facade.getFormatInformation(platformID);
    ArrayList<Object[]> list = new ArrayList<>();

    for (int i = 0; i < formatList.size(); i++) {
      Object[] record = new Object[1];
      record[0] = formatList.get(i).getFormatName();
      list.add(record);
    }

    Object[][] data = list.toArray(new Object[list.size()][]);
    Object[] header = {"Format Name"};
    // setDataVector replaces rows and header, which fires a structure change with column
    // ALL_COLUMNS and row HEADER_ROW, so the name listener below ignores it.
    formatTableModel.setDataVector(data, header);

    JTextField textField = new JTextField();
    textField.setDocument(new TabReplacedDocument());
    formatTable.getColumnModel().getColumn(0).setCellEditor(
        new DefaultCellEditor(textField));
    // Copies each edited table cell back into the matching formatList entry, keeping names in sync
    // for save, export and duplicate checks.
    formatTableModel.addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(final TableModelEvent e) {
        // Only cell updates name column 0; inserts and removals report ALL_COLUMNS (-1) and fall
        // through.
        if (e.getColumn() == 0) {
          int row = e.getFirstRow();
          if (row >= 0) {
            System.out.println("formatTableModel.getValueAt(row, 0)="
                + formatTableModel.getValueAt(row, 0));
            formatList.get(row).setFormatName(
                (String) formatTableModel.getValueAt(row, 0));
          }
        }
      }
    });

    // Enables Export and Delete only while a row is selected, as both read formatList at the
    // selected index.
    formatTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          @Override
          public void valueChanged(final ListSelectionEvent e) {
            boolean isSelected = formatTable.getSelectedRow() >= 0;
            exportButton.setEnabled(isSelected);
            deleteButton.setEnabled(isSelected);
          }
        });
  }

  /**
   * Fills the grid from the selected model; when the selection is empty the labels keep their
   * previous text.
   */
  private void displayFormatInformation() {
    if (formatTable.getSelectedRow() > -1) {
      int index = formatTable.getSelectedRow();
      FormatModel formatModel = formatList.get(index);

      measurmentIDLabel.setText(formatModel.getMeasurementID());
      ch1RawSignalLabel.setText(formatModel.getCh1RawSignal());
      ch1ReservedLabel.setText(formatModel.getCh1Reserved());
      ch2RawSignalLabel.setText(formatModel.getCh2RawSignal());
      ch2ReservedLabel.setText(formatModel.getCh2Reserved());
      chromLabel.setText(formatModel.getChrom());
      chromStartLabel.setText(formatModel.getChromStart());
      chromEndLabel.setText(formatModel.getChromEnd());
      strandLabel.setText(formatModel.getStrand());
    }
  }

  /**
   * Hands the full list to the facade in one call.
   */
  private void saveFormatInformation() {
    facade.saveFormatInformation(formatList);
  }

  /**
   * Loads one FormatModel from the file, attaches it to the current platform with a null format
   * ID, and appends it under a unique name; a null result adds nothing.
   */
  private void importFormatInformation(String formatFile) {
    FormatModel importedFormatModel = facade
        .getFormatInformationfromFile(formatFile);
    if (importedFormatModel != null) {
      importedFormatModel.setPlatformID(platformID);
      importedFormatModel.setFormatID(null);
      Set<String> nameSet = new HashSet<>();
      for (FormatModel model : formatList) {
        nameSet.add(model.getFormatName());
      }
      String formatName = importedFormatModel.getFormatName();
      if (nameSet.contains(formatName)) {
        // Tries suffixes from 2 upward against the existing names, e.g. with "A" and "A_(2)"
        // present the import becomes "A_(3)"; the set is finite so the loop ends.
        for (int i = 2;; i++) {
          String newName = String.format("%1$s_(%2$s)", formatName, i);
          if (!nameSet.contains(newName)) {
            importedFormatModel.setFormatName(newName);
            break;
          }
        }
      }
      formatList.add(importedFormatModel);
      // addRow fires an insert event, which the name listener ignores, so the list entry added
      // above is the only copy of the model.
      Object[] newRow = new Object[formatTableModel.getColumnCount()];
      newRow[0] = importedFormatModel.getFormatName();
      formatTableModel.addRow(newRow);
    }
  }

  /**
   * Only reached from save after a row was selected, so the index is valid.
   */
  private void exportFormatInformation(File exportFile)
      throws IOException {
    FormatModel formatModel = formatList.get(formatTable.getSelectedRow());

    facade.exportFormatInformation(exportFile, formatModel);
  }

  /**
   * Removes the list entry before the table row, because removing the row changes the selection
   * and a second getSelectedRow would then point elsewhere.
   */
  private void deleteFormatInformation() {
    formatList.remove(formatTable.getSelectedRow());
    formatTableModel.removeRow(formatTable.getSelectedRow());

    measurmentIDLabel.setText(null);
    ch1RawSignalLabel.setText(null);
    ch1ReservedLabel.setText(null);
    ch2RawSignalLabel.setText(null);
    ch2ReservedLabel.setText(null);
    chromLabel.setText(null);
    chromStartLabel.setText(null);
    chromEndLabel.setText(null);
    strandLabel.setText(null);
    // After the last row is gone nothing can be selected, so the selection-dependent buttons are
    // switched off.
    if (formatList.size() == 0) {
      exportButton.setEnabled(false);
      deleteButton.setEnabled(false);
    }
  }

  /**
   * Table with fixed column order and single-row selection; no row sorter is set, so view indices
   * equal model and formatList indices.
   */
  private static class UnSortableTable extends JTable {
    private UnSortableTable(final DefaultTableModel model) {
      super(model);
      getTableHeader().setReorderingAllowed(false);
      setRowSelectionAllowed(true);
      setColumnSelectionAllowed(false);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
  }

}
