/*
 * Builds the third import-option page, where the user picks one of three ways to bring data in
 * (original, merged intervals, or fixed bins) and sets the numeric and strand options for that
 * way. The three mode radio buttons share one ButtonGroup and one listener, and each click calls
 * changeComponentsEnabled. That method enables only the controls of the selected mode, so the
 * other sections stay visible but greyed out. The package-private getters read the controls when
 * called: the two derived flags also check the selected mode, while the others return field values
 * whatever mode is chosen.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.ui.DefaultSetTextFieldFocusListener;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.ui.component.ComponentUtilities;

/**
 * Keeps as fields only the controls whose state is read later or toggled; labels and row panels
 * stay local to initialize.
 */
public class ImportOption3Panel extends JPanel {
	private static final Logger LOGGER = Logger.getLogger(ImportOption3Panel.class.getName());

	private JRadioButton originalRadioButton;
	private JRadioButton intervalsRadioButton;
	private JRadioButton binsRadioButton;
	private JTextField maxGapField;
	private JTextField minSizeField;
	/**
	 * Strand choice for the intervals mode; the bins mode has its own separate pair below, so the
	 * two settings are independent.
	 */
	private JRadioButton ignoreRadioButton;
	private JRadioButton considerRadioButton;
	private JCheckBox intervalsConvertCheckBox;
	private JTextField binField;
	private JRadioButton binIgnoreRadioButton;
	private JRadioButton binConsiderRadioButton;
	private JCheckBox weightingCheckBox;
	private JCheckBox binConvertCheckBox;

	/**
	 * Width in pixels of the horizontal strut that starts every option row, indenting the options
	 * under their mode radio button.
	 */
	private static final int LEFT_MARGIN = 80;

	/**
	 * Package-private, so only code in this package (the wizard descriptor and main here) creates
	 * the panel.
	 */
	ImportOption3Panel() {
		initialize();
	}

	private void initialize() {
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		SpringLayout layout = new SpringLayout();
		this.setLayout(layout);

		// GUIの生成
		originalRadioButton = new JRadioButton("Import Original");
		intervalsRadioButton = new JRadioButton("Import Intervals");
		// Icons are looked up by key in the UIManager defaults, so they appear only if that key
		// was installed before this panel is built; an unknown key gives a null icon and an empty
		// label.
		JLabel intervalsImageLabel = new JLabel(UIManager.getIcon("subio.createIntervalsIcon"));

		JLabel maxLabel = new JLabel("Maximum Gap:");
		maxGapField = new NumericTextField(new IntegerDocument(), "", 0);
		// Preferred and maximum width are both fixed at 100 pixels while the height stays the look
		// and feel's preferred height, so the BoxLayout row cannot stretch the field across the
		// panel.
		maxGapField.setPreferredSize(new Dimension(100, maxGapField.getPreferredSize().height));
		maxGapField.setMaximumSize(new Dimension(100, maxGapField.getPreferredSize().height));
		JLabel minLabel = new JLabel("Minimum Size:");
		minSizeField = new NumericTextField(new IntegerDocument(), "", 0);
		minSizeField.setPreferredSize(new Dimension(100, minSizeField.getPreferredSize().height));
		minSizeField.setMaximumSize(new Dimension(100, minSizeField.getPreferredSize().height));

		JLabel strandLabel = new JLabel("Strand:");
		considerRadioButton = new JRadioButton("Consider");
		ignoreRadioButton = new JRadioButton("Ignore");
		// Each strand pair gets its own ButtonGroup, so at most one choice within the pair is
		// selected, independently of the other pair.
		ButtonGroup strandGroup = new ButtonGroup();
		for (JRadioButton button : new JRadioButton[] {considerRadioButton, ignoreRadioButton}) {
			strandGroup.add(button);
		}
		JLabel intervalsScoreLabel = new JLabel("Score:");
		intervalsConvertCheckBox = new JCheckBox("Convert to absolute values");

		binsRadioButton = new JRadioButton("Import Bins");
		JLabel binsImageLabel = new JLabel(UIManager.getIcon("subio.binsIcon"));
		JLabel binLabel = new JLabel("Bin:");
		binField = new NumericTextField(new IntegerDocument(), "", 0);
		binField.setPreferredSize(new Dimension(100, binField.getPreferredSize().height));
		binField.setMaximumSize(new Dimension(100, binField.getPreferredSize().height));
		JLabel bpLabel = new JLabel("bp");

		JLabel binStrandLabel = new JLabel("Strand:");
		binConsiderRadioButton = new JRadioButton("Consider");
		binIgnoreRadioButton = new JRadioButton("Ignore");
		ButtonGroup binStrandGroup = new ButtonGroup();
		for (JRadioButton button : new JRadioButton[] {binConsiderRadioButton, binIgnoreRadioButton}) {
			binStrandGroup.add(button);
		}
		JLabel binScoreLabel = new JLabel("Score:");
		binConvertCheckBox = new JCheckBox("Convert to absolute values");
		// Empty label that gives the weighting row the same 100-pixel, right-aligned label column
		// as the rows above, lining its check box up with the Score check box.
		JLabel binScoreLabel2 = new JLabel();
		weightingCheckBox = new JCheckBox("Weighting by length");

		// ActionListenerの生成
		ButtonGroup wayGroup = new ButtonGroup();
		JRadioButton[] importWays = new JRadioButton[] {originalRadioButton, intervalsRadioButton, binsRadioButton};
		// One shared listener for all three mode buttons; it re-runs the enable logic after any
		// mode click.
		ActionListener wayButtonListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeComponentsEnabled();
			}
		};
		for (JRadioButton button : importWays) {
			wayGroup.add(button);
			button.addActionListener(wayButtonListener);
		}

		// Defaults are Original mode, gap 200, size 1000, strand ignored in both modes, bin 2000
		// and no weighting; the two convert check boxes keep their initial unselected state.
		originalRadioButton.setSelected(true);
		maxGapField.setText(String.valueOf(200));
		minSizeField.setText(String.valueOf(1000));
		considerRadioButton.setSelected(false);
		ignoreRadioButton.setSelected(true);
		binField.setText(String.valueOf(2000));
		binConsiderRadioButton.setSelected(false);
		binIgnoreRadioButton.setSelected(true);
		weightingCheckBox.setSelected(false);

		// Must run after the defaults above so the enabled state matches the initially selected
		// Original mode; here it disables both option sections.
		changeComponentsEnabled();

		// Each focus listener is given the same default string that was just set on its field.
		maxGapField.addFocusListener(new DefaultSetTextFieldFocusListener(String.valueOf(200)));
		minSizeField.addFocusListener(new DefaultSetTextFieldFocusListener(String.valueOf(1000)));
		binField.addFocusListener(new DefaultSetTextFieldFocusListener(String.valueOf(2000)));

		// パネルの配置
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));

		this.add(originalRadioButton);
		// Vertical glue between the mode sections takes any extra height, so the sections spread
		// apart when the panel is taller than its preferred size.
		this.add(Box.createVerticalGlue());

		this.add(intervalsRadioButton);
		JPanel intervalsLabelPanel = new JPanel();
		intervalsLabelPanel.setLayout(new BoxLayout(intervalsLabelPanel, BoxLayout.X_AXIS));
		this.add(intervalsLabelPanel);
		intervalsLabelPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		intervalsLabelPanel.add(intervalsImageLabel);

		JPanel maxPanel = new JPanel();
		maxPanel.setLayout(new BoxLayout(maxPanel, BoxLayout.X_AXIS));
		this.add(maxPanel);
		maxPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		maxPanel.add(maxLabel);
		maxPanel.add(maxGapField);

		JPanel minPanel = new JPanel();
		minPanel.setLayout(new BoxLayout(minPanel, BoxLayout.X_AXIS));
		this.add(minPanel);
		minPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		minPanel.add(minLabel);
		minPanel.add(minSizeField);

		JPanel strandPanel = new JPanel();
		strandPanel.setLayout(new BoxLayout(strandPanel, BoxLayout.X_AXIS));
		this.add(strandPanel);
		strandPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		strandPanel.add(strandLabel);
		strandPanel.add(considerRadioButton);
		strandPanel.add(ignoreRadioButton);

		JPanel intervalsScorePanel = new JPanel();
		intervalsScorePanel.setLayout(new BoxLayout(intervalsScorePanel, BoxLayout.X_AXIS));
		this.add(intervalsScorePanel);
		intervalsScorePanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		intervalsScorePanel.add(intervalsScoreLabel);
		intervalsScorePanel.add(intervalsConvertCheckBox);

		this.add(Box.createVerticalGlue());

		this.add(binsRadioButton);
		JPanel binImageLabelPanel = new JPanel();
		binImageLabelPanel.setLayout(new BoxLayout(binImageLabelPanel, BoxLayout.X_AXIS));
		this.add(binImageLabelPanel);
		binImageLabelPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		binImageLabelPanel.add(binsImageLabel);

		JPanel binPanel = new JPanel();
		binPanel.setLayout(new BoxLayout(binPanel, BoxLayout.X_AXIS));
		this.add(binPanel);
		binPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		binPanel.add(binLabel);
		binPanel.add(binField);
		binPanel.add(bpLabel);

		JPanel binStrandPanel = new JPanel();
		binStrandPanel.setLayout(new BoxLayout(binStrandPanel, BoxLayout.X_AXIS));
		this.add(binStrandPanel);
		binStrandPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		binStrandPanel.add(binStrandLabel);
		binStrandPanel.add(binConsiderRadioButton);
		binStrandPanel.add(binIgnoreRadioButton);

		JPanel binScorePanel = new JPanel();
		binScorePanel.setLayout(new BoxLayout(binScorePanel, BoxLayout.X_AXIS));
		this.add(binScorePanel);
		binScorePanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
		binScorePanel.add(binScoreLabel);
		binScorePanel.add(binConvertCheckBox);

		JPanel binScorePanel2 = new JPanel();
		binScorePanel2.setLayout(new BoxLayout(binScorePanel2, BoxLayout.X_AXIS));
		this.add(binScorePanel2);
		binScorePanel2.add(Box.createHorizontalStrut(LEFT_MARGIN));
		binScorePanel2.add(binScoreLabel2);
		binScorePanel2.add(weightingCheckBox);

		this.add(Box.createVerticalGlue());

		// Caps every option label at 100 pixels and right-aligns its text, so the labels form one
		// column and the controls after them start at the same x position.
		for (JLabel label : new JLabel[] {maxLabel, minLabel, strandLabel,
				intervalsScoreLabel, binLabel, binStrandLabel, binScoreLabel,
				binScoreLabel2}) {
			label.setMaximumSize(new Dimension(100, label.getPreferredSize().height));
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		}

		for (JPanel panel : new JPanel[] {intervalsLabelPanel, maxPanel,
				minPanel, strandPanel, intervalsScorePanel, binImageLabelPanel,
				binPanel, binStrandPanel, binScorePanel, binScorePanel2}) {
			// Limits each row's maximum height to its preferred height; otherwise the Y_AXIS
			// BoxLayout would stretch the rows to fill spare height instead of the glue taking it.
			panel.setMaximumSize(new Dimension(panel.getMaximumSize().width, panel.getPreferredSize().height));
		}

		// BoxLayout lines up children by alignmentX, so setting LEFT_ALIGNMENT on every direct
		// child (buttons, rows and glue) keeps them all flush left; the cast holds because
		// everything added above is a JComponent.
		for (Component comp : this.getComponents()) {
			((JComponent)comp).setAlignmentX(Component.LEFT_ALIGNMENT);
		}
	}

	/**
	 * Maps the selected mode button to a ReduceNumberWay; Original is also the fallback when no
	 * button is selected, a state initialize avoids by selecting Original.
	 */
	ReduceNumberWay getReduceNumberWay() {
		if (originalRadioButton.isSelected()) {
			return ReduceNumberWay.ORIGINAL;
		}
		else if (intervalsRadioButton.isSelected()) {
			return ReduceNumberWay.INTERVALS;
		}
		else if (binsRadioButton.isSelected()) {
			return ReduceNumberWay.BINS;
		}
		else {
			return ReduceNumberWay.ORIGINAL;
		}
	}

	int getMaxGap() {
		// Parses the field text through ImportSampleUtilities.parseInt; the value is returned
		// whatever mode is selected, so callers get it even in Original mode.
		return ImportSampleUtilities.parseInt(maxGapField.getText());
	}

	int getMinSize() {
		return ImportSampleUtilities.parseInt(minSizeField.getText());
	}

	boolean isConsiderStrand() {
		// True only when Consider is selected in the intervals strand pair; with the default
		// Ignore selection this returns false.
		return considerRadioButton.isSelected();
	}

	int getBin() {
		return ImportSampleUtilities.parseInt(binField.getText());
	}

	boolean isConsiderBinStrand() {
		return binConsiderRadioButton.isSelected();
	}

	boolean isWeightingSignalByLength() {
		// Only Bins mode passes the check box through; in Original or Intervals mode this returns
		// false even if the box was ticked earlier while Bins was selected.
		switch (getReduceNumberWay()) {
		case BINS:
			return weightingCheckBox.isSelected();
		default:
			return false;
		}
	}

	/**
	 * Reads the convert check box of the selected mode. For example, with Intervals selected and
	 * only the bins box ticked this returns false, and Original mode gives false.
	 */
	boolean isConvertToAbsoluteValuesSelected() {
		if (intervalsRadioButton.isSelected()) {
			return intervalsConvertCheckBox.isSelected();
		}
		else if (binsRadioButton.isSelected()) {
			return binConvertCheckBox.isSelected();
		}
		return false;
	}

	/**
	 * Any state other than Original or Intervals falls into the last branch and enables the bins
	 * section.
	 */
	private void changeComponentsEnabled() {
		if (originalRadioButton.isSelected()) {
			setIntervalsCompnentsEnabled(false);
			setBinCompnentsEnabled(false);
		}
		else if (intervalsRadioButton.isSelected()) {
			setIntervalsCompnentsEnabled(true);
			setBinCompnentsEnabled(false);
		}
		else {
			setIntervalsCompnentsEnabled(false);
			setBinCompnentsEnabled(true);
		}
	}

	private void setIntervalsCompnentsEnabled(boolean enabled) {
		// Disables the strand buttons and the convert check box along with the two numeric fields,
		// so an inactive section cannot be edited at all.
		for (JComponent component : new JComponent[] {maxGapField, minSizeField,
				considerRadioButton, ignoreRadioButton,
				intervalsConvertCheckBox}) {
			component.setEnabled(enabled);
		}
	}

	private void setBinCompnentsEnabled(boolean enabled) {
		for (JComponent component : new JComponent[] {binField,
				binIgnoreRadioButton, binConsiderRadioButton,
				weightingCheckBox, binConvertCheckBox}) {
			component.setEnabled(enabled);
		}
	}

	/**
	 * Launcher for viewing the panel alone: sets the system look and feel, gives every font
	 * default the family of Menu.font while keeping each style and size, installs the project
	 * defaults, then shows the panel in a packed, centred frame.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				UIManager.getInstalledLookAndFeels();
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					System.out.println(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Font systemFont = UIManager.getFont("Menu.font");

				for (Enumeration<Object> e = UIManager.getDefaults().keys(); e.hasMoreElements(); ) {
					Object key = e.nextElement();
					Object value = UIManager.get(key);

					if (value instanceof Font) {
						Font oldFont = (Font)value;

						UIManager.put(key, new Font(systemFont.getName(), oldFont.getStyle(), oldFont.getSize()));
					}
				}

				// The project defaults are installed after the font pass and before the panel is
				// built, so anything they put in UIManager is in place when the constructor looks
				// up its icons.
				ComponentUtilities.initLookAndFeels();
				ComponentUtilities.installDefaults();
				FrameworkComponentUtilities.installDefaults();
				JFrame frame = new JFrame();
				JPanel panel = new ImportOption3Panel();
				System.out.println(panel);
				frame.add(panel);
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
				System.out.println(frame.getSize());
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		});
	}
}
