/*
 * Imports a measurement list into the series selected in the platform, either from a tab-delimited
 * file or by copying from a series, with the two sources shown as cards switched by radio buttons.
 * On the file card, a loaded file appears as a table in which the user picks one cell: its row
 * gives the header names and its column gives the key values. Search matches each key below that
 * row against the values of the checked platform columns and builds one measurement per matching
 * measurement ID from the row's other cells. Import then writes those measurements, averaged per
 * ID, as a new list at a path the user chooses. The steps must run in that order, and any change
 * of the selected cell discards earlier matches and disables Import again.
 */
package jp.elvera.ui.series.window;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditPlatformColumnDao;
import jp.elvera.dao.EditPlatformDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.GzipInputFiles;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.rnaseq.PathUtils;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.CheckBoxJList;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.MeasurementListChooser;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.datamanager.windows.GeneNameColumn;

import org.apache.commons.collections4.ListValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Top-level panel holding the source radio buttons in the north and a card panel in the center,
 * with one card for file import and one built by CopySeriesItemsPanelFactory for series import.
 */
public class ImportMeasurementList extends JPanel {
	private static final String FILE_STR = "File";
	private static final String SERIES_STR = "Series";

	/**
	 * Reads the whole file through PathUtils.createInputStream into a list of rows, one String
	 * array per line, with each cell trimmed; rows may differ in length, and an empty file gives
	 * an empty list.
	 */
	static List<String[]> readImportData(final File file) throws IOException {
		final List<String[]> rows = new ArrayList<>();
		try (final BufferedReader reader = new BufferedReader(new InputStreamReader(PathUtils.createInputStream(file.toPath())))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit -1 keeps trailing empty fields, so "a\tb\t" becomes ["a", "b", ""]
				// rather than dropping the last cell.
				final String[] values = line.split("\t", -1);
				for (int i = 0; i < values.length; i++) {
					values[i] = values[i].trim();
				}
				rows.add(values);
			}
		}
		return rows;
	}

	static FileFilter createInputFileFilter() {
		return new FileNameExtensionFilter("Text files (*.txt, *.tsv, *.gz)", "txt", "tsv", "gz");
	}

	/**
	 * Suggests a list name from the file: the base name, with no directory and no last extension,
	 * of the name GzipInputFiles.uncompressedName returns for it.
	 */
	static String defaultListName(final File file) {
		return FilenameUtils.getBaseName(GzipInputFiles.uncompressedName(file));
	}

	private static final Logger LOGGER = Logger.getLogger(ImportMeasurementList.class.getName());
	/**
	 * Dialog that hosts this panel; it parents the save chooser and is hidden and closed by
	 * Cancel.
	 */
	private final JDialog window;

	ImportMeasurementList(final JDialog window) {
		this.window = window;
		setLayout(new BorderLayout());

		final JPanel selectPanel = new JPanel();
		selectPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(214, 214, 214)));
		add(selectPanel, BorderLayout.NORTH);
		selectPanel.setLayout(new BoxLayout(selectPanel, BoxLayout.X_AXIS));

		final JLabel label = new JLabel("Source:");
		label.setBorder(BorderFactory.createEmptyBorder(7, 5, 7, 0));
		selectPanel.add(label);

		final JRadioButton fileButton = new JRadioButton(FILE_STR);
		final JRadioButton seriesButton = new JRadioButton(SERIES_STR);
		final ButtonGroup bg = new ButtonGroup();
		for (final JRadioButton b : new JRadioButton[] { fileButton, seriesButton }) {
			selectPanel.add(b);
			bg.add(b);
		}
		final JPanel centerPanel = new JPanel();
		final CardLayout cardLayout = new CardLayout();
		centerPanel.setLayout(cardLayout);
		add(centerPanel);
		centerPanel.add(new ImportMeasurementFromFilePanel(), FILE_STR);
		centerPanel.add(CopySeriesItemsPanelFactory.createMeasurementListPanel(window), SERIES_STR);
		// Only the File button has a listener; selecting Series deselects File through the
		// ButtonGroup, which fires this listener and shows the Series card.
		fileButton.addChangeListener(e -> {
			final JRadioButton b = (JRadioButton) e.getSource();
			if (b.isSelected()) {
				cardLayout.show(centerPanel, FILE_STR);
			} else {
				cardLayout.show(centerPanel, SERIES_STR);
			}
		});
		// Selecting File here fires the change listener, so the File card is shown when the panel
		// first opens.
		fileButton.setSelected(true);
	}

	/**
	 * File-import card; it acts as the ActionListener for all of its buttons and the split check
	 * box and keeps the loaded table, the header names and the search results as shared state
	 * between them.
	 */
	private class ImportMeasurementFromFilePanel extends JPanel implements ActionListener {
		@SuppressWarnings("PMD.SingularField")
		private JList<GeneNameColumn> columnList;
		private DefaultListModel<GeneNameColumn> modelList;

		@SuppressWarnings("PMD.SingularField")
		private JCheckBox splitCheckBox;

		@SuppressWarnings("PMD.SingularField")
		private JCheckBox caseCheck;
		@SuppressWarnings("PMD.SingularField")
		private JButton fileButton;
		@SuppressWarnings("PMD.SingularField")
		private JButton searchButton;
		@SuppressWarnings("PMD.SingularField")
		private JButton saveButton;
		@SuppressWarnings({ "PMD.SingularField", "PMD.AvoidFieldNameMatchingMethodName" })
		private JButton cancelButton;
		@SuppressWarnings("PMD.SingularField")
		private JTable table;
		@SuppressWarnings("PMD.SingularField")
		private JTextField separatorField;
		@SuppressWarnings("PMD.SingularField")
		private JLabel resultLabel;

		/**
		 * Rows from the platform for the checked columns, where index 0 holds the measurement ID
		 * and the rest hold the checked column values; refilled on each Search.
		 */
		private Object[][] rawData;
		/**
		 * Key values from the imported file that matched at least one measurement; drives the row
		 * highlighting and the matched count.
		 */
		private Set<String> matchedIDs;

		/**
		 * Measurement ID to the measurements built from every file row whose key matched that ID;
		 * an ID with more than one entry is averaged on Import.
		 */
		private ListValuedMap<String, IMeasurement> matchedMeasurementMap;

		/**
		 * Column names taken from the selected header row, with empty or missing names replaced by
		 * generated ones; they become the value keys of each created measurement.
		 */
		private String[] headerRowData;
		private JTextField fileField;

		/**
		 * initialize must run first, because it creates modelList, the table and the label that
		 * updateData and updateView use.
		 */
		ImportMeasurementFromFilePanel() {
			initialize();
			updateData();
			updateView();
		}

		/**
		 * Refills the column check list with the gene name columns of the selected series'
		 * platform.
		 */
		private void updateData() {
			final List<GeneNameColumn> columnNameList = getColumnListFromDB();
			clearList();
			columnNameList.forEach(this::addList);
		}

		/**
		 * Total counts only the rows below the header row, e.g. 10 table rows with row 0 selected
		 * gives "0 / 9" before any search; with no selection the header offset is 0 and all rows
		 * are counted.
		 */
		private void updateView() {
			final int matched = matchedIDs == null ? 0 : matchedIDs.size();
			final int total = table == null ? 0 : table.getRowCount() - (table.getSelectedRow() + 1);
			resultLabel.setText(String.format("%d / %d", matched, total));
			repaint();
		}

		/**
		 * Both collections are created in initialize and are only emptied, never replaced, so the
		 * renderer and the counts always see the current objects.
		 */
		private void clearMatched() {
			matchedMeasurementMap.clear();
			matchedIDs.clear();
		}

		private void initialize() {
			setLayout(new BorderLayout());

			final SplitPane splitPane = new SplitPane();
			add(splitPane, BorderLayout.CENTER);
			splitPane.setResizeWeight(0.4);
			splitPane.setBorder(BorderFactory.createEmptyBorder());
			splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

			JPanel leftPanel = new JPanel(new BorderLayout(0, 5));
			splitPane.setLeftComponent(leftPanel);

			JLabel columnLabel = new JLabel("Columns to Search");
			leftPanel.add(columnLabel, BorderLayout.NORTH);
			columnLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

			modelList = new DefaultListModel<>();
			columnList = new CheckBoxJList(modelList);
			leftPanel.add(new JScrollPane(columnList), BorderLayout.CENTER);
			final JPanel optionsPanel = new JPanel();
			leftPanel.add(optionsPanel, BorderLayout.SOUTH);
			optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
			JPanel multiplePanel = new JPanel();
			optionsPanel.add(multiplePanel);
			multiplePanel.setLayout(new BoxLayout(multiplePanel, BoxLayout.X_AXIS));
			multiplePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

			splitCheckBox = new JCheckBox("Split Values by");
			multiplePanel.add(splitCheckBox);
			splitCheckBox.addActionListener(this);
			separatorField = new JTextField();
			// Caps the height at the check box height so the field sits on one line inside the
			// X-axis box instead of stretching vertically.
			separatorField.setMaximumSize(new Dimension(Short.MAX_VALUE, splitCheckBox.getPreferredSize().height));
			multiplePanel.add(separatorField);
			// Stays disabled until "Split Values by" is checked; the action handler mirrors the
			// check box state onto it.
			separatorField.setEnabled(false);

			caseCheck = new JCheckBox("Case Sensitive");
			optionsPanel.add(caseCheck);
			caseCheck.setAlignmentX(Component.LEFT_ALIGNMENT);

			JPanel rightPanel = new JPanel(new BorderLayout(0, 5));
			splitPane.setRightComponent(rightPanel);

			JLabel fileLabel = new JLabel("File to Import");
			rightPanel.add(fileLabel, BorderLayout.NORTH);
			fileLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

			JPanel centerPanel = new JPanel(new BorderLayout());
			rightPanel.add(centerPanel, BorderLayout.CENTER);
			JPanel northPanel = new JPanel(new BorderLayout());
			centerPanel.add(northPanel, BorderLayout.NORTH);

			fileField = new JTextField();
			fileField.setToolTipText("Tab-delimited text files, including gzip-compressed files (.gz).");
			northPanel.add(fileField, BorderLayout.CENTER);
			northPanel.add(
					new JLabel("<html>Supported formats: Tab-delimited text (.txt, .tsv)<br>(including gzip-compressed .gz files).</html>"),
					BorderLayout.SOUTH);
			fileField.setTransferHandler(new FileDropHandler());
			fileField.addActionListener(new FileNameTextFieldActionHandler());
			fileButton = new JButton("Browse" + FrameworkComponentUtilities.ELLIPSIS);
			northPanel.add(fileButton, BorderLayout.EAST);
			fileButton.addActionListener(this);

			table = new JTable();
			JScrollPane scrollPane = new JScrollPane(table);
			centerPanel.add(scrollPane, BorderLayout.CENTER);

			// A null default editor keeps every cell read-only.
			table.setDefaultEditor(Object.class, null);
			table.setAutoCreateRowSorter(false);
			table.getTableHeader().setReorderingAllowed(false);
			// Row and column selection together with single selection make the user pick exactly
			// one cell: its row is the header row and its column is the key column.
			table.setColumnSelectionAllowed(true);
			table.setRowSelectionAllowed(true);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Colors by priority: the header row first, then the key column, then rows whose key
			// value is in matchedIDs, else white; text is always black.
			table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
						final boolean hasFocus, final int row, final int column) {
					final Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					// Takes the key of the row being painted from the selected column, so a whole
					// row is highlighted when its key matched.
					final String id = table.getSelectedColumn() >= 0 ? (String) table.getValueAt(row, table.getSelectedColumn()) : null;
					if (table.getSelectedRow() == row) {
						comp.setBackground(UIManager.getColor("subio.tableRowHeaderRecordColor"));
					} else if (table.getSelectedColumn() == column) {
						comp.setBackground(UIManager.getColor("subio.tableColumnMeasurementIDColor"));
					} else if (matchedIDs.contains(id)) {
						comp.setBackground(UIManager.getColor("subio.chartSelectionBoundsFillColor"));
					} else {
						comp.setBackground(Color.WHITE);
					}
					comp.setForeground(Color.black);
					return comp;
				}
			});

			// Row selection changes come from the selection model and column selection changes
			// from the column model listener below; both reset the search through
			// doAfterSelectionChanged.
			table.getSelectionModel().addListSelectionListener(e -> doAfterSelectionChanged());
			table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
				@Override
				public void columnAdded(final TableColumnModelEvent e) {
					// ignore
				}

				@Override
				public void columnRemoved(final TableColumnModelEvent e) {
					// ignore
				}

				@Override
				public void columnMoved(final TableColumnModelEvent e) {
					// ignore
				}

				@Override
				public void columnMarginChanged(final ChangeEvent e) {
					// ignore
				}

				@Override
				public void columnSelectionChanged(final ListSelectionEvent e) {
					// Only column selection matters here; the other column model events need no
					// action.
					doAfterSelectionChanged();
				}
			});

			JPanel southPanel = new JPanel();
			rightPanel.add(southPanel, BorderLayout.SOUTH);
			southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));

			searchButton = new JButton("Search");
			southPanel.add(searchButton);
			searchButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
			searchButton.addActionListener(this);

			JPanel countPanel = new JPanel();
			southPanel.add(countPanel);
			countPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
			countPanel.setLayout(new BoxLayout(countPanel, BoxLayout.X_AXIS));

			countPanel.add(Box.createHorizontalGlue());
			countPanel.add(new JLabel("Matched"));
			countPanel.add(Box.createHorizontalStrut(5));

			resultLabel = new JLabel("0 / 0");
			countPanel.add(resultLabel);

			countPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

			JPanel southPanel1 = new JPanel();

			add(southPanel1, BorderLayout.SOUTH);
			southPanel1.setLayout(new BoxLayout(southPanel1, BoxLayout.X_AXIS));
			southPanel1.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

			southPanel1.add(Box.createHorizontalGlue());
			saveButton = new JButton("Import");
			southPanel1.add(saveButton);
			saveButton.addActionListener(this);
			saveButton.setEnabled(false);

			cancelButton = new JButton("Cancel");
			southPanel1.add(cancelButton);
			cancelButton.addActionListener(this);

			// Created here, before any selection event can call clearMatched or the renderer can
			// read matchedIDs.
			matchedMeasurementMap = new ArrayListValuedHashMap<>();
			matchedIDs = new HashSet<>();

			// Search stays disabled until a cell is selected and at least one platform column is
			// checked, as changSearchEnable checks.
			searchButton.setEnabled(false);

			// Checking or unchecking a platform column re-evaluates whether Search can run.
			columnList.addListSelectionListener(e -> changSearchEnable());
		}

		/**
		 * Any new header row or key column makes earlier matches and header names stale, so
		 * matches are cleared, headers are rebuilt from the new row and Import is disabled until
		 * the next Search.
		 */
		private void doAfterSelectionChanged() {
			clearMatched();
			table.repaint();
			changSearchEnable();
			makeHeaderRowData();
			saveButton.setEnabled(false);
		}

		/**
		 * Uses the platform ID of the series currently selected in the series manager; the DAO is
		 * closed in finally even when the query throws.
		 */
		private List<GeneNameColumn> getColumnListFromDB() {
			final SubioPlatform platform = SubioPlatform.getInstance();
			final ISeriesManager seriesManager = platform.getSeriesManager();
			final SeriesImpl series = (SeriesImpl) seriesManager.getSelectedElement();
			final EditPlatformColumnDao dao = DaoFactory.createEditPlatformColumnDao();
			try {
				dao.open();
				return dao.selectGeneNameColumnList(series.getPlatformID());
			} finally {
				dao.close();
			}
		}

		/**
		 * Returns an empty array when no platform column is checked; otherwise asks the DAO for
		 * rows of the selected series' platform.
		 */
		private Object[][] getRawDataFromDB() {
			final SubioPlatform platform = SubioPlatform.getInstance();
			final ISeriesManager seriesManager = platform.getSeriesManager();
			final SeriesImpl series = (SeriesImpl) seriesManager.getSelectedElement();
			final Object[] selectedValues = columnList.getSelectedValuesList().toArray();
			if (selectedValues.length == 0) {
				return new Object[0][0];
			}
			// The request always starts with MEASUREMENT_ID so that index 0 of each returned row
			// is the ID that getColumnDataIDMap maps values to, followed by the checked columns in
			// list order.
			final String[] columnIDs = new String[selectedValues.length + 1];
			columnIDs[0] = "MEASUREMENT_ID";
			for (int i = 0, n = selectedValues.length; i < n; i++) {
				columnIDs[i + 1] = ((GeneNameColumn) selectedValues[i]).getID();
			}
			final EditPlatformDao dao = DaoFactory.createEditPlatformDao();
			try {
				dao.open();
				return dao.getRawData(series.getPlatformID(), columnIDs);
			} finally {
				dao.close();
			}
		}

		private void addList(final GeneNameColumn item) {
			modelList.addElement(item);
		}

		private void clearList() {
			modelList.clear();
		}

		/**
		 * The file must exist, be a regular file rather than a directory and be readable before
		 * doLoadFile tries to parse it.
		 */
		private boolean checkBeforeReadFile(final File file) {
			return file.exists() && file.isFile() && file.canRead();
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (e.getSource() == fileButton) {
				doSelectFile();
			} else if (e.getSource() == saveButton) {
				doSaveList();
			} else if (e.getSource() == searchButton) {
				// The search runs on the event thread, so the mouse interceptor is shown around it
				// to block clicks until it returns.
				FrameworkComponentUtilities.showMouseInterceptor(SwingUtilities.getWindowAncestor(this));
				doSearch();
				FrameworkComponentUtilities.hideMouseInterceptor();
			} else if (e.getSource() == splitCheckBox) {
				separatorField.setEnabled(splitCheckBox.isSelected());
			} else if (e.getSource() == cancelButton) {
				// Hiding first and then posting WINDOW_CLOSING lets the dialog's window listeners
				// run their close handling as if the user had closed it.
				window.setVisible(false);
				// Window Closingを呼び出す
				window.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		}

		/**
		 * Builds a lookup from platform values to measurement IDs once, then walks every file row
		 * below the header row and looks up the value in the key column.
		 */
		private void doSearch() {
			clearMatched();

			// The separator is used only when the split box is checked; an empty field also means
			// no splitting.
			String separator = null;
			if (splitCheckBox.isSelected()) {
				separator = separatorField.getText();
			}

			rawData = getRawDataFromDB();

			final Map<String, Set<String>> columnDataIDMap = getColumnDataIDMap(rawData, separator, caseCheck.isSelected());

			// Starts one past the header row, so with the header at row 0 and 5 table rows, rows 1
			// to 4 are searched.
			for (int i = table.getSelectedRow() + 1; i < table.getRowCount(); i++) {
				final String importedDataKey = (String) table.getValueAt(i, table.getSelectedColumn());
				final Set<String> midSet = columnDataIDMap.get(importedDataKey);
				if (midSet != null) {
					for (final String mid : midSet) {
						if (mid != null) {
							// One file row can yield several measurements when its key matches
							// several IDs, and several rows can add to the same ID, which is why
							// the map holds lists.
							final DefaultMeasurement measurement = createMeasurementByImportData(i, mid);
							matchedMeasurementMap.put(mid, measurement);
							matchedIDs.add(importedDataKey);
						}
					}
				}
			}
			updateView();
			// Import is enabled only when at least one key matched; otherwise it stays disabled
			// from the selection reset.
			if (matchedIDs.size() > 0) {
				saveButton.setEnabled(true);
			}
		}

		/**
		 * Maps each value in the checked columns (index 1 upward) to the set of measurement IDs
		 * whose rows hold it, with keys lowercased when not case-sensitive; null and empty cells
		 * are skipped.
		 */
		private Map<String, Set<String>> getColumnDataIDMap(final Object[][] rawData, final String separator, final boolean caseSensitive) {
			final Map<String, Set<String>> map;
			if (caseSensitive) {
				map = new HashMap<>();
			} else {
				map = new CaseIgnoreColumnDataIDMap();
			}
			final boolean useSeparator = !isEmptyString(separator);
			// Column 0 is the measurement ID itself and is never indexed as a value.
			for (int column = 1; column < rawData[0].length; column++) {
				for (final Object[] aRawData : rawData) {
					final Object value = aRawData[column];
					if (value != null) {
						final String str = value.toString();
						if (StringUtils.isEmpty(str)) {
							continue;
						}
						String[] values = new String[1];
						if (useSeparator) {
							// StringUtils.split treats each character of the separator as a
							// delimiter and drops empty tokens, so "A; B" with separator ";" gives
							// "A" and "B", both mapping to the row's ID.
							values = trimStrings(StringUtils.split(str, separator));
						} else {
							values[0] = str.trim();
						}
						final String id = aRawData[0].toString();
						for (final String value1 : values) {
							// computeIfAbsent already stores the new set, so the following put
							// only re-stores the same set; in the case-ignoring map both use the
							// lowercased key.
							final Set<String> idSet = map.computeIfAbsent(value1, k -> new HashSet<>());
							idSet.add(id);
							map.put(value1, idSet);
						}
					}
				}
			}
			return map;
		}

		/**
		 * Lowercases keys on put, get and computeIfAbsent so lookups ignore case; a null key on
		 * get returns null instead of throwing, and other map methods keep the raw key.
		 */
		private class CaseIgnoreColumnDataIDMap extends HashMap<String, Set<String>> {
			@Override
			public Set<String> put(final String key, final Set<String> value) {
				return super.put(key.toLowerCase(), value);
			}

			@Override
			public Set<String> get(final Object key) {
				if (key == null) {
					return null;
				}
				final String str = key.toString();
				return super.get(str.toLowerCase());
			}

			@Override
			public Set<String> computeIfAbsent(final String key,
					final Function<? super String, ? extends Set<String>> mappingFunction) {
				return super.computeIfAbsent(key.toLowerCase(), mappingFunction);
			}
		}

		/**
		 * Builds a measurement for one file row: every column except the key column becomes a
		 * value named by headerRowData, and a one-column table gives a measurement with no values.
		 */
		private DefaultMeasurement createMeasurementByImportData(final int row, final String measurementID) {
			final DefaultMeasurement measurement = new DefaultMeasurement(measurementID);
			if (table.getColumnCount() > 1) {
				for (int column = 0; column < table.getColumnCount(); column++) {
					if (column == table.getSelectedColumn()) {
						continue;
					}
					final String valueStr = (String) table.getValueAt(row, column);
					float value = Float.NaN;
					// Empty, null and non-numeric cells stay NaN; strings that
					// NumberUtils.isCreatable accepts but Float.parseFloat rejects also stay NaN
					// through the catch.
					if (NumberUtils.isCreatable(valueStr)) {
						try {
							value = Float.parseFloat(valueStr);
						} catch (final NumberFormatException e) {
							// ignore. 空文字の場合、missing valueとする
						}
					}
					measurement.put(headerRowData[column], value);
				}
			}
			return measurement;
		}

		/**
		 * Scans every checked column of rawData for cells equal to id, after optional splitting,
		 * and returns the IDs of the matching rows; an empty rawData or empty id gives an empty
		 * set.
		 */
		private Set<String> getMeasurementID(final String id, final String separator, final boolean ignoreCase) {
			final Set<String> matchedIDSet = new HashSet<>();
			if (rawData.length == 0) {
				return matchedIDSet;
			}
			final int rawCount = rawData.length;
			final int columnCount = rawData[0].length;
			if (isEmptyString(id)) {
				return matchedIDSet;
			}
			final boolean useSeparator = !isEmptyString(separator);
			for (int column = 1; column < columnCount; column++) {
				for (final Object[] aRawData : rawData) {
					final Object value = aRawData[column];
					if (value != null) {
						final String str = value.toString();
						if (StringUtils.isEmpty(str)) {
							continue;
						}
						String[] values = new String[1];
						if (useSeparator) {
							values = trimStrings(StringUtils.split(str, separator));
						} else {
							values[0] = str.trim();
						}
						for (final String value1 : values) {
							final boolean isMatch = ignoreCase ? id.equalsIgnoreCase(value1) : id.equals(value1);
							if (isMatch) {
								matchedIDSet.add((String) aRawData[0]);
								break;
							}
						}
					}
				}
			}
			return matchedIDSet;
		}

		/**
		 * True for null or zero length only; a string of spaces counts as non-empty.
		 */
		private boolean isEmptyString(final String str) {
			return str == null || str.length() == 0;
		}

		/**
		 * Asks for a save location named after the imported file, then adds one measurement per
		 * matched ID to a new list placed under the parent node of the chosen path.
		 */
		private void doSaveList() {
			final SubioPlatform subioPlatform = SubioPlatform.getInstance();
			final MeasurementListChooser chooser = new MeasurementListChooser(
					(ISeries) subioPlatform.getSeriesManager().getSelectedElement());
			chooser.setName(defaultListName(new File(fileField.getText())));
			// Any result other than 0 from the chooser is treated as cancel and nothing is saved.
			if (0 != chooser.showSaveDialog(window)) {
				return;
			}

			final TreePath path = chooser.getSelectedPath();
			if (path == null) {
				return;
			}
			final DefaultMeasurementList measurementList = new DefaultMeasurementList();
			// The last path component names the list, while its parent path's last component is
			// the tree node it is added under.
			measurementList.setName(path.getLastPathComponent().toString());
			// An ID matched by a single file row is added as built; an ID matched by several rows
			// is replaced by their average.
			matchedMeasurementMap.keySet().forEach(key -> {
				final List<IMeasurement> list = matchedMeasurementMap.get(key);
				if (list.size() == 1) {
					measurementList.add(list.get(0));
				} else {
					measurementList.add(getAveragedMeasurement(list));
				}
			});
			final ISeries series = (ISeries) subioPlatform.getSeriesManager().getSelectedElement();
			series.add(measurementList, (SeriesItemTreeNode) path.getParentPath().getLastPathComponent());
		}

		/**
		 * Averages each value key across the given measurements and keeps the first measurement's
		 * ID, e.g. values 2.0 and 4.0 under "Value1" give 3.0; a NaN in any measurement makes that
		 * average NaN.
		 */
		private DefaultMeasurement getAveragedMeasurement(final List<IMeasurement> list) {
			// The key names are the header names minus the key column, so the array is one shorter
			// than headerRowData.
			final String[] keyNames = new String[headerRowData.length - 1];
			int index = 0;
			for (int i = 0; i < table.getColumnCount(); i++) {
				if (i == table.getSelectedColumn()) {
					continue;
				}
				keyNames[index] = headerRowData[i];
				index++;
			}

			int count = 0;
			final float[] values = new float[keyNames.length];
			for (final IMeasurement m : list) {
				for (int i = 0; i < keyNames.length; i++) {
					// Every measurement in the list was built by createMeasurementByImportData,
					// which puts a value under each of these names, so the get finds a Float for
					// each.
					values[i] += (Float) m.get(keyNames[i]);
				}
				count++;
			}
			final DefaultMeasurement result = new DefaultMeasurement(list.get(0).getID());
			for (int i = 0; i < keyNames.length; i++) {
				result.put(keyNames[i], values[i] / count);
			}
			return result;
		}

		/**
		 * Only an approved choice updates the file field and loads the file; cancelling leaves the
		 * current table untouched.
		 */
		private void doSelectFile() {
			final AdvancedFileChooser fileChooser = new AdvancedFileChooser();
			fileChooser.addChoosableFileFilter(createInputFileFilter());
			final int selected = fileChooser.showOpenDialog(this);
			if (selected == JFileChooser.APPROVE_OPTION) {
				final File selectedFile = fileChooser.getSelectedFile();
				fileField.setText(selectedFile.getPath());
				doLoadFile(selectedFile);
			}
		}

		/**
		 * Loads a file into the table: checks it, reads it, pads short rows to the widest row,
		 * installs a new read-only model with blank column headers, then selects cell (0,0) as the
		 * default header row and key column.
		 */
		private void doLoadFile(final File file) {
			List<String[]> tableList;
			int maxColumn = 0;
			try {
				if (!checkBeforeReadFile(file)) {
					LOGGER.log(Level.SEVERE, "The application cannot find the specified file.");
					JOptionPane.showMessageDialog(this, "The application cannot open the specified file.");
					return;
				}

				tableList = readImportData(file);
				// The widest row sets the column count, e.g. rows of 3, 5 and 4 cells give 5
				// columns.
				maxColumn = tableList.stream().mapToInt(row -> row.length).max().orElse(0);
			} catch (final IOException ex) {
				LOGGER.log(Level.SEVERE, "The application cannot read the specified file.", ex);
				JOptionPane.showMessageDialog(this, "The application cannot read the specified file. "
						+ "If it is gzip-compressed, check that the file is complete and valid.");
				return;
			}

			if (tableList.size() <= 0) {
				LOGGER.log(Level.SEVERE, "No valid data found in the specified file.");
				JOptionPane.showMessageDialog(this, "No valid data found in the specified file.");
				return;
			}

			// Column headers are blank because the header names come from whichever table row the
			// user selects, not from the model.
			final String[] headers = new String[maxColumn];
			Arrays.fill(headers, "");

			final int columnSize = maxColumn;
			final int rowSize = tableList.size();

			final String[][] importData = tableList.toArray(new String[0][0]);
			final Object[][] tableData = new Object[rowSize][columnSize];
			for (int row = 0; row < rowSize; row++) {
				for (int column = 0; column < columnSize; column++) {
					Object value = null;
					try {
						// Indexing past a short row throws, which is caught so the padded cells
						// stay null; makeHeaderRowData later names a null header cell like an
						// empty one.
						value = importData[row][column];
					} catch (final Exception e) {
						// ignore. 空文字の場合、missing valueとする
					}
					tableData[row][column] = value;
				}
			}

			// Replacing the model and then selecting (0,0) fires the selection listeners, which
			// rebuild headerRowData from row 0 and disable Import.
			table.setModel(new DefaultTableModel(tableData, headers));
			table.setColumnSelectionInterval(0, 0);
			table.setRowSelectionInterval(0, 0);

			table.repaint();

			clearMatched();
			updateView();
			changSearchEnable();
		}

		/**
		 * Trims each element in place and returns the same array.
		 */
		private String[] trimStrings(final String[] strings) {
			for (int i = 0; i < strings.length; i++) {
				strings[i] = strings[i].trim();
			}
			return strings;
		}

		/**
		 * Enables Search only when a table cell is selected and at least one platform column is
		 * checked.
		 */
		private void changSearchEnable() {
			if (table.getSelectedRow() >= 0 && table.getSelectedColumn() >= 0 && columnList.getSelectedValuesList().size() > 0) {
				searchButton.setEnabled(true);
			} else {
				searchButton.setEnabled(false);
			}
		}

		/**
		 * Copies the header row's cells as names, then fills each empty or null name with the
		 * first unused "ValueN", e.g. ["ID", "", "Value1", ""] becomes ["ID", "Value2", "Value1",
		 * "Value3"].
		 */
		private void makeHeaderRowData() {
			headerRowData = new String[table.getColumnCount()];
			final int selectedRow = table.getSelectedRow();
			if (selectedRow < 0) {
				return;
			}
			for (int i = 0, n = headerRowData.length; i < n; i++) {
				headerRowData[i] = (String) table.getValueAt(selectedRow, i);
			}
			// Seeding the set with the existing names makes generated names skip any "ValueN"
			// already present in the row, keeping names unique for the measurement keys.
			Set<String> nameCheckSet = new HashSet<>(Arrays.asList(headerRowData));
			int nameIndex = 1;
			for (int i = 0, n = headerRowData.length; i < n; i++) {
				if (!StringUtils.isEmpty(headerRowData[i])) {
					continue;
				}
				String newName;
				do {
					newName = String.format("Value%1$d", nameIndex);
					nameIndex++;
				} while (nameCheckSet.contains(newName));
				headerRowData[i] = newName;
				nameCheckSet.add(newName);
			}
		}

		/**
		 * Accepts a drop of exactly one regular file onto the file field, writes its path into the
		 * field and loads it; any other drop is refused.
		 */
		private class FileDropHandler extends TransferHandler {
			@Override
			public boolean canImport(final TransferSupport support) {
				return support.isDrop() && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(final TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}
				final Transferable t = support.getTransferable();
				try {
					final Object data = t.getTransferData(DataFlavor.javaFileListFlavor);
					@SuppressWarnings("unchecked")
					final List<File> fileList = (List<File>) data;
					// Drops of several files or of a directory are refused, since only one file
					// can be shown in the table.
					if (fileList.size() != 1) {
						return false;
					}
					if (!fileList.get(0).isFile()) {
						return false;
					}
					final Component comp = support.getComponent();
					if (!(comp instanceof JTextField)) {
						return false;
					}
					final File file = fileList.get(0);
					fileField.setText(file.getPath());
					doLoadFile(file);
					return true;
				} catch (UnsupportedFlavorException | IOException e) {
					return false;
				}
			}
		}

		/**
		 * Pressing Enter in the file field loads whatever path it holds, with the same checks and
		 * error messages as the other load paths.
		 */
		private class FileNameTextFieldActionHandler implements ActionListener {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final File file = new File(fileField.getText());
				doLoadFile(file);
			}
		}
	}
}
