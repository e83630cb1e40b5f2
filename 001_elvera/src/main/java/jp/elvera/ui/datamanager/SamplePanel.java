/*
 * Builds the sample manager panel: a table of the current platform's samples, a collapsible side
 * list whose check boxes choose which table columns show, and a toolbar that checks, filters,
 * edits, groups into series, exports and removes samples. setData is the hub: it saves the
 * outgoing view's per-platform state, reloads the column list and rows through SamplePanelFacade,
 * rebuilds the table and restores the saved filter. Table column 0 holds the Boolean check flag,
 * and view column i+1 matches list entry i, which the reorder, sizing and snapshot code rely on.
 * Platform changes, trash-can events and editedSampleInformations lead back into setData or
 * updateLabel. Row actions first snapshot the checked rows through setSelectedModel.
 */
package jp.elvera.ui.datamanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.event.PlatformSelectionListener;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.model.ISelectable;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.UndoableTableModel;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.model.FormatModel;
import jp.elvera.model.PlatformSelectionModel;
import jp.elvera.model.SampleImportInformation;
import jp.elvera.ui.component.CheckBoxDnDList;
import jp.elvera.ui.datamanager.windows.CreateSeries;
import jp.elvera.ui.datamanager.windows.EditSample;
import jp.elvera.ui.datamanager.windows.SampleImportInformatioinCellRenderer;
import jp.elvera.ui.datamanager.windows.SampleImportInformationCellEditor;
import jp.elvera.ui.datamanager.windows.ScrollableMessageDialog;
import jp.elvera.ui.datamanager.windows.importsample.ImportSamplesWizard;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanEventListener;
import jp.elvera.ui.trashcan.TrashCanFacade;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

import org.jdesktop.beansbinding.PropertyResolutionException;

/**
 * Sample Manager Panel.
 * <p>
 * It shows a list model on the right panel and a table on the left panel.<br>
 * To show a list model, it uses {@link DefaultListModel}, which has a {@link SelectableColumnModel} as an element.
 * </p>
 */
public class SamplePanel extends JPanel implements TrashCanEventListener, PlatformSelectionListener {

    /**
     * default serial ID
     */
    private static final long serialVersionUID = -8893312409711213156L;

    /**
     * logger
     */
    private static final Logger LOGGER = Logger.getLogger(SamplePanel.class.getName());

    /**
     * Column list shown in the side pane; each element is a SelectableColumnModel whose selected
     * flag decides whether the matching table column is shown. setListModel replaces this object
     * on every reload, so the list component and its data listener must be pointed at the new
     * instance, as setData does.
     */
    private DefaultListModel listModel;
    /**
     * Check-box list over listModel; dragging an entry fires the remove and add events that
     * SampleDataListModelListener turns into a table column move.
     */
    private final CheckBoxDnDList columnHeaderList;
    private final HorizontalDisclosurePane selectColumnHorizontalDisclosure;
    private final JPanel mainPanel;
    /**
     * Row toolbar above the table; setData and PlatformConfiguration read its filter field and
     * case box directly.
     */
    private final ToolBar toolBar;
    /**
     * Shows the four counts written by updateLabel.
     */
    private final JLabel label;

    private final JPanel innerPanel;
    /**
     * Replaced by a new scroll pane on each setData, so its viewport width is read fresh when
     * deciding whether columns auto-resize.
     */
    private JScrollPane innerPane;

    /**
     * MessageFormat pattern filled by updateLabel with total rows, rows passing the filter,
     * checked rows among those, and samples in the trash; e.g. 10, 4, 2, 3 gives "All : 10
     * Displayed : 4  Checked : 2  Trash : 3".
     */
    private final String LABEL_FORMAT = "All : {0}  Displayed : {1}  Checked : {2}  Trash : {3}";

    private final SamplePanelFacade facade = new SamplePanelFacade();
    private final TrashCanFacade trashCanfacade = new TrashCanFacade();

    /**
     * Platform whose samples are shown; null makes setData clear the table and list.
     */
    private String platformID = null;
    /**
     * Package-visible table over a SampleTableModel whose column 0 is the check flag.
     */
    DefaultTable sampleTable;

    /**
     * Snapshot of the checked, displayed rows, rebuilt by setSelectedModel before each toolbar
     * action; it has no check column, so its column j matches table column j+1.
     */
    private UndoableTableModel selectedSampleModel;
    /**
     * list of file names which is imported by DnD
     */
    private List<String> importedFiles;

    /**
     * trash types. The only type of sample will be included.
     */
    private final List<TrashObject.Type> trashTypes;

    /**
     * Sample name to sample ID, refreshed by setTableData; the toolbar actions turn the values of
     * the "File Name" column into IDs through it.
     */
    private Map<String, String> sampleNameIDMap;

    /**
     * In-memory cache of one PlatformConfiguration per platform ID, so returning to a platform
     * brings back its checks, filter text and case flag.
     */
    private final Map<String, PlatformConfiguration> platformConfigMap;
    /**
     * Configuration of the platform now displayed; updatePlatformConfig saves it before swapping
     * in the next one.
     */
    private PlatformConfiguration platformConfig;

    /**
     * Table column indexes (counting from 1, skipping the check column) of the columns now shown;
     * doFilter matches only against these.
     */
    private final Set<Integer> displayedColumnNoSet = new HashSet<>();

    /**
     * constructor
     */
    public SamplePanel() {
        // Construction order matters: the side pane and listModel come first, sampleTable must
        // exist before the row ToolBar because ToolBar reads its model and selection model, and
        // setData runs last, once every field it touches is assigned.
        platformConfigMap = new HashMap<>();

        setLayout(new BorderLayout());

        // The icons are cast to ImageIcon because the disclosure pane takes their Image; these
        // UIManager keys must resolve to ImageIcon values.
        ImageIcon openStateImageIcon = (ImageIcon) UIManager.getIcon("subio.selectColumnsOpenedIcon");
        ImageIcon closedStateImageIcon = (ImageIcon) UIManager.getIcon("subio.selectColumnsClosedIcon");
        ImageIcon selectColumnsPanelTrack = (ImageIcon) UIManager.getIcon("subio.selectColumnTabTrackIcon");

        Color selectColumnsPanelBackground = UIManager.getColor("subio.selectColumnTabBackground");

        // Side panel: a small toolbar above a scrolling list of columns, later wrapped in a
        // horizontal disclosure pane on the east edge.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        panel.add(toolBar, BorderLayout.NORTH);

        // This button and the next act on the highlighted entries of the column list (which
        // columns to show), unlike the same-looking buttons in ToolBar, which act on table rows.
        JButton checkSelectedButton = new JButton(UIManager.getIcon("subio.checkSelectedIcon"));
        toolBar.add(checkSelectedButton);
        checkSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
        checkSelectedButton.setToolTipText("Check Selected");
        checkSelectedButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                checkSelected();
            }
        });

        JButton clearSelectedButton = new JButton(UIManager.getIcon("subio.clearSelectedIcon"));
        toolBar.add(clearSelectedButton);
        clearSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
        clearSelectedButton.setToolTipText("Clear Selected");
        clearSelectedButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                clearSelected();
            }
        });

        // Starts empty; setData later swaps in the platform's columns.
        listModel = new DefaultListModel<>();
        columnHeaderList = new CheckBoxDnDList(listModel);

        JScrollPane scrollPane = new JScrollPane(columnHeaderList);

        panel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setPreferredSize(new Dimension(200, 200));

        selectColumnHorizontalDisclosure = new HorizontalDisclosurePane(openStateImageIcon.getImage(),
                closedStateImageIcon.getImage(), selectColumnsPanelTrack.getImage(), selectColumnsPanelBackground, panel);

        add(selectColumnHorizontalDisclosure, BorderLayout.EAST);
        // The column pane starts folded; selectionChanged folds it again on every platform
        // selection.
        selectColumnHorizontalDisclosure.collapse();

        mainPanel = new JPanel(new BorderLayout());

        add(mainPanel, BorderLayout.CENTER);

        innerPanel = new JPanel(new BorderLayout());
        mainPanel.add(innerPanel, BorderLayout.CENTER);

        innerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        SelectableColumnModel[] tableHeaders = new SelectableColumnModel[listModel.getSize() + 1];
        tableHeaders[0] = new SelectableColumnModel();

        final int length = tableHeaders.length;
        for (int i = 1; i < length; i++) {
            tableHeaders[i] = (SelectableColumnModel)listModel.getElementAt(i - 1);
        }

        // Starts with no rows or columns; setData fills it through setDataVector.
        TableModel model = new SampleTableModel();

        // must create after list model is already created.
        insatallListeners(model);

        //create sample data.
        sampleTable = new DefaultTable(model);
        // The same kind of handler on the table and on its scroll pane lets files be dropped on
        // the rows or on the empty area below them, and lets checked rows be dragged out.
        sampleTable.setTransferHandler(new FileTransferHandler());
        sampleTable.setDragEnabled(true);

        innerPane = new JScrollPane(sampleTable);
        innerPane.setTransferHandler(new FileTransferHandler());
        innerPanel.add(innerPane, BorderLayout.CENTER);

        // Created only after sampleTable exists, because ToolBar.initialize reads the table model
        // and listens to its selection model.
        this.toolBar = new ToolBar();
        innerPanel.add(this.toolBar, BorderLayout.NORTH);

        label = new JLabel();
        mainPanel.add(label, BorderLayout.NORTH);

        label.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 15));

        // set trash types.
        trashTypes = new ArrayList<>();
        // getTrashTypes returns this list, which holds only the Sample type.
        trashTypes.add(TrashObject.Type.Sample);
        TrashCanService.getInstance().addTrashCanEventListener(this);

        // Registered before the first setData so later platform changes reach selectionChanged;
        // the current ID is read directly for the first load.
        PlatformSelectionModel.INSTANCE.addSelectionListener(this);
        // setting default value.
        platformID = PlatformSelectionModel.INSTANCE.getID();
        setData();
    }

    /**
     * installs listeners.
     * <p>
     * installs listener for a table</br>
     * installs list model listener for a column header list.
     * </p>
     * 
     * @param model the table model
     */
    private void insatallListeners(final TableModel model) {
        // Attaches a single SampleDataListModelListener to the current listModel.
        updateListModelListener();

        // listener for a table.
        model.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {

                // Only edits to the check column of a data row change the label counts; structure
                // changes arrive as HEADER_ROW and whole-row changes carry column -1, so
                // setDataVector and row removals skip this and setData refreshes the label itself.
                if (e.getFirstRow() != TableModelEvent.HEADER_ROW && e.getColumn() == 0) {
                    updateLabel();
                }

                // Every table change, even one check toggle, re-evaluates the toolbar, which
                // through isExportable asks the facade about each checked sample.
                toolBar.changeToolBarStatus();
            }
        });
    }

    /**
     * Updates the listener of {@link #listModel}
     */
    private void updateListModelListener() {
        // Every listener on the model is removed before one is added, so repeated calls from
        // setData never stack duplicate SampleDataListModelListeners.
        ListDataListener[] listeners = listModel.getListDataListeners();
        LOGGER.finest("listeners count=" + listeners.length);

        for (int i = 0; i < listeners.length; i++) {
            listModel.removeListDataListener(listeners[i]);
        }

        SampleDataListModelListener l = new SampleDataListModelListener();
        listModel.addListDataListener(l);
    }

    /**
     * sets sampleID List
     * 
     * @param importedFiles lists of ID
     */
    public void setImportedSample(List<String> importedFiles) {
        this.importedFiles = importedFiles;
    }

    private void checkSelected() {
        changeSelected(true);
    }

    private void clearSelected() {
        changeSelected(false);
    }

    /**
     * Sets the selected flag of each highlighted entry in the column list, then applies the new
     * set of visible columns to the table and saves it; entries that are not ISelectable are left
     * alone.
     */
    private void changeSelected(boolean bool) {
        int[] indecies = columnHeaderList.getSelectedIndices();

        DefaultListModel listModel = (DefaultListModel)columnHeaderList.getModel();

        for (int i = 0; i < indecies.length; i++) {

            if (listModel.getElementAt(indecies[i]) instanceof ISelectable) {

                ISelectable item = (ISelectable)listModel.getElementAt(indecies[i]);

                item.setSelected(bool);
            }
        }
        columnHeaderList.repaint();

        // Shows or hides table columns to match the flags just set.
        columnSelectionChanged();
    }

    /**
     * Listener for {@link #listModel}
     */
    private class SampleDataListModelListener implements ListDataListener {

        /**
         * remove point
         */
        private int removeIndex;

        /**
         * Any change of list contents re-applies column visibility and saves the selection.
         */
        @Override
        public void contentsChanged(ListDataEvent e) {
            columnSelectionChanged();
        }

        /**
         * A drag in the column list arrives as a removal followed by an insertion; the table
         * column moves from the remembered old place to the new one, shifted by one for the check
         * column. Example: dragging entry 2 to the top gives removeIndex 2 and index0 0, so view
         * column 3 moves to 1.
         */
        @Override
        public void intervalAdded(ListDataEvent e) {
            sampleTable.moveColumn(removeIndex + 1, e.getIndex0() + 1);
            facade.saveSelectColumns(platformID, listModel);
        }

        /**
         * Only remembers where the entry left; the matching column move happens in intervalAdded.
         * The column choice is saved at both steps.
         */
        @Override
        public void intervalRemoved(ListDataEvent e) {

            // on remove action: Store point where removed.
            removeIndex = e.getIndex0();

            facade.saveSelectColumns(platformID, listModel);
        }

        /**
         * create instance
         */
        public SampleDataListModelListener() {
        }

    };

    /**
     * Applies each list entry's flag to view column i+1: shown columns get a preferred width of 75
     * and a minimum of 15, hidden ones are pinned to zero width, so they stay in the model but
     * take no space. Auto-resize starts off and is turned back on below only when it fits.
     */
    private void columnSelectionChanged() {
        TableColumnModel tableColumnModel = sampleTable.getColumnModel();
        sampleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        int totalWidth = 0;

        // Rebuilt here so doFilter searches only the columns now visible; this method does not
        // re-run the filter itself.
        displayedColumnNoSet.clear();

        final int size = listModel.getSize();
        for (int i = 0; i < size; i++) {
            ISelectable value = (ISelectable)listModel.getElementAt(i);

            TableColumn column = tableColumnModel.getColumn(i + 1);

            if (value.isSelected()) {
                column.setMaxWidth(Integer.MAX_VALUE);
                column.setMinWidth(15);
                column.setPreferredWidth(75);
                column.setWidth(75);
                totalWidth += 75;
                displayedColumnNoSet.add(i + 1);
            } else {
                column.setMaxWidth(0);
                column.setMinWidth(0);
                column.setPreferredWidth(0);
                column.setWidth(0);
            }
        }

        // Stretching is used only when at least one column is shown and their total fits the
        // viewport. Example: three shown columns total 225, so a 600-pixel viewport stretches them
        // while a 200-pixel one keeps 75 each and scrolls horizontally.
        if (innerPane.getViewport().getWidth() > totalWidth && totalWidth > 0) {
            sampleTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        // Saves the visible columns and their order for this platform through the facade.
        facade.saveSelectColumns(platformID, listModel);
    }

    /**
     * Sample panel toolbar
     * Holds check all, check selected, clear selected, edit samples, create series, export samples and remove samples
     */
    private class ToolBar extends JToolBar {
        /**
         * select all check box
         */
        private final JCheckBox checkAllCheckBox;

        /**
         * check selected button
         */
        private final JButton checkSelectedButton;

        /**
         * clear selected button
         */
        private final JButton clearSelectedButton;
        /**
         * filter word text box
         */
        private final JTextField filterTextField;

        /**
         * remove sample button
         */
        private final JButton removeSampleButton;

        /**
         * Create new button to create new series to samplemanager menu.
         * 
         */
        private final JButton createSeriesButton;

        /**
         * Edit samples button
         */
        private final JButton editSamplesButton;

        /**
         * Export sample button
         */
        private final JButton exportSamplesButton;

        /**
         * case sensitive select check box
         */
        private JCheckBox selectCaseSensitive;

        /**
         * constructor
         */
        public ToolBar() {
            // Check-all, Check Selected, Clear Selected and the filter field start disabled; the
            // table selection listener, initialize and changeToolBarStatus enable them as rows and
            // selections appear.
            setFloatable(false);
            setFocusable(false);

            checkAllCheckBox = new JCheckBox();
            add(checkAllCheckBox);
            checkAllCheckBox.setToolTipText("Check All");
            checkAllCheckBox.setEnabled(false);

            checkSelectedButton = new JButton(UIManager.getIcon("subio.checkSelectedIcon"));
            add(checkSelectedButton);
            checkSelectedButton.setDisabledIcon(UIManager.getIcon("subio.checkSelectedDisabledIcon"));
            checkSelectedButton.setToolTipText("Check Selected");
            checkSelectedButton.setEnabled(false);

            clearSelectedButton = new JButton(UIManager.getIcon("subio.clearSelectedIcon"));
            add(clearSelectedButton);
            clearSelectedButton.setDisabledIcon(UIManager.getIcon("subio.clearSelectedDisabledIcon"));
            clearSelectedButton.setToolTipText("Clear Selected");
            clearSelectedButton.setEnabled(false);

            addSeparator();

            editSamplesButton = new JButton(UIManager.getIcon("subio.editIcon"));
            add(editSamplesButton);
            editSamplesButton.setDisabledIcon(UIManager.getIcon("subio.editDisabledIcon"));
            editSamplesButton.setToolTipText("Edit Sample Information");
            editSamplesButton.setEnabled(true);

            createSeriesButton = new JButton(UIManager.getIcon("subio.createSampleIcon"));
            add(createSeriesButton);
            createSeriesButton.setDisabledIcon(UIManager.getIcon("subio.createSampleDisabledIcon"));
            createSeriesButton.setToolTipText("Create Series");
            createSeriesButton.setEnabled(true);

            exportSamplesButton = new JButton(UIManager.getIcon("subio.exportIcon"));
            exportSamplesButton.setDisabledIcon(UIManager.getIcon("subio.exportDisabledIcon"));
            add(exportSamplesButton);
            exportSamplesButton.setToolTipText("Export Samples");
            exportSamplesButton.setEnabled(true);

            removeSampleButton = new JButton(UIManager.getIcon("subio.trashCanIcon"));
            add(removeSampleButton);
            removeSampleButton.setDisabledIcon(UIManager.getIcon("subio.trashCanDisabledIcon"));
            removeSampleButton.setToolTipText("Remove Samples");
            removeSampleButton.setEnabled(true);

            addSeparator();

            filterTextField = new JTextField(1);
            add(filterTextField);
            filterTextField.setToolTipText("Input words");
            filterTextField.setEnabled(false);

            // keep the filter field from growing with the length of its text
            filterTextField.setMaximumSize(new Dimension(200, filterTextField.getPreferredSize().height));

            selectCaseSensitive = new JCheckBox();
            add(selectCaseSensitive);
            selectCaseSensitive.setText("Case Sensitive");
            // Toggling case sensitivity re-runs the filter at once, with or without the (?i) flag.
            selectCaseSensitive.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    doFilter();
                }
            });

            add(Box.createRigidArea(new Dimension(5, 1)));

            // Flat, non-focusable buttons, so clicking them leaves keyboard focus where it was.
            JButton[] buttons = {
                    checkSelectedButton, clearSelectedButton, createSeriesButton, editSamplesButton, exportSamplesButton,
                    removeSampleButton
            };
            for (JButton button : buttons) {
                button.setBorderPainted(false);
                button.setFocusable(false);
                button.setFocusPainted(false);
                button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            }

            // Must run after every control above exists, since it enables controls and installs
            // listeners on them.
            initialize();
        }

        /**
         * Enables check-all and the filter field, then wires every listener; it reads sampleTable,
         * which the outer constructor creates first.
         */
        private void initialize() {

            TableModel model = sampleTable.getModel();
            boolean empty = model.getRowCount() < 0;

            checkAllCheckBox.setEnabled(!empty);
            filterTextField.setEnabled(!empty);

            installListeners();
        }

        /**
         * install Listeners
         */
        private void installListeners() {

            // install a list selection listener for the sample table.
            sampleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                // Check Selected and Clear Selected act on highlighted rows, so they are enabled
                // only while the table selection is non-empty; events fired while a drag-selection
                // is still adjusting are skipped.
                @Override
                public void valueChanged(ListSelectionEvent e) {

                    LOGGER.finer("SearchToolBar.ListSelectionListener in");

                    ListSelectionModel model = ((ListSelectionModel)e.getSource());

                    if (model.getValueIsAdjusting()) {
                        return;
                    }

                    ListSelectionModel selectionModel = sampleTable.getSelectionModel();

                    boolean empty = selectionModel.isSelectionEmpty();

                    checkSelectedButton.setEnabled(!empty);
                    clearSelectedButton.setEnabled(!empty);
                }
            });

            // Writes the box's state into column 0 of every row that passes the current filter,
            // mapping view rows to model rows so rows hidden by the filter keep their checks; a
            // mouse interceptor blocks input meanwhile.
            checkAllCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    LOGGER.finer("in");

                    FrameworkComponentUtilities.showMouseInterceptor(getRootPane());

                    RowSorter<? extends TableModel> sorter = sampleTable.getRowSorter();
                    int rowCount = sorter.getViewRowCount();

                    TableModel model = sorter.getModel();

                    Boolean checked = checkAllCheckBox.isSelected();

                    // The cast needs the model to be a DefaultTableModel, which SampleTableModel
                    // is.
                    TableModelListener[] listeners = ((DefaultTableModel)model).getTableModelListeners();

                    final int n = listeners.length;
                    for (int i = 0; i < n; i++) {
                        model.removeTableModelListener(listeners[i]);
                    }

                    for (int i = 0; i < rowCount; i++) {

                        // The listeners are put back just before the last write, so only that
                        // final write fires an event and the label and toolbar are refreshed once
                        // instead of once per row. With zero displayed rows the loop never runs,
                        // so the listeners are re-added after it.
                        if (i == rowCount - 1) {
                            restoreTableModelListeners(model, listeners);
                        }
                        // Column 0 of the model row behind view row i; rows hidden by the filter
                        // are not written.
                        model.setValueAt(checked, sorter.convertRowIndexToModel(i), 0);
                    }

                    if (rowCount == 0) {
                        restoreTableModelListeners(model, listeners);
                    }

                    FrameworkComponentUtilities.hideMouseInterceptor();

                    sampleTable.repaint();
                }
            });

            checkSelectedButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    LOGGER.info("in");

                    changeSelectedCheck(Boolean.TRUE);
                }
            });

            clearSelectedButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    LOGGER.info("in");

                    changeSelectedCheck(Boolean.FALSE);
                }
            });

            // Removes the checked, displayed samples: names become IDs through sampleNameIDMap,
            // samples the facade reports as part of a Series are listed in a dialog and dropped,
            // the rest go to the trash, and the panel reloads.
            removeSampleButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    String platfromID = PlatformSelectionModel.INSTANCE.getID();
                    LOGGER.finer("platfromID=" + platfromID);

                    // Rebuilds selectedSampleModel from the rows now checked and displayed.
                    setSelectedModel();
                    if (selectedSampleModel == null || selectedSampleModel.getRowCount() == 0) {

                        JOptionPane.showMessageDialog(mainPanel, "No Sample selected.",
                                "Check samples",
                                JOptionPane.WARNING_MESSAGE);

                    } else {
                        FrameworkComponentUtilities.showMouseInterceptor(getRootPane());

                        // Index of the snapshot column named "File Name"; when no column has that
                        // name, index 0 is used.
                        int sampleNameIndex = 0;
                        int n = selectedSampleModel.getColumnCount();
                        for (int i = 0; i < n; i++) {
                            if ("File Name".equals(selectedSampleModel.getColumnName(i))) {
                                sampleNameIndex = i;
                                break;
                            }
                        }

                        // One ID per checked row; a name missing from sampleNameIDMap yields a
                        // null ID here.
                        Object[] sampleIDs = new Object[selectedSampleModel.getRowCount()];
                        // Keyed by ID so the IDs the facade refuses can be mapped back to names
                        // for the dialog and then struck out.
                        Map<Object, Object> checkedSampleMap = new HashMap<Object, Object>(); // <ID, Name>
                        final int n1 = selectedSampleModel.getRowCount();
                        for (int i = 0; i < n1; i++) {
                            Object sampleName = selectedSampleModel.getValueAt(i, sampleNameIndex);
                            sampleIDs[i] = sampleNameIDMap.get(sampleName);
                            checkedSampleMap.put(sampleIDs[i], sampleName);
                            LOGGER.finer("sampleName=" + sampleName + ":" + sampleIDs[i]);
                        }

                        // IDs of samples that belong to a Series and cannot be removed; this query
                        // uses the platformID field.
                        Object[] unRemovable = facade.getUnRemovableSamples(platformID, sampleIDs);
                        LOGGER.finer("remove>" + Arrays.deepToString(unRemovable));

                        // Example: three checked samples, one in a Series; the dialog lists that
                        // one name, the map keeps two entries and sampleIDs is rebuilt from those
                        // two.
                        if (unRemovable != null && 0 < unRemovable.length) {
                            final String header = "The following Samples are involved in one or more Series.\n"
                                    + "Please remove such Series before.";

                            StringBuilder sb = new StringBuilder();
                            for (Object id : unRemovable) {
                                sb.append("[").append(checkedSampleMap.get(id)).append("]\n");
                                checkedSampleMap.remove(id);
                            }

                            ScrollableMessageDialog dialog = new ScrollableMessageDialog(
                                    (JFrame)SwingUtilities.windowForComponent(SamplePanel.this), "Remove Samples", header,
                                    sb.toString().trim());
                            dialog.pack();
                            dialog.setLocationRelativeTo(null);
                            dialog.setVisible(true);
                            dialog = null;

                            LOGGER.finer("remian=" + checkedSampleMap.size());
                            // Nothing is left to remove; the interceptor shown above must be
                            // hidden before returning.
                            if (checkedSampleMap.size() == 0) {
                                FrameworkComponentUtilities.hideMouseInterceptor();
                                return;
                            }

                            sampleIDs = new Object[checkedSampleMap.size()];
                            int count = 0;
                            // create renewed sample id list
                            for (Object id : checkedSampleMap.keySet()) {
                                sampleIDs[count++] = id;
                            }
                        }

                        // move the samples to the trash.
                        if (trashCanfacade.removeSamples(platfromID, sampleIDs)) {

                            // delete selected rows.
                            for (int row = selectedSampleModel.getRowCount() - 1; 0 <= row; row--) {
                                // Rows are taken off the snapshot model from the bottom up so
                                // remaining indexes stay valid; the table itself is rebuilt by the
                                // setData call below.
                                selectedSampleModel.removeRow(row);
                            }
                            sampleTable.revalidate();

                            // update TrashObject
                            TrashObject object = new TrashObject(TrashObject.Type.Sample, sampleIDs);

                            // notify a trash can service of removing a object!
                            TrashCanService.getInstance().notifyRemove(new TrashCanEvent(object));
                        }

                        // Whether or not the trash step succeeded, the facade is asked to drop
                        // columns no sample uses any more, then the table is rebuilt.
                        List<SelectableColumnModel> columnList = new ArrayList<SelectableColumnModel>();
                        final int n2 = listModel.getSize();
                        for (int i = 0; i < n2; i++) {
                            columnList.add((SelectableColumnModel)listModel.getElementAt(i));
                        }

                        facade.removeUnusedColumn(SamplePanel.this.platformID, columnList);

                        // setData first saves the current checks and filter into the platform
                        // configuration, then reloads rows and columns from the facade.
                        setData();
                        FrameworkComponentUtilities.hideMouseInterceptor();
                    }
                }
            });

            // Re-filters on each key release, so every edit of the text applies at once.
            filterTextField.addKeyListener(new KeyListener() {

                @Override
                public void keyTyped(KeyEvent e) {
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    doFilter();
                }

                @Override
                public void keyPressed(KeyEvent e) {
                }
            });

            // Export needs at least one checked, displayed row; a null snapshot and an empty one
            // get the same warning.
            exportSamplesButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setSelectedModel();
                    if (selectedSampleModel == null) {

                        JOptionPane.showMessageDialog(mainPanel, "No Sample selected.",
                                "Check samples",
                                JOptionPane.WARNING_MESSAGE);

                    } else if (selectedSampleModel.getRowCount() == 0) {

                        JOptionPane.showMessageDialog(mainPanel, "No Sample selected.",
                                "Check samples",
                                JOptionPane.WARNING_MESSAGE);

                    } else {

                        exportSamples();
                    }
                }
            });

            // Opens EditSample with copies: each column list entry is duplicated so changes in the
            // dialog do not touch the side list's objects, and the checked rows are copied into a
            // plain array. The panel is passed along as well; editedSampleInformations reloads the
            // table when called.
            editSamplesButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    setSelectedModel();

                    if (selectedSampleModel == null) {

                        JOptionPane.showMessageDialog(mainPanel, "No Sample selected.",
                                "Check samples",
                                JOptionPane.WARNING_MESSAGE);

                    } else if (selectedSampleModel.getRowCount() == 0) {

                        JOptionPane.showMessageDialog(mainPanel, "No Sample selected.",
                                "Check samples",
                                JOptionPane.WARNING_MESSAGE);

                    } else {

                        List<SelectableColumnModel> columnList = new ArrayList<SelectableColumnModel>();
                        int n = listModel.getSize();
                        for (int i = 0; i < n; i++) {

                            SelectableColumnModel booleanValue = (SelectableColumnModel)listModel.getElementAt(i);
                            columnList.add(new SelectableColumnModel(booleanValue.getID(), booleanValue.getName(),
                                    booleanValue.isSelected()));
                        }

                        final int rowCount = selectedSampleModel.getRowCount();
                        final int columnCount = selectedSampleModel.getColumnCount();

                        Object[][] data = new Object[selectedSampleModel.getRowCount()][selectedSampleModel.getColumnCount()];
                        for (int i = 0; i < rowCount; i++) {
                            for (int j = 0; j < columnCount; j++) {
                                data[i][j] = selectedSampleModel.getValueAt(i, j);
                            }
                        }

                        EditSample window = new EditSample(
                                (JFrame)SwingUtilities.getWindowAncestor(SamplePanel.this),
                                SamplePanel.this, columnList, data, sampleNameIDMap, platformID
                                );

                        window.setLocationRelativeTo(null);
                        window.setVisible(true);
                    }
                }

            });

            // Series creation needs at least one checked, displayed row; the dialog receives their
            // IDs and the current platform.
            createSeriesButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setSelectedModel();
                    // If no sample is selected, show warning dialog
                    if (selectedSampleModel == null) {
                        JOptionPane.showMessageDialog(mainPanel, "No Sample selected.",
                                "Check samples",
                                JOptionPane.WARNING_MESSAGE);
                    } else if (selectedSampleModel.getRowCount() == 0) {
                        JOptionPane.showMessageDialog(mainPanel, "No Sample selected.",
                                "Check samples",
                                JOptionPane.WARNING_MESSAGE);
                    } else {
                        // open create series dialog
                        String[] sampleIDs = getCheckedSampleIDs();
                        CreateSeries window = new CreateSeries(
                                (JFrame)SwingUtilities.windowForComponent(SamplePanel.this), platformID);
                        window.setSampleIDs(sampleIDs);

                        window.setFlagSets();
                        window.pack();
                        window.setLocationRelativeTo(null);
                        window.setVisible(true);
                    }

                }
            });
        }

        /**
         * returns a set of selected sample ID.
         * 
         * @return ID of selected samples
         */
        private String[] getCheckedSampleIDs() {
            // Maps each snapshot row's "File Name" value to its ID through sampleNameIDMap; a name
            // missing from the map gives null at that position. It reads selectedSampleModel, so
            // setSelectedModel must run first.
            String[] sampleIDs = new String[selectedSampleModel.getRowCount()];
            int sampleNameIndex = 0;
            final int n = selectedSampleModel.getColumnCount();
            for (int i = 0; i < n; i++) {
                if ("File Name".equals(selectedSampleModel.getColumnName(i))) {
                    sampleNameIndex = i;
                    break;
                }
            }
            final int checkedRowCount = selectedSampleModel.getRowCount();
            for (int i = 0; i < checkedRowCount; i++) {
                sampleIDs[i] = sampleNameIDMap.get(selectedSampleModel.getValueAt(i, sampleNameIndex));
                LOGGER.finer(i + ";" + selectedSampleModel.getValueAt(i, sampleNameIndex));
                LOGGER.finer(i + ";" + sampleIDs[i]);
            }
            return sampleIDs;
        }

        /**
         * returns a set of selected sample name.
         * 
         * @return name of selected samples
         */
        private String[] getCheckedSampleNames() {
            // Same search for the "File Name" column as getCheckedSampleIDs, returning the names
            // themselves as text.
            String[] sampleNames = new String[selectedSampleModel.getRowCount()];
            int sampleNameIndex = 0;
            final int n = selectedSampleModel.getColumnCount();
            for (int i = 0; i < n; i++) {
                if ("File Name".equals(selectedSampleModel.getColumnName(i))) {
                    sampleNameIndex = i;
                    break;
                }
            }
            final int checkedRowCount = selectedSampleModel.getRowCount();
            for (int i = 0; i < checkedRowCount; i++) {
                sampleNames[i] = selectedSampleModel.getValueAt(i, sampleNameIndex).toString();
            }
            return sampleNames;
        }

        /**
         * set up for exporting a file.
         */
        private void exportSamples() {

            AdvancedFileChooser fileChooser = new AdvancedFileChooser();
            final String FILE_NAME = "ExportSamples.zip";
            String[] sampleNames = getCheckedSampleNames();

            FileNameExtensionFilter filter = new FileNameExtensionFilter("compression archive(*.zip)", "zip");

            // On a chooser with no file selected, the default name ExportSamples.zip in the
            // current directory, the zip filter and the required .zip extension are set up.
            if (fileChooser.getSelectedFile() == null) {
                fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), FILE_NAME));
                fileChooser.addChoosableFileFilter(filter);
                fileChooser.setExtensionFilterRequiredOnSaving(filter);
            }

            int result = fileChooser.showSaveDialog(SamplePanel.this);
            if (result == JFileChooser.APPROVE_OPTION) {
                File selectedFile = fileChooser.getSelectedFile();
                // Choosing an existing directory does nothing; any other path, an existing file or
                // a new one, starts the background export.
                if (selectedFile.exists() && selectedFile.isDirectory()) {
                    // an existing directory is not a valid export target
                } else {
                    // The worker gets the name list and the shared name-to-ID map; it blocks input
                    // with a mouse interceptor from construction until done.
                    ExportSamplesWorker worker = new ExportSamplesWorker(selectedFile, sampleNames, sampleNameIDMap);
                    worker.execute();
                }
            }
        }

        /**
         * change a check
         * 
         * @param checked accept {@link Boolean#TRUE} or {@link Boolean#FALSE}
         */
        private void changeSelectedCheck(Boolean checked) {
            // Sets the check flag of every highlighted row. The model listeners are detached while
            // writing so no event fires per row; for that reason the label and toolbar are
            // refreshed by direct calls before the listeners are put back in their original order.
            FrameworkComponentUtilities.showMouseInterceptor(getRootPane());

            ListSelectionModel selectionModel = sampleTable.getSelectionModel();
            TableModel model = sampleTable.getModel();

            TableModelListener[] listeners = ((DefaultTableModel)model).getTableModelListeners();
            final int n = listeners.length;
            for (int i = 0; i < n; i++) {
                model.removeTableModelListener(listeners[i]);
            }

            final int count = sampleTable.getRowCount();

            for (int i = 0; i <= count; i++) {
                if (selectionModel.isSelectedIndex(i)) {
                    // sampleTable.setValueAt takes view indexes and converts them to model rows,
                    // so sorting and filtering are honored.
                    sampleTable.setValueAt(checked, i, 0);
                }
            }

            updateLabel();
            changeToolBarStatus();

            for (int j = listeners.length - 1; j >= 0; j--) {
                model.addTableModelListener(listeners[j]);
            }

            FrameworkComponentUtilities.hideMouseInterceptor();

            sampleTable.repaint();
        }

        /**
         * Puts back listeners taken from getTableModelListeners. That lists them newest first, so
         * re-adding from the end of the array restores their original registration order.
         */
        private void restoreTableModelListeners(TableModel model, TableModelListener[] listeners) {
            for (int j = listeners.length - 1; j >= 0; j--) {
                model.addTableModelListener(listeners[j]);
            }
        }

        /**
         * filtering on this table.
         */
        private void doFilter() {
            // Turns the typed text into a literal regular expression and installs it as a row
            // filter over the visible columns only.
            String word = filterTextField.getText();
            // Backslashes are doubled first; doing it after the other metacharacters would double
            // the backslashes just inserted. Example: a\b becomes a\\b.
            word = word.replaceAll("\\\\", "\\\\\\\\");
            String[] metas = {
                    "^", "$", "[", "]", "*", "+", "?", "|", "(", ")", ".", "{", "}"
            };

            for (String meta : metas) {
                // Each occurrence of the metacharacter gets a backslash inserted before it.
                // Example: a+b becomes a\+b, so the typed text matches literally.
                word = word.replace(meta, "\\" + meta);
            }

            // Without the case box the (?i) flag makes matching ignore case; e.g. abc becomes
            // (?i)abc.
            if (!selectCaseSensitive.isSelected()) {
                word = "(?i)" + word;
            }

            LOGGER.finest("(" + word + ")+?");

            // Assumes the table's sorter is a TableRowSorter; setData uses the same sorter for its
            // sort keys.
            @SuppressWarnings("unchecked")
            TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>)sampleTable.getRowSorter();

            // Copies the visible column numbers into the index array regexFilter expects; with no
            // visible columns the array is empty and regexFilter then tests every column.
            int indicies[] = new int[displayedColumnNoSet.size()];
            int count = 0;

            for (Integer columnNo : displayedColumnNoSet) {
                indicies[count] = columnNo;
                count++;
            }

            // regexFilter uses find, so a row passes when the text occurs anywhere in the value of
            // one of these columns.
            sorter.setRowFilter(RowFilter.regexFilter(
                    word, indicies));

            // Counts and buttons are refreshed because the set of displayed rows just changed.
            updateLabel();
            changeButtonStatus();
        }

        /**
         * change a status of each button.
         */
        private void changeToolBarStatus() {
            // Check-all and the filter field follow whether any row passes the filter; the action
            // buttons are then updated.
            LOGGER.finer("SearchToolBar.changeButtonStatus in");

            RowSorter<? extends TableModel> sorter = sampleTable.getRowSorter();

            LOGGER.finer("sorter.getViewRowCount()=" + sorter.getViewRowCount());
            LOGGER.finer("sorter.getModelRowCount()=" + sorter.getModelRowCount());
            boolean empty = sorter.getViewRowCount() <= 0;

            checkAllCheckBox.setEnabled(!empty);
            filterTextField.setEnabled(!empty);

            changeButtonStatus();
        }

        /**
         * Change status of each button
         * <ul>
         * <li>remove button</li>
         * <li>edit button</li>
         * <li>create series button</li>
         * <li>export button</li>
         * </ul>
         * 
         */
        private void changeButtonStatus() {
            // Edit, series and remove need at least one checked, displayed row; export also needs
            // every checked sample to have an original file. The check-all box is ticked only when
            // every displayed row is checked and there is at least one: 5 of 5 ticks it, 0 of 0
            // clears it.
            int checkedRowCount = getCheckedRowCount();

            boolean checked = checkedRowCount > 0;

            editSamplesButton.setEnabled(checked);
            createSeriesButton.setEnabled(checked);
            exportSamplesButton.setEnabled(isExportable());
            removeSampleButton.setEnabled(checked);

            if (checked && checkedRowCount == sampleTable.getRowCount()) {
                checkAllCheckBox.setSelected(true);
            } else {
                checkAllCheckBox.setSelected(false);
            }
            LOGGER.finer("checkAllCheckBox=" + checkAllCheckBox.isSelected());
        }

        /**
         * @return checked row count
         */
        private int getCheckedRowCount() {
            // Counts by view row, so checked rows hidden by the filter are not counted.
            int checkedRowCount = 0;

            final int n = sampleTable.getRowCount();
            for (int i = 0; i < n; i++) {
                if (Boolean.TRUE.equals(sampleTable.getValueAt(i, 0))) {
                    checkedRowCount++;
                }
            }
            return checkedRowCount;
        }

        /**
         * @return true if all selected rows is exportable(has a original file), otherwise false.
         */
        private boolean isExportable() {
            // Rebuilds the snapshot of checked rows and asks the facade per ID whether an original
            // file exists, stopping at the first that lacks one; no checked rows means not
            // exportable.
            setSelectedModel();
            String[] sampleIDs = getCheckedSampleIDs();

            if (sampleIDs.length <= 0) {
                return false;
            }

            for (String id : sampleIDs) {
                if (!facade.hasOriginalFile(id)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Exports Samples
         */
        private class ExportSamplesWorker extends SwingWorker<Boolean, Object> {

            /**
             * selected file
             */
            private File selectedFile;
            /**
             * sample name
             */
            private String[] sampleNames;
            /**
             * map that has sample name as key, and sample ID as value.
             */
            private Map<String, String> sampleNameIDMap;

            /**
             * creates instance
             * 
             * @param selectedFile selected File
             * @param sampleNames list of name that is a target of exporting.
             * @param sampleNameIDMap sample name id map
             */
            public ExportSamplesWorker(final File selectedFile, final String[] sampleNames,
                    final Map<String, String> sampleNameIDMap) {
                // Input is blocked from here; done lifts the block in its finally block.
                this.selectedFile = selectedFile;
                this.sampleNames = sampleNames;
                this.sampleNameIDMap = sampleNameIDMap;
                FrameworkComponentUtilities.showMouseInterceptor(SamplePanel.this);
            }

            /**
             * do exporting a file.
             * 
             * @return Whether the some of sample is not exported.
             * @throws Exception exception
             */
            @Override
            protected Boolean doInBackground() throws Exception {
                // Runs off the event thread; the Boolean result is true when some samples could
                // not be exported.
                return facade.exportSelectedSample(selectedFile, sampleNames, sampleNameIDMap);
            }

            @Override
            protected void done() {

                Boolean isCognominal = false;

                try {
                    isCognominal = get();

                } catch (InterruptedException e) {
                    LOGGER.log(Level.WARNING, "Importing ssa process is canceled.", e);
                    final String msg = "Exporting samples is canceled.";
                    JOptionPane.showMessageDialog(SamplePanel.this, msg, "Warning", JOptionPane.WARNING_MESSAGE);

                } catch (ExecutionException e) {
                    LOGGER.log(Level.WARNING, "Catch ExecutionException.", e);

                    // Peels binding, reflection and runtime wrappers off the cause chain until
                    // another type is reached or no deeper cause exists, so the checks below see
                    // the underlying error. Example: RuntimeException wrapping
                    // InvocationTargetException wrapping FileNotFoundException ends at the
                    // FileNotFoundException.
                    Throwable t = e.getCause();
                    while (t instanceof PropertyResolutionException
                            || t instanceof InvocationTargetException
                            || t instanceof RuntimeException) {
                        Throwable tmp = t.getCause();
                        if (tmp == null) { // in case of prevent of infinite
                                           // loop
                            break;
                        }
                        t = tmp;
                    }

                    Toolkit.getDefaultToolkit().beep();
                    if (t instanceof OutOfMemoryError) {
                        LOGGER.log(Level.WARNING, "Failed to annotate.", t);
                        OutOfMemoryErrorDialog.showDialog(SwingUtilities.windowForComponent(SamplePanel.this),
                                "There is not enough memory to export samples.");
                        return;
                    } else if (t instanceof FileNotFoundException) {
                        LOGGER.log(Level.INFO, "No Raw Data", t);
                        JOptionPane.showMessageDialog(SamplePanel.this, "There is no raw data file to export.",
                                "Export samples", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    } else {
                        LOGGER.log(Level.SEVERE, "Failed to export samples.", t);
                        // Any other failure is logged and rethrown on the event thread; the
                        // finally block still hides the interceptor first.
                        throw new RuntimeException(t);
                    }
                } finally {
                    FrameworkComponentUtilities.hideMouseInterceptor();
                }

                // Reached when no branch above returned or threw: the completion sound plays, then
                // either a warning that some samples were skipped or a completion message.
                Audio audio = new Audio();
                audio.loadAndPlayAudio("Sound/complete.wav");

                if (isCognominal) {
                    final String msg = "Some Samples are not exported. " +
                            "It may be recommended to export Samples " +
                            "which are improted via ssa again.";
                    JOptionPane.showMessageDialog(mainPanel, msg, "Export samples", JOptionPane.WARNING_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(mainPanel, "Export completed.", "Export Sample",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

    /**
     * update platform config by {@link #platformID}
     * <p>
     * If the <b>{@link #platformConfig} is not null</b>, this call {@link #platformConfig}'s {@link PlatformConfiguration#saveConfig()}.<br>
     * Then it loads the stored configuration for the platform, or makes new instance.
     * </p>
     */
    private void updatePlatformConfig() {
        // Order matters: the outgoing configuration is saved from the table while it still shows
        // the old platform's rows, and only then is the configuration for platformID taken from
        // the cache or created. On a refresh of the same platform the same object is saved and
        // reused, so its checks and filter text carry over.
        LOGGER.finer("in");
        LOGGER.fine("f=" + platformID);
        if (platformConfig != null) {
            platformConfig.saveConfig();
            LOGGER.fine("saved " + platformConfig.getPlatformID());
        } else {
            LOGGER.fine("maybe initial sequence");
        }

        if (platformConfigMap.containsKey(platformID)) {
            // Cached configuration: its saved checks feed setTableData and its filter text is
            // restored at the end of setData.
            platformConfig = platformConfigMap.get(platformID);
            LOGGER.fine("loaded " + platformID);
        } else {
            // First visit to this platform: a fresh configuration with no checks and empty filter
            // text is cached.
            platformConfig = new PlatformConfiguration(platformID);
            platformConfigMap.put(platformID, platformConfig);
            LOGGER.fine("added " + platformID);
        }
    }

    /**
     * sets a list model and a table model.
     */
    private void setData() {
        // Rebuilds everything for platformID in this order: save old state and pick the
        // configuration, load the column list, build rows, load them into the model, recreate the
        // scroll pane, refresh the label, then set column widths, renderers and sort, re-attach
        // the list listener and restore the filter.
        LOGGER.finer("in");

        // No platform: empty the table and list, show zero counts and stop before any
        // configuration is touched.
        if (platformID == null) {

            DefaultTableModel tableModel = (DefaultTableModel)sampleTable.getModel();
            tableModel.setRowCount(0);
            tableModel.setColumnCount(0);
            listModel = new DefaultListModel<>();
            columnHeaderList.setModel(listModel);
            updateLabel();
            return;
        }

        // update instance of platformConfig by new platformID.
        updatePlatformConfig();

        setListModel();
        // The list component must receive the new model because setListModel replaced the field's
        // object.
        columnHeaderList.setModel(listModel);
        columnHeaderList.repaint();

        SelectableColumnModel[] tableHeaders = new SelectableColumnModel[listModel.getSize() + 1];

        // Header of column 0, the check column, is a blank unselected entry; headers 1..n are the
        // list entries in order.
        tableHeaders[0] = new SelectableColumnModel(" ", " ", false);

        final int length = tableHeaders.length;
        for (int i = 1; i < length; i++) {
            tableHeaders[i] = (SelectableColumnModel)listModel.getElementAt(i - 1);
        }

        Object[][] tableData = setTableData();

        SampleTableModel model = (SampleTableModel)sampleTable.getModel();
        // With no samples the model is emptied, and the method stops after the label update,
        // leaving renderers, sort keys and filter as they were.
        if (0 < tableData.length) {
            model.setDataVector(tableData, tableHeaders);
            toolBar.changeToolBarStatus();
        } else {
            model.setRowCount(0);
            model.setColumnCount(0);
        }

        // The scroll pane is recreated around the same table each time, with a new transfer
        // handler.
        innerPanel.remove(innerPane);

        innerPanel.repaint();

        innerPane = new JScrollPane(sampleTable);
        innerPane.setTransferHandler(new FileTransferHandler());
        innerPanel.add(innerPane, BorderLayout.CENTER);

        innerPanel.revalidate();

        updateLabel();

        if (0 == tableData.length) {
            return;
        }

        TableColumnModel tableColumnModel = sampleTable.getColumnModel();

        if (tableColumnModel.getColumnCount() > 0) {

            final SampleFileRenderer renderer = new SampleFileRenderer();
            final SampleFileCellEditor editor = new SampleFileCellEditor();

            // fix the width of the 1st column (checkbox column) to 32
            sampleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Auto-resize is switched off first so column 0 can be capped at 32 pixels without
            // stretching the others.
            tableColumnModel.getColumn(0).setMaxWidth(32);

            List<RowSorter.SortKey> sortKeyList = new ArrayList<RowSorter.SortKey>();
            // Sorting the check column in descending order places checked rows above unchecked
            // ones.
            sortKeyList.add(new RowSorter.SortKey(0, SortOrder.DESCENDING));
            sampleTable.getRowSorter().setSortKeys(sortKeyList);

            displayedColumnNoSet.clear();
            int totalWidth = 0;

            final int size = tableColumnModel.getColumnCount();
            for (int i = 1; i < size; i++) {
                // Same sizing rule as columnSelectionChanged, plus shown columns are resizable and
                // hidden ones are not.
                ISelectable selectable = (ISelectable)listModel.getElementAt(i - 1);
                TableColumn column = tableColumnModel.getColumn(i);

                if (!selectable.isSelected()) {
                    column.setMaxWidth(0);
                    column.setMinWidth(0);
                    column.setPreferredWidth(0);
                    column.setWidth(0);
                    column.setResizable(false);
                } else {
                    column.setMaxWidth(Integer.MAX_VALUE);
                    column.setMinWidth(15);
                    column.setPreferredWidth(75);
                    column.setWidth(75);
                    column.setResizable(true);

                    displayedColumnNoSet.add(i);
                    totalWidth += 75;
                }

                // setting special column.

                String ID = ((SelectableColumnModel)listModel.get(i - 1)).getID();
                // Columns holding compound values get their own renderers and editors: file and
                // image columns share one pair, format and import-information columns get their
                // own. SampleTableModel makes cells editable only for ListModel, FormatModel and
                // SampleImportInformation values besides the check column.
                if (ID.equals("FILES") || ID.equals("IMAGE")) {
                    sampleTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
                    sampleTable.getColumnModel().getColumn(i).setCellEditor(editor);
                } else if (ID.equals("FORMAT_INFORMATION")) {
                    sampleTable.getColumnModel().getColumn(i).setCellRenderer(new FormatInformationCellRenderer());
                    sampleTable.getColumnModel().getColumn(i).setCellEditor(new FormatInformationCellEditor());

                } else if (ID.equals("SAMPLE_IMPORT_INFORMATION")) {
                    sampleTable.getColumnModel().getColumn(i).setCellRenderer(
                            new SampleImportInformatioinCellRenderer());
                    sampleTable.getColumnModel().getColumn(i).setCellEditor(new SampleImportInformationCellEditor());
                }
            }

            // Unlike columnSelectionChanged, a viewport width of zero (not laid out yet) also
            // turns auto-resize on.
            if (innerPane.getViewport().getWidth() > totalWidth || innerPane.getViewport().getWidth() == 0) {
                sampleTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            }
        }

        // the list model has been replaced, so attach the list data listener again.
        updateListModelListener();

        // Filter text and case flag come from the platform's configuration; a new configuration
        // holds empty text and no case flag, so doFilter then shows every row.
        toolBar.filterTextField.setEnabled(true);
        toolBar.filterTextField.setText(platformConfig.getFilterWords());
        LOGGER.finer(">>>" + toolBar.filterTextField.getText());

        toolBar.selectCaseSensitive.setSelected(platformConfig.isCaseSensitive());

        toolBar.doFilter();
    } // setData()

    /**
     * To change platform ID.
     * 
     * @param platformId
     */
    public void setPlatformID(String platformId) {
        // Only stores the ID; nothing reloads until setData runs.
        platformID = platformId;
    }

    /**
     * sets selected columns for the table model.
     */
    private void setListModel() {
        LOGGER.finer("in");

        // Fetches the column descriptions for the platform into a new list model; a null answer
        // leaves the list empty, giving a table with only the check column.
        SelectableColumnModel[] data = facade.getSampleColumn(platformID);
        LOGGER.finer("data=" + Arrays.deepToString(data));

        listModel = new DefaultListModel<>();

        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                listModel.addElement(data[i]);
            }
        } else {
            LOGGER.info("failure to get column data");
        }
    }

    /**
     * sets a table model data.
     * 
     * @return a table model data.
     */
    private Object[][] setTableData() {
        // Builds the row array: one row per sample in sampleNameIDMap, column 0 the check flag and
        // column i+1 the value of list entry i for that sample. sampleInformationMap maps a column
        // ID to a map from sample ID to value. With no information an empty array is returned and
        // sampleNameIDMap is not refreshed.
        LOGGER.finer("platformID=" + platformID);

        Map<String, Map<String, Object>> sampleInformationMap = facade.getSampleInformationMap(platformID);

        if (sampleInformationMap == null || sampleInformationMap.isEmpty()) {
            return new Object[0][0];
        }

        Set<String> columnIDKeySet = sampleInformationMap.keySet();

        sampleNameIDMap = facade.getSampleNameIDMap(platformID);
        LOGGER.finer("sampleNameIDMap=" + sampleNameIDMap);
        // Sample IDs in the map's iteration order; this fixes the row order before sorting.
        String[] sampleIDs = new String[sampleNameIDMap.size()];
        {
            int index = 0;
            for (String sampleName : sampleNameIDMap.keySet()) {
                sampleIDs[index] = sampleNameIDMap.get(sampleName);
                index++;
            }
        }

        // one row per sample ID; column 0 is the check box
        Object[][] data = new Object[sampleIDs.length][listModel.size() + 1];

        LOGGER.finer("data=" + sampleIDs.length + "," + (columnIDKeySet.size() + 1));

        // Saved checks keyed by file name, used only while no import list is set.
        Map<String, Boolean> checkedRowMap = platformConfig.getCheckedRowMap();

        final int n = listModel.size();
        for (int i = 0; i < n; i++) {

            String columnID = ((SelectableColumnModel)listModel.get(i)).getID();
            Map<String, Object> map = sampleInformationMap.get(columnID);

            // The FILENAME column's values are also used to set each row's check flag.
            if ("FILENAME".equals(columnID)) {
                int j = 0;

                for (String sampleID : sampleIDs) {
                    String fileName = (String)map.get(sampleID);

                    data[j][i + 1] = fileName;

                    if (importedFiles != null) {
                        // only the samples imported by DnD are checked; previous checks are ignored
                        if (importedFiles.contains(sampleID)) {
                            data[j][0] = Boolean.TRUE;
                        } else {
                            data[j][0] = Boolean.FALSE;
                        }
                    } else {
                        // Example: with saved {a.txt=true}, the row for file a.txt is checked and
                        // any file not in the map comes up unchecked.
                        Boolean checked = checkedRowMap.get(fileName);
                        if (checked == null) {
                            checked = Boolean.FALSE;
                        }
                        data[j][0] = checked;
                    }
                    j++;
                }
            } else {
                int j = 0;

                for (String sampleID : sampleIDs) {
                    // Columns the facade has no map for show null in every row.
                    Object value = null;
                    if (map != null) {
                        value = map.get(sampleID);
                    }
                    try {
                        data[j][i + 1] = value;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    j++;
                }
            }
        }
        return data;
    }

    /**
     * set a selected model.
     */
    private void setSelectedModel() {
        // Copies every checked row that passes the filter, in view order, into a new
        // UndoableTableModel whose columns are named after the list entries, without the check
        // column; hidden columns are copied too, since they only have zero width.
        String[] columnIdentifiers = new String[listModel.getSize()];

        if (listModel.getSize() > 0) {
            for (int i = 0; i < listModel.getSize(); i++) {
                final SelectableColumnModel hasBooleanValue = (SelectableColumnModel)listModel.getElementAt(i);
                columnIdentifiers[i] = hasBooleanValue.getName();
            }
        }

        // setColumnIdentifiers below resets the column count to the number of list entries.
        selectedSampleModel = new UndoableTableModel(0, sampleTable.getColumnCount());

        selectedSampleModel.setColumnIdentifiers(columnIdentifiers);

        // reads view values so that the row sorter is taken into account.
        final int n = sampleTable.getRowCount();
        for (int i = 0; i < n; i++) {
            // View values are read so table column j, after any drag reordering, lines up with the
            // list-order name at j-1.
            if (sampleTable.getValueAt(i, 0).equals(Boolean.TRUE)) {

                int count2 = sampleTable.getColumnCount();
                ArrayList<Object> array = new ArrayList<Object>();

                for (int j = 1; j < count2; j++) {
                    array.add(sampleTable.getValueAt(i, j));

                }
                selectedSampleModel.addRow(array.toArray(new Object[0]));
            }
        }
    }

    /**
     * A table model to a sample panel table.
     * 
     */
    private static class SampleTableModel extends DefaultTableModel {

        /**
         * create instance
         */
        public SampleTableModel() {

        }

        /**
         * create instance
         * 
         * @param rowCount no of rows
         * @param columnCount no of columns
         */
        public SampleTableModel(int rowCount, int columnCount) {
            super(rowCount, columnCount);
        }

        /**
         * create instance
         * 
         * @param columnNames names of columns
         * @param rowCount no of rows
         */
        public SampleTableModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }

        /**
         * create instance
         * 
         * @param data data of row
         * @param columnNames names of columns
         */
        public SampleTableModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        /**
         * create instance
         * 
         * @param columnNames names of columns
         * @param rowCount no of rows
         */
        public SampleTableModel(Vector<?> columnNames, int rowCount) {
            super(columnNames, rowCount);
        }

        /**
         * create instance
         * 
         * @param data data of row
         * @param columnNames columnNames names of columns
         */
        public SampleTableModel(Vector<? extends Vector> data, Vector<?> columnNames) {
            super(data, columnNames);
        }

        /**
         * The check column is always editable; other cells only when they hold a ListModel,
         * FormatModel or SampleImportInformation, the kinds given custom editors in setData.
         * Example: a plain string cell in column 3 is read-only.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            Object value = getValueAt(row, column);
            if (column != 0 && !(value instanceof ListModel)
                    && !(value instanceof FormatModel) && !(value instanceof SampleImportInformation)) {

                return false;
            }
            return true;
        }
    }

    /**
     * A panel has a list of already existing columns.
     */
    private static class ColumnHeaderListPanel extends JPanel {

        /**
         * toolbar of this panel.
         * 
         */
        private static class ToolBar extends JToolBar {

            /**
             * check all check box
             */
            private final JCheckBox checkAllCheckBox;

            /**
             * create instance.
             */
            public ToolBar() {
                // Non-floating, non-focusable bar holding one unchecked box with no label.
                setFloatable(false);
                setFocusable(false);
                checkAllCheckBox = new JCheckBox("", false);
                add(checkAllCheckBox);
            }
        }
    }

    @Override
    public void objectRecovered(TrashCanEvent e) {
        // Recovered samples are not handled here; label and table stay as they are until the next
        // reload.
        LOGGER.finer("in");
        // doNothing
    }

    @Override
    public void objectRemoved(TrashCanEvent e) {
        // A removal changes the trash count shown in the label.
        LOGGER.finer("in");
        updateLabel();
    }

    @Override
    public void objectDeleted(TrashCanEvent e) {
        LOGGER.finer("in");
        updateLabel();
    }

    @Override
    public List<TrashObject.Type> getTrashTypes() {
        // The Sample-only list built in the constructor.
        return trashTypes;
    }

    /**
     * Update a label of all sample counts .
     */
    private void updateLabel() {
        // Counts total model rows, rows passing the filter, and checked rows among those by
        // mapping each view row to its model row; the trash count comes from the facade for the
        // selected organism and this platform. Column 0 must hold non-null Booleans, since each is
        // unboxed.
        LOGGER.finer("in");

        TableModel model = sampleTable.getModel();
        int count = model.getRowCount();
        int displayedCount = sampleTable.getRowCount();
        int checkedCount = 0;
        for (int i = 0; i < displayedCount; i++) {
            int row = sampleTable.convertRowIndexToModel(i);
            Boolean checked = (Boolean)model.getValueAt(row, 0);
            if (checked) {
                checkedCount++;
            }
        }

        int removedCount = 0;


        DefaultTableModel removedSamplesModel = trashCanfacade.selectRemovedSamples(
                OrganismSelectionModel.INSTANCE.getSelected().getID(),platformID);

        removedCount = removedSamplesModel.getRowCount();
        label.setText(MessageFormat.format(LABEL_FORMAT, count, displayedCount, checkedCount, removedCount));

        LOGGER.fine("label set=" + label.getText());
    }

    /**
     * To update the setting of sample panel after editing sample informations.
     */
    public void editedSampleInformations() {
        // Full reload through setData: checks and filter are saved first and restored from the
        // same platform's configuration.
        setData();
    }

    @Override
    public void selectionChanged(final PlatformSelectionModel model) {
        // A different platform discards the import list so its checks do not carry over; selecting
        // the same platform again keeps it. In both cases the column pane folds and the data
        // reloads.
        String newPlatformID = model.getID();

        if (platformID == null || !platformID.equals(newPlatformID)) {
            platformID = model.getID();
            importedFiles = null;
        }

        // collapse the column selection pane
        selectColumnHorizontalDisclosure.collapse();
        setData();
    }

    /**
     * import data
     */
    private class FileTransferHandler extends TransferHandler {

        @Override
        public boolean canImport(final TransferHandler.TransferSupport support) {
            // Accepts only drops that offer a Java file list.
            return DnDUtils.canImport(support, DataFlavor.javaFileListFlavor);
        }

        @SuppressWarnings("unchecked")

        @Override
        public boolean importData(TransferHandler.TransferSupport support) {

            if (!canImport(support)) {
                return false;
            }

            try {
                // Fetch the Transferable and it's data

                List<File> fileList = (List<File>)support.getTransferable().getTransferData(
                        DataFlavor.javaFileListFlavor);

                LOGGER.fine("files=" + fileList.size());

                List<File> importingFileList = new ArrayList<File>();

                // Directories and other entries that are not regular files are skipped; only plain
                // files go to the import wizard.
                for (File f : fileList) {
                    LOGGER.fine("file=" + f.getName());
                    if (!f.isFile()) {
                        continue;
                    }
                    importingFileList.add(f);
                }

                // A drop holding only folders is refused.
                if (importingFileList.isEmpty()) {
                    LOGGER.fine("nothing to do");
                    return false;
                }

                // The wizard performs the import; the handler reports success once it has been
                // started.
                ImportSamplesWizard.startWizard((JFrame)SwingUtilities.getWindowAncestor(SamplePanel.this), importingFileList);

            } catch (Exception ex) {
                // notify that unsupported objects are dropped on this frame.
                LOGGER.log(Level.INFO, "unsupported objects are dropped", ex);
                return false;
            }
            return true;
        }

        @Override
        protected Transferable createTransferable(final JComponent c) {
            // Drags out of the table carry an object with no data flavors; the effect happens in
            // exportDone.
            return new SampleTransferable();
        }

        @Override
        public int getSourceActions(final JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        protected void exportDone(final JComponent c, final Transferable data, final int action) {
            // Runs when a drag of table rows ends. Collects the column-1 values of checked,
            // displayed rows; with none checked nothing happens. If the pointer is over any of
            // this application's windows the drag is ignored; otherwise the export button is
            // clicked.
            JTable table = ((JTable)c);

            TableModel model = table.getModel();

            List<Object> selectedSampleIDList = new ArrayList<Object>();

            int displayedCount = table.getRowCount();

            for (int i = 0; i < displayedCount; i++) {
                int row = table.convertRowIndexToModel(i);
                Boolean checked = (Boolean)model.getValueAt(row, 0);
                if (checked) {
                    selectedSampleIDList.add(model.getValueAt(row, 1));
                }
            }

            if (selectedSampleIDList.isEmpty()) {
                LOGGER.fine("nothing are selected");
                return;
            }

            Window[] windows = Window.getWindows();

            // a drop on one of the application's windows does not export.
            final int n = windows.length;
            for (int i = 0; i < n; i++) {
                // getMousePosition returns null unless the pointer is over that window, so a
                // non-null value means the drag ended inside the application.
                Point pos = windows[i].getMousePosition();
                if (pos != null) {
                    LOGGER.fine("Drop on Subio Platform.");
                    return;
                }
            }

            LOGGER.info("exporting " + Arrays.deepToString(selectedSampleIDList.toArray()));
            // doClick(0) fires the export action with no visible press; that action rebuilds the
            // snapshot and opens the zip save dialog.
            toolBar.exportSamplesButton.doClick(0);
        }
    }

    /**
     * configuration about Platform.
     * <p>
     * Holds the checked rows, the filter words and the case sensitivity for a platform.
     * </p>
     */
    private class PlatformConfiguration {

        /**
         * ID this configuration was made for; updatePlatformConfig logs it when saving.
         */
        private final String platformID;

        /**
         * key: file name, value: whether the row is checked
         */
        private final Map<String, Boolean> checkedRowMap;

        private String filterWords;
        private boolean caseSensitive;
        /**
         * False until saveConfig runs; loadConfig does nothing while false.
         */
        private boolean valid;

        /**
         * create instance
         * 
         * @param platformID
         */
        public PlatformConfiguration(String platformID) {
            // Empty filter text when both the table and the ID exist, null filter text otherwise;
            // in both cases the case flag and validity start false and the checked map starts
            // empty.
            this.platformID = platformID;
            checkedRowMap = new HashMap<String, Boolean>();

            if (sampleTable != null && platformID != null) { // set up the Table
                                                             // with the
                                                             // platformID
                filterWords = "";
                caseSensitive = false;
                valid = false;
            } else {
                LOGGER.warning("sample table or platformID is invalid(null)");
                filterWords = null;
                caseSensitive = false;
                valid = false;
            }

            LOGGER.finer("platformID=" + platformID);
            LOGGER.finer("rowCount=" + sampleTable.getModel().getRowCount());
            LOGGER.finer("filterWords=" + filterWords);
            LOGGER.finer("caseSensitive=" + caseSensitive);
            LOGGER.finer("valid=" + valid);
        }

        /**
         * stores this configuration.
         */
        public void saveConfig() {
            // Captures the table's current state: each model row's column-1 text with its check
            // flag, replacing all earlier entries, plus the filter text and case flag; the values
            // are kept in this object's fields.
            LOGGER.finer("in");
            TableModel model = sampleTable.getModel();

            int rowCount = model.getRowCount();
            checkedRowMap.clear();

            for (int i = 0; i < rowCount; i++) {
                // Keyed by the value in model column 1; rows with equal text share one entry, and
                // the later row wins.
                String sampleName = model.getValueAt(i, 1).toString();
                Boolean checked = (Boolean)model.getValueAt(i, 0);

                checkedRowMap.put(sampleName, checked);
            }

            filterWords = toolBar.filterTextField.getText();
            LOGGER.fine("words=" + filterWords);

            caseSensitive = toolBar.selectCaseSensitive.isSelected();
            LOGGER.fine("case=" + caseSensitive);

            valid = true;
        }

        /**
         * loads this configuration.
         */
        public void loadConfig() {

            // Writes saved flags back into column 0 by the same column-1 key, unchecking rows not
            // in the map, then restores filter text and case flag; each setValueAt fires a table
            // event.
            if (!valid) {
                LOGGER.warning("configuration is invalid");
                return;
            }

            TableModel model = sampleTable.getModel();

            int c = model.getRowCount();

            for (int i = 0; i < c; i++) {
                String sampleName = model.getValueAt(i, 1).toString();

                Boolean checked = checkedRowMap.get(sampleName);

                if (null == checked) {
                    checked = Boolean.FALSE;
                }
                model.setValueAt(checked, i, 0);
            }

            toolBar.filterTextField.setText(filterWords);
            toolBar.selectCaseSensitive.setSelected(caseSensitive);
        }

        /**
         * returns the platformID
         * 
         * @return platformID
         */
        public String getPlatformID() {
            return platformID;
        }

        /**
         * returns filter words
         * 
         * @return filter words
         */
        public String getFilterWords() {
            return filterWords;
        }

        /**
         * whether a search will be case sensitive
         * 
         * @return whether a search will be case sensitive
         */
        public boolean isCaseSensitive() {
            return caseSensitive;
        }

        /**
         * returns whether this configuration is valid. If this configuration is not saved yet, this will be false.
         * 
         * @return whether this configuration is valid
         */
        public boolean isValid() {
            return valid;
        }

        /**
         * @return returns a map which has name as key, and whether is checked.
         */
        Map<String, Boolean> getCheckedRowMap() {
            // Returns the field itself, so changes through it change this configuration.
            return checkedRowMap;
        }
    }

    /**
     * an empty transferable created when the user drags rows of the sample table.
     */
    private static class SampleTransferable implements Transferable {

        /**
         * No flavors are offered, isDataFlavorSupported is false for every flavor and
         * getTransferData returns null.
         */
        private static final DataFlavor[] FLAVORS = new DataFlavor[] {
        };

        @Override
        public Object getTransferData(final DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {

            return null;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return FLAVORS;
        }

        @Override
        public boolean isDataFlavorSupported(final DataFlavor flavor) {
            return false;
        }

    }

}
