/*
 * Base Swing panel for one trash-can tab: a table of trashed objects with Recover and Delete
 * buttons, where subclasses fill the table, set the column indexes and trashType, and do the
 * actual recover and delete work. Either button first copies the selected rows into parallel ID
 * and name arrays through createTragetList. Recovery, and deletion of most types, then runs in a
 * SwingWorker behind a mouse interceptor. The worker's done step sends a recover or delete event
 * through TrashCanService and rebuilds the table. The tab also listens to that service and
 * rebuilds its table whenever an object is removed elsewhere.
 */
package jp.elvera.ui.trashcan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ITree;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.ColumnHideTable;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.ui.component.UnEditableTableModel;
import jp.elvera.ui.datamanager.windows.ScrollableMessageDialog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;

public abstract class TrashCanTab extends JPanel implements
		TrashCanEventListener {

	private JPanel tablePanel;
	private JScrollPane scrollPane;
	protected Object[] tableColumns;
	protected Object[][] tableData;
	protected UnEditableTableModel tableModel;
	protected	ColumnHideTable trashCanTable;
	private ListSelectionModel selectionModel;

	protected final TrashCanFacade trashCanFacade;

	private JPanel buttonPanel;
	protected JButton recoverButton;
	protected JButton deleteButton;

	/**
	 * Selected view rows and the parallel arrays built from them, one entry per selected row in
	 * selection order, rebuilt on each button action by createTragetList.
	 */
	protected int[] selectedRows;
	/**
	 * Model column indexes read by createTragetList; -1 means the column is absent and the
	 * matching array entry is null.
	 */
	protected int COLUMN_BIOLOGICALTABLE_ID;
	protected int COLUMN_PLATFORM_ID;
	protected int COLUMN_SERIES_ID;
	protected int COLUMN_OBJECT_ID;
	protected int COLUMN_OBJECT_NAME;
	protected String[] biologicalTableIDs;
	protected Object[] platformIDs;
	protected Object[] seriesIDs;
	protected Object[] objectIDs;
	protected Object[] objectNames;
	protected Object[] treeIDs;

	protected TrashObject.Type type;
	protected final List<TrashObject.Type> trashType;

	protected String DIALOG_TITLE;

	private final String RECOVER_DIALOG_TITLE_TEMPLATE = "Recover {0}";
	/**
	 * The doubled quote is MessageFormat's escape for a single apostrophe.
	 */
	private final String RECOVER_DIALOG_HEADER_MESSAGE_TEMPLATE = "Following {0} won''t recover because they exist.";
	private final String DELETE_DIALOG_TITLE_TEMPLATE = "Delete {0}";
	private final String DELETE_DIALOG_MESSAGE_TEMPLATE = "Delete selected {0} ?\nNote:Delete permanently from system.";

	/**
	 * Names listed by showMessageDialog as objects left unrecovered.
	 */
	protected final List<Object> skipObjectList;

	protected final String platformID;
	protected final String platformName;
	protected final String seriesID;
	protected final String seriesName;

	protected final static Logger LOGGER =
			Logger.getLogger(TrashCanTab.class.getName());

	public TrashCanTab() {
		// All four platform and series values are null, so series() asks the series manager for a
		// null ID.
		this(null, null, null, null);
	}

	public TrashCanTab(String platformID, String platformName,
			String seriesID, String seriesName) {

		this.platformID = platformID;
		this.platformName = platformName;
		this.seriesID = seriesID;
		this.seriesName = seriesName;

		LOGGER.config("platform=" + platformName + "(" + platformID
				+ ")" + " series=" + seriesName + "(" + seriesID + ")");

		skipObjectList = new ArrayList<>();

		COLUMN_BIOLOGICALTABLE_ID = -1;
		COLUMN_PLATFORM_ID = -1;
		COLUMN_SERIES_ID = -1;
		// Defaults put the object ID in model column 0 and its name in column 1, with no platform,
		// series or table column.
		COLUMN_OBJECT_ID = 0;
		COLUMN_OBJECT_NAME = 1;

		DIALOG_TITLE = "Remove Object";

		trashCanFacade = new TrashCanFacade();

		type = TrashObject.Type.None;

		// Starts empty, so a subclass must add its types before calling initialize or the tab is
		// never registered with TrashCanService.
		trashType = new ArrayList<>();
	}

	/**
	 * Builds the layout, then installs listeners, then calls createTable. The listeners need the
	 * table and buttons to exist, and the selection listener needs selectionModel, which is taken
	 * from the table built here.
	 */
	protected void initialize() {
		if (trashType != null && !trashType.isEmpty()) {
			TrashCanService.getInstance().addTrashCanEventListener(this);
		}

		this.setLayout(new BorderLayout());
		this.setBorder(new EmptyBorder(4, 4, 4, 4));

		tablePanel = new JPanel(new BorderLayout());
		scrollPane = new JScrollPane();

		tableColumns = new String[] { "aaa", "bbb", "ccc" };
		tableData = new String[][] { { "a1", "b1", "c1" },
				{ "a2", "b2", "c2" } };

		tableModel = new UnEditableTableModel(tableData, tableColumns);
		trashCanTable = new ColumnHideTable(tableModel);

		scrollPane.setViewportView(trashCanTable);
		tablePanel.add(scrollPane, BorderLayout.CENTER);

		add(tablePanel, BorderLayout.CENTER);

		selectionModel = trashCanTable.getSelectionModel();

		buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(new EmptyBorder(4, 0, 4, 0));
		add(buttonPanel, BorderLayout.SOUTH);
		recoverButton = new JButton("Recover");
		// Both buttons stay disabled until a row is selected, through changeButtonStatus.
		recoverButton.setEnabled(false);
		deleteButton = new JButton("Delete");
		deleteButton.setEnabled(false);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(recoverButton);
		panel.add(Box.createRigidArea(new Dimension(4, 0)));
		panel.add(deleteButton);

		buttonPanel.add(Box.createGlue(), BorderLayout.CENTER);
		buttonPanel.add(panel, BorderLayout.EAST);

		installListeners();

		createTable();
	}

	private void installListeners() {
		selectionModel.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				LOGGER.finer("in");

				// Acts only on the final event of a selection change, not on each step of a drag.
				if (!e.getValueIsAdjusting()) {
					changeButtonStatus();
				}
			}
		});

		recoverButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.finer("in");

				// Buttons are disabled first to block a second click while the action runs; each
				// exit path re-enables them or leaves that to a later step.
				recoverButton.setEnabled(false);
				deleteButton.setEnabled(false);

				if (!createTragetList()) {
					LOGGER.fine("selection is null");
					return;
				}
				LOGGER.finer("succeeded createTargetList()");

				// With duplicate names the recovery is stopped and the buttons are restored from
				// the current selection.
				if (checkDuplicatedNames()) {
					changeButtonStatus();
					return;
				}

				// The returned result is not used here.
				checkRecoveringObjects();

				FrameworkComponentUtilities.showMouseInterceptor(
						TrashCanTab.this.getRootPane());
				SwingWorker<Object, Object> worker
				= new TrashCanRecoverWorker();
				worker.execute();
			}
		});

		deleteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				LOGGER.finer("in");

				recoverButton.setEnabled(false);
				deleteButton.setEnabled(false);

				if (!createTragetList()) {
					LOGGER.fine("selection is null");
					return;
				}
				LOGGER.finer("succeeded createTargetList()");

				String message = MessageFormat.format(DELETE_DIALOG_MESSAGE_TEMPLATE,
						type.toString());
				String title = MessageFormat.format(DELETE_DIALOG_TITLE_TEMPLATE,
						type.toString());

				// Closing the dialog without choosing also counts as not YES and cancels.
				int option = 1;
				option = JOptionPane.showConfirmDialog(TrashCanTab.this.getRootPane(),
						message, title, JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null);

				if (option != JOptionPane.YES_OPTION) {
					LOGGER.fine("canceled");

					recoverButton.setEnabled(true);
					deleteButton.setEnabled(true);

					return;
				}

				TargetSamples ts = null;

				switch (type) {
				case Sample:
					ts = new TargetSamples(platformIDs, objectIDs, false);
					showDeleteDialog(ts);
					break;
				case Platform:
					ts = new TargetSamples(platformIDs, objectNames);
					// A platform with no samples is deleted directly on the event thread without a
					// worker, so no delete event is sent for it from this tab.
					if (ts.getAllSampleCount() == 0) {
						FrameworkComponentUtilities.
						showMouseInterceptor(TrashCanTab.this.getRootPane());
						delete();
						FrameworkComponentUtilities.hideMouseInterceptor();
					} else {
						showDeleteDialog(ts);
					}
					break;
				default:
					FrameworkComponentUtilities.
					showMouseInterceptor(TrashCanTab.this.getRootPane());
					SwingWorker<Object, Object> worker
					= new TrashCanDeleteWorker();
					worker.execute();
					break;
				}

				// Runs right after the worker starts, possibly before its work ends; the worker's
				// done step calls createTable again.
				createTable();
			}

			private void showDeleteDialog(TargetSamples ts) {
				DeleteSamplesDialog dialog = new DeleteSamplesDialog((JFrame)
						SwingUtilities.windowForComponent(TrashCanTab.this), ts);
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				// The dialog is built either way but shown only when there are samples; it is
				// disposed afterwards in both cases.
				if (ts.getAllSampleCount() == 0) {
					LOGGER.finer("dont show dialog beacause of no samples");
				} else {
					dialog.setVisible(true);
				}
				LOGGER.fine("done=" + dialog.isDone());
				dialog.dispose();
				dialog = null;
			}
		});
	}

	protected abstract boolean createTable();

	private class TrashCanRecoverWorker extends SwingWorker<Object, Object> {

		@Override
		protected Object doInBackground() throws Exception {
			LOGGER.info("recovering " + Arrays.deepToString(objectNames));
			recover();
			LOGGER.finer("out");
			return null;
		}

		@Override
		protected void done() {
			LOGGER.finer("in");

			try {
				// get() rethrows a failure from doInBackground wrapped in ExecutionException. It
				// is logged with its cause and rethrown here after the mouse interceptor is hidden
				// and the table refreshed, so no event is sent.
				this.get();
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE,
						"Unexpected exception ocurrs", ex.getCause());
				FrameworkComponentUtilities.hideMouseInterceptor();
				TrashCanTab.this.createTable();
				throw new RuntimeException("Unexpected exception ocurrs in " +
				"TrashCanWorker.", ex);
			}

			// An empty or null ID list sends no event, but the interceptor is still hidden and the
			// table rebuilt.
			if ((objectIDs == null) || (objectIDs.length == 0)) {
				LOGGER.fine("nothing to inform");
			} else {
				TrashObject trashObject
				= new TrashObject(TrashCanTab.this.type, objectIDs);
				LOGGER.fine("inform recovered >" + TrashCanTab.this.type.toString()
				+ " " + Arrays.deepToString(objectIDs));
				TrashCanService.getInstance().notifyRecover(
						new TrashCanEvent(trashObject));
				// Recovered trees get their own event of type Tree. treeIDs is then cleared so a
				// later recovery does not send them again.
				if ((treeIDs != null) && (0 < treeIDs.length)) {
					TrashObject treeObject
					= new TrashObject(TrashObject.Type.Tree, treeIDs);
					LOGGER.fine("inform recovered >" + TrashObject.Type.Tree.toString()
					+ " " + Arrays.deepToString(treeIDs));
					TrashCanService.getInstance().notifyRecover(
							new TrashCanEvent(treeObject));
					treeIDs = null;
				}
			}

			FrameworkComponentUtilities.hideMouseInterceptor();

			TrashCanTab.this.createTable();
			LOGGER.finer("out");
		}
	}

	private class TrashCanDeleteWorker extends SwingWorker<Object, Object> {

		@Override
		protected Object doInBackground() throws Exception {
			LOGGER.info("deleting " + Arrays.deepToString(objectNames));
			TrashCanTab.this.delete();
			LOGGER.finer("out");
			return null;
		}

		@Override
		protected void done() {
			LOGGER.finer("in");

			try {
				// A failure is logged, the interceptor hidden and the table rebuilt before the
				// RuntimeException is thrown, so no delete event is sent.
				this.get();
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE,
						"Unexpected exception ocurrs", ex.getCause());
				FrameworkComponentUtilities.hideMouseInterceptor();
				TrashCanTab.this.createTable();
				throw new RuntimeException("Unexpected exception ocurrs in " +
				"TrashCanWorker.", ex);
			}

			if ((objectIDs == null) || (objectIDs.length == 0)) {
				LOGGER.fine("nothing to inform");
			} else {
				TrashObject object
				= new TrashObject(TrashCanTab.this.type, objectIDs);
				LOGGER.fine("inform deleted >" + TrashCanTab.this.type.toString()
				+ " " + Arrays.deepToString(objectIDs));
				// Only one event is sent for the tab's type; unlike recovery, no tree event
				// follows.
				TrashCanService.getInstance().notifyDelete(new TrashCanEvent(object));
			}

			FrameworkComponentUtilities.hideMouseInterceptor();

			TrashCanTab.this.createTable();
			LOGGER.finer("out");
		}
	}

	/**
	 * Both buttons are enabled exactly when at least one row is selected. For example, 0 rows
	 * gives both disabled and 2 rows gives both enabled.
	 */
	private void changeButtonStatus() {
		int selectedCount
		= trashCanTable.getSelectedRowCount();

		boolean emptySelection = selectedCount < 1;
		deleteButton.setEnabled(!emptySelection);
		recoverButton.setEnabled(!emptySelection);
	}

	protected boolean createTragetList() {
		LOGGER.finer("in");

		selectedRows = trashCanTable.getSelectedRows();
		// An empty selection returns false and leaves the arrays from the previous call unchanged.
		if (selectedRows.length < 1) {
			return false;
		}

		biologicalTableIDs = new String[selectedRows.length];
		platformIDs = new Object[selectedRows.length];
		seriesIDs = new Object[selectedRows.length];
		objectIDs = new Object[selectedRows.length];
		objectNames = new Object[selectedRows.length];
		int modelRowIndex;

		for (int i = 0; i < selectedRows.length; i++) {
			// Selected indexes are view indexes, so each one is mapped to the model before
			// reading, so that sorting or filtering the table cannot mismatch rows.
			modelRowIndex = trashCanTable.convertRowIndexToModel(selectedRows[i]);
			LOGGER.finer("tableModel=" + tableModel);
			biologicalTableIDs[i] = (COLUMN_BIOLOGICALTABLE_ID != -1)
					? (String) tableModel.getValueAt(modelRowIndex,
							COLUMN_BIOLOGICALTABLE_ID) : null;
					platformIDs[i] = (COLUMN_PLATFORM_ID != -1)
							? tableModel.getValueAt(modelRowIndex,
									COLUMN_PLATFORM_ID) : null;
							seriesIDs[i] = (COLUMN_SERIES_ID != -1)
									? tableModel.getValueAt(modelRowIndex, COLUMN_SERIES_ID)
											: null;
									objectIDs[i] = (COLUMN_OBJECT_ID != -1)
											? tableModel.getValueAt(modelRowIndex, COLUMN_OBJECT_ID)
													: null;
											objectNames[i] = (COLUMN_OBJECT_NAME != -1)
													? tableModel.getValueAt(modelRowIndex, COLUMN_OBJECT_NAME)
															: null;
		}

		return true;
	}

	protected abstract boolean checkRecoveringObjects();

	protected abstract boolean recover();

	/**
	 * The series of this tab, to which a recovered item goes back, at the root of its section (the
	 * trash can keeps no folder of it); loaded again when it has been unloaded.
	 */
	protected ISeries series() {
		return SubioPlatform.getInstance().getSeriesManager().load(seriesID);
	}

	/** Adds the recovered trees to the series, each under its data set's node. */
	protected void addTrees(ISeries series, Object[] treeIDs) {
		for (Object id : treeIDs) {
			ITree tree = series.getTree((String) id, true);
			// Each tree goes directly under its data set's tree node, using that node's full path
			// turned into the series' path string.
			series.add(tree, AbstractSeries.createPathString(new TreePath(series.getTreeTreeNode(tree.getDatasetID()).getPath())));
		}
	}

	/**
	 * Shows the skipped objects in a scrollable dialog, with the title and header built from the
	 * tab's type.
	 */
	protected void showMessageDialog() {
		String title = MessageFormat.format(
				RECOVER_DIALOG_TITLE_TEMPLATE, type.toString());
		String header = MessageFormat.format(
				RECOVER_DIALOG_HEADER_MESSAGE_TEMPLATE, type);
		ScrollableMessageDialog dialog = new ScrollableMessageDialog(
				(JFrame) SwingUtilities.windowForComponent(TrashCanTab.this),
				title, header);
		dialog.setObjectList(skipObjectList);
		dialog.pack();
		dialog.setLocationRelativeTo(null);

		dialog.setVisible(true);

		dialog = null;
	}

	protected abstract boolean delete();

	protected void cleanFiles(TrashObject.Type type, Object[] targets)
			throws IOException {
		LOGGER.finer("in > " + type.toString());

		String folderPath;
		// Types outside these five throw before any directory is deleted.
		switch (type) {
		case BiologicalTable:
			folderPath = IOUtils.FOLDER_BIOLOGICALTABLE;
			break;
		case Platform:
			folderPath = IOUtils.FOLDER_PLATFORM;
			break;
		case Sample:
			folderPath = IOUtils.FOLDER_SAMPLE;
			break;
		case Series:
			folderPath = IOUtils.FOLDER_SERIES;
			break;
		case REGION:
			folderPath = IOUtils.FOLDER_REGION;
			break;
		default:
			throw new IllegalArgumentException("called with unexpected type " +
					type.toString());
		}

		for (Object ID : targets) {
			// The ID is appended to the folder path with no separator added, so for a folder value
			// F and ID 7 the path is F7; any separator must come from the folder constant.
			String deletingPath = String.format("%s%s", folderPath, ID);
			// Each target's whole directory is removed recursively; an IOException stops the loop
			// and leaves later targets in place.
			FileUtils.deleteDirectory(new File(deletingPath));
			LOGGER.info("deleted " + deletingPath);
		}
	}

	@Override
	public List<TrashObject.Type> getTrashTypes() {
		return trashType;
	}

	@Override
	public void objectRemoved(TrashCanEvent e) {
		LOGGER.finer("in");
		createTable();
	}

	@Override
	public void objectRecovered(TrashCanEvent e) {
	}

	@Override
	public void objectDeleted(TrashCanEvent e) {
	}

	/**
	 * Returns true, after a warning dialog, when two selected rows share a name. The search stops
	 * at the first repeated name, so the dialog lists one name. For example, names A, B, A, B: i=0
	 * matches j=2, A is added, and both loops end. A single selection never enters the loop.
	 */
	protected boolean checkDuplicatedNames() {
		List<Object> duplicatedNames = new ArrayList<>();
		// find duplicated object names
		for (int i = 0; i < objectNames.length - 1; i++) {
			LOGGER.finer("checking " + objectNames[i]);
			for (int j = i + 1; j < objectNames.length; j++) {
				if (objectNames[i].equals(objectNames[j])) {
					if (!duplicatedNames.contains(objectNames[i])) {
						duplicatedNames.add(objectNames[i]);
					}
					break;
				}
			}
			// Stops the outer loop once any duplicate is found.
			if (!duplicatedNames.isEmpty()) {
				break;
			}
		}

		boolean isDuplicated;
		if (duplicatedNames.isEmpty()) {
			isDuplicated = false;
		} else {
			StringBuilder sb = new StringBuilder();
			for (Object name : duplicatedNames) {
				sb.append(name).append("\n");
			}
			String message =
					"Same name is not allowed.\nChoose one of them.\n";
			message += sb.toString();
			JOptionPane.showMessageDialog(TrashCanTab.this.getParent(), message,
					DIALOG_TITLE, JOptionPane.WARNING_MESSAGE);
			isDuplicated = true;
		}

		LOGGER.finer("returns with " + isDuplicated);
		return isDuplicated;
	}

	/**
	 * Maps node ID to name for items in the selected series whose names appear among the selected
	 * objectNames. It uses the manager's selected series, not this tab's seriesID. A missing
	 * manager or selected series returns an empty map.
	 */
	protected Map<String, String> getExistingObjectMap(
			SeriesItemTreeNode.Kind kind) {
		Map<String, String> map = new HashMap<>();
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();

		if (seriesManager == null) {
			LOGGER.fine("SeriesManager is null");
			return map;
		}

		ISeries series = seriesManager.getSelectedElement();
		if (series == null) {
			LOGGER.fine("Series is null");
			return map;
		}

		// This starting value is also what an unlisted kind falls back to after the warning in the
		// default case.
		SeriesItemTreeNode treeNode = series.getProfileTreeNode();

		switch (kind) {
		case MEASUREMENT_LIST:
			treeNode = series.getMeasurementListTreeNode();
			break;
		case PROFILE:
			treeNode = series.getProfileTreeNode();
			break;
		case DATASET:
			treeNode = series.getDatasetTreeNode();
			break;
		case TREE:
			// For trees, the section is the one of the series' currently selected data set.
			String dataSetID = series.getSelectedDataset().getID();
			treeNode = series.getTreeTreeNode(dataSetID);
			break;
		case PATHWAY:
			treeNode = series.getPathwayTreeNode();
			break;
		default:
			LOGGER.warning("invalid argument " + kind.name());
		}

		// Only direct children are checked; folders are skipped and not searched, so items inside
		// folders never match.
		int c = treeNode.getChildCount();

		for (int i = 0; i < c; i++) {
			SeriesItemTreeNode node
			= (SeriesItemTreeNode) treeNode.getChildAt(i);
			LOGGER.fine(node.getID() + node.getName());
			if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
				continue;
			}

			String nodeName = node.getName();
			if (ArrayUtils.contains(objectNames,
					nodeName)) {
				map.put(node.getID(), nodeName);
			}
		}

		LOGGER.fine("dupe count=" + map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			LOGGER.finer(entry.getKey() + ":" + entry.getValue());
		}
		return map;
	}

}
