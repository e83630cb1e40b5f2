/*
 * Builds a fixed-height find-and-replace bar and sends each search or replace request to a
 * CombinedTablePanel as a regular expression plus a case-sensitivity flag. initialize lays out two
 * text fields, four buttons and two check boxes inside nested BoxLayout panels. A key listener on
 * both text fields enables the two replace buttons only while the find field holds text. One
 * action-listener class, attached to all four buttons, reads the current field and check-box state
 * on every click and picks the table call by which button fired. No search state is kept here,
 * because each click rebuilds the pattern.
 */
package jp.elvera.ui.analysis.setup;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * The components are kept in fields so the inner listener classes can read their current state
 * when an event arrives.
 */
public class FindReplacePanel extends JPanel {
    
    private static final long serialVersionUID = -4632556097472213071L;

    private JPanel baseLeftPanel;
    private JPanel baseRightPanel;
    private JPanel rightUpperDummy;
    private JCheckBox selectWholeWord;
    private JCheckBox selectCaseSensitive;
    private JPanel checkBoxPanel;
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
    private ClassLoader classLoader;
    /**
     * Receives every find and replace call; it may be null, as in main, and then button clicks do
     * nothing.
     */
    private final CombinedTablePanel tablePanel;
    
    public FindReplacePanel(CombinedTablePanel tablePanel) {
        this.tablePanel = tablePanel;
        initialize();
    }
    /**
     * Builds the tree top-down: the outer row holds an empty baseLeftPanel and the framed
     * baseRightPanel. The right panel's upper row carries the find field, find buttons and check
     * boxes, and its lower row carries the replace field and replace buttons. Despite their names,
     * baseLeftUpper and baseLeftLower sit inside the right-hand rows.
     */
    private void initialize() {
            try {
            {
                BoxLayout thisLayout = new BoxLayout(this, BoxLayout.X_AXIS);
                this.setLayout(thisLayout);
                // A maximum height equal to the preferred 80 keeps an enclosing BoxLayout from
                // stretching the bar vertically, while the 32767 width lets it stretch
                // horizontally.
                this.setPreferredSize(new java.awt.Dimension(800, 80));
                this.setMaximumSize(new java.awt.Dimension(32767, 80));
            }
                // Must be set before the find buttons are created, because their icons are loaded
                // from the classpath through it.
                classLoader = this.getClass().getClassLoader();
            {
                baseLeftPanel = new JPanel();
                BoxLayout baseLeftPanelLayout = new BoxLayout(baseLeftPanel, BoxLayout.Y_AXIS);
                baseLeftPanel.setLayout(baseLeftPanelLayout);
                this.add(baseLeftPanel);
            }
            {
                baseRightPanel = new JPanel();
                BoxLayout baseRightPanelLayout = new BoxLayout(baseRightPanel, BoxLayout.Y_AXIS);
                baseRightPanel.setLayout(baseRightPanelLayout);
                this.add(baseRightPanel);
                LineBorder lineborder = new LineBorder(Color.LIGHT_GRAY, 1); 
                baseRightPanel.setBorder(lineborder);
                {
                    baseRightUpper = new JPanel();
                    BoxLayout baseRightUpperLayout = new BoxLayout(baseRightUpper, BoxLayout.X_AXIS);
                    baseRightUpper.setLayout(baseRightUpperLayout);
                    baseRightPanel.add(baseRightUpper);
                    // Empty-border insets are (top, left, bottom, right), so this adds 5 pixels
                    // above and to the right of the upper row.
                    baseRightUpper.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
                    {
                        baseLeftUpper = new JPanel();
                        baseRightUpper.add(baseLeftUpper);
                        BoxLayout baseLeftUpperLayout = new BoxLayout(baseLeftUpper, BoxLayout.X_AXIS);
                        baseLeftUpper.setLayout(baseLeftUpperLayout);
                        baseLeftUpper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                        {
                            inputFindText = new JTextField();
                            // Minimum, preferred and maximum are all 120x25 so BoxLayout never
                            // resizes the field as the bar widens.
                            inputFindText.setPreferredSize(new Dimension(120, 25));
                            inputFindText.setMaximumSize(new Dimension(120, 25));
                            inputFindText.setMinimumSize(new Dimension(120, 25));
                            inputFindText.setName("Find");
                            inputFindText.addKeyListener(new KeyCheck());
                            baseLeftUpper.add(inputFindText);
                        }
                    }
                    {
                        findButtonPanel = new JPanel();
                        BoxLayout findButtonPanelLayout = new BoxLayout(findButtonPanel, BoxLayout.X_AXIS);
                        findButtonPanel.setLayout(findButtonPanelLayout);
                        baseRightUpper.add(findButtonPanel);
                        findButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
                        {
                            // Each button gets its own FindActionAdapter, but every instance reads
                            // the same outer fields and tells buttons apart by event source, so
                            // behaviour does not depend on which instance is attached.
                            findNextButton = new JButton(new ImageIcon(classLoader.getResource("icons/Find_Next_hvr.png")));
                            findNextButton.addActionListener(new FindActionAdapter());
                            findButtonPanel.add(findNextButton);
                            findNextButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                            findNextButton.setToolTipText("Find Next");
                        }
                        {
                            findBackwardButton = new JButton(new ImageIcon(classLoader.getResource("icons/Find_Backward_hvr.png")));
                            findBackwardButton.addActionListener(new FindActionAdapter());
                            findButtonPanel.add(findBackwardButton);
                            findBackwardButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                            findBackwardButton.setToolTipText("Find Backward");
                        }
                    }
                    {
                        checkBoxPanel = new JPanel();
                        BoxLayout checkBoxPanelLayout = new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS);
                        checkBoxPanel.setLayout(checkBoxPanelLayout);
                        checkBoxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                        baseRightUpper.add(checkBoxPanel);
                        {
                            selectCaseSensitive = new JCheckBox();
                            checkBoxPanel.add(selectCaseSensitive);
                            selectCaseSensitive.setText("Case Sensitive");
                            checkBoxPanel.add(Box.createRigidArea(new Dimension(5, 1)));
                        }
                        {
                            selectWholeWord = new JCheckBox();
                            checkBoxPanel.add(selectWholeWord);
                            selectWholeWord.setText("Whole Word");
                            checkBoxPanel.add(Box.createRigidArea(new Dimension(5, 1)));
                        }
                    }
                    {
                        // An empty JPanel has no fixed maximum size, unlike the controls beside
                        // it, so BoxLayout gives it the leftover width of the row.
                        rightUpperDummy = new JPanel();
                        baseRightUpper.add(rightUpperDummy);
                    }
                }
                {
                    baseRightLower = new JPanel();
                    BoxLayout baseRightLowerLayout = new BoxLayout(baseRightLower, BoxLayout.X_AXIS);
                    baseRightLower.setLayout(baseRightLowerLayout);
                    baseRightPanel.add(baseRightLower);
                    {
                        baseLeftLower = new JPanel();
                        baseRightLower.add(baseLeftLower);
                        BoxLayout baseLeftLowerLayout = new BoxLayout(baseLeftLower, BoxLayout.X_AXIS);
                        baseLeftLower.setLayout(baseLeftLowerLayout);
                        baseLeftLower.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                        {
                            inputReplaceText = new JTextField();
                            inputReplaceText.setPreferredSize(new Dimension(120, 25));
                            inputReplaceText.setMaximumSize(new Dimension(120, 25));
                            inputReplaceText.setMinimumSize(new Dimension(120, 25));
                            inputReplaceText.setName("Replace");
                            // This field shares the listener, which reads only the find field, so
                            // a key release here just refreshes the buttons from the find text.
                            inputReplaceText.addKeyListener(new KeyCheck());
                            baseLeftLower.add(inputReplaceText);
                        }
                    }
                    {
                        rightLowerLeft = new JPanel();
                        BoxLayout rightLowerLeftLayout = new BoxLayout(rightLowerLeft, BoxLayout.X_AXIS);
                        rightLowerLeft.setLayout(rightLowerLeftLayout);
                        rightLowerLeft.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                        baseRightLower.add(rightLowerLeft);
                        {
                            replaceButton = new JButton();
                            rightLowerLeft.add(replaceButton);
                            replaceButton.addActionListener(new FindActionAdapter());
                            replaceButton.setText("Replace");
                            // Replace actions start disabled; only KeyCheck enables them, after a
                            // key release leaves the find field non-empty.
                            replaceButton.setEnabled(false);
                            replaceButton.setMaximumSize(new java.awt.Dimension(100, 25));
                            replaceButton.setPreferredSize(new java.awt.Dimension(100, 25));
                            rightLowerLeft.add(Box.createRigidArea(new Dimension(5, 1)));                            
                        }
                        {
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
                        // Like rightUpperDummy, this empty panel takes the leftover width of the
                        // lower row.
                        rightLowerRight = new JPanel();
                        baseRightLower.add(rightLowerRight);
                    }
                }
            }
        } catch(Exception e) {
            // An exception stops building at the step that threw it; it is only printed, so the
            // panel still exists with the components added before that step.
            e.printStackTrace();
        }
    }
    
    /**
     * Sets both replace buttons from the find field's length after each key release: length 0
     * disables them, and any character, whitespace included, enables them.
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
    
    /**
     * Rebuilds the pattern from the current fields and check boxes on every click, then dispatches
     * on e.getSource().
     */
    class FindActionAdapter implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (tablePanel != null) {
                String findText = inputFindText.getText();
                String replaceText = inputReplaceText.getText();
                String regex = null;
                if (selectWholeWord.isSelected()) {
                    // Pattern.quote makes the find text match literally, so '.' or '*' are not
                    // regex syntax, and the \b on each side limits matches to whole words; for a.b
                    // the pattern is \b(\Qa.b\E)\b.
                    regex = "\\b(" + Pattern.quote(findText) + ")\\b";
                } else {
                    // Without whole-word mode the quoted text is only wrapped in a group, e.g.
                    // (\Qa.b\E), which also matches inside longer words.
                    regex = "(" + Pattern.quote(findText) + ")";
                }
                // An empty find field sends an empty pattern instead of a quoted empty group, and
                // the table panel decides how to handle it.
                if (findText.isEmpty()) {
                    regex = "";
                }
                
                // Case sensitivity goes as a separate flag, not inside the pattern, and the two
                // find calls ignore the replace text.
                if (e.getSource() == findNextButton) {
                    tablePanel.find(regex, selectCaseSensitive.isSelected());
                } else if (e.getSource() == findBackwardButton) {
                    tablePanel.findBackward(regex, selectCaseSensitive.isSelected());      
                } else if (e.getSource() == replaceButton) {
                    tablePanel.replace(regex, replaceText, selectCaseSensitive.isSelected());
                } else if (e.getSource() == replaceAllButton){
                    tablePanel.replaceAll(regex, replaceText, selectCaseSensitive.isSelected());                    
                }
                
            }
        }
    }
        
    /**
     * Shows the panel alone with a null table panel, so the layout can be checked while every
     * click is ignored.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new FindReplacePanel(null));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

}
