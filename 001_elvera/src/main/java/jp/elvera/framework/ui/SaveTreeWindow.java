/*
 * Builds a modal dialog where the user picks a folder under a dataset's node in a series and a
 * name for saving a clustered tree. Before the layout is built, the constructor registers a
 * listener for the series' "locked" property. isValidName rejects every name while the series is
 * locked. Layout building first checks that the clustered tree's dataset still appears among the
 * series' dataset nodes; if it does not, it shows an error and throws, so the constructor fails.
 * Tree and 2D tree children of the selected node count as overwritable items, while folder names
 * block a name. Static accessors expose the private checks to package listener classes.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.model.ClusteredTree;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;

import org.apache.commons.lang.StringUtils;

/**
 * Provides windows where users can choose a location to save a tree.
 * 
 */
public class SaveTreeWindow extends JDialog {
    static final Logger LOGGER = Logger.getLogger(SaveTreeWindow.class.getName());
    private static final String TITLE = "Save A Tree";

    JButton overwriteButton;
    JButton createButton;
    JButton cancelButton;

    JTree tree;
    JTextField nameField;

    TreePath treePath;

    /**
     * The series whose lock state and dataset tree drive validation and the displayed tree.
     */
    final ISeries seriesModel;

    final ClusteredTree clusteredTree;
    /**
     * Names of the TREE and TREE2D children of the node last passed to loadNameSets; typing one of
     * them enables Overwrite.
     */
    private final Set itemNameSet;
    /**
     * Names of the FOLDER children of that node; typing one of them disables both buttons.
     */
    private final Set folderNameSet;

    private final IMeasurementList measurementList;

    /**
     * Kept in a field so the same instance registered on the series stays reachable from the
     * window.
     */
    final PropertyChangeListener lockedChangeListener;
    private JButton newFolderButton;

    /**
     * Creates a save tree window including the specified parameters.
     * 
     * @param owner the owner window
     * @param series the series
     * @param clusteredTree the cluster tree
     * @param measurementList the datasetMeasurementList
     */
    public SaveTreeWindow(final JFrame owner, final ISeries series, final ClusteredTree clusteredTree, final IMeasurementList measurementList) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);

        this.seriesModel = series;
        this.lockedChangeListener = new SaveTreeLockedChangeListener(this);
        // Only "locked" changes reach this listener; isValidName reads isLocked directly each time
        // it runs.
        this.seriesModel.addPropertyChangeListener("locked", this.lockedChangeListener);
        this.clusteredTree = clusteredTree;
        this.measurementList = measurementList;

        // Created before initLayout, because selecting row 0 there can already fire the selection
        // listener.
        this.itemNameSet = new HashSet();
        this.folderNameSet = new HashSet();

        initLayout();
    }

    private void initLayout() {
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.setTitle(TITLE);
        final SaveTreeSaveButtonListener listener = new SaveTreeSaveButtonListener(this);

        // Content pane
        final Container contentPane = this.getContentPane();

        ((JComponent) contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        // Horizontal toolbar
        final JPanel toolBox = new JPanel();
        toolBox.setLayout(new BoxLayout(toolBox, BoxLayout.X_AXIS));
        this.newFolderButton = new JButton(UIManager.getIcon("subio.newFolderIcon"));
        this.newFolderButton.setDisabledIcon(UIManager.getIcon("subio.newFolderDisabledIcon"));
        this.newFolderButton.setBorderPainted(false);
        this.newFolderButton.setContentAreaFilled(false);
        this.newFolderButton.setFocusable(false);
        this.newFolderButton.setFocusPainted(false);
        this.newFolderButton.setToolTipText("New Folder");
        this.newFolderButton.addActionListener(new SaveTreeNewFolderActionListener(this));
        toolBox.add(this.newFolderButton);
        toolBox.add(Box.createHorizontalGlue());
        contentPane.add(toolBox);

        // Tree
        final JScrollPane treeScroller = new JScrollPane();
        contentPane.add(treeScroller);

        // The tree sits in the centre of a BorderLayout panel, and that panel is the scroll pane's
        // view.
        final JPanel treePanel = new JPanel();
        treePanel.setLayout(new BorderLayout());
        treeScroller.setViewportView(treePanel);

        treeScroller.setPreferredSize(new Dimension(300, 200));
        treeScroller.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));

        final Set existedTrees = new HashSet();
        // A breadth-first walk over the whole dataset tree collects the ID of every DATASET node,
        // at any depth.
        for (final Enumeration e = this.seriesModel.getDatasetTreeNode().breadthFirstEnumeration(); e.hasMoreElements();) {
            final SeriesItemTreeNode node = (SeriesItemTreeNode) e.nextElement();
            if (node.getKind() == SeriesItemTreeNode.Kind.DATASET) {
                existedTrees.add(node.getID());
            }
        }
        // If the clustered tree's dataset is no longer present, the user sees an error and the
        // exception leaves the constructor, so no window is returned.
        if (!existedTrees.contains(this.clusteredTree.getDatasetID())) {
            JOptionPane.showMessageDialog(this, "Dataset is already removed.", "Error", JOptionPane.ERROR_MESSAGE);
            throw new IllegalArgumentException("Dataset is already removed.");
        }
        // The root shown is the series' tree node for the clustered tree's dataset, not the whole
        // dataset tree.
        this.tree = new JTree(this.seriesModel.getTreeTreeNode(this.clusteredTree.getDatasetID()));
        treePanel.add(this.tree);
        this.tree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
        this.tree.setShowsRootHandles(true);
        this.tree.setCellRenderer(new SeriesItemTreeCellRenderer());

        // Enable tree editor
        final SeriesItemTreeCellEditor editor = new SaveTreeFolderCellEditor(this, this.tree);
        this.tree.setCellEditor(editor);
        // Single select mode
        this.tree.setEditable(true);
        // Taken before row 0 is selected, so it holds the selection the new tree had at that
        // point.
        this.treePath = this.tree.getSelectionPath();
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        editor.addFocusListener(new SaveTreeEditorFocusListener(this));
        this.tree.addTreeSelectionListener(new SaveTreeTreeSelectionListener(this));
        // Enable tree traveler
        editor.addCellEditorListener(new SaveTreeTreeNameEditListener(this, this.tree));

        // Space
        contentPane.add(Box.createRigidArea(new Dimension(10, 10)));

        // Folder name field
        final JPanel saveFolderFieldBox = new JPanel();
        contentPane.add(saveFolderFieldBox);
        saveFolderFieldBox.setLayout(new BoxLayout(saveFolderFieldBox, BoxLayout.X_AXIS));

        saveFolderFieldBox.add(new JLabel("Folder Name"));
        saveFolderFieldBox.add(Box.createRigidArea(new Dimension(5, 5)));

        this.nameField = new JTextField();
        saveFolderFieldBox.add(this.nameField);
        this.nameField.setMaximumSize(new Dimension(Short.MAX_VALUE, this.nameField.getPreferredSize().height));
        this.nameField.addKeyListener(new SaveTreeNameKeyListener(this));
        this.nameField.addActionListener(listener);
        // Set before the text, so the measurement list's name goes into the TabReplacedDocument.
        this.nameField.setDocument(new TabReplacedDocument());

        // Unlike the region dialog, a null check is skipped here, so measurementList must be
        // non-null.
        this.nameField.setText(this.measurementList.getName());

        // Button box
        final JPanel buttonBox = new JPanel();
        // BoxLayout ignores the SOUTH constraint, so the button box is just stacked last.
        contentPane.add(buttonBox, BorderLayout.SOUTH);
        buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.X_AXIS));
        buttonBox.setBorder(new EmptyBorder(5, 0, 5, 0));
        buttonBox.add(Box.createHorizontalGlue());

        // Overwrite button
        this.overwriteButton = new JButton("Overwrite");
        buttonBox.add(this.overwriteButton);
        this.overwriteButton.addActionListener(listener);
        buttonBox.add(Box.createRigidArea(new Dimension(5, 5)));

        // Create button
        this.createButton = new JButton("Create");
        buttonBox.add(this.createButton);
        this.createButton.addActionListener(listener);
        buttonBox.add(Box.createRigidArea(new Dimension(5, 5)));

        // Cancel button
        this.cancelButton = new JButton("Cancel");
        buttonBox.add(this.cancelButton);
        this.cancelButton.addActionListener(listener);

        // Runs after every button exists, so the selection listener fired here finds the full set
        // of components.
        this.tree.setSelectionRow(0);

        this.addWindowListener(new SaveTreeWindowHandler(this));
    }

    /**
     * Shows this window.
     */
    public void showWindow() {
        this.setSize(350, 350);
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * The checks run in order: locked series, then null or empty name, then a clash with a sibling
     * folder. A clash with a sibling tree stays valid so it can be overwritten.
     */
    private boolean isValidName(final String name) {
        if (this.seriesModel.isLocked()) {
            return false;
        }
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        if (this.folderNameSet.contains(name)) {
            return false;
        }
        return true;
    }

    /**
     * For example, with tree "t1" and folder "f" as children: "t1" enables only Overwrite, "f"
     * disables both, "t2" enables only Create, and a locked series disables both whatever is
     * typed.
     */
    final void updateButtons() {
        final String inputName = this.nameField.getText();

        if (!isValidName(inputName)) {
            this.createButton.setEnabled(false);
            this.overwriteButton.setEnabled(false);
            return;
        }

        if (this.itemNameSet.contains(inputName)) {
            this.createButton.setEnabled(false);
            this.overwriteButton.setEnabled(true);
        } else {
            this.createButton.setEnabled(true);
            this.overwriteButton.setEnabled(false);
        }
    }

    private void loadNameSets(final SeriesItemTreeNode node) {
        // Both folder and dataset nodes may receive the tree; any other kind throws before the
        // sets are cleared.
        if ((node.getKind() != SeriesItemTreeNode.Kind.FOLDER) && (node.getKind() != SeriesItemTreeNode.Kind.DATASET)) {
            throw new IllegalArgumentException();
        }

        // The sets are rebuilt from direct children only, so names deeper in the tree are never
        // considered.
        this.itemNameSet.clear();
        this.folderNameSet.clear();
        for (final Enumeration e = node.children(); e.hasMoreElements();) {
            final SeriesItemTreeNode childNode = (SeriesItemTreeNode) e.nextElement();
            if ((childNode.getKind() == SeriesItemTreeNode.Kind.TREE) || (childNode.getKind() == SeriesItemTreeNode.Kind.TREE2D)) {
                this.itemNameSet.add(childNode.getName());
            } else if (childNode.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
                this.folderNameSet.add(childNode.getName());
            }
        }
    }

    /**
     * Runs this tool.
     * 
     * @param args program arguments
     */
    public static void main(final String[] args) {
        // Schedules SaveTreeStartupRunnable on the Swing event dispatch thread.
        SwingUtilities.invokeLater(new SaveTreeStartupRunnable());
    }

    // Accessors used by the listener classes
    static boolean isValidName(final SaveTreeWindow window, final String name) {
        // Package-level bridge so listener classes can run the private name check for a given
        // window.
        return window.isValidName(name);
    }

    static void loadNameSets(final SaveTreeWindow window, final SeriesItemTreeNode node) {
        // Package-level bridge for refreshing a window's name sets from a node.
        window.loadNameSets(node);
    }
}
