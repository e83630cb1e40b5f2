/*
 * Builds the step of a sample import where the user describes the layout of a data file. The first
 * selected file is previewed in a table. The user picks a header row and first data row with
 * spinners or a double-click, maps file columns to fields with combo boxes, and chooses number
 * separators. Named formats can be loaded, saved or overwritten. Almost every control change ends
 * in validateFormat, which reports validity to registered ValidationListeners and toggles Save and
 * Overwrite. resetView must run after construction to load the preview, the format list and a
 * starting selection; getSelectedFormat reads the controls into a new FormatModel.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import jp.elvera.framework.math.NumberSeparator;
import jp.elvera.model.FormatModel;
import jp.elvera.ui.component.ComponentUtilities;
import jp.elvera.ui.component.UnEditableTableModel;
import jp.elvera.ui.datamanager.windows.ImportSamplesFacade;
import jp.elvera.ui.datamanager.windows.ManageFormatWindow;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Panel to set sample data format
 *
 */
@SuppressWarnings("serial")
public class SelectFormatPanel extends JPanel {

	// Initial setting of the index of the combo box
	// Because index 0 is a blank entry
	private static final int DEFAULT_MEASUREMENT_ID_COMBO_BOX_INDEX = 1;
	/**
	 * Index 2 points at the second file column, because index 0 of every column combo is the blank
	 * entry.
	 */
	private static final int DEFAULT_CH1_RAW_SIGNAL_COMBO_BOX_INDEX = 2;

	// Logger
	private static final Logger LOGGER = Logger.getLogger(SelectFormatPanel.class
			.getName());

	// Executor
	private ImportSampleExecutor executor;

	// Listener for validation
	private Set<ValidationListener> listeners = new HashSet<>();

	// Component
	private JComboBox<FormatModel> formatComboBox;
	/**
	 * Preview of the raw file. Its row and column indexes are 0-based, while spinner values and
	 * combo indexes are 1-based, so the code subtracts 1 when mapping between them.
	 */
	private JTable dataTable;
	/**
	 * A value of 0 means the file has no header row; a positive value is the 1-based table row
	 * holding column names.
	 */
	private JSpinner headerRowSpinner;
	/**
	 * The 1-based first data row; its minimum is kept at header row + 1 by the header listener and
	 * by resetView.
	 */
	private JSpinner dataRowSpinner;
	/**
	 * Stacks the required column combos and the optional chromosome block.
	 */
	private JPanel selectByColumnNamePanel;
	private JComboBox<String> measurementIDComboBox;
	private JComboBox<String> ch1RawSignalComboBox;
	private JComboBox<String> ch1ReservedComboBox;
	private JComboBox<String> ch2RawSignalComboBox;
	private JComboBox<String> ch2ReservedComboBox;
	/**
	 * Holds the chromosome combos; resetView shows it only when a platform is being created.
	 */
	private JPanel optionalPanel;
	private JComboBox<String> chromComboBox;
	private JComboBox<String> chromStartComboBox;
	private JComboBox<String> chromEndComboBox;
	private JComboBox<String> strandComboBox;
	private JTextField formatNameField;
	private JButton manageButton;
	private JButton overwriteButton;
	private JButton saveButton;
	/**
	 * Every combo here shares the same item list built in setHeaderItems, so equal selected
	 * indexes mean the same file column. Index k (k > 0) means column k - 1 of the table.
	 */
	private JComboBox<String>[] columnCombos;
	/**
	 * Names of the formats currently listed, used to choose between enabling Save (new name) and
	 * Overwrite (existing name).
	 */
	private Set<String> formatNameSet = new HashSet<>();
	private JComboBox<String> decimalSeparatorComboBox;
	private JComboBox<String> groupingSeparatorComboBox;
	/**
	 * Ticked when the file has a header row; unticking forces the header spinner to 0.
	 */
	private JCheckBox headerRowCheckBox;
	/**
	 * When ticked, the chromosome combos are enabled and their selections are stored in a saved
	 * format.
	 */
	private JCheckBox setChromosomeCheckBox;

	// Preferred width of right panel
	private static final int RIGHT_PANEL_WIDTH = 210;

	/**
	 * Constructor
	 *
	 */
	SelectFormatPanel(ImportSampleExecutor executor) {
		this.executor = executor;
		initialize();
	}

	/**
	 * Initialize this panel
	 *
	 */
	private void initialize() {
		// Grid layout: row 0 holds the format chooser, row 1 holds the preview table beside the
		// column-selection column, and row 2 holds the number separators.
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		// Panel for set format
		JPanel selectFormatPanel = new JPanel();
		add(selectFormatPanel);
		selectFormatPanel.setLayout(new BoxLayout(selectFormatPanel,
				BoxLayout.X_AXIS));

		selectFormatPanel.add(new JLabel("Format:"));
		formatComboBox = new JComboBox<>();
		// Selecting a saved format copies all of its settings into the controls.
		formatComboBox.addItemListener(new FormatSelectionChangeListener());
		selectFormatPanel.add(formatComboBox);

		selectFormatPanel.add(Box.createHorizontalStrut(2));

		manageButton = new JButton("Manage Format");
		manageButton.addActionListener(new ManagePlatformButtonListener());
		selectFormatPanel.add(manageButton);
		selectFormatPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		// Panel for display sample data
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		add(tablePanel);

		// Table of Loaded data
		tablePanel.setLayout(new BorderLayout());
		dataTable = new JTable();
		dataTable.setDefaultRenderer(Object.class, new ColoredTableCellRenderer());
		// Keeps natural column widths so a wide file scrolls horizontally instead of squeezing
		// every column.
		dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JTableHeader header = dataTable.getTableHeader();
		// Forcing every header size to zero height hides the column header; the columns only carry
		// blank names from setTableData.
		header.setResizingAllowed(false);
		header.setMaximumSize(new Dimension(header.getMaximumSize().width, 0));
		header.setMinimumSize(new Dimension(header.getMinimumSize().width, 0));
		header.setPreferredSize(new Dimension(header.getPreferredSize().width, 0));
		tablePanel.add(new JScrollPane(dataTable));

		// Panel for selecting rows and columns
		JPanel selectColumnPanel = new JPanel();
		selectColumnPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		add(selectColumnPanel);
		selectColumnPanel
				.setLayout(new BoxLayout(selectColumnPanel, BoxLayout.Y_AXIS));

		JPanel rowSelectionPanel = new JPanel();
		selectColumnPanel.add(rowSelectionPanel);
		GroupLayout groupLayout = new GroupLayout(rowSelectionPanel);
		rowSelectionPanel.setLayout(groupLayout);

		// Created here rather than beside the other listeners because
		// HeaderRowCheckBoxChangeListener reads its state when constructed in installListeners.
		headerRowCheckBox = new JCheckBox("", true);

		JLabel headerRowLabel = new JLabel("Header Row:");
		rowSelectionPanel.add(headerRowLabel);
		headerRowSpinner = new JSpinner();
		rowSelectionPanel.add(headerRowSpinner);

		JLabel dataRowLabel = new JLabel("Data Row:");
		rowSelectionPanel.add(dataRowLabel);
		dataRowSpinner = new JSpinner();
		rowSelectionPanel.add(dataRowSpinner);

		GroupLayout.SequentialGroup hGroup = groupLayout.createSequentialGroup();
		hGroup.addGroup(groupLayout.createParallelGroup().addComponent(
				headerRowCheckBox));
		hGroup.addGroup(groupLayout.createParallelGroup(
				GroupLayout.Alignment.TRAILING).addComponent(headerRowLabel)
						.addComponent(dataRowLabel));
		hGroup.addGroup(groupLayout.createParallelGroup().addComponent(
				headerRowSpinner).addComponent(dataRowSpinner));
		groupLayout.setHorizontalGroup(hGroup);

		GroupLayout.SequentialGroup vGroup = groupLayout.createSequentialGroup();
		vGroup.addGroup(groupLayout.createParallelGroup(
				GroupLayout.Alignment.CENTER).addComponent(headerRowCheckBox)
						.addComponent(headerRowLabel).addComponent(headerRowSpinner));
		vGroup.addGap(2, 2, 2);
		vGroup.addGroup(groupLayout.createParallelGroup(
				GroupLayout.Alignment.CENTER).addComponent(dataRowLabel)
						.addComponent(dataRowSpinner));
		groupLayout.setVerticalGroup(vGroup);

		selectByColumnNamePanel = new JPanel();
		selectColumnPanel.add(selectByColumnNamePanel);
		selectByColumnNamePanel.setLayout(new BoxLayout(selectByColumnNamePanel,
				BoxLayout.Y_AXIS));

		JPanel basicPanel = new JPanel();
		basicPanel.setLayout(new BoxLayout(basicPanel, BoxLayout.Y_AXIS));
		selectByColumnNamePanel.add(basicPanel);

		basicPanel.add(new JLabel("Measurement ID:"));
		measurementIDComboBox = new JComboBox<>();
		basicPanel.add(measurementIDComboBox);

		basicPanel.add(Box.createVerticalStrut(5));
		basicPanel.add(new SeparatorPanel());
		basicPanel.add(Box.createVerticalStrut(5));

		basicPanel.add(new JLabel("Ch1 Raw Signal:"));
		ch1RawSignalComboBox = new JComboBox<>();
		basicPanel.add(ch1RawSignalComboBox);

		basicPanel.add(new JLabel("Ch1 Reserved:"));
		ch1ReservedComboBox = new JComboBox<>();
		basicPanel.add(ch1ReservedComboBox);

		basicPanel.add(new JLabel("Ch2 Raw Signal:"));
		ch2RawSignalComboBox = new JComboBox<>();
		basicPanel.add(ch2RawSignalComboBox);

		basicPanel.add(new JLabel("Ch2 Reserved:"));
		ch2ReservedComboBox = new JComboBox<>();
		basicPanel.add(ch2ReservedComboBox);

		// BoxLayout aligns children by alignmentX, so all labels and combos are set to left
		// alignment to line up.
		for (Component comp : basicPanel.getComponents()) {
			((JComponent) comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		// Caps the block at its preferred size so the vertical BoxLayout does not stretch the
		// combos when extra height is available.
		basicPanel.setMaximumSize(new Dimension(basicPanel.getPreferredSize().width,
				basicPanel.getPreferredSize().height));

		optionalPanel = new JPanel();
		optionalPanel.setLayout(new BoxLayout(optionalPanel, BoxLayout.Y_AXIS));
		selectByColumnNamePanel.add(optionalPanel);

		optionalPanel.add(Box.createVerticalStrut(5));
		optionalPanel.add(new SeparatorPanel());
		optionalPanel.add(Box.createVerticalStrut(5));

		setChromosomeCheckBox = new JCheckBox("set chromosome columns");
		setChromosomeCheckBox.addChangeListener(new ChromOptionCheckBoxListener());
		optionalPanel.add(setChromosomeCheckBox);

		optionalPanel.add(new JLabel("Chrom:"));
		chromComboBox = new JComboBox<>();
		optionalPanel.add(chromComboBox);

		optionalPanel.add(new JLabel("Chrom Start:"));
		chromStartComboBox = new JComboBox<>();
		optionalPanel.add(chromStartComboBox);

		optionalPanel.add(new JLabel("Chrom End:"));
		chromEndComboBox = new JComboBox<>();
		optionalPanel.add(chromEndComboBox);

		optionalPanel.add(new JLabel("Strand:"));
		strandComboBox = new JComboBox<>();
		optionalPanel.add(strandComboBox);

		// The chromosome combos start disabled; ChromOptionCheckBoxListener enables them when the
		// check box is ticked.
		for (Component comp : optionalPanel.getComponents()) {
			((JComponent) comp).setAlignmentX(Component.LEFT_ALIGNMENT);
			if (comp instanceof JComboBox) {
				comp.setEnabled(false);
			}
		}
		optionalPanel.setMaximumSize(new Dimension(optionalPanel.getPreferredSize().width,
				optionalPanel.getPreferredSize().height));

		// Glue absorbs spare height so the save controls sit at the bottom of the right column.
		selectColumnPanel.add(Box.createVerticalGlue());

		JPanel savePanel = new JPanel();
		savePanel.setLayout(new BoxLayout(savePanel, BoxLayout.Y_AXIS));
		selectColumnPanel.add(savePanel);

		JPanel formatNamePanel = new JPanel();
		formatNamePanel.setLayout(new BoxLayout(formatNamePanel, BoxLayout.X_AXIS));
		savePanel.add(formatNamePanel);
		formatNamePanel.add(new JLabel("Format Name:"));
		formatNameField = new JTextField();
		formatNamePanel.add(formatNameField);
		formatNamePanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 3, 0));

		JPanel saveButtonPanel = new JPanel();
		saveButtonPanel.setLayout(new BoxLayout(saveButtonPanel, BoxLayout.X_AXIS));
		savePanel.add(saveButtonPanel);
		saveButtonPanel.add(Box.createHorizontalGlue());
		overwriteButton = new JButton("Overwrite");
		saveButtonPanel.add(overwriteButton);
		saveButton = new JButton("Save");
		saveButtonPanel.add(saveButton);

		savePanel.setMaximumSize(new Dimension(savePanel.getMaximumSize().width,
				savePanel.getPreferredSize().height));

		for (Component comp : selectColumnPanel.getComponents()) {
			((JComponent) comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}

		// Pins the right column to a fixed width at minimum, preferred and maximum size so the
		// table gets every change in width.
		selectColumnPanel.setMaximumSize(new Dimension(RIGHT_PANEL_WIDTH,
				selectColumnPanel.getMaximumSize().height));
		selectColumnPanel.setPreferredSize(new Dimension(RIGHT_PANEL_WIDTH,
				selectColumnPanel.getPreferredSize().height));
		selectColumnPanel.setMinimumSize(new Dimension(RIGHT_PANEL_WIDTH,
				selectColumnPanel.getMinimumSize().height));

		// Panel for Settings of the number separator
		JPanel separatorPanel = new JPanel();
		separatorPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		separatorPanel
				.setLayout(new BoxLayout(separatorPanel, BoxLayout.X_AXIS));
		add(separatorPanel);

		// Label for Settings of the number separator
		separatorPanel.add(new JLabel("Number Separators:  "));

		separatorPanel.add(new JLabel("Thousands:"));

		groupingSeparatorComboBox = new JComboBox<>(
				NumberSeparator.GROUPING_SEPARATOR_OPTIONS);
		// Wraps the look-and-feel renderer so the space option shows as a word instead of an
		// invisible blank.
		groupingSeparatorComboBox.setRenderer(new GroupingSeparatorComboBoxRenderer(
				groupingSeparatorComboBox.getRenderer()));
		separatorPanel.add(groupingSeparatorComboBox);
		// Items are strings, so the default option is converted with String.valueOf before
		// selecting it.
		groupingSeparatorComboBox
				.setSelectedItem(String
						.valueOf(NumberSeparator.getDefaultGroupingSepratorOption()));
		separatorPanel.add(new JLabel(" Decimal:"));

		decimalSeparatorComboBox = new JComboBox<>(NumberSeparator.DECIMAL_SEPARATOR_OPTIONS);
		separatorPanel.add(decimalSeparatorComboBox);
		decimalSeparatorComboBox
				.setSelectedItem(String
						.valueOf(NumberSeparator.getDefaultDecimalSepratorOption()));

		separatorPanel.setMaximumSize(new Dimension(separatorPanel.getMaximumSize().width,
				separatorPanel.getPreferredSize().height));

		// One constraints object is reused, and its fields persist between setConstraints calls.
		// Each block therefore only changes what differs; anchor and fill set here apply to all
		// four panels.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 0, 5, 0);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		layout.setConstraints(selectFormatPanel, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		// The table cell takes all extra width and height, so it grows with the dialog.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(tablePanel, gbc);

		// Zero horizontal weight keeps the right column at its pinned width while still filling
		// the full height of row 1.
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		layout.setConstraints(selectColumnPanel, gbc);

		selectColumnPanel.setMaximumSize(new Dimension(selectColumnPanel
				.getPreferredSize().width, selectColumnPanel.getMinimumSize().height));

		gbc.gridx = 0;
		gbc.gridy = 2;
		// The separator row takes no extra height; it keeps the last insets change and the
		// horizontal weight of 1.0 set for the table.
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 0, 5, 0);
		layout.setConstraints(separatorPanel, gbc);

		// Built only after every combo exists. installListeners relies on this array, so it must
		// be filled before that call.
		columnCombos = new JComboBox[] { measurementIDComboBox, ch1RawSignalComboBox,
				ch1ReservedComboBox, ch2RawSignalComboBox, ch2ReservedComboBox,
				chromComboBox, chromStartComboBox, chromEndComboBox, strandComboBox };
		initializeSpinners();
		installListeners();
	}

	/**
	 * Restore this panel
	 *
	 */
	void resetView() {
		// Clearing items first removes any column names left over from a previously previewed
		// file.
		for (JComboBox combo : columnCombos) {
			combo.removeAllItems();
		}
		// Moving the header value off any real row makes the later setValue a genuine change. The
		// header listener then fires and rebuilds the combos from the newly loaded table, even
		// when the new header value equals the old one.
		headerRowSpinner.setValue(-1);
		dataRowSpinner.setValue(0);
		// The table must be loaded before the header value is set below, because the header
		// listener reads column names from it.
		setTableData();
		// Also resets the format combo, which notifies the format listener and revalidates.
		setFormatItems();

		// Chromosome columns are only offered while a new platform is being created.
		optionalPanel.setVisible(executor.isCreatePlatform());

		FormatModel format = executor.getFormat();
		if (format != null) {
			int headerRow = format.getHeaderRow();
			headerRowSpinner.setValue(headerRow);
			((SpinnerNumberModel) dataRowSpinner.getModel()).setMinimum(headerRow + 1);
			dataRowSpinner.setValue(format.getDataRow());
			measurementIDComboBox.setSelectedItem(format.getMeasurementID());
			ch1RawSignalComboBox.setSelectedItem(format.getCh1RawSignal());
			ch1ReservedComboBox.setSelectedItem(format.getCh1Reserved());
			ch2RawSignalComboBox.setSelectedItem(format.getCh2RawSignal());
			ch2ReservedComboBox.setSelectedItem(format.getCh2Reserved());
			chromComboBox.setSelectedItem(format.getChrom());
			chromStartComboBox.setSelectedItem(format.getChromStart());
			chromEndComboBox.setSelectedItem(format.getChromEnd());
			strandComboBox.setSelectedItem(format.getStrand());
		} else {
			headerRowSpinner.setValue(1);
			((SpinnerNumberModel) dataRowSpinner.getModel()).setMinimum(2);
			dataRowSpinner.setValue(2);
		}

		// Reset setting of header row
		boolean headerRowSelectable = !executor.isUseMultiSampleInOneFile();
		headerRowCheckBox.setSelected(headerRowSelectable);
		headerRowCheckBox.setEnabled(headerRowSelectable);
	}

	/**
	 * Initialize spinners
	 *
	 */
	private void initializeSpinners() {
		JSpinner[] spinners = new JSpinner[] { headerRowSpinner, dataRowSpinner };
		for (JSpinner spinner : spinners) {
			// A fresh SpinnerNumberModel starts at 0 with no bounds until the minimum is set
			// below.
			SpinnerNumberModel model = new SpinnerNumberModel();
			spinner.setModel(model);
			spinner.setMaximumSize(new Dimension(70, 20));

			// Set a TextField as uneditable
			((JSpinner.NumberEditor) spinner.getEditor()).getTextField()
			.setEditable(false);

			// Set minimum value of spinner
			model.setMinimum(0);
		}
	}

	/**
	 * Install listeners
	 *
	 */
	private void installListeners() {
		headerRowSpinner.addChangeListener(new HeaderSpinnerChangeListener());
		dataRowSpinner.addChangeListener(new DataSpinnerChangeListener());
		// Each column combo gets its own listener instance; all of them validate, and some also
		// repaint or re-estimate separators.
		for (JComboBox combo : columnCombos) {
			combo.addItemListener(new ColumnChangeListener());
		}

		formatNameField.addKeyListener(new FormatNameKeyListener());
		headerRowCheckBox.addChangeListener(new HeaderRowCheckBoxChangeListener());

		// One listener serves both buttons. saveFormat itself decides between overwrite and create
		// by matching the name, so which button was pressed does not matter.
		ActionListener saveListener = new SaveFormatActionListener();
		saveButton.addActionListener(saveListener);
		overwriteButton.addActionListener(saveListener);

		// Double-clicking a table row sets the header and data rows from that row.
		dataTable.addMouseListener(new TableMouseListener());

		SeparatorComboListener separatorListener = new SeparatorComboListener();
		decimalSeparatorComboBox.addItemListener(separatorListener);
		groupingSeparatorComboBox.addItemListener(separatorListener);
	}

	/**
	 * The listener to a format selection box
	 *
	 */
	private class FormatSelectionChangeListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Item events arrive for both deselection and selection, so the listener reads the
			// current selection instead of the event item.
			JComboBox comboBox = (JComboBox) e.getSource();
			FormatModel format = (FormatModel) comboBox.getSelectedItem();
			// Null is the blank entry at index 0; choosing it leaves the controls as they are and
			// only revalidates.
			if (format != null) {
				// The header row is applied first because its listener rebuilds the column combos.
				// Column names are selected only afterwards; a name not among the new items leaves
				// that combo's selection unchanged.
				headerRowSpinner.setValue(format.getHeaderRow());
				dataRowSpinner.setValue(format.getDataRow());
				measurementIDComboBox.setSelectedItem(format.getMeasurementID());
				ch1RawSignalComboBox.setSelectedItem(format.getCh1RawSignal());
				ch1ReservedComboBox.setSelectedItem(format.getCh1Reserved());
				ch2RawSignalComboBox.setSelectedItem(format.getCh2RawSignal());
				ch2ReservedComboBox.setSelectedItem(format.getCh2Reserved());
				chromComboBox.setSelectedItem(format.getChrom());
				chromStartComboBox.setSelectedItem(format.getChromStart());
				chromEndComboBox.setSelectedItem(format.getChromEnd());
				strandComboBox.setSelectedItem(format.getStrand());

				// Change check box for chromosome
				JComboBox[] chromComboBoxes = new JComboBox[] { chromComboBox,
						chromStartComboBox, chromEndComboBox, strandComboBox };
				// The check box is ticked only if at least one chromosome combo ended on a real
				// column (index above 0), so a format without chromosome columns leaves it
				// unticked.
				setChromosomeCheckBox.setSelected(false);
				for (JComboBox chromComboBox : chromComboBoxes) {
					if (chromComboBox.getSelectedIndex() > 0) {
						setChromosomeCheckBox.setSelected(true);
						break;
					}
				}
			}
			validateFormat();
		}

	}

	/**
	 * Keeps the header spinner consistent with the header check box.
	 */
	private class HeaderRowCheckBoxChangeListener implements ChangeListener {

		/**
		 * Seeded from the box's state at construction, so the first real toggle is detected
		 * correctly.
		 */
		private boolean lastSelected = headerRowCheckBox.isSelected();

		@Override
		public void stateChanged(ChangeEvent e) {
			boolean selected = headerRowCheckBox.isSelected();
			// A ChangeListener on a check box also fires for arm, press and rollover changes;
			// acting only when the selection flips filters those out.
			if (selected == lastSelected) {
				return;
			}
			lastSelected = selected;
			// The spinner is usable only while a header row is declared.
			headerRowSpinner.setEnabled(selected);
			// Ticking with no header row assumes the header is on line 1; clearing sets 0,
			// meaning no header row. Either value fires HeaderSpinnerChangeListener.
			if (!selected) {
				headerRowSpinner.setValue(0);
			} else if (((Integer) headerRowSpinner.getValue()).intValue() == 0) {
				headerRowSpinner.setValue(1);
			}
		}

	}

	/**
	 * The listener to a header row spinner
	 *
	 */
	private class HeaderSpinnerChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			// Nothing to do before setTableData has loaded a file.
			if (dataTable.getColumnCount() <= 0 || dataTable.getRowCount() <= 0) {
				return;
			}

			int row = (Integer) ((SpinnerNumberModel) headerRowSpinner.getModel())
					.getNumber();

			// Adjust minimum value of data row spinner
			int dataRowMin = row + 1;
			if (((Integer) dataRowSpinner.getValue()).intValue() < dataRowMin) {
				dataRowSpinner.setValue(dataRowMin);
			}
			((SpinnerNumberModel) dataRowSpinner.getModel()).setMinimum(dataRowMin);

			// Rebuilding the combos resets every column mapping to the defaults chosen in
			// setHeaderItems.
			setHeaderItems(row);

			// Keeps the check box in step with the spinner. Because the check box listener ignores
			// unchanged states and setting an equal spinner value fires nothing, the two listeners
			// do not loop.
			headerRowCheckBox.setSelected(row != 0);

			dataTable.repaint();
			validateFormat();
		}

		/**
		 * Change items in combo boxes of columns
		 *
		 */
		private void setHeaderItems(int row) {

			// Get header
			String[] headers = new String[dataTable.getColumnCount() + 1];
			// Slot 0 stays null as the blank entry, so the array has one more slot than there are
			// table columns.
			if (row > 0) {
				for (int col = 0; col < headers.length - 1; col++) {
					String value = (String) dataTable.getValueAt(row - 1, col);
					// A null cell ends the header list. Example: with 5 columns and a null third
					// cell on the header row, headers shrinks to length 3, holding the blank entry
					// plus two names.
					if (value == null) {
						headers = Arrays.copyOfRange(headers, 0, col + 1);
						break;
					} else {
						headers[col + 1] = value;
					}
				}
			} else {
				// Without a header row, columns are offered by their 1-based position as text, "1"
				// to "n".
				for (int col = 1; col < headers.length; col++) {
					headers[col] = String.valueOf(col);
				}
			}

			// Set header to combo boxes
			for (JComboBox<String> combo : columnCombos) {
				// Each combo needs its own model because a DefaultComboBoxModel stores the
				// selection; a shared model would make all combos select the same item.
				combo.setModel(new DefaultComboBoxModel<String>(headers));
			}

			// Select default column
			int maxIndex = headers.length - 1;
			measurementIDComboBox.setSelectedIndex(Math.min(
					DEFAULT_MEASUREMENT_ID_COMBO_BOX_INDEX, maxIndex));
			ch1RawSignalComboBox.setSelectedIndex(Math.min(
					DEFAULT_CH1_RAW_SIGNAL_COMBO_BOX_INDEX, maxIndex));
		}

	}

	/**
	 * The listener to the manage platform button
	 *
	 */
	private class ManagePlatformButtonListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The cast assumes this panel is shown inside a JDialog, which becomes the window's
			// owner.
			ManageFormatWindow window = new ManageFormatWindow(
					(JDialog) SwingUtilities.getWindowAncestor(SelectFormatPanel.this));

			String platformID = executor.getPlatformID();
			if (platformID == null) {
				platformID = "NOPLATFORM";
			}
			window.setPlatformID(platformID);
			window.setLocationRelativeTo(null);
			window.setVisible(true);
			// Reloads the format list from the facade. Changes made in the window appear here only
			// if setVisible blocked until the window closed.
			setFormatItems();
		}

	}

	/**
	 * The listener to the data row spinner
	 *
	 */
	private class DataSpinnerChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			// Repainting recolors rows, because the renderer reads the spinners on every paint.
			dataTable.repaint();
		}
	}

	/**
	 * The listener to the chromosome option check box
	 *
	 */
	private class ChromOptionCheckBoxListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			JCheckBox checkBox = (JCheckBox) e.getSource();
			boolean selected = checkBox.isSelected();

			JComboBox[] combos = new JComboBox[] { chromComboBox, chromStartComboBox,
					chromEndComboBox, strandComboBox };
			for (JComboBox combo : combos) {
				// Disabled combos keep their selection; createFormatModel ignores them through the
				// check box, not through their enabled state.
				combo.setEnabled(selected);
			}
		}
	}

	/**
	 * The listener to column change
	 *
	 */
	private class ColumnChangeListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Runs on both the deselect and select events of one change. Validation only reads
			// state, so the repeat is harmless.
			validateFormat();

			if (e.getSource() == measurementIDComboBox
					|| e.getSource() == ch1RawSignalComboBox) {
				// Only the measurement ID and ch1 raw signal columns are colored by the renderer,
				// so other combos need no repaint.
				dataTable.repaint();

				if (e.getSource() == ch1RawSignalComboBox) {
					// Re-guesses the number separators from the newly chosen signal column.
					estimateDecimalSeparator();
				}
			}
		}
	}

	/**
	 * The listener to the save format button
	 *
	 */
	private class SaveFormatActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// An empty name blocks saving with a warning; the buttons are normally disabled in
			// that case by changeButtonStatus.
			if (formatNameField.getText().length() > 0) {
				saveFormat();
				formatNameField.setText("");
			} else {
				// Inform format name is needed
				JOptionPane.showMessageDialog(SelectFormatPanel.this,
						"Format name is blank. Please input format name.",
						"Input format name",
						JOptionPane.WARNING_MESSAGE);
			}
		}

		/**
		 * Save format
		 *
		 */
		private void saveFormat() {
			FormatModel formatModel = createFormatModel();
			boolean update = false;
			String newFormatName = formatNameField.getText();
			int index = -1;
			int n = formatComboBox.getItemCount();
			// Starts at 1 to skip the null blank entry at index 0.
			for (int i = 1; i < n; i++) {
				FormatModel model = formatComboBox.getItemAt(i);
				// Names are matched exactly. A match reuses the stored format's ID so the facade
				// overwrites that record instead of creating a new one.
				if (model.getFormatName().equals(newFormatName)) {
					formatModel.setFormatID(model.getFormatID());
					update = true;
					index = i;
					break;
				}
			}

			// Set the format in combo box
			SelectFormatFacade facade = new SelectFormatFacade();
			if (update) {
				facade.overwriteFormatData(formatModel);
				// Replaces the entry at the same position so the list order is preserved.
				formatComboBox.removeItemAt(index);
				formatComboBox.insertItemAt(formatModel, index);
			} else {
				facade.createFormatData(formatModel);
				formatComboBox.addItem(formatModel);
			}
			// Selecting the saved entry fires FormatSelectionChangeListener, which re-applies its
			// values and revalidates.
			formatComboBox.setSelectedItem(formatModel);
		}

	}

	private class SeparatorComboListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Acts only when both combos now show the same character; otherwise the choice stands.
			if (decimalSeparatorComboBox.getSelectedItem().equals(
					groupingSeparatorComboBox.getSelectedItem())) {
				// When two option in two combo box is same:
				// reset option of opposite combo box into option except same option
				JComboBox comboBox = (JComboBox) e.getSource();
				// Takes the first option that differs from the one just chosen and gives it to the
				// other combo. That setSelectedItem fires this listener again, but the values now
				// differ, so nothing more happens.
				Object oppositeOption = ArrayUtils.removeElement(
						NumberSeparator.DECIMAL_SEPARATOR_OPTIONS,
						comboBox.getSelectedItem())[0];
				if (comboBox == decimalSeparatorComboBox) {
					groupingSeparatorComboBox.setSelectedItem(oppositeOption);
				} else {
					decimalSeparatorComboBox.setSelectedItem(oppositeOption);
				}
			}
		}
	}

	/**
	 * Create FormatModel object reading from the UI
	 *
	 * @return FormatModel
	 */
	private FormatModel createFormatModel() {
		// Builds a new model on each call; the format ID is not set here, and saveFormat fills it
		// in when overwriting.
		FormatModel formatModel = new FormatModel();
		formatModel.setPlatformID(executor.getPlatformID());
		formatModel.setFormatName(formatNameField.getText());
		formatModel.setHeaderRow((Integer) headerRowSpinner.getValue());
		formatModel.setDataRow((Integer) dataRowSpinner.getValue());
		formatModel.setMeasurementID((String) measurementIDComboBox.getSelectedItem());
		formatModel.setCh1RawSignal((String) ch1RawSignalComboBox.getSelectedItem());
		formatModel.setCh1Reserved((String) ch1ReservedComboBox.getSelectedItem());
		formatModel.setCh2RawSignal((String) ch2RawSignalComboBox.getSelectedItem());
		formatModel.setCh2Reserved((String) ch2ReservedComboBox.getSelectedItem());

		// Chromosome fields stay unset unless the check box is ticked, whatever the disabled
		// combos show.
		if (setChromosomeCheckBox.isSelected()) {
			formatModel.setChrom((String) chromComboBox.getSelectedItem());
			formatModel.setChromStart((String) chromStartComboBox.getSelectedItem());
			formatModel.setChromEnd((String) chromEndComboBox.getSelectedItem());
			formatModel.setStrand((String) strandComboBox.getSelectedItem());
		}

		formatModel.setDecimalSeparator((String) decimalSeparatorComboBox
				.getSelectedItem());
		formatModel.setGroupingSeparator((String) groupingSeparatorComboBox
				.getSelectedItem());

		return formatModel;
	}

	/**
	 * Listener Key event of format name
	 *
	 */
	private class FormatNameKeyListener extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent e) {
			// At most one of the two buttons is enabled after changeButtonStatus, so Enter
			// triggers whichever one fits the current name.
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (overwriteButton.isEnabled()) {
					overwriteButton.doClick();
				} else if (saveButton.isEnabled()) {
					saveButton.doClick();
				}
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Uses key release so the field text already includes the typed character when
			// validation reads it.
			validateFormat();
		}
	}

	/**
	 * Validate the input value
	 *
	 */
	private void validateFormat() {
		// Listeners receive only the validity flag and this panel as source; the button state is
		// then updated from the same rules.
		ValidationResult result = new ValidationResult(this, isValidFormat());
		for (ValidationListener l : listeners) {
			l.validationChanged(result);
		}
		changeButtonStatus();
	}

	/**
	 * Change status of buttons
	 *
	 */
	private void changeButtonStatus() {
		String name = formatNameField.getText();
		if (name.length() == 0 || !isValidFormat()) {
			saveButton.setEnabled(false);
			overwriteButton.setEnabled(false);
		} else {
			// Example: with formats "A" and "B" listed, typing "A" enables Overwrite only, while
			// "C" enables Save only.
			boolean overwrite = formatNameSet.contains(name);
			saveButton.setEnabled(!overwrite);
			overwriteButton.setEnabled(overwrite);
		}
	}

	/**
	 * Is format valid or not
	 *
	 * @return true if format valid.
	 *
	 */
	private boolean isValidFormat() {
		// Valid when a ch1 raw signal column is chosen, no column is used twice, and the two
		// separators differ. It also needs either a measurement ID column or, with the chromosome
		// box ticked, chrom, start and end columns; strand is never required.
		return ch1RawSignalComboBox.getSelectedIndex() > 0 && !isSameColumnSelected()
				&& (measurementIDComboBox.getSelectedIndex() > 0 || (setChromosomeCheckBox
						.isSelected() && chromComboBox.getSelectedIndex() > 0
						&& chromStartComboBox.getSelectedIndex() > 0 && chromEndComboBox
						.getSelectedIndex() > 0))
						&& !groupingSeparatorComboBox.getSelectedItem().equals(
								decimalSeparatorComboBox.getSelectedItem());
	}

	/**
	 * Is same column selected to more than two combo box
	 *
	 * @return true if same column selected
	 *
	 */
	private boolean isSameColumnSelected() {
		int n = columnCombos.length;
		// Pairwise comparison of selected indexes; blank (0) and empty (-1) selections are
		// skipped, so several unused combos do not count as duplicates.
		for (int i = 0; i < n - 1; i++) {
			JComboBox combo = columnCombos[i];
			int index = combo.getSelectedIndex();
			if (index > 0) {
				for (int j = i + 1; j < n; j++) {
					if (index == columnCombos[j].getSelectedIndex()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The component draw border using setting of L&F
	 *
	 */
	private static class SeparatorPanel extends JPanel {

		/**
		 * Draws a 3-pixel lowered bevel line the width of the right column, used as a divider.
		 */
		SeparatorPanel() {
			setBorder(new BevelBorder(BevelBorder.LOWERED));
			setPreferredSize(new Dimension(RIGHT_PANEL_WIDTH, 3));
			setMaximumSize(new Dimension(RIGHT_PANEL_WIDTH, 3));
		}

	}

	/**
	 * Set format items
	 *
	 */
	private void setFormatItems() {
		// Both the name set and the combo are rebuilt from scratch, so formats deleted elsewhere
		// disappear.
		formatNameSet.clear();
		formatComboBox.removeAllItems();
		// Disabled while the list is refilled; the combo fires item events as items are removed
		// and added.
		formatComboBox.setEnabled(false);

		ImportSamplesFacade facade = new ImportSamplesFacade();
		String platformID;
		if (executor.isCreatePlatform()) {
			// The platform is not registered, use special platform ID.
			platformID = "NOPLATFORM";
		} else {
			platformID = executor.getPlatformID();
		}
		List<FormatModel> formatList = facade.getFormatInformation(platformID);
		// The null entry occupies index 0 and stands for no format; saveFormat and
		// FormatSelectionChangeListener depend on that position.
		formatComboBox.addItem(null);
		// With several samples in one file, only formats without a header row (header ≤ 0) are
		// listed, matching the forced header of 0; otherwise every format is listed.
		formatList.stream().filter(
				format -> !executor.isUseMultiSampleInOneFile() || (executor.isUseMultiSampleInOneFile() && format.getHeaderRow() <= 0) )
		.forEach(format -> {
			formatComboBox.addItem(format);
			formatNameSet.add(format.getFormatName());
		});
		formatComboBox.setEnabled(true);
	}

	/**
	 * Estimate decimal separator and grouping separator from Ch 1 Raw Signal data
	 * in data row
	 *
	 */
	private void estimateDecimalSeparator() {
		// Both values are turned into 0-based table indexes; a blank ch1 selection gives -1.
		int dataRow = (Integer) dataRowSpinner.getModel().getValue() - 1;
		int ch1RawSignalColumn = ch1RawSignalComboBox.getSelectedIndex() - 1;
		// Stops when no signal column is chosen or the data starts on the first table row.
		if (dataRow <= 0 || ch1RawSignalColumn < 0) {
			return;
		}

		String decimalSeparator = null;
		String groupingSeparator = null;
		int dotCount = 0;
		int commaCount = 0;
		int n = dataTable.getRowCount();
		// Scans every preview row from the data row down, skipping blank cells.
		for (int row = dataRow; row < n; row++) {
			String value = (String) dataTable.getValueAt(row, ch1RawSignalColumn);
			if (StringUtils.isBlank(value)) {
				continue;
			}

			for (String option : NumberSeparator.GROUPING_SEPARATOR_OPTIONS) {
				// Skips the option already taken as grouping separator.
				if (option.equals(groupingSeparator)) {
					continue;
				}

				// Counts occurrences by splitting. StringUtils.split drops empty pieces, so
				// "1.234.567" split on "." gives 3 pieces and a count of 2.
				int count = StringUtils.split(value, option).length - 1;
				// While no grouping separator is known, or the option appears at most once, a
				// single "." or "," is tallied as a decimal vote. A single occurrence of any other
				// option is taken as the grouping separator.
				if (groupingSeparator == null || count <= 1) {
					if (count == 1) {
						if (StringUtils.equals(option, ".")) {
							dotCount++;
						} else if (StringUtils.equals(option, ",")) {
							commaCount++;
						} else {
							groupingSeparator = option;
						}
					}
				} else {
					// Reached only once a grouping separator is known and this option appears at
					// least twice. This option becomes the grouping separator; if it is "." or ","
					// the decimal separator is the other one, and the rest of the options are
					// skipped for this value.
					groupingSeparator = option;

					if (StringUtils.equals(option, ".")) {
						decimalSeparator = ",";
						break;
					} else if (StringUtils.equals(option, ",")) {
						decimalSeparator = ".";
						break;
					}
				}
			}
		}

		// Majority vote when nothing was inferred from grouping. Example: values "1.5", "2.25" and
		// "3,0" give 2 dots and 1 comma, so "." wins; a tie also picks ".".
		if ((dotCount > 0 || commaCount > 0) && decimalSeparator == null) {
			decimalSeparator = (dotCount >= commaCount ? "."
					: ",");
		}

		// Only separators actually inferred are applied; setting them fires
		// SeparatorComboListener, which keeps the two different.
		if (decimalSeparator != null) {
			decimalSeparatorComboBox.setSelectedItem(decimalSeparator);
		}
		if (groupingSeparator != null) {
			groupingSeparatorComboBox.setSelectedItem(groupingSeparator);
		}
	}

	/**
	 * Renderer for data row
	 *
	 */
	@SuppressWarnings("serial")
	private class ColoredTableCellRenderer extends DefaultTableCellRenderer {

		private final Color HEADER_ROW_COLOR;
		private final Color DATA_ROW_COLOR;
		private final Color MEASUREMENT_ID_COLUMN_COLOR;
		private final Color CH1_ROW_SIGNAL_COLUMN_COLOR;

		/**
		 * Constructor
		 *
		 */
		public ColoredTableCellRenderer() {
			// Colors come from the look-and-feel defaults.
			HEADER_ROW_COLOR = UIManager.getColor("subio.tableRowHeaderRecordColor");
			DATA_ROW_COLOR = UIManager.getColor("subio.tableRowDataRecordColor");
			MEASUREMENT_ID_COLUMN_COLOR = UIManager
					.getColor("subio.tableColumnMeasurmentIDColor");
			CH1_ROW_SIGNAL_COLUMN_COLOR = new Color(155, 220, 200);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// The superclass call sets the cell text and default look before the background is
			// overridden below.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);

			// A blank combo selection gives -1 here, which no column matches, so that column stays
			// uncolored.
			int measurementIDColumn = measurementIDComboBox
					.getSelectedIndex() - 1;
			int ch1RawSignalColumn = ch1RawSignalComboBox.getSelectedIndex() - 1;
			// Spinner values are 1-based, so a header of 0 gives -1 and highlights no row.
			Integer headerRow = ((Integer) headerRowSpinner.getModel().getValue() - 1);
			Integer dataRow = ((Integer) dataRowSpinner.getModel().getValue() - 1);

			// The header row wins over the data row, and both win over the column colors. Example:
			// header 1 and data 2 color table row 0 and row 1, then color the ID and ch1 columns
			// from row 2 down.
			if (row == headerRow) {
				setBackground(HEADER_ROW_COLOR);
			} else if (row == dataRow) {
				setBackground(DATA_ROW_COLOR);
			} else if (row > dataRow && measurementIDColumn >= 0
					&& column == measurementIDColumn) {
				setBackground(MEASUREMENT_ID_COLUMN_COLOR);
			} else if (row > dataRow && ch1RawSignalColumn >= 0
					&& column == ch1RawSignalColumn) {
				setBackground(CH1_ROW_SIGNAL_COLUMN_COLOR);
			} else {
				setBackground(Color.white);
			}
			// Fixed colors are set for every cell, so selected cells look the same as unselected
			// ones.
			setForeground(Color.black);

			// Removing the border also hides the focus outline.
			setBorder(BorderFactory.createEmptyBorder());
			return this;
		}

	}

	/**
	 * Set table data
	 *
	 */
	private void setTableData() {

		SelectFormatFacade facade = new SelectFormatFacade();
		// Only the first selected file is previewed.
		Object[][] tableData = facade.getPartOfSampleData(executor
				.getSelectedFiles()[0].getPath());

		// Rows can differ in length; the table gets as many columns as the longest row. Example:
		// rows of 3, 5 and 4 cells give 5 columns.
		int maxColumnLength = 0;
		for (Object[] row : tableData) {
			if (maxColumnLength < row.length) {
				maxColumnLength = row.length;
			}
		}

		String[] header = new String[maxColumnLength];
		// Every column name is a single space; the header is hidden anyway, and names come from
		// the header row instead.
		Arrays.fill(header, " ");
		dataTable.setModel(new UnEditableTableModel(tableData, header));
	}

	/**
	 * Listener to mouse event on table
	 *
	 */
	private class TableMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			int row = dataTable.getSelectedRow();
			// A click that leaves no row selected is ignored.
			if (row <= -1) {
				return;
			}

			if (e.getClickCount() == 2) {
				if (headerRowCheckBox.isSelected()) {
					// The header is set first; its listener raises the data minimum to row + 2
					// before the data row is set. Example: double-clicking table row index 3 gives
					// header 4 and data 5.
					headerRowSpinner.setValue(row + 1);
					dataRowSpinner.setValue(row + 2);
				} else {
					// Without a header row, the clicked row becomes the first data row.
					dataRowSpinner.setValue(row + 1);
				}
			}
		}
	}

	private class GroupingSeparatorComboBoxRenderer extends BasicComboBoxRenderer {

		/**
		 * The look-and-feel renderer is delegated to so the combo keeps its normal look; only the
		 * text is replaced.
		 */
		private ListCellRenderer originalRenderer;

		/**
		 * Constructor
		 *
		 */
		GroupingSeparatorComboBoxRenderer(ListCellRenderer originalRenderer) {
			this.originalRenderer = originalRenderer;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			JLabel component = (JLabel) originalRenderer
					.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);

			// A single space would show as an empty cell, so it is shown as "SPACE".
			if (" ".equals(value)) {
				component.setText("SPACE");
			} else {
				component.setText(value.toString());
			}

			return component;
		}

	}

	/**
	 * Get selected format.
	 *
	 * @return FormatModel
	 */
	FormatModel getSelectedFormat() {
		// Returns a new model built from the current controls, not the entry selected in the
		// format combo.
		return createFormatModel();
	}

	/**
	 * Add validation listener
	 *
	 */
	void addValidationListener(ValidationListener l) {
		// Kept in a HashSet, so adding the same listener twice notifies it only once.
		listeners.add(l);
	}

	/**
	 * Remove validation listener
	 *
	 */
	void removeValidationListener(ValidationListener l) {
		listeners.remove(l);
	}

	/**
	 * Main method for test
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// Builds a demo window on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			// The look and feel is set before any component is created so they pick up its
			// defaults.
			ComponentUtilities.initLookAndFeels();

			JFrame frame = new JFrame();
			ImportSampleExecutor executor = new ImportSampleExecutor();
			executor.setPlatformID("PL1");
			executor.setCreatePlatform(false);
			executor.setSelectedFiles(new File[] {
					new File("/Users/sampleuser/Downloads/ExportSamples/GSM27015.txt") });
			SelectFormatPanel panel = new SelectFormatPanel(executor);
			// Without this call the table, format list and combos would stay empty.
			panel.resetView();
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		});
	}
}
