/*
 * Runs a Swing window that compares a query genomic table against a reference table by location
 * and splits the query entries into a matched set and a filtered-out set. The user fills both
 * tracks, either by dropping a list or by taking the table selected in the table manager through
 * the toggles, and then picks a filter kind, search mode, coverage, distance and fringe.
 * startFilter builds the BaseFilter subclass for the chosen kind and starts a LoadEntriesWorker.
 * finishLoading then stores the task's two sets in resultEntries and filterOutEntries. Those sets
 * feed two features: resetEntries turns a set into a selection, and saveEntries opens a save
 * window. The series used by both is captured in execute. updateControls keeps the widgets'
 * enabled state consistent with the tables, the result sets and the run state.
 */
package jp.elvera.plugins.analysis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.MeasurementGenomeTable;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.DefaultSetTextFieldFocusListener;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.framework.ui.SaveMeasurementListWindow;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.plugins.common.GenomicAnalysisUIUtils;
import jp.elvera.plugins.common.SearchModeKind;
import jp.elvera.plugins.common.TrackLabel;
import jp.elvera.plugins.common.TrackLabelTransferHandler;

public class GenomicLocationFilter implements IActionPlugin
{
	public static final String PLUGIN_NAME = "Genomic Location Filter";

	/**
	 * Preferred width given to every action button so they line up in one column; each button
	 * keeps its own preferred height.
	 */
	private final int buttonWidth = 100;
	/**
	 * Placed in both count labels by startFilter and overwritten with real counts by
	 * finishLoading.
	 */
	public static final String LABLE_STRING_WHILE_RUNNING = "Computing... ";

	/**
	 * Created once in the constructor and reused for every execute call; resetWindow empties it
	 * instead of rebuilding it.
	 */
	final JFrame frame;

	private JLabel imageLabel;

	JComboBox filterKindBox;
	private JRadioButton[] searchModeButtons;
	private JRadioButton[] coverageButtons;

	TrackLabel referenceTrack;
	private JLabel referenceSlash;
	JToggleButton referenceTableToggle;

	TrackLabel queryTrack;
	private JLabel querySlash;
	JToggleButton queryTableToggle;

	JTextField fringeField;
	JTextField distanceField;

	private JButton runButton;

	private JButton cancelButton;

	private JButton previewButton;

	private JButton filterOutPreviewButton;

	private JButton extractButton;

	private JButton filterOutButton;

	private JLabel resultCountLabel;
	private JLabel filterOutCountLabel;

	/**
	 * filterKind starts as UPSTREAM to match the diagram loaded in buildUi. coverageKind and
	 * searchMode get COMPLETELY and WHOLE while their radio buttons are built.
	 */
	FilterKind filterKind;
	CoverageKind coverageKind;
	SearchModeKind searchMode;

	/**
	 * Both are null until reloadTrack assigns them and again after resetWindow. updateControls
	 * only touches the controls set when both are non-null.
	 */
	IGenomeTable referenceTable, queryTable;
	BaseFilter task;

	/**
	 * Holds the most recent background run; dispose cancels it only while its state is STARTED.
	 */
	LoadEntriesWorker worker;

	/**
	 * Both sets start empty in buildUi, are replaced by the task's sets in finishLoading and are
	 * emptied by resetWindow. A non-empty set enables its Preview button and its Extract or Filter
	 * Out button.
	 */
	Set resultEntries;
	Set filterOutEntries;

	/**
	 * Stays null until execute reads the selected series. Used by the measurement-table branches
	 * of resetEntries and saveEntries.
	 */
	private ISeries series;
	/**
	 * Holds the filter kind box, both table toggles and Run. These are enabled or disabled
	 * together by updateControls; Cancel and the Preview buttons are not in this set.
	 */
	private Set controls;

	static final Logger logger = Logger.getLogger(GenomicLocationFilter.class.getName());
	private final ImageIcon icon;

	/**
	 * buildUi runs here exactly once, so every widget field is non-null before any other method
	 * uses it. The same icon serves as the frame icon and as the value returned by getLabelIcon.
	 */
	public GenomicLocationFilter(ImageIcon icon) {
		this.icon = icon;
		this.frame = new JFrame();
		buildUi();
	}

	/**
	 * Stacks three panels on a vertical BoxLayout: a filter kind selector with its diagram, a grid
	 * for the tracks and parameters, and a grid of buttons. Setting the level on the static logger
	 * affects every instance of this class.
	 */
	private void buildUi() {
		logger.setLevel(Level.ALL);

		controls = new HashSet();
		resultEntries = new HashSet();
		filterOutEntries = new HashSet();

		frame.setIconImage(icon.getImage());
		frame.setTitle(PLUGIN_NAME);
		frame.setAlwaysOnTop(true);

		Container contentPane = frame.getContentPane();
		((JComponent) contentPane).setBorder(new EmptyBorder(15, 15, 15, 15));
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		{
			JPanel panel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			panel.setLayout(layout);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.weightx = 0.0d;

			filterKindBox = new JComboBox();
			controls.add(filterKindBox);
			for (FilterKind kind : FilterKind.values()) {
				// BIN is never offered in the box; startFilter has no dedicated case for it.
				if (kind != FilterKind.BIN) {
					filterKindBox.addItem(kind);
				}
			}
			filterKind = FilterKind.UPSTREAM;
			filterKindBox.addItemListener(new FilterKindListener(this));
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(2, 0, 2, 2);
			constraints.fill = GridBagConstraints.NONE;
			layout.setConstraints(filterKindBox, constraints);
			panel.add(filterKindBox);

			// initial image for FilterKind.UPSTREAM
			ImageIcon icon = new ImageIcon(GenomicLocationFilter.this.getClass().
				getClassLoader().getResource("icons/Filter_upstream_completely_no-fringe.png"));
			imageLabel = new JLabel(icon);
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.insets = new Insets(2, 2, 2, 2);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			layout.setConstraints(imageLabel, constraints);
			panel.add(imageLabel);

			// This blank label takes all extra width (weightx 1), which keeps the combo box and
			// the diagram pinned to the left.
			JLabel label = new JLabel("  ");
			constraints.gridx = 2;
			constraints.weightx = 1.0d;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			layout.setConstraints(label, constraints);
			panel.add(label);

			frame.add(panel);
		}
		{
			JPanel panel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			panel.setLayout(layout);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(2, 2, 2, 2);
			// A width of 3 lets the track label and the track box span columns 0 to 2. That leaves
			// column 3 for the slash and column 4 for the table toggle.
			constraints.gridwidth = 3;

			// put first track
			{
				// put track label
				JLabel label = new JLabel("Reference Track:");
				constraints.gridx = 0;
				constraints.gridy = 0;
				constraints.weightx = 0.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.NONE;
				layout.setConstraints(label, constraints);
				panel.add(label, constraints);

				// put track box
				referenceTrack = new TrackLabel();
				referenceTrack.setPlaceholder("Drop a Region List or Measurement List");
				referenceTrack.setTransferHandler(new TrackLabelTransferHandler(referenceTrack));
				referenceTrack.addPropertyChangeListener(new FirstTrackChangeListener(this));
				constraints.gridx = 0;
				constraints.gridy = 1;
				constraints.weightx = 1.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				layout.setConstraints(referenceTrack, constraints);
				panel.add(referenceTrack, constraints);

				referenceSlash = new JLabel("/");
				constraints.gridx = 3;
				constraints.gridwidth = 1;
				constraints.weightx = 0.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.NONE;
				layout.setConstraints(referenceSlash, constraints);
				panel.add(referenceSlash, constraints);

				referenceTableToggle =
						GenomicAnalysisUIUtils.createSetBiologicalTableToggleButton();
				controls.add(referenceTableToggle);
				referenceTableToggle.addActionListener(new ReloadFirstTrackListener(this));
				constraints.gridx = 4;
				constraints.gridwidth = 1;
				constraints.weightx = 0.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.NONE;
				layout.setConstraints(referenceTableToggle, constraints);
				panel.add(referenceTableToggle, constraints);

				// Resets the width to 1 so the radio buttons in the next rows each take one
				// column.
				constraints.gridwidth = 1;
			}

			// put search mode
			{
				JLabel label = new JLabel("Search mode:");
				constraints.gridx = 0;
				constraints.gridy++;
				constraints.weightx = 0.0d;
				constraints.anchor = GridBagConstraints.EAST;
				constraints.fill = GridBagConstraints.NONE;
				layout.setConstraints(label, constraints);
				panel.add(label, constraints);

				// Each radio button goes one column to the right of the one before, starting at
				// column 1 beside the label in column 0.
				constraints.anchor = GridBagConstraints.WEST;
				ButtonGroup group = new ButtonGroup();
				SearchModeKind[] kinds = SearchModeKind.values();
				searchModeButtons = new JRadioButton[kinds.length];
				for (int i = 0; i < kinds.length; i++) {
					searchModeButtons[i] = new JRadioButton(kinds[i].getValue());
					// WHOLE is selected before this button's listener is attached, so setting the
					// initial state fires no SearchModeListener event. The field is set directly
					// so it matches the button.
					if (kinds[i].equals(SearchModeKind.WHOLE)) {
						searchModeButtons[i].setSelected(true);
						searchMode = SearchModeKind.WHOLE;
					}
					searchModeButtons[i].addItemListener(new SearchModeListener(this));
					constraints.gridx++;
					layout.setConstraints(searchModeButtons[i], constraints);
					panel.add(searchModeButtons[i], constraints);
					group.add(searchModeButtons[i]);
				}
			}

			// put condition
			{
				{
					JLabel label = new JLabel("Distance:");
					constraints.gridx = 0;
					constraints.gridy++;
					constraints.gridwidth = 1;
					constraints.weightx = 0.0d;
					constraints.anchor = GridBagConstraints.EAST;
					constraints.fill = GridBagConstraints.NONE;
					layout.setConstraints(label, constraints);
					panel.add(label, constraints);

					distanceField = new JTextField("1000", 8);
					// Fixing the minimum size to the preferred size stops GridBagLayout from
					// collapsing the field to nothing when the window is narrow.
					distanceField.setMinimumSize(distanceField.getPreferredSize());
					distanceField.setHorizontalAlignment(JTextField.RIGHT);
					distanceField.addFocusListener(new DefaultSetTextFieldFocusListener("1000"));

					// Replacing the document discards the text passed to the constructor, so the
					// default "1000" has to be set again afterwards.
					IntegerDocument document = new IntegerDocument();
					distanceField.setDocument(document);
					distanceField.setText("1000");
					constraints.gridx = 1;
					constraints.gridwidth = 2;
					constraints.weightx = 0.0d;
					constraints.anchor = GridBagConstraints.WEST;
					constraints.fill = GridBagConstraints.NONE;
					layout.setConstraints(distanceField, constraints);
					panel.add(distanceField, constraints);
				}
				{
					JLabel label = new JLabel("Fringe:");
					constraints.gridx = 0;
					constraints.gridy++;
					constraints.gridwidth = 1;
					constraints.weightx = 0.0d;
					constraints.anchor = GridBagConstraints.EAST;
					constraints.fill = GridBagConstraints.NONE;
					layout.setConstraints(label, constraints);
					panel.add(label, constraints);

					fringeField = new JTextField("0", 8);
					fringeField.setMinimumSize(fringeField.getPreferredSize());
					fringeField.setHorizontalAlignment(JTextField.RIGHT);
					fringeField.addKeyListener(new LengthKeyListener(this));
					fringeField.addFocusListener(new DefaultSetTextFieldFocusListener("0"));

					IntegerDocument document = new IntegerDocument();
					// Same reason as for the distance field: the new IntegerDocument starts empty,
					// so "0" is written back after setDocument.
					fringeField.setDocument(document);
					fringeField.setText("0");
					constraints.gridx = 1;
					constraints.gridwidth = 2;
					constraints.weightx = 0.0d;
					constraints.anchor = GridBagConstraints.WEST;
					constraints.fill = GridBagConstraints.NONE;
					layout.setConstraints(fringeField, constraints);
					panel.add(fringeField, constraints);
				}
			}

			// separator
			{
				JSeparator separator = new JSeparator();
				constraints.gridx = 0;
				constraints.gridy++;
				// The separator spans all five columns, 0 to 4, under the grid.
				constraints.gridwidth = 5;
				constraints.weightx = 1.0d;
				constraints.weighty = 0.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				layout.setConstraints(separator, constraints);
				panel.add(separator, constraints);
			}
			// put second track
			{
				// put track label
				constraints.gridwidth = 3;
				JLabel label = new JLabel("Query Track:");
				constraints.gridx = 0;
				constraints.gridy++;
				constraints.weightx = 0.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.NONE;
				layout.setConstraints(label, constraints);
				panel.add(label, constraints);

				// put track box
				queryTrack = new TrackLabel();
				queryTrack.setTransferHandler(new TrackLabelTransferHandler(queryTrack));
				queryTrack.setPlaceholder("Drop a Region List or Measurement List");
				queryTrack.addPropertyChangeListener(new SecondTrackChangeListener(this));
				constraints.gridx = 0;
				constraints.gridy++;
				constraints.weightx = 1.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				layout.setConstraints(queryTrack, constraints);
				panel.add(queryTrack, constraints);

				querySlash = new JLabel("/");
				constraints.gridx = 3;
				constraints.gridwidth = 1;
				constraints.weightx = 0.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.NONE;
				layout.setConstraints(querySlash, constraints);
				panel.add(querySlash, constraints);

				queryTableToggle =
						GenomicAnalysisUIUtils.createSetBiologicalTableToggleButton();
				controls.add(queryTableToggle);
				queryTableToggle.addActionListener(new ReloadSecondTrackListener(this));
				constraints.gridx = 4;
				constraints.gridwidth = 1;
				constraints.weightx = 0.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.NONE;
				layout.setConstraints(queryTableToggle, constraints);
				panel.add(queryTableToggle, constraints);

				constraints.gridwidth = 1;
			}

			// put coverage
			{
				JLabel label = new JLabel("Coverage:");
				constraints.gridx = 0;
				constraints.gridy++;
				constraints.weightx = 0.0d;
				constraints.anchor = GridBagConstraints.EAST;
				constraints.fill = GridBagConstraints.NONE;
				layout.setConstraints(label, constraints);
				panel.add(label, constraints);

				constraints.anchor = GridBagConstraints.WEST;
				ButtonGroup group = new ButtonGroup();
				CoverageKind[] kinds = CoverageKind.values();
				coverageButtons = new JRadioButton[kinds.length];
				for (int i = 0; i < kinds.length; i++) {
					coverageButtons[i] = new JRadioButton(kinds[i].getValue());
					// COMPLETELY is selected and mirrored into coverageKind before its listener is
					// attached, just like the WHOLE search mode above.
					if (kinds[i].equals(CoverageKind.COMPLETELY)) {
						coverageButtons[i].setSelected(true);
						coverageKind = CoverageKind.COMPLETELY;
					}
					coverageButtons[i].addItemListener(new CoverageListener(this));
					constraints.gridx++;
					layout.setConstraints(coverageButtons[i], constraints);
					panel.add(coverageButtons[i], constraints);
					group.add(coverageButtons[i]);
				}
			}

			// separator
			{
				JSeparator separator = new JSeparator();
				constraints.gridx = 0;
				constraints.gridy++;
				constraints.gridwidth = 5;
				constraints.weightx = 1.0d;
				constraints.weighty = 0.0d;
				constraints.anchor = GridBagConstraints.WEST;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				layout.setConstraints(separator, constraints);
				panel.add(separator, constraints);
			}

			frame.add(panel);
		}
		// put buttons
		{
			JPanel panel = new JPanel();
			// Placing the button grid at EAST in a BorderLayout keeps it right-aligned however
			// wide the frame becomes.
			panel.setLayout(new BorderLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
			{
				JPanel buttonPanel = new JPanel();
				buttonPanel.setLayout(new GridBagLayout());
				{
					GridBagConstraints constraints = new GridBagConstraints();
					constraints.insets = new Insets(2, 2, 2, 2);

					// run button
					{
						runButton = new JButton("Run");
						controls.add(runButton);
						// Starts disabled; reloadTrack enables it once both tables are set.
						runButton.setEnabled(false);
						runButton.setPreferredSize(new Dimension(buttonWidth,
							runButton.getPreferredSize().height));
						runButton.addActionListener(new ApplyListener(this));
						// Column 3 holds Run, Extract, Filter Out and Cancel in rows 0 to 3.
						// Column 2 holds the two Preview buttons and column 1 the count labels.
						constraints.gridx = 3;
						constraints.gridy = 0;
						constraints.weightx = 0.0d;
						constraints.anchor = GridBagConstraints.WEST;
						constraints.fill = GridBagConstraints.NONE;
						constraints.gridwidth = 3;
						buttonPanel.add(runButton, constraints);
					}
					{
						// Shows matched/total after a run; for MERGE it shows only the matched
						// count.
						resultCountLabel = new JLabel("0/0");
						constraints.gridx = 1;
						constraints.gridy = 1;
						// The weight of 10 lets column 1 absorb the spare width, so the
						// EAST-anchored count labels sit right beside the Preview buttons. The
						// filter-out label at weight 0 still gets this width, because a GridBag
						// column takes the largest weight in it.
						constraints.weightx = 10.0d;
						constraints.anchor = GridBagConstraints.EAST;
						constraints.fill = GridBagConstraints.NONE;
						constraints.gridwidth = 1;
						buttonPanel.add(resultCountLabel, constraints);
					}
					{
						previewButton = new JButton("Preview");
						previewButton.setPreferredSize(new Dimension(buttonWidth,
								previewButton.getPreferredSize().height));
						previewButton.setEnabled(false);
						previewButton.addActionListener(new ResetFirstListener(this));
						constraints.gridx = 2;
						constraints.gridy = 1;
						constraints.weightx = 0.0d;
						constraints.anchor = GridBagConstraints.CENTER;
						constraints.fill = GridBagConstraints.NONE;
						buttonPanel.add(previewButton, constraints);
					}
					{
						extractButton = new JButton("Extract");
						extractButton.setPreferredSize(new Dimension(buttonWidth,
								extractButton.getPreferredSize().height));
						extractButton.setEnabled(false);
						extractButton.addActionListener(new ApplyFirstListener(this));
						constraints.gridx = 3;
						constraints.gridy = 1;
						buttonPanel.add(extractButton, constraints);
					}
					{
						filterOutCountLabel = new JLabel("0/0");
						constraints.gridx = 1;
						constraints.gridy = 2;
						constraints.weightx = 0.0d;
						constraints.anchor = GridBagConstraints.EAST;
						constraints.fill = GridBagConstraints.NONE;
						constraints.gridwidth = 1;
						buttonPanel.add(filterOutCountLabel, constraints);
					}
					{
						filterOutPreviewButton = new JButton("Preview");
						filterOutPreviewButton.setPreferredSize(new Dimension(buttonWidth,
								filterOutPreviewButton.getPreferredSize().height));
						filterOutPreviewButton.setEnabled(false);
						filterOutPreviewButton.addActionListener(new ResetSecondListener(this));
						constraints.gridx = 2;
						constraints.gridy = 2;
						constraints.weightx = 0.0d;
						constraints.anchor = GridBagConstraints.CENTER;
						constraints.fill = GridBagConstraints.NONE;
						buttonPanel.add(filterOutPreviewButton, constraints);
					}
					{
						filterOutButton = new JButton("Filter Out");
						filterOutButton.setPreferredSize(new Dimension(buttonWidth,
								filterOutButton.getPreferredSize().height));
						filterOutButton.setEnabled(false);
						filterOutButton.addActionListener(new ApplySecondListener(this));
						constraints.gridx = 3;
						buttonPanel.add(filterOutButton, constraints);
					}
					{
						// Cancel is not added to controls, so it stays enabled while a run is in
						// progress.
						cancelButton = new JButton("Cancel");
						cancelButton.setPreferredSize(new Dimension(buttonWidth,
								cancelButton.getPreferredSize().height));
						cancelButton.addActionListener(new CloseListener(this));
						constraints.gridx = 3;
						constraints.gridy = 3;
						buttonPanel.add(cancelButton, constraints);
					}
				}
				panel.add(buttonPanel, BorderLayout.EAST);
			}
			frame.add(panel);
		}
		frame.addWindowListener(new WindowCloseListener(this));
	}

	/**
	 * Returns the window to its empty state and then calls updateControls(false, false). With both
	 * tables null, that call skips the controls set and turns off all four result buttons, since
	 * both sets are empty. It enables the parameter widgets according to the current filterKind,
	 * which is not reset here.
	 */
	public void resetWindow() {
		logger.fine("in");
		// reset the first track
		referenceTable = null;
		referenceTrack.setText("");
		referenceTrack.setIcon(null);
		referenceTrack.setTrack(null);
		referenceTableToggle.setSelected(false);
		referenceTableToggle.setVisible(false);
		referenceSlash.setVisible(false);

		// reset the second track
		queryTable = null;
		queryTrack.setText("");
		queryTrack.setIcon(null);
		queryTrack.setTrack(null);
		queryTableToggle.setSelected(false);
		queryTableToggle.setVisible(false);
		querySlash.setVisible(false);

		// These sets can be replaced by finishLoading, so they are checked before clearing.
		if (resultEntries != null) {
			resultEntries.clear();
		}
		if (filterOutEntries != null) {
			filterOutEntries.clear();
		}
			
		// reset the result count
		resultCountLabel.setText("0/0");
		filterOutCountLabel.setText("0/0");

		// disable buttons
		runButton.setEnabled(false);
		extractButton.setEnabled(false);
		filterOutButton.setEnabled(false);

		updateControls(false, false);
	}

	/**
	 * finished sets the enabled state of the controls set, and only when both tables are present.
	 * The result buttons always follow the sizes of the sets. When running is false, the parameter
	 * widgets are enabled by kind: MERGE disables all of them, OVERLAPPING disables only distance,
	 * and every other kind enables all of them. When running is true, only the cursor and the
	 * title change. For example, startFilter's call (false, true) disables the controls, shows a
	 * wait cursor and titles the window "Genomic Location Filter - Running...".
	 */
	final void updateControls(boolean finished, boolean running) {
		if (referenceTable != null && queryTable != null) {
			Iterator it = controls.iterator();
			while (it.hasNext()) {
				Component control = (Component) it.next();
				control.setEnabled(finished);
			}
		}

		boolean exist = resultEntries != null && 0 < resultEntries.size();
		previewButton.setEnabled(exist);
		extractButton.setEnabled(exist);

		exist = filterOutEntries != null && 0 < filterOutEntries.size();
		filterOutPreviewButton.setEnabled(exist);
		filterOutButton.setEnabled(exist);

		if (!running) {
			// activate controls depending on filter kind
			switch (filterKind) {
			
				case MERGE: {
					for (JRadioButton button : coverageButtons) {
						button.setEnabled(false);
					}
					for (JRadioButton button : searchModeButtons) {
						button.setEnabled(false);
					}
					distanceField.setEnabled(false);
					fringeField.setEnabled(false);
					break;
				}
				case OVERLAPPING: {
					for (JRadioButton button : coverageButtons) {
						button.setEnabled(true);
					}
					for (JRadioButton button : searchModeButtons) {
						button.setEnabled(true);
					}
					distanceField.setEnabled(false);
					fringeField.setEnabled(true);
					break;
				}
				default: {
					for (JRadioButton button : coverageButtons) {
						button.setEnabled(true);
					}
					for (JRadioButton button : searchModeButtons) {
						button.setEnabled(true);
					}
					distanceField.setEnabled(true);
					fringeField.setEnabled(true);
					break;
				}
			}
		}
		else {
			if (finished) {
				frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				cancelButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				frame.setTitle(PLUGIN_NAME);
			}
			else {
				// show the running state
				cancelButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				frame.setTitle(PLUGIN_NAME + " - Running...");
			}
		}

		// Cancel's focus request comes after Run's, so while a run is not finished the Cancel
		// request is the later one.
		if (runButton.isEnabled()) {
			runButton.requestFocus();
		}
		if (!finished) {
			cancelButton.requestFocus();
		}
	}

	/**
	 * Builds the diagram from the current kind, coverage, fringe and search mode. If the fringe
	 * text does not parse, for example an empty field or a value beyond int range such as
	 * "99999999999", the fringe used is 0 and "0" is written back to the field. revalidate lets
	 * the layout adapt when the new icon has a different size.
	 */
	final void updatePreview() {
		int fringe = 0;
		try {
			fringe = Integer.valueOf(fringeField.getText());
		}
		catch (NumberFormatException ex) {
			logger.fine("ex");
			fringeField.setText("0");
		}
		ImageIcon icon = new GenomicAnalysisImageCreator().createIcon(filterKind,
			coverageKind.getValue(), fringe, searchMode);
		imageLabel.setIcon(icon);
		imageLabel.revalidate();
	}

	/**
	 * Does nothing when the manager has no selected table. Otherwise it clears the label's text
	 * and icon and assigns the selected table to the reference side if the label is
	 * referenceTrack; any other label counts as the query side. It can enable Run but never
	 * disables it.
	 */
	final void reloadTrack(JLabel textLabel) {
		IBiologicalTableManager manager =
				SubioPlatform.getInstance().getBiologicalTableManager();
		if (manager.getSelectedElement() == null) {
			return;
		}

		IBiologicalTable table = manager.getSelectedElement();
		textLabel.setText(null);
		textLabel.setIcon(null);
		if (textLabel.equals(referenceTrack)) {
			referenceTable = table;
		}
		else {
			queryTable = table;
		}
		
		if (referenceTable != null && queryTable != null) {
			runButton.setEnabled(true);
		}
	}

	/**
	 * Switches the window to its running state and stores the filter chosen for filterKind in
	 * task. It then starts a new LoadEntriesWorker, which replaces the worker field.
	 */
	final void startFilter() {
		updateControls(false, true);

		resultCountLabel.setText(LABLE_STRING_WHILE_RUNNING);
		filterOutCountLabel.setText(LABLE_STRING_WHILE_RUNNING);

		switch (filterKind) {
		
			case MERGE: {
				task = new AllEntriesOverlapFilter(this, referenceTable,
					queryTable, filterKind);
				break;
			}
			case OVERLAPPING: {
				task = new OverlapFilter(this, referenceTable,
					queryTable, filterKind);
				break;
			}
			case UPSTREAM: {
				task = new StrandFilter(this, referenceTable,
					queryTable, filterKind);
				break;
			}
			case UPSTREAM_OF_QUERY_TRACK: {
				task = new StrandBlockFilter(this, referenceTable, queryTable,
					filterKind);
				break;
			}
			case DOWNSTREAM: {
				task = new StrandEntryFilter(this, referenceTable,
					queryTable, filterKind);
				break;
			}
			case DOWNSTREAM_OF_QUERY_TRACK: {
				task = new StrandEntryArrayFilter(this, referenceTable, queryTable,
					filterKind);
				break;
			}
			default:
				break;
		}

		worker = new LoadEntriesWorker(this);
		worker.execute();
	}

	/**
	 * The fields are replaced by the task's own sets rather than filled. Counts use the locale's
	 * number format; with 1234 matches out of 5000 query entries, an English locale shows
	 * "1,234/5,000". MERGE shows only the matched count and puts "N/A" in the filter-out label.
	 */
	final void finishLoading(BaseFilter task) {
		resultEntries = task.getMatched();
		filterOutEntries = task.getFiltered();
		NumberFormat formatter = NumberFormat.getNumberInstance();
		if (filterKind.equals(FilterKind.MERGE)) {
			String text = formatter.format(resultEntries.size());
			resultCountLabel.setText(text);
			filterOutCountLabel.setText("N/A");
		}
		else {
			String text = formatter.format(resultEntries.size()) + "/"
				+ formatter.format(queryTable.getEntries().length);
			resultCountLabel.setText(text);

			text = formatter.format(filterOutEntries.size()) + "/"
				+ formatter.format(queryTable.getEntries().length);
			filterOutCountLabel.setText(text);
		}
	}

	/**
	 * Turns an entry set into the current selection wherever the query table is shown. For a
	 * measurement table it replaces the series' measurement selection with the entry IDs. For a
	 * biological table it uses that table's selection model, and for a region it uses the region
	 * manager's model. The instanceof tests run in this order, so a table matching more than one
	 * type takes the first branch. A null set or a missing query table changes nothing. An empty
	 * set leaves an empty selection.
	 */
	final void resetEntries(Set entrySet) {
		if (entrySet == null || queryTable == null) {
			return;
		}

		if (queryTable instanceof MeasurementGenomeTable) {
			String[] ids = new String[entrySet.size()];
			int cnt = 0;
			Iterator it = entrySet.iterator();
			while (it.hasNext()) {
				IBiologicalEntry entry = (IBiologicalEntry) it.next();
				ids[cnt++] = entry.getID();
			}
			// Uses the series captured in execute, not whichever series is selected now.
			series.getMeasurementSelectionModel().replaceSelection(ids);
		}
		else if (queryTable instanceof IBiologicalTable) {
			IBiologicalTable table = (IBiologicalTable) queryTable;
			BiologicalEntrySelectionModel model = table.getSelectionModel();
			model.clearSelection();
			BiologicalEntrySelection[] selection =
				new BiologicalEntrySelection[entrySet.size()];
			int i = 0;
			Iterator it = entrySet.iterator();
			while (it.hasNext()) {
				IBiologicalEntry entry = (IBiologicalEntry) it.next();
				selection[i++] = new BiologicalEntrySelection(entry);
			}
			model.setSelection(selection);
		}
		else if (queryTable instanceof IRegion) {
			SubioPlatform instance = SubioPlatform.getInstance();
			BiologicalEntrySelectionModel model =
				instance.getRegionManager().getSelectionModel();
			model.clearSelection();
			BiologicalEntrySelection[] selection =
				new BiologicalEntrySelection[entrySet.size()];
			int i = 0;
			Iterator it = entrySet.iterator();
			while (it.hasNext()) {
				IBiologicalEntry entry = (IBiologicalEntry) it.next();
				selection[i++] = new BiologicalEntrySelection(entry);
			}
			model.setSelection(selection);
		}
	}

	/**
	 * Chooses what to save from the query table's type. For a measurement query with MERGE, a
	 * measurement reference gives a coordinate-only region (toRegion); otherwise the measurement
	 * entries are saved as a measurement list. A measurement query with any other kind saves the
	 * query's own measurements whose IDs are in the set. A region query saves a region that keeps
	 * the query's valued flag, and a plain biological table gives an unvalued region.
	 */
	final void saveEntries(Set entrySet) {
		if (referenceTable == null || queryTable == null) {
			return;
		}

		if (queryTable instanceof MeasurementGenomeTable) {
			if (filterKind.equals(FilterKind.MERGE)) {
				if (referenceTable instanceof MeasurementGenomeTable) {
					logger.fine("re");
					RegionImpl region = toRegion(entrySet);
					new SaveRegionWindow(frame, region).showWindow();
				}
				else {
					logger.fine("merged ml");
					logger.fine("entrySet.size() = " + entrySet.size());
					IMeasurementList measurementList = toMeasurementList(entrySet);
					new SaveMeasurementListWindow(
						frame, series, measurementList).showWindow();
				}
			}
			else {
				logger.fine("ml");
				DefaultMeasurementList measurementList = selectMeasurements(entrySet);
				new SaveMeasurementListWindow(
					frame, series, measurementList).showWindow();
			}
		}
		else if (queryTable instanceof IRegion) {
			RegionImpl region = new RegionImpl();
			region.setEntries((IBiologicalEntry[])
				entrySet.toArray(new IBiologicalEntry[0]));
			region.setValued(((IRegion) queryTable).hasValue());
			new SaveRegionWindow(frame, region).showWindow();
		}
		else if (queryTable instanceof IBiologicalTable) {
			RegionImpl region = new RegionImpl();
			region.setEntries((IBiologicalEntry[])
				entrySet.toArray(new IBiologicalEntry[0]));
			region.setValued(false);
			new SaveRegionWindow(frame, region).showWindow();
		}
	}

	/**
	 * Matches by ID against the query's measurement list, so the result follows that list's order,
	 * not the set's. With IDs {a, c} in the set and a list of a, b, c, the result is a, c. A query
	 * that is not a measurement table gives an empty list.
	 */
	private DefaultMeasurementList selectMeasurements(Set entrySet) {
		if (!(queryTable instanceof MeasurementGenomeTable)) {
			return new DefaultMeasurementList();
		}

		DefaultMeasurementList measurementList = new DefaultMeasurementList();
		MeasurementGenomeTable mgt = (MeasurementGenomeTable) queryTable;
		IMeasurementList ml = mgt.getMeasurementList();
		Set idSet = new HashSet();
		Iterator it = entrySet.iterator();
		while (it.hasNext()) {
			IBiologicalEntry entry = (IBiologicalEntry) it.next();
			idSet.add(entry.getID());
		}
		it = ml.iterator();
		while (it.hasNext()) {
			IMeasurement measurement = (IMeasurement) it.next();
			if (idSet.contains(measurement.getID())) {
				measurementList.add(measurement);
			}
		}

		return measurementList;
	}

	/**
	 * Keeps only entries that are measurements; any other entry is logged and dropped. For
	 * example, 3 measurements and 2 plain entries give a 3-item list.
	 */
	private IMeasurementList toMeasurementList(Set entrySet) {
		DefaultMeasurementList measurementList = new DefaultMeasurementList();
		Iterator it = entrySet.iterator();
		while (it.hasNext()) {
			IBiologicalEntry entry = (IBiologicalEntry) it.next();
			if (entry instanceof IMeasurement) {
				measurementList.add((IMeasurement) entry);
			}
			else {
				logger.fine("entry = " + entry);
			}
		}
		return measurementList;
	}

	/**
	 * Each measurement is replaced by a new BiologicalEntry that carries only its chromosome,
	 * start and end; other entries are added as they are. The region is marked unvalued.
	 */
	private RegionImpl toRegion(Set entrySet) {
		RegionImpl region = new RegionImpl();
		List list = new ArrayList();
		Iterator it = entrySet.iterator();
		while (it.hasNext()) {
			IBiologicalEntry entry = (IBiologicalEntry) it.next();
			if (entry instanceof IMeasurement) {
				list.add(new BiologicalEntry(entry.getChrom(),
					entry.getStart(), entry.getEnd()));
			}
			else {
				list.add(entry);
			}
		}
		region.setEntries((IBiologicalEntry[]) list.toArray(new IBiologicalEntry[0]));
		region.setValued(false);
		return region;
	}

	/**
	 * A tooltip reads, for example, "1,234 entries". A null table clears the tooltip instead of
	 * showing a stale count.
	 */
	final void updateTooltips() {
		NumberFormat formatter = NumberFormat.getNumberInstance();
		if (referenceTable != null) {
			String text = formatter.format(referenceTable.getEntries().length)
				+ " entries";
			referenceTrack.setToolTipText(text);
		}
		else {
			referenceTrack.setToolTipText(null);
		}
		if (queryTable != null) {
			String text = formatter.format(queryTable.getEntries().length)
				+ " entries";
			queryTrack.setToolTipText(text);
		}
		else {
			queryTrack.setToolTipText(null);
		}
	}

	/**
	 * The toggles and slashes are hidden when there is no manager or nothing is selected in it.
	 * Both toggles are labelled with the selected table's name.
	 */
	private void updateTableVisibility() {
		SubioPlatform instance = SubioPlatform.getInstance();
		IBiologicalTableManager manager = instance.getBiologicalTableManager();
		boolean visible = true;
		if (manager == null || manager.getSelectedElement() == null) {
			visible = false;
		}
		referenceTableToggle.setVisible(visible);
		referenceSlash.setVisible(visible);
		queryTableToggle.setVisible(visible);
		querySlash.setVisible(visible);
		if (visible) {
			IBiologicalTable table =
				manager.getSelectedElement();
			String label = table.getName();
			referenceTableToggle.setText(label);
			queryTableToggle.setText(label);
		}
	}

	/**
	 * Hides the frame, resets it and drops the task. The worker is cancelled with interruption
	 * only while STARTED; a worker that is still PENDING or already DONE is only released.
	 */
	public void dispose() {
		frame.setVisible(false);
		resetWindow();
		task = null;
		if (worker != null) {
			if (worker.getState().equals(SwingWorker.StateValue.STARTED)) {
				worker.cancel(true);
				logger.fine("worker is canceled");
			}
			worker = null;
		}
	}

	/**
	 * Each opening packs the frame and centres it on screen. resetWindow must run before
	 * updateTableVisibility, because resetWindow hides the toggles and updateTableVisibility shows
	 * them again when a table is selected. The argument is not used.
	 */
	public void execute(Object obj) {
		logger.finer("in");
		frame.setAlwaysOnTop(true);
		frame.pack();
		frame.setLocationRelativeTo(null);

		resetWindow();
		updateTableVisibility();

		// The series is captured when the window opens; resetEntries and saveEntries use this one
		// even if the selection changes later.
		series = SubioPlatform.getInstance().getSeriesManager().
				getSelectedElement();
		frame.setVisible(true);
	}

	/**
	 * The plugin's interface lives in its own frame, so no component is returned.
	 */
	public Component getComponent() {
		return null;
	}

	public String getLabel() {
		return PLUGIN_NAME;
	}

	public Icon getLabelIcon() {
		return icon;
	}

	@Override
	public IPreference getPreference() {
		return null;
	}

	/**
	 * Uses the runtime class name, so each class gets its own ID.
	 */
	public String getID() {
		return this.getClass().getName();
	}

	public static void main(String[] args) {
		// Runs Launcher on the Swing event dispatch thread.
		SwingUtilities.invokeLater(new Launcher());
	}
}
