/*
 * Shows a document-modal dialog for editing one table, fetched from an IEditFacade by ID, and
 * saving it back. Rows feed an undoable table model whose edits flow into a compound undo manager.
 * A collapsible side panel holds copies of the column definitions, and its rename, reorder and
 * visibility events are replayed onto the table through resetColumns. columnList is kept in the
 * table's view column order, so view indices serve directly as list indices. Cut, paste, clear,
 * repeat and the column operations wrap their changes in nested compound edits so each undoes in
 * one step, and OK validates names before handing a copy of the view to the facade.
 */
package jp.elvera.ui.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.CompoundUndoManager;
import jp.elvera.framework.ui.ExcelLikeTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.framework.ui.LookupWizard;
import jp.elvera.framework.ui.Lookupable;
import jp.elvera.framework.ui.UndoableTableModel;
import jp.elvera.framework.ui.event.DisclosureEvent;
import jp.elvera.framework.ui.event.DisclosureListener;
import jp.elvera.ui.biologicaltables.EditBiologicalTableFacade;
import jp.elvera.ui.datamanager.windows.IEditFacade;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Implements Lookupable so a LookupWizard can read columns from this window and fill them, and
 * FindReplaceable so the find/replace panel can drive searches and replacements on the table.
 */
public class EditWindow extends JDialog implements Lookupable, FindReplaceable {
  private static final Logger LOGGER = Logger.getLogger(EditWindow.class.getName());  
  /**
   * Padding applied to every toolbar button by setButtonParameters.
   */
  private final Border border = BorderFactory.createEmptyBorder(5,5,5,5);
  
  private final JPanel mainPanel;
  private final JScrollPane innerPane;
  private final FindReplacePanel findReplacePanel;

  private final IEditFacade facade;
  private final ExcelLikeTable table;
  private final UndoableTableModel tableModel;
  private final CompoundUndoManager undoManager;
  /**
   * Nesting depth of beginCompoundEdit/endCompoundEdit calls; only the outermost pair opens and
   * closes a compound edit in undoManager.
   */
  private int compoundEditCount = 0;
  
  private final EditableHeaderColumns headerColumns;
  /**
   * Prefix and counter for the IDs of columns created in this window: the first gets ADDED0, the
   * next ADDED1, and so on. The counter only grows, so an ID is not handed out twice even after an
   * undo or a deletion.
   */
  private final String ADDED_COLUMN_ID = "ADDED";
  private int added_counter = 0;
  /**
   * Column definitions in the table's current view order. Each entry's selected flag decides
   * whether resetColumns shows the column at 75 px or collapses it to zero width, and indices into
   * this list are used as view column indices throughout.
   */
  private final java.util.List<SelectableColumnModel> columnList;
  
  private final ToolBar toolBar;
  private final String ID;  
  
  private final JButton okButton;
  private final String TOOLTIP_OK_BUTTON_ENABLED = "Submit changes";  
  private final String TOOLTIP_OK_BUTTON_DISABLED = "There are no changes";  
  
  /**
   * OK is enabled while edited or columnStatusChanged is true; updated records a successful save
   * for the caller to read.
   */
  private boolean columnStatusChanged;
  private boolean edited;  
  private boolean updated;
  
  /**
   * Row count of the saved table, set only after a successful save and 0 until then.
   */
  private int measurementCount;
  private static final int EXCERPTED_THRESHOLD = 100;  
  
  public EditWindow(Frame owner, String title, String ID, IEditFacade facade) {
    // With DOCUMENT_MODAL, the caller's setVisible(true) does not return until the dialog is
    // hidden, so isUpdated and getMeasurementCount can be read right after it.
    super(owner, title, ModalityType.DOCUMENT_MODAL);
    this.facade = facade;
    this.ID = ID;    
    
    columnStatusChanged = false;
    edited = false;
    updated = false;
    
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    Container container = getContentPane();
    ((JComponent)container).setBorder(new EmptyBorder(5, 5, 5, 8));
    container.setLayout(new BorderLayout());
    
    mainPanel = new JPanel(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
    
    JPanel innerPanel= new JPanel(new BorderLayout());
    mainPanel.add(innerPanel, BorderLayout.CENTER);
    innerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    
    // initialize UndoManger
    undoManager = new CompoundUndoManager() {
      @Override
      public void undoableEditHappened(UndoableEditEvent e) {
        super.undoableEditHappened(e);
        toolBar.setUndoEnable(e.getEdit().canUndo());
        toolBar.setRedoEnable(e.getEdit().canRedo());
        setEdited(e.getEdit().canUndo());
      }
      @Override
      public void undo() {
        super.undo();
        setEdited(canUndo());
      }
      @Override
      public void redo() {
        super.redo();
        setEdited(canUndo());
      }
    };
    
    // getting Columns
    columnList = getSelectableColumnHasList();
    
    // mark the first column as selected
    if (columnList.size() > 0 ){
      // The first column is forced visible, whatever flag the facade reported for it.
      columnList.get(0).setSelected(true);
    }
    
    // getting table data
    SelectableColumnModel[] tableHeaders = new SelectableColumnModel[columnList.size()];
    // The header array is built in columnList order, so model column i starts out matching
    // columnList entry i.
    for (int i = 0, n = columnList.size(); i < n; ++i) {
      tableHeaders[i] = columnList.get(i);
    }

    // Raw rows are requested for the same column list, so each row is laid out in that column
    // order.
    Object[][] tableData = facade.getRawData(ID,columnList);
    LOGGER.finest("tableData.length=" + tableData.length);
    LOGGER.finest("tableData[0].length=" + (tableData.length > 0 ? tableData[0].length : 0));
    
    // Every column reports String.class, which is the class setDigitFormatSorter tests for before
    // installing its comparator, so every column gets the digit-aware sort.
    tableModel = new UndoableTableModel(tableData, tableHeaders) {
      @Override
      public Class getColumnClass(int column) {
        return String.class;
      }
    };
    // Cell edits made through the model reach undoManager as undoable edit events.
    tableModel.addUndoableEditListener(undoManager);
    table = new ExcelLikeTable(tableModel);
    table.setRowResizable(true);
    // Header dragging is off because column order is driven from the side panel and mirrored in
    // columnList; a drag would reorder the view without updating that list.
    table.getTableHeader().setReorderingAllowed(false);

    //initialize Row Sorter
    table.getRowSorter().setSortKeys(new ArrayList<RowSorter.SortKey>(){
      {
       // Initial sort is the first column ascending; setDigitFormatSorter later replaces the
       // sorter but carries these keys over.
       add(new RowSorter.SortKey(0, SortOrder.ASCENDING)); 
      }
    });     
    
    //initialize renderer
    JTableHeader tableHeader = table.getTableHeader();
    // Wraps the header's own renderer so that reserved columns are drawn grey and bold.
    tableHeader.setDefaultRenderer(new EditTableHeaderRenderer(tableHeader.getDefaultRenderer()));

    innerPane = new JScrollPane();
    innerPane.setViewportView(table);
    innerPanel.add(innerPane, BorderLayout.CENTER);

    // initialize tool bar panel
    JPanel toolBarPanel = new JPanel();
    innerPanel.add(toolBarPanel, BorderLayout.NORTH);
    toolBarPanel.setLayout(new BorderLayout());

    toolBar = new ToolBar();
    toolBarPanel.add(toolBar, BorderLayout.NORTH);

    // The panel calls back into this dialog through FindReplaceable. It starts hidden and is shown
    // by the Find toggle or the find shortcut.
    findReplacePanel = new FindReplacePanel(this);    
    findReplacePanel.setAlignmentX(0);    
    findReplacePanel.setVisible(false);
    toolBarPanel.add(findReplacePanel, BorderLayout.CENTER);

    ImageIcon openStateImageIcon = (ImageIcon)UIManager.getIcon("subio.selectColumnsOpenedIcon");
    ImageIcon closedStateImageIcon = (ImageIcon)UIManager.getIcon("subio.selectColumnsClosedIcon");
    ImageIcon selectColumnsPanelTrack = (ImageIcon)UIManager.getIcon("subio.selectColumnTabTrackIcon");
    Color selectColumnsPanelBackground = UIManager.getColor("subio.selectColumnTabBackground");
    
    // The side panel gets fresh copies of each column rather than the same objects, so it can
    // change its own entries while columnList changes only through the listener events; the two
    // sides are matched by ID.
    java.util.List<SelectableColumnModel> headerColumnList = 
        columnList.stream().
        map(column -> new SelectableColumnModel(column.getID(),column.getName(),column.isSelected())).
        collect(Collectors.toList()); 
    // Passing undoManager lets the side panel record its changes in the same undo history as the
    // cell edits.
    headerColumns = new EditableHeaderColumns(headerColumnList, undoManager);
    headerColumns.addEditableHeaderColumnListener(new EditableHeaderColumnAdapter());
    headerColumns.setPreferredSize(new Dimension(160, 160));
    HorizontalDisclosurePane selectColumnHorizontalDisclosure = new HorizontalDisclosurePane(
        openStateImageIcon.getImage(), closedStateImageIcon.getImage(),
        selectColumnsPanelTrack.getImage(), selectColumnsPanelBackground,headerColumns);   
    container.add(selectColumnHorizontalDisclosure,BorderLayout.EAST);
    
    // The table is hidden from the expanding or collapsing event until the matching expanded or
    // collapsed event, then shown again.
    selectColumnHorizontalDisclosure.addDisclosureListener(new DisclosureListener() {
      @Override
      public void disclosureExpanding(DisclosureEvent e) {
        table.setVisible(false);
      }
      @Override
      public void disclosureExpanded(DisclosureEvent e) {
        table.setVisible(true);
      }
      @Override
      public void disclosureCollapsing(DisclosureEvent e) {
        table.setVisible(false);
      }
      @Override
      public void disclosureCollapsed(DisclosureEvent e) {
        table.setVisible(true);
      }
    });    
    JPanel baseLowerPanel = new JPanel();
    container.add(baseLowerPanel,BorderLayout.SOUTH);
    
    BoxLayout baseLowerPanelLayout = new BoxLayout(baseLowerPanel, BoxLayout.X_AXIS);
    baseLowerPanel.setMaximumSize(new Dimension(785, 40));
    baseLowerPanel.setPreferredSize(new Dimension(785, 40));
    baseLowerPanel.setAlignmentX(1.0f);
    baseLowerPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));    
    baseLowerPanel.setLayout(baseLowerPanelLayout);

    JPanel baseLowerLeft = new JPanel();
    baseLowerPanel.add(baseLowerLeft);

    JPanel baseLowerRight = new JPanel();
    BoxLayout baseLowerRightLayout = new BoxLayout(baseLowerRight,
      BoxLayout.X_AXIS);
    baseLowerRight.setLayout(baseLowerRightLayout);
    baseLowerPanel.add(baseLowerRight);

    JButton helpButton = new JButton();
    helpButton.setText("Help");

    baseLowerRight.add(Box.createRigidArea(new Dimension(5, 1)));

    okButton = new JButton();
    baseLowerRight.add(okButton);
    okButton.setText("OK");    
    // Blocks mouse input over the dialog before starting the save; SaveWorker.done hides the
    // interceptor again before each of its returns.
    okButton.addActionListener( evt -> { 
      FrameworkComponentUtilities.showMouseInterceptor(this);
      SwingWorker<Object, Object> worker = new SaveWorker();
      worker.execute();      
    } );
    // OK starts disabled until changeOkButton sees an edit or a column change.
    okButton.setEnabled(false);
    okButton.setToolTipText(TOOLTIP_OK_BUTTON_DISABLED);

    baseLowerRight.add(Box.createRigidArea(new Dimension(5, 1)));
    JButton cancelButton = new JButton();
    baseLowerRight.add(cancelButton);
    cancelButton.setText("Cancel");
    // Cancel disposes the dialog without calling the facade, so every edit is dropped and updated
    // stays false.
    cancelButton.addActionListener( evt -> {
      setVisible(false);
      dispose();
    } );
    
    setSize(1024,600);    
    // Columns are laid out again once the window opens, when the viewport has its real width, so
    // resetColumns can choose between fixed widths and auto-resize.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        resetColumns(columnList);
      }        
    });
  }

  /**
   * Copies the facade's array into an ArrayList because Arrays.asList alone is fixed-size, and
   * columns are later inserted into and removed from this list.
   */
  private java.util.List<SelectableColumnModel> getSelectableColumnHasList(){
    SelectableColumnModel[] data = facade.getHeaderColumn(ID);
    return new ArrayList<SelectableColumnModel>(Arrays.asList(data));
  }  
 
  public boolean isUpdated(){
    return updated;
  }
  
  public int getMeasurementCount() {
    return measurementCount;
  }
  
  /**
   * Replays side-panel events onto the table. Side-panel entries are different objects from the
   * columnList entries, so every match is made by ID.
   */
  private class EditableHeaderColumnAdapter implements EditableHeaderColumnListener{
    @Override
    public void columnNameChanged(SelectableColumnModel column) {
      LOGGER.finest("columnNameChanged in");
      // change name in java.util.List<SelectableColumnModel> 
      for (int i = 0,n = table.getColumnCount(); i < n; ++i) {
        // Searches the view columns by ID, bounded by the table's column count, which equals the
        // size of columnList while the two stay in step. Both the identifier and the header value
        // of the matching table column are updated.
        if ((columnList.get(i).getID() != null ) && columnList.get(i).getID().equals(column.getID())) {
          columnList.get(i).setName(column.getName());
          table.getColumnModel().getColumn(i).setIdentifier(column);
          table.getColumnModel().getColumn(i).setHeaderValue(column.getName());
          LOGGER.finest("set column name = " + column.getName());
          break;
        }
      }
      table.getTableHeader().repaint();
      // A rename counts as a column change and enables OK.
      setColumnStatusChanged(true);
    }

    // change headers
    @Override
    public void orderChanged(java.util.List<SelectableColumnModel> columnDataList) {
      LOGGER.finest("orderChanged in");
      // Equal sizes mean only the order changed, so the table is reordered to the panel's order.
      // Different sizes mean the panel added or removed entries, so columnList is replaced with
      // the panel's entries first, after which the list and the panel share the same objects.
      if (columnList.size() == columnDataList.size()){
        LOGGER.finest("columnList.size() == columnDataList.size()");
        resetColumns(columnDataList);
      } else {
        LOGGER.finest("columnList.size() != columnDataList.size()");
        columnList.clear();
        columnList.addAll(columnDataList);
        resetColumns(columnList);        
      }
      setColumnStatusChanged(true);
    }

    @Override
    public void selectionChanged(java.util.List<SelectableColumnModel> columnDataList) {
      LOGGER.finest("selectionChanged in");
      resetColumns(columnDataList);
    }
  }  
  
  /**
   * Aligns the table with columnDataList. For each position i it finds the entry with the same ID
   * at position i or later in columnList, moves that view column and the list entry to i, copies
   * the visibility flag and sets the width; unmatched entries keep their place. Example:
   * columnList [A,B,C] and [C,A,B] moves C from 2 to 0, after which A and B already sit at 1 and
   * 2. Hidden columns stay in the column model at zero width, so they still count in
   * getColumnCount and are still saved.
   */
  private void resetColumns(java.util.List<SelectableColumnModel> columnDataList){
    LOGGER.finest("resetColumns in");
    TableColumnModel columnModel = table.getTableHeader().getColumnModel();
    // Auto-resize is off while the 0 and 75 px widths are set, so those widths are not
    // redistributed mid-loop; it may be switched back on below.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    int totalWidth = 0;
    for (int i = 0,n = columnDataList.size() ; i < n ; ++i ) {
      SelectableColumnModel column = columnDataList.get(i);
      boolean selected = column.isSelected();      
      for (int j = i,m = columnList.size() ; j < m ; ++j ) {
        // Fetched before moveColumn; moving only changes the position of this TableColumn object,
        // so the reference still points to the column being moved.
        TableColumn tableColumn = columnModel.getColumn(j);          
        LOGGER.finest("getColumnName =" + table.getColumnName(j));
        LOGGER.finest("columnList =" + columnList.get(j));              
          if ((columnList.get(j).getID() != null ) && columnList.get(j).getID().equals(column.getID())) { 
          table.moveColumn(j,i);
            SelectableColumnModel moveColumn = columnList.get(j);
          moveColumn.setSelected(selected);
          tableColumn.setHeaderValue(moveColumn.getName());
          columnList.remove(j);
          columnList.add(i,moveColumn);
          LOGGER.finest("moveColumn = " + moveColumn.getName() + " boolean=" + moveColumn.isSelected() +" j=" + j);

          // Zero max, min, preferred and current width with resizing off collapse the column so
          // that it cannot be dragged open; visible columns get a 15 px minimum and 75 px
          // preferred width.
          if (!selected){
            LOGGER.finest("Width = 0");
            tableColumn.setMaxWidth(0); 
            tableColumn.setMinWidth(0);           
            tableColumn.setPreferredWidth(0);
            tableColumn.setWidth(0);
            tableColumn.setResizable(false);
          } else {
            tableColumn.setMaxWidth(Integer.MAX_VALUE);
            tableColumn.setMinWidth(15);
            tableColumn.setPreferredWidth(75);
            tableColumn.setWidth(75);
            tableColumn.setResizable(true);
            totalWidth += 75;
          }
          break;
        }      
      }
    }
    // Columns are stretched to fill when the visible ones need less than the viewport, or when the
    // viewport has no width yet. Example: a 1000 px viewport with 4 visible columns needs 300 px,
    // so they stretch; 20 visible columns need 1500 px, so auto-resize stays off and the pane
    // scrolls sideways. With every column hidden, totalWidth is 0 and auto-resize stays off unless
    // the width is 0.
    if (((innerPane.getViewport().getWidth() > totalWidth) && totalWidth > 0 )|| innerPane.getViewport().getWidth() == 0){
      table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }
    // The sorter is rebuilt after every realignment so that columns added since the last call also
    // get the digit-aware comparator.
    setDigitFormatSorter();    
    table.repaint();
  }

  @Override
  public void dispose() {
    // Drops the rows held by the model before the window is released; System.gc only requests a
    // collection.
    tableModel.setDataVector(null, (java.util.Vector) null);
    System.gc();
    super.dispose();
  }
  
  /**
   * Tool bar whose buttons appear in the order they are created. Every action works on the
   * enclosing window's table, undo manager and column lists.
   */
  private class ToolBar extends JToolBar {
    private JButton undoButton;
    private JButton redoButton;
    private JButton selectAllButton;
    private JButton copyButton;
    private JButton cutButton;
    private JButton pasteButton;
    private JButton clearButton;
    private JButton repeatButton;
    private JButton lookupButton;
    private JToggleButton findButton;
    private JButton splitButton;
    private JButton addColumnButton;
    private JButton deleteColumnButton;
    private JButton addRowButton;
    private JButton deleteRowButton;
    private JTextField separatorTextField;
    private JButton countValuesButton;

    /**
     * Undo and redo start disabled; undoManager's callbacks and undo()/redo() below switch them
     * afterwards.
     */
    public ToolBar() {
      setFloatable(false);
      setFocusable(false);
      initializeToolBar();
      undoButton.setEnabled(false);
      redoButton.setEnabled(false);
      initialize();
    }

    private void initializeToolBar() {

      undoButton = new JButton(UIManager.getIcon("subio.undoIcon"));
      undoButton.setDisabledIcon(UIManager.getIcon("subio.undoDisabledIcon"));
      setButtonParameters(undoButton);
      undoButton.setToolTipText("Undo");

      redoButton = new JButton(UIManager.getIcon("subio.redoIcon"));
      redoButton.setDisabledIcon(UIManager.getIcon("subio.redoDisabledIcon"));
      setButtonParameters(redoButton);
      redoButton.setToolTipText("Redo");
      addSeparator();

      selectAllButton = new JButton(UIManager.getIcon("subio.selectAllIcon"));
      selectAllButton.setDisabledIcon(UIManager.getIcon("subio.selectAllDisabledIcon"));
      setButtonParameters(selectAllButton);      
      selectAllButton.setToolTipText("Select All");

      copyButton = new JButton(UIManager.getIcon("subio.copyIcon"));
      copyButton.setDisabledIcon(UIManager.getIcon("subio.copyDisabledIcon"));
      setButtonParameters(copyButton);
      copyButton.setToolTipText("Copy");

      cutButton = new JButton(UIManager.getIcon("subio.cutIcon"));
      cutButton.setDisabledIcon(UIManager.getIcon("subio.cutDisabledIcon"));  
      setButtonParameters(cutButton);
      cutButton.setToolTipText("Cut");

      pasteButton = new JButton(UIManager.getIcon("subio.pasteIcon"));
      pasteButton.setDisabledIcon(UIManager.getIcon("subio.pasteDisabledIcon"));       
      setButtonParameters(pasteButton);
      pasteButton.setToolTipText("Paste");
      addSeparator();

      clearButton = new JButton(UIManager.getIcon("subio.clearIcon"));
      clearButton.setDisabledIcon(UIManager.getIcon("subio.clearDisabledIcon"));
      setButtonParameters(clearButton);
      clearButton.setToolTipText("Clear");

      repeatButton = new JButton(UIManager.getIcon("subio.repeatIcon"));
      repeatButton.setDisabledIcon(UIManager.getIcon("subio.repeatDisabledIcon"));
      setButtonParameters(repeatButton);
      repeatButton.setToolTipText("Repeat");
      addSeparator();

      // Text typed here is passed to table.split as the separator, and the split button is enabled
      // only while this text is non-empty.
      separatorTextField = new JTextField();
      separatorTextField.setMaximumSize( new Dimension(25, 20) );
      separatorTextField.setPreferredSize( new Dimension(25, 20) );        
      add(separatorTextField);
      separatorTextField.setToolTipText("Separator");
      separatorTextField.addKeyListener(new SeparatorKeyAdaptor());
      
      splitButton = new JButton(UIManager.getIcon("subio.splitIcon"));
      splitButton.setDisabledIcon(UIManager.getIcon("subio.splitDisabledIcon"));
      setButtonParameters(splitButton);
      splitButton.setToolTipText("Split Column");
      // Stays disabled until SeparatorKeyAdaptor sees text in the separator field.
      splitButton.setEnabled(false);
      
      countValuesButton = new JButton(UIManager.getIcon("subio.countValuesIcon"));
      countValuesButton.setDisabledIcon(UIManager.getIcon("subio.countValuesDisabledIcon"));
      setButtonParameters(countValuesButton);      
      countValuesButton.setToolTipText("Count Values");

      lookupButton = new JButton(UIManager.getIcon("subio.lookupIcon"));
      lookupButton.setDisabledIcon(UIManager.getIcon("subio.lookupDisabledIcon"));
      setButtonParameters(lookupButton);
      lookupButton.setToolTipText("Look Up");

      findButton = new JToggleButton(UIManager.getIcon("subio.findIcon"));
      findButton.setDisabledIcon(UIManager.getIcon("subio.findDisabledIcon"));
      setButtonParameters(findButton);        
      findButton.setToolTipText("Find");
      addSeparator();

      addColumnButton = new JButton(UIManager.getIcon("subio.addColumnIcon"));
      addColumnButton.setDisabledIcon(UIManager.getIcon("subio.addColumnDisabledIcon"));
      setButtonParameters(addColumnButton);
      addColumnButton.setToolTipText("Add Column");

      deleteColumnButton = new JButton(UIManager.getIcon("subio.deleteColumnIcon"));
      deleteColumnButton.setDisabledIcon(UIManager.getIcon("subio.deleteColumnDisabledIcon"));
      setButtonParameters(deleteColumnButton);
      deleteColumnButton.setToolTipText("Delete Column");

      addRowButton = new JButton(UIManager.getIcon("subio.addRowIcon"));
      addRowButton.setDisabledIcon(UIManager.getIcon("subio.addRowDisabledIcon"));
      setButtonParameters(addRowButton);
      addRowButton.setToolTipText("Add Row");

      deleteRowButton = new JButton(UIManager.getIcon("subio.deleteRowIcon"));
      deleteRowButton.setDisabledIcon(UIManager.getIcon("subio.deleteRowDisabledIcon"));
      setButtonParameters(deleteRowButton);
      deleteRowButton.setToolTipText("Delete Row");
    }

    private void initialize() {
      installShortcuts();
    }

    /**
     * Adding the button here means call order fixes button order. Buttons are non-focusable so a
     * click leaves keyboard focus, and with it the shortcuts bound on the table, where it was.
     */
    private void setButtonParameters(AbstractButton button) {
      add(button);
      button.addActionListener(new ToolBarActionAdapter());
      button.setBorder(border);
      button.setFocusable(false);
    }

    void setUndoEnable(boolean enable) {
      undoButton.setEnabled(enable);
    }

    void setRedoEnable(boolean enable) {
      redoButton.setEnabled(enable);
    }

    /**
     * Dispatches on the identity of the source button. Each button has its own adapter instance,
     * but all of them share this chain, and Find is tested in its own check after the chain.
     */
    private class ToolBarActionAdapter implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (e.getSource() == undoButton) {
          LOGGER.finest(
            "undoButton");
          undo();
        } else if (e.getSource() == redoButton) {
          LOGGER.finest(
            "redoButton");
          redo();
        } else if (e.getSource() == selectAllButton) {
          table.selectAll();
        } else if (e.getSource() == copyButton) {
          table.copy();
        } else if (e.getSource() == cutButton) {
          cut();
        } else if (e.getSource() == pasteButton) {
          paste();
        } else if (e.getSource() == clearButton) {
          clear();
        } else if (e.getSource() == repeatButton) {
          repeat();
        } else if (e.getSource() == splitButton) {        
          // Split needs a selected column to know where the new header entries go, and does
          // nothing without one.
          int index = table.getSelectedColumn();
          if (index == -1) {
            return;
          }
          // New columns are counted from the column count before and after the split. Example: 5
          // columns before and 7 after gives two new visible entries with empty names, IDs
          // ADDED<n> and ADDED<n+1>, inserted at index+1 and index+2 in both the side panel and
          // columnList. The split and these insertions sit inside one compound edit.
          int beforeColumnCount =table.getColumnCount(); 
          beginCompoundEdit();
          String regex = separatorTextField.getText();
          table.split(regex);
          int afterColumnCount =table.getColumnCount();
          int addCount = afterColumnCount - beforeColumnCount;       
          for (int i = 0; i < addCount;++i) {
            String columnID = ADDED_COLUMN_ID + added_counter;
            ++added_counter;
            SelectableColumnModel headerColumn = new SelectableColumnModel(columnID, "", true);
            headerColumns.addColumn(headerColumn, index + 1 + i);
            SelectableColumnModel listColumn = new SelectableColumnModel(columnID, "", true);          
            columnList.add(index + 1 + i, listColumn);
          }
          endCompoundEdit();
          resetColumns(columnList);
        } else if (e.getSource() == countValuesButton) {     
          LOGGER.finest(
           "countValuesButton");
          // The new count column goes right after the rightmost selected column. Its name is "Ct.
          // " plus that column's name, made unique against all current names by
          // FrameworkUtilities.getUniqueName.
          int[] indices = table.getSelectedColumns();
          if (indices.length <= 0){
            return;
          }
          int index = NumberUtils.max(indices);         
          String tagetColumnName = columnList.get(index).getName();
          beginCompoundEdit();
          table.countValues();          
          String columnID = ADDED_COLUMN_ID + added_counter;
          ++added_counter;
          String columnName = FrameworkUtilities.getUniqueName(
              "Ct. " + tagetColumnName, 
              columnList.stream().map(SelectableColumnModel::getName).toArray(String[]::new)
              );          
          SelectableColumnModel headerColumn = new SelectableColumnModel(columnID, columnName , true);
          headerColumns.addColumn(headerColumn,index + 1);
          SelectableColumnModel listColumn = new SelectableColumnModel(columnID, columnName, true);          
          columnList.add(index + 1,listColumn);
          endCompoundEdit();          
          resetColumns(columnList);
        } else if (e.getSource() == lookupButton) {
          lookup();
        } else if (e.getSource() == addColumnButton) {
          LOGGER.finest(
            "addColumnButton");
          // With no selection the column goes after the last one. Every row gets an empty string,
          // and the column starts with an empty name, so it must be named before the save will
          // accept it.
          int index = table.getSelectedColumn();
          if (index == -1) {
            index = table.getColumnCount() - 1;
          }                    
          String columnID = ADDED_COLUMN_ID + added_counter;          
          ++added_counter;
          
          SelectableColumnModel listColumn = new SelectableColumnModel(columnID,"", true);
          SelectableColumnModel headerColumn = new SelectableColumnModel(columnID,"", true);
          // setting default value
          Object[] data = new Object[table.getRowCount()];
          for (int i = 0,n = data.length; i < n; ++i) {
            data[i] = "";
          }
          
          beginCompoundEdit();
          table.insertColumn(index+1 , listColumn.getName(),data);
          headerColumns.addColumn(headerColumn,index+1);
          columnList.add(index+1,listColumn);                    
          endCompoundEdit();
          resetColumns(columnList);
        } else if (e.getSource() == deleteColumnButton) {
          LOGGER.finest(
           "deleteColumnButton");
          // Walks from the highest selected index down to the lowest, so removing a column never
          // shifts an index still to be visited. Reserved IDs are skipped, and so are entries
          // whose selected flag is false, i.e. hidden columns. The same index is removed from
          // columnList, the side panel and the table, which relies on all three being in the same
          // order.
          int[] indices = table.getSelectedColumns();      
          beginCompoundEdit();      
          if (indices.length > 0){
            for (int i = indices[indices.length - 1]; i >= indices[0];--i){
              String columnID = columnList.get(i).getID();                
              if ( columnID.equals("MEASUREMENT_ID") || columnID.equals("ID")
                || columnID.equals("CHROM") || columnID.equals("CHROM_START")
                || columnID.equals("CHROM_END") || columnID.equals("STRAND") || columnID.equals("SCORE") || columnID.equals("NAME") 
                    || columnID.equals("BLOCK_SIZES") || columnID.equals("BLOCK_STARTS")){
                continue;
              }
              if (columnList.get(i).isSelected()){
                columnList.remove(i);
                headerColumns.removeColumn(i,i);          
                table.deleteColumn(i,i);
              }
            }
          }
          endCompoundEdit();
          resetColumns(columnList);
        } else if (e.getSource() == addRowButton) {
          // After the insert, selection moves to the row below the one selected before; with no
          // selection (-1) this becomes row 0.
          int selectedRow = table.getSelectedRow();
          int selectedColumn = table.getSelectedColumn();
          table.insertRow();
          resetColumns(columnList);
          table.changeSelection(selectedRow+1, selectedColumn, false, false);                     
        } else if (e.getSource() == deleteRowButton) {
          table.deleteRow();
          resetColumns(columnList);
        }
        // The toggle's selected state decides whether the find/replace panel is shown.
        if (e.getSource() == findButton) {
          LOGGER.finest(
            "findButton");
          if (findButton.isSelected()) {
            findReplacePanel.setVisible(true);
          } else {
            findReplacePanel.setVisible(false);
          }
        }
      }      
    }

    /**
     * cut, paste, repeat and clear each wrap one table operation in a compound edit, so the whole
     * operation undoes in a single step however many cells it touches.
     */
    private void cut() {
      beginCompoundEdit();
      table.cut();
      endCompoundEdit();
    }

    private void paste() {
      beginCompoundEdit();
      table.paste();
      endCompoundEdit();
    }

    /**
     * Opens the lookup wizard with this window as both its owner and its Lookupable source,
     * centred on the screen.
     */
    private void lookup() {
      LookupWizard lookup = new LookupWizard(EditWindow.this, EditWindow.this);
      lookup.setSize(700, 500);
      lookup.setLocationRelativeTo(null);
      lookup.setVisible(true);
    }

    private void repeat() {
      beginCompoundEdit();
      table.repeat();
      endCompoundEdit();
    }

    private void clear() {
      beginCompoundEdit();
      table.clear();
      endCompoundEdit();
    }

    /**
     * Selection is cleared before undoing, and columns are realigned afterwards because an undo
     * can add or remove columns. The button states are then read back from the manager. When there
     * is nothing to undo, the method does nothing.
     */
    private void undo() {
      if (undoManager.canUndo()) {
        table.clearSelection();
        undoManager.undo();
        resetColumns(columnList);
        undoButton.setEnabled(undoManager.canUndo());
        redoButton.setEnabled(undoManager.canRedo());
      }
    }

    /**
     * Mirror of undo() for redo, with the same clear, realign and button refresh.
     */
    private void redo() {
      if (undoManager.canRedo()) {
        table.clearSelection();
        undoManager.redo();      
        resetColumns(columnList);
        undoButton.setEnabled(undoManager.canUndo());
        redoButton.setEnabled(undoManager.canRedo());
      }
    }

    private void toggleFindPanelVisible() {
      findReplacePanel.setVisible(!findReplacePanel.isVisible());
    }
    
    /**
     * Uses the platform's menu shortcut modifier (Ctrl, or Command on Mac). Find, undo and redo go
     * through the table's focused input map. Cut, paste, Delete and repeat first drop any existing
     * keyboard action for their stroke, then are re-registered with
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they also fire while a child of the table has focus
     * and run through the compound-edit wrappers above.
     */
    private void installShortcuts() {

      //     Find
      int shortcutModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
      final KeyStroke Ctrl_F = KeyStroke.getKeyStroke(KeyEvent.VK_F, shortcutModifier , false);
      table.getInputMap().put(Ctrl_F, "Find");
      table.getActionMap().put("Find", new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          toggleFindPanelVisible();
        }
      });

      //     Undo
      final KeyStroke Ctrl_Z = KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutModifier , false);
      table.getInputMap().put(Ctrl_Z, "Undo");
      table.getActionMap().put("Undo", new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          undo();
        }
      });

      //    Redo
      final KeyStroke Ctrl_Y = KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcutModifier , false);
      table.getInputMap().put(Ctrl_Y, "Redo");
      table.getActionMap().put("Redo", new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          redo();
        }
      });

      ShortCutAdapter shortCutAdapter = new ShortCutAdapter();
      KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X,shortcutModifier, false);
      KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,shortcutModifier, false);
      KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0, false);
      KeyStroke repeat = KeyStroke.getKeyStroke(KeyEvent.VK_D, shortcutModifier, false);            

      table.unregisterKeyboardAction(cut);
      table.registerKeyboardAction(shortCutAdapter, "Cut2", cut,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      table.unregisterKeyboardAction(paste);
      table.registerKeyboardAction(shortCutAdapter, "Paste2", paste, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      table.unregisterKeyboardAction(delete);
      table.registerKeyboardAction(shortCutAdapter, "Delete2" , delete, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

      table.unregisterKeyboardAction(repeat);
      table.registerKeyboardAction(shortCutAdapter, "Repeat2", repeat, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);        
     }

    /**
     * Routes the re-registered keys by action command; the Delete key maps to clear().
     */
    private class ShortCutAdapter implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().compareTo("Paste2") == 0) {
          LOGGER.fine("Paste2");
          paste();
        }
        if (e.getActionCommand().compareTo("Delete2") == 0){
          LOGGER.fine("Delete2");
          clear();
        }
        if (e.getActionCommand().compareTo("Repeat2") == 0){
          LOGGER.fine("Repeat2");
          repeat();
        }
        if (e.getActionCommand().compareTo("Cut2") == 0) {
          LOGGER.fine("Cut2");
          cut();
        }
      }
    }
    
    /**
     * Re-evaluated on each key release, so deleting the last character disables Split again.
     */
    private class SeparatorKeyAdaptor extends KeyAdapter {
      @Override
      public void keyReleased(KeyEvent e){
        if (separatorTextField.getText().length() > 0){
          splitButton.setEnabled(true);
        } else {
          splitButton.setEnabled(false);
        }
      }
    }    
  }

  /**
   * Counted nesting means only the first begin opens a compound edit. Example: begin (0 to 1,
   * opens), begin (1 to 2), end (2 to 1), end (1 to 0, closes).
   */
  public void beginCompoundEdit() {
    if (compoundEditCount <= 0) {
      undoManager.beginCompoundEdit();
    }
    ++compoundEditCount;
  }

  /**
   * An end with no matching begin still calls endCompoundEdit, and the count is clamped back to 0
   * so it never goes negative.
   */
  public void endCompoundEdit() {
    --compoundEditCount;
    if (compoundEditCount <= 0) {
      undoManager.endCompoundEdit();
      compoundEditCount = 0;
    }
  } 
  /**
   * Builds a preview copy with headers from the columnList names and at most the first 100 rows.
   * Example: 250 rows and 4 columns give a 100 by 4 model, while 30 rows give 30 by 4. Values are
   * read by view index, so hidden columns are included and rows follow the current sort.
   */
  public DefaultTableModel getExcerptedTableModel() {
    java.util.List<String> headers = 
        columnList.stream().
        map(SelectableColumnModel::getName).collect(Collectors.toList()); 
    int rowCount = table.getRowCount();
    if (rowCount > 100){
      rowCount = 100;
    }
    Object[][] data = new Object[rowCount][headers.size()];
    int column = 0;
    for (int i = 0, n = columnList.size() ; i < n; ++i) {
      for (int j = 0; j < rowCount; ++j) {
        data[j][column] = table.getValueAt(j,i);  
      }
      ++column;
    }
    DefaultTableModel excerptedModel = new DefaultTableModel();
    excerptedModel.setDataVector(data, headers.toArray(new String[headers.size()]));
    return excerptedModel;
  }
  
  /**
   * Returns every row's value in view column selectedIndex, in the current sorted row order.
   */
  public Object[] getTableDataForLookup(int selectedIndex) {
    Object[] data = new Object[table.getRowCount()];    
    for (int i = 0, n = table.getRowCount(); i < n; ++i) {       
      data[i] = table.getValueAt(i,selectedIndex);
    }
    return data;
  }
  
  /**
   * A column with exactly this name is overwritten under the given option as one undo step.
   * Otherwise a new visible column with this name and data is appended after the last column, and
   * the table is realigned.
   */
  public void insertColumnData(String columnName, String[] columnData, OverwriteOption overwriteOption) {
    LOGGER.finest("insertColumnData");
    int columnIndex = getColumnIndexByName(columnName);    
    if (columnIndex >= 0) {
      beginCompoundEdit();
      overwrite(columnIndex,columnData, overwriteOption);
      endCompoundEdit();
    } else {      
      int index = table.getColumnCount() - 1;            
      String columnID = ADDED_COLUMN_ID + added_counter;          
      ++added_counter;
      
      SelectableColumnModel listColumn = new SelectableColumnModel(columnID,columnName, true);
      SelectableColumnModel headerColumn = new SelectableColumnModel(columnID,columnName, true);
      // insert value
      beginCompoundEdit();
      table.insertColumn(index+1 , listColumn.getName(),columnData);
      headerColumns.addColumn(headerColumn,index+1);
      columnList.add(index+1,listColumn);                    
      endCompoundEdit();
      resetColumns(columnList);          
    }
  }
  
  public JTable getTableToOverwrite() {
    return table;
  }
  
  /**
   * Returns the first exact, case-sensitive match by name, or -1 when none matches.
   */
  private int getColumnIndexByName(String columnName) {
    int index = -1;
    for (int i = 0, n = columnList.size(); i < n; ++i) {
      if (columnList.get(i).getName().equals(columnName)) {
        index = i;
        break;
      }
    }
    return index;    
  }
    
  /**
   * Only an actual change of value refreshes the OK button.
   */
  private void setColumnStatusChanged(boolean newValue){
    if (columnStatusChanged != newValue) {
      this.columnStatusChanged = newValue;
      changeOkButton();
    }
  }
  
  private void setEdited(boolean newValue) {
    if (edited !=  newValue) {
      edited = newValue;
      changeOkButton();
    }
  }
  
  /**
   * OK is enabled when either flag is set, and its tooltip follows the enabled state.
   */
  private void changeOkButton() {
    boolean enabled = (edited | columnStatusChanged);
    okButton.setEnabled(enabled);    
    if (enabled) {
      okButton.setToolTipText(TOOLTIP_OK_BUTTON_ENABLED);
    } else {
      okButton.setToolTipText(TOOLTIP_OK_BUTTON_DISABLED);
    }
  }
  
  @Override
  public boolean find(String word, boolean isSensitive) {
    return table.find(word, isSensitive);
  }

  @Override
  public boolean findBackward(String word, boolean isSensitive) {
    return table.findBackward(word,isSensitive);
  }
  
  /**
   * A single replacement is wrapped so that it undoes as one step.
   */
  @Override
  public boolean replace(String word, String replaceWord, boolean isSensitive) {
    beginCompoundEdit();    
    boolean result = table.replace(word, replaceWord,isSensitive);
    endCompoundEdit();
    return result;
  }

  /**
   * Input is blocked and autoscrolling is off while the replacements run, and both are restored
   * afterwards. The whole batch is one compound edit, so a single undo reverts every replacement.
   */
  @Override
  public void replaceAll(String word, String replaceWord, boolean isSensitive) {      
    FrameworkComponentUtilities.showMouseInterceptor(table);
    table.setAutoscrolls(false);
    beginCompoundEdit();    
    table.replaceAll(word, replaceWord, isSensitive);
    endCompoundEdit();
    table.setAutoscrolls(true);
    FrameworkComponentUtilities.hideMouseInterceptor();    
  }  
  
  /**
   * doInBackground does nothing, so done() runs on the event dispatch thread right after it and
   * performs every check and the save there.
   */
  private class SaveWorker extends SwingWorker<Object, Object> {
    @Override    
    public Object doInBackground() {
      return null;
    }    
    @Override
    protected void done() {      
      // colum name check
      java.util.List<String> columnNameList = columnList.stream().
              map(SelectableColumnModel::getName).
              collect(Collectors.toList()); 
      // Names come from every column, hidden ones included. A set smaller than the list means a
      // duplicate: [A, B, A] gives a set of 2 against 3 names. Columns added from the toolbar
      // start with an empty name, so the empty-name check below blocks the save until they are
      // named.
      Set<String> columnNameSet = new HashSet<>(columnNameList);
      
      // duplicate name check
      if (columnNameSet.size() != columnNameList.size()){
        FrameworkComponentUtilities.hideMouseInterceptor();
        JOptionPane.showMessageDialog(EditWindow.this, "There are some duplicate column names.",
          "Duplicate Column Name", JOptionPane.WARNING_MESSAGE);
        return;
      }
      
      // empty name check      
      if (columnNameSet.contains("")){
        FrameworkComponentUtilities.hideMouseInterceptor();
        JOptionPane.showMessageDialog(EditWindow.this, "There are some empty column names.",
          "Empty Column Name", JOptionPane.WARNING_MESSAGE);        
        return;
      }
      
      // Values are copied by view index, with nulls stored as empty strings. This column order
      // matches the columnList passed alongside, and rows are taken in their current sorted order.
      Object[][] data = new Object[table.getRowCount()][table.getColumnCount()];
      for (int row = 0; row < data.length; ++row) {
        for (int col = 0; col < data[row].length; ++col) {
          Object value = table.getValueAt(row,col);
          if (value == null){
            value = "";
          }
          data[row][col] = value;
        }
      }
      try {
        facade.updateTableData(ID, data, columnList);
      } catch (RuntimeException e) {
        // The facades rethrow a failed save; the window stays open with the edits.
        FrameworkComponentUtilities.hideMouseInterceptor();
        JOptionPane.showMessageDialog(EditWindow.this, "Failed to save the table.",
          "Save", JOptionPane.ERROR_MESSAGE);
        return;
      }
      FrameworkComponentUtilities.hideMouseInterceptor();
      // Hiding the dialog returns control to the modal caller, which can then read updated and
      // measurementCount; the dialog is not disposed here.
      updated = true;
      measurementCount = table.getRowCount();
      EditWindow.this.setVisible(false);     
    }    
  }
  
  /**
   * The column index given to the renderer is a view index, matched against columnList, which
   * follows view order.
   */
  private class EditTableHeaderRenderer implements TableCellRenderer {
    private final TableCellRenderer renderer;
    private Color RESERVED_COLUMN_COLOR = (Color)UIManager.get("Label.disabledForeground");

    EditTableHeaderRenderer(TableCellRenderer renderer) {
      this.renderer = renderer;
    }
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column) {
      // The cast requires the wrapped header renderer to return a JLabel.
      JLabel label = (JLabel)renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      
      if (column >= columnList.size()) { // column not tracked in columnList
        return label;
      }
      
      String selectedColumnID = columnList.get(column).getID();

      // Reserved columns get the look and feel's disabled label colour and a bold font; Delete
      // Column skips the same ten IDs.
      if (isReservedColumnID(selectedColumnID)) {
        label.setForeground(RESERVED_COLUMN_COLOR);
        Font font = label.getFont();
        label.setFont(new Font(font.getFontName(), Font.BOLD ,font.getSize()));   
      } else {
        label.setEnabled(true);        
      }
      return label;
    }
  }
  
  /**
   * Ten fixed IDs count as reserved; a null ID never does.
   */
  private boolean isReservedColumnID(String columnID) {    
    return (
      columnID != null &&
      (
      columnID.equals("ID")
       || columnID.equals("MEASUREMENT_ID")
       || columnID.equals("CHROM") || columnID.equals("CHROM_START") 
       || columnID.equals("CHROM_END") || columnID.equals("STRAND") 
       || columnID.equals("NAME") || columnID.equals("SCORE")
       || columnID.equals("BLOCK_SIZES") || columnID.equals("BLOCK_STARTS")
      )
    );            
  }
  
  /**
   * Swaps in a fresh TableRowSorter over the current model while keeping the previous sort keys.
   * Every column that reports String, which here is all of them, gets a
   * DigitFormatStringComparator. If there was no sorter the keys are null, and the new sorter
   * starts unsorted.
   */
  private void setDigitFormatSorter() {
    java.util.List<? extends RowSorter.SortKey> sortKeys = null;
    if (table.getRowSorter() != null) {
      sortKeys = table.getRowSorter().getSortKeys();
    }
    table.setRowSorter(null);
    TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableModel);
    DigitFormatStringComparator comparator = new DigitFormatStringComparator();
    for (int i = 0, n = tableModel.getColumnCount(); i < n ; ++i) {
      if (tableModel.getColumnClass(i) == String.class) {
        sorter.setComparator(i, comparator);
      }
    }
    sorter.setSortKeys(sortKeys);
    table.setRowSorter(sorter);
  }
  
  /**
   * Standalone launcher that builds the dialog on the event dispatch thread with the system look
   * and feel, the EditBiologicalTableFacade and a fixed ID; the constructor title is replaced by
   * setTitle before the dialog is shown.
   */
  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> {
      try {
        UIManager.getInstalledLookAndFeels();
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        e.printStackTrace();
      }

      final EditWindow window = new EditWindow(null, "タイトル", "PL7", new EditBiologicalTableFacade());
      window.setLocationRelativeTo(null);
      window.setTitle("Edit Platform");
      window.setVisible(true);      
    });
  }
}
