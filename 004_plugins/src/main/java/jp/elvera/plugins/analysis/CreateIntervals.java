/*
 * Runs an action plugin that opens its own always-on-top window for creating intervals from a
 * region list. buildUi lays out a drop target for a region list or folder, an optional
 * biological-table toggle, maximum gap and minimum size fields, strand and score choices, and
 * Run/Close buttons. One CreateIntervalsActionListener handles those buttons, and a window
 * listener is added to the frame. execute resets the window, preloads the platform's selected
 * region and shows the window; dispose cancels any worker and hides the same frame for reuse.
 * getStrandTreat and getAggregation turn the radio selections into enum values.
 */
package jp.elvera.plugins.analysis;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.plugins.common.GenomicAnalysisUIUtils;
import jp.elvera.plugins.common.TrackLabel;
import jp.elvera.plugins.common.TrackLabelTransferHandler;

public class CreateIntervals implements IActionPlugin {
	static final Logger logger = Logger.getLogger(CreateIntervals.class.getName());
	JFrame frame;
	private final String title = "Create Intervals";
	TrackLabel trackLabel;
	private JLabel separatorLabel;
	JToggleButton biologicalTableToggle;
	JButton runButton;
	JButton closeButton;
	JTextField maxGapField;
	JRadioButton countRadio;
	private JRadioButton meanRadio;
	private JRadioButton medianRadio;
	private JRadioButton sumRadio;
	private JRadioButton ignoreRadio;
	private JRadioButton considerRadio;
	JTextField minSizeField;
	/**
	 * Holds the chosen region list, either preloaded by execute or set when a drop changes the
	 * label's track. It is null when nothing is chosen.
	 */
	IGenomeTable track;
	/**
	 * Background job. execute clears it, and dispose cancels it with interruption before clearing
	 * it.
	 */
	SwingWorker worker;
	private final ImageIcon icon;

	public CreateIntervals(ImageIcon icon) {
		this.icon = icon;
		buildUi();
	}

	private void buildUi() {
		frame = new JFrame();
		frame.setIconImage(icon.getImage());
		frame.setTitle(title);
		frame.setAlwaysOnTop(true);
		Container contentPane = frame.getContentPane();
		((JComponent)contentPane).setBorder(new EmptyBorder(10, 10, 10, 10));
		GridBagLayout gridBagLayout = new GridBagLayout();
		contentPane.setLayout(gridBagLayout);
		// One constraints object is reused for every cell, so each block resets gridx, gridwidth,
		// anchor and fill rather than relying on earlier values. gridy is only incremented, to
		// step down one row.
		GridBagConstraints c = new GridBagConstraints();
		JLabel label = new JLabel(UIManager.getIcon("subio.createIntervalsIcon"));
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(label, c);
		contentPane.add(label, c);
		label = new JLabel("Region List: ", JLabel.RIGHT);
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(label, c);
		contentPane.add(label, c);
		trackLabel = new TrackLabel();
		trackLabel.setPlaceholder("Drop a Region List or Region List folder.");
		Dimension d = trackLabel.getPreferredSize();
		// Fixes the height at the preferred height while letting the width grow freely.
		trackLabel.setMaximumSize(new Dimension(Short.MAX_VALUE, d.height));
		TransferHandler transferHandler =
				new TrackLabelTransferHandler(trackLabel, false, true);
		trackLabel.setTransferHandler(transferHandler);
		// Reacts only to track and region-folder changes. Run is enabled when there is a track or
		// a folder. The biological-table toggle is cleared whenever the new track is not an
		// IBiologicalTable, and that includes a null track.
		trackLabel.addPropertyChangeListener(moReadsEvent -> {
			String propertyName = moReadsEvent.getPropertyName();
			if (TrackLabel.TRACK_PROPERTY.equals(propertyName) ||
					TrackLabel.REGION_FOLDER_PROPERTY.equals(propertyName)) {
				track = trackLabel.getTrack();
				runButton.setEnabled((track != null) || trackLabel.isRegionFolder());
				if (! (track instanceof IBiologicalTable)) {
					biologicalTableToggle.setSelected(false);
				}
			}
		});
		c.gridx = 1;
		// This is the only cell with a nonzero weightx, so the drop label takes all extra
		// horizontal space.
		c.weightx = 2.0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridBagLayout.setConstraints(trackLabel, c);
		contentPane.add(trackLabel, c);
		// The '/' separator and the toggle sit right of the label, and execute hides both when no
		// biological table is selected.
		JPanel biologicalTablePanel = new JPanel();
		biologicalTablePanel.setLayout(new BoxLayout(biologicalTablePanel, BoxLayout.X_AXIS));
		separatorLabel = new JLabel("/");
		biologicalTablePanel.add(separatorLabel);
		biologicalTableToggle = GenomicAnalysisUIUtils.createSetBiologicalTableToggleButton();
		biologicalTableToggle.setMargin(new Insets(0, 0, 0, 0));
		biologicalTablePanel.add(biologicalTableToggle);
		c.gridx = 4;
		c.weightx = 0.0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridBagLayout.setConstraints(biologicalTablePanel, c);
		contentPane.add(biologicalTablePanel, c);
		contentPane.add(Box.createGlue());
		label = new JLabel("Maximum Gap:", JLabel.RIGHT);
		c.gridx = 1;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(label, c);
		contentPane.add(label, c);
		// Maximum gap defaults to 1000 and minimum size to 1. Pinning the minimum size to the
		// preferred size keeps GridBagLayout from shrinking the fields when the window is narrow.
		maxGapField = new JTextField(8);
		d = maxGapField.getPreferredSize();
		maxGapField.setMinimumSize(d);
		maxGapField.setHorizontalAlignment(SwingConstants.RIGHT);
		maxGapField.setDocument(new IntegerDocument());
		maxGapField.setText("1000");
		c.gridx++;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(maxGapField, c);
		contentPane.add(maxGapField, c);

		label = new JLabel("Minimum Size:", JLabel.RIGHT);
		c.gridx = 1;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(label, c);
		contentPane.add(label, c);
		minSizeField  = new JTextField(8);
		d = minSizeField.getPreferredSize();
		minSizeField .setMinimumSize(d);
		minSizeField .setHorizontalAlignment(SwingConstants.RIGHT);
		minSizeField .setDocument(new IntegerDocument());
		minSizeField .setText("1");
		c.gridx++;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(minSizeField , c);
		contentPane.add(minSizeField , c);

		label = new JLabel("Strand:", JLabel.RIGHT);
		c.gridx = 1;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(label, c);
		contentPane.add(label, c);
		JPanel strandPanel = new JPanel();
		// The two empty labels fill the remaining cells of the 1×4 grid, so this row keeps four
		// columns like the score row below.
		strandPanel.setLayout(new GridLayout(1, 4));
		considerRadio = new JRadioButton("Consider");
		considerRadio.setSelected(true);
		ignoreRadio = new JRadioButton("Ignore");
		JRadioButton[] StrandRadios = {considerRadio, ignoreRadio};
		ButtonGroup group = new ButtonGroup();
		for (JRadioButton radio: StrandRadios) {
			group.add(radio);
			strandPanel.add(radio);
		}
		strandPanel.add(new JLabel());
		strandPanel.add(new JLabel());
		c.gridx++;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(strandPanel, c);
		contentPane.add(strandPanel, c);

		label = new JLabel("Score:", JLabel.RIGHT);
		c.gridx = 1;
		c.gridy++;
		c.weightx = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(label, c);
		contentPane.add(label, c);
		JPanel aggregationPanel = new JPanel();
		aggregationPanel.setLayout(new GridLayout(1, 4));
		meanRadio = new JRadioButton("Mean");
		meanRadio.setSelected(true);
		medianRadio = new JRadioButton("Median");
		countRadio = new JRadioButton("Count");
		sumRadio = new JRadioButton("Sum");
		// Mean is preselected, and the new ButtonGroup makes the four score choices mutually
		// exclusive, separately from the strand group.
		JRadioButton[] ScoreRadios = {meanRadio, medianRadio, countRadio,  sumRadio};
		group = new ButtonGroup();
		for (JRadioButton radio: ScoreRadios) {
			group.add(radio);
			aggregationPanel.add(radio);
		}
		c.gridx++;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(aggregationPanel, c);
		contentPane.add(aggregationPanel, c);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		runButton = new JButton("Run");
		buttonPanel.add(runButton);
		closeButton = new JButton("Close");
		buttonPanel.add(closeButton);
		c.gridx = 4;
		// The inset adds 15 pixels above the buttons, and weighty 1.0 gives this last row all
		// extra height. The insets are set only here, so earlier rows have none.
		c.insets = new Insets(15, 0, 0, 0);
		c.gridy++;
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(buttonPanel, c);
		contentPane.add(buttonPanel, c);
		CreateIntervalsActionListener actionListener = new CreateIntervalsActionListener(this);
		biologicalTableToggle.addActionListener(actionListener);
		runButton.addActionListener(actionListener);
		closeButton.addActionListener(actionListener);
		frame.addWindowListener(new CreateIntervalsWindowListener(this));
	}

	@Override
	public void execute(Object identifier) {
		trackLabel.setText("");
		trackLabel.setIcon(null);
		runButton.setEnabled(false);
		worker = null;
		track = null;
		IRegion selectedRegion =
				SubioPlatform.getInstance().getRegionManager().getSelectedRegion();
		if (null != selectedRegion) {
			trackLabel.setText(selectedRegion.getName());
			trackLabel.setTrack(selectedRegion);
			track = selectedRegion;
			Icon icon;
			if (selectedRegion.hasValue()) {
				icon = UIManager.getIcon("subio.valuedRegionIcon");
			} else {
				icon = UIManager.getIcon("subio.regionIcon");
			}
			trackLabel.setIcon(icon);
			runButton.setEnabled(true);
		} else {
			trackLabel.setText("");
			trackLabel.setTrack(null);
		}

		IBiologicalTableManager manager =
				SubioPlatform.getInstance().getBiologicalTableManager();
		// The toggle and separator are shown only when the manager reports a selected biological
		// table, whose name labels the toggle. With no manager, their visibility is left as it
		// was.
		if (null != manager) {
			IBiologicalTable biologicalTable = manager.getSelectedElement();
			boolean enable = null != biologicalTable;
			separatorLabel.setVisible(enable);
			biologicalTableToggle.setVisible(enable);
			if (enable) {
				biologicalTableToggle.setText(biologicalTable.getName());
			}
		}
		// pack sizes the window to its content each time, and a null anchor centres it on the
		// screen.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	@Override
	public void dispose() {
		logger.fine("dispose");
		if (null != worker) {
			worker.cancel(true);
			worker = null;
		}
		trackLabel.setText("");
		trackLabel.setIcon(null);
		trackLabel.setTrack(null);
		runButton.setEnabled(false);
		track = null;
		frame.setVisible(false);
	}

	@Override
	public Component getComponent() {
		return null;
	}

	@Override
	public String getLabel() {
		return title;
	}

	@Override
	public Icon getLabelIcon() {
		return icon;
	}

	@Override
	public IPreference getPreference() {
		return null;
	}

	@Override
	public String getID() {
		return this.getClass().getName();
	}

	/**
	 * Returns CONSIDER when the Consider button is selected and IGNORE otherwise.
	 */
	final StrandTreat getStrandTreat() {
		if (considerRadio.isSelected()) {
			return StrandTreat.CONSIDER;
		} else {
			return StrandTreat.IGNORE;
		}
	}

	/**
	 * Checks Mean, Median and Count in that order and falls back to SUM, the only other button in
	 * the group.
	 */
	final SummaryMethod getAggregation() {
		if (meanRadio.isSelected()) {
			return SummaryMethod.MEAN;
		} else if (medianRadio.isSelected()) {
			return SummaryMethod.MEDIAN;
		} else if (countRadio.isSelected()) {
			return SummaryMethod.COUNT;
		} else {
			return SummaryMethod.SUM;
		}
	}

	/**
	 * Launches the window standalone. On the event thread it applies the system look and feel and
	 * rebases every Font default on the Menu.font face, keeping each key's style and size. It then
	 * installs the framework defaults and shows the window.
	 */
	public static void main(String args[]) {
		SwingUtilities.invokeLater(() -> {
			try {
				UIManager.setLookAndFeel(
						UIManager.getSystemLookAndFeelClassName());
			} catch (ClassNotFoundException | InstantiationException
					| IllegalAccessException
 | UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}
			Font defaultFont = UIManager.getFont("Menu.font");
			Enumeration<Object> keys = UIManager.getDefaults().keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof Font) {
					Font f = (Font)value;
					UIManager.put(key, defaultFont.deriveFont(f.getStyle(), f.getSize()));
				}
			}
			FrameworkComponentUtilities.installDefaults();

			ImageIcon icon = new ImageIcon(CreateIntervals.class.getClassLoader().getResource("icons/a.png"));
			CreateIntervals moReads = new CreateIntervals(icon);
			moReads.execute(null);
		});
	}
}
