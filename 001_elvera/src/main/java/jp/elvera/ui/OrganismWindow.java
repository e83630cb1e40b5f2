/*
 * Shows a modal dialog that lists organisms in a one-column table and lets the user rename, add,
 * delete, import and export them. The table holds fresh Organism copies built from the caller's
 * list. A shared name set keeps names unique on add and rename, and an edited flag, set by any
 * table change, decides whether saveOrganismList rewrites the caller's list from the table rows
 * and stores it through the organism DAO. Deletion runs in a SwingWorker that removes the organism
 * record, then its biological tables, regions, platforms, samples and series, both trash-can
 * records and folders, and only then removes the table row on the event thread. Dropping one .soa
 * file on the table or its viewport starts an archive import, just as the Import button does.
 */
package jp.elvera.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.ImportSamplesDao;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dao.OrganismDao;
import jp.elvera.dao.RegionDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dto.NewBiologicalDTO;
import jp.elvera.dto.NewPlatformDTO;
import jp.elvera.dto.RegionDTO;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.TabReplacedDocument;
import jp.elvera.framework.ui.dnd.DnDTableTransferHandler;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.model.Organism;
import jp.elvera.ui.datamanager.OrganismArchiveImporter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;

/**
 * Dialog for editing the organism list; the caller reads back the saved list and isEdited() after
 * the dialog closes.
 */
public class OrganismWindow extends JDialog {

    private static final Logger LOGGER = Logger.getLogger(OrganismWindow.class.getName());

    private final String FRAME_TITLE = "Edit Organisms";
    private JButton importButton;
    private JButton exportButton;
    private JButton addButton;
    private JButton deleteButton;
    private JButton closeButton;
    private JTable table;
    private DefaultTableModel tableModel;
    /**
     * Names currently shown in the table. Add uses it to pick an unused default name, the cell
     * editor uses it to reject duplicate renames, and a successful delete frees the name again.
     */
    private final Set<String> nameSet;
    /**
     * The caller's list. It is read once to fill the table, and saveOrganismList clears and
     * refills this same instance, so the caller sees the saved rows without any copy being
     * returned.
     */
    List<Organism> organismList;
    /**
     * Set by any table model event, by Add and by a finished delete; saveOrganismList writes to
     * the DAO only while it is true.
     */
    boolean edited;

    // button size
    private final Dimension BUTTON_SIZE = new Dimension(90, 25);

    /**
     * DOCUMENT_MODAL blocks input to the owner's window hierarchy while this dialog is open.
     * Duplicate names in the input list collapse into one nameSet entry.
     */
    OrganismWindow(final JFrame owner, final List<Organism> organismList) {
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        this.organismList = organismList;

        nameSet = new HashSet<>();
        for (final Organism organism : organismList) {
            nameSet.add(organism.getName());
        }

        edited = false;

        initialize();
    }

    // GUIの生成
    private void initialize() {

        Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        // titlebar
        setTitle(FRAME_TITLE);

        ((JComponent)contentPane).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JScrollPane scrollPane = new JScrollPane();
        contentPane.add(scrollPane);

        // The table, its model and their listeners are always built, even for an empty list.
        {
            // Each row gets a new Organism with the same ID and name, so edits in the table change
            // these copies rather than the caller's objects until saveOrganismList copies them
            // back.
            final int size = organismList.size();
            Object[][] tableData = new Object[size][1];
            for (int i = 0; i < size; i++) {
                final Organism organism = organismList.get(i);
                tableData[i][0] = new Organism(organism.getID(), organism.getName());
            }
            // A single unnamed column; the column header view is removed further down so only the
            // names are visible.
            final String[] header = { "" };
            tableModel = new DefaultTableModel(tableData, header);
            table = DnDUtils.draggableTable(new DefaultTable(tableModel));
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setRowHeight(20);
            // The editor works on Organism values and returns the same Organism instance, renamed,
            // instead of a plain string.
            final TableCellEditor cellEditor = new MyTableCellEditor();
            table.setDefaultEditor(Organism.class, cellEditor);
            table.setAutoCreateRowSorter(false);
            table.getTableHeader().setResizingAllowed(false);

            // Fires for cell edits, addRow and removeRow alike, so every change made through the
            // model marks the window for saving.
            table.getModel().addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    LOGGER.finest("tableChanged");
                    edited = true;
                }
            });

            scrollPane.setViewportView(table);
            // Clearing both header references hides the empty column header above the list.
            scrollPane.setColumnHeader(null);
            scrollPane.setColumnHeaderView(null);

            // Delete is enabled for any valid selected row. Export additionally needs an organism
            // ID, so rows whose Organism has a null ID keep Export disabled. With no selection
            // (row -1) both buttons are disabled.
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    final int selectedRow = table.getSelectedRow();
                    LOGGER.fine("selectedRow = " + selectedRow);
                    if (selectedRow >= 0 && selectedRow < table.getRowCount()) {
                        deleteButton.setEnabled(true);
                        final Organism organism = (Organism) table.getValueAt(selectedRow, 0);
                        if (organism.getID() != null) {
                            exportButton.setEnabled(true);
                        } else {
                            exportButton.setEnabled(false);
                        }
                    } else {
                        exportButton.setEnabled(false);
                        deleteButton.setEnabled(false);
                    }
                }
            });

            // One handler instance is installed on both the table and the scroll pane, so a file
            // dropped on the empty area below the last row is handled the same as a drop on a row.
            final SOAFileTransferHandler soaFileTransferHandler = new SOAFileTransferHandler();
            table.setTransferHandler(soaFileTransferHandler);
            scrollPane.setTransferHandler(soaFileTransferHandler);
        }

        // operation menu panel
        contentPane.add(Box.createVerticalStrut(5));
        JPanel panel= new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        contentPane.add(panel);
        // create buttons
        panel.add(Box.createGlue());
        // A single listener serves all buttons and branches on the event source.
        ActionListener actionLister = new ActionAdapter();
        importButton = new JButton();
        importButton.setText("Import");
        exportButton = new JButton();
        exportButton.setText("Export");
        addButton = new JButton();
        addButton.setText("Add");
        deleteButton = new JButton();
        deleteButton.setText("Delete");
        closeButton = new JButton();
        closeButton.setText("Close");
        // Buttons are laid out left to right in this order, pushed to the right edge by the glue
        // added before them, with a 5-pixel strut before each.
        JButton[] buttons = { importButton, exportButton, addButton, deleteButton, closeButton };
        for (JButton button : buttons) {
            button.setPreferredSize(BUTTON_SIZE);
            button.addActionListener(actionLister);
            panel.add(Box.createHorizontalStrut(5));
            panel.add(button);
        }
        // Both stay disabled until the selection listener sees a valid row.
        exportButton.setEnabled(false);
        deleteButton.setEnabled(false);


        // Closing from the title bar saves just as the Close button does, so edits are not lost
        // either way.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                saveOrganismList();
            };
        });
    }


    /**
     * Because the dialog is modal, setVisible(true) returns only after the dialog is hidden or
     * disposed.
     */
    void showWindow() {
        setSize(500, 400);
        setLocationRelativeTo(null);
        setVisible(true);
        repaint();
    }


    /**
     * Rebuilds the caller's list from the table rows in display order and hands the whole list to
     * updateData. Row sorting is turned off, so display order equals model order. The DAO is
     * closed in the finally block even when updateData throws, and the exception then reaches the
     * caller.
     */
    private void saveOrganismList() {
        if (edited) {
            LOGGER.finest("save");
            organismList.clear();
            final int n = table.getRowCount();
            for (int i = 0; i < n; i++) {
                final Organism organism = (Organism) table.getValueAt(i, 0);
                organismList.add(organism);
            }
            final OrganismDao dao = DaoFactory.createOrganismDao();
            try {
                dao.open();
                dao.updateData(organismList);
            } finally {
                dao.close();
            }
        }
    }


    /**
     * Lets the caller see whether any change was made while the dialog was open.
     */
    boolean isEdited() {
        return edited;
    }

/**================= INNER CLASSES FOLLOW =====================**/
/**
 * Event handler
 */
    private class ActionAdapter implements ActionListener {
        /**
         * In MessageFormat a doubled quote prints one literal quote, so the name appears in single
         * quotes, for example 'Human'.
         */
        private static final String DELETE_MESSAGE_TEMPLATE = "Delete ''{0}''.\nNote:Delete permanently from system.";
        private static final String NOT_DELETE_MESSAGE_TEMPLATE = "''{0}'' has been loaded now. So you cannot remove it.";

        @Override
        public void actionPerformed(ActionEvent e) {
            // The chooser offers only .soa files; 0 is JFileChooser.APPROVE_OPTION, so cancel or
            // error returns without importing.
            if (e.getSource() == importButton) {
                final AdvancedFileChooser fileChooser = new AdvancedFileChooser();
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("subio organism archive(*.soa)", "soa"));
                final int selectItem = fileChooser.showOpenDialog(OrganismWindow.this);
                if (0 != selectItem) {
                    return;
                }

                // save the organism list before import
                saveOrganismList();

                new OrganismArchiveImporter(fileChooser.getSelectedFile(), OrganismWindow.this).start();
            }
            else if (e.getSource() == exportButton) {
                // Export is enabled only while a row is selected, so selectedRow is a valid index
                // here; it is converted to a model index before reading the row.
                final int selectedRow = table.getSelectedRow();
                final int index = table.convertRowIndexToModel(selectedRow);
                final Organism organism = (Organism) tableModel.getValueAt(index, 0);

                final ExportOrganism eo = new ExportOrganism(OrganismWindow.this, organism);
                eo.doExport();
            }
            else if (e.getSource() == addButton) {
                // Picks the first free default name. Example: with "New Organism" and "New
                // Organism(1)" taken, the loop tries (1), then (2), and uses "New Organism(2)".
                String name = "New Organism";
                if (nameSet.contains(name)) {
                    for (int i = 1;; i++) {
                        name = String.format("New Organism(%1$d)", i);
                        if (!nameSet.contains(name)) {
                            break;
                        }
                    }
                }
                // The name is reserved, the row is added with a null ID, and the list is saved at
                // once so the new organism is stored immediately.
                nameSet.add(name);
                tableModel.addRow(new Organism[] { new Organism(null, name) });
                edited = true;
                saveOrganismList();
            }
            else if (e.getSource() == deleteButton) {
                // The organism currently selected in the application cannot be deleted; rows are
                // matched to it by ID. Single selection mode means the loop sees at most one row.
                final Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
                final int[] selectedRows = table.getSelectedRows();
                for (int i = 0; i < selectedRows.length; i++) {
                    final int index = table.convertRowIndexToModel(selectedRows[i]);
                    final Organism organism = (Organism) tableModel.getValueAt(index, 0);
                    if (selectedOrganism != null && selectedOrganism.getID().equals(organism.getID())) {
                        final String message = MessageFormat.format(NOT_DELETE_MESSAGE_TEMPLATE, organism.getName());
                        JOptionPane.showMessageDialog(OrganismWindow.this.getParent(), message, "Remove",
                                JOptionPane.INFORMATION_MESSAGE);
                        LOGGER.info(message);
                    }
                    else {
                        // confirm
                        int option = JOptionPane.NO_OPTION;
                        final String message = MessageFormat.format(DELETE_MESSAGE_TEMPLATE, organism.getName());
                        option =
                                JOptionPane.showConfirmDialog(getRootPane(), message, "Delete Organism",
                                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                        if (option == JOptionPane.YES_OPTION) {
                            // The mouse interceptor is shown before the worker starts, and done()
                            // hides it on both the success and the failure path.
                            FrameworkComponentUtilities.showMouseInterceptor(OrganismWindow.this);
                            // The model index is captured now; done() later removes that model
                            // row.
                            final DeleteWorker worker = new DeleteWorker(organism, index);
                            worker.execute();
                        }
                    }
                }
            }
            else if (e.getSource() == closeButton) {
                saveOrganismList();
                dispose();
            }
        }
    }

    /**
     * Deletes one organism off the event thread and removes its table row afterwards in done().
     */
    private class DeleteWorker extends SwingWorker<Object, Object> {
        private final Organism organism;
        private final int tableIndex;

        DeleteWorker(final Organism organism, final int tableIndex) {
            this.organism = organism;
            this.tableIndex = tableIndex;
        }

        @Override
        protected Object doInBackground() throws Exception {
            // The database records and folders are removed off the event thread; done() only
            // updates the table.
            // remove the record from DB
            final OrganismDao dao = DaoFactory.createOrganismDao();
            try {
                dao.open();
                final List<Organism> deleteList = new ArrayList<>();
                deleteList.add(organism);
                dao.delete(deleteList);
            } finally {
                dao.close();
            }

            // remove the related data
            delete(organism);
            return null;
        }

        @Override
        protected void done() {
            // get() rethrows any failure from doInBackground as an ExecutionException. On failure
            // the row and its name are kept and nothing is saved.
            try {
                get();
            } catch (InterruptedException | ExecutionException e) {
                LOGGER.log(Level.WARNING, "Deleting " + organism.getName() + " failed.", e);
                FrameworkComponentUtilities.hideMouseInterceptor();
                return;
            }

            // refresh table
            nameSet.remove(organism.getName());
            tableModel.removeRow(tableIndex);
            edited = true;
            saveOrganismList();
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

    /**
     * Text-field editor whose document is a TabReplacedDocument. It edits the name of the Organism
     * in the cell and hands back that same object.
     */
    private class MyTableCellEditor extends DefaultCellEditor {
        private Organism organism;

        MyTableCellEditor() {
            super(new JTextField());
            final JTextField textField = (JTextField) getComponent();
            textField.setDocument(new TabReplacedDocument());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Remembers which Organism is being edited so getCellEditorValue can rename it in
            // place.
            organism = (Organism) value;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        @Override
        public Object getCellEditorValue() {
            final String name = (String) super.getCellEditorValue();
            // A rename takes effect only when the typed name is not already in nameSet, and then
            // replaces the old name there; otherwise the organism keeps its old name. Typing the
            // unchanged name is also a no-op.
            if (nameSet.add(name)) {
                // Example: renaming "A" to "B" while the set holds {A, C} leaves {B, C}.
                nameSet.remove(organism.getName());
                organism.setName(name);
            }
            // The same instance is returned even when the rename is rejected. Storing it still
            // fires a model event, which sets edited.
            return organism;
        }
    }

    /**
     * Removes everything stored under the organism's ID in a fixed order: biological tables,
     * regions, then platforms with their samples and series. Each deleter loads its rows in its
     * constructor and removes them in delete().
     */
    private void delete(final Organism target) {
        if (target.getID() == null) {
            return;
        }

        ItemDeleter deleteItems;
        deleteItems = new BiologicalTableDeleter(target.getID());
        deleteItems.delete();
        deleteItems = new RegionDeleter(target.getID());
        deleteItems.delete();
        deleteItems = new PlatformDeleter(target.getID());
        deleteItems.delete();
    }

    private interface ItemDeleter {
        void delete();
    }

    /**
     * Loads the organism's biological tables when constructed. Validate.notEmpty throws
     * IllegalArgumentException for a null or empty ID.
     */
    private class BiologicalTableDeleter implements ItemDeleter {
        private final List<NewBiologicalDTO> list;

        BiologicalTableDeleter(final String organismID) {
            Validate.notEmpty(organismID, "organismID is null or empty");
            final NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
            try {
                dao.open();
                list = dao.findAll(organismID);
            } finally {
                dao.close();
            }
        }

        @Override
        public void delete() {
            // A null or empty result means there is nothing to delete, so no DAO is opened.
            if (list == null || list.size() <= 0) {
                return; 
            }

            // delete physical files
            final List<String> idList = new ArrayList<>();
            for (final NewBiologicalDTO dto : list) {
                final String biologicalTableID = dto.getBiologicalTableID();
                idList.add(biologicalTableID);
                // A failed folder deletion is only logged; the loop goes on, and the trash-can
                // records for all collected IDs are still removed below.
                final String deletingPath = IOUtils.FOLDER_BIOLOGICALTABLE + biologicalTableID;
                try {
                    FileUtils.deleteDirectory(new File(deletingPath));
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Deleting " + deletingPath + " failed.", e);
                }
                LOGGER.info("deleted " + deletingPath);
            }
            // All collected IDs are removed in one trash-can call.
            final TrashCanDao dao = DaoFactory.createTrashCanDao();
            try {
                dao.open();
                dao.deleteBiologicalTables(idList.toArray(new String[0]));
            } finally {
                dao.close();
            }
        }
    }

    /**
     * Regions have only database records, so this deleter removes their IDs through the trash-can
     * DAO without touching any folders.
     */
    private class RegionDeleter implements ItemDeleter {
        private final List<RegionDTO> list;

        RegionDeleter(final String organismID) {
            Validate.notEmpty(organismID, "organismID is null or empty");
            final RegionDao dao = DaoFactory.createRegionDao();
            try {
                dao.open();
                list = dao.findAll(organismID);
            } finally {
                dao.close();
            }
        }

        @Override
        public void delete() {
            if (list == null || list.size() <= 0) {
                return; 
            }

            // no need to delete physical files

            final List<String> idList = new ArrayList<>();
            for (final RegionDTO dto : list) {
                idList.add(dto.getRegionID());
            }
            final TrashCanDao dao = DaoFactory.createTrashCanDao();
            try {
                dao.open();
                dao.deleteRegions(idList.toArray(new String[0]));
            } finally {
                dao.close();
            }
        }
    }

    /**
     * Loads the organism's platforms when constructed; unlike the other deleters it does not check
     * the ID argument first.
     */
    private class PlatformDeleter implements ItemDeleter {
        private final List<NewPlatformDTO> list;

        PlatformDeleter(final String organismID) {
            final NewPlatformDao dao = DaoFactory.createNewPlatformDao();
            try {
                dao.open();
                list = dao.findAll(organismID);
            } finally {
                dao.close();
            }
        }

        @Override
        public void delete() {
            if (list == null || list.size() <= 0) {
                return; 
            }

            // delete physical files
            final List<String> idList = new ArrayList<>();
            // For each platform, deletes its folder, then the samples under it (records, then
            // folders), then its series (records, then folders). If a platform has no samples,
            // continue skips its series step as well.
            for (final NewPlatformDTO newPlatform : list) {
                final String platformID = newPlatform.getPlatformID();
                idList.add(platformID);
                final String deletingPath = IOUtils.FOLDER_PLATFORM + platformID;
                try {
                    FileUtils.deleteDirectory(new File(deletingPath));
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Deleting " + deletingPath + " failed.", e);
                }
                LOGGER.info("deleted " + deletingPath);

                // cascade
                ImportSamplesDao isDao;
                Object[] sampleIDs = null;
                isDao = DaoFactory.createImportSamplesDao();
                try {
                    isDao.open();
                    sampleIDs = isDao.selectSamplesUnderPlatform(platformID);
                } finally {
                    isDao.close();
                }
                if (sampleIDs.length <= 0) {
                    continue;
                }
                // Builds a parallel array with the platform ID repeated once for each sample,
                // paired by index. Example: 3 samples s1, s2, s3 give [p, p, p] matched with [s1,
                // s2, s3].
                final Object[] platformIDs = new String[sampleIDs.length];
                final int n = platformIDs.length;
                for (int i = 0; i < n; i++) {
                    platformIDs[i] = platformID;
                }
                final TrashCanDao sampleTrashCanDao = DaoFactory.createTrashCanDao();
                try {
                    sampleTrashCanDao.open();
                    sampleTrashCanDao.deleteSamples(platformIDs, sampleIDs, true);
                } finally {
                    sampleTrashCanDao.close();
                }
                // delete samples
                for (final Object sampleID : sampleIDs) {
                    final String deletingSamplePath = IOUtils.FOLDER_SAMPLE + sampleID;
                    try {
                        FileUtils.deleteDirectory(new File(deletingSamplePath));
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING, "Deleting " + deletingSamplePath + " failed.", e);
                    }
                    LOGGER.info("deleted " + deletingSamplePath);
                }

                final SeriesDao seriesDao = DaoFactory.createSeriesDao();
                List<String> seriesIDList = null;
                try {
                    seriesDao.open();
                    seriesIDList = seriesDao.getIDListByPlatformID(platformID);
                } finally {
                    seriesDao.close();
                }
                // A platform with no series skips the series trash-can call and folder removal.
                if (seriesIDList.size() <= 0) {
                    continue;
                }

                // delete Series data
                final TrashCanDao seriesTrashCanDao = DaoFactory.createTrashCanDao();
                try {
                    seriesTrashCanDao.open();
                    seriesTrashCanDao.deleteSeriesCompletely(seriesIDList.toArray(new String[0]));
                } finally {
                    seriesTrashCanDao.close();
                }
                for (final Object seriesID : seriesIDList) {
                    final String deletingSeriesPath = IOUtils.FOLDER_SERIES + seriesID;
                    try {
                        FileUtils.deleteDirectory(new File(deletingSeriesPath));
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING, "Deleting " + deletingSeriesPath + " failed.", e);
                    }
                    LOGGER.info("deleted " + deletingSeriesPath);
                }
            }
            // Runs after the loop, so every collected platform record is removed, including
            // platforms whose iteration ended early at a continue.
            final TrashCanDao trashCanDao = DaoFactory.createTrashCanDao();
            try {
                trashCanDao.open();
                trashCanDao.deletePlatforms(idList.toArray(new String[0]), true);
            } finally {
                trashCanDao.close();
            }
        }
    }

    /**
     * {@link TransferHandler} for the table and viewport in the {@link OrganismWindow}.
     */
    private class SOAFileTransferHandler extends DnDTableTransferHandler {

        @Override
        public boolean canImport(final TransferSupport support) {
            if (DnDUtils.canImport(support, DataFlavor.javaFileListFlavor)) {
                return true;
            }
            return super.canImport(support);
        }

        @Override
        public boolean importData(final TransferSupport support) {
            // Re-checked because importData can be called for a drop that canImport was not asked
            // about.
            if (!canImport(support)) {
                return false;
            }

            // Drops other than file lists, such as row drags, are handled by the base class.
            if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                return super.importData(support);
            }

            try {
                @SuppressWarnings("unchecked")
                final List<File> fileList =
                        (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);

                // support only one file for each process
                if (fileList.size() != 1) {
                    return false;
                }
                final File file = fileList.get(0);
                // The name is lower-cased first, so "Mouse.SOA" is accepted; directories and other
                // extensions are refused.
                if (!file.isFile() || !FilenameUtils.isExtension(file.getName().toLowerCase(), "soa")) {
                    return false;
                }

                // import the dropped archive on the event dispatch thread
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        new OrganismArchiveImporter(file, SubioPlatform.getInstance().getMainFrame()).start();
                    }
                });
            }
            catch (final Exception ex) {
                LOGGER.log(Level.INFO, "unsupported objects are dropped", ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Opens the window on its own with an empty list, so the table starts with no rows.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                // look and feel
                try {
                    // Switches to the system look and feel; if that fails the stack trace is
                    // printed and the default look and feel stays.
                    UIManager.getInstalledLookAndFeels();
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Replaces every font default with the menu font's family while keeping each
                // entry's own style and size.
                final Font menuFont = UIManager.getFont("Menu.font");
                for (final Enumeration<?> e = UIManager.getDefaults().keys(); e.hasMoreElements();) {
                    final Object key = e.nextElement();
                    final Object value = UIManager.get(key);
                    if (value instanceof Font) {
                        final Font base = (Font) value;
                        UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
                    }
                }

                // No owner frame and an empty list; the table starts empty and the buttons act on
                // that list.
                final OrganismWindow frame = new OrganismWindow(null, new ArrayList<Organism>());
                frame.setSize(new Dimension(200, 200));
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
