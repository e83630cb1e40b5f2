/*
 * Shows a modal dialog listing child platforms, one per row, where the name in the first column is
 * fixed and the two flag columns can be edited. The caller hands over a shared map with
 * setPlatformDetail and then a table model with setPlatform. setPlatform fills that map with one
 * PlatformDetail per row, keyed by the platform ID that the facade looks up from the row's name
 * and the organism selected when the dialog was built. When the window closes, WindowCloseListener
 * reads the edited flags back into those same map entries, so the caller sees the choices through
 * its own map.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.model.Organism;

public class MergePlatformOptions extends JDialog {

  private static final Logger LOGGER = Logger.getLogger(MergePlatformWizard.class.getName());
  private final String FRAME_TITLE = "Merge Platform (Advanced Options)";
  private final Dimension BUTTON_SIZE = new Dimension(100, 25);
  private final Border EMPTY_BORDER = new EmptyBorder(5, 5, 5, 5);
  private final MergePlatformFacade facade = new MergePlatformFacade();

  private JButton closeButton;
  private ChildTable childTable;
  private Map<String, PlatformDetail> platformList;
  private Organism selectedOrganism;

  /**
   * Opens the dialog on its own, with no owner, on the event dispatch thread and in the system
   * look and feel.
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> {
      try {
        UIManager.getInstalledLookAndFeels();
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        e.printStackTrace();
      }
      MergePlatformOptions window = new MergePlatformOptions(null);
      window.setLocationRelativeTo(null);
      window.setVisible(true);
    });
  }

  /**
   * Must be called before setPlatform, since setPlatform and the close listener put into and read
   * from this map.
   */
  public void setPlatformDetail(Map<String, PlatformDetail> map) {
    platformList = map;
  }

  public void setPlatform(DefaultTableModel childTableModel) {
    childTable.setModel(childTableModel);
    for (int i = 0; i < childTableModel.getRowCount(); i++) {
      // Column 0 holds the platform name. The ID comes from that name plus the organism ID, and
      // the close listener rebuilds the same key the same way. If two rows give the same ID, the
      // later row replaces the earlier one in the map.
      String id = facade.getPlatformID(childTableModel.getValueAt(i, 0).toString(), selectedOrganism.getID());
      // Columns 1 and 2 are read as text and parsed, so only text equal to "true", ignoring case,
      // gives true. For example, "TRUE" gives true, while "yes" or "1" gives false.
      PlatformDetail detail = new PlatformDetail(id, childTableModel.getValueAt(i, 0).toString(), Boolean.parseBoolean(childTableModel.getValueAt(i, 1).toString()), Boolean.parseBoolean(childTableModel.getValueAt(i, 2).toString()));
      platformList.put(id, detail);
    }
  }

  public MergePlatformOptions(JFrame frame) {
    // DOCUMENT_MODAL blocks input to the owner frame's window tree while the dialog is open.
    super(frame, Dialog.ModalityType.DOCUMENT_MODAL);
    initialize();
  }

  private void initialize() {
    // The organism is read only once, at construction, so later changes to the global selection do
    // not change the IDs used by this dialog.
    selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();

    try {
      BorderLayout thisLayout = new BorderLayout();
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      setTitle(FRAME_TITLE);
      getContentPane().setLayout(thisLayout);
      {
        Container container = getContentPane();
        ((JComponent) container).setBorder(EMPTY_BORDER);
        {
          container.setLayout(new BorderLayout());
          {
            JPanel upperPanel = new JPanel();
            container.add(upperPanel, BorderLayout.CENTER);
            CardLayout basePanel1Layout = new CardLayout();
            upperPanel.setLayout(basePanel1Layout);
            {
              JPanel newPlatformWizard1 = new JPanel();
              upperPanel.add(newPlatformWizard1, "Center");
              newPlatformWizard1.setLayout(new BorderLayout());
              {
                JPanel centerPanel1 = new JPanel();
                newPlatformWizard1.add(centerPanel1, BorderLayout.CENTER);
                BorderLayout backPanel1_2Layout = new BorderLayout();
                centerPanel1.setLayout(backPanel1_2Layout);
                {
                  JLabel label = new JLabel("Import if their names are different from the PARENT platform.");
                  label.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
                  centerPanel1.add(label, BorderLayout.NORTH);
                }
                {
                  JScrollPane displayScrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                  centerPanel1.add(displayScrollPane, BorderLayout.CENTER);
                  {
                    childTable = new ChildTable();
                    displayScrollPane.setViewportView(childTable);
                    // The preferred viewport size comes from the table's column width and row
                    // count at this moment, which is before setPlatform supplies any rows.
                    childTable.setPreferredScrollableViewportSize(new Dimension(childTable.getColumnModel().getTotalColumnWidth(), childTable.getRowCount() * childTable.getRowHeight()));
                  }
                }
              }
            }
          }
          {
            JPanel lowerPanel = new JPanel();
            container.add(lowerPanel, BorderLayout.SOUTH);
            FlowLayout basePanel2Layout = new FlowLayout();
            lowerPanel.setLayout(basePanel2Layout);
            {
              lowerPanel.add(Box.createHorizontalGlue());
              closeButton = new JButton("Close");
              lowerPanel.add(closeButton);
              closeButton.setActionCommand("Cancel");
              closeButton.setPreferredSize(BUTTON_SIZE);
              // dispose ends up firing windowClosed, so closing with this button also writes the
              // edits back into the map.
              closeButton.addActionListener(evt -> {
                setVisible(false);
                dispose();
              });
            }
          }
        }
      }

      addWindowListener(new WindowCloseListener());
      pack();
      // Runs after pack, so the dialog always opens at 500 by 405 rather than at its packed size.
      setSize(500, 405);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Holds the import choices for one platform. The columns and measurements flags start from table
   * columns 1 and 2 and are updated on close.
   */
  class PlatformDetail {

    String platformID, platformName;
    Boolean columns, measurements;

    private PlatformDetail(String id, String name, Boolean columns, Boolean measurements) {
      this.platformID = id;
      this.platformName = name;
      this.columns = columns;
      this.measurements = measurements;
    }

    public String getPlatformID() {
      return platformID;
    }

    public String getPlatformName() {
      return platformName;
    }

    public Boolean isColumns() {
      return columns;
    }

    public Boolean isMeasurements() {
      return measurements;
    }

    public void setMeasurements(Boolean measurements) {
      this.measurements = measurements;
    }

    public void setColumns(Boolean columns) {
      this.columns = columns;
    }
  }

  private class ChildTable extends DefaultTable {

    // コンストラクタ
    private ChildTable() {
      JTableHeader th = getTableHeader();
      // Turning off reordering keeps view column indices equal to model indices, and the close
      // listener relies on that when it reads columns 1 and 2 by number.
      th.setReorderingAllowed(false);
      setRowSelectionAllowed(true);
      setColumnSelectionAllowed(false);
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      // Only the name column is read-only. The flag columns and any extra columns can be edited.
      if (column != 0) {
        return true;
      } else {
        return false;
      }
    }
  }

  private class WindowCloseListener extends WindowAdapter {

    @Override
    public void windowClosed(WindowEvent e) {
      for(int i = 0; i < childTable.getRowCount(); i++) {
        String id = facade.getPlatformID(childTable.getValueAt(i, 0).toString(), selectedOrganism.getID());
        // This finds the entry that setPlatform stored under the same ID, so each row's name must
        // still map to an existing key.
        PlatformDetail detail = platformList.get(id);
        // Here the cell is cast straight to Boolean, so columns 1 and 2 must hold Boolean values,
        // whereas setPlatform parsed the same cells from their text.
        detail.setColumns((Boolean)childTable.getValueAt(i, 1));
        detail.setMeasurements((Boolean)childTable.getValueAt(i, 2));
      }
    }
  }
}
