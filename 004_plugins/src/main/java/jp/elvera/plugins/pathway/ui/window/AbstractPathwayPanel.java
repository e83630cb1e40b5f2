/*
 * Wizard step panel that previews a tab-split text file in a table and lets the user choose a
 * header row and a key, X and Y column, then turns the rows below the header into CoordinateData.
 * A path reaches loadFile from the browse button, from Enter in the file field or from a file
 * drop; loadFile checks the path and hands it to FileLoadWorker, which fills the table, spinner
 * and combo models off the event thread. The spinner, table selection and combo listeners keep the
 * header row, the table selection and the combo choices in step. They are removed with
 * unbindListeners while the worker swaps models and added again with bindListeners afterwards. The
 * helper classes reach the package-private component fields directly, so these fields are the
 * state they share.
 */
package jp.elvera.plugins.pathway.ui.window;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

import jp.elvera.framework.ui.DefaultTable;

import org.apache.commons.lang.StringUtils;

/**
 * As an import step the panel is always ready and optional, and it counts as complete only while
 * every one of the three column boxes has a selection.
 */
abstract class AbstractPathwayPanel extends JPanel implements ImportStep {
	
	/**
	 * Also serves as the parent Component for the file chooser and the mouse interceptor, which
	 * cast it, and receives validateActions calls whenever the choices change.
	 */
	final PathwayWizardContext context;
	
	JTextField fileField;
	
	JTable table;
	
	JSpinner rowSpinner;
	
	JComboBox keyColumnBox;
	
	JComboBox xColumnBox;
	
	JComboBox yColumnBox;
	
	JScrollPane scrollPane;
	
	/**
	 * These listener fields are created once, on the first bind, and then reused, so
	 * unbindListeners removes exactly the instances that bindListeners added.
	 */
	private ChangeListener spinnerListener;
	
	private ListSelectionListener selectionListener;
	
	private ActionListener comboListener;
	
	/**
	 * initLayout runs from here and calls the abstract getFileLabel, so a subclass must return its
	 * label without relying on its own fields, which are not yet set.
	 */
	public AbstractPathwayPanel(final PathwayWizardContext context) {
		this.context = context;
		// Layout the panel
		initLayout();
	}
	
	/**
	 * The file field, browse button and table are left enabled, so the user can always pick a new
	 * file even while the column selectors are disabled.
	 */
	@Override
	public void setEnabled(final boolean value) {
		super.setEnabled(value);
		rowSpinner.setEnabled(value);
		keyColumnBox.setEnabled(value);
		xColumnBox.setEnabled(value);
		yColumnBox.setEnabled(value);
		return;
	}
	
	/**
	 * A selected index of -1 means the box has no selection; a box shows this before any file
	 * loads and after any cleared selection.
	 */
	@Override
	public boolean isComplete() {
		if (keyColumnBox.getSelectedIndex() < 0) return false;
		if (xColumnBox.getSelectedIndex() < 0) return false;
		if (yColumnBox.getSelectedIndex() < 0) return false;
		return true;
	}
	
	@Override
	public boolean isReady() {
		return true;
	}
	
	@Override
	public boolean isIncomplete() {
		return !isComplete();
	}
	
	@Override
	public boolean isOptional() {
		return true;
	}
	
	@Override
	public PathwayWizardContext getContext() {
		return context;
	}
	
	/**
	 * Builds one CoordinateData per distinct key from the rows after the header. Keys map into a
	 * LinkedHashMap, so a repeated key keeps the position where it first appeared but takes the
	 * later row's values: keys A, B, A give two entries in the order A, B, with A holding the
	 * third row's X and Y.
	 */
	public CoordinateData[] getMappings() {
		Map<String, CoordinateData> map = new LinkedHashMap<String, CoordinateData>();
		
		// The spinner holds a 1-based header row number, which read as a 0-based index is already
		// the first data row: a value of 1 means the header is table row 0 and the loop starts at
		// row 1.
		int rowIndex = (Integer) rowSpinner.getValue();
		int keyColumn = keyColumnBox.getSelectedIndex();
		int xColumn = xColumnBox.getSelectedIndex();
		int yColumn = yColumnBox.getSelectedIndex();
		
		int maxRows = table.getRowCount();
		
		for (int i = rowIndex; i < maxRows; ++i) {
			// Cells are read as Strings because the table model is filled with the String arrays
			// that FileLoadWorker parses.
			String key = (String) table.getValueAt(i, keyColumn);
			
			CoordinateData data = new CoordinateData(
				key,
				(String) table.getValueAt(i, xColumn),
				(String) table.getValueAt(i, yColumn));
			
			map.put(key, data);
		}
		
		return map.values().toArray(new CoordinateData[0]);
	}
	
	protected abstract String getFileLabel();
	
	/**
	 * Builds the components, wires them with SpringLayout constraints, derives the panel's
	 * preferred size from the content springs and finally binds the listeners.
	 */
	private void initLayout() {
		SpringLayout layout = new SpringLayout();
		setLayout(layout);
		
		JLabel fileLabel = new JLabel(getFileLabel());
		add(fileLabel);
		
		fileField = new JTextField();
		add(fileField);
		
		JButton browseButton = new JButton(new BrowseAction(this));
		add(browseButton);
		
		scrollPane = new JScrollPane();
		add(scrollPane);
		scrollPane.setPreferredSize(new Dimension(200, 200));
		
		table = new DefaultTable();
		scrollPane.setViewportView(table);
		// Single selection gives exactly one lead row, which RowSelectionListener maps to the
		// header row number.
		table.setCellEditor(null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JLabel rowLabel = new JLabel("Column header row number:");
		add(rowLabel);
		
		rowSpinner = new JSpinner();
		add(rowSpinner);
		
		JLabel keyLabel = new JLabel("Key column:");
		add(keyLabel);
		
		keyColumnBox = new JComboBox();
		add(keyColumnBox);
		
		JLabel xLabel = new JLabel("X coordinate column:");
		add(xLabel);
		
		xColumnBox = new JComboBox();
		add(xColumnBox);
		
		JLabel yLabel = new JLabel("Y coordinate column:");
		add(yLabel);
		
		yColumnBox = new JComboBox();
		add(yColumnBox);
		
		// Set up enable/disable status of components.
		setEnabled(false);
		
		// Place components.
		// File label
		layout.putConstraint(SpringLayout.NORTH, fileLabel, 5, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.WEST, fileLabel, 5, SpringLayout.WEST, this);
		// The label spans the full width, with 5-pixel insets on both sides.
		layout.putConstraint(SpringLayout.EAST, fileLabel, -5, SpringLayout.EAST, this);
		
		// File field
		layout.putConstraint(SpringLayout.NORTH, fileField, 5, SpringLayout.SOUTH, fileLabel);
		layout.putConstraint(SpringLayout.WEST, fileField, 5, SpringLayout.WEST, this);
		// Anchoring the field's east edge to the button's west edge lets the field stretch while
		// the button stays pinned to the right.
		layout.putConstraint(SpringLayout.EAST, fileField, 0, SpringLayout.WEST, browseButton);
		
		// Browse button
		layout.putConstraint(SpringLayout.BASELINE, browseButton, 0, SpringLayout.BASELINE, fileField);
		layout.putConstraint(SpringLayout.EAST, browseButton, -5, SpringLayout.EAST, this);
		
		// Scroll pane
		layout.putConstraint(SpringLayout.NORTH, scrollPane, 5, SpringLayout.SOUTH, fileField);
		// The preview fills the full width with no inset, unlike the rows above and below it.
		layout.putConstraint(SpringLayout.WEST, scrollPane, 0, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.EAST, scrollPane, 0, SpringLayout.EAST, this);
		
		// Row label
		layout.putConstraint(SpringLayout.NORTH, rowSpinner, 5, SpringLayout.SOUTH, scrollPane);
		layout.putConstraint(SpringLayout.WEST, rowSpinner, 5, SpringLayout.EAST, rowLabel);
		
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, rowLabel, 0, SpringLayout.VERTICAL_CENTER, rowSpinner);
		layout.putConstraint(SpringLayout.WEST, rowLabel, 5, SpringLayout.WEST, this);
		
		// Key column box
		layout.putConstraint(SpringLayout.NORTH, keyColumnBox, 2, SpringLayout.SOUTH, rowSpinner);
		// Each box shares the spinner's west edge, so all the controls start in one column just
		// after rowLabel; this is why contentWidth measures every control row against rowLabel.
		layout.putConstraint(SpringLayout.WEST, keyColumnBox, 0, SpringLayout.WEST, rowSpinner);
		layout.putConstraint(SpringLayout.EAST, keyColumnBox, -5, SpringLayout.EAST, this);
		
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, keyLabel, 0, SpringLayout.VERTICAL_CENTER, keyColumnBox);
		layout.putConstraint(SpringLayout.WEST, keyLabel, 5, SpringLayout.WEST, this);
		
		// X column box
		layout.putConstraint(SpringLayout.NORTH, xColumnBox, 2, SpringLayout.SOUTH, keyColumnBox);
		layout.putConstraint(SpringLayout.WEST, xColumnBox, 0, SpringLayout.WEST, rowSpinner);
		layout.putConstraint(SpringLayout.EAST, xColumnBox, -5, SpringLayout.EAST, this);
		
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, xLabel, 0, SpringLayout.VERTICAL_CENTER, xColumnBox);
		layout.putConstraint(SpringLayout.WEST, xLabel, 5, SpringLayout.WEST, this);
		
		// Y column box
		layout.putConstraint(SpringLayout.NORTH, yColumnBox, 2, SpringLayout.SOUTH, xColumnBox);
		layout.putConstraint(SpringLayout.WEST, yColumnBox, 0, SpringLayout.WEST, rowSpinner);
		layout.putConstraint(SpringLayout.EAST, yColumnBox, -5, SpringLayout.EAST, this);
		
		layout.putConstraint(SpringLayout.VERTICAL_CENTER, yLabel, 0, SpringLayout.VERTICAL_CENTER, yColumnBox);
		layout.putConstraint(SpringLayout.WEST, yLabel, 5, SpringLayout.WEST, this);
		
		// Set panel size.
		Spring contentHeight =
			Spring.sum(
				Spring.sum(
					Spring.sum(
						Spring.sum(
							Spring.sum(
								Spring.sum(
									Spring.sum(
										Spring.sum(
											Spring.sum( // Top margin and file label
												Spring.constant(5),
												Spring.height(fileLabel)),
											Spring.constant(5)), // Fixed margin
										Spring.max( // File text field
											Spring.height(fileField),
											Spring.height(browseButton))),
									Spring.constant(5)), // Fixed margin
								Spring.height(scrollPane)),
							Spring.constant(5)), // Fixed margin
						Spring.max( // Row spinner
							Spring.height(rowLabel),
							Spring.height(rowSpinner))),
					Spring.constant(2)), // Fixed margin
				Spring.max( // Key box
					Spring.height(keyLabel),
					Spring.height(keyColumnBox)));
		// The height adds, from top to bottom: 5, the file label, 5, the taller of field and
		// button, 5, the scroll pane, 5, then each selector row as the taller of label and
		// control, with 2 between rows; no bottom margin is added.
		contentHeight =
			Spring.sum(
				Spring.sum(contentHeight, Spring.constant(2)), // Fixed margin
				Spring.max( // X box
					Spring.height(xLabel),
					Spring.height(xColumnBox)));
		contentHeight =
			Spring.sum(
				Spring.sum(contentHeight, Spring.constant(2)), // Fixed margin
				Spring.max( // Y box
					Spring.height(yLabel),
					Spring.height(yColumnBox)));
		
		// The width is the widest of the label plus 10 and, for the spinner and each combo box,
		// rowLabel's width plus 5 plus the control's width.
		Spring contentWidth =
			Spring.max(
				Spring.max(
					Spring.max(
						Spring.max(
							Spring.sum( // File label
								Spring.width(fileLabel),
								Spring.constant(10)),
							Spring.sum( // Row start spinner
								Spring.sum(
									Spring.width(rowLabel),
									Spring.constant(5)), // Spinner margin
								Spring.width(rowSpinner))),
						Spring.sum( // Key column box
							Spring.sum(
								Spring.width(rowLabel),
								Spring.constant(5)), // Combo margin
							Spring.width(keyColumnBox))),
					Spring.sum( // X column box
						Spring.sum(
							Spring.width(rowLabel),
							Spring.constant(5)), // Combo margin
						Spring.width(xColumnBox))),
				Spring.sum( // Y column box
					Spring.sum(
						Spring.width(rowLabel),
						Spring.constant(5)), // Combo margin
					Spring.width(yColumnBox)));
		
		// Tying the panel's own EAST, SOUTH, WIDTH and HEIGHT to the content springs makes
		// SpringLayout report the content size as the panel's preferred size.
		SpringLayout.Constraints parentConstraints = layout.getConstraints(this);
		parentConstraints.setConstraint(SpringLayout.EAST, contentWidth);
		parentConstraints.setConstraint(SpringLayout.SOUTH, contentHeight);
		
		parentConstraints.setConstraint(SpringLayout.WIDTH, contentWidth);
		parentConstraints.setConstraint(SpringLayout.HEIGHT, contentHeight);
		
		// Bind listeners.
		bindListeners();
		
		return;
	}
	
	/**
	 * Called at the end of layout and again after every file load; the three shared listeners are
	 * created on the first call only.
	 */
	final void bindListeners() {
		if (spinnerListener == null)
			spinnerListener = new RowSpinnerListener(this);
		rowSpinner.addChangeListener(spinnerListener);
		
		if (selectionListener == null)
			selectionListener = new RowSelectionListener(this);
		table.getSelectionModel().addListSelectionListener(selectionListener);
		
		if (comboListener == null)
			comboListener = new ValidateActionsListener(this);
		keyColumnBox.addActionListener(comboListener);
		xColumnBox.addActionListener(comboListener);
		yColumnBox.addActionListener(comboListener);
		
		fileField.addActionListener(new LoadFileListener(this));
		fileField.setTransferHandler(new FileDropHandler(this));
		return;
	}
	
	/**
	 * Only the spinner, selection and combo listeners are removed here; the file field's listener
	 * and drop handler stay in place.
	 */
	final void unbindListeners() {
		// Remove current listener to prevent unexpected result.
		rowSpinner.removeChangeListener(spinnerListener);
		table.getSelectionModel().removeListSelectionListener(selectionListener);
		keyColumnBox.removeActionListener(comboListener);
		xColumnBox.removeActionListener(comboListener);
		yColumnBox.removeActionListener(comboListener);
		return;
	}
	
	/**
	 * An empty path, or one that is not an existing regular file, only disables the selectors and
	 * keeps the current preview; a valid path starts a background load.
	 */
	final void loadFile() {
		String filename = fileField.getText();
		if (StringUtils.isEmpty(filename)) {
			setEnabled(false);
			return;
		}
		
		File file = new File(filename);
		if (file.exists() == false || file.isFile() == false) {
			setEnabled(false);
			return;
		}
		
		new FileLoadWorker(this, file).execute();
		return;
	}
	
}
