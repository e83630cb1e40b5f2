/*
 * Builds a modal dialog where the user picks a folder in the platform region manager's region tree
 * and a name under which to save either one region or a list of regions. Each constructor takes
 * one of two init paths. A single region whose chromosomes hold no entries gets only a message and
 * a Cancel button. The full layout wires the tree, name field and buttons to listener classes in
 * the same package, which call back through the static accessors at the end. itemNameSet and
 * folderNameSet hold the child names of a folder node, filled by loadNameSets, and isValidName and
 * updateButtons read them to decide whether Create or Overwrite is enabled.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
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
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.AbstractRegionTree;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.RegionItemTreeNode;

import org.apache.commons.lang.StringUtils;

/**
 * Provides windows where users can choose a location to save a region manager's
 * region.
 * 
 */
public class SaveRegionWindow extends JDialog {
    static final Logger LOGGER = Logger.getLogger(SaveRegionWindow.class.getName());
    private static final String TITLE = "Save Region List";

    JButton overwriteButton;
    JButton createButton;
    JButton cancelButton;

    JTree tree;
    JTextField nameField;

    /**
     * Set only on the single-region path; the list path leaves it null until dispose clears it
     * anyway.
     */
    IRegion region;
    /**
     * Set only on the list path, holding the caller's own list object rather than a copy.
     */
    List regionList;

    /**
     * Either the region's name or the default folder name; it becomes the name field's starting
     * text only when non-null.
     */
    private String defaultName;
    /**
     * Selects the "Folder Name" label and swaps which name set blocks a name and which one only
     * turns Create into Overwrite.
     */
    private boolean isMultiRegions;
    /**
     * Names of the REGION and VALUED_REGION children of the folder last passed to loadNameSets.
     */
    private Set itemNameSet;
    /**
     * Names of the FOLDER children of that same folder.
     */
    private Set folderNameSet;
    /**
     * Captured right after the tree is built and before row 0 is selected, so it holds whatever
     * selection the new tree had at that moment.
     */
    TreePath treePath;
    private JButton newFolderButton;

    /**
     * Creates a new region save window for a specified region.
     * 
     * @param owner the owner window
     * @param region the region
     */
    public SaveRegionWindow(final JDialog owner, final IRegion region) {
        // Application-modal, so while shown it blocks input to every other window of the
        // application.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        initForRegion(region);
    }

    /**
     * Creates a new region save window for a specified region.
     * 
     * @param owner the owner window
     * @param region the region
     */
    public SaveRegionWindow(final JFrame owner, final IRegion region) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        initForRegion(region);
    }

    /**
     * Creates a new region list save window for the specified list of regions.
     * 
     * @param owner the owner window
     * @param regionList the list of regions
     * @param defaultFolderName the default folder name
     */
    public SaveRegionWindow(final JDialog owner, final List regionList, final String defaultFolderName) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        initForRegionList(regionList, defaultFolderName);
    }

    /**
     * Creates a new region list save window for the specified list of regions.
     * 
     * @param owner the owner window
     * @param regionList the list of regions
     * @param defaultFolderName the default folder name
     */
    public SaveRegionWindow(final JFrame owner, final List regionList, final String defaultFolderName) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        initForRegionList(regionList, defaultFolderName);
    }

    /**
     * Requires a non-null region, since its name and chromosomes are read straight away.
     */
    private void initForRegion(final IRegion newRegion) {
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.region = newRegion;
        this.itemNameSet = new HashSet();
        this.folderNameSet = new HashSet();

        this.defaultName = this.region.getName();
        this.isMultiRegions = false;

        // Stops at the first chromosome with a non-empty entry array, and treats a null array like
        // an empty one. For example, chr1 with an empty array and chr2 with three entries ends the
        // loop at chr2 with true.
        boolean hasEntries = false;
        for (final String chrom : newRegion.getChroms()) {
            final IBiologicalEntry[] entries = newRegion.getEntries(chrom);
            if ((entries != null) && (entries.length > 0)) {
                hasEntries = true;
                break;
            }
        }
        if (hasEntries) {
            buildLayout();
        } else {
            buildEmptyLayout();
        }
    }

    private void initForRegionList(final List newRegionList, final String defaultFolderName) {
        // Because the same list object is kept, dispose clearing it also empties the caller's
        // list.
        this.regionList = newRegionList;
        this.itemNameSet = new HashSet();
        this.folderNameSet = new HashSet();

        this.defaultName = defaultFolderName;
        this.isMultiRegions = true;
        // The list path always builds the full layout and does not check whether the regions have
        // entries.
        buildLayout();
    }

    private void buildEmptyLayout() {
        // A 100 by 100 size that showWindow overrides with 350 by 350 if it is called afterwards.
        this.setSize(100, 100);
        this.setTitle(TITLE);
        final Container contentPane = this.getContentPane();
        ((JComponent) contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));

        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JLabel("No region is selected."));

        this.cancelButton = new JButton("Cancel");
        // Cancel here uses the same listener class as the full layout, with no tree or name field
        // behind it.
        this.cancelButton.addActionListener(new SaveRegionSaveButtonListener(this));
        contentPane.add(this.cancelButton, BorderLayout.SOUTH);
    }

    private void buildLayout() {
        this.setTitle(TITLE);
        // A single listener instance is shared by Enter in the name field and by the Overwrite,
        // Create and Cancel buttons.
        final SaveRegionSaveButtonListener listener = new SaveRegionSaveButtonListener(this);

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
        this.newFolderButton.addActionListener(new SaveRegionNewFolderActionListener(this));
        toolBox.add(this.newFolderButton);
        toolBox.add(Box.createHorizontalGlue());
        contentPane.add(toolBox);

        // Tree
        final JScrollPane treeScroller = new JScrollPane();
        contentPane.add(treeScroller);
        treeScroller.setPreferredSize(new Dimension(300, 200));
        treeScroller.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        // The tree shows the region manager's live root node, the same tree that addNewItem later
        // adds into.
        RegionItemTreeNode root = SubioPlatform.getInstance().getRegionManager().getRegionTree().getRegionTreeNode();
        this.tree = new JTree(root);
        treeScroller.setViewportView(this.tree);
        this.tree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
        this.tree.setShowsRootHandles(true);
        this.tree.setCellRenderer(new RegionItemTreeCellRenderer());

        // Enable tree editor
        final RegionItemTreeCellEditor editor = new RegionItemTreeCellEditor(this.tree);
        this.tree.setCellEditor(editor);
        // Single select mode
        this.tree.setEditable(true);
        this.treePath = this.tree.getSelectionPath();
        // Single selection means the lead selection path read in addNewItem is the only selected
        // path.
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        editor.addFocusListener(new SaveRegionEditorFocusListener(this));
        this.tree.addTreeSelectionListener(new SaveRegionTreeSelectionListener(this));
        // Enable tree traveler
        editor.addCellEditorListener(new SaveRegionTreeNameEditListener(this, this.tree));

        // Space
        contentPane.add(Box.createRigidArea(new Dimension(10, 10)));

        // Folder name field
        final JPanel saveFolderFieldBox = new JPanel();
        contentPane.add(saveFolderFieldBox);
        saveFolderFieldBox.setLayout(new BoxLayout(saveFolderFieldBox, BoxLayout.X_AXIS));

        String labelText = "Name";
        if (this.isMultiRegions) {
            labelText = "Folder Name";
        }
        saveFolderFieldBox.add(new JLabel(labelText));
        saveFolderFieldBox.add(Box.createRigidArea(new Dimension(5, 5)));

        this.nameField = new JTextField();
        saveFolderFieldBox.add(this.nameField);
        this.nameField.setMaximumSize(new Dimension(Short.MAX_VALUE, this.nameField.getPreferredSize().height));
        this.nameField.addKeyListener(new SaveRegionNameKeyListener(this));
        this.nameField.addActionListener(listener);
        // The document is replaced before the default name is set, so that text goes into the
        // TabReplacedDocument and is not lost with the old document.
        this.nameField.setDocument(new TabReplacedDocument());
        if (this.defaultName != null) {
            this.nameField.setText(this.defaultName);
        }

        // Button box
        final JPanel buttonBox = new JPanel();
        // The content pane uses BoxLayout, which ignores the SOUTH constraint, so the button box
        // is simply stacked last below the name field.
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

        // Selecting the root fires the selection listener registered above. This happens only
        // after the buttons and name field exist, so anything that listener touches is already
        // built.
        this.tree.setSelectionRow(0);

        this.addWindowListener(new SaveRegionWindowHandler(this));
    }

    /**
     * Disposes of the frame and releases memory resources.
     */
    @Override
    public void dispose() {
        // Drops the references so the dialog no longer holds the region or list after disposal.
        this.region = null;
        if (this.regionList != null) {
            // Clears the caller's list as well, because the field holds that same list object.
            this.regionList.clear();
            this.regionList = null;
        }
        super.dispose();
    }

    /**
     * Shows this window.
     */
    public void showWindow() {
        // The size is fixed on every call, and passing null to setLocationRelativeTo centres the
        // dialog on the screen.
        this.setSize(350, 350);
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * Chooses a target folder and adds the name there, returning that folder's path. With no
     * selection it uses the root. A selected folder is used as is. For any other node it uses the
     * parent, or the root when there is none. For example, selecting Root/A/region1 adds the name
     * under Root/A and returns Root/A.
     */
    private TreePath addNewItem(final String name) {
        TreePath selectedPath = this.tree.getLeadSelectionPath();
        final IRegionTree regionTree = SubioPlatform.getInstance().getRegionManager().getRegionTree();
        if (selectedPath == null) {
            selectedPath = new TreePath(((RegionItemTreeNode) this.tree.getModel().getRoot()).getPath());
            regionTree.add(name, AbstractRegionTree.createPathString(selectedPath));
        } else {
            if (((RegionItemTreeNode) selectedPath.getLastPathComponent()).getKind() == RegionItemTreeNode.Kind.FOLDER) {
                regionTree.add(name, AbstractRegionTree.createPathString(selectedPath));
            } else {
                TreePath parentPath = selectedPath.getParentPath();
                // A null parent happens only when the selected non-folder node is the tree root
                // itself.
                if (parentPath == null) {
                    parentPath = new TreePath(((RegionItemTreeNode) this.tree.getModel().getRoot()).getPath());
                }
                regionTree.add(name, AbstractRegionTree.createPathString(parentPath));
                selectedPath = parentPath;
            }
        }
        return selectedPath;
    }

    /**
     * Null or empty names are rejected through StringUtils.isEmpty. A single region may not reuse
     * a sibling folder's name, and a folder of regions may not reuse a sibling item's name. A
     * clash with the other set is allowed and later shows up as Overwrite.
     */
    final boolean isValidName(final String name) {
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        if (!this.isMultiRegions) {
            return !this.folderNameSet.contains(name);
        } else {
            // group
            if (this.itemNameSet.contains(name)) {
                return false;
            }
            return true;
        }
    }

    /**
     * For example, in single mode inside a folder holding item "peaks" and folder "old": typing
     * "peaks" enables only Overwrite, "old" or an empty field disables both buttons, and "new"
     * enables only Create.
     */
    final void updateButtons() {
        final String inputName = this.nameField.getText();

        if (!isValidName(inputName)) {
            this.createButton.setEnabled(false);
            this.overwriteButton.setEnabled(false);
            return;
        }

        if (this.isMultiRegions) {
            if (this.folderNameSet.contains(inputName)) {
                this.createButton.setEnabled(false);
                this.overwriteButton.setEnabled(true);
                return;
            }
        } else {
            if (this.itemNameSet.contains(inputName)) {
                this.createButton.setEnabled(false);
                this.overwriteButton.setEnabled(true);
                return;
            }
        }
        this.createButton.setEnabled(true);
        this.overwriteButton.setEnabled(false);
    }

    private void loadNameSets(final RegionItemTreeNode node) {
        // Only folder nodes are accepted; any other kind throws IllegalArgumentException before
        // either set is touched.
        if (node.getKind() != RegionItemTreeNode.Kind.FOLDER) {
            throw new IllegalArgumentException();
        }

        // Both sets are cleared first, so they describe only this node's direct children and never
        // grandchildren. Child kinds other than the three listed are ignored.
        this.itemNameSet.clear();
        this.folderNameSet.clear();
        for (final Enumeration e = node.children(); e.hasMoreElements();) {
            final RegionItemTreeNode childNode = (RegionItemTreeNode) e.nextElement();
            if ((childNode.getKind() == RegionItemTreeNode.Kind.REGION) || (childNode.getKind() == RegionItemTreeNode.Kind.VALUED_REGION)) {
                this.itemNameSet.add(childNode.getName());
            } else if (childNode.getKind() == RegionItemTreeNode.Kind.FOLDER) {
                this.folderNameSet.add(childNode.getName());
            }
        }
    }

    // Accessors used by the listener classes
    static TreePath addNewItem(final SaveRegionWindow window, final String name) {
        // Static bridges that let package listener classes reach the private methods of a given
        // window.
        return window.addNewItem(name);
    }

    static void loadNameSets(final SaveRegionWindow window, final RegionItemTreeNode node) {
        window.loadNameSets(node);
    }
}
