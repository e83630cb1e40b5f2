/*
 * Builds the platform step of the sample import wizard, where a radio pair chooses between an
 * existing platform in a combo box and a new name typed in a text field. initialize loads the
 * active platforms of the selected organism into both the combo box and nameSet, and preselects
 * the one whose ID matches the platform selection model. The radio listener and each key release
 * in the name field rerun validateStatus. validateStatus updates the red message label and tells
 * registered ValidationListeners only when validity flips. The owning step calls
 * setCreatePlatformOnly before showing, then reads isCreateNewPlatform, getPlatformID and
 * getPlatformName.
 */
package jp.elvera.ui.datamanager.windows.importsample;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NewPlatformDao;
import jp.elvera.dto.NewPlatformDTO;
import jp.elvera.event.OrganismSelectionModel;
import jp.elvera.model.PlatformSelectionModel;

/**
 * サンプルのインポート対象となるプラットフォーム選択用画面です。
 * 
 * 既存プラットフォームを選択するか新規にプラットフォームを作成するかを切り替えます。
 * 既存プラットフォームが選択された場合はそのプラットフォームのIDと名前を、
 * 新規プラットフォームの場合は入力された新規プラットフォームの名前を返します。
 */
public class SelectImportPlatformPanel  extends JPanel {
    /** 既存Platformの選択用ラジオボタン */
    private JRadioButton selectPlatformButton;
    /** 新規Platoformの作成用ラジオボタン */
    private JRadioButton createPlatformButton;
    /** 新規Platformの名前用テキストフィールド */
    private JTextField nameField;
    /** 既存Platformの選択用コンボボックス */
    private JComboBox<NewPlatformDTO> platformComboBox;    

    /**
     * Listeners told by validateStatus when valid changes; as a set, adding the same listener
     * twice still gives one call per change.
     */
    private Set<ValidationListener> listeners = new HashSet<ValidationListener>();
    
    /** 名前なしメッセージ */
    private static final String EMPTY_NAME_MESSAGE = "Name is empty.";
    /** 重複名前メッセージ */
    private static final String DUPLICATE_NAME_MESSAGE = " already exists.";
    /** 既存プラットフォーム名の集合 */
    private Set<String> nameSet = new HashSet<String>();
    /** 入力値の正しさ */
    private boolean valid;
    /** エラーメッセージ表示用ラベル */
    private JLabel messageLabel;
    
    /**
     * コンストラクタです。
     */
    SelectImportPlatformPanel() {
        // valid starts true because the default mode is picking an existing platform;
        // setCreatePlatformOnly later resets it to force a fresh check.
        initialize();
        valid = true;
    }
    
    private void initialize(){
        SpringLayout layout = new SpringLayout();
        this.setLayout(layout);
        
        selectPlatformButton = new JRadioButton("");
        // Selected before the button group and listener are attached at the end of initialize, so
        // this sets the default mode without running validateStatus.
        selectPlatformButton.setSelected(true);
        layout.putConstraint(SpringLayout.NORTH, selectPlatformButton, 15, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, selectPlatformButton, 10, SpringLayout.WEST, this);
        
        platformComboBox = new JComboBox<>();
        // Without this renderer the combo would show each DTO's toString instead of its platform
        // name.
        platformComboBox.setRenderer(new PlatformComboCellRenderer());
        layout.putConstraint(SpringLayout.VERTICAL_CENTER, platformComboBox, 0, SpringLayout.VERTICAL_CENTER, selectPlatformButton);
        layout.putConstraint(SpringLayout.WEST, platformComboBox, 3, SpringLayout.EAST, selectPlatformButton);
        
        createPlatformButton = new JRadioButton("Create New Platform");
        layout.putConstraint(SpringLayout.NORTH, createPlatformButton, 10, SpringLayout.SOUTH, selectPlatformButton);
        layout.putConstraint(SpringLayout.WEST, createPlatformButton, 10, SpringLayout.WEST, this);

        nameField = new JTextField();
        // Disabled until the create option is chosen; RadioListener toggles it against the combo
        // box.
        nameField.setEnabled(false);
        nameField.setPreferredSize(new Dimension(200, nameField.getPreferredSize().height));
        layout.putConstraint(SpringLayout.NORTH, nameField, 3, SpringLayout.SOUTH, createPlatformButton);
        layout.putConstraint(SpringLayout.WEST, nameField, 30, SpringLayout.WEST, this);
        // Validation reruns on each key release, so typing a name already in nameSet, e.g. "ABC",
        // shows "ABC already exists." at once.
        nameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                validateStatus();
            }
        });
        
        messageLabel = new JLabel();
        messageLabel.setForeground(Color.RED);
        layout.putConstraint(SpringLayout.NORTH, messageLabel, 3, SpringLayout.SOUTH, nameField);
        layout.putConstraint(SpringLayout.WEST, messageLabel, 0, SpringLayout.WEST, nameField);
        
        this.add(selectPlatformButton);
        this.add(platformComboBox);
        this.add(createPlatformButton);
        this.add(nameField);
        this.add(messageLabel);

        // One listener on both grouped buttons hears both the deselect and the select of a switch,
        // so validateStatus runs twice; the second run finds no change and notifies nobody.
        ButtonGroup group = new ButtonGroup();
        ItemListener itemListener = new RadioListener();
        for (JRadioButton button: new JRadioButton[]{ selectPlatformButton, createPlatformButton }) {
            group.add(button);
            button.addItemListener(itemListener);
        }

        // close sits in finally so it runs even when findActive throws, and the exception then
        // leaves the constructor.
        NewPlatformDao dao = DaoFactory.getDBNewPlatformDao();
        dao.open();
        List<NewPlatformDTO> platformList = new ArrayList<>();
        try {
            // Requires an organism to be selected beforehand, since its ID picks which active
            // platforms are listed.
            platformList = dao.findActive(OrganismSelectionModel.INSTANCE.getSelected().getID());
        } finally {
            dao.close();
        }
        String selectedPlatformID = PlatformSelectionModel.INSTANCE.getID();

        for (NewPlatformDTO dto: platformList) {
            // The first addItem into an empty JComboBox becomes the selection, so the first
            // platform stays selected unless a later ID matches the platform selection model.
            platformComboBox.addItem(dto);
            if (dto.getPlatformID().equals(selectedPlatformID)) {
                platformComboBox.setSelectedItem(dto);
            }
            // Filled from the same list as the combo box; new names are checked against it by
            // exact, case-sensitive string match.
            nameSet.add(dto.getPlatformName());
        }
    }

    private class RadioListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (selectPlatformButton.isSelected()) {
                nameField.setEnabled(false);
                platformComboBox.setEnabled(true);
            } else {
                nameField.setEnabled(true);
                platformComboBox.setEnabled(false);
            }
            validateStatus();
        }
    }
    
    private class PlatformComboCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // super sets colors and focus border for the row; only the text is replaced with the
            // platform name.
            JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof NewPlatformDTO) {
                label.setText(((NewPlatformDTO)value).getPlatformName());
            }
            return label;
        }
    }

    private void validateStatus() {
        // Kept to compare after the checks, so listeners hear only real transitions.
        boolean oldVal = valid;
        if (selectPlatformButton.isSelected()) {
            // In select mode the only check is that something is selected; an empty combo gives
            // index -1 and so invalid.
            valid = platformComboBox.getSelectedIndex() >= 0;
            messageLabel.setText("");
        } else {
            String name = nameField.getText();
            // isEmpty does not trim, so a name of only spaces passes this check and is rejected
            // only if it is in nameSet.
            if ( name.isEmpty() ) {
                messageLabel.setText(EMPTY_NAME_MESSAGE);
                valid = false;
            } else {
                if ( nameSet.contains(name) ) {
                    messageLabel.setText(name + DUPLICATE_NAME_MESSAGE);
                    valid = false;
                } else {
                    messageLabel.setText("");
                    valid = true;
                }
            }
        }
        if ( oldVal != valid ) {
            for ( ValidationListener l: listeners ) {
                l.validationChanged(new ValidationResult(this, valid));
            }
        }
    }

    void setCreatePlatformOnly(boolean b) {
        // Forcing false first means validateStatus reports a change whenever the result is valid,
        // which the descriptor relies on after it has disabled the Next button.
        valid = false;
        // With no existing platforms the select option is turned off even when the caller passed
        // false.
        if (platformComboBox.getItemCount() == 0) {
            b = true;
        }
        selectPlatformButton.setEnabled(!b);
        if (b) {
            // Selecting this fires RadioListener, which enables the name field and disables the
            // combo box.
            createPlatformButton.setSelected(true);
        }
        validateStatus();
    }

    boolean isCreateNewPlatform() {
        return createPlatformButton.isSelected();
    }

    void addValidationListener(ValidationListener l) {
        listeners.add(l);
    }

    void removeValidationListener(ValidationListener l) {
        listeners.remove(l);
    }

    String getPlatformID() {
        if (selectPlatformButton.isSelected()) {
            NewPlatformDTO dto = (NewPlatformDTO)platformComboBox.getSelectedItem();
            if (dto != null) {
                return dto.getPlatformID();
            }
        }
        // This literal is returned in create mode and when no platform is selected.
        return "NOPLATFORM";
    }

    String getPlatformName() {
        if (selectPlatformButton.isSelected()) {
            NewPlatformDTO dto = (NewPlatformDTO)platformComboBox.getSelectedItem(); 
            if (dto != null) {
                return dto.getPlatformName();
            }
            // null only when select mode has no selection, e.g. an empty combo box.
            return null;
        } else {
            // Returned as typed, so it may be empty when validation has not passed.
            return nameField.getText();
        }
    }

    /**
     * Debug用の実行メインメソッドです。
     * 
     * @param args 引数の文字列配列
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                UIManager.getInstalledLookAndFeels();
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    System.out.println(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Each font in the look-and-feel defaults is rebuilt with the family of Menu.font,
                // keeping its own style and size.
                Font menuFont = UIManager.getFont("Menu.font");
                Enumeration<Object> enumeration = UIManager.getDefaults().keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    Object value = UIManager.get(key);
                    if (value instanceof Font) {
                        Font base = (Font)value;
                        UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
                    }
                }
                
                JFrame frame = new JFrame();
                // The constructor queries the platform DAO, so this needs a database and a
                // selected organism.
                frame.add(new SelectImportPlatformPanel());
                
                frame.setSize(500, 200);
                frame.setVisible(true);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            }
        });
    }
}
