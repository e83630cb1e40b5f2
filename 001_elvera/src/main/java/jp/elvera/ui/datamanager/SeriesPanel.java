/*
 * Shows the series stored for the currently selected platform in a sortable, filterable table.
 * From it the user can load, import, export and rename series, or move them to the trash can.
 * reloadTable refills the table from the database facade when the platform selection changes and
 * after a load finishes. A table model listener and a row selection listener then keep the count
 * label, the filter field and the toolbar buttons in step. Button clicks go through one shared
 * action listener. Loading runs through a SwingWorker whose done method does the work on the event
 * thread and then re-enables the controls. Dropped .ssa files are imported, and dragging a row out
 * past every application window exports that series.
 */
package jp.elvera.ui.datamanager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import jp.elvera.event.PlatformSelectionListener;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.ColumnHideTable;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.LineWrapTableCellRenderer;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.model.PlatformSelectionModel;
import jp.elvera.ui.analysis.AnalysisLowerTabbedPane;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.component.UnEditableTableModel;
import jp.elvera.ui.datamanager.windows.ExportSeries;
import jp.elvera.ui.datamanager.windows.RenameSeries;
import jp.elvera.ui.datamanager.windows.ScrollableMessageDialog;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanEventListener;
import jp.elvera.ui.trashcan.TrashCanFacade;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

import org.jdesktop.beansbinding.PropertyResolutionException;

/**
 * JPanel for Series Manager. It has a Modified JTable.
 */
public class SeriesPanel extends JPanel implements TrashCanEventListener, PlatformSelectionListener {

    /**
     * Pattern for the header label: total rows in the model, rows left after filtering, and series
     * in the trash for this platform. MessageFormat formats the numbers by locale, so 1234 shows
     * as 1,234 in an English locale.
     */
    private final String LABEL_FORMAT = "All : {0}  Displayed : {1}  Trash : {2}";

    // Components
    private final JPanel headerPanel;
    private final JLabel label;
    private final JToolBar toolBar;
    private final JScrollPane scrollPane;
    /**
     * Table whose first and last columns are hidden after each reload. Its row sorter is used both
     * for sorting by date and for the text filter.
     */
    private final ColumnHideTable seriesTable;
    /**
     * Model the table shows. reloadTable replaces its data and columns, while remove and rename
     * edit its rows in place.
     */
    private final SeriesTableModel seriesTableModel;
    private final ListSelectionModel selectionModel;
    private final JButton loadSeriesButton;
    private final JTextField filterTextField;
    private final JButton importSeriesButton;
    private final JButton exportSeriesButton;
    private final JButton renameSeriesButton;
    private final JButton removeSeriesButton;
    /**
     * When unchecked, doFilter prefixes the pattern with (?i) so matching ignores case.
     */
    private JCheckBox selectCaseSensitive;

    /**
     * Reassigned in the constructor. It first holds all five toolbar buttons for styling, then
     * only load, rename and export, the buttons the selection listener enables only when exactly
     * one row is selected.
     */
    private JButton[] buttons;
    /**
     * Controls disabled while a load runs and enabled again by the worker's done method; filled in
     * initialize.
     */
    private Component[] components;

    // Utilities for database access
    private final SeriesPanelFacade facade = new SeriesPanelFacade();
    /**
     * Facade for trash can database calls: counting removed series for the label and moving series
     * to the trash.
     */
    private final TrashCanFacade trashCanfacade = new TrashCanFacade();

    //Contents fields
    private String platformID;

    private static final Logger LOGGER = Logger.getLogger(SeriesPanel.class.getName());

    /**
     * Trash object types this listener registers for. It holds only Series, so the trash can
     * service sends series events here.
     */
    private final List<TrashObject.Type> trashTypes;

    static {
        // Lets records of every level through the logger itself; whether fine messages appear
        // still depends on the handlers.
        LOGGER.setLevel(Level.ALL);
    }

    // Index of Name Column
    private static final int NAME_COLUMN_INDEX = 1;

    // Index of Note Column
    private static final int NOTE_COLUMN_INDEX = 7;

    /**
     * Builds the header, the scrolled table and the toolbar controls, then registers with the
     * trash can service and calls initialize. initialize needs the table model and the selection
     * model already in place.
     */
    public SeriesPanel() {

        super();

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        // Two rows: the label on top, the toolbar below.
        this.headerPanel = new JPanel(new GridLayout(2, 1));
        this.add(this.headerPanel, BorderLayout.NORTH);

        this.label = new JLabel();
        this.headerPanel.add(this.label);

        this.toolBar = new JToolBar();
        this.headerPanel.add(this.toolBar);
        this.toolBar.setFloatable(false);
        this.toolBar.setFocusable(false);

        this.scrollPane = new JScrollPane();
        // The scroll pane gets its own transfer handler too, so files dropped on the empty area
        // below the rows are imported as well.
        this.scrollPane.setTransferHandler(new FileTransferHandler());
        this.add(this.scrollPane);

        this.seriesTable = new ColumnHideTable();
        this.seriesTable.setDefaultRenderer(Number.class, new LineWrapTableCellRenderer());
        // Integer columns match this renderer exactly, and JTable prefers an exact class match
        // over the Number renderer registered above.
        this.seriesTable.setDefaultRenderer(Integer.class, new NumericRenderer());
        this.seriesTable.setTransferHandler(new FileTransferHandler());
        // Dragging a row is how an export by drag starts; see FileTransferHandler.exportDone.
        this.seriesTable.setDragEnabled(true);

        this.scrollPane.setViewportView(this.seriesTable);

        this.loadSeriesButton = new JButton(
                UIManager.getIcon("subio.loadSeriesIcon"));
        this.toolBar.add(this.loadSeriesButton);
        this.loadSeriesButton.setDisabledIcon(UIManager
                .getIcon("subio.loadSeriesDisabledIcon"));
        this.loadSeriesButton.setToolTipText("Load Series");

        this.toolBar.addSeparator();

        this.renameSeriesButton = new JButton(
                UIManager.getIcon("subio.renameTableIcon"));
        this.toolBar.add(this.renameSeriesButton);
        this.renameSeriesButton.setDisabledIcon(UIManager
                .getIcon("subio.renameTableDisabledIcon"));
        this.renameSeriesButton.setToolTipText("Rename Series");

        this.importSeriesButton = new JButton(
                UIManager.getIcon("subio.importIcon"));
        this.toolBar.add(this.importSeriesButton);
        this.importSeriesButton.setDisabledIcon(UIManager.getIcon("subio.importDisabledIcon"));
        this.importSeriesButton.setToolTipText("Import Series");
        // Import needs no selected row, so it stays enabled while the others start disabled.
        this.importSeriesButton.setEnabled(true);

        this.exportSeriesButton = new JButton(
                UIManager.getIcon("subio.exportIcon"));
        this.toolBar.add(this.exportSeriesButton);
        this.exportSeriesButton.setDisabledIcon(UIManager
                .getIcon("subio.exportDisabledIcon"));
        this.exportSeriesButton.setToolTipText("Export Series");
        this.exportSeriesButton.setEnabled(false);

        this.removeSeriesButton = new JButton(UIManager
                .getIcon("subio.trashCanIcon"));
        this.toolBar.add(this.removeSeriesButton);
        this.removeSeriesButton.setDisabledIcon(UIManager
                .getIcon("subio.trashCanDisabledIcon"));
        this.removeSeriesButton.setToolTipText("Remove Series");

        this.toolBar.addSeparator();

        this.filterTextField = new JTextField(1);
        this.toolBar.add(this.filterTextField);
        this.filterTextField.setToolTipText("Input words");
        // JToolBar lays out with BoxLayout, which respects the maximum size, so the field grows to
        // at most 200 pixels wide instead of taking the rest of the bar.
        this.filterTextField.setMaximumSize(new Dimension(200, this.filterTextField.getPreferredSize().height));

        this.selectCaseSensitive = new JCheckBox();
        this.toolBar.add(this.selectCaseSensitive);
        this.selectCaseSensitive.setText("Case Sensitive");
        // A change listener fires for rollover and press as well as for toggles, so the filter is
        // reapplied on each. Reapplying the same pattern gives the same rows.
        this.selectCaseSensitive.addChangeListener(e -> {
            this.doFilter();
        });

        this.toolBar.add(Box.createRigidArea(new Dimension(5, 1)));

        this.buttons = new JButton[]{
                this.loadSeriesButton,
                this.importSeriesButton,
                this.exportSeriesButton,
                this.renameSeriesButton,
                this.removeSeriesButton,};

        // Flat look for every toolbar button.
        for (JButton button : buttons) {
            button.setBorderPainted(false);
            button.setFocusable(false);
            button.setFocusPainted(false);
            button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }

        // From here on, buttons means the single-selection group used by the row selection
        // listener.
        this.buttons = new JButton[]{
                this.loadSeriesButton,
                this.renameSeriesButton,
                this.exportSeriesButton,};

        // add Contents Model to Table
        this.seriesTableModel = new SeriesTableModel();
        // The model must be set before getSelectionModel is read and before initialize installs
        // listeners on both.
        this.seriesTable.setModel(this.seriesTableModel);
        this.selectionModel = this.seriesTable.getSelectionModel();
        this.seriesTable.setRowResizable(false);
        // The user can select only one row, though removeSeries and loadSeries still walk
        // getSelectedRows.
        this.seriesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Starts at zero counts; the first real values come from reloadTable in initialize.
        this.label.setText(MessageFormat.format(LABEL_FORMAT, 0, 0, 0));

        // Everything but import starts disabled. The model and selection listeners turn the
        // buttons on once rows exist and one is selected.
        this.loadSeriesButton.setEnabled(false);
        this.filterTextField.setEnabled(false);
        this.exportSeriesButton.setEnabled(false);
        this.renameSeriesButton.setEnabled(false);
        this.removeSeriesButton.setEnabled(false);

        this.trashTypes = new ArrayList<>();
        this.trashTypes.add(TrashObject.Type.Series);

        // Registers for trash can notifications; getTrashTypes limits them to series.
        TrashCanService.getInstance().addTrashCanEventListener(this);

        // initialize components
        this.initialize();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 
    // METHODS
    //
    ///////////////////////////////////////////////////////////////////////////
    // Initialize components
    private void initialize() {
        // install listenewrs
        this.installListeners();

        // get current platform
        this.platformID = PlatformSelectionModel.INSTANCE.getID();

        // add contents model
        this.reloadTable();

        // create components array    
        this.components = new Component[]{
                this.loadSeriesButton,
                this.filterTextField,
                this.importSeriesButton,
                this.exportSeriesButton,
                this.renameSeriesButton,
                this.removeSeriesButton,};
    }

    /**
     * Wires the panel's listeners. It is called once from initialize before the first reload, so
     * events from that reload already update the label and buttons.
     */
    private void installListeners() {
        // add table model listener
        this.seriesTableModel.addTableModelListener((TableModelEvent e) -> {
            SeriesPanel.LOGGER.fine("e=" + e.getSource());
            // Any model change refreshes the counts, including setDataVector in reloadTable and
            // removeRow in removeSeries.
            this.updateLabel();

            // The filter field is usable only when there is at least one row to filter.
            boolean enabled = 0 < this.seriesTableModel.getRowCount();
            this.filterTextField.setEnabled(enabled);
        });

        // add row selection listener
        this.selectionModel.addListSelectionListener((ListSelectionEvent e) -> {
            // Acts only on the final event of a selection gesture, not on each intermediate one.
            if (!e.getValueIsAdjusting()) {
                int selectedCount = SeriesPanel.this.seriesTable.getSelectedRowCount();
                // Load, rename and export act on a single series, so they need exactly one
                // selected row.
                boolean singleSelection = selectedCount == 1;
                for (Component selectionButton : SeriesPanel.this.buttons) {
                    selectionButton.setEnabled(singleSelection);
                }

                // Remove handles any number of selected rows, so one or more is enough. With
                // nothing selected, all four selection buttons are off.
                boolean multipleSelection = 0 < selectedCount;
                this.removeSeriesButton.setEnabled(multipleSelection);
            }
        });

        // add button listener
        ButtonActionListener actionListener = new ButtonActionListener();
        // All five buttons share one listener that dispatches on the event source.
        JButton[] tmpButtons = new JButton[]{
                this.loadSeriesButton,
                this.importSeriesButton,
                this.exportSeriesButton,
                this.renameSeriesButton,
                this.removeSeriesButton};

        for (JButton button : tmpButtons) {
            button.addActionListener(actionListener);
        }

        // add key listener
        this.filterTextField.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Do Nothing
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Filters on key release, after the typed character is already in the field's
                // text.
                SeriesPanel.this.doFilter();
            }

            @Override
            public void keyTyped(KeyEvent e) {
                // Do Nothing
            }
        });

        // add platform selection listener
        PlatformSelectionModel.INSTANCE.addSelectionListener(this);
    }

    /**
     * Turns the filter text into a literal regular expression, applies it to the name and note
     * columns, then refreshes the label so the displayed count follows.
     */
    private void doFilter() {
        // filter
        String word = this.filterTextField.getText();
        // replace reserved character
        word = word.replaceAll("\\\\", "\\\\\\\\");

        // Backslashes are doubled first, so the backslashes added here for the metacharacters are
        // not doubled again. For example, a.b(1) becomes a\.b\(1\), and with the checkbox off it
        // becomes (?i)a\.b\(1\).
        String[] metas = new String[]{"^", "$", "[", "]", "{", "}", "*", "+", "?", "|", "(", ")", "."};
        for (String meta : metas) {
            word = word.replace(meta, "\\" + meta);
        }

        if (!this.selectCaseSensitive.isSelected()) {
            word = "(?i)" + word;
        }

        LOGGER.finest("(" + word + ")+?");

        // Relies on the table having a TableRowSorter, which reloadTable also uses to set sort
        // keys.
        TableRowSorter<TableModel> sorter
                = (TableRowSorter<TableModel>) this.seriesTable.getRowSorter();
        // With no platform the model has no columns, and a filter on columns 1 and 7 would refer
        // to columns that do not exist, so no filter is set.
        if (0 < this.seriesTable.getColumnCount()) {
            // regexFilter uses find, so a row shows when the pattern occurs anywhere in its name
            // or note. An empty field matches every row.
            sorter.setRowFilter(RowFilter.regexFilter(word, NAME_COLUMN_INDEX, NOTE_COLUMN_INDEX));
        }
        this.updateLabel();
    }

    // Listener for buttons
    private class ButtonActionListener implements ActionListener {

        /**
         * Dispatches on which button fired. Only JButtons are registered, but a source of another
         * type is logged and ignored rather than thrown.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            LOGGER.finer("in");
            JButton button;
            try {
                button = (JButton) e.getSource();
            } catch (ClassCastException ex) {
                LOGGER.log(Level.WARNING, "ClassCastException", ex);
                return;
            }

            // loadSeriesButton is pressed
            if (button.equals(SeriesPanel.this.loadSeriesButton)) {
                LOGGER.fine("loadSeriesButton");

                // Every control is disabled for the load; SeriesPanelWorker.done enables each
                // entry of components again.
                for (Component c : components) {
                    c.setEnabled(false);
                }

                label.setText("Loading...");
                // call loadSeries when the worker is done
                SwingWorker<Object, Object> worker = new SeriesPanelWorker();
                // Blocks mouse input while loading; the worker's done hides the interceptor again.
                FrameworkComponentUtilities.showMouseInterceptor(button);
                // doInBackground does nothing, so done, which runs loadSeries on the event thread,
                // follows almost at once.
                worker.execute();
            } // exportSeriesButton is pressed
            else if (button.equals(SeriesPanel.this.exportSeriesButton)) {
                LOGGER.fine("exportSeriesButton");

                // Maps the selected view row through the sorter to the model row, so sorting or
                // filtering cannot pick the wrong series.
                int rowIndexOfModel = seriesTable.convertRowIndexToModel(seriesTable.getSelectedRow());

                if (rowIndexOfModel < 0) {
                    return;
                }

                // Model column 0 holds the hidden series ID and column 1 the name.
                String seriesID
                        = (String) SeriesPanel.this.seriesTableModel.getValueAt(
                            rowIndexOfModel, 0);
                String seriesName
                        = (String) SeriesPanel.this.seriesTableModel.getValueAt(
                            rowIndexOfModel, 1);
                ExportSeries exportSeries = new ExportSeries(
                        (JFrame) SwingUtilities.getWindowAncestor(SeriesPanel.this),
                        SeriesPanel.this.platformID, seriesID, seriesName);
                exportSeries.doExport();
            } // importSeriesButton is pressed
            else if (button.equals(SeriesPanel.this.importSeriesButton)) {
                LOGGER.fine("importSeriesButton");
                this.importSeries();
            } // renameSeriesButton is pressed
            else if (button.equals(SeriesPanel.this.renameSeriesButton)) {
                LOGGER.fine("renameSeriesButton");
                this.renameSeries();
            } // removeSeriesButton is pressed
            else if (button.equals(SeriesPanel.this.removeSeriesButton)) {
                LOGGER.fine("removeSeriesButton");
                this.removeSeries();
                // Refreshes the trash count in the label after series moved to the trash.
                SeriesPanel.this.updateLabel();
            } else {
                LOGGER.fine("called by unknown source");
            }
        }

        /**
         * Opens the rename dialog for the selected series unless that series is loaded in the
         * series manager. The new name goes into model column 1 only when the dialog leaves a
         * non-empty name.
         */
        private void renameSeries() {
            if (SeriesPanel.this.seriesTableModel == null || SeriesPanel.this.seriesTableModel.getRowCount() < 1) {
                LOGGER.fine("table model contains no rows");
                return;
            }

            if (SeriesPanel.this.seriesTable == null || SeriesPanel.this.seriesTable.getSelectedRowCount() < 1) {
                LOGGER.fine("no rows are selected");
                return;
            }

            TableModel model = SeriesPanel.this.seriesTable.getModel();
            int selectedRowIndex = SeriesPanel.this.seriesTable.convertRowIndexToModel(SeriesPanel.this.seriesTable.getSelectedRow());
            Object seriesID = model.getValueAt(selectedRowIndex, 0);
            List<Object> loadedSeriesIDList = getLoadedSeriesID();

            for (Object o : loadedSeriesIDList) {
                // A loaded series cannot be renamed; the user is told and nothing changes.
                if (o.equals(seriesID)) {
                    Object seriesName = model.getValueAt(selectedRowIndex, 1);
                    String message = "Couldn't rename " + seriesName + ". It is loaded.";

                    JOptionPane.showMessageDialog(SeriesPanel.this.getParent(), message, "Rename Series", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }

            RenameSeries dialog = new RenameSeries((JFrame) SwingUtilities.windowForComponent(SeriesPanel.this), SeriesPanel.this.platformID);
            // The dialog gets the model and the model row index, so it can read the current name.
            dialog.setSeriesModel(model);
            dialog.setSelectedRow(selectedRowIndex);
            dialog.pack();
            dialog.setVisible(true);

            // rename
            String name = dialog.getSeriesName();
            // A null or empty name leaves the row unchanged.
            if (name != null && 0 < name.length()) {
                model.setValueAt(name, selectedRowIndex, 1);
                SeriesPanel.this.seriesTable.revalidate();
            }
        }

        /**
         * Moves the selected series that are not loaded to the trash. Their rows are taken out of
         * the table model, their IDs go to the trash can facade, listeners are notified, and a row
         * near the old selection is reselected. Loaded series are skipped and listed in a dialog.
         */
        private void removeSeries() {
            // checks
            if (SeriesPanel.this.seriesTableModel == null || SeriesPanel.this.seriesTableModel.getRowCount() < 1) {
                LOGGER.fine("table model contains no rows");
                return;
            }

            if (SeriesPanel.this.seriesTable == null || SeriesPanel.this.seriesTable.getSelectedRowCount() < 1) {
                LOGGER.fine("no rows are selected");
                return;
            }

            List<Object> loadedSeriesIDList = getLoadedSeriesID();

            // get Series ID (descending order of view index)
            List<Object> seriesIDList = new ArrayList<>();
            List<Object> skipSeriesList = new ArrayList<>();
            // Walking view indices from last to first keeps the rest valid. Removing a model row
            // deletes its view row, which shifts only the rows below it. With rows 1 and 4
            // selected, view row 4 goes first and view row 1 still points at the same series.
            int[] selectedRows = SeriesPanel.this.seriesTable.getSelectedRows();
            for (int i = selectedRows.length - 1; 0 <= i; --i) {
                // Converted fresh on each pass because earlier removals renumber the model rows.
                int selectedRow = SeriesPanel.this.seriesTable.convertRowIndexToModel(selectedRows[i]);

                LOGGER.finer("view=" + selectedRows[i] + " model=" + selectedRow);

                Object seriesID = SeriesPanel.this.seriesTable.getModel().getValueAt(selectedRow, 0);

                // Loaded series stay in the table and are reported instead of removed.
                if (loadedSeriesIDList.contains(seriesID)) {
                    LOGGER.finer(seriesID + " is loaded. skip to remove");

                    // get series name to inform
                    Object seriesName = SeriesPanel.this.seriesTable.getModel().getValueAt(selectedRow, 1);
                    skipSeriesList.add(seriesName);
                } else {
                    // remove row from table model
                    SeriesPanel.this.seriesTableModel.removeRow(selectedRow);
                    seriesIDList.add(seriesID);
                }
            }

            if (0 < skipSeriesList.size()) {
                String header = "Skipped followings because they are loaded into Series Panel.";
                StringBuilder sb = new StringBuilder();
                // The skip list was filled from the bottom up, so reading it backwards lists the
                // names in on-screen order, one bracketed name per line.
                for (int i = skipSeriesList.size() - 1; 0 <= i; --i) {
                    sb.append("[").append(skipSeriesList.get(i)).append("]\n");
                }

                ScrollableMessageDialog dialog
                        = new ScrollableMessageDialog((JFrame) SwingUtilities.windowForComponent(SeriesPanel.this),
                                "Remove Series", header, sb.toString().trim());

                dialog.pack();
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);
            }

            // if the skipped series is only selected
            if (seriesIDList.isEmpty()) return;

            // IDs are in descending view order. This array is both sent to the database and
            // carried by the trash can event.
            Object[] seriesIDs = seriesIDList.toArray();
            LOGGER.fine("targets=" + Arrays.deepToString(seriesIDs));

            // remove from database
            boolean removed = SeriesPanel.this.trashCanfacade.removeSeries(seriesIDs);
            // When the database call fails, the method stops without notifying the trash can or
            // changing the selection.
            if (removed == false) {
                LOGGER.warning("failed to remove series.");
                return;
            }
            LOGGER.warning("removed successfully");

            // Inform trash can table
            TrashObject object = new TrashObject(TrashObject.Type.Series, seriesIDs, null);
            // Notifies the trash can listeners registered for series.
            TrashCanService.getInstance().notifyRemove(new TrashCanEvent(object));
            LOGGER.finer("informed removed");

            // reselect row in table
            int newTargetRow = selectedRows[0] - 1;
            // Selects the row just above the first selected one, or the top row. For a selection
            // of [3, 5] that is row 2, and for [0] it is row 0. Nothing is selected if the table
            // is now shorter than that.
            newTargetRow = newTargetRow < 0 ? 0 : newTargetRow;
            LOGGER.finer("new=" + newTargetRow + " rowCount=" + SeriesPanel.this.seriesTable.getRowCount());

            if (newTargetRow < SeriesPanel.this.seriesTable.getRowCount()) {
                SeriesPanel.this.seriesTable.setRowSelectionInterval(newTargetRow, newTargetRow);
            }
        }

        /**
         * Collects the ID of every series the platform's series manager holds, in its order.
         * Rename and remove use it to leave loaded series alone.
         */
        private List<Object> getLoadedSeriesID() {
            SubioPlatform platform = SubioPlatform.getInstance();
            ISeriesManager seriesManager = platform.getSeriesManager();
            List<Object> loadedSeriesIDList = new ArrayList<>();

            // register loaded series
            for (int i = 0, n = seriesManager.size(); i < n; ++i) {
                loadedSeriesIDList.add(seriesManager.get(i).getID());
            }

            return loadedSeriesIDList;
        }

        private void importSeries() {
            // Offers only .ssa files. If the chooser returns 0, the chosen archive is handed to
            // SeriesArchiveImporter, started with the main frame.
            AdvancedFileChooser fileChooser = new AdvancedFileChooser();
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.addChoosableFileFilter(
                    new FileNameExtensionFilter(
                            "subio series archive(*.ssa)", "ssa"));

            if (0 == fileChooser.showOpenDialog(null)) {
                (new SeriesArchiveImporter(
                        fileChooser.getSelectedFile(),
                        SubioPlatform.getInstance().getMainFrame())).start();
            }
        }
    }

    /**
     * Loads each selected series through the platform's series manager, in view order. A series
     * whose ID is already loaded is reported and skipped; one whose name matches a loaded series
     * is loaded only after the user confirms. After a successful load the main tab pane shows its
     * first tab and the lower analysis pane the annotations view. SeriesPanelWorker.done calls
     * this on the event thread and handles what it throws.
     */
    private void loadSeries() throws Throwable {
        ISeries series = null;
        LOGGER.fine("in");

        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();

        // load series from view index order
        int[] selectedRows = SeriesPanel.this.seriesTable.getSelectedRows();
        for (int selectedRow : selectedRows) {
            int rowIndexOfModel = seriesTable.convertRowIndexToModel(selectedRow);

            // get series ID & series name
            String seriesID = (String) SeriesPanel.this.seriesTableModel.getValueAt(rowIndexOfModel, 0);
            String seriesName = (String) SeriesPanel.this.seriesTableModel.getValueAt(rowIndexOfModel, 1);

            // loaded means the same ID is already in the manager; overload means only the name
            // matches. The scan stops at the first match of either kind.
            boolean loaded = false;
            boolean overload = false;
            for (int j = 0, n = seriesManager.size(); j < n; ++j) {
                // check already loaded
                if (seriesManager.get(j).getID().equals(seriesID)) {
                    loaded = true;
                    String message = "[" + seriesName + "] was loaded already.";
                    String title = "Loading Series";
                    JOptionPane.showMessageDialog(SeriesPanel.this.getParent(), message, title, JOptionPane.INFORMATION_MESSAGE);
                    break;
                } // check same name series loaded
                else if (seriesManager.get(j).getName().equals(seriesName)) {
                    overload = true;
                    break;
                }
            }

            if (!loaded) {
                // overload confirmation
                if (overload) {
                    LOGGER.fine("it was loaded, skipped "
                            + seriesID);

                    String message = String.join("\n",
                            "Same name series was loaded already.",
                            "Overload this series ?");
                    String title = "Loading " + seriesName + " ...";
                    int selected
                            = JOptionPane.showConfirmDialog(SeriesPanel.this.getParent(),
                                    message, title, JOptionPane.OK_CANCEL_OPTION);

                    // cancel loading
                    if (selected != JOptionPane.OK_OPTION) {
                        // Cancel skips only this series, and the loop goes on to the next selected
                        // row.
                        continue;
                    }
                }

                try {
                    // An OutOfMemoryError here is handled locally with a dialog; other failures
                    // propagate to the worker.
                    series = seriesManager.load(seriesID);
                } catch (OutOfMemoryError e) {
                    OutOfMemoryErrorDialog.showDialog(
                            SubioPlatform.getInstance().getMainFrame(),
                            "There is not enough memory to load this series.");

                    if (series != null) {
                        seriesManager.remove(series);
                        series = null;
                    }
                }

                // A null result is only logged; no dialog is shown.
                if (series == null) {
                    LOGGER.info(seriesID
                            + " returns null object");
                } else {
                    // inform loaded series name
                    LOGGER.info(
                            "loaded series > "
                            + seriesName);

                    // select the first main tab and the annotations view
                    ComponentMap componentMap
                            = platform.getComponentMap();
                    JTabbedPane mainTabbedPane
                            = (JTabbedPane) (componentMap.get("mainTabbedPane"));
                    // Looks both panes up by key in the platform's component map; index 0 is the
                    // first main tab.
                    mainTabbedPane.setSelectedIndex(0);

                    AnalysisLowerTabbedPane lowerTabbedPane
                            = (AnalysisLowerTabbedPane) (componentMap.get(
                                    AnalysisLowerTabbedPane.class.getName()));
                    lowerTabbedPane.setSelectedView(
                            "jp.elvera.views."
                            + "annotationsTabEnabled");
                }
            }
        }
    }

    /**
     * Reloads the series table for the current platform.
     */
    public void reloadTable() {
        // in case of no selected platform
        if (this.platformID == null) {
            // No platform is selected, so columns and rows are cleared and the table is empty.
            this.seriesTableModel.setColumnCount(0);
            this.seriesTableModel.setRowCount(0);
        } else {
            // get table model from database
            UnEditableTableModel model
                    = this.facade.selectDisplaySeriesData(this.platformID);
            // A null model from the facade leaves the table as it was.
            if (model != null) {
                int columnCount = model.getColumnCount();

                // update model
                Vector<Object> columns = new Vector<>();

                for (int col = 0; col < columnCount; ++col) {
                    columns.add(model.getColumnName(col));
                }

                // Replaces rows and columns together. The resulting model event updates the label
                // and the filter field's enabled state.
                this.seriesTableModel.setDataVector(model.getDataVector(), columns);

                // hide series id column and note column
                this.seriesTable.hideColumn(0);

                // RowFilter reads values from the model, so hiding columns in the view does not
                // stop the filter from searching them.
                this.seriesTable.hideColumn(this.seriesTable.getColumnCount() - 1);

                this.seriesTable.revalidate();

                // sort rows by "Last Loaded" in descending order (column 0 if not found)
                int columnIndex = 0;
                // By default the newest Last Loaded date comes first. If no column has that name,
                // column 0 is sorted descending instead.
                String columnName = "Last Loaded";

                for (int i = 0, c = this.seriesTableModel.getColumnCount(); i < c; ++i) {
                    if (columnName.equals(this.seriesTableModel.getColumnName(i))) {
                        columnIndex = i;
                        break;
                    }
                }

                List<RowSorter.SortKey> sortKeyList = new ArrayList<>();
                sortKeyList.add(new RowSorter.SortKey(columnIndex, SortOrder.DESCENDING));
                this.seriesTable.getRowSorter().setSortKeys(sortKeyList);

                // reset filter text
                this.filterTextField.setText("");

                // With rows, the first view row is selected and the now-empty filter reapplied,
                // which also refreshes the label. Without rows, only the label is refreshed.
                if (0 < this.seriesTableModel.getRowCount()) {
                    // select first row
                    this.seriesTable.getSelectionModel().setSelectionInterval(0, 0);
                    // do filter
                    this.doFilter();
                } else {
                    this.updateLabel();
                }

            }
        }
    }

    /**
     * Fills the label with three counts: model rows, rows the sorter still shows after filtering,
     * and removed series for the current platform, queried from the database on each call. With 10
     * series, 3 matching the filter and 2 in the trash it reads All : 10  Displayed : 3  Trash :
     * 2. Without a platform the trash count stays 0.
     */
    private void updateLabel() {
        if (this.seriesTableModel == null) {
            LOGGER.fine("table is null");
            return;
        }

        int seriesCount = this.seriesTableModel.getRowCount();
        int displayedCount = this.seriesTable.getRowCount();
        int trashCount = 0;
        if (this.platformID != null) {
            trashCount = this.trashCanfacade.selectRemovedSeriesCount(this.platformID);
        }
        this.label.setText(MessageFormat.format(LABEL_FORMAT, seriesCount, displayedCount, trashCount));
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // IMPLEMENTATION OF TRASHCANEVENT LISTENER
    //
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public List<TrashObject.Type> getTrashTypes() {
        // Only series events are requested from the trash can service.
        return trashTypes;
    }

    @Override
    public void objectRemoved(TrashCanEvent e) {
        // Removal and recovery events are only logged; the table is not reloaded here.
        SeriesPanel.LOGGER.finer("in");
    }

    @Override
    public void objectRecovered(TrashCanEvent e) {
        SeriesPanel.LOGGER.finer("in");
    }

    @Override
    public void objectDeleted(TrashCanEvent e) {
        // Do nothing
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // IMPLEMENTATION OF PLATFORMSELECTIONMODEL
    //
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void selectionChanged(final PlatformSelectionModel model) {
        // Every platform change reloads the table for the new platform, and a null ID clears it.
        this.platformID = model.getID();
        this.reloadTable();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // PRIVATE CLASS -TABLE MODEL
    //
    ///////////////////////////////////////////////////////////////////////////
    private static class SeriesTableModel extends UnEditableTableModel {

        /**
         * Fixed model column positions read by getColumnClass. Column 7, the note, is not listed
         * and falls to the default.
         */
        private static final int SERIES_ID = 0;
        private static final int SERIES_NAME = 1;
        private static final int LAST_LOADED = 2;
        private static final int SAMPLE_COUNT = 3;
        private static final int LOADED_COUNT = 4;
        private static final int DATE_CREATED = 5;
        private static final int DATE_MODIFIED = 6;

        public SeriesTableModel() {
            super();
        }

        public SeriesTableModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        /**
         * Declared types let the sorter compare dates and integers as values rather than text, and
         * pick the cell renderers. Unlisted columns use the superclass's answer.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            Class<?> columnClass;
            switch (columnIndex) {
                case SERIES_ID:
                case SERIES_NAME:
                    columnClass = String.class;
                    break;
                case LAST_LOADED:
                case DATE_CREATED:
                case DATE_MODIFIED:
                    columnClass = Date.class;
                    break;
                case SAMPLE_COUNT:
                case LOADED_COUNT:
                    columnClass = Integer.class;
                    break;
                default:
                    columnClass = super.getColumnClass(columnIndex);
                    break;
            }
            return columnClass;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // TransferHandler
    //
    ///////////////////////////////////////////////////////////////////////////
    private class FileTransferHandler extends TransferHandler {

        @Override
        public boolean canImport(TransferSupport support) {
            // Accepts a drop only when it offers a list of files.
            return DnDUtils.canImport(support, DataFlavor.javaFileListFlavor);
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public boolean importData(final TransferSupport support) {
            if (!this.canImport(support)) {
                return false;
            }

            try {
                List<File> fileList
                        = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                LOGGER.fine("files=" + fileList.size());

                final List<File> importingFileList = new ArrayList<>();
                for (File f : fileList) {
                    String name = f.getName();
                    LOGGER.fine("file=" + name);
                    // Only regular files whose name ends in ".ssa" are imported. The check
                    // ignores case, so "X.SSA" is imported too.
                    if (!f.isFile() || !name.toLowerCase().endsWith(".ssa")) {
                        continue;
                    }
                    importingFileList.add(f);
                }

                // A drop of only folders or non-archive files is reported as not imported.
                if (importingFileList.isEmpty()) {
                    LOGGER.fine("nothing to do");
                    return false;
                }

                // The importer starts after the drop returns, so the drag and drop operation
                // finishes before import work begins.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        (new SeriesArchiveImporter(
                                importingFileList,
                                SubioPlatform.getInstance().getMainFrame())).start();
                    }
                });

                return true;
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "unsupported objects are dropped", ex);
                return false;
            }
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            // The drag carries a transferable with no data flavors, so no drop target can accept
            // it; the export happens in exportDone instead.
            return new SeriesTransferable();
        }

        @Override
        public int getSourceActions(JComponent c) {
            return TransferHandler.COPY_OR_MOVE;
        }

        @Override
        protected void exportDone(JComponent c, Transferable data, int action) {
            // Casts the drag source to a table to read its selection.
            JTable table = (JTable) c;

            if (table.getSelectedRowCount() == 0) {
                LOGGER.fine("nothing are selected");
                return;
            }

            int rowIndexOfModel = table.convertRowIndexToModel(table.getSelectedRow());
            if (rowIndexOfModel < 0) {
                LOGGER.fine("nothing are selected");
                return;
            }

            // If the mouse is over any window of this application when the drag ends, the drop
            // counts as inside the platform and nothing is exported. Only a drop outside all of
            // them exports the selected series.
            Window[] windows = Window.getWindows();
            for (Window window : windows) {
                Point pos = window.getMousePosition();
                if (pos != null) {
                    LOGGER.fine("Drop on Subio Platform.");
                    return;
                }
            }

            TableModel model = table.getModel();
            String seriesID = (String) model.getValueAt(rowIndexOfModel, 0);
            LOGGER.info("exporting " + seriesID);

            String seriesName = (String) model.getValueAt(rowIndexOfModel, 1);
            ExportSeries exportSeries
                    = new ExportSeries(
                            (JFrame) SwingUtilities.getWindowAncestor(SeriesPanel.this),
                            SeriesPanel.this.platformID,
                            seriesID, seriesName);
            exportSeries.doExport();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // SWING WORKER
    //
    ///////////////////////////////////////////////////////////////////////////
    private class SeriesPanelWorker extends SwingWorker<Object, Object> {

        /**
         * Does nothing in the background. All loading happens in done, which runs on the event
         * thread where loadSeries can show dialogs and switch tabs.
         */
        @Override
        protected Object doInBackground() throws Exception {
            return null;
        }

        @Override
        protected void done() {
            LOGGER.finer("in");
            try {
                loadSeries();
            } catch (Throwable e) {
                Throwable ex = e;
                // Unwraps binding and reflection wrappers to reach the underlying cause, logging
                // each layer, so an OutOfMemoryError inside them is still recognised.
                while (ex instanceof PropertyResolutionException
                        || ex instanceof InvocationTargetException) {
                    LOGGER.log(Level.WARNING, "Catch Exception", ex);
                    ex = ex.getCause();
                }
                LOGGER.log(Level.WARNING, "Catch Exception", ex);

                if (ex instanceof OutOfMemoryError) {
                    OutOfMemoryErrorDialog.showDialog(
                            SubioPlatform.getInstance().getMainFrame(),
                            "There is not enough memory to load this series.");

                    SubioPlatform platform = SubioPlatform.getInstance();
                    ISeriesManager seriesManager
                            = platform.getSeriesManager();

                    // After running out of memory, the manager's selected series is removed again.
                    ISeries series = seriesManager.getSelectedElement();
                    if (series != null) {
                        seriesManager.remove(series);
                    }
                } else {
                    JOptionPane.showMessageDialog(SeriesPanel.this, "Problems occurred and abort loading Series.", "Error", JOptionPane.ERROR_MESSAGE);
                }

                LOGGER.log(Level.WARNING, "loadSeries failed.", ex);
                FrameworkComponentUtilities.hideMouseInterceptor();
            }

            // Runs after both a successful load and a caught failure. It then reloads from the
            // database, which clears the filter text and reselects the first row.
            for (Component c : components) {
                c.setEnabled(true);
            }

            // update table
            reloadTable();

            updateLabel();

            // Hides the mouse interceptor shown when the load button was pressed.
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Transferable
    //
    ///////////////////////////////////////////////////////////////////////////
    private static class SeriesTransferable implements Transferable {

        /**
         * Empty flavor list. Together with the methods below, it makes this transferable carry
         * nothing.
         */
        private static final DataFlavor[] FLAVORS = new DataFlavor[]{};

        @Override
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            return null;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return FLAVORS;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // MAIN
    //
    ///////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
        // Starts the panel alone in an 800 by 400 frame on the event thread. The defaults are
        // installed first because the constructor reads its icons from UIManager.
        SwingUtilities.invokeLater(() -> {
            ComponentUtilities.installDefaults();

            JFrame frame = new JFrame();
            frame.add(new SeriesPanel());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(800, 400);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
