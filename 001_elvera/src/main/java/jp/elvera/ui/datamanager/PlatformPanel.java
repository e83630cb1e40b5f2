/*
 * A Swing panel that lists the platforms of the currently selected organism in a sortable table
 * (name, measurement, sample and series counts, modified date), with a toolbar of platform actions
 * and a side list of the selected platform's column headers. reloadTable pulls rows for
 * selectedOrganism and restores the selection by name from the shared PlatformSelectionModel. Each
 * table selection change resolves the row's platform ID through a DAO, stores it in platformID,
 * publishes it to PlatformSelectionModel and refreshes the column list. Toolbar actions read
 * platformID. Organism changes, platform updates and trash-can events each lead back to
 * reloadTable. Dropping a file on the table opens the new-platform wizard, and dragging a row out
 * to a spot where no application window is under the mouse starts an export.
 */
package jp.elvera.ui.datamanager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dto.NewPlatformDTO;
import jp.elvera.event.OrganismSelectionEvent;
import jp.elvera.event.OrganismSelectionListener;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.event.PlatformUpdateListener;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.audio.Audio;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.dnd.DnDUtils;
import jp.elvera.model.Organism;
import jp.elvera.model.PlatformSelectionModel;
import jp.elvera.ui.component.AssignOrganismWindow;
import jp.elvera.ui.component.AssignToOtherOrganism;
import jp.elvera.ui.component.EditWindow;
import jp.elvera.ui.component.UnEditableTableModel;
import jp.elvera.ui.datamanager.windows.EditPlatformFacade;
import jp.elvera.ui.datamanager.windows.MergePlatformWizard;
import jp.elvera.ui.datamanager.windows.NewPlatformWizard;
import jp.elvera.ui.datamanager.windows.RenamePlatform;
import jp.elvera.ui.datamanager.windows.RenamePlatformFacade;
import jp.elvera.ui.datamanager.windows.SelectSymbolColumnWindow;
import jp.elvera.ui.datamanager.windows.importsample.ImportSamplesWizard;
import jp.elvera.ui.trashcan.TrashCanEvent;
import jp.elvera.ui.trashcan.TrashCanEventListener;
import jp.elvera.ui.trashcan.TrashCanFacade;
import jp.elvera.ui.trashcan.TrashCanService;
import jp.elvera.ui.trashcan.TrashObject;

/**
 * Implements three listener interfaces so that organism switches, platform updates and trash-can
 * removals or recoveries all end in a full reloadTable.
 */
public class PlatformPanel extends JPanel
	implements TrashCanEventListener, OrganismSelectionListener, PlatformUpdateListener {
	
	private static final Logger LOGGER = Logger.getLogger(PlatformPanel.class.getName());

	private final JLabel columnHeaderLabel;
	private final JPanel container;
	private final JPanel leftPanel;
	private final ToolBar toolBar;
	private final JPanel rightPanel;
	private final JList list;
	private final JLabel label;
	/**
	 * Package-visible along with tableModel, so other classes in this package can reach the table
	 * directly.
	 */
	final DefaultTable table;
	final PlatformTableModel tableModel;
	private final PlatformPanelFacade facade = new PlatformPanelFacade();
	private final TrashCanFacade trashCanfacade = new TrashCanFacade();
	/**
	 * ID of the platform on the selected row, or null before any row has been resolved; set by the
	 * selection listener and by the remove action, and read by the edit, symbol, rename, move,
	 * remove and date-update code.
	 */
	private String platformID;
	private final ColumnHeaderListCellRenderer listCellRenderfer;
	/**
	 * Holds this panel so anonymous listener classes can pass it as a dialog parent, where a plain
	 * this would mean the listener itself.
	 */
	private final PlatformPanel panel;
	/**
	 * Trash object kinds this panel reacts to, handed back by getTrashTypes; platform, sample and
	 * series removals all change rows or counts shown here.
	 */
	private final List<TrashObject.Type> trashTypes;
	/**
	 * Starts from the organism selected when the panel is built and is replaced in
	 * selectionChanged; reloadTable and getSelectedPlatform query with its ID.
	 */
	private Organism selectedOrganism = OrganismSelectionModel.INSTANCE.getSelected();
	/**
	 * Model column indexes, matching the order of the header array in reloadTable and the switch
	 * in PlatformTableModel.getColumnClass.
	 */
	private static final int PLATFORM_NAME = 0;
	private static final int MEASUREMENT_COUNT = 1;
	private static final int SAMPLE_COUNT = 2;
	private static final int SERIES_COUNT = 3;
	private static final int DATE_MODIFIED = 4;
	

	public PlatformPanel() {
		// Subscribing to both shared models makes later organism or platform changes call
		// selectionChanged or updated, both of which reload the table.
		OrganismSelectionModel.INSTANCE.addListener(this);
		PlatformSelectionModel.INSTANCE.addUpdateListener(this);
		
		setLayout(new BorderLayout());

		panel = this;
		label = new JLabel();
		add(label, BorderLayout.NORTH);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		container = new JPanel(new BorderLayout(10, 0));
		add(container, BorderLayout.CENTER);
		
		leftPanel = new JPanel(new BorderLayout());
		container.add(leftPanel, BorderLayout.CENTER);
		tableModel = new PlatformTableModel();
		table = new DefaultTable(tableModel);
		// The handler accepts dropped file lists for a new platform and also starts drags from
		// table rows, because drag is enabled on the next line.
		table.setTransferHandler(new FileTransferHandler());
		table.setDragEnabled(true);
		// Only columns whose getColumnClass is Integer (the three count columns) use
		// NumericRenderer.
		table.setDefaultRenderer(Integer.class, new NumericRenderer());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane tableScrollPane = new JScrollPane(table);
		// A second handler on the scroll pane lets files dropped on it outside the table rows also
		// open the new-platform wizard.
		tableScrollPane.setTransferHandler(new FileTransferHandler());
		leftPanel.add(tableScrollPane, BorderLayout.CENTER);

		// The toolbar installs its table selection listener when it is built, so it must exist
		// before reloadTable selects a row; otherwise platformID and the shared selection would
		// not be set for the first row.
		toolBar = new ToolBar();
		leftPanel.add(toolBar, BorderLayout.NORTH);

		rightPanel = new JPanel(new BorderLayout());
		container.add(rightPanel, BorderLayout.EAST);
		rightPanel.setPreferredSize(new Dimension(200, 200));
		columnHeaderLabel = new JLabel("Column Headers");
		columnHeaderLabel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
		rightPanel.add(columnHeaderLabel, BorderLayout.NORTH);
		list = new JList(new DefaultListModel());
		JScrollPane listScrollPane = new JScrollPane(list);
		rightPanel.add(listScrollPane, BorderLayout.CENTER);

		listCellRenderfer = new ColumnHeaderListCellRenderer();
		list.setCellRenderer(listCellRenderfer);
		list.setFocusable(false);
		// Reporting no index as selected keeps the column-header list display-only; clicks never
		// highlight an entry.
		list.setSelectionModel(new DefaultListSelectionModel() {

			@Override
			public boolean isSelectedIndex(int index) {
				return false;
			}

		});
		
		updateTitle();

		// setDataVector, removeRow and setValueAt all fire model events, so the "Platforms (n)"
		// label follows every reload, removal and edit.
		table.getModel().addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				LOGGER.finer("in");
				updateTitle();
			}

		});

		if (tableModel.getRowCount() > 0) {
			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.setSelectionInterval(0, 0);

		}
		
		// From here on, trash-can events call objectRemoved, objectRecovered or objectDeleted on
		// this panel.
		TrashCanService.getInstance().addTrashCanEventListener(this);
		
		trashTypes = new ArrayList<>();
		trashTypes.add(TrashObject.Type.Platform);
		trashTypes.add(TrashObject.Type.Sample);
		trashTypes.add(TrashObject.Type.Series);

		// First load; selecting a row here fires the toolbar listener, which resolves platformID
		// and fills the column list.
		reloadTable();
	}
	

	
	/**
	 * Replaces all rows with the facade's data for the current organism, then reselects the row
	 * whose name matches the shared selection. For example, with rows "A" and "B" and a shared
	 * name "B", row 1 is selected; with no match, row 0 is selected after sorting. An empty result
	 * clears the shared selection to null.
	 */
	public void reloadTable() {
		LOGGER.finer("in");
		Object[][] tableData = facade.setTableData(selectedOrganism.getID());
		String[] headers = new String[] {"Name", "Measurements", "Samples", "Series", "Date Modified"};

		// Replacing the data vector is a structure change, so column widths and sort keys are set
		// again below rather than once in the constructor.
		tableModel.setDataVector(tableData, headers);
		boolean isSelected = false;
		String selectedPlatfromName = PlatformSelectionModel.INSTANCE.getName();
		int n = tableModel.getRowCount();
		for (int i = 0 ; i<n; i++) {
			String platformName =  (String) tableModel.getValueAt(i, 0);
			// A match calls setRowSelectionInterval, which fires the toolbar's selection listener;
			// that resolves platformID and publishes the selection again.
			if (platformName.equals(selectedPlatfromName)) {
				table.setRowSelectionInterval(i, i);
				isSelected = true;
			}
		}
		// With no platforms for this organism, the shared selection is cleared so other views do
		// not keep a platform from the previous organism.
		if (tableModel.getRowCount() <= 0) {
			//プラットフォームがない場合、選択をnullにする。
			PlatformSelectionModel.INSTANCE.setSelectedPlatform(null, null);
		}
		
		
		// Setting both width and minimum width to 120 keeps the date column wide enough for its
		// text after each rebuild.
		table.getColumnModel().getColumn(DATE_MODIFIED).setWidth(120);
		table.getColumnModel().getColumn(DATE_MODIFIED).setMinWidth(120);
		
		// Newest platforms come first: the sort is descending on the Date Modified column. This
		// relies on DefaultTable providing a row sorter.
		List<RowSorter.SortKey> sortKeyList = new ArrayList<>();;
		sortKeyList.add(new RowSorter.SortKey(DATE_MODIFIED, SortOrder.DESCENDING)); 
		table.getRowSorter().setSortKeys(sortKeyList);
		
		// Fallback so a non-empty table always has a selected row after a reload, which keeps the
		// single-selection toolbar actions enabled.
		if (!isSelected && (tableModel.getRowCount() > 0) ) {
			table.setRowSelectionInterval(0, 0);
		}
		

	}

	/**
	 * Refills the column-header list for platformID from a freshly opened EditPlatformColumnDao,
	 * which is closed in finally even if a query throws. Nothing is loaded when the table is empty
	 * or no platform ID is known; the list is still cleared first. The renderer is then told the
	 * gene-name and measurement-ID column names so it can mark those entries.
	 */
	private void setListModel() {
		DefaultListModel listModel = (DefaultListModel) list.getModel();
		listModel.clear();
		if (table.getRowCount() <= 0 || platformID == null) {
			return;
		}


		SelectableColumnModel[] data = null;
		String columnName = null;
		String geneNameColumnName = null;
		
		EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
		try {
			dao.open();
			data = dao.getSelectableColumnModelsByPL(platformID);
			columnName = dao.getMeasurementColumnNameByID(platformID, "MEASUREMENT_ID");
			geneNameColumnName = dao.getGeneNameColumnNameByID(platformID);
		} finally {
			dao.close();
		}
		
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				listModel.addElement(data[i]);
			}
		} else {
			// A null result from the DAO leaves the list empty and only logs at info level.
			LOGGER.info("failure to get column data");
		}
		list.setModel(listModel);

		listCellRenderfer.setGeneNameColumnName(geneNameColumnName);
		// A null measurement-ID column name leaves whatever name the renderer already holds.
		if (columnName != null) {
			listCellRenderfer.setMeasurementIDColumnName(columnName);
		}

	}

	/**
	 * Finds the platform ID for the selected row's name, or for the first row's name when nothing
	 * is selected, by asking the DAO for IDs by name within the current organism. It returns the
	 * first ID in the result and returns null when the table has no rows. For example, with row 0
	 * named "P1" selected, it returns the first element of getPlatformIDsByName(["P1"],
	 * organismID).
	 */
	private String getSelectedPlatform() {
		if (table.getRowCount() == 0) {
			return null;
		}
		String[] selectedPlatformID = null;
		NewPlatformDao dao = DaoFactory.createNewPlatformDao();
		try {
			dao.open();
			String[] data = new String[1];
		// getSelectedRow and getValueAt on the table both use view indexes, so the name read
		// matches the row shown as selected even when sorted.
		if (table.getSelectedRow() > -1) {
			data[0] = (String) table.getValueAt(table.getSelectedRow(), 0);
		} else {
			data[0] = (String) table.getValueAt(0, 0);
		}
		selectedPlatformID = dao.getPlatformIDsByName(data, selectedOrganism.getID());
		} finally {
			dao.close();
		}
		return selectedPlatformID[0];
	}

	private void updateTitle() {
		// For example, three rows give "Platforms (3)".
		label.setText(MessageFormat.format("Platforms ({0})", table.getModel()
				.getRowCount()));
	}
	
	/**
	 * Has the facade stamp a new modified date for platformID, then writes the returned text into
	 * the selected row's date cell. The view row is converted to a model row because the table is
	 * sorted; a null date leaves the cell unchanged.
	 */
	private void updatePlatformDateModified() {
		String dateModified = facade.updateDateModified(platformID);
		if (dateModified != null) {
			int selectedRow = table.convertRowIndexToModel(table.getSelectedRow());
			tableModel.setValueAt(dateModified, selectedRow, DATE_MODIFIED);
		}
	}

	/**
	 * Toolbar of platform actions. New and Import Samples start enabled and need no selection; the
	 * others start disabled until the selection listener enables them.
	 */
	private class ToolBar extends JToolBar {
		private final JButton newPlatformButton;
		private final JButton editPlatformButton;
		private final JButton renamePlatformButton;
		private final JButton mergePlatformsButton;
		private final JButton exportPlatformButton;
		private final JButton importSamplesButton;
		private final JButton removePlatformButton;
		private final JButton selectSymbolButton;
		private final JButton moveOrganismButton;

		public ToolBar() {
			setFloatable(false);
			setFocusable(false);


			newPlatformButton = new JButton(UIManager
					.getIcon("subio.newTableIcon"));
			add(newPlatformButton);
			
			newPlatformButton
			.setDisabledIcon(UIManager.getIcon("subio.newTableDisabledIcon"));
			newPlatformButton.setToolTipText("New Platform");
			newPlatformButton.setEnabled(true);

			importSamplesButton = new JButton(UIManager
					.getIcon("subio.importSamplesIcon"));
			add(importSamplesButton);
			importSamplesButton
			.setDisabledIcon(UIManager.getIcon("subio.importSamplesDisabledIcon"));
			importSamplesButton.setToolTipText("Import Samples");

			editPlatformButton = new JButton(UIManager
					.getIcon("subio.editIcon"));
			add(editPlatformButton);
			editPlatformButton
					.setDisabledIcon(UIManager.getIcon("subio.editDisabledIcon"));
			editPlatformButton.setToolTipText("Edit Platform");
			editPlatformButton.setEnabled(false);
			
			selectSymbolButton = new JButton(UIManager.getIcon("subio.selectSymbolIcon"));
			add(selectSymbolButton);
			selectSymbolButton
			.setDisabledIcon(UIManager.getIcon("subio.selectSymbolDisabledIcon"));
			selectSymbolButton.setToolTipText("Select Symbol Column");
			selectSymbolButton.setEnabled(false);

			renamePlatformButton = new JButton(UIManager
					.getIcon("subio.renameTableIcon"));
			add(renamePlatformButton);
			renamePlatformButton
					.setDisabledIcon(UIManager.getIcon("subio.renameTableDisabledIcon"));
			renamePlatformButton.setToolTipText("Rename Platform");
			
			renamePlatformButton.setEnabled(false);
			
			moveOrganismButton = new JButton(UIManager.getIcon("subio.moveToOtherOrganismIcon"));
			add(moveOrganismButton);
			moveOrganismButton.setDisabledIcon(UIManager.getIcon("subio.moveToOtherOrganismDisabledIcon"));
			moveOrganismButton.setToolTipText("Move to Other Organism");
			moveOrganismButton.setEnabled(false);

			mergePlatformsButton = new JButton(UIManager
					.getIcon("subio.mergeTablesIcon"));
			add(mergePlatformsButton);
			mergePlatformsButton
					.setDisabledIcon(UIManager.getIcon("subio.mergeTablesDisabledIcon"));
			mergePlatformsButton.setToolTipText("Merge Platforms");
			mergePlatformsButton.setEnabled(false);

			exportPlatformButton = new JButton(UIManager
					.getIcon("subio.exportIcon"));
			add(exportPlatformButton);
			exportPlatformButton.setDisabledIcon(UIManager
					.getIcon("subio.exportDisabledIcon"));
			exportPlatformButton.setToolTipText("Export Platform");
			exportPlatformButton.setEnabled(false);
			exportPlatformButton.setVisible(true);


			removePlatformButton = new JButton(UIManager
					.getIcon("subio.trashCanIcon"));
			add(removePlatformButton);
			removePlatformButton
					.setDisabledIcon(UIManager.getIcon("subio.trashCanDisabledIcon"));
			removePlatformButton.setToolTipText("Remove Platform");
			removePlatformButton.setEnabled(false);

			// Flat styling for every button; the import button is not in the listener's enable
			// logic, so it stays enabled.
			JButton[] buttons = new JButton[] { newPlatformButton,
					editPlatformButton, selectSymbolButton, renamePlatformButton, moveOrganismButton, mergePlatformsButton,
					exportPlatformButton, importSamplesButton,
					removePlatformButton };
			for (JButton button : buttons) {
				button.setBorderPainted(false);
				button.setFocusable(false);
				button.setFocusPainted(false);
				button.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			}

			initialize();
		}

		private void initialize() {
			installListeners();
		}

		/**
		 * Wires the table selection listener and one action listener per button. Most actions act
		 * on the shared platformID and the selected row, and refresh the table, list or shared
		 * models when their dialog reports a change.
		 */
		protected void installListeners() {
			table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {

						@Override
						public void valueChanged(ListSelectionEvent e) {
							// With none selected, only New is enabled; with one, all are enabled;
							// with several, Merge and Remove stay available while single-item
							// actions are disabled.
							int selectedCount = table.getSelectedRowCount();
							if (selectedCount == 0) {
								newPlatformButton.setEnabled(true);
								editPlatformButton.setEnabled(false);
								selectSymbolButton.setEnabled(false);
								renamePlatformButton.setEnabled(false);
								moveOrganismButton.setEnabled(false);
								mergePlatformsButton.setEnabled(false);
								exportPlatformButton.setEnabled(false);
								removePlatformButton.setEnabled(false);
							} else if (selectedCount == 1) {
								newPlatformButton.setEnabled(true);
								editPlatformButton.setEnabled(true);
								selectSymbolButton.setEnabled(true);
								renamePlatformButton.setEnabled(true);
								moveOrganismButton.setEnabled(true);
								mergePlatformsButton.setEnabled(true);
								exportPlatformButton.setEnabled(true);
								removePlatformButton.setEnabled(true);
							} else {
								newPlatformButton.setEnabled(true);
								editPlatformButton.setEnabled(false);
								selectSymbolButton.setEnabled(false);
								renamePlatformButton.setEnabled(false);
								moveOrganismButton.setEnabled(false);
								mergePlatformsButton.setEnabled(true);
								exportPlatformButton.setEnabled(false);
								removePlatformButton.setEnabled(true);
							}

							int selctedRow = table.getSelectedRow();
							if (selctedRow >= 0) {
								//選択行の情報はPlatform全体でシェアしているインスタンスにセットしておく
								platformID = getSelectedPlatform();
								
								String selectedPlatformName = null;
				                selectedPlatformName = (String) table.getValueAt(table.getSelectedRow(), 0);
								PlatformSelectionModel.INSTANCE.setSelectedPlatform(platformID, selectedPlatformName);
								LOGGER.fine("platformID=" + platformID);
							}

							// Runs even when no row is selected; the column list is then refilled
							// for the last known platformID.
							setListModel();
						}
					});

			newPlatformButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Reads isFinished right after setVisible, so the reload depends on setVisible
					// returning only once the wizard has closed.
					NewPlatformWizard wizard = new NewPlatformWizard((JFrame) SwingUtilities.getWindowAncestor(PlatformPanel.this));
					wizard.setLocationRelativeTo(null);
					wizard.setVisible(true);
					if (wizard.isFinished()) {
						reloadTable();
						System.gc();
					}

				}

			});
			
			editPlatformButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The mouse interceptor covers the panel while EditWindow is built, which can
					// load the whole platform; it is hidden before the window is shown so the user
					// can work in it.
					FrameworkComponentUtilities.showMouseInterceptor(PlatformPanel.this);
					
					boolean platformUpdated = false;
					
					try {
						EditWindow window = new EditWindow(
								(JFrame) SwingUtilities.getWindowAncestor(PlatformPanel.this), 
								"Edit Platform", 
								platformID, 
								new EditPlatformFacade());
						
						FrameworkComponentUtilities.hideMouseInterceptor();
						
						window.setLocationRelativeTo(null);
						window.setVisible(true);
						// When the edit window reports a change, the date, the column list and the
						// measurement count are refreshed under the interceptor. The count is
						// written to the model row converted from the selected view row.
						platformUpdated = window.isUpdated();
						if (platformUpdated) {
							FrameworkComponentUtilities.showMouseInterceptor(PlatformPanel.this);
							updatePlatformDateModified();
							setListModel();
							int measurementCount = window.getMeasurementCount();
							tableModel.setValueAt(measurementCount, table.convertRowIndexToModel(table.getSelectedRow()), MEASUREMENT_COUNT);
							FrameworkComponentUtilities.hideMouseInterceptor();
						}

						window.dispose();
						window = null;
					} catch (OutOfMemoryError ex) {
						FrameworkComponentUtilities.hideMouseInterceptor();
						OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(),
								"There is not enough memory to load this platform.");
						LOGGER.log(Level.WARNING, "EditPlatform failed.", ex);
						return;
					}
					
					// After a successful edit, the series manager is told the platform changed so
					// loaded series built on it can reload; the finally block hides the
					// interceptor whether or not this succeeds.
					if (platformUpdated) {
						FrameworkComponentUtilities.showMouseInterceptor(PlatformPanel.this);
						
						SubioPlatform platform = SubioPlatform.getInstance();
						ISeriesManager seriesManager = platform.getSeriesManager();
						
						try {
							seriesManager.platformChanged(platformID);
						} catch (OutOfMemoryError ex) {
							FrameworkComponentUtilities.hideMouseInterceptor();
							OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(),
									"There is not enough memory to reload the series.");
							LOGGER.log(Level.WARNING, "platformChanged failed.", ex);
							return;
						} finally {
							FrameworkComponentUtilities.hideMouseInterceptor();
						}
					}
				}

			});
			
			selectSymbolButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					SelectSymbolColumnWindow window = new SelectSymbolColumnWindow(
							(JFrame) SwingUtilities.getWindowAncestor(PlatformPanel.this),
							platformID);
					window.showWindow();
					// The flag is read before dispose; when the symbol column changed, the date is
					// bumped and the list is refilled so the renderer marks the new column.
					boolean platformUpdated = window.isColumnSelectionChanged();
					window.dispose();
					window = null;
					
					if (platformUpdated) {
						updatePlatformDateModified();
						setListModel();						
					}
				}

			});
			
			renamePlatformButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					
					// The current name seeds the rename dialog; an empty new name is treated as no
					// rename.
					String selectedPlatformName = (String) table.getValueAt(table.getSelectedRow(), 0);
					RenamePlatform window = new RenamePlatform(
							(JFrame) SwingUtilities.windowForComponent(PlatformPanel.this),
							selectedPlatformName);
					
					window.pack();
					window.setLocationRelativeTo(null);
					window.setVisible(true);
					
					String newName = window.getNewName();
					
					if (!newName.isEmpty()) {
						final RenamePlatformFacade facade = new RenamePlatformFacade();
						// The model row is worked out before any update, from the selected view
						// row, because the table is sorted.
						int currentRow = table.convertRowIndexToModel(table.getSelectedRow());
						facade.updatePlatformName(platformID, newName);
						if (tableModel == null) {
							LOGGER.info("platformModel is null.");
						}
						tableModel.setValueAt(newName, currentRow, PLATFORM_NAME);
						// Publishing the new name keeps the shared selection in step, so a later
						// reloadTable reselects this platform by its new name.
						PlatformSelectionModel.INSTANCE.setSelectedPlatform(platformID, newName);
						
						String s = null;
						NewPlatformDao dao = DaoFactory.createNewPlatformDao();
						try {
							dao.open();
							// The database supplies the modified date after the rename, so the
							// table shows the stored value rather than one computed here.
							s = dao.getDateModified(platformID);
						} finally {
							dao.close();
						}
						if (s != null) {
							tableModel.setValueAt(s, currentRow, DATE_MODIFIED);
						}
						
						
					}
				}

			});
			
			moveOrganismButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					String selectedPlatformName = (String) table.getValueAt(table.getSelectedRow(), 0);
					// The adapter below lets the generic organism window move this platform; once
					// it is reassigned it belongs to another organism, so the table is reloaded to
					// drop it.
					AssignOrganismWindow window = new AssignOrganismWindow(
							(JFrame) SwingUtilities.windowForComponent(PlatformPanel.this),
							new PlatformAssignToOtherOrganism(platformID, selectedPlatformName));
					window.showWindow();
					if (window.isReassigned()) {
						reloadTable();
					}
					
						
				}

			});

			mergePlatformsButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					MergePlatformWizard wizard = new MergePlatformWizard(
							(JFrame) SwingUtilities.getWindowAncestor(PlatformPanel.this));
					
					// A TreeSet gives the wizard the names in sorted order with duplicates
					// collapsed, e.g. rows "b", "a", "b" become {"a", "b"}.
					final SortedSet<String> platformNameSet = new TreeSet<>();
					for (int i = 0; i < tableModel.getRowCount(); i++) {
						platformNameSet.add((String) tableModel.getValueAt(i, 0));
					} 


					wizard.setPlatforms(platformNameSet);
					wizard.setLocationRelativeTo(null);
					wizard.setVisible(true);
					// Reloads whether or not the merge finished, so a merged platform appears
					// without a separate check.
					reloadTable();

				}
				
			});

			importSamplesButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					ImportSamplesWizard.startWizard(
							(JFrame) SwingUtilities.getWindowAncestor(PlatformPanel.this));

				}
			});

			exportPlatformButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Starts the save dialog with the panel's window as parent and no starting
					// directory.
					save(SwingUtilities.windowForComponent(panel), null);
				}

			});

			removePlatformButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {

					String platformName = (String) table.getValueAt(table.getSelectedRow(), 0);
					int option = JOptionPane.showConfirmDialog(
							panel,
							"Remove " + platformName + " ? ", "Remove platform",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null);

					if (option == JOptionPane.YES_OPTION) {
						// The current sort keys are kept so the same order can be restored after
						// the row is removed.
						List<? extends RowSorter.SortKey> sortKeyList = table.getRowSorter().getSortKeys();
						int sortKeyColumn = -1;
						SortOrder sortOrder = null;
						if (sortKeyList != null && sortKeyList.size() > 0) {
							sortKeyColumn = sortKeyList.get(0).getColumn();
							sortOrder = sortKeyList.get(0).getSortOrder();
						}
						
						platformID = getSelectedPlatform();
						
						LOGGER.finer("removing target is " + platformID);
						// Platforms that still have samples are refused with a message. Otherwise
						// the trash facade removes the platform; on failure the user is warned and
						// the table is left as it is.
						if (!facade.isSamplesExists(platformID)) {
							Object[] platformIDs = new Object[] {platformID};
							if (!trashCanfacade.removePlatforms(platformIDs)) {
								LOGGER.warning("failed to removePlatforms()");
								String message = "Failed to remove " + platformName;
								JOptionPane.showMessageDialog(panel, message, "Remove platform", JOptionPane.WARNING_MESSAGE);
								return;
							}
							// The model row is removed directly, then the trash service is
							// notified with the platform ID so listeners for platform trash
							// objects can react.
							int currentRow = table.convertRowIndexToModel(table.getSelectedRow());
							tableModel.removeRow(currentRow);
							
							TrashObject object = new TrashObject(TrashObject.Type.Platform, platformIDs, null);
							TrashCanService.getInstance().notifyRemove(new TrashCanEvent(object));

							LOGGER.finer("informed removed");
							if (sortKeyColumn > -1) {
								table.getRowSorter().setSortKeys(sortKeyList);
							}
						} else {
							
							String crlf = System.getProperty("line.separator");
							JOptionPane.showMessageDialog(panel, 
									"You cannot remove Platform having Samples. " + crlf +
									"Remove all Samples and try again. ", "Can not remove",
									JOptionPane.WARNING_MESSAGE);
						}							
					}
				}
			});
		}

		/**
		 * Shows a save chooser restricted to .txt, pre-filled with "<platform name>.txt" (e.g.
		 * "MyPlatform.txt"), then exports the selected platform through the facade. A file name
		 * that createNewFile rejects with an exception reopens the chooser by calling save again
		 * with the same directory. An existing file does not throw, so it passes this check.
		 * IOException from the export is logged and reported; success plays a sound and shows a
		 * message.
		 */
		private void save(Component parent, File directory) {

			AdvancedFileChooser fileChooser = new AdvancedFileChooser();

			if (directory != null) {
				fileChooser.setCurrentDirectory(directory);
			}

			fileChooser.setAcceptAllFileFilterUsed(false);
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
					"tab delimited file(*.txt)", "txt");
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setExtensionFilterRequiredOnSaving(filter);

			String selectedPlatformName = (String) table.getValueAt(table.getSelectedRow(), 0);
			fileChooser.setSelectedFile(new File(selectedPlatformName + "." + "txt"));

			if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				try {
					selectedFile.createNewFile();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(fileChooser,
							"The file name is not valid.",
							fileChooser.getDialogTitle(),
							JOptionPane.WARNING_MESSAGE);
					save(parent, directory);
					return;
				}

				try {
					// getSelectedPlatform re-reads the ID from the selected row's name, so the
					// export targets the row selected when the dialog closes.
					facade.exportPlatform(selectedFile, getSelectedPlatform());
				} catch (IOException e) {
					LOGGER.log(Level.WARNING, "Failed to save file: " + selectedFile.getPath(), e);
					JOptionPane.showMessageDialog(
							SwingUtilities.windowForComponent(PlatformPanel.this),
							"The platform could not be saved as \"" + selectedFile.getName() + "\".",
							"Error",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				Audio audio = new Audio();
				audio.loadAndPlayAudio("Sound/complete.wav");

				JOptionPane.showMessageDialog(panel, "Export completed.",
						"Export Platform", JOptionPane.INFORMATION_MESSAGE);
			}
		}

	}


	/**
	 * Handles both directions of drag and drop for the table: dropped file lists open the
	 * new-platform wizard, and a row dragged out starts an export once the drag ends.
	 */
	private class FileTransferHandler extends TransferHandler {
		
		/**
		 * Set in importData and read by the Runnable queued there, so the wizard receives the file
		 * chosen for that drop.
		 */
		private File file;

		@Override
		public boolean canImport(TransferSupport support) {
			return DnDUtils.canImport(support, DataFlavor.javaFileListFlavor);
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support)) {
				return false;
			}
			try {
				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) support.getTransferable()
						.getTransferData(DataFlavor.javaFileListFlavor);
				LOGGER.fine("files=" + files.size());
				//最初のファイルだけ処理する。
				file = null;
				for (File f : files) {
					LOGGER.fine("file=" + f.getName());
					if (f.isFile()) {
						file = f;
						break;
					}
				}
				if (file == null) {
					LOGGER.fine("nothing to do");
					return false;
				}
				
				// The wizard is opened later on the event thread so importData can return and the
				// drop can finish before the wizard dialog appears.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						NewPlatformWizard wizard = new NewPlatformWizard((JFrame) SwingUtilities.getWindowAncestor(PlatformPanel.this));
						wizard.setLocationRelativeTo(null);
						wizard.setFile(file);
						wizard.setVisible(true);

						if (wizard.isFinished()) {
							reloadTable();
						}
						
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
			// The transferable carries no flavors; it exists so a drag can start, and the actual
			// export happens in exportDone.
			return new PlatformTransferable();
		}

		@Override
		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}

		@Override
		protected void exportDone(JComponent c, Transferable data, int action) {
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
			Window[] windows = Window.getWindows();
			for (int i = 0, n = windows.length; i < n; ++i) {
				Point pos = windows[i].getMousePosition();
				if (pos != null) {
					LOGGER.fine("Drop on Subio Platform.");
					return;
				}
			}
			LOGGER.info("exporting " + table.getValueAt(rowIndexOfModel, 0));
			// doClick(0) fires the export button's action listener at once without a visible press
			// delay.
			toolBar.exportPlatformButton.doClick(0);
		}

	}
	
	/**
	 * Column classes drive both rendering and sorting: the count columns report Integer so they
	 * sort numerically (9 before 10), while name and date report String.
	 */
	private static class PlatformTableModel extends UnEditableTableModel {
		
		public PlatformTableModel(){
			super();
		}

		@Override
		public void setDataVector(Object[][] dataVector,
				Object[] columnIdentifiers) {
			super.setDataVector(dataVector, columnIdentifiers);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			Class<?> columnClass;
			switch(columnIndex) {
			case PLATFORM_NAME:
				columnClass = String.class;
				break;
			case MEASUREMENT_COUNT:
			case SAMPLE_COUNT:
			case SERIES_COUNT:
				columnClass = Integer.class;
				break;
			case DATE_MODIFIED:
				columnClass = String.class;
				break;
			default:
				columnClass = super.getColumnClass(columnIndex);
			break;
			}
			return columnClass;
		}
	}
	
	/**
	 * Offers no flavors and no data, so no outside target can accept a payload from it; it only
	 * lets the row drag begin.
	 */
	private static class PlatformTransferable implements Transferable {
		
		private static final DataFlavor[] FLAVORS = new DataFlavor[0];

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


	@Override
	public void objectRecovered(TrashCanEvent e) {
		LOGGER.finer("in");
		TrashObject trashObject;
		try {
			trashObject = (TrashObject) e.getSource();
		} catch (ClassCastException ex) {
			LOGGER.log(Level.FINE, "ClassCastException", ex);
			return;
		}
		Object[] IDs = trashObject.getTargetIDs();
		LOGGER.fine("it seems that " + Arrays.deepToString(IDs) + " status changed");
		reloadTable();

	}

	@Override
	public void objectRemoved(TrashCanEvent e) {
		LOGGER.finer("in");
		// Removal is handled the same way as recovery: a full reload.
		objectRecovered(e);
	}

	@Override
	public void objectDeleted(TrashCanEvent e) {
		LOGGER.finer("in");
		
	}
	
	@Override
	public List<TrashObject.Type> getTrashTypes() {
		return trashTypes;
	}

	@Override
	public void selectionChanged(OrganismSelectionEvent e) {
		OrganismSelectionModel model = (OrganismSelectionModel) e.getSource();
		selectedOrganism = model.getSelected();
		reloadTable();
	}
	
	@Override
	public void updated(PlatformSelectionModel model) {
		LOGGER.finest("updated in");
		reloadTable();
		LOGGER.finest("updated out");
	}

	
	/**
	 * Adapter that lets AssignOrganismWindow move one platform, identified by ID, to another
	 * organism. The name may be changed through setName before the move, and that name is then
	 * used for the update and the name-clash check.
	 */
	private class PlatformAssignToOtherOrganism implements AssignToOtherOrganism {
		private final String targetID;
		private String targetName;
		
		PlatformAssignToOtherOrganism(String targetID, String targetName) {
			this.targetID = targetID;
			this.targetName = targetName;
		}

		@Override
		public void updateOrganism(String organismID) {
			NewPlatformDao dao = DaoFactory.createNewPlatformDao();
			try {
				dao.open();
				// Moves the platform to the given organism under the current name, with the DAO
				// closed in finally.
				dao.updateOrganism(targetID, targetName, organismID);
			} finally {
				dao.close();
			}
		}

		@Override
		public boolean sameNameExists(String organismID) {
			List<NewPlatformDTO> platformList = null;
			NewPlatformDao dao = DaoFactory.createNewPlatformDao();
			try {
				dao.open();
				platformList = dao.findActive(organismID);
			} finally {
				dao.close();
			}
			for (NewPlatformDTO dto : platformList) {
				if (dto.getPlatformName().equals(targetName)) {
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
			return AssignToOtherOrganism.Type.PLATFORM;
		}

		@Override
		public boolean isCopyable() {
			return false;
		}

		@Override
		public void copyTo(String organismID) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setName(String name) {
			this.targetName = name;
			
		}
	}
}
