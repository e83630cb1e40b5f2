/*
 * Shows a modal dialog where the user picks validation and prediction databases and chooses how
 * their miRNA-gene pairs are combined, with each of the three sections showing a pair count. The
 * constructor creates a new TargetsDatabaseSetting, which every panel builder and listener reads.
 * initialize then builds the stacked sections and the button row, and registers count listeners on
 * the setting last. Intersection/Union buttons are enabled from how many databases are selected.
 * updateButtonsEnabled and updateCombinedEnabled recompute this from the setting and can be called
 * again after construction.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsParameter;
import jp.elvera.plugins.findmirnatargets.MiRNADatabase;
import jp.elvera.plugins.findmirnatargets.PredictionDatabase;
import jp.elvera.plugins.findmirnatargets.TargetsCombination;
import jp.elvera.plugins.findmirnatargets.TargetsDatabaseSetting;
import jp.elvera.plugins.findmirnatargets.ValidationDatabase;

/**
 * 予測対象の選択ウィンドウです。
 */
public class ArrangPairsWindow extends JDialog {

	static final Logger LOGGER
			= Logger.getLogger(ArrangPairsWindow.class.getName());
			
	private static final String TITLE = "Arrange miRNA-Target Pairs";

	static final Color BORDER_COLOR = new Color(172, 172, 172);
	private static final Color HEADER_BACKGROUND = new Color(224, 224, 224);

	/** データベース名のチェックボックスの最大幅です。 */
	int maxLabelWidth;

	private static final int PANEL_WIDTH = 400;
	private static final int BRANCH_WIDTH = 50;

	private static final String SELECT_PROMPT = "Select...";

	/** 予測対象の組合せを決めるコントローラーです。 */
	TargetsDatabaseSetting setting;

	/** Validated Targetsの文字列＋ペアの数を表示するラベルです。 */
	CountLabel validatedLabel;
	/** Predicted Targetsの文字列＋ペアの数を表示するラベルです。 */
	CountLabel predictedLabel;
	/** Validated TargetsとPredicted Targetsの組合せの文字列＋ペアの数を表示するラベルです。 */
	CountLabel combinedLabel;

	/** 検証済ペアの組合せを決めるラジオボタンです。 */
	JRadioButton[] validatedButtons;
	/** 予測ペアをどのように組み合わせるか選択するラジオボタンです。 */
	JRadioButton[] predictedButtons;
	/** Validated TargetsとPredicted Targetsをどのように組み合わせるか選択するラジオボタンです。 */
	private JRadioButton[] combinationButtons;

	/** 親のパラメータです。 */
	FindMiRNATargetsParameter parameter;

	/** 予測ペア選択ウィンドウを生成します。 */
	ArrangPairsWindow(JFrame parent, FindMiRNATargetsParameter parameter) {
		super(parent, TITLE);
		// Being modal, the dialog blocks input to the parent frame while it is visible.
		setModal(true);

		this.parameter = parameter;

		// Created with no arguments, so the dialog's setting is not derived from parameter here.
		setting = new TargetsDatabaseSetting();

		// Must follow the assignment of setting, because every panel builder reads from it.
		initialize();
	}

	private void initialize() {
		// Runs first so that maxLabelWidth is already set when the row panels are created with
		// this window.
		computeLabelWidth();

		Container rootContainer = getContentPane();
		((JComponent) rootContainer).setBorder(
				BorderFactory.createEmptyBorder(15, 15, 15, 15));
		// Sections stack top to bottom, with 10-pixel struts between them; the button row follows
		// the combined panel directly and gets its gap from its own 5-pixel top border.
		rootContainer.setLayout(new BoxLayout(rootContainer, BoxLayout.Y_AXIS));
		rootContainer.add(createValidatedPanel());
		rootContainer.add(Box.createVerticalStrut(10));
		rootContainer.add(createPredictedPanel());
		rootContainer.add(Box.createVerticalStrut(10));
		rootContainer.add(createCombinedPanel());
		rootContainer.add(createButtonPanel());

		// Runs last, once every label and button array field has been assigned.
		registerListeners();
	}

	/**
	 * Builds a throwaway JCheckBox for every validation and prediction database name and keeps the
	 * largest preferred width; for example, widths 90, 120 and 75 give 120, and with no databases
	 * the width stays 0.
	 */
	private void computeLabelWidth() {
		maxLabelWidth = 0;
		for (ValidationDatabase d : setting.getValidationDatabases()) {
			JCheckBox label = new JCheckBox(d.getDisplayName());
			int w = label.getPreferredSize().width;
			maxLabelWidth = Math.max(w, maxLabelWidth);
		}
		for (PredictionDatabase database : setting.getPredictionDatabases()) {
			JCheckBox label
					= new JCheckBox(database.getDisplayName());
			int w = label.getPreferredSize().width;
			maxLabelWidth = Math.max(w, maxLabelWidth);
		}
	}

	/**
	 * Places the header with the validation pair count at the top, one row per validation database
	 * in the centre, and a BranchPanel connector beside the Intersection/Union box on the right;
	 * each database also gets an ArrangPairsChangeListener.
	 */
	private JPanel createValidatedPanel() {
		JPanel validatedPanel = new JPanel();
		validatedPanel.setLayout(new BorderLayout());
		validatedPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));

		validatedLabel = createLabel("Validated Targets");
		validatedPanel.add(validatedLabel, BorderLayout.NORTH);
		// The count is the length of the setting's validation pair array at the moment the panel
		// is built.
		validatedLabel.setCount(setting.getValidationMiRNAGenePairs().length);

		JPanel db = new JPanel();
		validatedPanel.add(db, BorderLayout.CENTER);
		db.setLayout(new BoxLayout(db, BoxLayout.Y_AXIS));
		ValidationDatabase[] validationDatabases
				= setting.getValidationDatabases();
		for (ValidationDatabase database : validationDatabases) {
			db.add(new DatabaseRowPanel(this, database));
			database.addPropertyChangeListener(
					new ArrangPairsChangeListener(this));
		}

		JPanel rightSide = new JPanel();
		validatedPanel.add(rightSide, BorderLayout.EAST);
		rightSide.setLayout(new BorderLayout());

		// The branch count equals the number of database rows, so there is one stub per row; width
		// is fixed to BRANCH_WIDTH and the preferred height is kept.
		JPanel branch
				= new BranchPanel(setting.getValidationDatabases().length);
		branch.setPreferredSize(
				new Dimension(BRANCH_WIDTH, branch.getPreferredSize().height));
		rightSide.add(branch, BorderLayout.WEST);

		JPanel rightSideSub = new JPanel();
		rightSide.add(rightSideSub, BorderLayout.CENTER);
		rightSideSub.setLayout(new BoxLayout(rightSideSub, BoxLayout.Y_AXIS));
		// Glue above and below the combination box centres it vertically, next to the connector's
		// outgoing line at half height.
		rightSideSub.add(Box.createVerticalGlue());

		JPanel validatedCr = new JPanel();
		rightSideSub.add(validatedCr);
		validatedCr.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 0, 5, 5),
				BorderFactory.createLineBorder(BORDER_COLOR)));
		validatedCr.setLayout(new GridLayout(3, 1));
		JLabel l2 = new JLabel(" Combination: ");
		validatedCr.add(l2);
		JRadioButton vCoInsec = new JRadioButton("Intersection");
		validatedCr.add(vCoInsec);
		// Only Intersection gets a listener; within a ButtonGroup, choosing Union deselects
		// Intersection, which fires an item event on it, so this one listener sees both choices.
		vCoInsec.addItemListener(new ValidatedCombinationListener(this));
		JRadioButton vCoUni = new JRadioButton("Union");
		validatedCr.add(vCoUni);
		// Capping the maximum height at the preferred height stops BoxLayout from stretching the
		// box into the glue space.
		validatedCr.setMaximumSize(
				new Dimension(validatedCr.getMaximumSize().width,
				validatedCr.getPreferredSize().height));
		ButtonGroup validatedCg = new ButtonGroup();
		validatedCg.add(vCoInsec);
		validatedCg.add(vCoUni);
		validatedButtons = new JRadioButton[]{vCoInsec, vCoUni};
		// Any value other than INTERSECTION selects Union; because the listener is already
		// attached, selecting Intersection here fires it once during construction.
		if (setting.getValidatedTargetsCombination()
				== TargetsCombination.INTERSECTION) {
			vCoInsec.setSelected(true);
		} else {
			vCoUni.setSelected(true);
		}

		rightSideSub.add(Box.createVerticalGlue());

		updateButtonsEnabled(validatedButtons,
				setting.getValidationDatabases());

		return validatedPanel;
	}

	/**
	 * Same layout as the validated panel, but each row is a DatabasePanel, and each database's
	 * DatabaseChangeListener is bound to its own row.
	 */
	private JPanel createPredictedPanel() {
		JPanel predictedPanel = new JPanel();
		predictedPanel.setLayout(new BorderLayout());
		predictedPanel.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
		predictedLabel = createLabel("Predicted Targets");
		predictedPanel.add(predictedLabel, BorderLayout.NORTH);
		predictedLabel.setCount(setting.getPredictionMiRNAGenePairs().length);

		JPanel db = new JPanel();
		predictedPanel.add(db, BorderLayout.CENTER);
		db.setLayout(new BoxLayout(db, BoxLayout.Y_AXIS));
		PredictionDatabase[] preD = setting.getPredictionDatabases();
		for (PredictionDatabase database : preD) {
			DatabasePanel row = new DatabasePanel(this, database);
			db.add(row);

			database.addPropertyChangeListener(
					new DatabaseChangeListener(this, row, database));
		}

		JPanel rightSide = new JPanel();
		predictedPanel.add(rightSide, BorderLayout.EAST);
		rightSide.setLayout(new BorderLayout());

		JPanel branch
				= new BranchPanel(setting.getPredictionDatabases().length);
		branch.setPreferredSize(
				new Dimension(BRANCH_WIDTH, branch.getPreferredSize().height));
		rightSide.add(branch, BorderLayout.WEST);

		JPanel rightSideSub = new JPanel();
		// Added without a constraint, so BorderLayout places it in CENTER.
		rightSide.add(rightSideSub);
		rightSideSub.setLayout(new BoxLayout(rightSideSub, BoxLayout.Y_AXIS));
		rightSideSub.add(Box.createVerticalGlue());

		JPanel predictedCr = new JPanel();
		rightSideSub.add(predictedCr);
		predictedCr.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 0, 5, 5),
				BorderFactory.createLineBorder(BORDER_COLOR)));
		predictedCr.setLayout(new GridLayout(3, 1));
		JLabel l4 = new JLabel(" Combination: ");
		predictedCr.add(l4);
		// Created already selected: if the setting says INTERSECTION, the setSelected call below
		// changes nothing and fires no event; choosing Union deselects this button and fires its
		// listener.
		JRadioButton pCoInsec = new JRadioButton("Intersection", true);
		predictedCr.add(pCoInsec);
		pCoInsec.addItemListener(new PredictedCombinationListener(this));
		JRadioButton pCoUni = new JRadioButton("Union");
		predictedCr.add(pCoUni);
		predictedCr.setMaximumSize(
				new Dimension(
				predictedCr.getMaximumSize().width,
				predictedCr.getPreferredSize().height));
		ButtonGroup predictedCg = new ButtonGroup();
		predictedCg.add(pCoInsec);
		predictedCg.add(pCoUni);
		predictedButtons = new JRadioButton[]{pCoInsec, pCoUni};
		if (setting.getPredictedTargetsCombination()
				== TargetsCombination.INTERSECTION) {
			pCoInsec.setSelected(true);
		} else {
			pCoUni.setSelected(true);
		}

		rightSideSub.add(Box.createVerticalGlue());

		updateButtonsEnabled(predictedButtons,
				setting.getPredictionDatabases());

		return predictedPanel;
	}

	/**
	 * Enables the buttons only when more than one database is selected, since one or none leaves
	 * nothing to combine; for example, 2 of 3 selected enables them, 1 disables them, and an empty
	 * array disables them.
	 */
	final void updateButtonsEnabled(
			JRadioButton[] bs, MiRNADatabase[] dbs) {
		int count = 0;
		for (MiRNADatabase d : dbs) {
			if (d.isSelected()) {
				count++;
			}
		}
		boolean enabled = count > 1;
		for (JRadioButton b : bs) {
			b.setEnabled(enabled);
		}
	}

	private JPanel createCombinedPanel() {
		JPanel combinedPanel = new JPanel();
		combinedPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		combinedPanel.setLayout(new GridLayout(2, 1));
		// Built directly rather than through createLabel, so this label gets no header background.
		combinedLabel = new CountLabel(
				"Combination of Validated and Predicted Targets");
		combinedPanel.add(combinedLabel);
		combinedLabel.setCount(setting.getMiRNAGenePairs().length);

		JPanel crPanel = new JPanel();
		combinedPanel.add(crPanel);
		crPanel.setLayout(new BoxLayout(crPanel, BoxLayout.X_AXIS));
		// Starts selected, so the initial setSelected fires the listener only when the setting's
		// value selects Union instead.
		JRadioButton insectionButton = new JRadioButton("Intersection", true);
		crPanel.add(insectionButton);
		insectionButton.addItemListener(new GlobalCombinationListener(this));
		JRadioButton uniButton = new JRadioButton("Union");
		crPanel.add(uniButton);
		ButtonGroup cg = new ButtonGroup();
		cg.add(insectionButton);
		cg.add(uniButton);
		combinationButtons = new JRadioButton[]{insectionButton, uniButton};
		if (setting.getGlobalCombination() == TargetsCombination.INTERSECTION) {
			insectionButton.setSelected(true);
		} else {
			uniButton.setSelected(true);
		}

		crPanel.add(Box.createHorizontalGlue());

		updateCombinedEnabled();

		return combinedPanel;
	}

	/**
	 * Global buttons need at least one selected validation database and at least one selected
	 * prediction database; for example, 2 validation and 0 prediction disables them, and 1 and 1
	 * enables them. This differs from the per-section rule of more than one.
	 */
	final void updateCombinedEnabled() {
		int validatedCount = 0;
		int predictedCount = 0;
		for (ValidationDatabase database
				: setting.getValidationDatabases()) {
			if (database.isSelected()) {
				++validatedCount;
			}
		}
		for (PredictionDatabase database
				: setting.getPredictionDatabases()) {
			if (database.isSelected()) {
				++predictedCount;
			}
		}

		boolean coEnabled
				= (validatedCount > 0) && (predictedCount > 0);
		for (JRadioButton b : combinationButtons) {
			b.setEnabled(coEnabled);
		}
	}

	private JPanel createButtonPanel() {
		JPanel forOKButton = new JPanel();
		forOKButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		forOKButton.setLayout(new BoxLayout(forOKButton, BoxLayout.X_AXIS));
		// Leading glue pushes Save Pairs and Cancel to the right edge.
		forOKButton.add(Box.createHorizontalGlue());
		JButton ok = new JButton("Save Pairs");
		forOKButton.add(ok);
		ok.addActionListener(new SaveActionListener(this));
		JButton cancel = new JButton("Cancel");
		forOKButton.add(cancel);
		cancel.addActionListener(new HideWindowListener(this));

		return forOKButton;
	}

	/**
	 * Hooks one listener into each of the setting's three combination change channels, and each
	 * listener gets this window.
	 */
	private void registerListeners() {
		setting.addValidationCombinationListener(
				new ValidationCountListener(this));
		setting.addPredictionCombinationListener(
				new PredictionCountListener(this));
		setting.addGlobalCombinationListener(
				new CombinationChangeListener(this));
	}


	private CountLabel createLabel(String labelText) {
		CountLabel label = new CountLabel(labelText);
		// Opaque is required, because Swing does not fill the background of non-opaque components.
		label.setOpaque(true);
		label.setBackground(HEADER_BACKGROUND);
		return label;
	}



	/**
	 * NaN and infinities become an empty string; other values use Float.toString, so 0.5f gives
	 * "0.5" and 1e10f gives "1.0E10".
	 */
	String getScoreText(float value) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return "";
		} else {
			return Float.toString(value);
		}
	}

	/** このクラスで使用しているオブジェクトの参照を削除します。 */
	@Override
	public void dispose() {
		setting = null;
		parameter = null;
		
		validatedLabel = null;
		predictedLabel = null;
		combinedLabel = null;
		validatedButtons = null;
		predictedButtons = null;
		combinationButtons = null;
		
		super.dispose();
	}

	/**
	 * Schedules WindowLauncher2 on the Swing event dispatch thread.
	 */
	public static void main(String[] args) {
		WindowLauncher2 w = new WindowLauncher2();
		SwingUtilities.invokeLater(w);
	}
}
