/*
 * Builds the controls for one prediction database in two rows. The first row holds a selection
 * checkbox, a read-only path field that also accepts dropped files, a file chooser button and a
 * website link. The second row holds a threshold field and the max, min and median score
 * statistics. Listener and worker classes keep a reference back to this panel and act through its
 * database, checkBox and thresholdField fields. The update*Label methods let a change listener
 * refresh the statistics, and parseThreshold turns the threshold text into a Float or null.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.elvera.framework.ui.FloatDocument;
import jp.elvera.plugins.findmirnatargets.PredictionDatabase;

import org.apache.commons.lang.StringUtils;

class DatabasePanel extends JPanel {

	/** prediction database */
	PredictionDatabase database;

	/** prediction database の選択 */
	JCheckBox checkBox;

	/**
	 * Kept private, so other classes change these labels only through the update*Label methods.
	 */
	private JLabel maxLabel, minLabel, medianLabel;

	JTextField thresholdField;

	/**
	 * Shown only while the database is selected; buildLayout sets this at its end.
	 */
	JPanel statsPanel;

	final ArrangPairsWindow window;

	DatabasePanel(ArrangPairsWindow window, PredictionDatabase database){

		super();
		this.window = window;
		this.database = database;

		this.buildLayout();
	}

	private void buildLayout(){

		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0), BorderFactory.createLineBorder(window.BORDER_COLOR)));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel panel = new JPanel();
		this.add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		checkBox = new JCheckBox(database.getDisplayName(), database.isSelected());
		// A database without a file path can't be selected, so its checkbox starts disabled.
		checkBox.setEnabled(!StringUtils.isEmpty(database.getFilePath()));
		checkBox.setOpaque(true);
		checkBox.addItemListener(new SelectionListener(this));

		// Fixing the width to window.maxLabelWidth makes the checkbox match the strut at the start
		// of the threshold row below.
		checkBox.setPreferredSize(new Dimension(window.maxLabelWidth, checkBox.getPreferredSize().height));
		checkBox.setMaximumSize(new Dimension(window.maxLabelWidth, checkBox.getMaximumSize().height));
		panel.add(checkBox);

		String filePath = database.getFilePath();
		// A null or empty path is shown as a single space.
		if(StringUtils.isEmpty(filePath)) {

			filePath = " ";
		}

		ReadOnlyTextField textField = new ReadOnlyTextField(filePath);
		textField.setPreferredSize(new Dimension(400, textField.getPreferredSize().height));
		textField.setMaximumSize(new Dimension(400, textField.getPreferredSize().height));
		// Dropping a file on the field starts the same path-loading worker that the Select button
		// starts.
		textField.setTransferHandler(new FileDropListener(this));
		panel.add(textField);

		// ファイル選択ボタンの生成とリスナの登録
		JButton chooseFileButton = new JButton("Select...");
		// These client properties only change look and feels that read them, such as the macOS
		// Aqua one; other look and feels ignore them.
		chooseFileButton.putClientProperty("JButton.buttonType", "segmentedTextured");
		chooseFileButton.putClientProperty("JButton.segmentPosition", "only");
		panel.add(chooseFileButton);
		chooseFileButton.addActionListener(new FileChooserListener(this, textField));

		panel.add(new WebsiteLinkPane(database.getWebsite()));

		JPanel thresholdPanel = new JPanel();
		thresholdPanel.setLayout(new BoxLayout(thresholdPanel, BoxLayout.X_AXIS));
		this.add(thresholdPanel);

		// This strut has the checkbox's width, so the threshold controls start under the path
		// field.
		thresholdPanel.add(Box.createHorizontalStrut(window.maxLabelWidth));

		thresholdPanel.add(new JLabel(database.getScoreColumn() + " < "));
		thresholdField = new JTextField(8);
		thresholdPanel.add(thresholdField);
		// The FloatDocument is installed before setText is called, so the stored threshold also
		// goes through it.
		thresholdField.setDocument(new FloatDocument());
		// Pressing Enter and leaving the field both commit the threshold, each through its own
		// worker.
		thresholdField.addKeyListener(new EnterKeyListener(this));
		thresholdField.addFocusListener(new ThresholdFocusListener(this));
		thresholdField.setMaximumSize(new Dimension(100, thresholdField.getPreferredSize().height));
		thresholdField.setMinimumSize(new Dimension(100, thresholdField.getMinimumSize().height));
		thresholdField.setHorizontalAlignment(JLabel.RIGHT);

		// 保持されている閾値を設定する
		Float scoreThreshold = database.getScoreThreshold();
		// A null threshold leaves the field empty; for example, 0.5f is shown as "0.5".
		thresholdField.setText(scoreThreshold == null ? "" : String.valueOf(scoreThreshold));

		statsPanel = new JPanel();
		thresholdPanel.add(statsPanel);
		statsPanel.setLayout(new BoxLayout(statsPanel, BoxLayout.X_AXIS));
		statsPanel.add(new JLabel(" (max = "));
		maxLabel = new JLabel(window.getScoreText(database.getScoreMax()));
		statsPanel.add(maxLabel);
		statsPanel.add(new JLabel(", min = "));
		minLabel = new JLabel(window.getScoreText(database.getScoreMin()));
		statsPanel.add(minLabel);
		statsPanel.add(new JLabel(", median = "));
		medianLabel = new JLabel(window.getScoreText(database.getScoreMedian()));
		statsPanel.add(medianLabel);
		statsPanel.add(new JLabel(") "));

		thresholdPanel.add(Box.createHorizontalGlue());

		// This repeats the earlier enable check and also clears the mark when there is no file.
		// The SelectionListener is already attached, so clearing a checked box here also fires it.
		checkBox.setEnabled(!StringUtils.isEmpty(database.getFilePath()));
		if(!checkBox.isEnabled()) {

			checkBox.setSelected(false);
		}
		// Visibility and editing follow the database's own selection flag, not the checkbox state.
		statsPanel.setVisible(database.isSelected());
		thresholdField.setEnabled(database.isSelected());

		// Limiting the height to the preferred height lets a BoxLayout parent stretch the panel
		// only horizontally.
		this.setMaximumSize(new Dimension(Short.MAX_VALUE, getPreferredSize().height));
	}

	public void updateMaxLabel(float max){
		maxLabel.setText(window.getScoreText(max));
	}

	public void updateMinLabel(float min){
		minLabel.setText(window.getScoreText(min));
	}

	public void updateMedianLabel(float median){
		medianLabel.setText(window.getScoreText(median));
	}

	// 数値として解釈できない文字列の場合は null を返す
	Float parseThreshold(String text){

		// Null or empty text means no threshold.
		if(StringUtils.isEmpty(text)) {
			return null;
		}

		Float threshold = null;
		// Any parse failure, for example "1.2.3", also returns null, so callers get the same
		// result for bad text and empty text.
		try {
			threshold = Float.parseFloat(text);
		} catch (Exception e) {
			;
		}
		return threshold;
	}
}
