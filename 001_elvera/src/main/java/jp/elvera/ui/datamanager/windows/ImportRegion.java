/*
 * Runs a three-step modal wizard that reads a tab-delimited region file, lets the user say which
 * columns hold chromosome, start, end, strand and score, and passes the resulting regions to a
 * save window. A CardLayout holds the three step panels. Next and Back both start an
 * ImportRegionWorker whose done method validates the current step, moves the card and stores the
 * step number as text in an invisible label. Step one loads preview rows into tableData through
 * ImportRegionFacade, step two picks the BED, GFF or Custom layout and the header and data rows,
 * and step three shows a summary built from columnList, a list of RegionColumnModel entries tagged
 * with reserved IDs. On Finish, convertRegion reads the file again by row range and createRegion
 * turns each record into a BiologicalEntry by matching cell positions to columnList.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.io.GzUtils;
import jp.elvera.model.Organism;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Listens for Select File, Next and Back, while Cancel has its own lambda. The step panels, the
 * worker and the helper methods all share the fields below, so the panels must be built before any
 * listener or worker reads them.
 */
public class ImportRegion extends JDialog implements ActionListener {

  private static final Logger LOGGER = Logger
      .getLogger(ImportRegion.class.getName());

  private static final String FRAME_TITLE = "Import Region List";
  private static final Border EMPTY_BORDER = BorderFactory
      .createEmptyBorder(5, 5, 5, 5);
  private static final Dimension COMBO_SIZE = new Dimension(200, 25);
  private static final Dimension SPIN_MAXIMUM_SIZE = new Dimension(100, 20);

  /**
   * Switches among the three step cards. next and previous move one card at a time, so the counter
   * kept in hiddenLabel must change with every call.
   */
  private CardLayout basePanel1Layout = null;
  /**
   * Invisible label whose text is the index of the card on show, from 0 to 2.
   * ImportRegionWorker.done parses it to pick the step to validate and writes the new index back.
   */
  private JLabel hiddenLabel;
  private JTextField txtRegion;
  private JButton selectButton;
  private JTextArea displayFilePath;
  private LineLabel displayErrMessage1;
  private JButton cancelButton;
  private JButton nextButton;
  private JButton prevButton;
  private JLabel formatType;
  /**
   * Preview table for the BED and GFF layouts. customTable shows the rows for the Custom layout
   * and also marks the header row.
   */
  private UnSortableTable mainTable;
  /**
   * Reassigned while Wizard2 is built, so after construction it holds the model created for
   * customTable. Column counts and header cells elsewhere are read through this field.
   */
  private DefaultTableModel tableModel;
  private CustomTable customTable;
  private LineLabel displayDetail;
  private JLabel entries;
  private JButton helpButton;
  private JPanel lowerPanel;
  private JPanel upperPanel;
  private JSpinner headerSpinButton;
  private JSpinner dataSpinButton;
  private SpinnerNumberModel headerSpinModel;
  private SpinnerNumberModel dataSpinModel;
  /**
   * File to import, set by Select File, by a drop or by setFile. Next is enabled only after one of
   * these, and the later steps read its path without a null check.
   */
  private File file;
  /**
   * Preview rows from ImportRegionFacade.getDisplayData, one Object[] per file line. Rows may
   * differ in length.
   */
  private Object[][] tableData;
  private JComboBox<String> chromComboBox;
  private JComboBox<String> chromStartComboBox;
  private JComboBox<String> chromEndComboBox;
  private JComboBox<String> strandComboBox;
  private JComboBox<String> scoreComboBox;
  private JLabel chromLabel;
  private JLabel chromStartLabel;
  private JLabel chromEndLabel;
  private JLabel strandLabel;
  private JCheckBox splitCheckBox;
  private JLabel displayThreshold;
  /**
   * Five blank identifiers give the preview tables a column count before any file is loaded.
   */
  private final String[] columnNames = {"", "", "", "", ""};
  /**
   * Null until the facade counts entries. The display*Result methods call toString on it, so
   * displayResult or checkInputParameters must fill it first.
   */
  private Integer entryCnt;
  /**
   * Running counter for entry IDs. createRegion increments it once per record and nothing resets
   * it, so IDs keep rising across every region built by this dialog, including each chromosome of
   * a split import.
   */
  private int entryID = 0;
  /**
   * Per-column descriptors in file column order. Entry j must describe record cell j, because
   * createRegion and convertRegion look cells up by position.
   */
  private List<RegionColumnModel> columnList = null;
  private JComboBox<String> formatComboBox;
  private DefaultComboBoxModel<String> formatComboBoxModel;
  private final String BED_FORMAT = "BED";
  private final String GFF_FORMAT = "GFF";
  private final String CUSTOM_FORMAT = "Custom";
  /**
   * Twelve BED field names. setReservedColumn tags positions 0 to 11 in exactly this order.
   */
  private final Object[] BED_COLUMNS = new Object[]{"chrom", "chromStart",
      "chromEnd", "name", "score", "strand", "thickStart", "thickEnd",
      "itemRgb", "blockCount", "blockSizes", "blockStarts"};
  /**
   * Nine GFF field names. setReservedColumn tags positions 0 and 2 to 6, which leaves source,
   * frame and group without an ID.
   */
  private final Object[] GFF_COLUMNS = new Object[]{"seqname", "source",
      "feature", "start", "end", "score", "strand", "frame", "group"};
  /**
   * Names written to the step-three summary labels for BED imports. The GFF group below does the
   * same for GFF.
   */
  private final String BED_CHROM = "chrom";
  private final String BED_CHROMSTART = "chromStart";
  private final String BED_CHROMEND = "chromEnd";
  private final String BED_STRAND = "strand";
  private final String GFF_CHROM = "seqname";
  private final String GFF_CHROMSTART = "start";
  private final String GFF_CHROMEND = "end";
  private final String GFF_STRAND = "strand";
  private ImportRegion window;
  /**
   * Set when step two is passed: for GFF it holds the rows converted by the facade, for other
   * formats tableData itself. It is cleared on cancel and after Finish.
   */
  public Object[][] saveData;

  public void setRegionTableModel(DefaultTable table,
      DefaultTableModel model) {
  }

  /**
   * Shows the dialog stand-alone.
   *
   * @param args command line parameter
   */
  public static void main(String[] args) {
    // The dialog is built on the event dispatch thread. A look-and-feel failure is only printed,
    // and the dialog still opens with the default look.
    SwingUtilities.invokeLater(() -> {
      try {
        UIManager.getInstalledLookAndFeels();
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        e.printStackTrace();
      }
      // With a null owner the dialog has no parent frame and is centred on screen.
      ImportRegion dialog = new ImportRegion(null);
      dialog.setLocationRelativeTo(null);
      dialog.setVisible(true);
    });
  }

  /**
   * Creates the import dialog.
   *
   * @param owner parent window
   */
  public ImportRegion(JFrame owner) {
    // Document modality blocks input to the owner's window hierarchy while the wizard is open.
    super(owner, ModalityType.DOCUMENT_MODAL);
    initialize();
  }

  /**
   * Default Initialize method.
   */
  private void initialize() {
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle(FRAME_TITLE);

    Container container = getContentPane();
    ((JComponent) container).setBorder(EMPTY_BORDER);
    container.setLayout(new BorderLayout());
    upperPanel = new JPanel();
    container.add(upperPanel, BorderLayout.CENTER);

    // Cards are added in step order, so CardLayout next and previous walk steps one to three in
    // step with the index in hiddenLabel.
    basePanel1Layout = new CardLayout();
    upperPanel.setLayout(basePanel1Layout);
    upperPanel.add(new Wizard1(), "Wizard1");
    upperPanel.add(new Wizard2(), "Wizard2");
    upperPanel.add(new Wizard3(), "Wizard3");

    // Lower element
    lowerPanel = new JPanel();
    container.add(lowerPanel, BorderLayout.SOUTH);
    BoxLayout basePanel2Layout = new BoxLayout(lowerPanel, BoxLayout.X_AXIS);
    lowerPanel.setBorder(EMPTY_BORDER);
    lowerPanel.setLayout(basePanel2Layout);

    hiddenLabel = new JLabel();
    lowerPanel.add(hiddenLabel);
    // Starts at 0, the index of the first card.
    hiddenLabel.setText("0");
    hiddenLabel.setVisible(false);

    lowerPanel.add(Box.createHorizontalGlue());

    // Help is created hidden and disabled. The worker saves and restores its enabled state like
    // the other buttons.
    helpButton = new JButton("Help");
    lowerPanel.add(helpButton);
    helpButton.setEnabled(false);
    helpButton.addActionListener(this);
    helpButton.setActionCommand("Help");
    helpButton.setVisible(false);

    lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));

    prevButton = new JButton("< Back");
    lowerPanel.add(prevButton);
    prevButton.addActionListener(this);
    prevButton.setActionCommand("Prev");
    // Back starts disabled because the first card has nothing before it.
    prevButton.setEnabled(false);

    lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));

    nextButton = new JButton("Next >");
    lowerPanel.add(nextButton);
    nextButton.addActionListener(this);
    nextButton.setActionCommand("Next");
    // Next stays disabled until a file has been chosen, dropped or set.
    nextButton.setEnabled(false);

    lowerPanel.add(Box.createRigidArea(new Dimension(5, 1)));

    cancelButton = new JButton("Cancel");
    lowerPanel.add(cancelButton);
    cancelButton.setActionCommand("Cancel");

    // Cancel drops the preview and converted rows before disposing, so the dialog no longer holds
    // those arrays.
    cancelButton.addActionListener(evt -> {
      setVisible(false);
      tableData = null;
      saveData = null;
      dispose();
    });

    pack();
    // This size is set after pack, so the dialog opens at 700 by 405 pixels whatever preferred
    // size pack worked out.
    setSize(700, 405);
  }

  /**
   * Wizard1 JPanel.
   */
  private class Wizard1 extends JPanel {

    /**
     * Builds step one: the region name field, a read-only path area, the Select File button and an
     * area for messages.
     */
    Wizard1() {
      setLayout(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      // This BoxLayout replaces the BorderLayout set just above, so the children stack vertically.
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      add(panel);
      JLabel displayMessage1 = new JLabel();
      panel.add(displayMessage1);
      displayMessage1.setText("Import a tab-delimited text file.");
      panel.add(Box.createHorizontalGlue());

      JPanel paramPanel = new JPanel();
      add(paramPanel);
      GroupLayout layout = new GroupLayout(paramPanel);
      paramPanel.setLayout(layout);
      layout.setAutoCreateGaps(true);
      layout.setAutoCreateContainerGaps(true);

      JLabel nameLabel = new JLabel("Name of Region List:");
      paramPanel.add(nameLabel);
      txtRegion = new JTextField();
      txtRegion.setPreferredSize(new Dimension(txtRegion.getPreferredSize().width, 25));
      txtRegion.setDocument(new TabReplacedDocument());
      paramPanel.add(txtRegion);

      JLabel fileLabel = new JLabel("Input File:");
      paramPanel.add(fileLabel);
      displayFilePath = new JTextArea();
      displayFilePath.setEditable(false);
      displayFilePath.setLineWrap(true);
      JScrollPane scrollPane1 = new JScrollPane(displayFilePath);
      scrollPane1.setPreferredSize(new Dimension(scrollPane1.getPreferredSize().width, 30));
      paramPanel.add(scrollPane1);

      // horizontal-group
      SequentialGroup hGroup = layout.createSequentialGroup();
      // Labels share one trailing-aligned column and the inputs a second column, so the two rows
      // line up.
      hGroup.addGroup(layout.createParallelGroup(Alignment.TRAILING)
          .addComponent(nameLabel).addComponent(fileLabel));
      hGroup.addGroup(layout.createParallelGroup().addComponent(txtRegion)
          .addComponent(scrollPane1));
      layout.setHorizontalGroup(hGroup);

      // organize by vertical-group setting.
      SequentialGroup vGroup = layout.createSequentialGroup();
      vGroup.addGroup(layout.createParallelGroup(Alignment.BASELINE)
          .addComponent(nameLabel).addComponent(txtRegion));
      vGroup.addGroup(layout.createParallelGroup(Alignment.CENTER)
          .addComponent(fileLabel).addComponent(scrollPane1));
      layout.setVerticalGroup(vGroup);

      JPanel centerRight1 = new JPanel();
      add(centerRight1);
      selectButton = new JButton();
      centerRight1.add(selectButton);
      selectButton.setText("Select File");
      // The button reports to the dialog's actionPerformed. It has no action command, so it is
      // matched there by its source.
      selectButton.addActionListener(ImportRegion.this);

      centerRight1.setBorder(EMPTY_BORDER);
      JPanel centerSouth1 = new JPanel();
      add(centerSouth1);
      centerSouth1.setLayout(new FlowLayout(FlowLayout.LEADING));
      displayErrMessage1 = new LineLabel();
      displayErrMessage1.setMaximumSize(new java.awt.Dimension(350, 80));
      displayErrMessage1.setPreferredSize(new java.awt.Dimension(350, 80));
      centerSouth1.add(displayErrMessage1);
      centerSouth1.setBorder(EMPTY_BORDER);

      add(Box.createHorizontalGlue());
      // accept a file dropped onto the path field
      new DropTarget(displayFilePath, new DropTargetAdapter() {
        @Override
        public void drop(DropTargetDropEvent dtde) {
          try {
            // Only drops that carry a file list are accepted, as copies.
            if (dtde.isDataFlavorSupported(
                DataFlavor.javaFileListFlavor)) {
              dtde.acceptDrop(DnDConstants.ACTION_COPY);
              Transferable t = dtde.getTransferable();
              @SuppressWarnings("unchecked")
              List<File> list
                  = (List<File>) t.getTransferData(
                      DataFlavor.javaFileListFlavor);
              // Each dropped file overwrites the one before, so when several files are dropped the
              // last in the list is used.
              for (File f : list) {
                displayFilePath.setText(f.getAbsolutePath());
                file = f;
                nextButton.setEnabled(true);
              }
              // Returning here skips the rejectDrop below. That call runs for unsupported flavors
              // and after a logged exception.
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
   * Wizard2 JPanel.
   */
  private class Wizard2 extends JPanel {

    private JPanel customPanel;
    private JScrollPane displayScrollPane;
    private JScrollPane customScrollPane;
    private JPanel scrollPanePanel;
    private JPanel bedPanePanel;
    private JPanel customPanePanel;

    /**
     * Builds step two: the format selector, the split option, the header and data-start spinners,
     * two preview tables and the column-mapping panel used for Custom.
     */
    Wizard2() {
      setLayout(new BorderLayout());

      // One listener serves both spinners. Spinner values are 1-based line numbers and table rows
      // are 0-based, hence the minus one in each row lookup.
      ChangeListener listener = e -> {
        JSpinner source = (JSpinner) e.getSource();
        if (e.getSource() == headerSpinButton) {
          if (mainTable.getRowCount() > 0) {
            Integer headerRow
                = (Integer) source.getValue();
            // Moving the header row pushes data start to the next row and raises its minimum. For
            // example, header 3 makes data start 4 and rules out 3 or lower.
            if (headerRow > 0) {
              mainTable.setRowSelectionInterval(headerRow - 1,
                  headerRow - 1);
              dataSpinModel.setMinimum(headerRow + 1);
              dataSpinModel.setValue(headerRow + 1);
            }
            Rectangle cellRect = mainTable.getCellRect(headerRow - 1,
                0, false);
            if (cellRect != null) {
              mainTable.scrollRectToVisible(cellRect);
            }
          }
          if (customTable.getRowCount() > 0) {
            Integer headerRow
                = (Integer) source.getValue();
            if (headerRow > 0) {
              customTable.setRowSelectionInterval(headerRow - 1,
                  headerRow - 1);
              dataSpinModel.setMinimum(headerRow + 1);
              dataSpinModel.setValue(headerRow + 1);
            }
            Rectangle cellRect = customTable.getCellRect(headerRow - 1, 0,
                false);
            if (cellRect != null) {
              customTable.scrollRectToVisible(cellRect);
            }
          }
          // Rebuilds the five mapping combo boxes from the cells of the new header row.
          setComboBoxData();
        } else if (e.getSource() == dataSpinButton) {
          Integer dataRow
              = (Integer) source.getValue();
          // The main table needs strictly more rows than the data row number, while the custom
          // table below accepts an equal count. A data row of 1 selects no row.
          if (mainTable.getRowCount() > dataRow) {
            if (dataRow > 1) {
              mainTable.setRowSelectionInterval(dataRow - 1,
                  dataRow - 1);
            }
            if (dataRow > 2) {
              Rectangle cellRect
                  = mainTable.getCellRect(dataRow - 1, 0, false);
              if (cellRect != null) {
                mainTable.scrollRectToVisible(cellRect);
              }
            } else {
              Rectangle cellRect
                  = mainTable.getCellRect(dataRow - 2, 0, false);
              if (cellRect != null) {
                mainTable.scrollRectToVisible(cellRect);
              }
            }
          }
          dataRow = (Integer) source.getValue();
          if (customTable.getRowCount() >= dataRow) {
            if (dataRow > 1) {
              customTable.setRowSelectionInterval(dataRow - 1,
                  dataRow - 1);
            }
            if (dataRow > 2) {
              Rectangle cellRect
                  = customTable.getCellRect(dataRow - 1, 0, false);
              if (cellRect != null) {
                customTable.scrollRectToVisible(cellRect);
              }
            } else {
              Rectangle cellRect
                  = customTable.getCellRect(dataRow - 2, 0, false);
              if (cellRect != null) {
                customTable.scrollRectToVisible(cellRect);
              }
            }
          }
        }
        // Repaints both tables so the renderers redraw the header and data highlights from the new
        // spinner values.
        mainTable.repaint();
        customTable.repaint();
      };

      JPanel centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout());
      add(centerPanel);
      JPanel panel = new JPanel();
      centerPanel.add(panel, BorderLayout.NORTH);
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      panel.setBorder(EMPTY_BORDER);
      JLabel label = new JLabel("Table Definition ");
      label.setFont(new Font("MS UI Gothic", Font.BOLD, 12));
      panel.add(label);
      panel.add(Box.createHorizontalStrut(5));
      panel.add(Box.createHorizontalGlue());
      // Red notice that is shown when the facade reports it loaded only part of the file for the
      // preview.
      displayThreshold = new JLabel();
      displayThreshold.setForeground(Color.red);
      panel.add(displayThreshold);
      panel.add(Box.createHorizontalStrut(50));

      JPanel splitPanel = new JPanel();
      splitPanel.setBorder(EMPTY_BORDER);
      splitPanel.setLayout(new BoxLayout(splitPanel, BoxLayout.X_AXIS));
      panel.add(splitPanel);
      // When checked, saveRegion builds one region per chromosome found in the file instead of a
      // single region.
      splitCheckBox = new JCheckBox("Split Region List by Chromosome");
      splitPanel.add(splitCheckBox);
      splitPanel.add(Box.createHorizontalStrut(5));

      JPanel panel1 = new JPanel();
      centerPanel.add(panel1, BorderLayout.CENTER);
      panel1.setLayout(new BorderLayout());

      JPanel spinnerPanel = new JPanel();
      panel1.add(spinnerPanel, BorderLayout.NORTH);
      spinnerPanel.setLayout(new BoxLayout(spinnerPanel, BoxLayout.X_AXIS));
      spinnerPanel.setBorder(EMPTY_BORDER);
      JLabel lblColumnHeader = new JLabel();
      spinnerPanel.add(lblColumnHeader);
      lblColumnHeader.setText("Column Header: ");
      spinnerPanel.add(Box.createHorizontalStrut(10));
      headerSpinModel = new SpinnerNumberModel();
      headerSpinButton = new JSpinner(headerSpinModel);
      spinnerPanel.add(headerSpinButton);
      headerSpinButton.setPreferredSize(new Dimension(50, 20));
      headerSpinButton.setMaximumSize(SPIN_MAXIMUM_SIZE);
      JFormattedTextField ftf1 = ((JSpinner.NumberEditor) headerSpinButton
          .getEditor()).getTextField();
      // The spinner text is read-only, so values change only through the arrows, table
      // double-clicks and code.
      ftf1.setEditable(false);
      headerSpinButton.addChangeListener(listener);

      spinnerPanel.add(Box.createHorizontalStrut(10));
      JLabel lblDataStart = new JLabel("Data start: ");
      spinnerPanel.add(lblDataStart);
      spinnerPanel.add(Box.createHorizontalStrut(10));
      dataSpinModel = new SpinnerNumberModel();
      dataSpinButton = new JSpinner(dataSpinModel);
      spinnerPanel.add(dataSpinButton);
      dataSpinButton.setPreferredSize(new Dimension(50, 20));
      dataSpinButton.setMaximumSize(SPIN_MAXIMUM_SIZE);
      JFormattedTextField ftf2 = ((JSpinner.NumberEditor) dataSpinButton
          .getEditor()).getTextField();
      ftf2.setEditable(false);
      dataSpinButton.addChangeListener(listener);
      spinnerPanel.add(Box.createHorizontalGlue());
      JLabel lblFormatCombo = new JLabel("Select Data File Format ");
      spinnerPanel.add(lblFormatCombo);
      spinnerPanel.add(Box.createHorizontalStrut(10));
      ImportRegion.this.formatComboBox = new JComboBox<>();
      spinnerPanel.add(ImportRegion.this.formatComboBox);
      ImportRegion.this.formatComboBoxModel = new DefaultComboBoxModel<>();
      ImportRegion.this.formatComboBoxModel.addElement(BED_FORMAT);
      ImportRegion.this.formatComboBoxModel.addElement(GFF_FORMAT);
      ImportRegion.this.formatComboBoxModel.addElement(CUSTOM_FORMAT);
      ImportRegion.this.formatComboBox.setModel(ImportRegion.this.formatComboBoxModel);
      ImportRegion.this.formatComboBox.setPreferredSize(COMBO_SIZE);
      ImportRegion.this.formatComboBox.setMaximumSize(COMBO_SIZE);
      // Choosing Custom swaps in the custom preview and the mapping panel, and any other choice
      // restores the plain preview. Either way changeColumnHeader then resets the columns and
      // spinners.
      ImportRegion.this.formatComboBox.addActionListener(
          evt -> {
            if (ImportRegion.this.formatComboBox.getSelectedItem().equals("Custom")) {
              bedPanePanel.setVisible(false);
              customPanePanel.setVisible(true);
              customPanel.setVisible(true);
              customTable.repaint();
            } else {
              bedPanePanel.setVisible(true);
              customPanePanel.setVisible(false);
              customPanel.setVisible(false);
              mainTable.repaint();
            }
            changeColumnHeader();
          });
      scrollPanePanel = new JPanel();
      panel1.add(scrollPanePanel, BorderLayout.CENTER);
      scrollPanePanel.setLayout(new BoxLayout(scrollPanePanel, BoxLayout.Y_AXIS));
      displayScrollPane = new JScrollPane(
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      bedPanePanel = new JPanel();
      scrollPanePanel.add(bedPanePanel);
      bedPanePanel.setLayout(new BorderLayout());
      bedPanePanel.add(displayScrollPane);

      // tableData is still null here, so the model starts with no rows and the five blank columns
      // from columnNames.
      tableModel = new DefaultTableModel(tableData, columnNames);
      mainTable = new UnSortableTable(tableModel);
      mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      displayScrollPane.setViewportView(mainTable);
      mainTable.setModel(tableModel);
      mainTable.getTableHeader().setBounds(0, 0, 446, 137);
      mainTable.setPreferredScrollableViewportSize(
          new Dimension(mainTable.getColumnModel().getTotalColumnWidth(),
              mainTable.getRowCount() * mainTable.getRowHeight()));

      customScrollPane = new JScrollPane(
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      customPanePanel = new JPanel();
      scrollPanePanel.add(customPanePanel);
      customPanePanel.setLayout(new BorderLayout());
      customPanePanel.add(customScrollPane);

      // A second model replaces the field. It backs customTable, and the later setModel calls in
      // changeColumnHeader attach it to mainTable as well.
      tableModel = new DefaultTableModel(tableData, columnNames);
      customTable = new CustomTable(tableModel);
      customTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      customScrollPane.setViewportView(customTable);
      customTable.setModel(tableModel);
      customTable.getTableHeader().setBounds(0, 0, 446, 137);
      customTable.setPreferredScrollableViewportSize(
          new Dimension(customTable.getColumnModel().getTotalColumnWidth(),
              customTable.getRowCount()
                  * customTable.getRowHeight()));
      // The custom preview starts hidden, and the format combo listener shows it when Custom is
      // picked.
      customPanePanel.setVisible(false);

      customPanel = new JPanel();
      customPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      customPanel.setLayout(new BoxLayout(customPanel, BoxLayout.Y_AXIS));
      panel1.add(customPanel, BorderLayout.EAST);

      // Each reserved field gets a combo box. setComboBoxData fills it with a blank entry followed
      // by the header cells, so selected index i means column i - 1.
      customPanel.add(new JLabel("Chrom"));
      chromComboBox = new JComboBox<>();
      customPanel.add(chromComboBox);
      customPanel.add(new JLabel("Chrom Start"));
      chromStartComboBox = new JComboBox<>();
      customPanel.add(chromStartComboBox);
      customPanel.add(new JLabel("Chrom End"));
      chromEndComboBox = new JComboBox<>();
      customPanel.add(chromEndComboBox);
      customPanel.add(new JLabel("Strand"));
      strandComboBox = new JComboBox<>();
      customPanel.add(strandComboBox);
      customPanel.add(new JLabel("Score"));
      scoreComboBox = new JComboBox<>();
      customPanel.add(scoreComboBox);

      customPanel.add(Box.createGlue());
      JComboBox[] comboBoxes = {chromComboBox, chromStartComboBox, chromEndComboBox,
        strandComboBox, scoreComboBox};
      for (JComboBox comboBox : comboBoxes) {
        comboBox.setPreferredSize(COMBO_SIZE);
        comboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        comboBox.setMaximumSize(COMBO_SIZE);
      }
      customPanel.setVisible(false);
    }
  }

  /**
   * Wizard3 JPanel.
   */
  private class Wizard3 extends JPanel {

    /**
     * Builds the step-three summary. formatType, entries, the four field labels and displayDetail
     * are filled by the display*Result methods and setReservedColumn.
     */
    Wizard3() {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      JPanel labelPanel = new JPanel();
      add(labelPanel);
      labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
      JLabel displayMessage3 = new JLabel();
      labelPanel.add(displayMessage3);
      displayMessage3.setText(
          "Please click \"finish\" to save this table.");

      add(Box.createVerticalStrut(5));
      JPanel labelPanel2 = new JPanel();
      add(labelPanel2);
      labelPanel2.setLayout(new FlowLayout(FlowLayout.LEADING));
      JLabel lblColumns = new JLabel();
      labelPanel2.add(lblColumns);
      lblColumns.setText("Selected format type:  ");
      formatType = new JLabel();
      labelPanel2.add(formatType);

      JPanel labelPanel1 = new JPanel();
      add(labelPanel1);
      labelPanel1.setLayout(new FlowLayout(FlowLayout.LEADING));
      JLabel lblMeasurements = new JLabel();
      labelPanel1.add(lblMeasurements);
      lblMeasurements.setText("Entries:  ");
      entries = new JLabel();
      labelPanel1.add(entries);

      JPanel labelPanel3 = new JPanel();
      add(labelPanel3);
      labelPanel3.setLayout(new FlowLayout(FlowLayout.LEADING));
      JLabel label2 = new JLabel("Chrom:  ");
      labelPanel3.add(label2);
      chromLabel = new JLabel();
      labelPanel3.add(chromLabel);

      JPanel labelPanel4 = new JPanel();
      add(labelPanel4);
      labelPanel4.setLayout(new FlowLayout(FlowLayout.LEADING));
      JLabel label4 = new JLabel("Chrom Start:  ");
      labelPanel4.add(label4);
      chromStartLabel = new JLabel();
      labelPanel4.add(chromStartLabel);

      JPanel labelPanel5 = new JPanel();
      add(labelPanel5);
      labelPanel5.setLayout(new FlowLayout(FlowLayout.LEADING));
      JLabel label6 = new JLabel("Chrom End:  ");
      labelPanel5.add(label6);
      chromEndLabel = new JLabel();
      labelPanel5.add(chromEndLabel);

      JPanel labelPanel6 = new JPanel();
      add(labelPanel6);
      labelPanel6.setLayout(new FlowLayout(FlowLayout.LEADING));
      JLabel lblMeasurements1 = new JLabel();
      labelPanel6.add(lblMeasurements1);
      lblMeasurements1.setText("Strand:  ");
      strandLabel = new JLabel();
      labelPanel6.add(strandLabel);

      // Shows the column names from columnList joined by commas.
      displayDetail = new LineLabel();
      add(displayDetail);
    }
  }

  /**
   * LineLabel JTextArea.
   */
  private static class LineLabel extends JTextArea {
    /**
     * Used only to read the look-and-feel label background, so this read-only wrapping text area
     * looks like a label.
     */
    JLabel lbl1 = new JLabel();

    LineLabel() {
      super.setEditable(false);
      super.setLineWrap(true);
      super.setBackground(lbl1.getBackground());
    }
  }

  /**
   * This method is resizeColumn JTable.
   *
   * @param targetTable target JTable
   */
  private void resizeColumn(JTable targetTable) {
    // Gives every column a starting and minimum width of 75 pixels and no upper limit. Auto-resize
    // is off, so the table scrolls sideways when the columns are wider than the viewport.
    TableColumnModel tableColumnModel = targetTable.getColumnModel();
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
   * Tags columnList entries with the reserved IDs that createRegion recognises. BED and GFF use
   * fixed positions, and Custom uses the mapping combo boxes. It runs after a display*Result
   * method has rebuilt columnList. For BED the twelve BED_COLUMNS guarantee twelve entries. It
   * always returns true.
   */
  private boolean setReservedColumn() {
    if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
      columnList.get(0).setID("CHROM");
      columnList.get(1).setID("CHROM_START");
      columnList.get(2).setID("CHROM_END");
      columnList.get(3).setID("NAME");
      columnList.get(4).setID("SCORE");
      columnList.get(5).setID("STRAND");
      columnList.get(6).setID("THICK_START");
      columnList.get(7).setID("THICK_END");
      columnList.get(8).setID("ITEM_RGB");
      columnList.get(9).setID("BLOCK_COUNT");
      columnList.get(10).setID("BLOCK_SIZES");
      columnList.get(11).setID("BLOCK_STARTS");
    } else if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
      // In GFF, column 2 (feature) becomes the entry name and columns 3 and 4 become the
      // coordinates.
      columnList.get(0).setID("CHROM");
      columnList.get(2).setID("NAME");
      columnList.get(3).setID("CHROM_START");
      columnList.get(4).setID("CHROM_END");
      columnList.get(5).setID("SCORE");
      columnList.get(6).setID("STRAND");
    } else {
      // Custom also copies the chosen header names into the summary labels.
      chromLabel.setText((String) chromComboBox.getSelectedItem());
      chromStartLabel.setText((String) chromStartComboBox.getSelectedItem());
      chromEndLabel.setText((String) chromEndComboBox.getSelectedItem());
      strandLabel.setText((String) strandComboBox.getSelectedItem());
      // A combo index above 0 names column index - 1, so index 3 tags the third column. Index 0,
      // the blank entry, instead appends an entry carrying only that ID after the file's columns.
      int index = chromComboBox.getSelectedIndex();
      if (index > 0) {
        columnList.get(index - 1).setID("CHROM");
      } else {
        columnList.add(new RegionColumnModel("CHROM", "CHROM"));
      }
      index = chromStartComboBox.getSelectedIndex();
      if (index > 0) {
        columnList.get(index - 1).setID("CHROM_START");
      } else {
        columnList.add(new RegionColumnModel("CHROM_START", "CHROM_START"));
      }
      index = chromEndComboBox.getSelectedIndex();
      if (index > 0) {
        columnList.get(index - 1).setID("CHROM_END");
      } else {
        columnList.add(new RegionColumnModel("CHROM_END", "CHROM_END"));
      }
      index = strandComboBox.getSelectedIndex();
      if (index > 0) {
        columnList.get(index - 1).setID("STRAND");
      } else {
        columnList.add(new RegionColumnModel("STRAND", "STRAND"));
      }
      index = scoreComboBox.getSelectedIndex();
      if (index > 0) {
        columnList.get(index - 1).setID("SCORE");
      } else {
        columnList.add(new RegionColumnModel("SCORE", "SCORE"));
      }
    }
    return true;
  }

  /**
   * Fills the summary for BED. It starts columnList afresh with one untagged entry per table
   * column, named after its header, and setReservedColumn tags them afterwards.
   */
  private boolean displayBEDResult() {
    chromLabel.setText(BED_CHROM);
    chromStartLabel.setText(BED_CHROMSTART);
    chromEndLabel.setText(BED_CHROMEND);
    strandLabel.setText(BED_STRAND);
    columnList = new ArrayList<>();
    TableColumnModel colModel = mainTable.getColumnModel();
    int n = tableModel.getColumnCount();
    for (int i = 0; i < n; i++) {
      RegionColumnModel columnModel = new RegionColumnModel();
      TableColumn col = colModel.getColumn(i);
      columnModel.setName(col.getHeaderValue().toString());
      columnList.add(columnModel);
    }
    // entryCnt must have been set by the caller before this point.
    entries.setText(entryCnt.toString());
    formatType.setText(BED_FORMAT);
    // Joins the names with commas. For example, headers chrom, chromStart and chromEnd give the
    // detail text chrom,chromStart,chromEnd.
    StringBuilder dispColumn = new StringBuilder();
    int n1 = columnList.size();
    for (int i = 0; i < n1; i++) {
      if (i != 0) {
        dispColumn.append(",");
      }
      dispColumn.append(columnList.get(i).getName());
    }
    displayDetail.setText(dispColumn.toString());
    return true;
  }

  /**
   * Works like the BED case, but appends three block entries that already carry their IDs: nine
   * file columns plus three, twelve entries in all.
   */
  private boolean displayGFFResult() {
    chromLabel.setText(GFF_CHROM);
    chromStartLabel.setText(GFF_CHROMSTART);
    chromEndLabel.setText(GFF_CHROMEND);
    strandLabel.setText(GFF_STRAND);
    columnList = new ArrayList<>();
    TableColumnModel colModel = mainTable.getColumnModel();
    int n = tableModel.getColumnCount();
    for (int i = 0; i < n; i++) {
      RegionColumnModel columnModel = new RegionColumnModel();
      TableColumn col = colModel.getColumn(i);
      columnModel.setName(col.getHeaderValue().toString());
      columnList.add(columnModel);
    }
    columnList.add(new RegionColumnModel("BLOCK_COUNT", "BLOCK_COUNT"));
    columnList.add(new RegionColumnModel("BLOCK_SIZES", "BLOCK_SIZES"));
    columnList.add(new RegionColumnModel("BLOCK_STARTS", "BLOCK_STARTS"));
    entries.setText(entryCnt.toString());
    formatType.setText(GFF_FORMAT);
    StringBuilder dispColumn = new StringBuilder();
    int n1 = columnList.size();
    for (int i = 0; i < n1; i++) {
      if (i != 0) {
        dispColumn.append(",");
      }
      dispColumn.append(columnList.get(i).getName());
    }
    displayDetail.setText(dispColumn.toString());
    return true;
  }

  private boolean displayCUSTOMResult() {
    // Selects the first row when no row is selected.
    if (customTable.getSelectedRow() == -1) {
      customTable.setRowSelectionInterval(0, 0);
    }
    columnList = new ArrayList<>();
    List<String> checkList = new ArrayList<>();
    int intNum = 1;
    int n = tableModel.getColumnCount();
    for (int i = 0; i < n; i++) {
      RegionColumnModel columnModel = new RegionColumnModel();
      // Names come from the row set by the header spinner. A null cell is skipped, so every later
      // column lands one place lower in the list.
      Integer headerRow = (Integer) headerSpinModel.getValue();
      if (tableModel.getValueAt(headerRow - 1, i) != null) {
        String checkStr = tableModel.getValueAt(headerRow - 1, i).toString().trim();
        // Blank names become col1, col2 and so on. If that name is already taken, _(2) is added,
        // so header cells col1 and blank give col1 and col1_(2).
        if (checkStr.equals("")) {
          checkStr = "col" + intNum;
          intNum++;
          if (checkList.contains(checkStr)) {
            checkStr += "_(2)";
          }
        }
        checkList.add(checkStr);
        columnModel.setName(checkStr);
        columnList.add(columnModel);
      }
    }
    boolean isNameExists = false;
    boolean isBlockCountExists = false;
    boolean isBlockSizesExists = false;
    boolean isBlockStartsExists = false;
    int nameIndex = 0;
    int blockCountIndex = 0;
    int blockSizesIndex = 0;
    int blockStartsIndex = 0;
    // Looks for columns named exactly name, blockCount, blockSizes and blockStarts. If a name
    // appears more than once, the last column with it wins.
    for (int i = 0; i < columnList.size(); i++) {
      if (columnList.get(i).getName().equals("name")) {
        isNameExists = true;
        nameIndex = i;
      }
      if (columnList.get(i).getName().equals("blockCount")) {
        isBlockCountExists = true;
        blockCountIndex = i;
      }
      if (columnList.get(i).getName().equals("blockSizes")) {
        isBlockSizesExists = true;
        blockSizesIndex = i;
      }
      if (columnList.get(i).getName().equals("blockStarts")) {
        isBlockStartsExists = true;
        blockStartsIndex = i;
      }
    }
    // A missing field is appended as a tagged entry after the file's columns, so the detail text
    // always lists all four names.
    if (isNameExists) {
      columnList.get(nameIndex).setID("NAME");
      columnList.get(nameIndex).setName("name");
    } else {
      columnList.add(new RegionColumnModel("NAME", "name"));
    }
    if (isBlockCountExists) {
      columnList.get(blockCountIndex).setID("BLOCK_COUNT");
      columnList.get(blockCountIndex).setName("blockCount");
    } else {
      columnList.add(new RegionColumnModel("BLOCK_COUNT", "blockCount"));
    }
    if (isBlockSizesExists) {
      columnList.get(blockSizesIndex).setID("BLOCK_SIZES");
      columnList.get(blockSizesIndex).setName("blockSizes");
    } else {
      columnList.add(new RegionColumnModel("BLOCK_SIZES", "blockSizes"));
    }
    if (isBlockStartsExists) {
      columnList.get(blockStartsIndex).setID("BLOCK_STARTS");
      columnList.get(blockStartsIndex).setName("blockStarts");
    } else {
      columnList.add(new RegionColumnModel("BLOCK_STARTS", "blockStarts"));
    }

    entries.setText(entryCnt.toString());
    formatType.setText(CUSTOM_FORMAT);
    StringBuilder dispColumn = new StringBuilder();
    int n1 = columnList.size();
    for (int i = 0; i < n1; i++) {
      if (i != 0) {
        dispColumn.append(",");
      }
      dispColumn.append(columnList.get(i).getName());
    }
    displayDetail.setText(dispColumn.toString());
    return true;
  }

  /**
   * Counts entries from the data start row, fills the summary for the selected format and then
   * tags the reserved IDs. The order matters: each display method replaces columnList, and
   * setReservedColumn then edits the new list. It always returns true.
   */
  private boolean displayResult() {

    ImportRegionFacade facade = new ImportRegionFacade();
    entryCnt = facade.getEntryCount(file.getAbsolutePath(),
        Integer.parseInt(dataSpinModel.getValue().toString()));

    if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
      displayBEDResult();
    }
    if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
      displayGFFResult();
    }
    if (formatComboBox.getSelectedItem().equals(CUSTOM_FORMAT)) {
      displayCUSTOMResult();
    }

    setReservedColumn();

    return true;
  }

  /**
   * Builds one RegionImpl from the whole file, or only from the rows of one chromosome when
   * chromName is given, reading from the dataRow line on through the facade. Files with at most
   * 100000 entries are read in a single range, and larger ones in ranges of 100000 rows. The
   * region is marked as valued when any SCORE cell parses as a number.
   */
  private RegionImpl convertRegion(String organismID,
      String regionName, List<RegionColumnModel> columnList, String filePath,
      Object dataRow, String chromName) {

    RegionImpl region = new RegionImpl();
    ImportRegionFacade facade = new ImportRegionFacade();
    List<IBiologicalEntry> entryList = new ArrayList<>();
    boolean isScore = false;
    int entryCount = facade.getEntryCount(filePath,
        Integer.parseInt(dataRow.toString()));
    int entryThreshold = 100000;

    if (entryCount > entryThreshold) {
      LOGGER.fine(new StringBuilder()
          .append("exceed a certain threshold value. // EntryCount: ")
          .append(entryCount).append("| Threshold: ")
          .append(entryThreshold).toString());
      // read the file in chunks of entryThreshold rows
      for (int i = 0; i < Math.round(entryCount / entryThreshold) + 1; i++) {
        // Example: 250000 entries give 250000 / 100000 = 2 by integer division, so three ranges
        // are read, starting at dataRow, dataRow + 100000 and dataRow + 200000, each asking for
        // 100000 rows.
        int rowCnt = i * entryThreshold + (Integer) dataRow;
        Object[][] data;
        if (chromName != null) {
          data = facade.getBiologicalTableDataByEachChrom(filePath, rowCnt,
              rowCnt + entryThreshold, columnList, chromName);
        } else {
          data = facade.getBiologicalTableData(filePath, rowCnt,
              rowCnt + entryThreshold);
        }
        // A null chunk ends reading early.
        if (data == null) {
          break;
        }
        IBiologicalEntry entry;
        for (Object[] record : data) {
          for (int k = 0; k < record.length; k++) {
            RegionColumnModel model = columnList.get(k);
            // Only checks whether some SCORE cell is numeric. The parsed value is dropped, and the
            // actual score is read in createRegion. A cell that is not a String, or any other
            // failure, is logged and rethrown so saveRegion can show its error dialog.
            try {
              if (model.getID() != null && model.getID().equals("SCORE")
                  && record[k] != null
                  && NumberUtils.isNumber((String) record[k])) {
                Float.valueOf(Float.parseFloat(record[k].toString()));
                isScore = true;
              }
            } catch (Exception e) {
              LOGGER.log(Level.SEVERE, "convert region error...", e);
              throw new RuntimeException(e);
            }
          }
          entry = createRegion(record);
          entryList.add(entry);
        }
        // Requests a garbage collection between chunks so the previous chunk's rows can be
        // reclaimed.
        System.gc();
      }
    } else {
      Object[][] data;
      if (chromName != null) {
        data = facade.getBiologicalTableDataByEachChrom(filePath, (Integer) dataRow,
            entryCount + (Integer) dataRow, columnList, chromName);
      } else {
        data = facade.getBiologicalTableData(filePath, (Integer) dataRow,
            entryCount + (Integer) dataRow);
      }
      IBiologicalEntry entry;
      for (Object[] record : data) {
        for (int k = 0; k < record.length; k++) {
          RegionColumnModel model = columnList.get(k);
          try {
            if (model.getID() != null && model.getID().equals("SCORE")
                && record[k] != null
                && NumberUtils.isNumber((String) record[k])) {
              Float.valueOf(Float.parseFloat(record[k].toString()));
              isScore = true;
            }
          } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "convert region error...", e);
            throw new RuntimeException(e);
          }
        }
        entry = createRegion(record);
        entryList.add(entry);
      }
    }
    // Split imports name each region with the base name and the chromosome, so base name peaks and
    // chromosome chr1 give peaks_chr1.
    if (chromName == null) {
      region.setName(regionName);
    } else {
      region.setName(regionName + "_" + chromName);
    }
    region.setEntries(entryList.toArray(new IBiologicalEntry[entryList
        .size()]));
    region.setValued(isScore);
    return region;
  }

  /**
   * Converts one record by matching each cell index j to columnList entry j. Cells whose entry has
   * no ID are ignored, and any unexpected failure is logged and rethrown as a RuntimeException.
   */
  private IBiologicalEntry createRegion(Object[] record) {
    try {
      entryID++;
      IBiologicalEntry.IBlock[] blocks = null;
      // Defaults used when a field is absent: empty chrom and name, -1 coordinates, NaN score,
      // unknown strand and no blocks.
      String chrom = "";
      int start = -1;
      int end = -1;
      String name = "";
      float score = Float.NaN;
      IChrom.Strand strand = IChrom.Strand.UNKNOWN;

      for (int j = 0; j < record.length; j++) {
        RegionColumnModel model = columnList.get(j);
        try {
          if (model.getID() != null) {
            if (model.getID().equals("CHROM")) {
              // A null chrom cell throws here, and the exception is rethrown as a
              // RuntimeException.
              chrom = record[j].toString();
            }

            if (model.getID().equals("CHROM_START")) {
              if (record[j] != null
                  && record[j].toString().length() > 0) {
                try {
                  // A start that is not a plain integer, such as 12.5, is kept as -1 instead of
                  // failing the import.
                  start = Integer.valueOf(record[j].toString());
                } catch (NumberFormatException e) {
                  start = -1;
                }
              } else {
                start = -1;
              }
            }
            if (model.getID().equals("CHROM_END")) {
              if (record[j] != null
                  && record[j].toString().length() > 0) {
                try {
                  end = Integer.valueOf(record[j].toString());
                } catch (NumberFormatException e) {
                  end = -1;
                }
              } else {
                end = -1;
              }
            }
            if (model.getID().equals("NAME")) {
              if (record[j] != null
                  && record[j].toString().length() > 0) {
                name = record[j].toString();
              }
            }
            if (model.getID().equals("SCORE")) {
              // An empty cell or a single dot leaves the score NaN, and other text that does not
              // parse is ignored the same way.
              score = Float.NaN;
              if (record[j] != null
                  && record[j].toString().length() > 0
                  && !record[j].toString().equals(".")) {
                try {
                  score = Float.valueOf(record[j].toString());
                } catch (Exception e) {
                }
              }
            }

            if (model.getID().equals("STRAND")) {
              if (record[j] != null
                  && record[j].toString().length() > 0) {
                // Strand.forName decides which strand the cell text maps to.
                strand = IChrom.Strand.forName(record[j].toString());
              }
            }

            if (model.getID().equals("BLOCK_COUNT")) {
              // Sizes and starts are read from the two cells right after the count, so those three
              // columns must be adjacent and in that order. Quotes are stripped before splitting
              // on commas. For example, count 2 with sizes 10,20 and starts 0,100 gives blocks 0
              // to 10 and 100 to 120. At most count blocks are made, fewer if either list is
              // shorter. A missing cell or a bad number leaves blocks null.
              try {
                if (record[j] != null
                    && record[j + 1] != null
                    && record[j + 2] != null) {
                  int count = Integer.valueOf(record[j].toString());
                  if (count > 0) {
                    List<IBiologicalEntry.IBlock> blockList = new ArrayList<>();
                    String[] sizes = record[j + 1].toString().replaceAll(
                        "\"", "").split(",");
                    String[] starts = record[j + 2].toString().replaceAll(
                        "\"", "").split(",");
                    for (int k = 0; k < count && k < starts.length
                        && k < sizes.length; k++) {
                      Block block = new Block(Integer.parseInt(starts[k]),
                          Integer.parseInt(starts[k])
                          + Integer.parseInt(sizes[k]));
                      blockList.add(block);
                    }
                    blocks = blockList.toArray(new IBiologicalEntry.IBlock[blockList
                        .size()]);
                  }
                }
              } catch (ArrayIndexOutOfBoundsException e1) {
                LOGGER.fine("ignore ArrayIndexOutOfBoundsException of EntryBlock");
              } catch (NumberFormatException e2) {
                LOGGER.fine("ignore NumberFormatException of EntryBlock");
              }
            }
          }
        } catch (Exception e) {
          LOGGER.log(Level.SEVERE, "convert region error...", e);
          throw new RuntimeException(e);
        }
      }
      // When only one coordinate parsed, the other copies it, so start 500 with no end gives 500
      // to 500. When neither parsed, both stay -1.
      if (start == -1) {
        start = end;
      } else if (end == -1) {
        end = start;
      }
      // The current entryID, as text, becomes the entry's identifier.
      return new BiologicalEntry(
          String.valueOf(entryID),
          chrom, start, end, name, score, strand, blocks);
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "convert region error...", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Converts the file with the current columnList and data start row and opens a SaveRegionWindow
   * for the result. If conversion throws a RuntimeException, it shows an error dialog and returns
   * false.
   */
  private boolean saveRegion() {
    Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
    ImportRegionFacade facade = new ImportRegionFacade();
    if (splitCheckBox.isSelected()) {
      // The facade lists the chromosome names, using columnList to find the chrom column. One
      // region is then built per name, and each build reads the file again.
      List<String> chromList
          = facade.getChromosomeList(file.getAbsolutePath(),
              Integer.parseInt(dataSpinModel.getValue().toString()),
              columnList);
      try {
        List<IRegion> regionList = chromList.stream().map((chromName)
            -> convertRegion(selectedOrganism.getID(), txtRegion.getText(), columnList,
            file.getAbsolutePath(), dataSpinModel.getValue(), chromName))
            .collect(Collectors.toList());
        // The save window receives the whole list of per-chromosome regions at once.
        SaveRegionWindow saveWindow = new SaveRegionWindow(window,
            regionList, null);
        saveWindow.showWindow();
      } catch (RuntimeException e) {
        JOptionPane.showMessageDialog(this.getParent(),
            "Problems occurred and abort import region list.", "Error", 0);
        return false;
      }
    } else {
      try {
        // Without splitting, a null chromName makes convertRegion take every row.
        SaveRegionWindow saveWindow = new SaveRegionWindow(window,
            convertRegion(selectedOrganism.getID(), txtRegion.getText(), columnList,
                file.getAbsolutePath(), dataSpinModel.getValue(), null));
        saveWindow.showWindow();
      } catch (RuntimeException e) {
        JOptionPane.showMessageDialog(this.getParent(),
            "Problems occurred and abort import region list.", "Error", 0);
        return false;
      }
    }
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // Next and Back start the same kind of worker, which records which button started it. The
    // mouse interceptor covers the dialog until the worker's done method hides it.
    if (cmd.equals("Next")) {
      FrameworkComponentUtilities.showMouseInterceptor(this);
      SwingWorker<Object, Object> worker = new ImportRegionWorker((JButton) e
          .getSource());
      worker.execute();
    } else if (cmd.equals("Prev")) {
      FrameworkComponentUtilities.showMouseInterceptor(this);
      SwingWorker<Object, Object> worker = new ImportRegionWorker((JButton) e
          .getSource());
      worker.execute();
    }
    // Select File has no action command, so it is matched by its source. The chooser offers
    // filters for txt, gff and bed files.
    if (e.getSource() == selectButton) {
      AdvancedFileChooser fileChooser = new AdvancedFileChooser();
      FileFilter filter1 = new FileNameExtensionFilter(
          "custom defined format(*.txt)", "txt");
      FileFilter filter2 = new FileNameExtensionFilter(
          "general feature format(*.gff)", "gff");
      FileFilter filter3 = new FileNameExtensionFilter(
          "browser extensible data(*.bed)", "bed");
      fileChooser.addChoosableFileFilter(filter1);
      fileChooser.addChoosableFileFilter(filter2);
      fileChooser.addChoosableFileFilter(filter3);
      if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File fChosen = fileChooser.getSelectedFile();
        String name = fChosen.getName();
        if (!name.endsWith(".txt")) {
          fChosen = new File(fChosen.getParentFile(), name);
        }
        displayFilePath.setText(fChosen.getAbsolutePath());
        file = fChosen;
        nextButton.setEnabled(true);
      }
    }

  }

  /**
   * Reloads tableData into the table model with column identifiers for the selected format and
   * resets the spinners. For BED and GFF the header spinner is disabled and both rows are set to
   * 1. For Custom, row 1 is the header and data starts at row 2.
   */
  private void changeColumnHeader() {
    if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
      // The model keeps as many columns as there are identifiers, twelve for BED and nine for GFF.
      // Cells beyond that count are not shown.
      tableModel.setDataVector(tableData, BED_COLUMNS);
      headerSpinButton.setEnabled(false);
      headerSpinModel.setValue(1);
      dataSpinModel.setValue(1);
      dataSpinModel.setMinimum(1);
      mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      mainTable.setModel(tableModel);
      resizeColumn(mainTable);
    } else if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
      tableModel.setDataVector(tableData, GFF_COLUMNS);
      headerSpinButton.setEnabled(false);
      headerSpinModel.setValue(1);
      dataSpinModel.setValue(1);
      dataSpinModel.setMinimum(1);
      mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      mainTable.setModel(tableModel);
      resizeColumn(mainTable);
    } else if (formatComboBox.getSelectedItem().equals("Custom")) {
      // getCustomHeader needs file to be set. Its result is kept only when tableData is null.
      // Otherwise blank identifiers are made, one per cell of the widest row, so rows of 3, 5 and
      // 4 cells give five blank columns.
      Object[] columnIdentifiers = getCustomHeader();
      if (tableData != null) {
        int maxColumn = 0;
        for (Object[] aTableData : tableData) {
          if (maxColumn < aTableData.length) {
            maxColumn = aTableData.length;
          }
        }
        columnIdentifiers = new Object[maxColumn];
        for (int i = 0; i < maxColumn; i++) {
          columnIdentifiers[i] = "";
        }
      } else {
        LOGGER.info("file data is null.");
      }
      tableModel.setDataVector(tableData, columnIdentifiers);
      headerSpinButton.setEnabled(true);
      headerSpinModel.setValue(1);
      dataSpinModel.setValue(2);
      if (customTable == null) {
        customTable = new CustomTable(tableModel);
      }
      customTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      customTable.setModel(tableModel);
      resizeColumn(customTable);
    }
  }

  /**
   * Asks the facade for the cells of the file line named by the header spinner, counting from 1.
   */
  private Object[] getCustomHeader() {

    ImportRegionFacade facade = new ImportRegionFacade();
    return facade.getHeader(file.getAbsolutePath(),
        Integer.parseInt(headerSpinModel.getValue().toString()));
  }

  /**
   * Method for setting the ComboBox data.<br>
   */
  private void setComboBoxData() {
    // Entry 0 of each combo box is blank, so choosing nothing means index 0. Header cell i goes to
    // entry i + 1, and a null or empty cell leaves a null entry so that the positions still line
    // up with the columns.
    if (tableModel.getRowCount() > 0) {
      Integer row
          = (Integer) headerSpinModel.getValue();
      if (row > 0) {
        String[] columns = new String[tableModel.getColumnCount() + 1];
        columns[0] = "";
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
          if (tableModel.getValueAt(row - 1, i) != null && !tableModel.getValueAt(row - 1, i).equals("")) {
            columns[i + 1] = tableModel.getValueAt(row - 1, i).toString();
          }
        }
        JComboBox[] comboBoxes = {chromComboBox, chromStartComboBox, chromEndComboBox,
          strandComboBox, scoreComboBox};
        for (JComboBox<String> comboBox : comboBoxes) {
          // Each combo box gets its own model over the same array, so the selections stay
          // independent. Any earlier selection is lost.
          comboBox.setModel(new DefaultComboBoxModel<>(columns));
        }
      }
    }
  }

  /**
   * This method is File object setter.
   *
   * @param file importing file
   */
  public void setFile(File file) {
    // A null file is ignored. Otherwise the region name is proposed from the file name up to its
    // first dot, so sample.v2.bed gives sample. A name with no dot, or one that starts with a dot,
    // is used whole.
    if (file == null) {
      return;
    }
    this.file = file;
    String filePath = file.getAbsolutePath();
    displayFilePath.setText(filePath);
    String fileName = file.getName();
    int p = fileName.indexOf(".");
    String platformName;
    if (0 < p) {
      platformName = fileName.substring(0, p);
    } else {
      platformName = fileName;
    }
    txtRegion.setText(platformName);
    txtRegion.selectAll();
    nextButton.setEnabled(true);
  }

  /**
   * This class is ImportRegionWorker SwingWorker.
   */
  private class ImportRegionWorker extends SwingWorker<Object, Object> {

    /**
     * Button that started the worker. done compares against it to decide whether to go forward or
     * back.
     */
    private final Component component;
    Component[] components = {selectButton, nextButton, prevButton,
      helpButton, cancelButton};
    /**
     * Enabled states saved before every button is disabled. done restores them by name.
     */
    private final Map<String, Boolean> buttonMap = new HashMap<>();
    private int displayEntry;

    public ImportRegionWorker(Component comp) {
      super();
      component = comp;
      // Adds a running marker to the title, and done puts FRAME_TITLE back.
      ImportRegion.this.setTitle(ImportRegion.this.getTitle() + " Running...");
      buttonMap.put("selectButton", selectButton.isEnabled());
      buttonMap.put("nextButton", nextButton.isEnabled());
      buttonMap.put("prevButton", prevButton.isEnabled());
      buttonMap.put("helpButton", helpButton.isEnabled());
      buttonMap.put("cancelButton", cancelButton.isEnabled());
      for (Component c : components) {
        c.setEnabled(false);
      }
    }

    @Override
    protected Object doInBackground() throws Exception {
      return null;
    }

    @Override
    protected void done() {
      // Step index read from the hidden label: 0 is file and name, 1 is table definition, 2 is
      // summary.
      int card = Integer.parseInt(hiddenLabel.getText());
      LOGGER.fine("card=" + card);
      if (component.equals(nextButton)) {
        boolean result = true;
        if (card == 0) {
          // Step one refuses names ending in gz and files that do not exist before it loads the
          // preview.
          if (file.getName().endsWith("gz")) {
            JOptionPane.showMessageDialog(getParent(),
                "GZ file can not import."
                + " Please import after extracting file.",
                "Unsupported file", JOptionPane.WARNING_MESSAGE);
            result = false;
          } else if (!file.exists()) {
            JOptionPane.showMessageDialog(getParent(),
                "The file does not exist. Please confirm importing file.",
                "File does not exists", JOptionPane.WARNING_MESSAGE);
            result = false;
          } else {
            result = checkInputParameters();
          }
        } else if (card == 1) {
          // Step two checks the data start row, prepares saveData and validates the Custom
          // mapping. Finish replaces Next and the summary is built only when every check passes.
          ImportRegionFacade facade = new ImportRegionFacade();
          saveData = null;
          if (!dataCheck()) {
            JOptionPane.showMessageDialog(getParent(),
                "Please select the first row of the table properly.",
                "Row Selection Error", JOptionPane.WARNING_MESSAGE);
            result = false;
          }
          if (result) {
            if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
              try {
                // GFF rows are converted by the facade from the data start row on. A bad number
                // and any other runtime failure both keep the wizard on this step.
                saveData = facade.convertToBED(tableData, Integer
                    .parseInt(dataSpinModel.getValue().toString()));
              } catch (NumberFormatException e1) {
                JOptionPane.showMessageDialog(getParent(),
                    "Please select the first row of the table properly.",
                    "Row Selection Error", JOptionPane.WARNING_MESSAGE);
                result = false;
              } catch (RuntimeException e2) {
                JOptionPane.showMessageDialog(getParent(),
                    "Problems occurred and abort import region list.", "Error",
                    0);
                result = false;
              }
            } else {
              saveData = tableData;
            }
          }
          if (result && formatComboBox.getSelectedItem().equals(CUSTOM_FORMAT)) {
            result = comboCheck();
          }
          if (result) {
            nextButton.setText("Finish");
            displayResult();
          }
        } else if (card == 2) {
          // Finish saves and disposes the dialog. result stays true, so the counter below still
          // advances.
          saveRegion();
          ImportRegion.this.setVisible(false);
          saveData = null;
          tableData = null;
          dispose();
        }
        // Only a step that passes moves the card forward and enables Back.
        if (result) {
          card++;
          basePanel1Layout.next(upperPanel);
          hiddenLabel.setText(String.valueOf(card));
          prevButton.setEnabled(true);
        }
      } else if (component.equals(prevButton)) {
        // Going back never re-validates. Returning to the first card also sets both spinners to 0.
        if (card > 0) {
          basePanel1Layout.previous(upperPanel);
          card--;
          hiddenLabel.setText(String.valueOf(card));
          nextButton.setText("Next >");
          if (card == 0) {
            prevButton.setEnabled(false);
            headerSpinButton.setValue(0);
            dataSpinButton.setValue(0);
          }
        } else {
          prevButton.setEnabled(false);
        }
      } else if (component.equals(cancelButton)) {
      } else if (component.equals(helpButton)) {
      }
      ImportRegion.this.setTitle(FRAME_TITLE);
      // Restores the states saved in the constructor. Back is then set from the final card and is
      // enabled on every card after the first.
      selectButton.setEnabled(buttonMap.get("selectButton"));
      nextButton.setEnabled(buttonMap.get("nextButton"));
      prevButton.setEnabled(buttonMap.get("prevButton"));
      helpButton.setEnabled(buttonMap.get("helpButton"));
      cancelButton.setEnabled(buttonMap.get("cancelButton"));
      if (card > 0) {
        prevButton.setEnabled(true);
      } else {
        prevButton.setEnabled(false);
      }
      FrameworkComponentUtilities.hideMouseInterceptor();
    }

    /**
     * Validates step one and loads the preview. It rejects an empty region name or one already
     * used for the selected organism, reads the display rows, counts entries, picks the format
     * from the extension and bounds the spinners by the preview row count.
     */
    private boolean checkInputParameters() {
      final String PART_OF_DATA = "A part of data is not displayed.";
      Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
      ImportRegionFacade facade = new ImportRegionFacade();
      if (txtRegion.getText() == null) {
        JOptionPane.showMessageDialog(upperPanel,
            "Region name is blank. Please input region name.",
            "Input region name", JOptionPane.WARNING_MESSAGE);
        return false;
      } else {
        if (txtRegion.getText().length() == 0) {
          JOptionPane.showMessageDialog(upperPanel,
              "Region name is blank. Please input region name.",
              "Input region name", JOptionPane.WARNING_MESSAGE);
          return false;
        }
      }
      // If specified region name already exists, give up.
      if (facade.isRegionNameExists(txtRegion.getText(), selectedOrganism.getID())) {
        JOptionPane
            .showMessageDialog(
                upperPanel,
                txtRegion.getText()
                + " already exists.",
                "Change region name",
                JOptionPane.WARNING_MESSAGE);
        return false;
      }
      // get the file data
      try {
        String path = file.getAbsolutePath();
        // For a gz name the preview path points into the temporary folder, under the file name
        // with every gz removed.
        if (file.getName().endsWith("gz")) {
          try {
            GzUtils.extractGz(file.getAbsolutePath());
            System.gc();
          } catch (IOException e) {
            LOGGER.log(Level.WARNING, "util.extractGz failed.", e);
            return false;
          }
          path = IOUtils.FOLDER_TEMPORARY + file.getName().replace("gz", "");
        }
        tableData = facade.getDisplayData(path);
        if (tableData.length > 0) {
          // The count uses the original file path and the current data start value.
          entryCnt = facade.getEntryCount(file.getAbsolutePath(),
              Integer.parseInt(dataSpinModel.getValue().toString()));
          displayEntry = facade.getDisplayEntry();
          // A positive display-entry value from the facade means the preview holds only part of
          // the file, so the red notice is shown.
          if (displayEntry > 0) {
            displayThreshold.setText(PART_OF_DATA);
            displayThreshold.setVisible(true);
          } else {
            displayThreshold.setText("");
            displayThreshold.setVisible(false);
          }
        } else {
          JOptionPane.showMessageDialog(upperPanel,
              "\"" + path + "\" is empty.", "Error", 2);
          return false;
        }
      } catch (OutOfMemoryError e) {
        OutOfMemoryErrorDialog.showDialog(
            ImportRegion.this,
            "There is not enough memory to open this file.");
        LOGGER.log(Level.WARNING, "getRegionData failed.", e);
        return false;
      }
      // The extension sets the starting format: .bed gives BED, .gff gives GFF and anything else
      // gives Custom.
      if (file.getName().endsWith("bed")) {
        formatComboBoxModel.setSelectedItem(BED_FORMAT);
      } else if (file.getName().endsWith("gff")) {
        formatComboBoxModel.setSelectedItem(GFF_FORMAT);
      } else {
        formatComboBoxModel.setSelectedItem(CUSTOM_FORMAT);
      }

      // Called here explicitly because the combo box fires its listener only when the selected
      // item actually changes.
      changeColumnHeader();

      if (tableModel != null) {
        if (tableModel.getRowCount() <= 0 && tableModel.getColumnCount() <= 0) {
          LOGGER.warning("spin set is failed.");
        } else {
          // Both spinners are bounded by the preview row count. For Custom, data start begins at
          // row 2 because row 1 is taken as the header.
          headerSpinModel.setMaximum(tableModel.getRowCount());
          headerSpinModel.setMinimum(1);
          headerSpinModel.setStepSize(1);
          headerSpinModel.setValue(1);
          if (formatComboBoxModel.getSelectedItem().equals(CUSTOM_FORMAT)) {
            dataSpinModel.setMaximum(tableModel.getRowCount());
            dataSpinModel.setMinimum(2);
            dataSpinModel.setStepSize(1);
            dataSpinModel.setValue(2);
          } else {
            dataSpinModel.setMaximum(tableModel.getRowCount());
            dataSpinModel.setMinimum(1);
            dataSpinModel.setStepSize(1);
            dataSpinModel.setValue(1);
          }
        }
      } else {
        LOGGER.warning("tableModel is null.");
      }
      return true;
    }

    /**
     * Validates the Custom mapping. Chrom must be chosen, at least one of start and end must be
     * chosen, start and end must differ, and no column may serve two fields. For example, chrom
     * and strand both at index 2 fail the duplicate test, while fields left blank pass because
     * index 0 is skipped.
     */
    private boolean comboCheck() {
      JComboBox[] comboBoxes = {chromComboBox};
      JComboBox[] comboDuplicate = {chromComboBox, chromStartComboBox,
        chromEndComboBox, strandComboBox, scoreComboBox};
      BitSet indexSet = new BitSet(comboBoxes.length);
      BitSet indexDuplicate = new BitSet(comboDuplicate.length);
      for (JComboBox comboBox : comboBoxes) {
        int index = comboBox.getSelectedIndex();
        if (index <= 0) {
          JOptionPane
              .showMessageDialog(
                  upperPanel,
                  "There is a column"
                  + " that has not been selected. ",
                  "Chromosome Selection Error",
                  JOptionPane.WARNING_MESSAGE);
          return false;
        } else {
          indexSet.set(index);
        }
      }

      Integer startIndex = chromStartComboBox.getSelectedIndex(),
          endIndex = chromEndComboBox.getSelectedIndex();
      if (startIndex.equals(0) && endIndex.equals(0)) {
        JOptionPane
            .showMessageDialog(
                upperPanel,
                "Chrom Start or Chrom End column has not been selected. ",
                "Chromosome Selection Error", JOptionPane.WARNING_MESSAGE);
        return false;
      }
      // Both indexes being 0 was rejected above, so equal indexes here mean both name the same
      // column.
      if (startIndex.equals(endIndex)) {
        JOptionPane
            .showMessageDialog(
                upperPanel,
                "Chromosome's columns are duplicate. ",
                "Chromosome Selection Error", JOptionPane.WARNING_MESSAGE);
        return false;
      }
      for (JComboBox comboBox : comboDuplicate) {
        int index = comboBox.getSelectedIndex();
        if (index > 0) {
          if (indexDuplicate.get(index)) {
            JOptionPane.showMessageDialog(
                upperPanel,
                "Chromosome's columns are duplicate. ",
                "Chromosome Selection Error", JOptionPane.WARNING_MESSAGE);
            return false;
          } else {
            indexDuplicate.set(index);
          }
        }
      }
      return true;
    }

    /**
     * Checks the row at the data start spinner. It must exist and be non-empty, with at least 3
     * cells for BED and 5 for GFF, while Custom only needs a non-empty row. For example, data
     * start 4 with three preview rows fails.
     */
    private boolean dataCheck() {
      boolean result = true;
      final int BED_CHROM_END_INDEX = 3;
      final int GFF_CHROM_END_INDEX = 5;
      int index = Integer.parseInt(
          dataSpinModel.getValue().toString()) - 1;
      if (tableData.length <= index) {
        return false;
      }
      Object[] record = tableData[index];
      if (record.length > 0) {
        if (formatComboBox.getSelectedItem().equals(BED_FORMAT)) {
          if (record.length < BED_CHROM_END_INDEX) {
            result = false;
          }
        } else if (formatComboBox.getSelectedItem().equals(GFF_FORMAT)) {
          if (record.length < GFF_CHROM_END_INDEX) {
            result = false;
          }
        }
      } else {
        result = false;
      }
      return result;
    }
  }

  /**
   * This class is ColoredTableCellRenderer for BED and GFF.
   */
  private class ColoredTableCellRenderer extends DefaultTableCellRenderer {

    public ColoredTableCellRenderer() {
    }

    /**
     * Marks the data start row with the look-and-feel color under this key and paints every other
     * row black on white. This overrides the selection colors the superclass applied.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
          row, column);
      Integer dataRow
          = (Integer) dataSpinModel.getValue();
      if (row == dataRow - 1) {
        setForeground(Color.BLACK);
        setBackground(UIManager.getColor("subio.tableRowDataRecordColor"));
      } else {
        setBackground(Color.white);
        setForeground(Color.black);
      }
      return this;
    }
  }

  /**
   * This class is ColoredTableCellRenderer for Custom.
   */
  private class CustomTableCellRenderer extends DefaultTableCellRenderer {
    public CustomTableCellRenderer() {
    }

    /**
     * The header row is checked first, so if the header and data rows were the same, the header
     * color would show.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
          row, column);

      Integer headerRow
          = (Integer) headerSpinModel.getValue();
      Integer dataRow
          = (Integer) dataSpinModel.getValue();
      if (row == headerRow - 1) {
        setForeground(Color.BLACK);
        setBackground(UIManager.getColor("subio.tableRowHeaderRecordColor"));
      } else if (row == dataRow - 1) {
        setForeground(Color.BLACK);
        setBackground(UIManager.getColor("subio.tableRowDataRecordColor"));
      } else {
        setBackground(Color.white);
        setForeground(Color.black);
      }
      return this;
    }
  }

  /**
   * This class is UnSortableTable JTable.
   */
  private class UnSortableTable extends JTable {

    /**
     * Columns cannot be dragged, so view order always matches model order, which the positional
     * lookups in columnList rely on. Only one row can be selected at a time.
     */
    private UnSortableTable(DefaultTableModel model) {
      super(model);
      this.getTableHeader().setReorderingAllowed(false);
      this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.addMouseListener(new java.awt.event.MouseAdapter() {
        @Override
        public void mouseClicked(java.awt.event.MouseEvent e) {
          int row = ((JTable) e.getSource()).getSelectedRow();
          // A double click makes the clicked row the data start, turning the 0-based row into the
          // 1-based spinner value.
          if (row > -1 && e.getClickCount() == 2) {
            dataSpinModel.setValue(row + 1);
          }
        }
      });
      ColoredTableCellRenderer redRenderer = new ColoredTableCellRenderer();
      setDefaultRenderer(Object.class, redRenderer);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      // All preview cells are read-only.
      return false;
    }
  }

  /**
   * This class is CustomTable JTable.
   */
  private class CustomTable extends UnSortableTable {
    /**
     * Both the parent's double-click listener and this one run, the parent's first. The parent
     * sets data start to the clicked row, then this one sets the header to that row and data start
     * to the next. Double-clicking the fifth row therefore gives header 5 and data 6. The last row
     * is excluded here so that a data row always follows the header.
     */
    private CustomTable(DefaultTableModel model) {
      super(model);
      this.getTableHeader().setReorderingAllowed(false);
      this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.addMouseListener(new java.awt.event.MouseAdapter() {
        @Override
        public void mouseClicked(java.awt.event.MouseEvent e) {
          int row = ((JTable) e.getSource()).getSelectedRow();
          if (row > -1 && row < getRowCount() - 1 && e.getClickCount() == 2) {
            headerSpinModel.setValue(row + 1);
            dataSpinModel.setValue(row + 2);
          }
        }
      });
      CustomTableCellRenderer redRenderer = new CustomTableCellRenderer();
      // Replaces the parent's renderer so both the header row and the data row are marked.
      setDefaultRenderer(Object.class, redRenderer);

    }
  }
}
