/*
 * Shows a modal dialog with an editable grid of per-sample information. The user can edit cells,
 * add, split, count, delete, rename, reorder and hide columns, and then write everything back. The
 * shared columnList holds one SelectableColumnModel per table column in current view order.
 * resetColumns, setRendererEditor, isCellEditable and the save routine all find columns by
 * position in that list, so every column change updates the table, the side header panel and
 * columnList together. Table edits go to a CompoundUndoManager, and multi-step actions bracket
 * their work with beginCompoundEdit/endCompoundEdit so one undo reverts them. OK runs SaveWorker,
 * which validates names, deletes unreferenced sample files and hands columns and values to the
 * DAO; Cancel or closing the window deletes files not listed in the data passed in and disposes
 * the dialog.
 */
package jp.elvera.ui.datamanager.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.framework.FrameworkUtilities;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.ColumnModel;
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
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.component.EditableHeaderColumnListener;
import jp.elvera.ui.component.EditableHeaderColumns;
import jp.elvera.ui.component.FindReplacePanel;
import jp.elvera.ui.component.FindReplaceable;
import jp.elvera.ui.datamanager.FormatInformationCellEditor;
import jp.elvera.ui.datamanager.FormatInformationCellRenderer;
import jp.elvera.ui.datamanager.SamplePanel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Edit sample information dialog
 */
public class EditSample extends JDialog implements Lookupable, FindReplaceable {
    /**
     * Logger for trace output of column and toolbar handling; messages in this class are written
     * at FINEST or FINE level.
     */
    private static final Logger LOGGER = Logger.getLogger(EditSample.class.getName());
    /**
     * Five-pixel empty padding applied to every toolbar button by setButtonParameters.
     */
    private final Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    /** Dialog title */
    private final String FRAME_TITLE = "Edit Sample Information";

    /**
     * Search and replace bar placed under the toolbar; it receives this dialog as its
     * FindReplaceable and so calls back into find, findBackward, replace and replaceAll below.
     */
    private final FindReplacePanel findReplacePanel;
    /**
     * Grid whose view column at index i is described by columnList.get(i); resetColumns moves view
     * columns and list entries together to keep that correspondence.
     */
    private final ExcelLikeTable sampleTable;
    /**
     * Collects the undoable edits reported by the table model and groups them into compound edits
     * when beginCompoundEdit/endCompoundEdit bracket a multi-step action.
     */
    private final CompoundUndoManager undoManager;

    private final ToolBar toolBar;

    /**
     * Side panel listing column names and visibility; it works on its own copies of the column
     * models and reports renames, reorders and visibility changes through
     * EditableHeaderColumnAdapter.
     */
    private final EditableHeaderColumns headerColumns;

    /** Prefix of the IDs of added columns */
    private final String ADDED_COLUMN_ID = "ADDED";

    /** Used for making unique ID of added columns */
    private int added_counter = 0;

    /** The column model of the edit sample table */
    private final List<SelectableColumnModel> columnList;

    /** A counter for compound edit */
    private int compoundEditCount = 0;

    /**
     * Scroll pane around the table; resetColumns compares its viewport width with the total width
     * of visible columns to decide whether columns stretch to fill it.
     */
    private final JScrollPane innerPane;

    /**
     * Snapshot of the column list as passed in, so its order matches the column layout of the
     * constructor's data array; Cancel indexes that array with it and SaveWorker compares against
     * it to find columns that were removed.
     */
    private final List<SelectableColumnModel> originalColumnList;

    /**
     * One renderer and one editor instance are shared by the FILES and IMAGE columns;
     * setRendererEditor attaches them.
     */
    private final DisplayFileRenderer renderer;
    private final DisplayFileCellEditor editor;
    /**
     * Renderer for the read-only FILENAME, DATE_CREATED and DATE_MODIFIED columns.
     */
    private final DefaultTableCellRenderer uneditableRenderer;

    /**
     * Passed unchanged to the DAO when saving.
     */
    private final String platformID;

    /**
     * Maps a row's FILENAME cell value to its sample ID; the ID locates the sample's file folders
     * and keys the saved values.
     */
    private final Map<String, String> sampleNameIDMap;
    /**
     * Asked to refresh its own table after a successful save.
     */
    private final SamplePanel samplePanel;
    /**
     * Enabled only while there is an undoable edit or a column change; changeOkButton keeps it and
     * its tool tip in step.
     */
    private final JButton okButton;
    private final JButton cancelButton;

    /** Tool tip text for OK button : enabled */
    private final String TOOLTIP_OK_BUTTON_ENABLED = "Submit changes";

    /** Tool tip text for OK button : disabled */
    private final String TOOLTIP_OK_BUTTON_DISABLED = "There are no changes";

    /** True if there are changes in the columns of the edit sample table */
    private boolean columnStatusChanged;

    /** True if there are editions on the edit sample table */
    private boolean edited;

    /** Maximum number of rows to be sampled for lookup */
    private static final int EXCERPTED_THRESHOLD = 100;

    /**
     * Creates the dialog.
     *
     * @param owner           parent frame
     * @param samplePanel     parent samplePanel
     * @param columnList      column model of the table of sample information (unselected
     *                        column is also included)
     * @param data            data of the data model of the table of sample
     *                        information
     * @param sampleNameIDMap sample name - sample ID map
     * @param platformID      supported platform ID
     */
    public EditSample(final Frame owner, final SamplePanel samplePanel, final List<SelectableColumnModel> columnList, final Object[][] data,
            final Map<String, String> sampleNameIDMap, final String platformID) {
        // Document-modal: blocks input to other windows that share this dialog's document root
        // while it is open.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        this.samplePanel = samplePanel;
        // The caller's list object itself is stored, not a copy, so the additions, removals and
        // reorders done by this dialog are also visible through the caller's reference.
        this.columnList = columnList;
        this.sampleNameIDMap = sampleNameIDMap;
        this.platformID = platformID;

        // Shallow copy taken before any editing, so later changes to columnList's order or size do
        // not affect it.
        this.originalColumnList = new ArrayList<>(columnList);
        this.columnStatusChanged = false;
        this.edited = false;

        setSize(1024, 600);
        setTitle(FRAME_TITLE);

        // Begin Layout Code

        final Container container = getContentPane();
        ((JComponent) container).setBorder(new EmptyBorder(5, 5, 5, 8));
        container.setLayout(new BorderLayout());

        // Center
        final JPanel mainPanel = new JPanel(new BorderLayout());
        container.add(mainPanel, BorderLayout.CENTER);

        final JPanel innerPanel = new JPanel(new BorderLayout());
        mainPanel.add(innerPanel, BorderLayout.CENTER);
        innerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        // undo manager
        undoManager = new CompoundUndoManager() {
            // After each recorded edit the undo and redo buttons follow that edit's state, and the
            // dialog counts as edited whenever the edit can be undone.
            @Override
            public void undoableEditHappened(final UndoableEditEvent e) {
                super.undoableEditHappened(e);
                toolBar.setUndoEnable(e.getEdit().canUndo());
                toolBar.setRedoEnable(e.getEdit().canRedo());
                setEdited(e.getEdit().canUndo());
            }

            // After undo, edited reflects whether anything remains to undo, so undoing back to the
            // start disables OK unless a column change is still pending.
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

        // editable table
        final Object[] headers = new Object[columnList.size()];
        // The column model objects themselves, not their names, are passed as the model's header
        // identifiers.
        final int n = columnList.size();
        for (int i = 0; i < n; i++) {
            headers[i] = columnList.get(i);
        }
        // The data array becomes the table's initial model content; each FILES or IMAGE cell is
        // expected to hold a DefaultListModel, as Cancel and SaveWorker cast it.
        final UndoableTableModel tableModel = new UndoableTableModel(data, headers);
        // Every cell edit reported by the model reaches undoManager, which enables undo and marks
        // the dialog edited.
        tableModel.addUndoableEditListener(undoManager);

        sampleTable = new ExcelLikeTable(tableModel) {
            // A header cell may be edited only for a visible column (per isColumnVisible) that is
            // not one of the fixed columns listed in isUnDeletableColumn.
            protected boolean isColumnEditable(final int column) {
                return isColumnVisible(column) && !isUnDeletableColumn(column);
            }

            // Editing is refused by column ID at the view position, so FILENAME and both date
            // columns stay read-only wherever they are moved; every other column is editable.
            @Override
            public boolean isCellEditable(final int row, final int column) {
                final String ID = columnList.get(column).getID();
                return !"FILENAME".equals(ID) && !"DATE_CREATED".equals(ID) && !"DATE_MODIFIED".equals(ID);
            }

        };
        // Initial ascending sort on the first model column.
        sampleTable.getRowSorter().setSortKeys(new ArrayList<RowSorter.SortKey>() {
            {
                add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
            }
        });

        innerPane = new JScrollPane();
        innerPane.setViewportView(sampleTable);
        innerPanel.add(innerPane, BorderLayout.CENTER);

        // The transfer handler gets the sample map and the live column list; DropMode.ON tracks
        // drops onto existing cells rather than between rows.
        final EditSamplesTableTransferHandler transferHandler = new EditSamplesTableTransferHandler(sampleNameIDMap, columnList);
        sampleTable.setTransferHandler(transferHandler);
        // Row heights may be dragged individually; 25 pixels is the default height set next.
        sampleTable.setDropMode(DropMode.ON);

        // resizable rows
        sampleTable.setRowResizable(true);

        // renderer for "DISPLAY FILE(S)" column
        renderer = new DisplayFileRenderer();
        editor = new DisplayFileCellEditor();

        uneditableRenderer = new UneditableCellRenderer();

        // Renderers and editors must exist before this call, because it attaches them by column
        // position.
        setRendererEditor();
        sampleTable.setRowHeight(25);

        // Header dragging is off so the view order changes only through resetColumns, which also
        // reorders columnList; a drag would break the index correspondence.
        sampleTable.getTableHeader().setReorderingAllowed(false);

        // North
        final JPanel toolBarPanel = new JPanel();
        innerPanel.add(toolBarPanel, BorderLayout.NORTH);
        toolBarPanel.setLayout(new BorderLayout());

        toolBar = new ToolBar();
        toolBarPanel.add(toolBar, BorderLayout.NORTH);

        findReplacePanel = new FindReplacePanel(this);
        findReplacePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Hidden until the Find toggle button or the find shortcut shows it.
        findReplacePanel.setVisible(false);
        toolBarPanel.add(findReplacePanel, BorderLayout.CENTER);

        final ImageIcon openStateImageIcon = (ImageIcon) UIManager.getIcon("subio.selectColumnsOpenedIcon");
        final ImageIcon closedStateImageIcon = (ImageIcon) UIManager.getIcon("subio.selectColumnsClosedIcon");
        final ImageIcon selectColumnsPanelTrack = (ImageIcon) UIManager.getIcon("subio.selectColumnTabTrackIcon");
        final Color selectColumnsPanelBackground = UIManager.getColor("subio.selectColumnTabBackground");

        // Each column model is copied so the header panel can change names and flags without
        // touching columnList entries directly; changes come back through
        // EditableHeaderColumnAdapter.
        final List<SelectableColumnModel> headerColumnList = columnList.stream().
                map(selectableColumn -> new SelectableColumnModel(selectableColumn.getID(), selectableColumn.getName(), selectableColumn.isSelected()))
                .collect(Collectors.toList());
        // The header panel gets the same undo manager as the table.
        headerColumns = new EditableHeaderColumns(headerColumnList, undoManager);
        headerColumns.addEditableHeaderColumnListener(new EditableHeaderColumnAdapter());
        headerColumns.setPreferredSize(new Dimension(160, 160));

        final HorizontalDisclosurePane selectColumnHorizontalDisclosure = new HorizontalDisclosurePane(
                openStateImageIcon.getImage(), closedStateImageIcon.getImage(), selectColumnsPanelTrack.getImage(),
                selectColumnsPanelBackground, headerColumns);
        container.add(selectColumnHorizontalDisclosure, BorderLayout.EAST);

        // The table is hidden while the side pane is expanding or collapsing and shown again once
        // it has finished.
        selectColumnHorizontalDisclosure.addDisclosureListener(new DisclosureListener() {

            @Override
            public void disclosureExpanding(final DisclosureEvent e) {
                sampleTable.setVisible(false);
            }

            @Override
            public void disclosureExpanded(final DisclosureEvent e) {
                sampleTable.setVisible(true);
            }

            @Override
            public void disclosureCollapsing(final DisclosureEvent e) {
                sampleTable.setVisible(false);
            }

            @Override
            public void disclosureCollapsed(final DisclosureEvent e) {
                sampleTable.setVisible(true);
            }
        });

        // South

        final JPanel baseLowerPanel = new JPanel();
        container.add(baseLowerPanel, BorderLayout.SOUTH);
        final BoxLayout baseLowerPanelLayout = new BoxLayout(baseLowerPanel, BoxLayout.X_AXIS);
        baseLowerPanel.setMaximumSize(new java.awt.Dimension(785, 40));
        baseLowerPanel.setPreferredSize(new java.awt.Dimension(785, 40));
        baseLowerPanel.setAlignmentX(1.0f);
        baseLowerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        baseLowerPanel.setLayout(baseLowerPanelLayout);
        {
            final JPanel baseLowerLeft = new JPanel();
            baseLowerPanel.add(baseLowerLeft);
        }
        {
            final JPanel baseLowerRight = new JPanel();
            final BoxLayout baseLowerRightLayout = new BoxLayout(baseLowerRight, BoxLayout.X_AXIS);
            baseLowerRight.setLayout(baseLowerRightLayout);
            baseLowerPanel.add(baseLowerRight);
            {
                // the help button is created but not added to the panel
                final JButton helpButton = new JButton();
                helpButton.setText("Help");
                baseLowerRight.add(Box.createRigidArea(new java.awt.Dimension(5, 1)));
            }
            {
                okButton = new JButton();
                baseLowerRight.add(okButton);
                okButton.setText("OK");
                // Shows the mouse interceptor to block input, then starts SaveWorker; its done()
                // hides the interceptor again on each of its return paths.
                okButton.addActionListener(evt -> {
                    FrameworkComponentUtilities.showMouseInterceptor(this);
                    final SwingWorker<Object, Object> worker = new SaveWorker();
                    worker.execute();
                });
                // Starts disabled; setEdited and setColumnStatusChanged turn it on through
                // changeOkButton.
                okButton.setEnabled(false);
                okButton.setToolTipText(TOOLTIP_OK_BUTTON_DISABLED);
            }
            {
                baseLowerRight.add(Box.createRigidArea(new Dimension(5, 1)));
                cancelButton = new JButton();
                baseLowerRight.add(cancelButton);
                cancelButton.setText("Cancel");
                // Cancel deletes files in each sample's Files and Images folders that are not in
                // the list models of the original data array, then hides and disposes the dialog
                // without saving.
                cancelButton.addActionListener(evt -> {
                    final int fileNameColumnIndex = getFileNameColumnIndex();
                    // Iterates originalColumnList because the data array's columns follow
                    // construction order, while columnList may have been reordered since.
                    final int n1 = originalColumnList.size();
                    for (int i1 = 0; i1 < n1; i1++) {
                        final String columnID = originalColumnList.get(i1).getID();
                        boolean image = true;
                        // Only FILES and IMAGE columns are processed; image is false for FILES so
                        // deleteUnusedFiles picks the Files folder.
                        if ("FILES".equals(columnID) || "IMAGE".equals(columnID)) {
                            if ("FILES".equals(columnID)) {
                                image = false;
                            }
                        } else {
                            continue;
                        }
                        final int m = data.length;
                        for (int j = 0; j < m; j++) {
                            // The sample ID comes from the row's FILENAME cell looked up in
                            // sampleNameIDMap.
                            final String sampleID = sampleNameIDMap.get(sampleTable.getValueAt(sampleTable.convertRowIndexToView(j), fileNameColumnIndex));
                            deleteUnusedFiles(sampleID, image, (DefaultListModel) data[j][i1]);
                        }
                    }
                    // Hidden first, then disposed to release the dialog's native resources.
                    setVisible(false);
                    dispose();
                });
            }
        }

        // End Layout Code

        resetColumns(columnList);

        // handling window closing event
        addWindowListener(new WindowAdapter() {
            // Runs resetColumns again once the window is open and the viewport has a real width;
            // during construction the width is 0, which always selects auto-resize.
            @Override
            public void windowOpened(final WindowEvent e) {
                resetColumns(columnList);
            }

            // Closing the window runs the same file cleanup and disposal as pressing Cancel.
            @Override
            public void windowClosing(final WindowEvent e) {
                LOGGER.finest("windowClosing");
                cancelButton.doClick();
            }
        });

    }

    /**
     * Gets the column index of the column of "FILENAME".
     *
     * @return the column index of the column of "FILENAME"
     */
    private int getFileNameColumnIndex() {

        // Scans columnList in view order and returns the first position whose ID is FILENAME.
        final int n = columnList.size();
        for (int i = 0; i < n; i++) {
            final String ID = columnList.get(i).getID();
            if (ID.equals("FILENAME")) {
                return i;
            }
        }
        // Falls back to column 0 when no FILENAME column exists.
        return 0;
    }

    /**
     * Sets renderers and editors to the columns of special kinds.
     */
    private void setRendererEditor() {
        // Attaches renderers and editors by position in columnList, so it must run again after any
        // column move; resetColumns calls it for that reason.
        LOGGER.finest("setRendererEditor in");
        final int n = columnList.size();
        for (int i = 0; i < n; i++) {
            final String ID = columnList.get(i).getID();
            final TableColumn column = sampleTable.getColumnModel().getColumn(i);
            switch (ID) {
                case "FILES":
                    LOGGER.finest("setCellRenderer in");
                    column.setCellRenderer(renderer);
                    column.setCellEditor(editor);
                    break;
                case "IMAGE":
                    LOGGER.finest("setCellRenderer in");
                    column.setCellRenderer(renderer);
                    column.setCellEditor(editor);
                    break;

                case "FORMAT_INFORMATION":
                    // Format and import-information columns get fresh renderer and editor
                    // instances on every call, created with a true flag.
                    column.setCellRenderer(new FormatInformationCellRenderer(true));
                    column.setCellEditor(new FormatInformationCellEditor(true));
                    break;
                case "SAMPLE_IMPORT_INFORMATION":
                    column.setCellRenderer(new SampleImportInformatioinCellRenderer(true));
                    column.setCellEditor(new SampleImportInformationCellEditor(true));
                    break;
                case "FILENAME": // fall through
                case "DATE_CREATED":
                case "DATE_MODIFIED":
                    // Read-only columns use the shaded renderer and no editor.
                    column.setCellRenderer(uneditableRenderer);
                    column.setCellEditor(null);
                    break;
                default:
                    // Null makes JTable fall back to its class-based default renderer and editor
                    // for that column.
                    column.setCellRenderer(null);
                    column.setCellEditor(null);
            }
        }
    }

    /**
     * Deletes files that are not included in a given list model from a given
     * folder.
     *
     * @param sampleID  ID of a sample
     * @param image     folder is image folder or not
     * @param listModel a given list model. files that are not included in this model
     *                  are deleted
     */
    private void deleteUnusedFiles(final String sampleID, final boolean image, final DefaultListModel listModel) {
        final String folderName;
        // The image flag chooses between the Images and Files subfolder of the sample.
        if (image) {
            folderName = "//Images";
        } else {
            folderName = "//Files";
        }
        // The folder path is built from IOUtils.FOLDER_SAMPLE, the sample ID and the chosen
        // subfolder name.
        final File dirPath = Paths.get(IOUtils.FOLDER_SAMPLE, sampleID, folderName).toFile();
        // listFiles returns null when the folder is missing, is not a directory or cannot be read;
        // in those cases nothing is deleted.
        final File[] files = dirPath.listFiles();
        if (files != null) {
            for (final File file : files) {
                // File.equals compares abstract pathnames, so a file is kept only if the list
                // model holds a File with exactly the same path.
                if (!listModel.contains(file)) {
                    LOGGER.finest("deleteQuietly:" + file.getPath());
                    // deleteQuietly does not throw on failure and removes directories with their
                    // contents.
                    FileUtils.deleteQuietly(file);
                }
            }
        }
    }

    /**
     * Defines the operations on changes on editable header columns.
     */
    private class EditableHeaderColumnAdapter implements EditableHeaderColumnListener {

        /**
         * Finds the table column whose ID matches the renamed header entry, updates the name in
         * columnList and the header, and marks the column layout changed.
         */
        @Override
        public void columnNameChanged(final SelectableColumnModel column) {
            LOGGER.finest("columnNameChanged in");
            for (int i = 0, n = sampleTable.getColumnCount(); i < n; i++) {
                // Entries with a null ID never match.
                if ((columnList.get(i).getID() == null) ? false : columnList.get(i).getID().equals(column.getID())) {
                    columnList.get(i).setName(column.getName());
                    // The header panel's own copy becomes the column identifier, while the name is
                    // also copied into the columnList entry.
                    sampleTable.getColumnModel().getColumn(i).setIdentifier(column);
                    sampleTable.getColumnModel().getColumn(i).setHeaderValue(column.getName());
                    LOGGER.finest("set column name = " + column.getName());
                    LOGGER.finest("getColumnName =" + sampleTable.getModel().getColumnName(i));
                    break;
                }
            }
            // Repaints the header so the new name is drawn immediately.
            sampleTable.getTableHeader().repaint();
            setColumnStatusChanged(true);
        }

        /**
         * With an unchanged column count the new order is applied in place by resetColumns; with a
         * different count columnList is first replaced by the panel's list.
         */
        @Override
        public void orderChanged(final List<SelectableColumnModel> columnDataList) {
            LOGGER.finest("orderChanged in");
            if (columnList.size() == columnDataList.size()) {
                LOGGER.finest("columnList.size() == columnDataList.size()");
                resetColumns(columnDataList);
            } else {
                LOGGER.finest("columnList.size() != columnDataList.size()");
                // After replacement every entry is found at its own index, so resetColumns moves
                // nothing and only reapplies widths, visibility and renderers.
                columnList.clear();
                columnList.addAll(columnDataList);
                resetColumns(columnList);
            }
            setColumnStatusChanged(true);
        }

        /**
         * Visibility changes are applied but do not mark the column layout as changed, so on their
         * own they leave OK disabled.
         */
        @Override
        public void selectionChanged(final List<SelectableColumnModel> columnDataList) {
            LOGGER.finest("selectionChanged in");
            resetColumns(columnDataList);
        }
    }

    /**
     * Reset columns by a given column model list.
     *
     * @param columnDataList a given column model list.
     */
    private void resetColumns(final List<SelectableColumnModel> columnDataList) {
        // Reorders view columns and columnList to follow columnDataList and applies each column's
        // visibility. Example: list [A,B,C], target [C,A,B] with B hidden: C is found at 2 and
        // moved to 0, giving [C,A,B]. A and B are then already in place, B gets width 0 and
        // totalWidth is 150.
        LOGGER.finest("resetColumns in");
        final TableColumnModel columnModel = sampleTable.getTableHeader().getColumnModel();
        // Auto-resize is switched off while widths are set and re-chosen at the end.
        sampleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        int totalWidth = 0;
        final int n = columnDataList.size();
        for (int i = 0; i < n; i++) {
            final SelectableColumnModel selectableColumn = columnDataList.get(i);
            final boolean boolean1 = selectableColumn.isSelected();
            // The search starts at i because positions before i already hold their target columns.
            for (int j = i, m = columnList.size(); j < m; j++) {
                // The column object is taken before the move; moveColumn carries that same object
                // to position i, so the width settings below apply to the moved column.
                final TableColumn tableColumn = columnModel.getColumn(j);
                LOGGER.finest("getColumnName =" + sampleTable.getColumnName(j));
                LOGGER.finest("columnList =" + columnList.get(j));
                if ((columnList.get(j).getID() == null) ? false : columnList.get(j).getID().equals(selectableColumn.getID())) {
                    // The view column and the list entry are moved together so columnList.get(k)
                    // keeps describing view column k.
                    sampleTable.moveColumn(j, i);
                    final SelectableColumnModel moveColumn = columnList.get(j);
                    moveColumn.setSelected(boolean1);
                    tableColumn.setHeaderValue(moveColumn.getName());
                    columnList.remove(j);
                    columnList.add(i, moveColumn);
                    LOGGER.finest("moveColumn = " + moveColumn.getName() + " boolean=" + moveColumn.isSelected() + " j=" + j);
                    // Hidden columns get zero width in every bound and cannot be resized, so they
                    // take no space while staying in the model.
                    if (!boolean1) {
                        LOGGER.finest("Width = 0");
                        tableColumn.setMaxWidth(0);
                        tableColumn.setMinWidth(0);
                        tableColumn.setPreferredWidth(0);
                        tableColumn.setWidth(0);
                        tableColumn.setResizable(false);
                    } else {
                        // Visible columns are reset to a 75-pixel width with a 15-pixel minimum
                        // each time, so widths set by the user are replaced on every reset.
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
        // Columns stretch when they are narrower than the viewport, or when the viewport has no
        // width yet; otherwise they keep fixed widths and scroll. Example: 3 visible columns give
        // 225 < 800 and stretch; 15 columns give 1125 > 800 and scroll.
        if ((innerPane.getViewport().getWidth() > totalWidth) && (totalWidth > 0) || (innerPane.getViewport().getWidth() == 0)) {
            sampleTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        // Renderers and editors are reattached because they are bound to positions that the moves
        // above may have changed.
        setRendererEditor();
        sampleTable.repaint();
    }

    /**
     * Checks if a given column is unremovable or not.
     *
     * @param i column index to be checked
     * @return true : if the column of the specified column index is an unremovable
     * one. otherwise, false
     */
    private boolean isUnDeletableColumn(final int i) {
        // Reports whether the column at view position i holds one of the seven fixed IDs that
        // cannot be deleted or renamed; an index outside columnList gives false.
        if ((i >= 0) && (i < columnList.size())) {
            final String columnID = columnList.get(i).getID();
            switch (columnID) {
                case "FILENAME": // fall through
                case "IMAGE": // fall through
                case "FILES": // fall through
                case "DATE_CREATED": // fall through
                case "DATE_MODIFIED": // fall through
                case "FORMAT_INFORMATION": // fall through
                case "SAMPLE_IMPORT_INFORMATION":
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The renderer of uneditable columns.
     */
    private class UneditableCellRenderer extends DefaultTableCellRenderer {

        public UneditableCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(
                final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // Starts from the default label and overrides the background with a UIManager color
            // key used for uneditable cells.
            final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            label.setBackground(UIManager.getColor("subio.uneditableColumnColor"));
            
            // A selected cell gets the UIManager selection border; otherwise a 2-pixel horizontal
            // padding keeps the text aligned.
            if (isSelected) {
                label.setBorder(UIManager.getBorder("subio.selectedEditableCellBorder"));
            } else {
                label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            }
            return label;
        }
    }

    /**
     * The tool bar class.
     */
    private class ToolBar extends JToolBar {

        /**
         * All controls are created in initializeToolBar; the action adapter tells them apart by
         * object identity.
         */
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
        private JTextField separatorTextField;
        private JButton countValuesButton;

        /**
         * Builds the buttons, disables undo and redo until the first edit, then installs the
         * keyboard shortcuts on the table.
         */
        public ToolBar() {
            super();
            setFloatable(false);
            setFocusable(false);
            initializeToolBar();
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            initialize();
        }

        /**
         * setButtonParameters adds each button as it is created, so the order of creation here is
         * the order on the toolbar.
         */
        private void initializeToolBar() {
            // undo button
            undoButton = new JButton(UIManager.getIcon("subio.undoIcon"));
            undoButton.setDisabledIcon(UIManager.getIcon("subio.undoDisabledIcon"));
            setButtonParameters(undoButton);
            undoButton.setToolTipText("Undo");

            // redo button
            redoButton = new JButton(UIManager.getIcon("subio.redoIcon"));
            redoButton.setDisabledIcon(UIManager.getIcon("subio.redoDisabledIcon"));
            setButtonParameters(redoButton);
            redoButton.setToolTipText("Redo");

            addSeparator();

            // select all button
            selectAllButton = new JButton(UIManager.getIcon("subio.selectAllIcon"));
            selectAllButton.setDisabledIcon(UIManager.getIcon("subio.selectAllDisabledIcon"));
            setButtonParameters(selectAllButton);
            selectAllButton.setToolTipText("Select All");

            // copy button
            copyButton = new JButton(UIManager.getIcon("subio.copyIcon"));
            copyButton.setDisabledIcon(UIManager.getIcon("subio.copyDisabledIcon"));
            setButtonParameters(copyButton);
            copyButton.setToolTipText("Copy");

            // cut button
            cutButton = new JButton(UIManager.getIcon("subio.cutIcon"));
            cutButton.setDisabledIcon(UIManager.getIcon("subio.cutDisabledIcon"));
            setButtonParameters(cutButton);
            cutButton.setToolTipText("Cut");

            // paste button
            pasteButton = new JButton(UIManager.getIcon("subio.pasteIcon"));
            pasteButton.setDisabledIcon(UIManager.getIcon("subio.pasteDisabledIcon"));
            setButtonParameters(pasteButton);
            pasteButton.setToolTipText("Paste");

            addSeparator();

            // clear button
            clearButton = new JButton(UIManager.getIcon("subio.clearIcon"));
            clearButton.setDisabledIcon(UIManager.getIcon("subio.clearDisabledIcon"));
            setButtonParameters(clearButton);
            clearButton.setToolTipText("Clear");

            // repeat button
            repeatButton = new JButton(UIManager.getIcon("subio.repeatIcon"));
            repeatButton.setDisabledIcon(UIManager.getIcon("subio.repeatDisabledIcon"));
            setButtonParameters(repeatButton);
            repeatButton.setToolTipText("Repeat");

            addSeparator();
            // separator text field
            separatorTextField = new JTextField();
            separatorTextField.setMaximumSize(new Dimension(25, 20));
            separatorTextField.setPreferredSize(new Dimension(25, 20));
            add(separatorTextField);
            separatorTextField.setToolTipText("Separator");
            // Re-evaluates the split button after each key release.
            separatorTextField.addKeyListener(new SeparatorKeyAdaptor());

            // split button
            splitButton = new JButton(UIManager.getIcon("subio.splitIcon"));
            splitButton.setDisabledIcon(UIManager.getIcon("subio.splitDisabledIcon"));
            setButtonParameters(splitButton);
            splitButton.setToolTipText("Split Column");
            // Split stays disabled until the separator field contains text; SeparatorKeyAdaptor
            // enables it.
            splitButton.setEnabled(false);

            countValuesButton = new JButton(UIManager.getIcon("subio.countValuesIcon"));
            countValuesButton.setDisabledIcon(UIManager.getIcon("subio.countValuesDisabledIcon"));
            setButtonParameters(countValuesButton);
            countValuesButton.setToolTipText("Count Values");

            // Lookup
            lookupButton = new JButton(UIManager.getIcon("subio.lookupIcon"));
            lookupButton.setDisabledIcon(UIManager.getIcon("subio.lookupDisabledIcon"));
            setButtonParameters(lookupButton);
            lookupButton.setToolTipText("Look Up");

            //find
            findButton = new JToggleButton(UIManager.getIcon("subio.findIcon"));
            findButton.setDisabledIcon(UIManager.getIcon("subio.findDisabledIcon"));
            setButtonParameters(findButton);
            findButton.setToolTipText("Find");

            addSeparator();

            // insert column button
            addColumnButton = new JButton(UIManager.getIcon("subio.addColumnIcon"));
            addColumnButton.setDisabledIcon(UIManager.getIcon("subio.addColumnDisabledIcon"));
            setButtonParameters(addColumnButton);
            addColumnButton.setToolTipText("Add Column");
            // remove column button
            deleteColumnButton = new JButton(UIManager.getIcon("subio.deleteColumnIcon"));
            deleteColumnButton.setDisabledIcon(UIManager.getIcon("subio.deleteColumnDisabledIcon"));
            setButtonParameters(deleteColumnButton);
            deleteColumnButton.setToolTipText("Delete Column");

        }

        private void initialize() {

            installShortcuts();
        }

        /**
         * Each button is added, gets its own ToolBarActionAdapter and padding, and cannot take
         * focus, so keyboard focus and the table's shortcuts stay with the table.
         */
        private void setButtonParameters(final AbstractButton button) {
            add(button);
            button.addActionListener(new ToolBarActionAdapter());
            button.setBorder(border);
            button.setFocusable(false);
        }

        /**
         * Called by the undo manager after each edit.
         */
        void setUndoEnable(final boolean enable) {
            undoButton.setEnabled(enable);
        }

        void setRedoEnable(final boolean enable) {
            redoButton.setEnabled(enable);
        }

        /**
         * One chain of identity checks on the event source decides the action; a source that
         * matches none does nothing.
         */
        class ToolBarActionAdapter implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (e.getSource() == undoButton) {
                    LOGGER.finest("undoButton");
                    undo();
                } else if (e.getSource() == redoButton) {
                    LOGGER.finest("redoButton");
                    redo();
                } else if (e.getSource() == selectAllButton) {
                    sampleTable.selectAll();
                } else if (e.getSource() == copyButton) {
                    copy();
                } else if (e.getSource() == cutButton) {
                    cut();
                } else if (e.getSource() == pasteButton) {
                    paste();
                } else if (e.getSource() == clearButton) {
                    clear();
                } else if (e.getSource() == repeatButton) {
                    repeat();
                } else if (e.getSource() == splitButton) {
                    // Split needs a selected column; with none the action returns without starting
                    // a compound edit.
                    final int index = sampleTable.getSelectedColumn();
                    if (index == -1) {
                        return;
                    }
                    // Column counts before and after the split tell how many columns the split
                    // created.
                    final int beforeColumnCount = sampleTable.getColumnCount();
                    beginCompoundEdit();
                    final String regex = separatorTextField.getText();
                    sampleTable.split(regex);
                    final int afterColumnCount = sampleTable.getColumnCount();
                    final int addCount = afterColumnCount - beforeColumnCount;
                    // Each new column gets a fresh ID and an empty name. Example: 5 columns before
                    // and 7 after gives addCount 2; with the counter at 0, ADDED0 and ADDED1 are
                    // placed at index+1 and index+2 in both the header panel and columnList.
                    for (int i = 0; i < addCount; i++) {
                        // The counter only increases, so added IDs stay unique within the dialog
                        // even after columns are deleted or edits undone.
                        final String columnID = ADDED_COLUMN_ID + added_counter;
                        added_counter++;
                        final SelectableColumnModel headerColumn = new SelectableColumnModel(columnID, "", Boolean.TRUE);
                        headerColumns.addColumn(headerColumn, index + 1 + i);
                        final SelectableColumnModel selectableColumn = new SelectableColumnModel(columnID, "", Boolean.TRUE);
                        columnList.add(index + 1 + i, selectableColumn);
                    }
                    endCompoundEdit();
                    // Applies widths, visibility and renderers to the new columns.
                    resetColumns(columnList);
                } else if (e.getSource() == lookupButton) {
                    lookup();
                } else if (e.getSource() == countValuesButton) {
                    LOGGER.finest("countValuesButton");
                    final int[] indices = sampleTable.getSelectedColumns();
                    if (indices.length <= 0) {
                        return;
                    }
                    // The count column is placed after the rightmost selected column.
                    final int index = NumberUtils.max(indices);
                    final String tagetColumnName = columnList.get(index).getName();
                    beginCompoundEdit();
                    sampleTable.countValues();
                    final String columnID = ADDED_COLUMN_ID + added_counter;
                    added_counter++;
                    // Names the column "Ct. " plus the target column's name, passed through
                    // getUniqueName together with all current names so it can be made distinct
                    // from existing columns.
                    final String columnName = FrameworkUtilities.getUniqueName("Ct. " + tagetColumnName,
                            columnList.stream().map(ColumnModel::getName).toArray(String[]::new));
                    final SelectableColumnModel headerColumn = new SelectableColumnModel(columnID, columnName, Boolean.TRUE);
                    headerColumns.addColumn(headerColumn, index + 1);
                    final SelectableColumnModel selectableColumn = new SelectableColumnModel(columnID, columnName, Boolean.TRUE);
                    columnList.add(index + 1, selectableColumn);
                    endCompoundEdit();
                    resetColumns(columnList);
                } else if (e.getSource() == addColumnButton) {
                    LOGGER.finest("addColumnButton");
                    int index = sampleTable.getSelectedColumn();
                    if (index == -1) {
                        // With no column selected, the new column goes after the last one.
                        index = sampleTable.getColumnCount() - 1;
                    }
                    final String columnID = ADDED_COLUMN_ID + added_counter;
                    added_counter++;
                    final SelectableColumnModel headerColumn = new SelectableColumnModel(columnID, "", Boolean.TRUE);
                    final SelectableColumnModel selectableColumn = new SelectableColumnModel(columnID, "", Boolean.TRUE);
                    // One empty string per row, so the new column starts blank.
                    final Object[] data = new Object[sampleTable.getRowCount()];
                    final int n1 = data.length;
                    for (int i1 = 0; i1 < n1; i1++) {
                        data[i1] = "";
                    }
                    beginCompoundEdit();
                    // The column is created with an empty name; SaveWorker refuses empty names, so
                    // it must be renamed before OK succeeds.
                    sampleTable.insertColumn(index + 1, selectableColumn.getName(), data);
                    headerColumns.addColumn(headerColumn, index + 1);
                    columnList.add(index + 1, selectableColumn);
                    endCompoundEdit();
                    resetColumns(columnList);
                } else if (e.getSource() == deleteColumnButton) {
                    LOGGER.finest("deleteColumnButton");
                    // An empty selection still opens and closes a compound edit, but nothing is
                    // removed.
                    final int[] indices = sampleTable.getSelectedColumns();
                    beginCompoundEdit();
                    if (indices.length > 0) {
                        // Walks from the highest to the lowest selected index, so each removal
                        // leaves the positions still to visit unchanged.
                        for (int i = indices[indices.length - 1]; i >= indices[0]; i--) {
                            // Only columns outside the fixed set and currently visible are
                            // removed.
                            if (!isUnDeletableColumn(i) && columnList.get(i).isSelected()) {
                                // The same position is removed from the header panel, columnList
                                // and the table, keeping all three aligned.
                                headerColumns.removeColumn(i, i);
                                columnList.remove(i);
                                sampleTable.deleteColumn(i, i);
                            }
                        }
                    }
                    endCompoundEdit();
                    resetColumns(columnList);
                }
                // The Find toggle is checked outside the chain above; the find panel's visibility
                // follows the toggle state.
                if (e.getSource() == findButton) {
                    LOGGER.finest("findButton");
                    if (findButton.isSelected()) {
                        findReplacePanel.setVisible(true);
                    } else {
                        findReplacePanel.setVisible(false);
                    }
                }

            }
        }

        /**
         * Opens the lookup wizard with this dialog as both owner and Lookupable data source, sized
         * 700 by 500 and centred on the screen.
         */
        private void lookup() {
            final LookupWizard lookup = new LookupWizard(EditSample.this, EditSample.this);
            lookup.setSize(700, 500);
            lookup.setLocationRelativeTo(null);
            lookup.setVisible(true);
        }

        /**
         * Cut, paste, clear and repeat each bracket the table call in a compound edit, so one undo
         * reverts the whole multi-cell change.
         */
        private void cut() {
            beginCompoundEdit();
            sampleTable.cut();
            endCompoundEdit();
        }

        /**
         * Copy does not change the data, so it needs no compound edit.
         */
        private void copy() {
            sampleTable.copy();
        }

        private void paste() {
            beginCompoundEdit();
            sampleTable.paste();
            endCompoundEdit();
        }

        private void clear() {
            beginCompoundEdit();
            sampleTable.clear();
            endCompoundEdit();
        }

        private void repeat() {
            beginCompoundEdit();
            sampleTable.repeat();
            endCompoundEdit();
        }

        /**
         * Does nothing when there is no edit to undo.
         */
        private void undo() {

            if (undoManager.canUndo()) {
                undoManager.undo();
                // An undo can restore or remove columns, so resetColumns realigns widths,
                // visibility and renderers before the buttons are refreshed.
                resetColumns(columnList);
                undoButton.setEnabled(undoManager.canUndo());
                redoButton.setEnabled(undoManager.canRedo());
            }
        }

        private void redo() {

            if (undoManager.canRedo()) {
                undoManager.redo();
                // Redo needs the same realignment as undo.
                resetColumns(columnList);
                undoButton.setEnabled(undoManager.canUndo());
                redoButton.setEnabled(undoManager.canRedo());
            }
        }

        /**
         * Used by the find shortcut; it flips the panel without changing the Find toggle button's
         * state.
         */
        private void toggleFindPanelVisible() {
            findReplacePanel.setVisible(!findReplacePanel.isVisible());
        }

        private void installShortcuts() {
            // Uses the platform's menu shortcut modifier, Ctrl on most systems and Command on
            // macOS.
            final int shortcutModifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
            KeyStroke keyStroke;

            // "Find"
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, shortcutModifier, false);
            // Find, Undo and Redo are bound in the table's default input map, which is active
            // while the table has focus.
            sampleTable.getInputMap().put(keyStroke, "Find");
            sampleTable.getActionMap().put("Find", new AbstractAction() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    toggleFindPanelVisible();
                }
            });

            // "Undo"
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutModifier, false);
            sampleTable.getInputMap().put(keyStroke, "Undo");
            sampleTable.getActionMap().put("Undo", new AbstractAction() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    undo();
                }
            });

            // "Redo"
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcutModifier, false);
            sampleTable.getInputMap().put(keyStroke, "Redo");
            sampleTable.getActionMap().put("Redo", new AbstractAction() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    redo();
                }
            });

            final ShortCutAdapter shortCutAdapter = new ShortCutAdapter();
            final KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutModifier, false);
            final KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutModifier, false);
            final KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
            final KeyStroke repeat = KeyStroke.getKeyStroke(KeyEvent.VK_D, shortcutModifier, false);
            // The table's existing bindings for these keystrokes are removed first, so the
            // registrations below through ShortCutAdapter handle them instead.
            sampleTable.unregisterKeyboardAction(cut);
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps the binding active while a child of the
            // table, such as a cell editor, has focus.
            sampleTable.registerKeyboardAction(shortCutAdapter, "Cut2", cut, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            // "Paste"
            sampleTable.unregisterKeyboardAction(paste);
            sampleTable.registerKeyboardAction(shortCutAdapter, "Paste2", paste, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            // "delete"
            sampleTable.unregisterKeyboardAction(delete);
            sampleTable.registerKeyboardAction(shortCutAdapter, "Delete2", delete, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            // "repeat"
            sampleTable.unregisterKeyboardAction(repeat);
            sampleTable.registerKeyboardAction(shortCutAdapter, "Repeat2", repeat, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }

        /**
         * Tells the four keystrokes apart by the action command given at registration.
         */
        private class ShortCutAdapter implements ActionListener {
            @Override
            public void actionPerformed(final ActionEvent e) {

                // Paste
                if (e.getActionCommand().compareTo("Paste2") == 0) {
                    LOGGER.fine("Paste2");
                    paste();
                }

                // Clear
                if (e.getActionCommand().compareTo("Delete2") == 0) {
                    LOGGER.fine("Delete2");
                    clear();
                }

                // Repeat
                if (e.getActionCommand().compareTo("Repeat2") == 0) {
                    LOGGER.fine("Repeat2");
                    repeat();
                }

                // Cut
                if (e.getActionCommand().compareTo("Cut2") == 0) {
                    LOGGER.fine("Cut2");
                    cut();
                }

            }
        }

        private class SeparatorKeyAdaptor extends KeyAdapter {

            @Override
            public void keyReleased(final KeyEvent e) {
                // Any non-empty separator text enables Split; clearing the field disables it
                // again.
                if (separatorTextField.getText().length() > 0) {
                    splitButton.setEnabled(true);
                } else {
                    splitButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Starts compound edit.
     */
    public void beginCompoundEdit() {
        // Nesting counter: only the outermost begin opens a compound edit. Example: replace opens
        // it (count 0 to 1); a nested begin only raises the count to 2; the matching ends lower it
        // to 1 and then 0, and only the last one closes the edit.
        if (compoundEditCount <= 0) {
            undoManager.beginCompoundEdit();
        }
        compoundEditCount++;
    }

    /**
     * Finishes compound edit.
     */
    public void endCompoundEdit() {
        // An end without a matching begin drives the count below zero; it then still calls
        // endCompoundEdit and resets the count to 0.
        compoundEditCount--;
        if (compoundEditCount <= 0) {
            undoManager.endCompoundEdit();
            compoundEditCount = 0;
        }
    }

    /**
     * Gets a excerpted table model for lookup.
     *
     * @return a excerpted table model for lookup
     */
    public DefaultTableModel getExcerptedTableModel() {
        // Builds a read-only sample of the table for the lookup wizard; the list, format and
        // import-information columns are left out and columns are named by display name.
        final List<String> headers = new ArrayList<>();
        for (final SelectableColumnModel selectableColumn : columnList) {
            final String ID = selectableColumn.getID();
            if (!ID.equals("FILES") && !ID.equals("IMAGE")
                    && !ID.equals("FORMAT_INFORMATION") && !ID.equals("SAMPLE_IMPORT_INFORMATION")) {
                headers.add(selectableColumn.getName());
            }
        }

        // The array has a row for every table row, but only the first EXCERPTED_THRESHOLD rows are
        // filled. Example: 250 rows give 250 array rows, of which rows 100 to 249 stay null.
        final Object[][] data = new Object[sampleTable.getRowCount()][headers.size()];
        int column = 0;
        final int n = columnList.size();
        for (int i = 0; i < n; i++) {
            final SelectableColumnModel selectableColumn = columnList.get(i);
            final String ID = selectableColumn.getID();
            if (!ID.equals("FILES") && !ID.equals("IMAGE")
                    && !ID.equals("FORMAT_INFORMATION") && !ID.equals("SAMPLE_IMPORT_INFORMATION")) {
                final int m = sampleTable.getRowCount();

                // Samples for excerpted table cannot exceed the times of EXCERPTED_THRESHOLD.
                for (int j = 0; j < m && j < EXCERPTED_THRESHOLD; j++) {
                    // Values are read by view row and view column, so rows follow the current sort
                    // order.
                    data[j][column] = sampleTable.getValueAt(j, i);
                }
                column++;
            }
        }
        final DefaultTableModel excerptedModel = new DefaultTableModel();
        excerptedModel.setDataVector(data, headers.toArray(new String[headers.size()]));
        return excerptedModel;
    }

    /**
     * Returns every row's value for the column that is at position selectedIndex among the
     * excerpted columns, mapping that position back to a columnList index first.
     */
    public Object[] getTableDataForLookup(final int selectedIndex) {
        // Counts only eligible columns. Example: [FILENAME, FILES, Tissue] with selectedIndex 1:
        // FILENAME makes count 0, FILES is skipped, Tissue makes count 1, so index is 2.
        int count = -1;
        // If no eligible column matches, index stays 0 and the first column's values are returned.
        int index = 0;
        final int n = columnList.size();
        for (int i = 0; i < n; i++) {
            final SelectableColumnModel selectableColumn = columnList.get(i);
            final String ID = selectableColumn.getID();
            if (!ID.equals("FILES") && !ID.equals("IMAGE")
                    && !ID.equals("FORMAT_INFORMATION") && !ID.equals("SAMPLE_IMPORT_INFORMATION")) {
                count++;
                if (count == selectedIndex) {
                    index = i;
                    break;
                }
            }
        }

        // Unlike the excerpted model, all rows are returned here without the threshold.
        final Object[] data = new Object[sampleTable.getRowCount()];
        final int n1 = sampleTable.getRowCount();
        for (int i = 0; i < n1; i++) {
            data[i] = sampleTable.getValueAt(i, index);
        }
        return data;
    }

    /**
     * Receives lookup results: a column whose name is found at a position above 0 is overwritten
     * according to overwriteOption; otherwise the values are appended as a new column with that
     * name.
     */
    public void insertColumnData(final String columnName, final String[] columnData, final OverwriteOption overwriteOption) {
        LOGGER.finest("insertColumnData");
        final int columnIndex = getColumnIndexByName(columnName);
        if (columnIndex > 0) {
            // overwrite
            beginCompoundEdit();
            overwrite(columnIndex, columnData, overwriteOption);
            endCompoundEdit();
        } else {
            // New lookup columns go after the last column and get a fresh ADDED ID.
            final int index = sampleTable.getColumnCount() - 1;
            final String columnID = ADDED_COLUMN_ID + added_counter;
            added_counter++;
            final SelectableColumnModel selectableColumn = new SelectableColumnModel(columnID, columnName, Boolean.TRUE);
            final SelectableColumnModel headerColumn = new SelectableColumnModel(columnID, columnName, Boolean.TRUE);
            beginCompoundEdit();
            sampleTable.insertColumn(index + 1, selectableColumn.getName(), columnData);
            headerColumns.addColumn(headerColumn, index + 1);
            columnList.add(index + 1, selectableColumn);
            endCompoundEdit();
            // Sizes the new column and attaches renderers.
            resetColumns(columnList);
        }
    }

    /**
     * Exposes the table to the lookup overwrite logic.
     */
    public JTable getTableToOverwrite() {
        return sampleTable;
    }

    /**
     * Gets a column index by a given column name.
     *
     * @param columnName a column name
     * @return the column index of a given column name
     */
    private int getColumnIndexByName(final String columnName) {
        // Returns the position of the first column whose display name matches exactly, or -1 when
        // none does.
        int index = -1;
        final int n = columnList.size();
        for (int i = 0; i < n; i++) {
            if (columnList.get(i).getName().equals(columnName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sets {@link #columnStatusChanged}.
     *
     * @param newValue new value of {@link #columnStatusChanged}
     */
    private void setColumnStatusChanged(final boolean newValue) {
        // Refreshes the OK button only when the value actually changes; this class only ever sets
        // it to true, so once set it stays set.
        if (columnStatusChanged != newValue) {
            columnStatusChanged = newValue;
            changeOkButton();
        }
    }

    /**
     * Sets {@link #edited}.
     *
     * @param newValue new value of {@link #edited}
     */
    private void setEdited(final boolean newValue) {
        // Refreshes OK only on a real change; the undo manager drives this value from canUndo.
        if (edited != newValue) {
            edited = newValue;
            changeOkButton();
        }
    }

    /**
     * Change the status of OK button. Enable or disable the button, and set its tool
     * tip text.
     */
    private void changeOkButton() {
        // OK is enabled when there are undoable edits or a column change.
        final boolean enabled = edited | columnStatusChanged;
        okButton.setEnabled(enabled);
        if (enabled) {
            okButton.setToolTipText(TOOLTIP_OK_BUTTON_ENABLED);
        } else {
            okButton.setToolTipText(TOOLTIP_OK_BUTTON_DISABLED);
        }
    }

    /**
     * Saving operation.
     */
    private class SaveWorker extends SwingWorker<Object, Object> {

        /**
         * Does no background work; all saving happens in done(), which runs on the event dispatch
         * thread.
         */
        @Override
        public Object doInBackground() {
            return null;
        }

        /**
         * Validates names, builds the save data, deletes unreferenced files, writes through the
         * DAO, refreshes the sample panel and closes the dialog.
         */
        @Override
        protected void done() {

            final List<String> columnNameList = new ArrayList<>();

            // Collects the display names of all columns, hidden ones included.
            columnNameList.addAll(columnList.stream().map(ColumnModel::getName).collect(Collectors.toList()));
            // A set smaller than the list means duplicates. Example: names [A, B, A] give a set of
            // 2 against a list of 3, so the save stops with a warning.
            final Set<String> columnNameSet = new HashSet<>(columnNameList);

            // Duplicate columns
            if (columnNameSet.size() != columnNameList.size()) {
                // The interceptor is hidden before the warning, so the dialog stays usable and the
                // user can fix the names and press OK again.
                FrameworkComponentUtilities.hideMouseInterceptor();
                JOptionPane.showMessageDialog(EditSample.this, "There are some duplicate column names.",
                        "Duplicate Column Name", JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Empty columns
            if (columnNameSet.contains("")) {
                FrameworkComponentUtilities.hideMouseInterceptor();
                JOptionPane.showMessageDialog(EditSample.this, "There are some empty column names.",
                        "Empty Column Name", JOptionPane.WARNING_MESSAGE);
                return;
            }

            final List<SelectableColumnModel> deleteColumnList = new ArrayList<>();
            // A column counts as deleted when no entry of the current list equals it under the
            // column model's equals and hashCode.
            final Set<SelectableColumnModel> checkSet = new HashSet<>(columnList);
            deleteColumnList.addAll(originalColumnList.stream().filter(value -> !checkSet.contains(value)).collect(Collectors.toList()));

            // Get sample information
            final Map<String, Map<String, Object>> sampleInformationMap = new HashMap<>();

            // Builds column ID to (sample ID to value) maps over all view columns and rows.
            final int fileNameColumnIndex = getFileNameColumnIndex();
            final int n = sampleTable.getColumnCount();
            for (int i = 0; i < n; i++) {
                final String columnID = columnList.get(i).getID();
                // Get data of each column
                Map<String, Object> sampleMap = sampleInformationMap.get(columnID);
                if (sampleMap == null) {
                    sampleMap = new HashMap<>();
                    sampleInformationMap.put(columnID, sampleMap);
                }
                final int m = sampleTable.getRowCount();
                for (int j = 0; j < m; j++) {
                    // Process each row to create a Map of sample ID - value
                    final String sampleID = sampleNameIDMap.get(sampleTable.getValueAt(j, fileNameColumnIndex));
                    // If two rows map to the same sample ID, the later row's value replaces the
                    // earlier one.
                    sampleMap.put(sampleID, sampleTable.getValueAt(j, i));

                    // Delete unused files
                    if ("FILES".equals(columnID)) {
                        // For file and image columns, files no longer listed in the cell's list
                        // model are deleted from the sample's folders.
                        deleteUnusedFiles(sampleID, false, (DefaultListModel) sampleTable.getValueAt(j, i));
                    }
                    if ("IMAGE".equals(columnID)) {
                        deleteUnusedFiles(sampleID, true, (DefaultListModel) sampleTable.getValueAt(j, i));
                    }
                }
            }
            final EditSampleInformationDao dao = DaoFactory.createEditSampleInformationDao();
            try {
                // The DAO is opened and then closed in a finally block, even when the update
                // throws.
                dao.open();
                dao.updateSampleInformation(platformID, deleteColumnList, columnList, sampleInformationMap);
            } finally {
                dao.close();
            }

            // Reform values in table of root frame.
            samplePanel.editedSampleInformations();

            // The interceptor shown by the OK handler is hidden just before the dialog closes.
            FrameworkComponentUtilities.hideMouseInterceptor();

            // Close edit sample dialog.
            setVisible(false);
            dispose();
        }
    }

    /**
     * main
     *
     * @param args
     */
    public static void main(final String[] args) {

        // Standalone launcher that opens the dialog with three demo rows, after installing the
        // system look and feel and the component defaults.
        SwingUtilities.invokeLater(() -> {

            try {
                UIManager.getInstalledLookAndFeels();
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            } catch (Exception e) {
                e.printStackTrace();
            }
            ComponentUtilities.installDefaults();

            final List<SelectableColumnModel> columnList = new ArrayList<>();
            columnList.add(new SelectableColumnModel("col1", "aaaa", Boolean.TRUE));
            columnList.add(new SelectableColumnModel("col2", "bbbb", Boolean.TRUE));
            columnList.add(new SelectableColumnModel("col3", "cccc", Boolean.TRUE));
            columnList.add(new SelectableColumnModel("FILE", "FILE", Boolean.TRUE));
            columnList.add(new SelectableColumnModel("IMAGE", "IMAGE", Boolean.TRUE));
            final Object[] headers = new Object[]{"aaaa", "bbbb", "cccc", "FILE", "IMAGE"};
            final Object[][] data = {
                {"a", "b", "c", new DefaultListModel(), new DefaultListModel()},
                {"a", "b", "c", new DefaultListModel(), new DefaultListModel()},
                {"a", "b", "c", new DefaultListModel(), new DefaultListModel()}};

            final UndoableTableModel tableModel = new UndoableTableModel(data, headers);
            tableModel.setColumnIdentifiers(headers);
            // Opens the dialog with no owner, sample panel or sample map and a demo platform ID,
            // so only the editing features can be exercised.
            final EditSample window = new EditSample(null, null, columnList, data, null, "PL1");
            window.setLocationRelativeTo(null);
            window.setVisible(true);
        });
    }

    @Override
    public boolean find(final String word, final boolean isSensitive) {
        // Search is delegated to the table in both directions, so matching rules come from the
        // table.
        return sampleTable.find(word, isSensitive);
    }

    @Override
    public boolean findBackward(final String word, final boolean isSensitive) {
        return sampleTable.findBackward(word, isSensitive);
    }

    @Override
    public boolean replace(final String word, final String replaceWord, final boolean isSensitive) {
        // A single replace is bracketed as one compound edit so it undoes in one step.
        beginCompoundEdit();
        final boolean result = sampleTable.replace(word, replaceWord, isSensitive);
        endCompoundEdit();
        return result;
    }

    @Override
    public void replaceAll(final String word, final String replaceWord, final boolean isSensitive) {
        // The interceptor blocks input while every match is replaced in one compound edit.
        FrameworkComponentUtilities.showMouseInterceptor(sampleTable);
        // Autoscroll is turned off during the bulk replace and restored afterwards.
        sampleTable.setAutoscrolls(false);
        beginCompoundEdit();
        sampleTable.replaceAll(word, replaceWord, isSensitive);
        endCompoundEdit();
        sampleTable.setAutoscrolls(true);
        FrameworkComponentUtilities.hideMouseInterceptor();
    }
}
