/*
 * Lets the user name a data set and save it through the DataSetTabPanel, either as a new data set
 * or over an existing one. changeButtonStatus re-reads the direct children of the selected series'
 * data set folder into two name sets. It then enables Create for an unused name, Overwrite for the
 * name of an existing data set, and neither for an empty name or a folder's name. The buttons are
 * refreshed on each key release, before and after each button action, and when a name is set from
 * outside. Enter clicks whichever button is enabled, trying Create first.
 */
package jp.elvera.ui.analysis.dataset;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.TabReplacedDocument;

import org.apache.commons.lang.StringUtils;

/**
 * データセット保存用パネル.
 */
public class SaveDataSetPanel extends JPanel implements ActionListener {

    /** ロガー. */
    private static final Logger LOGGER = Logger.getLogger(SaveDataSetPanel.class
            .getName());

    private JButton overwriteButton;

    private JTextField nameField;

    private JButton createButton;

    private JLabel nameLabel;

    private JPanel lowerPanel;
    
    /**
     * May be null; in that case the buttons still respond but nothing is saved.
     */
    private final DataSetTabPanel tabPanel;
    
    /**
     * Names of the data sets directly under the selected series' data set folder, rebuilt on each
     * changeButtonStatus call.
     */
    private final Set<String> itemNameSet;
    
    /**
     * Names of the folders at that same level; a name in this set can never be saved.
     */
    private final Set<String> folderNameSet;
    
    /**
     * Starts false, so the name field stays disabled until setEnableCreation(true) is called.
     */
    private boolean enableCreation;
    
    /**
     * Set through setLock; while it is true, the field stays disabled whatever enableCreation
     * holds.
     */
    private boolean locked;

    /**
     * コンストラクタ.
     */
    public SaveDataSetPanel(DataSetTabPanel tabPanel) {
        this.tabPanel = tabPanel;
        itemNameSet = new HashSet<String>();
        folderNameSet = new HashSet<String>();
        
        initialize();
    }
    
    /**
     * 画面の構成や初期化を行う.
     */
    private void initialize() {
        // LINE_AXIS lays the components out left to right; the leading glue takes the spare width,
        // so the label, field and buttons sit at the right edge.
        BoxLayout thisLayout = new BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS);
        setLayout(thisLayout);
        {
            add(Box.createGlue());
        }
        {
            nameLabel = new JLabel("Name");
            add(nameLabel);
        }
        {
            add(Box.createHorizontalStrut(3));
        }
        {
            nameField = new JTextField();
            // The width is fixed at 180 pixels and the height is the field's own preferred height.
            // The maximum size is set as well because BoxLayout would otherwise stretch the field
            // into the free space.
            nameField.setPreferredSize(new java.awt.Dimension(180, nameField
                    .getPreferredSize().height));
            nameField.setMaximumSize(
                    new java.awt.Dimension(180, nameField.getPreferredSize().height));
            // This listener drives both the button state and the Enter shortcut.
            nameField.addKeyListener(new KeyAdapter());
            nameField.setDocument(new TabReplacedDocument());

            add(nameField);

        }
        {
            add(Box.createHorizontalStrut(5));
        }
        {
            overwriteButton = new JButton();
            overwriteButton.setText("Overwrite");
            overwriteButton.addActionListener(this);
            // Both buttons start disabled; the first changeButtonStatus call decides which one can
            // be used.
            overwriteButton.setEnabled(false);
            add(overwriteButton);
        }
        {
            createButton = new JButton();
            createButton.setText("Create");
            createButton.addActionListener(this);
            createButton.setEnabled(false);
            add(createButton);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Refreshes the name sets first, so the checks below see the series tree as it is now
        // rather than as it was when the button was enabled.
        changeButtonStatus();
        String name = nameField.getText();
        if (!canSave(name)) {
            return;
        }
        // Stops Create for a name that has become an existing data set since the last refresh;
        // Overwrite needs no such check.
        if (e.getSource() == createButton && itemNameSet.contains(name)) {
            return;
        }
        
        // 新規作成
        if (e.getSource() == createButton) {
            if (tabPanel != null) tabPanel.saveDataSet(name, false);
            
        }
        // 上書き
        else if (e.getSource() == overwriteButton) {
            if (tabPanel != null) tabPanel.saveDataSet(name, true);
        }

        // Clearing the field and refreshing leaves both buttons disabled, because an empty name
        // cannot be saved.
        nameField.setText("");
        changeButtonStatus();
    }
    
    public static void main(String [] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.getInstalledLookAndFeels();
                    UIManager.setLookAndFeel(
                            UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                Font menuFont = UIManager.getFont("Menu.font");
                Enumeration<Object> enumeration = UIManager.getDefaults().keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    Object value = UIManager.get(key);
                    if (value instanceof Font) {
                        Font base = (Font)value;
                        UIManager.put(
                                key, new Font(menuFont.getName(), base.getStyle(),
                                        base.getSize()));
                    }
                }
                
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                SaveDataSetPanel panel = new SaveDataSetPanel(null);
                frame.add(panel);
                frame.setPreferredSize(new java.awt.Dimension(200, 100));
                
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
                
            }
        });
        
    }
    
    /**
     * Only the name field is enabled or disabled here; the buttons keep their current state.
     */
    void setLock(boolean locked) {
        this.locked = locked;
        lockNamefile();
    }
    
    private void lockNamefile() {
        // The field is enabled only when enableCreation is true and locked is false; every other
        // combination disables it.
        if (locked || !enableCreation) {
            nameField.setEnabled(false);
        } else {
            nameField.setEnabled(true);
        }
        
    }
    
    /**
     * Implements KeyListener directly; it is not java.awt.event.KeyAdapter, despite the shared
     * name.
     */
    private class KeyAdapter implements KeyListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void keyPressed(KeyEvent e) {
            // ここでreturnが押されたとき
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Enter is handled on key press, so it uses the button states set by the previous
                // key release; Create wins if both are enabled.
                if (createButton.isEnabled()) {
                    createButton.doClick();
                } else if (overwriteButton.isEnabled()) {
                    overwriteButton.doClick();
                }
            }
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void keyReleased(KeyEvent e) {
            // Runs after the key has changed the text; for example, typing the last letter of an
            // existing data set's name switches from Create to Overwrite.
            changeButtonStatus();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void keyTyped(KeyEvent e) {
        }
        
    }
    
    /**
     * Null or empty names fail through StringUtils.isEmpty, and so does the name of a sibling
     * folder. Existing data set names pass here; the caller decides between Create and Overwrite.
     */
    private boolean canSave(String name) {
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        
        // フォルダと同じ名前はNG
        if (folderNameSet.contains(name)) {
            return false;
        }
        
        return true;
    }
    
    private void changeButtonStatus() {
        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();
        ISeries series = seriesManager.getSelectedElement();
        // With no selected series, this returns before the sets are rebuilt or the buttons
        // touched, so both keep their previous state.
        if (series == null) {
            LOGGER.fine("series is null.");
            
            return;
        }
        
        setItemNamesList(series.getDatasetTreeNode());
        
        String name = nameField.getText();
        if (!canSave(name)) {
            createButton.setEnabled(false);
            overwriteButton.setEnabled(false);
        } else {
            // 同じ名前のデータセットがすでに存在する場合にはcreateButtonは押せない
            if (itemNameSet.contains(name)) {
                createButton.setEnabled(false);
                overwriteButton.setEnabled(true);
            } else {
                createButton.setEnabled(true);
                overwriteButton.setEnabled(false);
            }
        }
    }
    
    private void setItemNamesList(SeriesItemTreeNode folderNode) {
        // Only a folder node is accepted; any other kind throws IllegalArgumentException, which
        // propagates out through changeButtonStatus and its callers.
        if (folderNode.getKind() != SeriesItemTreeNode.Kind.FOLDER) {
            throw new IllegalArgumentException();
        }
        
        // Cleared every time so that names removed from the tree do not linger.
        itemNameSet.clear();
        folderNameSet.clear();
        
        // A raw cast is used because children() returns an untyped Enumeration. Only direct
        // children are read, so nested data sets do not count, and children of kinds other than
        // DATASET and FOLDER are ignored.
        Enumeration<SeriesItemTreeNode> enumeration = (Enumeration) folderNode.children();
        while (enumeration.hasMoreElements()) {
            SeriesItemTreeNode itemNode = enumeration.nextElement();
            if (itemNode.getKind() == SeriesItemTreeNode.Kind.DATASET) {
                itemNameSet.add(itemNode.getName());
            } else if (itemNode.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
                folderNameSet.add(itemNode.getName());
            }
        }
    }


    public void setEnableCreation(boolean enableCreation) {
        this.enableCreation = enableCreation;
        lockNamefile();
    }

    /**
     * Refreshes the buttons so they match the new name even though no key event occurred.
     */
    public void setDataSetName(String name) {
        nameField.setText(name);
        changeButtonStatus();
    }


}
