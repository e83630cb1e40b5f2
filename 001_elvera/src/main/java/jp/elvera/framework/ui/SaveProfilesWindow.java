/*
 * Builds an application-modal dialog for saving a list of profiles under a typed folder name into
 * a series' profile tree. The constructor stores its inputs, registers a listener for the series'
 * "locked" property and then builds the UI. buildUi connects the tree, the name field and the
 * buttons to listener classes that receive this dialog. updateButtons chooses between Create and
 * Overwrite by checking the typed name against itemNameSet, which holds the folder names under the
 * folder last passed to loadItemNames, and disables both while the series is locked.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;

public class SaveProfilesWindow extends JDialog {

    static final Logger LOGGER = Logger
            .getLogger(SaveProfilesWindow.class.getName());

    private static final String TITLE = "Save Profiles";

    JButton overwriteButton;

    JButton createButton;

    JButton cancelButton;

    JTree tree;

    JTextField nameField;

    /**
     * The profiles to save, stored as the caller passed them.
     */
    final List profileList;

    private final String defaultName;

    /**
     * Set to the path of row 0 while the UI is built, so it has a value before any selection
     * event.
     */
    TreePath treePath;

    final ISeries seriesModel;

    /**
     * Holds the names of one folder's FOLDER children only. loadItemNames rebuilds it and
     * updateButtons tests the typed name against it.
     */
    private final Set itemNameSet;

    /**
     * The same instance is registered on the series for "locked", and removing it there needs this
     * reference.
     */
    final PropertyChangeListener lockedChangeListener;

    private JButton newFolderButton;

    /**
     * コンストラクタ.<br>
     * @param owner オーナーフレーム
     * @param series 系列モデル
     * @param defaultName デフォルトのProfile名
     * @param profileList 選択されたprofileのリスト
     */
    public SaveProfilesWindow(final JFrame owner,
            final ISeries series, final String defaultName,
            final List profileList) {
        // Application modality blocks input to every other window of the application while the
        // dialog is visible.
        super(owner, ModalityType.APPLICATION_MODAL);

        // buildUi reads seriesModel, defaultName and itemNameSet, so all three are assigned first.
        // A null series fails at addPropertyChangeListener before any UI exists.
        this.seriesModel = series;
        lockedChangeListener = new LockedChangeListener(this);
        series.addPropertyChangeListener("locked",
                lockedChangeListener);
        this.defaultName = defaultName;
        this.profileList = profileList;
        this.itemNameSet = new HashSet();
        buildUi();
    }

    private void buildUi() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(TITLE);
        ButtonActionListener buttonActionListener = new ButtonActionListener(
                this);

        Container contentPane = getContentPane();
        ((JComponent) contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));

        // メインPanel
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        // ボタン
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
        // The button shows only an icon and cannot take focus, so clicking it leaves keyboard
        // focus in the tree or the field.
        newFolderButton = new JButton(UIManager.getIcon(
                "subio.newFolderIcon"));
        newFolderButton.setDisabledIcon(UIManager.getIcon(
                "subio.newFolderDisabledIcon"));
        newFolderButton.setBorderPainted(false);
        newFolderButton.setContentAreaFilled(false);
        newFolderButton.setFocusable(false);
        newFolderButton.setFocusPainted(false);
        newFolderButton.setToolTipText("New Folder");
        newFolderButton.addActionListener(new NewFolderActionListener(this));
        northPanel.add(newFolderButton);
        northPanel.add(Box.createHorizontalGlue());
        contentPane.add(northPanel);

        // Tree
        JScrollPane treeScrollPane = new JScrollPane();
        contentPane.add(treeScrollPane);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        treeScrollPane.setViewportView(panel);
        treeScrollPane.setPreferredSize(new Dimension(300, 200));
        // The large maximum lets the vertical BoxLayout give all spare height to the tree area.
        treeScrollPane.setMaximumSize(new Dimension(32767, 32767));

        tree = new JTree(seriesModel.getProfileTreeNode());
        panel.add(tree);
        tree.setBorder(FrameworkComponentUtilities
                .createDefaultButtonBorder());
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new SeriesItemTreeCellRenderer());
        SeriesItemTreeCellEditor cellEditor = new
        SeriesItemTreeCellEditor(
                tree);
        tree.setCellEditor(cellEditor);
        tree.setEditable(true);
        tree.setSelectionRow(0);
        treePath = tree.getSelectionPath();
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        cellEditor.addFocusListener(new EditorFocusListener(this));
        tree.addTreeSelectionListener(new ProfileTreeSelectionListener(this));
        // Fills itemNameSet from the root. loadItemNames throws IllegalArgumentException if the
        // root is not a FOLDER, which stops construction.
        loadItemNames(seriesModel.getProfileTreeNode());
        cellEditor.addCellEditorListener(new CellEditorListener(this, tree));

        // Name Pane
        contentPane.add(Box.createRigidArea(new Dimension(10, 10)));
        JPanel nameFieldPanel = new JPanel();
        contentPane.add(nameFieldPanel);
        nameFieldPanel.setLayout(new BoxLayout(nameFieldPanel,
                BoxLayout.X_AXIS));
        nameFieldPanel.add(new JLabel("Folder Name"));
        nameFieldPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        nameField = new JTextField();
        nameFieldPanel.add(nameField);
        // Capping the height at the preferred height stops the layout from stretching the field
        // vertically, while its width can still grow.
        nameField.setMaximumSize(new Dimension(
                Short.MAX_VALUE, nameField.getPreferredSize().height));
        nameField.addKeyListener(new NameKeyListener(this));
        nameField.addActionListener(buttonActionListener);
        // The new document drops any earlier content, so setText(defaultName) has to come after
        // it.
        nameField.setDocument(new TabReplacedDocument());
        nameField.setText(defaultName);

        // ボタン
        JPanel buttonPanel = new JPanel();
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
        buttonPanel.add(Box.createHorizontalGlue());
        overwriteButton = new JButton("Overwrite");
        buttonPanel.add(overwriteButton);
        overwriteButton.addActionListener(buttonActionListener);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        createButton = new JButton("Create Profiles");
        buttonPanel.add(createButton);
        createButton.addActionListener(buttonActionListener);
        buttonPanel.add(Box.createRigidArea(new Dimension(5, 5)));
        cancelButton = new JButton("Cancel");
        buttonPanel.add(cancelButton);
        cancelButton.addActionListener(buttonActionListener);

        // Runs once the buttons exist, since it enables and disables them.
        updateButtons();
        addWindowListener(new ProfilesWindowHandler(this));
    }

    /**
     * ウィンドウを表示します.<br>
     */
    public void showWindow() {
        // The size is fixed at 350x350 and the null argument centers the dialog on the screen.
        // setVisible blocks until this modal dialog closes.
        setSize(350, 350);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * ボタンの状態を制御します.<br>
     */
    final void updateButtons() {
        // While the series is locked, neither Create nor Overwrite is enabled, whatever the name.
        if (seriesModel.isLocked()) {
            createButton.setEnabled(false);
            overwriteButton.setEnabled(false);
            return;
        }

        String name = nameField.getText();
        if (name.length() == 0) {
            createButton.setEnabled(false);
            overwriteButton.setEnabled(false);
        } else if (itemNameSet.contains(name)) {
            createButton.setEnabled(false);
            overwriteButton.setEnabled(true);
        } else {
            createButton.setEnabled(true);
            overwriteButton.setEnabled(false);
        }
    }


    /**
     * 指定したノードの子要素のうちフォルダの名前を格納します.
     * @param node フォルダノード
     */
    final void loadItemNames(final SeriesItemTreeNode node) {
        // A non-folder is rejected before the set is cleared, so a bad call leaves the previous
        // names in place.
        if (node.getKind() != Kind.FOLDER) {
            throw new IllegalArgumentException();
        }

        // Clearing first makes the set describe exactly one folder. Only direct children are read,
        // not deeper levels.
        itemNameSet.clear();
        Enumeration enumeration = node.children();
        while (enumeration.hasMoreElements()) {
            SeriesItemTreeNode itemNode = (SeriesItemTreeNode) enumeration
                    .nextElement();
            if (itemNode.getKind() == Kind.FOLDER) {
                itemNameSet.add(itemNode.getName());
            }
        }
    }

    /**
     * メイン.<br>
     * @param args コマンドライン
     */
    public static void main(final String[] args) {
        // invokeLater runs StartupRunnable on the event dispatch thread.
        SwingUtilities.invokeLater(new StartupRunnable());
    }
}
