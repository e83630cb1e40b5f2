/*
 * Shows the currently selected biological table as a grid, with a collapsible side list of
 * checkable columns. The constructor builds the layout, loads any table that is already selected,
 * and registers a listener on the platform's table manager, so that each selection change runs
 * setBiologicalTable to reload the column list and reset the row IDs. When columns are checked or
 * cleared, through the toolbar buttons or list model events, selectedColumnChanged runs: it saves
 * every column's state through the DAO, fetches data for the checked columns, and rebuilds the
 * grid. The row IDs are collected once per table, from the first fetch that returns data, and are
 * reused by later rebuilds.
 */
package jp.elvera.ui.analysis.biologicaltable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.dao.BiologicalTableDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.ui.analysis.ColumnMediator;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;

import org.apache.commons.lang.math.NumberUtils;

public class BiologicalTableTabPanel extends JPanel implements ColumnMediator {

	private static final long serialVersionUID = -2226881102657260849L;

	private static final Logger LOGGER = Logger
			.getLogger(BiologicalTableTabPanel.class.getName());

	/** pixel size of EXPAND_PANE_WIDTH. */
	private final int EXPAND_PANE_WIDTH = 200;

	/** ID of the current biological table. */
	private String biologicalTableID;
	private JButton checkSelectedButton;
	/** Column list of the biological table. */
	private SelectedCheckBoxDnDList columnList;
	private JButton clearSelectedButton;
	/** The data table of the panel. */
	private BiologicalTableTablePanel tablePanel;

	/** IDs of the rows of the data table. */
	private final Set<String> IDSet = new HashSet<>();

	/**
	 * constructor.
	 */
	public BiologicalTableTabPanel() {
		initialize();
	}

	/**
	 * initialize.
	 */
	private void initialize() {
		setLayout(new BorderLayout());

		tablePanel = new BiologicalTableTablePanel();
		add(tablePanel, BorderLayout.CENTER);

		JPanel headersPanel = new JPanel();
		headersPanel.setLayout(new BorderLayout());

		JPanel toolBarPanel = new JPanel();
		headersPanel.add(toolBarPanel, BorderLayout.NORTH);

		BorderLayout toolBarLayout = new BorderLayout();
		toolBarPanel.setLayout(toolBarLayout);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBarPanel.add(toolBar, BorderLayout.CENTER);

		checkSelectedButton = new JButton(
				UIManager.getIcon("subio.checkSelectedIcon"));
		toolBar.add(checkSelectedButton);
		checkSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5,
				5));
		checkSelectedButton.setToolTipText("Check Selected");
		// After the check states change, the grid is rebuilt straight away from the new selection.
		checkSelectedButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				columnList.checkSelected();
				selectedColumnChanged();
			}
		});

		clearSelectedButton = new JButton(
				UIManager.getIcon("subio.clearSelectedIcon"));
		toolBar.add(clearSelectedButton);
		clearSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5,
				5));
		clearSelectedButton.setToolTipText("Clear Selected");
		clearSelectedButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				columnList.clearSelected();
				selectedColumnChanged();
			}
		});

		JScrollPane columnsScrollPanel = new JScrollPane();
		headersPanel.add(columnsScrollPanel, BorderLayout.CENTER);

		columnList = new SelectedCheckBoxDnDList(
				new DefaultListModel<>());
		// changeListElements finds this listener by its exact class, detaches it while the list is
		// refilled, and then attaches a fresh instance.
		columnList.getModel().addListDataListener(new MyListDataListener());
		columnsScrollPanel.setViewportView(columnList);

		// Only the width is fixed, at 200 pixels; the panel keeps its own computed preferred
		// height.
		headersPanel.setPreferredSize(new Dimension(EXPAND_PANE_WIDTH,
				headersPanel.getPreferredSize().height));

		// These UIManager keys must hold ImageIcon values before construction, because the images
		// are read from them directly below.
		ImageIcon track = (ImageIcon) UIManager
				.getIcon("subio.selectColumnTabTrackIcon");
		ImageIcon openStateImageIcon = (ImageIcon) UIManager
				.getIcon("subio.selectColumnsOpenedIcon");
		ImageIcon closedStateImageIcon = (ImageIcon) UIManager
				.getIcon("subio.selectColumnsClosedIcon");

		HorizontalDisclosurePane disclosurePane = new HorizontalDisclosurePane(
				openStateImageIcon.getImage(), closedStateImageIcon.getImage(),
				track.getImage(), new Color(197, 216, 202), headersPanel);

		// Starts collapsed, so only the grid is visible until the pane is expanded.
		disclosurePane.collapse();

		add(disclosurePane, BorderLayout.EAST);

		// Display the table information already selected.
		IBiologicalTableManager biologicalTableManager = SubioPlatform
				.getInstance().getBiologicalTableManager();
		// With no selection, biologicalTableID stays null and the column list stays empty until
		// the listener below reports a table.
		if (!biologicalTableManager.isSelectionEmpty()) {
			setBiologicalTable(
					biologicalTableManager.getSelectedElement());
		}

		// Change the table display when the selected table has been
		// changed.
		biologicalTableManager.addPropertyChangeListener("selectedElement",
				new MyLoadedBiologicalTableListener());
	}

	/**
	 * Builds a grid with one row per ID and one column per checked column, plus two fixed leading
	 * columns. With no table loaded, the grid is cleared with null data and null names.
	 */
	@Override
	public void selectedColumnChanged() {

		if (biologicalTableID == null) {
			tablePanel.changeTableColumn((Object[][]) null, null);
			return;
		}

		try {

			/*
			 * Gets the selected columns and all columns.
			 */
			List<SelectableColumnModel> selectedColumnList = new ArrayList<>();
			List<SelectableColumnModel> allColumnList = new ArrayList<>();
			DefaultListModel listModel = (DefaultListModel) columnList
					.getModel();
			// Columns are taken in list order, so the order of the checked columns decides the
			// grid column order after the two fixed ones.
			for (int i = 0; i < listModel.getSize(); i++) {
				SelectableColumnModel item = (SelectableColumnModel) listModel
						.getElementAt(i);
				allColumnList.add(item);
				if (item.isSelected()) {
					selectedColumnList.add(item);
				}
			}

			// Updates the column information.
			BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
			// Column metadata uses the no-argument open and close, while the data fetch below
			// opens by table ID. Each open has a matching close in a finally block.
			try {
				dao.open();
				// All columns are saved, checked or not, so the stored selection matches the list.
				dao.updateColumns(biologicalTableID,
						allColumnList.toArray(new SelectableColumnModel[0]));
			} finally {
				dao.close();
			}

			ColumnDataMap columnDataMap = null;

			// Obtain the data for the selected column.
			if (selectedColumnList.size() > 0) {
				// With nothing checked, columnDataMap stays null and the grid gets only the check
				// box and ID columns. If IDSet is also empty, the grid has zero rows.
				String[] columnIDs = new String[selectedColumnList.size()];
				int n = columnIDs.length;
				for (int i = 0; i < n; i++) {
					columnIDs[i] = selectedColumnList.get(i).getID();
				}

				try {
					dao.open(biologicalTableID);
					columnDataMap = dao.getData(biologicalTableID, columnIDs);
				} finally {
					dao.close(biologicalTableID);
				}
			}

			// Get the ID set for the data table.
			if (IDSet.size() == 0 && columnDataMap != null) {
				for (Map.Entry<String, ColumnData> columnEntry : columnDataMap
						.entrySet()) {
					IDSet.addAll(columnEntry.getValue().keySet());
				}
			}

			// For example, 3 checked columns give 5 grid columns: check box, ID, then the three
			// data columns.
			int headerSize = selectedColumnList.size() + 2;
			String[] columnNames = new String[headerSize];
			Object[][] data = new Object[IDSet.size()][headerSize];

			// Column No.1 is the check box and column No.2 the ID.
			columnNames[0] = "";
			columnNames[1] = "ID";
			int index = 0;
			for (String ID : IDSet) {
				data[index][0] = false; // Check box.
				data[index][1] = ID; // ID
				index++;
			}

			/*
			 * Update the data table.
			 */
			int n = selectedColumnList.size();
			for (int i = 0; i < n; i++) {

				// Column name
				index = i + 2;
				// Offset by the two fixed columns, so checked column i=0 lands in grid column 2.
				columnNames[index] = selectedColumnList.get(i).getName();

				String columnID = selectedColumnList.get(i).getID();
				// The column data.
				ColumnData columnData = columnDataMap.get(columnID);
				int index2 = 0;
				// Walks IDSet in the same order as the loop that filled column 1. The set is not
				// modified in between, so index2 matches that row.
				for (String ID : IDSet) {
					// ChromStart, Chromend, thickstart, thickend of the numeric
					// columns.
					if (columnID.equals("CHROM_START")
							|| columnID.equals("CHROM_END")
							|| columnID.equals("THICK_START")
							|| columnID.equals("THICK_END")) {
						String d = (String) columnData.get(ID);
						if (NumberUtils.isDigits(d)) {
							try {
								data[index2][index] = Integer.parseInt(d);
							} catch (NumberFormatException e) {
								data[index2][index] = null;
							}
						} else {
							data[index2][index] = null;
						}
					} else if (columnID.equals("BLOCK_COUNT")) {
						String d = (String) columnData.get(ID);
						// isNumber accepts signs and decimals: "-3" becomes -3, while "2.5" passes
						// the check but fails parseInt and becomes null.
						if (NumberUtils.isNumber(d)) {
							try {
								data[index2][index] = Integer.parseInt(d);
							} catch (NumberFormatException e) {
								data[index2][index] = null;
							}
						} else {
							data[index2][index] = null;
						}
					} else if (columnID.equals("SCORE")) {
						String d = (String) columnData.get(ID);
						if (NumberUtils.isNumber(d)) {
							// A numeric string such as "12.5" is stored as the Double 12.5; a
							// non-numeric value becomes null.
							data[index2][index] = Double.parseDouble(d);
						} else {
							data[index2][index] = null;
						}
					} else {
						// Every other column keeps the value exactly as ColumnData returns it.
						data[index2][index] = columnData.get(ID);
					}

					index2++;
				}
			}

			tablePanel.changeTableColumn(data, columnNames);

		} catch (OutOfMemoryError e) {
			LOGGER.log(Level.WARNING, "selectedColumnChanged error.", e);
			OutOfMemoryErrorDialog.showDialog(
					SubioPlatform.getInstance().getMainFrame(),
					"There is not enough memory to correctly display the table in the "
							+ "Biological tab.");
		}
	}

	/**
	 * Replaces the list contents with the given columns and triggers a single rebuild at the end.
	 * Clearing and refilling the list fires no rebuild, because MyListDataListener is detached
	 * during that time.
	 */
	private void changeListElements(SelectableColumnModel[] column) {

		DefaultListModel listModel = (DefaultListModel) columnList.getModel();

		// Remove our own listeners while the list is refilled.
		ListDataListener[] listeners = listModel.getListDataListeners();
		for (int i = 0; i < listeners.length; i++) {
			// Exact class comparison removes only this panel's listeners; any other listeners on
			// the model stay attached.
			if (MyListDataListener.class == listeners[i].getClass()) {
				listModel.removeListDataListener(listeners[i]);
			}
		}
		listModel.clear();

		for (int i = 0; i < column.length; i++) {
			listModel.addElement(column[i]);
		}
		listModel.addListDataListener(new MyListDataListener());

		selectedColumnChanged();
	}

	/**
	 * Monitoring list.
	 */
	private class MyListDataListener implements ListDataListener {

		MyListDataListener() {
		}

		/**
		 * Changes and additions rebuild the grid; removals do nothing.
		 */
		@Override
		public void contentsChanged(final ListDataEvent e) {
			selectedColumnChanged();
		}

		@Override
		public void intervalAdded(final ListDataEvent e) {
			selectedColumnChanged();
		}

		@Override
		public void intervalRemoved(final ListDataEvent e) {
		}
	}

	/**
	 * Changes the display of the data table.
	 * 
	 * @param biologicalTable
	 *            the table to display, or null.
	 */
	private void setBiologicalTable(IBiologicalTable biologicalTable) {

		// Runs before the reassignment below, so it logs the previous table's ID.
		LOGGER.finest("biologicalTableID = " + biologicalTableID);

		tablePanel.setBiologicalTable(biologicalTable);
		SelectableColumnModel[] columns = null;
		if (biologicalTable != null) {
			biologicalTableID = biologicalTable.getID();
			BiologicalTableDao dao = DaoFactory.createBiologicalTableDao();
			try {
				dao.open();
				columns = dao.selectColumns(biologicalTableID);
			} finally {
				dao.close();
			}
		} else {
			biologicalTableID = null;
			columns = new SelectableColumnModel[0];
		}
		// The rebuild inside changeListElements runs before IDSet is cleared, so it still sees the
		// previous table's IDs. The call after the clear rebuilds again with an empty set, so the
		// rows come from the new table's data.
		changeListElements(columns);
		IDSet.clear();
		selectedColumnChanged();
	}

	/**
	 * Watches the selected biological table.
	 *
	 */
	private class MyLoadedBiologicalTableListener
			implements PropertyChangeListener {

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// The event source is expected to be the table manager this listener was registered on
			// during construction.
			IBiologicalTableManager manager = (IBiologicalTableManager) evt
					.getSource();
			// An empty selection passes null, which clears the list, the table ID and the grid.
			setBiologicalTable(manager.isSelectionEmpty()
					? null : manager.getSelectedElement());
		}
	}

	/**
	 * main, debug.
	 *
	 * @param args
	 *            parameter
	 */
	public static void main(final String[] args) {
		// Standalone launcher: it installs the system look and feel, changes every font default to
		// the Menu.font family, and shows the panel in a 200 by 300 frame. Constructing the panel
		// still needs the platform instance and its table manager.
		try {
			UIManager.getInstalledLookAndFeels();
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each font default keeps its own style and size, and only the family is taken from
		// Menu.font.
		Font menuFont = UIManager.getFont("Menu.font");
		Enumeration<Object> enumeration = UIManager.getDefaults().keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				Font base = (Font) value;
				UIManager.put(key,
						new Font(menuFont.getName(), base.getStyle(),
								base.getSize()));
			}
		}

		JFrame frame = new JFrame();
		frame.setTitle("BiologicalTable Tab");
		BiologicalTableTabPanel biologicalTableTabPanel = new BiologicalTableTabPanel();

		Container ctnr = frame.getContentPane();
		ctnr.add(biologicalTableTabPanel);
		ctnr.setLayout(new BoxLayout(ctnr, BoxLayout.Y_AXIS));

		frame.setSize(200, 300);
		frame.setVisible(true);
	}
}
