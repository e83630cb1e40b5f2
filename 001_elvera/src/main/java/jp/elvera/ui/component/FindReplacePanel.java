/*
 * A horizontal find/replace bar that turns the user's search text and option checkboxes into a
 * regular expression and forwards it to a FindReplaceable target. The constructor builds the whole
 * layout once: a find field with next, backward and marker buttons, AND/OR radio buttons, case,
 * whole-word and entire-cell checkboxes, and a replace field with Replace and Replace all buttons.
 * A key listener on both fields enables the replace buttons only while the find field holds text.
 * A shared action listener builds the pattern and dispatches on which button fired. With a null
 * target the panel displays but every action returns at once.
 */
package jp.elvera.ui.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

public class FindReplacePanel extends JPanel {

	/**
	 * baseLeftPanel is added to the layout but never given children; every control sits inside
	 * baseRightPanel.
	 */
	private JPanel baseLeftPanel, baseRightPanel;
	private JPanel rightUpperDummy;
	private JCheckBox selectWholeWord;
	private JRadioButton selectOrButton;
	private JRadioButton selectAndButton;
	private JCheckBox selectEntireCell;
	private JCheckBox selectCaseSensitive;
	private JPanel checkBoxPanel;
	private JPanel radioButtonPanel;
	private JPanel baseRightLower;
	private JPanel baseLeftLower;
	private JPanel baseLeftUpper;
	private JPanel findButtonPanel;
	private JButton replaceAllButton;
	private JButton replaceButton;
	private JPanel rightLowerLeft;
	private JPanel rightLowerRight;
	private JTextField inputReplaceText;
	private JTextField inputFindText;
	private JPanel baseRightUpper;
	private JButton findNextButton;
	private JButton findBackwardButton;
	private JButton markerButton;
	/**
	 * Used to load the button icons from the classpath.
	 */
	private ClassLoader classLoader;

	/**
	 * May be null; FindActionAdapter then ignores every button press.
	 */
	private final FindReplaceable findReplaceable;

	public FindReplacePanel(FindReplaceable findReplaceable) {
		super();
		this.findReplaceable = findReplaceable;
		this.initialize();
	}

	private void initialize() {
		try {
			final BoxLayout thisLayout = new BoxLayout(this, javax.swing.BoxLayout.X_AXIS);
			setLayout(thisLayout);
			// Preferred and maximum height are both 80, and the maximum width is Short.MAX_VALUE,
			// so a parent BoxLayout can stretch the bar sideways but never vertically.
			setPreferredSize(new java.awt.Dimension(800, 80));
			setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, 80));
			classLoader = getClass().getClassLoader();
			{
				baseLeftPanel = new JPanel();
				final BoxLayout baseLeftPanelLayout = new BoxLayout(baseLeftPanel, javax.swing.BoxLayout.Y_AXIS);
				baseLeftPanel.setLayout(baseLeftPanelLayout);
				add(baseLeftPanel);
			}
			{
				baseRightPanel = new JPanel();
				final BoxLayout baseRightPanelLayout = new BoxLayout(baseRightPanel, javax.swing.BoxLayout.Y_AXIS);
				baseRightPanel.setLayout(baseRightPanelLayout);
				add(baseRightPanel);
				final LineBorder lineborder = new LineBorder(Color.LIGHT_GRAY, 1, false);
				baseRightPanel.setBorder(lineborder);
				{
					baseRightUpper = new JPanel();
					final BoxLayout baseRightUpperLayout = new BoxLayout(baseRightUpper, javax.swing.BoxLayout.X_AXIS);
					baseRightUpper.setLayout(baseRightUpperLayout);
					baseRightPanel.add(baseRightUpper);
					baseRightUpper.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
					{
						baseLeftUpper = new JPanel();
						baseRightUpper.add(baseLeftUpper);
						final BoxLayout baseLeftUpperLayout = new BoxLayout(baseLeftUpper, javax.swing.BoxLayout.X_AXIS);
						baseLeftUpper.setLayout(baseLeftUpperLayout);
						baseLeftUpper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						{
							// Preferred, minimum and maximum are all 120x25 so BoxLayout keeps the
							// field that size instead of stretching it across the row.
							inputFindText = new JTextField();
							inputFindText.setPreferredSize(new java.awt.Dimension(120, 25));
							inputFindText.setMaximumSize(new java.awt.Dimension(120, 25));
							inputFindText.setMinimumSize(new java.awt.Dimension(120, 25));
							inputFindText.setName("Find");
							baseLeftUpper.add(inputFindText);
							// Both text fields share a KeyCheck, but KeyCheck only looks at the
							// find field, so typing in the replace field never changes the button
							// state by itself.
							inputFindText.addKeyListener(new KeyCheck());
						}
					}
					{
						findButtonPanel = new JPanel();
						final BoxLayout findButtonPanelLayout = new BoxLayout(findButtonPanel,
								javax.swing.BoxLayout.X_AXIS);
						findButtonPanel.setLayout(findButtonPanelLayout);
						baseRightUpper.add(findButtonPanel);
						findButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
						{
							// If the icon is missing from the classpath, getResource returns null
							// and the ImageIcon constructor throws; the catch at the end of
							// initialize then stops construction, so no control after this point
							// is built.
							findNextButton = new JButton(
									new ImageIcon(classLoader.getResource("icons/Find_Next_hvr.png")));
							// Each button gets its own FindActionAdapter; the adapters hold no
							// state and tell buttons apart by the event source.
							findNextButton.addActionListener(new FindActionAdapter());
							findButtonPanel.add(findNextButton);
							findNextButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
							findNextButton.setToolTipText("Find Next");
						}
						{
							findBackwardButton = new JButton(
									new ImageIcon(classLoader.getResource("icons/Find_Backward_hvr.png")));
							findBackwardButton.addActionListener(new FindActionAdapter());
							findButtonPanel.add(findBackwardButton);
							findBackwardButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
							findBackwardButton.setToolTipText("Find Backward");
						}
						{
							// UIManager.getIcon returns null when the look and feel has no such
							// key, which leaves the button without an icon. The button is
							// disabled, and its own listener does nothing.
							markerButton = new JButton(UIManager.getIcon("subio.editIcon"));
							markerButton.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {

								}

							});
							markerButton.setEnabled(false);
							findButtonPanel.add(markerButton);
							markerButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
							markerButton.setToolTipText("Marker");
						}
					}
					{
						radioButtonPanel = new JPanel();
						final BoxLayout radioButtonPanelLayout = new BoxLayout(radioButtonPanel,
								javax.swing.BoxLayout.X_AXIS);
						radioButtonPanel.setLayout(radioButtonPanelLayout);
						baseRightUpper.add(radioButtonPanel);
						radioButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
						// The ButtonGroup keeps AND and OR mutually exclusive, with AND selected
						// at start.
						final ButtonGroup buttonGroup = new ButtonGroup();
						{
							selectAndButton = new JRadioButton();
							radioButtonPanel.add(selectAndButton);
							selectAndButton.setText("AND");
							selectAndButton.setSelected(true);
							buttonGroup.add(selectAndButton);
						}
						{
							// A rigid area adds a fixed 5-pixel gap between the two radio buttons.
							radioButtonPanel.add(Box.createRigidArea(new java.awt.Dimension(5, 1)));
							selectOrButton = new JRadioButton();
							radioButtonPanel.add(selectOrButton);
							selectOrButton.setText("OR");
							buttonGroup.add(selectOrButton);
						}
					}
					{
						checkBoxPanel = new JPanel();
						final BoxLayout checkBoxPanelLayout = new BoxLayout(checkBoxPanel, javax.swing.BoxLayout.X_AXIS);
						checkBoxPanel.setLayout(checkBoxPanelLayout);
						checkBoxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						baseRightUpper.add(checkBoxPanel);
						{
							selectCaseSensitive = new JCheckBox();
							checkBoxPanel.add(selectCaseSensitive);
							selectCaseSensitive.setText("Case sensitive");
						}
						{
							checkBoxPanel.add(Box.createRigidArea(new java.awt.Dimension(5, 1)));
							selectWholeWord = new JCheckBox();
							checkBoxPanel.add(selectWholeWord);
							selectWholeWord.setText("Whole Word");
						}
						{
							checkBoxPanel.add(Box.createRigidArea(new java.awt.Dimension(5, 1)));
							selectEntireCell = new JCheckBox();
							checkBoxPanel.add(selectEntireCell);
							selectEntireCell.setText("Entire cell");
						}
					}
					{
						// An empty filler panel; a plain JPanel has an unbounded maximum size, so
						// it soaks up the spare width of the row.
						rightUpperDummy = new JPanel();
						baseRightUpper.add(rightUpperDummy);
					}
				}
				{
					baseRightLower = new JPanel();
					final BoxLayout baseRightLowerLayout = new BoxLayout(baseRightLower, javax.swing.BoxLayout.X_AXIS);
					baseRightLower.setLayout(baseRightLowerLayout);
					baseRightPanel.add(baseRightLower);
					{
						baseLeftLower = new JPanel();
						baseRightLower.add(baseLeftLower);
						final BoxLayout baseLeftLowerLayout = new BoxLayout(baseLeftLower, javax.swing.BoxLayout.X_AXIS);
						baseLeftLower.setLayout(baseLeftLowerLayout);
						baseLeftLower.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						{
							inputReplaceText = new JTextField();
							inputReplaceText.setPreferredSize(new java.awt.Dimension(120, 25));
							inputReplaceText.setMaximumSize(new java.awt.Dimension(120, 25));
							inputReplaceText.setMinimumSize(new java.awt.Dimension(120, 25));
							inputReplaceText.setName("Replace");
							baseLeftLower.add(inputReplaceText);
							inputReplaceText.addKeyListener(new KeyCheck());
						}
					}
					{
						rightLowerLeft = new JPanel();
						final BoxLayout rightLowerLeftLayout = new BoxLayout(rightLowerLeft,
								javax.swing.BoxLayout.X_AXIS);
						rightLowerLeft.setLayout(rightLowerLeftLayout);
						rightLowerLeft.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						baseRightLower.add(rightLowerLeft);
						{
							replaceButton = new JButton();
							rightLowerLeft.add(replaceButton);
							replaceButton.addActionListener(new FindActionAdapter());
							replaceButton.setText("Replace");
							// Stays disabled until KeyCheck sees text in the find field.
							replaceButton.setEnabled(false);
							replaceButton.setMaximumSize(new java.awt.Dimension(100, 25));
							replaceButton.setPreferredSize(new java.awt.Dimension(100, 25));
						}
						{
							rightLowerLeft.add(Box.createRigidArea(new java.awt.Dimension(5, 1)));
							replaceAllButton = new JButton();
							rightLowerLeft.add(replaceAllButton);
							replaceAllButton.addActionListener(new FindActionAdapter());
							replaceAllButton.setText("Replace all");
							replaceAllButton.setEnabled(false);
							replaceAllButton.setMaximumSize(new java.awt.Dimension(100, 25));
							replaceAllButton.setPreferredSize(new java.awt.Dimension(100, 25));
						}
					}
					{
						// A second filler that takes the spare width of the lower row.
						rightLowerRight = new JPanel();
						baseRightLower.add(rightLowerRight);
					}
				}
			}
		} catch (final Exception e) {
			// Any failure during construction is only printed. The panel stays usable with
			// whatever components were already added.
			e.printStackTrace();
		}
	}

	/**
	 * Runs on key release, after the keystroke has changed the text: typing "a" enables both
	 * replace buttons, and backspacing to empty disables them again. Text changed without a key
	 * release leaves the buttons as they were.
	 */
	class KeyCheck extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			if (inputFindText.getText().length() > 0) {
				replaceButton.setEnabled(true);
				replaceAllButton.setEnabled(true);
			} else {
				replaceButton.setEnabled(false);
				replaceAllButton.setEnabled(false);
			}
		}
	}

	class FindActionAdapter implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// With no target there is nothing to search, so every button is a no-op.
			if (findReplaceable == null) {
				return;
			}
			final String findText = inputFindText.getText();
			final String replaceText = inputReplaceText.getText();
			String regex = null;
			// The options take precedence in this order: entire cell, then whole word, then plain
			// text. Pattern.quote makes the input literal, and group 1 captures the match; for
			// example, "a.b" with Whole Word gives "\b(\Qa.b\E)\b".
			if (selectEntireCell.isSelected()) {
				regex = "^(" + Pattern.quote(findText) + ")$";
			} else if (selectWholeWord.isSelected()) {
				regex = "\\b(" + Pattern.quote(findText) + ")\\b";
			} else {
				regex = "(" + Pattern.quote(findText) + ")";
			}
			// An empty find field overrides every option with an empty regex, and the target
			// decides what an empty pattern means.
			if (findText.isEmpty()) {
				regex = "";
			}

			// Case sensitivity is passed as a separate flag instead of being built into the
			// pattern.
			if (e.getSource() == findNextButton) {
				findReplaceable.find(regex, selectCaseSensitive.isSelected());
			} else if (e.getSource() == findBackwardButton) {
				findReplaceable.findBackward(regex, selectCaseSensitive.isSelected());
			} else if (e.getSource() == markerButton) {
				// the marker button triggers no action
			} else if (e.getSource() == replaceButton) {
				findReplaceable.replace(regex, replaceText, selectCaseSensitive.isSelected());
			} else if (e.getSource() == replaceAllButton) {
				findReplaceable.replaceAll(regex, replaceText, selectCaseSensitive.isSelected());
			}
		}
	}

	/**
	 * Preview with a null target, so the controls display but no button does anything.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new FindReplacePanel(null));
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

}
