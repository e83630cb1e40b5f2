/*
 * Saves a measurement list, or a list of them for a sample group, under a folder of a series'
 * measurement list tree. When there is nothing to save or no series, each constructor shows only a
 * message and a Cancel button. Otherwise it listens for the series' "locked" property and builds
 * the main UI: the folder tree, a name field, and Overwrite, Create and Cancel buttons. The name
 * sets filled by collectNames drive isValidName and updateButtons, which enable Create for a new
 * name and Overwrite for an existing one. Listener classes reach the state through package-visible
 * fields and the static collectNames.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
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

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractSeries;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;

import org.apache.commons.lang.StringUtils;

public class SaveMeasurementListWindow extends JDialog {

    static final Logger logger = Logger.getLogger(SaveMeasurementListWindow.class.getName());

    private static final String TITLE = "Save Measurement List";

    /**
     * In message mode only cancelButton is created, so overwriteButton, createButton, tree and
     * nameField stay null there.
     */
    JButton overwriteButton, createButton, cancelButton;
    JTree tree;
    JTextField nameField;

    IMeasurementList measurementList;
    
    // サンプルグループの保存/上書き用
    List mlList;
    /**
     * Initial text for the name field; a non-null measurement list name set later in buildUi
     * replaces it.
     */
    private String defaultName;
    
    /**
     * itemNameSet holds the names of measurement-list children and folderNameSet the names of
     * sub-folders of the folder last passed to collectNames. Both start empty, so until
     * collectNames runs every name counts as new.
     */
    private Set itemNameSet, folderNameSet;

    /**
     * Holds the tree's selection as read right after the tree is built, before row 0 is selected.
     */
    TreePath treePath;
    ISeries seriesModel;
    PropertyChangeListener lockedChangeListener;

    private JButton newFolderButton;
    
    public SaveMeasurementListWindow(final JFrame topFrame, final boolean isSampleGroup, final IMeasurementList measurementList) {
        super(topFrame, Dialog.ModalityType.APPLICATION_MODAL);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Takes the series selected in the platform's series manager. The locked listener is
        // registered before the list is checked, so it is added even when only the message is
        // shown.
        seriesModel = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        lockedChangeListener = new SaveMeasurementListLockedChangeListener(this);
        seriesModel.addPropertyChangeListener("locked", lockedChangeListener);

        this.measurementList = measurementList;

        this.itemNameSet = new HashSet();
        this.folderNameSet = new HashSet();

        if (measurementList.isEmpty()) {
            showMessage("No measurement is selected.");
        } else {
            buildUi();
        }
    }

    public SaveMeasurementListWindow(final JFrame topFrame, final ISeries seriesModel, final IMeasurementList measurementList) {
        super(topFrame, Dialog.ModalityType.APPLICATION_MODAL);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        if (measurementList.isEmpty()) {
            showMessage("No measurement is selected.");
        } else if (seriesModel == null) {
            showMessage("No series is loaded.");
        } else {
            // initSeries must run first, because buildUi reads seriesModel to build the tree.
            initSeries(seriesModel, measurementList);
            buildUi();
        }

    }

    /**
     * Same checks and setup as the frame-owned constructor, but the owner is another dialog.
     */
    public SaveMeasurementListWindow(final JDialog dialog, final ISeries seriesModel, final IMeasurementList measurementList) {
        super(dialog, Dialog.ModalityType.APPLICATION_MODAL);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        if (measurementList.isEmpty()) {
            showMessage("No measurement is selected.");
        } else if (seriesModel == null) {
            showMessage("No series is loaded.");
        } else {
            initSeries(seriesModel, measurementList);
            buildUi();
        }
    }
    
    /**
     * サンプルグループの保存/上書き用コンストラクタ
     * @param dialog
     * @param seriesModel
     * @param mlList
     * @param defaultName
     */
    public SaveMeasurementListWindow(final JDialog dialog, final ISeries seriesModel, final List mlList, String defaultName) {
        super(dialog, Dialog.ModalityType.APPLICATION_MODAL);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // A null or empty list shows only the message. In the other case a non-null mlList later
        // switches the label to "Folder Name" and changes which name set isValidName and
        // updateButtons check; measurementList stays null here.
        if (mlList == null || mlList.size() == 0) {
            showMessage("No measurement is selected.");
        } else if (seriesModel == null) {
            showMessage("No series is loaded.");
        } else {
            this.seriesModel = seriesModel;
            lockedChangeListener = new SaveMeasurementListLockedChangeListener(this);
            seriesModel.addPropertyChangeListener("locked", lockedChangeListener);

            this.mlList = mlList;

            this.itemNameSet = new HashSet();
            this.folderNameSet = new HashSet();

            this.seriesModel = seriesModel;
            this.defaultName = defaultName;
            buildUi();
        }
    }

    /**
     * Shared setup for the two single-list constructors: stores the series and list, hooks the
     * locked listener and creates empty name sets.
     */
    private void initSeries(final ISeries seriesModel, final IMeasurementList measurementList) {
        this.seriesModel = seriesModel;
        lockedChangeListener = new SaveMeasurementListLockedChangeListener(this);
        seriesModel.addPropertyChangeListener("locked", lockedChangeListener);

        this.measurementList = measurementList;

        this.itemNameSet = new HashSet();
        this.folderNameSet = new HashSet();
    }

    /**
     * Message mode builds a 100x100 dialog with the text and a Cancel button. The button is wired
     * to the same listener type that handles the save buttons in the full UI.
     */
    private void showMessage(final String message) {
        setSize(100, 100);
        setTitle(TITLE);

        SaveMeasurementListSaveButtonListener ial = new SaveMeasurementListSaveButtonListener(this);

        Container contentPane = getContentPane();
        ((JComponent)contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BorderLayout());
        JLabel label = new JLabel(message);
        contentPane.add(label);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(ial);
        contentPane.add(cancelButton, BorderLayout.SOUTH);
    }

    private void buildUi() {
        setTitle(TITLE);

        SaveMeasurementListSaveButtonListener ial = new SaveMeasurementListSaveButtonListener(this);

        Container contentPane = getContentPane();
        ((JComponent)contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        final JPanel panelTop = new JPanel();
        panelTop.setLayout(new BoxLayout(panelTop, BoxLayout.X_AXIS));

        newFolderButton = new JButton(UIManager.getIcon("subio.newFolderIcon"));
        newFolderButton.setDisabledIcon(UIManager.getIcon("subio.newFolderDisabledIcon"));
        newFolderButton.setBorderPainted(false);
        newFolderButton.setContentAreaFilled(false);
        newFolderButton.setFocusable(false);
        newFolderButton.setFocusPainted(false);
        newFolderButton.setToolTipText("New Folder");
        newFolderButton.addActionListener(new SaveMeasurementListNewFolderActionListener(this));
        panelTop.add(newFolderButton);

        panelTop.add(Box.createHorizontalGlue());

        contentPane.add(panelTop);

        final JScrollPane scrollPane = new JScrollPane();
        contentPane.add(scrollPane);

        final JPanel panelInParentScrollPane = new JPanel();
        panelInParentScrollPane.setLayout(new BorderLayout());
        scrollPane.setViewportView(panelInParentScrollPane);
        scrollPane.setPreferredSize(new Dimension(300, 200));
        scrollPane.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        
        // The root is the series' measurement list tree node. The tree allows single selection
        // only and has editable cells, with focus and edit listeners attached to the editor.
        tree = new JTree(seriesModel.getMeasurementListTreeNode());
        panelInParentScrollPane.add(tree);
        tree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new SeriesItemTreeCellRenderer());
        final SeriesItemTreeCellEditor editor = new SeriesItemTreeCellEditor(tree);
        tree.setCellEditor(editor);
        tree.setEditable(true);
        editor.addFocusListener(new SaveMeasurementListEditorFocusListener(this));
        treePath = tree.getSelectionPath();
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new SaveMeasurementListTreeSelectionListener(this));
        editor.addCellEditorListener(new SaveMeasurementListTreeNameEditListener(this, tree));
 
        contentPane.add(Box.createRigidArea(new Dimension(10, 10)));

        JPanel p = new JPanel();
        contentPane.add(p);
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        String nameLabelString = "Name";
        if(mlList != null){
        	nameLabelString = "Folder Name";
        }
        JLabel label1 = new JLabel(nameLabelString);
        p.add(label1);
        p.add(Box.createRigidArea(new Dimension(5, 5)));
        nameField = new JTextField();
        p.add(nameField);
        nameField.setMaximumSize(new Dimension(Short.MAX_VALUE, (int)nameField.getPreferredSize().getHeight()));
        nameField.addKeyListener(new SaveMeasurementListNameKeyListener(this));
        nameField.addActionListener(ial);
        nameField.setDocument(new TabReplacedDocument());

        // defaultName goes in first, and a non-null measurement list name then replaces it. In the
        // sample-group constructor measurementList is null, so the default name stays.
        nameField.setText(defaultName);
        
        if (measurementList != null) {
            String measurementListName = measurementList.getName();
            if (measurementListName != null) {
                nameField.setText(measurementListName);
            }
        }

        final JPanel panelBottom = new JPanel();
        // The content pane uses BoxLayout, which ignores the SOUTH constraint, so this panel is
        // simply added last, below the name row.
        contentPane.add(panelBottom, BorderLayout.SOUTH);
        panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.X_AXIS));
        panelBottom.setBorder(new EmptyBorder(5, 0, 5, 0));

        panelBottom.add(Box.createHorizontalGlue());

        overwriteButton = new JButton("Overwrite");
        panelBottom.add(overwriteButton);
        overwriteButton.addActionListener(ial);

        panelBottom.add(Box.createRigidArea(new Dimension(5, 5)));

        createButton = new JButton("Create");
        panelBottom.add(createButton);
        createButton.addActionListener(ial);

        panelBottom.add(Box.createRigidArea(new Dimension(5, 5)));

        cancelButton = new JButton("Cancel");
        panelBottom.add(cancelButton);
        cancelButton.addActionListener(ial);

        // Row 0 is selected only after every listener is attached, so the selection listener sees
        // it and the root is the first target for addNewItem.
        tree.setSelectionRow(0);
        
        addWindowListener(new SaveMeasurementListWindowHandler(this));
    }

    public void showWindow() {
        setSize(350, 350);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Adds an item called name to the series, placed by the lead selection. It goes into a
     * selected folder, or into the parent of a selected non-folder. It goes into the root when
     * nothing is selected or the selected node has no parent. The return value is the lead path,
     * or the root path when there was none, not the folder that got the item. Example: with list
     * "A" selected inside folder "F", the item is added to F but the path to A is returned.
     */
    final TreePath addNewItem(final String name) {
        TreePath path = tree.getLeadSelectionPath();

        if (path == null) {
            path = new TreePath(((SeriesItemTreeNode)tree.getModel().getRoot()).getPath());
            seriesModel.add(name, AbstractSeries.createPathString(path));
        } else {
            final SeriesItemTreeNode selectedNode = (SeriesItemTreeNode)path.getLastPathComponent();

            if (selectedNode.getKind() == Kind.FOLDER) {
                seriesModel.add(name, AbstractSeries.createPathString(path));
            } else {
                TreePath parentPath = path.getParentPath();

                if (parentPath == null) {
                    parentPath = new TreePath(((SeriesItemTreeNode)tree.getModel().getRoot()).getPath());
                }

                seriesModel.add(name, AbstractSeries.createPathString(parentPath));
            }
        }

        return path;
    }
    
    /**
     * Rejects names while the series is locked, as well as null or empty names and the name "All
     * Measurements". Then it checks for duplicates: against itemNameSet when mlList is set, and
     * against folderNameSet otherwise.
     */
    final boolean isValidName(final String name) {

        // Lockedの場合
        if (seriesModel.isLocked()) {
            return false;
        }

        // nullない
        if (StringUtils.isEmpty(name)) {
            return false;
        }

        // オリジナル名ではない
        if (StringUtils.equals(name, "All Measurements")) {
            return false;
        }

        // Create時の重複データチェック
        if(mlList != null){
        	if (itemNameSet.contains(name)) {
        		return false;
        	}
        }else{
        	if (folderNameSet.contains(name)) {
        		return false;
        	}
        }

        return true;
    }

    /**
     * Both buttons are disabled when the name is invalid. Otherwise the button that gets enabled
     * depends on whether the name is already present: in folderNameSet when mlList is set, in
     * itemNameSet otherwise. Example without mlList: with itemNameSet {"x"} and an empty
     * folderNameSet, typing "x" passes isValidName and enables only Overwrite.
     */
    final void updateButtons() {
        final String measurementListName = nameField.getText();

        if (!isValidName(measurementListName)) {
            createButton.setEnabled(false);
            overwriteButton.setEnabled(false);
        } else {
        	if(mlList != null){
                if (folderNameSet.contains(measurementListName)) {
                    createButton.setEnabled(false);
                    overwriteButton.setEnabled(true);
                } else {
                    createButton.setEnabled(true);
                    overwriteButton.setEnabled(false);
                }

        	}else if (itemNameSet.contains(measurementListName)) {
                createButton.setEnabled(false);
                overwriteButton.setEnabled(true);
            } else {
                createButton.setEnabled(true);
                overwriteButton.setEnabled(false);
            }
        }
    }

    /**
     * Only folders are accepted. Both sets are cleared first, so names from a folder scanned
     * earlier do not linger. Then they are filled from direct children only, not deeper ones, and
     * children of any other kind are skipped.
     */
    private void collectNames(final SeriesItemTreeNode folder) {
        if (folder.getKind() != Kind.FOLDER) {
            throw new IllegalArgumentException();
        }
        
        itemNameSet.clear();
        folderNameSet.clear();

        final Enumeration e = folder.children();
        while (e.hasMoreElements()) {
            final SeriesItemTreeNode node = (SeriesItemTreeNode)e.nextElement();
            
            if ((node.getKind() == Kind.MEASUREMENT_LIST) || (node.getKind() == Kind.VALUED_MEASUREMENT_LIST)) {
                itemNameSet.add(node.getName());
            } else if (node.getKind() == Kind.FOLDER) {
                folderNameSet.add(node.getName());
            }
        }
    }

    // デバッグ用
    public static void main(String[] args) {
          // The startup runnable is run on the Swing event dispatch thread, where Swing components
          // are meant to be created.
          SwingUtilities.invokeLater(new SaveMeasurementListStartupRunnable());
    }

    // Lets the listener classes refresh the name sets of a folder.
    static void collectNames(final SaveMeasurementListWindow window, final SeriesItemTreeNode folder) {
        // Delegates to the private instance method, so the same folder check and clearing rules
        // apply.
        window.collectNames(folder);
    }
    
}
