/*
 * Shows a document-modal dialog that lists the genome tables belonging to the currently selected
 * organism, with a toolbar to load, unload, create, edit, rename, move, export or remove them.
 * setTableData fills the table from NewBiologicalDao and attaches the toolbar's selection
 * listener. That listener enables each button from the selected row and from the table the
 * platform manager has loaded. Button handlers read the hidden ID column of the selected row and
 * call DAOs, wizards and the platform manager, then refill the rows or reselect the row so button
 * states are recomputed. A nested adapter lets the organism-assignment window move or copy a
 * table, and a transfer handler opens the new-table wizard for a dropped file.
 */
package jp.elvera.ui.biologicaltables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import jp.elvera.Subio;
import jp.elvera.dao.BiologicalTableDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditBiologicalColumnDao;
import jp.elvera.dao.NewBiologicalDao;
import jp.elvera.dao.TrashCanDao;
import jp.elvera.dao.database.ReservedFields;
import jp.elvera.dao.filesystem.IFileNewBiologicalTableDao;
import jp.elvera.dto.NewBiologicalDTO;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.model.Organism;
import jp.elvera.ui.component.AssignOrganismWindow;
import jp.elvera.ui.component.AssignToOtherOrganism;
import jp.elvera.ui.component.EditWindow;
import jp.elvera.ui.datamanager.windows.NewBiologicalColumnModel;
import jp.elvera.ui.datamanager.windows.NewBiologicalTableFacade;
import jp.elvera.ui.datamanager.windows.NewBiologicalTableWizard;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

import org.apache.commons.configuration.PropertiesConfiguration;

public class BiologicalTablesWindow extends JDialog {

	private static final Logger LOGGER =
		Logger.getLogger(BiologicalTablesWindow.class.getName());

	private static final String WINDOW_TITLE = "Genomes";
	private JTable table;
	private ToolBar toolBar;

	/**
	 * Column order of the list; the *_INDEX constants below must match these positions, and
	 * setDataVector pairs each DAO row value with the header at the same position.
	 */
	private static final String[] TABLE_HEADERS = {
		"ID", "Name", "Entries", "Date Modified"};
	/**
	 * The ID column stays in the model for lookups by getValueAt, but setTableData shrinks it to
	 * zero width so it is never shown.
	 */
	private static final int TABLE_ID_INDEX = 0;
	private static final int TABLE_NAME_INDEX = 1;
	private static final int TABLE_ENTRIES_INDEX = 2;
	private static final int TABLE_DATE_INDEX = 3;

	/**
	 * Set by the model listener that is registered after the first fill, so only later changes
	 * make it true: reloads, renames or removed rows.
	 */
	private boolean edited = false;

	/**
	 * Creates a new BiologicalTablesWindow dialog.
	 *
	 * @param owner the owner frame
	 */
	public BiologicalTablesWindow(JFrame owner) {
		// Document-modal, so setVisible(true) in showWindow blocks its caller until the dialog
		// closes.
		super(owner, ModalityType.DOCUMENT_MODAL);
		initialize();
	}

	/**
	 * Initializes this window.
	 */
	private void initialize() {
		setTitle(WINDOW_TITLE);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		((JComponent) contentPane).setBorder(
			BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// The toolbar must exist before setTableData runs, because that method attaches the
		// toolbar's selection listener to the table.
		toolBar = new ToolBar();
		contentPane.add(toolBar, BorderLayout.NORTH);

		table = new JTable(new DefaultTableModel() {

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Reporting Integer lets JTable use its number renderer for the entry counts;
				// every other column renders as text.
				if (columnIndex == TABLE_ENTRIES_INDEX) {
					return Integer.class;
				} else {
					return String.class;
				}
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				// All cells are read-only; changes go through the toolbar dialogs and DAOs
				// instead.
				return false;
			}
		});
		// Single selection lets every handler work on the one row returned by getSelectedRow.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);

		JScrollPane scrollPane = new JScrollPane(table);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		// One handler instance serves both the table and its scroll pane, so a file drop on either
		// runs the same logic.
		FileTransferHandler fileHandler = new FileTransferHandler();
		table.setTransferHandler(fileHandler);
		scrollPane.setTransferHandler(fileHandler);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.add(Box.createHorizontalGlue());
		JButton closeButton = new JButton("Close");
		// Hides and then disposes the dialog; the blocked showWindow call returns at this point.
		closeButton.addActionListener((ActionEvent e) -> {
			setVisible(false);
			dispose();
		});
		buttonPanel.add(closeButton);
		buttonPanel.add(Box.createHorizontalStrut(10));

		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		setTableData();
		// Registered after the first setTableData, so the initial fill does not count as an edit.
		// Each later setDataVector, setValueAt or removeRow fires an event and sets edited.
		table.getModel().addTableModelListener((TableModelEvent e) -> {
			edited = true;
		});
	}

	/**
	 * Sets data.
	 */
	private void setTableData() {
		// Rows are limited to the organism selected in the shared OrganismSelectionModel, whose ID
		// keys the DAO query.
		Organism organism = OrganismSelectionModel.INSTANCE.getSelected();

		NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
		Object[][] data = null;
		// The DAO is closed in finally even when the query throws.
		try {
			dao.open();
			data = dao.getInformationDataByOrganismID(organism.getID());
		} finally {
			dao.close();
		}

		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();

		// setDataVector replaces the columns, which rebuilds the TableColumn objects, so the
		// widths below have to be applied again on every refill.
		tableModel.setDataVector(data, TABLE_HEADERS);
		if (tableModel.getColumnCount() > 0) {
			TableColumn column = table.getColumnModel().getColumn(
				TABLE_ID_INDEX);
			// Setting the minimum, maximum and preferred widths to 0 hides the ID column while its
			// values stay readable.
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);

			column = table.getColumnModel().getColumn(TABLE_ENTRIES_INDEX);
			column.setWidth(20);
			column.setPreferredWidth(20);

			column = table.getColumnModel().getColumn(TABLE_DATE_INDEX);
			column.setWidth(110);
			column.setMinWidth(110);
			column.setPreferredWidth(110);
		}

		ListSelectionModel selectionModel = table.getSelectionModel();
		if (selectionModel != null) {
			// This method runs again after the wizard, a move or a drop. Removing the listener
			// before adding it keeps a single registration instead of one more per refill.
			selectionModel.removeListSelectionListener(
				toolBar.getSelectionListener());
			selectionModel.addListSelectionListener(
				toolBar.getSelectionListener());
		}

		IBiologicalTableManager biologicalTableManager =
			SubioPlatform.getInstance().getBiologicalTableManager();
		// Selecting the row of the loaded table fires the selection listener, which then enables
		// Unload. If nothing is loaded or no row matches, no row is selected and only New stays
		// enabled.
		if (!biologicalTableManager.isSelectionEmpty()) {
			String loadedID = biologicalTableManager.
				getSelectedElement().getID();
			int n = table.getRowCount();
			for (int i = 0; i < n; i++) {
				if (loadedID.equals(table.getValueAt(i, TABLE_ID_INDEX))) {
					table.setRowSelectionInterval(i, i);
					// IDs identify rows, so the first match ends the search.
					return;
				}
			}
		}
	}

	/**
	 * Opens at 400 by 200 pixels, centred on screen. Because the dialog is modal, this returns
	 * only after it closes, and callers can then read isEdited.
	 */
	public void showWindow() {
		setSize(400, 200);
		setLocationRelativeTo(null);
		setVisible(true);
		repaint();
	}

	public boolean isEdited() {
		return edited;
	}

	/**
	 * The tool bar for this window.
	 */
	private class ToolBar extends JToolBar {

		// Load button
		private final JButton loadButton;

		// Unload button
		private final JButton unloadButton;

		// New button
		private final JButton newButton;

		// Edit button
		private final JButton editButton;

		// Rename button
		private final JButton renameButton;

		// Re-assign button
		private final JButton moveButton;

		// Export to button
		private final JButton exportButton;

		// Remove button
		private final JButton removeButton;

		/**
		 * Created in installListeners and attached by the outer setTableData; recomputes the
		 * enabled state of every button from the current selection.
		 */
		private ListSelectionListener selectionListener;

		/**
		 * Declared as Component[] but created as a JButton[], which is why the cast in the
		 * constructor loop succeeds at run time.
		 */
		private final Component[] components;

		public ToolBar() {
			setFloatable(false);

			// Load button
			loadButton = new JButton(UIManager.getIcon("subio.loadSeriesIcon"));
			add(loadButton);
			loadButton.setDisabledIcon(
				UIManager.getIcon("subio.loadSeriesDisabledIcon"));
			loadButton.setToolTipText("Load Genome");
			// Every button except New starts disabled until the selection listener sees a row
			// selected.
			loadButton.setEnabled(false);

			// Unload button
			unloadButton = new JButton(
				UIManager.getIcon("subio.unloadBiologicalTableIcon"));
			add(unloadButton);
			unloadButton.setDisabledIcon(
				UIManager.getIcon("subio.unloadBiologicalTableDisabledIcon"));
			unloadButton.setToolTipText("Unload Genome");
			unloadButton.setEnabled(false);

			// New button
			newButton = new JButton(UIManager.getIcon("subio.newTableIcon"));
			add(newButton);
			newButton.setDisabledIcon(
				UIManager.getIcon("subio.newTableDisabledIcon"));
			newButton.setToolTipText("New Genome");
			newButton.setEnabled(true);

			// Edit button
			editButton = new JButton(UIManager.getIcon("subio.editIcon"));
			add(editButton);
			editButton.setDisabledIcon(
				UIManager.getIcon("subio.editDisabledIcon"));
			editButton.setToolTipText("Edit Genome");
			editButton.setEnabled(false);

			// Rename button
			renameButton = new JButton(
				UIManager.getIcon("subio.renameTableIcon"));
			add(renameButton);
			renameButton.setDisabledIcon(
				UIManager.getIcon("subio.renameTableDisabledIcon"));
			renameButton.setToolTipText("Rename Genome");
			renameButton.setEnabled(false);

			// Re-assign button
			moveButton = new JButton(
				UIManager.getIcon("subio.moveToOtherOrganismIcon"));
			add(moveButton);
			moveButton.setDisabledIcon(
				UIManager.getIcon("subio.moveToOtherOrganismDisabledIcon"));
			moveButton.setToolTipText("Move to Other Organism");
			moveButton.setEnabled(false);

			// Export to button
			exportButton = new JButton(UIManager.getIcon("subio.exportIcon"));
			add(exportButton);
			exportButton.setDisabledIcon(
				UIManager.getIcon("subio.exportDisabledIcon"));
			exportButton.setToolTipText("Export Genome");
			exportButton.setEnabled(false);
			// Export is hidden, although the selection listener still toggles its enabled state.
			exportButton.setVisible(false);

			// Remove button
			removeButton = new JButton(UIManager.getIcon("subio.trashCanIcon"));
			add(removeButton);
			removeButton.setDisabledIcon(
				UIManager.getIcon("subio.trashCanDisabledIcon"));
			removeButton.setToolTipText("Remove Genome");
			removeButton.setEnabled(false);

			components = new JButton[]{
				loadButton,
				unloadButton,
				newButton,
				editButton,
				renameButton,
				moveButton,
				exportButton,
				removeButton
			};
			for (JButton button : (JButton[]) components) {
				button.setBorderPainted(false);
				// Unfocusable buttons leave keyboard focus where it was, in the table, when
				// clicked.
				button.setFocusable(false);
				button.setFocusPainted(false);
				button.setBorder(BorderFactory.createEmptyBorder(
					5, 5, 5, 5));
			}
			initialize();
		}

		/**
		 * Initializes this tool bar.
		 */
		private void initialize() {
			installListeners();

		}

		/**
		 * Installs listeners.
		 */
		private void installListeners() {
			loadButton.addActionListener((ActionEvent e) -> {

				int row = table.getSelectedRow();
				// A negative row means nothing is selected, so the handler does nothing.
				if (row < 0) {
					return;
				}
				String ID = (String) table.getValueAt(row, TABLE_ID_INDEX);

				IBiologicalTable biologicalTable =
					SubioPlatform.getInstance().
						getBiologicalTableManager().getSelectedElement();
				// Choosing the table that is already loaded only shows a notice.
				if (biologicalTable != null
					&& ID.equals(biologicalTable.getID())) {
					String name = (String) table.getValueAt(
						row, TABLE_NAME_INDEX);
					String message = "[" + name + "] was loaded already.";
					String title = "Load BiologicalTable";
					JOptionPane.showMessageDialog(getParent(),
						message, title, JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// The interceptor and the disabled buttons block further clicks until
				// LoadSwingWorker.done hides the interceptor. Its reselection also re-enables the
				// buttons through the selection listener.
				FrameworkComponentUtilities.showMouseInterceptor(
					BiologicalTablesWindow.this);
				for (Component c : components) {
					c.setEnabled(false);
				}

				LoadSwingWorker worker = new LoadSwingWorker(ID);
				worker.execute();
			});

			unloadButton.addActionListener((ActionEvent e) -> {
				IBiologicalTableManager biologicalTableManager =
					SubioPlatform.getInstance().getBiologicalTableManager();
				if (!biologicalTableManager.isSelectionEmpty()) {
					IBiologicalTable biologicalTable =
						biologicalTableManager.
							getSelectedElement();
					// Unloads the manager's current table; Unload is enabled only when the
					// selected row is that table.
					biologicalTableManager.unload(biologicalTable.getID());
				}

				PropertiesConfiguration config =
					(PropertiesConfiguration) Subio.getConfiguration();
				// Drops the stored lastLoadedBiologicalTable value, so the configuration no longer
				// names any table.
				config.clearProperty("jp.elvera.lastLoadedBiologicalTable");

				int index = table.getSelectedRow();
				if (index >= 0) {
					// Clearing and reselecting the same row fires the selection listener again. It
					// now finds nothing loaded and swaps Unload for Load; for example, row 2 stays
					// selected as row 2.
					table.clearSelection();
					table.setRowSelectionInterval(index, index);
				}
			});

			newButton.addActionListener((ActionEvent e) -> {
				NewBiologicalTableWizard wizard =
					new NewBiologicalTableWizard(
						(JFrame) SwingUtilities.getWindowAncestor(
							BiologicalTablesWindow.this));

				wizard.setLocationRelativeTo(null);
				wizard.setVisible(true);
				// Refills the list once setVisible returns, so a table created by the wizard shows
				// up.
				setTableData();
			});

			editButton.addActionListener((ActionEvent e) -> {
				int row = table.getSelectedRow();
				if (row < 0) {
					return;
				}

				int index = table.getSelectedRow();
				if (index >= 0) {
					table.clearSelection();
					table.setRowSelectionInterval(index, index);
				}

				// Shows the mouse interceptor; EditSwingWorker.done hides it before opening the
				// edit window.
				FrameworkComponentUtilities.showMouseInterceptor(
					BiologicalTablesWindow.this);

				String ID = (String) table.getValueAt(row, TABLE_ID_INDEX);

				EditSwingWorker worker = new EditSwingWorker(ID);
				worker.execute();
			});

			renameButton.addActionListener((ActionEvent e) -> {
				int row = table.getSelectedRow();
				if (row < 0) {
					return;
				}

				String ID = (String) table.getValueAt(row, TABLE_ID_INDEX);

				// Collects every listed name, including the selected table's own name, and hands
				// the set to the rename dialog.
				Set<String> nameSet = new HashSet<>();
				int n = table.getRowCount();
				for (int i = 0; i < n; i++) {
					nameSet.add((String) table.getValueAt(i, TABLE_NAME_INDEX));
				}

				String selectedBiologicalTableName = (String) table.getValueAt(
					row, TABLE_NAME_INDEX);
				RenameBiologicalTable window = new RenameBiologicalTable(
					(JFrame) SwingUtilities.windowForComponent(
						BiologicalTablesWindow.this), ID, nameSet,
					selectedBiologicalTableName);
				window.pack();
				window.setLocationRelativeTo(null);
				window.setVisible(true);

				String newName = window.getNewName();
				// An empty name leaves everything unchanged. Otherwise the DAO stores the new
				// name, and the row's name and date cells are updated in place instead of
				// refilling the whole list.
				if (!newName.isEmpty()) {
					NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
					try {
						dao.open();
						dao.updateBiologicalTableName(ID, newName);
						// setValueAt fires a model event, which also marks the window as edited.
						table.setValueAt(newName, row, TABLE_NAME_INDEX);

						String dateModified = dao.getDateModified(ID);
						table.setValueAt(dateModified, row, TABLE_DATE_INDEX);
					} finally {
						dao.close();
					}
				}
			});

			moveButton.addActionListener((ActionEvent e) -> {
				int row = table.getSelectedRow();
				if (row < 0) {
					return;
				}

				String ID = (String) table.getValueAt(row, TABLE_ID_INDEX);
				String name = (String) table.getValueAt(row, TABLE_NAME_INDEX);

				// The adapter carries the row's ID and name; the assignment window calls back into
				// it to check names and to move or copy the table.
				AssignOrganismWindow window = new AssignOrganismWindow(
					(JFrame) SwingUtilities.windowForComponent(
						BiologicalTablesWindow.this),
					new BiologicalTableAssignToOtherOrganism(ID, name));
				window.showWindow();

				// Refills only after a reassignment, because a moved table no longer belongs to
				// this organism's list.
				if (window.isReassigned()) {
					setTableData();
				}
			});

			exportButton.addActionListener((ActionEvent e) -> {
				int row = table.getSelectedRow();
				if (row < 0) {
					return;
				}

				AdvancedFileChooser fileChooser =
					new AdvancedFileChooser();

				FileNameExtensionFilter filter =
					new FileNameExtensionFilter(
						"tab delimited file(*.txt)", "txt");
				fileChooser.setExtensionFilterRequiredOnSaving(filter);

				String name = (String) table.getValueAt(row, TABLE_NAME_INDEX);
				fileChooser.setSelectedFile(new File(name));

				fileChooser.setFileFilter(filter);

				if (fileChooser.showSaveDialog(
					BiologicalTablesWindow.this)
					== JFileChooser.APPROVE_OPTION) {
					String ID = (String) table.getValueAt(row, TABLE_ID_INDEX);
					File exportFile = fileChooser.getSelectedFile();

					// The export runs synchronously on the event dispatch thread. An IOException
					// escapes this listener as a RuntimeException, so the sound and the success
					// message are skipped.
					exportBiologicalTable(exportFile, ID);
					Audio audio = new Audio();
					audio.loadAndPlayAudio("Sound/complete.wav");

					JOptionPane.showMessageDialog(
						BiologicalTablesWindow.this,
						"Export completed.",
						"Export Genome",
						JOptionPane.INFORMATION_MESSAGE
					);
				}
			});

			removeButton.addActionListener((ActionEvent e) -> {
				int row = table.getSelectedRow();
				if (row < 0) {
					return;
				}

				String ID = (String) table.getValueAt(row, TABLE_ID_INDEX);
				String name = (String) table.getValueAt(row, TABLE_NAME_INDEX);

				IBiologicalTableManager biologicalTableManager =
					SubioPlatform.getInstance().getBiologicalTableManager();
				// A table that is currently loaded cannot be removed; the user is told and nothing
				// changes.
				if (!biologicalTableManager.isSelectionEmpty()
					&& ID.equals(biologicalTableManager.
						getSelectedElement().getID())) {
					String message = "Couldn't remove " + name
						+ ". It is loaded.";
					JOptionPane.showMessageDialog(
						getParent(),
						message,
						"Remove Genome",
						JOptionPane.INFORMATION_MESSAGE
					);
					return;
				}

				int option = JOptionPane.showConfirmDialog(
					BiologicalTablesWindow.this,
					"Remove " + name + " ? ",
					"Remove Genome",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null
				);

				if (option == JOptionPane.YES_OPTION) {
					LOGGER.finer("removing target is " + ID);
					TrashCanDao dao = DaoFactory.createTrashCanDao();
					boolean result = false;
					try {
						dao.open();
						result = dao.removeBiologicalTable(ID);
					} finally {
						dao.close();
					}

					// A false result means the DAO did not remove the table, so the row stays and
					// a warning is shown.
					if (!result) {
						LOGGER.warning("failed to removePlatforms()");
						String message = "Failed to remove " + name;
						JOptionPane.showMessageDialog(
							BiologicalTablesWindow.this,
							message,
							"Remove platform",
							JOptionPane.WARNING_MESSAGE);
						return;
					}

					DefaultTableModel tableModel =
						(DefaultTableModel) table.getModel();
					// convertRowIndexToModel maps the view row to its model row before removal.
					tableModel.removeRow(table.convertRowIndexToModel(row));

					// Other parts of the program learn of the removal through TrashCanService,
					// using a TrashObject that carries just this ID.
					TrashObject object = new TrashObject(
						TrashObject.Type.BiologicalTable, new String[]{ID},
						null
					);
					TrashCanService.getInstance().
						notifyRemove(new TrashCanEvent(object));
					LOGGER.finer("informed removed");
				}
			});

			// Runs on every selection change. If the selected row's ID equals the manager's loaded
			// ID, Unload is enabled and Load disabled; any other row gets the reverse. With no row
			// selected, only New is enabled.
			selectionListener = (ListSelectionEvent e) -> {
				int selectedCount = table.getSelectedRowCount();
				if (selectedCount == 0) {
					loadButton.setEnabled(false);
					unloadButton.setEnabled(false);
					newButton.setEnabled(true);
					editButton.setEnabled(false);
					renameButton.setEnabled(false);
					moveButton.setEnabled(false);
					exportButton.setEnabled(false);
					removeButton.setEnabled(false);
				} else if (selectedCount == 1) {
					int row = table.getSelectedRow();
					String ID = (String) table.getValueAt(row, TABLE_ID_INDEX);
					String loadedID = null;
					IBiologicalTableManager biologicalTableManager =
						SubioPlatform.getInstance().
							getBiologicalTableManager();
					if (!biologicalTableManager.isSelectionEmpty()) {
						loadedID = biologicalTableManager.
							getSelectedElement().getID();
					}
					// ID.equals(null) is false, so when nothing is loaded any selected row offers
					// Load.
					if (ID.equals(loadedID)) {
						loadButton.setEnabled(false);
						unloadButton.setEnabled(true);
					} else {
						loadButton.setEnabled(true);
						unloadButton.setEnabled(false);
					}
					newButton.setEnabled(true);
					editButton.setEnabled(true);
					renameButton.setEnabled(true);
					moveButton.setEnabled(true);
					exportButton.setEnabled(true);
					removeButton.setEnabled(true);
				} else {
					loadButton.setEnabled(false);
					unloadButton.setEnabled(false);
					newButton.setEnabled(true);
					editButton.setEnabled(false);
					renameButton.setEnabled(false);
					moveButton.setEnabled(false);
					exportButton.setEnabled(false);
					removeButton.setEnabled(true);
				}
			};
		}

		/**
		 * Returns ListSelectionListener installed in this window.
		 *
		 * @return ListSelectionListener installed in this window.
		 */
		public ListSelectionListener getSelectionListener() {
			return selectionListener;
		}

		/**
		 * Reads the column metadata in one DAO session and the rows in a second session opened for
		 * this table ID, then writes both through the file DAO. The header names come from the
		 * same headerColumns array passed to getExportData, so they line up with the data columns.
		 */
		private void exportBiologicalTable(
			File exportFile, String biologicalTableID) {
			Object[][] data = null;
			SelectableColumnModel[] headerColumns = null;

			BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();

			try {
				dao.open();
				headerColumns = dao.selectColumns(biologicalTableID);
			} finally {
				dao.close();
			}

			try {
				// This session is opened with the table ID and is closed with the same ID in
				// finally.
				dao.open(biologicalTableID);
				data = dao.getExportData(biologicalTableID, headerColumns);
			} finally {
				dao.close(biologicalTableID);
			}

			List<String> columnNameList = new ArrayList<>();
			for (SelectableColumnModel value : headerColumns) {
				columnNameList.add(value.getName());
			}

			try {
				IFileNewBiologicalTableDao fileDao =
					DaoFactory.getFileNewBiologicalTableDao();

				fileDao.exportBiologicalTable(
					exportFile.getAbsolutePath(),
					columnNameList.toArray(new String[columnNameList.size()]),
					data
				);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING,
					"exportBiologicalTable failed.", e);
				// Wrapping lets the IOException leave a method called from a listener that
				// declares no checked exceptions.
				throw new RuntimeException(e);
			}
		}

		/**
		 * doInBackground is empty, so the load itself runs in done() on the event dispatch thread,
		 * after the load handler has shown the interceptor and disabled the buttons.
		 */
		private class LoadSwingWorker extends SwingWorker<Object, Object> {

			private final String ID;

			LoadSwingWorker(String ID) {
				this.ID = ID;
			}

			@Override
			protected Object doInBackground() throws Exception {
				return null;
			}

			@Override
			protected void done() {
				IBiologicalTableManager biologicalTableManager =
					SubioPlatform.getInstance().getBiologicalTableManager();
				try {
					biologicalTableManager.load(ID);
					PropertiesConfiguration config =
						(PropertiesConfiguration) Subio.getConfiguration();
					// addProperty on a PropertiesConfiguration appends to any existing value, so
					// clearing first keeps exactly one stored ID.
					config.clearProperty("jp.elvera.lastLoadedBiologicalTable");
					config.addProperty("jp.elvera.lastLoadedBiologicalTable", ID);
				} catch (Throwable ex) {
					IBiologicalTable biologicalTable =
						biologicalTableManager.
							getSelectedElement();

					if (biologicalTable != null) {
						biologicalTableManager.unload(biologicalTable.getID());
					}
					PropertiesConfiguration config =
						(PropertiesConfiguration) Subio.getConfiguration();
					config.clearProperty("jp.elvera.lastLoadedBiologicalTable");

					// Running out of memory gets its own dialog; any other failure gets a generic
					// error message.
					if (ex instanceof OutOfMemoryError) {
						OutOfMemoryErrorDialog.showDialog(
							ToolBar.this.getParent(),
							"There is not enough memory to load this table.");
					} else {
						JOptionPane.showMessageDialog(
							ToolBar.this.getParent(),
							"Problems occurred and abort loading table.",
							"Error",
							JOptionPane.ERROR_MESSAGE
						);
					}
					LOGGER.log(Level.WARNING, "Load BiologicalTable failed.",
						ex);
				} finally {
					// Reselecting the row fires the selection listener, which re-enables the
					// buttons disabled by the load handler and offers Load or Unload for the new
					// state.
					int index = table.getSelectedRow();
					if (index >= 0) {
						table.clearSelection();
						table.setRowSelectionInterval(index, index);
					}
					FrameworkComponentUtilities.hideMouseInterceptor();
				}
			}
		}

		/**
		 * Like LoadSwingWorker, this worker has an empty background step and does all of its work
		 * in done().
		 */
		private class EditSwingWorker extends SwingWorker<Object, Object> {

			private final String ID;

			EditSwingWorker(String ID) {
				this.ID = ID;
			}

			@Override
			protected Object doInBackground() throws Exception {
				return null;
			}

			@Override
			protected void done() {
				try {
					EditWindow window = new EditWindow(
						(JFrame) SwingUtilities.getWindowAncestor(
							BiologicalTablesWindow.this),
						"Edit Genome",
						ID,
						new EditBiologicalTableFacade());

					// Hidden before the edit window is shown; the finally block hides it again,
					// which covers failures that happen before this point.
					FrameworkComponentUtilities.hideMouseInterceptor();
					window.setLocationRelativeTo(null);
					window.setVisible(true);
					boolean updated = window.isUpdated();
					LOGGER.finest("updated = " + updated);
					// If the edited table is the loaded one, it is unloaded and loaded again;
					// tables that are not loaded are left alone.
					if (updated) {
						IBiologicalTableManager biologicalTableManager =
							SubioPlatform.getInstance().
								getBiologicalTableManager();
						IBiologicalTable selectedBT =
							biologicalTableManager.
								getSelectedElement();
						if (selectedBT != null
							&& selectedBT.getID().equals(ID)) {
							LOGGER.finest("ID = " + ID);
							biologicalTableManager.unload(ID);
							biologicalTableManager.load(ID);
						}
					}
					window.dispose();
				} catch (OutOfMemoryError ex) {
					FrameworkComponentUtilities.hideMouseInterceptor();
					OutOfMemoryErrorDialog.showDialog(
						ToolBar.this.getParent(),
						"There is not enough memory to load this BiologicalTable.");
					LOGGER.log(Level.WARNING, "Edit BiologicalTable failed.",
						ex);
				} finally {
					int index = table.getSelectedRow();
					if (index >= 0) {
						table.clearSelection();
						table.setRowSelectionInterval(index, index);
					}
					FrameworkComponentUtilities.hideMouseInterceptor();
				}
			}
		}
	}

	/**
	 * Adapter handed to AssignOrganismWindow that moves or copies one genome table by ID. It uses
	 * targetName, which setName may change, as the table's name in the destination organism.
	 */
	private static class BiologicalTableAssignToOtherOrganism
		implements AssignToOtherOrganism {

		private final String targetID;
		private String targetName;

		BiologicalTableAssignToOtherOrganism(
			String targetID, String targetName) {
			this.targetID = targetID;
			this.targetName = targetName;
		}

		@Override
		public void updateOrganism(String organismID) {
			BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
			try {
				dao.open();
				dao.updateOrganism(targetID, organismID);
			} finally {
				dao.close();
			}

			NewBiologicalDao newDao = DaoFactory.createNewBiologicalDao();
			try {
				newDao.open();
				newDao.updateBiologicalTableName(targetID, targetName);
			} finally {
				newDao.close();
			}
		}

		@Override
		public boolean sameNameExists(String organismID) {
			List<NewBiologicalDTO> btList = null;
			NewBiologicalDao dao = DaoFactory.createNewBiologicalDao();
			try {
				dao.open();
				// Only the active tables of the target organism are checked, and names are
				// compared with equals, so case matters.
				btList = dao.findActive(organismID);
			} finally {
				dao.close();
			}

			for (NewBiologicalDTO dto : btList) {
				if (dto.getBiologicalTableName().equals(targetName)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public String getName() {
			return targetName;
		}

		@Override
		public AssignToOtherOrganism.Type getType() {
			return AssignToOtherOrganism.Type.BIOLOGICALTABLE;
		}

		@Override
		public boolean isCopyable() {
			return true;
		}

		/**
		 * Builds a new table under a fresh ID in the target organism: directory, column metadata,
		 * annotation table, then rows, in that order. On any failure the partial copy is deleted.
		 * The Throwable is logged and rethrown, so callers see the error.
		 */
		@Override
		public void copyTo(String organismID) {
			String newID = null;
			try {
				NewBiologicalTableFacade newFacade =
					new NewBiologicalTableFacade();
				// newID is assigned before any directory or row is created, so the catch block
				// knows which partial copy to delete.
				newID = newFacade.getNewBiologicalTableID();
				newFacade.createBiologicalDirectory(newID);

				EditBiologicalTableFacade editFacade =
					new EditBiologicalTableFacade();
				SelectableColumnModel[] columns =
					editFacade.getHeaderColumn(targetID);

				List<NewBiologicalColumnModel> newColumnList =
					new ArrayList<>();
				// The rows are read with the full source column list, so the data columns line up
				// with newColumnList, which is built in the same order.
				Object[][] data = editFacade.getRawData(targetID,
					Arrays.asList(columns));

				// Only reserved column IDs are carried over to the copy
				final Set<String> reservedIds = new HashSet<>(Arrays.asList(
					ReservedFields.IDS));
				for (SelectableColumnModel column : columns) {
					if (reservedIds.contains(column.getID())) {
						newColumnList.add(new NewBiologicalColumnModel(
							column.getID(), column.getName()));
					} else {
						newColumnList.add(new NewBiologicalColumnModel(
							null, column.getName()));
					}
				}

				insertEditBiologicalColumnData(newID, newColumnList);
				newFacade.generateAnnotationTable(newID, newColumnList);
				// The column count passed here is the number of source columns, which matches the
				// width of data.
				insertBiologicalTableData(organismID, newID,
					newColumnList.size(), data);
			} catch (Throwable t) {
				LOGGER.log(Level.WARNING, "Copy BiologicalTable failed.", t);
				// A null newID means the failure came before an ID was obtained, so there is
				// nothing to delete.
				if (newID != null) {
					TrashCanDao dao = DaoFactory.createTrashCanDao();
					try {
						dao.open();
						dao.deleteBiologicalTables(new String[]{newID});
					} finally {
						dao.close();
					}
				}
				// Errors are rethrown unchanged; anything else is wrapped in RuntimeException
				// because copyTo declares no checked exceptions.
				if (t instanceof Error) {
					throw (Error) t;
				}
				throw new RuntimeException(t);
			}
		}

		@Override
		public void setName(String name) {
			targetName = name;
		}

		private void insertEditBiologicalColumnData(
			String biologicalTableID,
			List<NewBiologicalColumnModel> columnList) {
			EditBiologicalColumnDao dao = DaoFactory.
				createEditBiologicalColumnDao();
			try {
				dao.open();
				dao.insertColumnData(biologicalTableID, columnList);
			} finally {
				dao.close();
			}
		}

		private void insertBiologicalTableData(String organismID,
			String biologicalTableID, int columnCount, Object[][] data) {
			NewBiologicalDao newDao = DaoFactory.createNewBiologicalDao();
			try {
				// openAndAttach and closeAndDetach are paired on the new table ID, and the close
				// runs even if the import or the copy throws.
				newDao.openAndAttach(biologicalTableID);
				newDao.importAnnotationData(biologicalTableID, columnCount,
					data, 0);
				// Runs after the rows are imported, and is given the source ID, the new ID, the
				// name to use and the destination organism.
				newDao.copyNewBiological(targetID,
					biologicalTableID, targetName, organismID);
			} finally {
				newDao.closeAndDetach(biologicalTableID);
			}

		}
	}

	/**
	 * Accepts file drops on the table or its scroll pane and opens the new-table wizard for the
	 * first regular file in the drop.
	 */
	private class FileTransferHandler extends TransferHandler {

		/**
		 * Holds the chosen file between importData and the deferred wizard task that reads it.
		 */
		private File file;

		@Override
		public boolean canImport(TransferSupport support) {
			// Accepts only drops, not pastes, and only when they carry a file list.
			return support.isDrop() && support.isDataFlavorSupported(
				DataFlavor.javaFileListFlavor);
		}

		@Override
		public boolean importData(TransferSupport support) {
			LOGGER.finer("in");
			if (!canImport(support)) {
				return false;
			}

			List<File> fileList;
			try {
				fileList = (List<File>) support.getTransferable().
					getTransferData(DataFlavor.javaFileListFlavor);
			} catch (Exception ex) {
				LOGGER.log(Level.INFO, "unsupported objects are dropped", ex);
				return false;
			}
			LOGGER.fine("files=" + fileList.size());

			file = null;
			// Directories are skipped and the first regular file wins. For example, dropping a
			// folder followed by a.txt picks a.txt.
			for (File f : fileList) {
				String name = f.getName();
				LOGGER.fine("file=" + name);
				if (f.isFile()) {
					// Take only one.
					file = f;
					break;
				}
			}
			if (file == null) {
				LOGGER.fine("nothing to do");
				// Returns true even when no regular file was found, so the drop is accepted with
				// no action.
				return true;
			}

			// The wizard opens later on the event dispatch thread, so importData can return and
			// the drop can finish first. The list is refilled once the wizard's setVisible
			// returns.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					NewBiologicalTableWizard wizard =
						new NewBiologicalTableWizard((JFrame) SwingUtilities.
							getWindowAncestor(BiologicalTablesWindow.this));

					wizard.setLocationRelativeTo(null);
					wizard.setFile(file);
					wizard.requestFocus();
					wizard.setVisible(true);

					setTableData();
				}
			});

			return true;
		}
	}
}
