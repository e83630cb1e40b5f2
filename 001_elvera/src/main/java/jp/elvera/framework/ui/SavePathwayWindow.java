/*
 * Builds a document-modal dialog where the user picks a place in a series' pathway tree and types
 * a name, then saves either one pathway or a list of pathways there. The JDialog constructor runs
 * dialogInit before either constructor body, and dialogInit creates every component and action.
 * Each constructor then validates its input, installs the series' pathway tree as the tree model
 * and fills in the name field. Listeners registered in addListeners are handed this dialog, and
 * the package-visible update methods recompute the enabled state of the New Folder, Save and
 * Overwrite actions from the tree selection and the typed name. save starts a different task in
 * list mode than in single-pathway mode.
 */
package jp.elvera.framework.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SeriesItemTreeNode.Kind;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Pathwayを保存するウィンドウです.
 */
public class SavePathwayWindow extends JDialog {

    /**
     * Both constructors use this title.
     */
    private static final String TITLE = "Save Pathway";

    static final Logger LOGGER = Logger.getLogger(SavePathwayWindow.class
            .getName());

    private Action newFolderAction;

    /**
     * Package-visible; only updateSaveAction changes its enabled state.
     */
    Action saveAction;

    /**
     * Package-visible; only updateOverwriteAction changes its enabled state.
     */
    Action overwriteAction;

    private Action cancelAction;

    /**
     * dialogInit assigns this while the JDialog super constructor runs. Because these fields have
     * no initializer, that assignment survives; adding one, even "= null", would reset the field
     * after super returns and break the constructors' tree.setModel call.
     */
    JTree tree;

    JTextField nameTextField;

    /**
     * Only the single-pathway constructor sets this, so it stays null in list mode unless package
     * code assigns it.
     */
    IPathway pathway;

    /**
     * Only the list constructor sets this; isPathwayListMode tests whether it is non-null.
     */
    private List pathwayList;

    /** Pathway名ラベル. */
    private JLabel nameLabel;

    /**
     * コンストラクタ.<br>
     * @param component 親コンポーネント
     * @param pathway pathway
     */
    public SavePathwayWindow(final Component component,
            final IPathway pathway) {
        // windowForComponent finds the window that holds component, and DOCUMENT_MODAL blocks only
        // that window's document tree. dialogInit runs inside this call.
        super(SwingUtilities.windowForComponent(component),
                TITLE,
                ModalityType.DOCUMENT_MODAL);

        // Validate throws IllegalArgumentException, so construction stops before any field is set
        // if the pathway is null, it has no series, the series ID is null or empty, or the series
        // is locked.
        Validate.notNull(pathway, "pathway is null");
        ISeries series = pathway.getSeries();
        Validate.notNull(series, "series is null or empty");
        Validate.notEmpty(series.getID(), "series's ID is null or empty");
        Validate.isTrue(!series.isLocked(), "series is locked. ", series);

        this.pathway = pathway;

        // Selecting row 0 gives the update methods a selection to work from; with no selection
        // they disable Save, Overwrite and New Folder.
        tree.setModel(new DefaultTreeModel(series.getPathwayTreeNode()));
        tree.setSelectionRow(0);

        // An empty pathway name leaves the field blank, and an empty field keeps Save and
        // Overwrite disabled.
        String name = pathway.getName();
        if (!StringUtils.isEmpty(name)) {
            nameTextField.setText(name);
        }

        // updateNameField must run before the Save and Overwrite updates, because it can replace
        // the text they read.
        updateNewFolderAction();
        updateNameField();
        updateSaveAction();
        updateOverwriteAction();
    }

    /**
     * コンストラクタ.<br>
     * @param component 親コンポーネント
     * @param pathwayList pathwayList
     * @param defaultName デフォルト名
     */
    public SavePathwayWindow(final Component component, final List pathwayList,
            final String defaultName) {
        // The modality is the same as in the other constructor, and dialogInit again runs inside
        // this call.
        super(SwingUtilities.windowForComponent(component),
                TITLE,
                ModalityType.DOCUMENT_MODAL);

        // Validate.notEmpty rejects both a null list and an empty one. Only the first element's
        // series decides which tree is shown and what is checked below.
        Validate.notEmpty(pathwayList, "pathway is null");
        ISeries series = ((IPathway)pathwayList.get(0)).getSeries();
        Validate.notNull(series, "series is null or empty");
        Validate.notEmpty(series.getID(), "series's ID is null or empty");
        Validate.isTrue(!series.isLocked(), "series is locked. ", series);

        this.pathwayList = pathwayList;
        tree.setModel(new DefaultTreeModel(series.getPathwayTreeNode()));
        tree.setSelectionRow(0);

        if (!StringUtils.isEmpty(defaultName)) {
            nameTextField.setText(defaultName);
        }

        // In list mode the typed name is a folder name. This matches updateOverwriteAction, which
        // in this mode overwrites only folders.
        nameLabel.setText("Folder Name");

        updateNewFolderAction();
        updateNameField();
        updateSaveAction();
        updateOverwriteAction();
    }

    @Override
    protected void dialogInit() {
        // Every JDialog constructor calls this before the subclass constructor body, so all
        // components and actions exist once that body runs. pathway and pathwayList are still null
        // at this point.
        super.dialogInit();
        Container contentPane = this.getContentPane();

        SpringLayout springLayout = new SpringLayout();
        contentPane.setLayout(springLayout);

        // ツールバー
        JToolBar toolBar = ToolBarFactory.createToolBar("toolbar");
        contentPane.add(toolBar);
        toolBar.setFloatable(false);

        //NewFolderアクション
        newFolderAction = new NewFolderAction(this);
        // toolBar.add(Action) creates a button bound to the action, so the button follows the
        // enabled state set by updateNewFolderAction.
        JButton newFolderButton = toolBar.add(newFolderAction);
        newFolderButton.setDisabledIcon(UIManager
                .getIcon("subio.newFolderDisabledIcon"));


        // ScrollPane
        tree = new SeriesItemTree();
        tree.setShowsRootHandles(true);
        tree.setEditable(true);
        tree.setCellRenderer(new SeriesItemTreeCellRenderer());
        tree.setCellEditor(new SeriesItemTreeCellEditor(
                tree));
        // With single selection, getSelectionPath names exactly the one node that the update
        // methods inspect.
        tree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setBorder(FrameworkComponentUtilities
                .createDefaultButtonBorder());

        // ScrollPane Contents
        JScrollPane mainScrollPane = new JScrollPane(tree);
        contentPane.add(mainScrollPane);
        mainScrollPane.setPreferredSize(new Dimension(300, 200));

        // 名前ラベル
        nameLabel = new JLabel("Name");
        contentPane.add(nameLabel);

        // 名前TextField
        nameTextField = new JTextField();
        contentPane.add(nameTextField);
        // A new document drops earlier text and document listeners. It must therefore be installed
        // before the constructors call setText and before addListeners registers
        // NameDocumentListener on it.
        nameTextField.setDocument(new TabReplacedDocument());

        // Cancelボタン
        cancelAction = new CancelAction(this);
        JButton cancelButton = new JButton(cancelAction);
        contentPane.add(cancelButton);
        // Setting the maximum and minimum to the preferred size keeps SpringLayout from stretching
        // the button.
        cancelButton.setMaximumSize(cancelButton.getPreferredSize());
        cancelButton.setMinimumSize(cancelButton.getPreferredSize());

        // Saveボタン
        saveAction = new SaveAction(this);
        JButton saveButton = new JButton(saveAction);
        contentPane.add(saveButton);
        saveButton.setMaximumSize(saveButton.getPreferredSize());
        saveButton.setMinimumSize(saveButton.getPreferredSize());

        // Overwriteボタン
        overwriteAction = new OverwriteAction(this);
        JButton overwriteButton = new JButton(overwriteAction);
        contentPane.add(overwriteButton);
        overwriteButton.setMaximumSize(overwriteButton.getPreferredSize());
        overwriteButton.setMinimumSize(overwriteButton.getPreferredSize());


        // 位置決め
        // ToolBar
        springLayout.putConstraint(SpringLayout.NORTH, toolBar, 0,
                SpringLayout.NORTH, contentPane);
        springLayout.putConstraint(SpringLayout.WEST, toolBar, 0,
                SpringLayout.WEST, contentPane);
        springLayout.putConstraint(SpringLayout.EAST, toolBar, 0,
                SpringLayout.EAST, contentPane);

        // Tree Pane
        springLayout.putConstraint(SpringLayout.NORTH, mainScrollPane, 0,
                SpringLayout.SOUTH, toolBar);
        springLayout.putConstraint(SpringLayout.WEST, mainScrollPane, 0,
                SpringLayout.WEST, contentPane);
        springLayout.putConstraint(SpringLayout.EAST, mainScrollPane, 0,
                SpringLayout.EAST, contentPane);
        // The scroll pane is pinned between the toolbar and the name field, so it takes up any
        // height the dialog gains or loses.
        springLayout.putConstraint(SpringLayout.SOUTH, mainScrollPane, -5,
                SpringLayout.NORTH, nameTextField);

        // Name label
        springLayout.putConstraint(SpringLayout.BASELINE, nameLabel, 0,
                SpringLayout.BASELINE, nameTextField);
        springLayout.putConstraint(SpringLayout.WEST, nameLabel, 5,
                SpringLayout.WEST, contentPane);

        // Name TextField
        springLayout.putConstraint(SpringLayout.WEST, nameTextField, 5,
                SpringLayout.EAST, nameLabel);
        springLayout.putConstraint(SpringLayout.EAST, nameTextField, -5,
                SpringLayout.EAST, contentPane);
        springLayout.putConstraint(SpringLayout.SOUTH, nameTextField, -5,
                SpringLayout.NORTH, cancelButton);

        // Cancel ボタン
        springLayout.putConstraint(SpringLayout.EAST, cancelButton, -5,
                SpringLayout.EAST, contentPane);
        springLayout.putConstraint(SpringLayout.SOUTH, cancelButton, -5,
                SpringLayout.SOUTH, contentPane);

        // Save ボタン
        springLayout.putConstraint(SpringLayout.BASELINE, saveButton, 0,
                SpringLayout.BASELINE, cancelButton);
        springLayout.putConstraint(SpringLayout.EAST, saveButton, -5,
                SpringLayout.WEST, cancelButton);
        springLayout.putConstraint(SpringLayout.SOUTH, saveButton, -5,
                SpringLayout.SOUTH, contentPane);

        // Overwrite ボタン
        springLayout.putConstraint(SpringLayout.BASELINE, overwriteButton, 0,
                SpringLayout.BASELINE, saveButton);
        springLayout.putConstraint(SpringLayout.EAST, overwriteButton, -5,
                SpringLayout.WEST, saveButton);
        springLayout.putConstraint(SpringLayout.SOUTH, overwriteButton, -5,
                SpringLayout.SOUTH, contentPane);


        // ContentPane のサイズ
        Spring yContraint = Spring.sum(Spring.sum(Spring
                .sum(Spring.sum(Spring.sum(Spring.sum(
                        Spring.sum(Spring.constant(0),
                                        Spring.height(toolBar)),
                        Spring.constant(5)), Spring.height(mainScrollPane)),
                        Spring.constant(5)), Spring.height(nameTextField)),
                        Spring.constant(5)), Spring
                .height(cancelButton));
        // The width is the widest of four rows: the toolbar, the scroll pane, label+5+field, and
        // the three buttons with two 5 px gaps. For example, buttons of 80, 70 and 90 give
        // 80+5+70+5+90 = 250, which is less than the 300 px scroll pane, so 300 wins.
        Spring xContraint = Spring.max(Spring.max(Spring.max(Spring.width(
                toolBar), Spring.width(mainScrollPane)), Spring.sum(
                        Spring.sum(Spring.width(nameLabel),
                                Spring.constant(5)), Spring
                                .width(nameTextField))),
                                Spring.sum(Spring.sum(Spring.sum(Spring.sum(Spring
                                        .width(cancelButton),
                                        Spring.constant(5)), Spring
                                        .width(saveButton)), Spring
                                        .constant(5)), Spring
                                        .width(overwriteButton)));
        // pack can only derive a preferred size from the children once these springs are set on
        // the content pane's EAST, SOUTH, WIDTH and HEIGHT.
        SpringLayout.Constraints contentsConstraints = springLayout
                .getConstraints(contentPane);
        contentsConstraints.setConstraint(SpringLayout.EAST, xContraint);
        contentsConstraints.setConstraint(SpringLayout.SOUTH, yContraint);
        contentsConstraints.setConstraint(SpringLayout.WIDTH, xContraint);
        contentsConstraints.setConstraint(SpringLayout.HEIGHT, yContraint);

        // pack runs before any tree model is set, but the scroll pane's fixed 300x200 preferred
        // size keeps the packed size independent of the tree contents.
        pack();
        setLocationRelativeTo(getOwner());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Listeners are added last, once every component they reference exists.
        addListeners();
    }

    /**
     * リスナを追加します.
     */
    private void addListeners() {
        addWindowListener(new PathwayWindowHandler(this));

        tree.addTreeSelectionListener(new TreeSelectionHandler(this));

        // The cast relies on the editor installed in dialogInit still being in place. One listener
        // object receives both cell-editing events and editor focus events.
        SeriesItemTreeCellEditor cellEditor = (SeriesItemTreeCellEditor) tree
                .getCellEditor();
        CellEditorFocusListener focusListener =
            new CellEditorFocusListener(this);
        cellEditor.addCellEditorListener(focusListener);
        cellEditor.addFocusListener(focusListener);

        // This listener goes on the TabReplacedDocument installed in dialogInit; replacing the
        // document later would silently detach it.
        nameTextField.getDocument()
        .addDocumentListener(new NameDocumentListener(this));

        nameTextField.addActionListener(new NameActionListener(this));

        FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
    }

    /**
     * NewFolderActionのEnabledを更新します.
     */
    final void updateNewFolderAction() {
        // New Folder is enabled only when the selected node is a FOLDER. No selection, a null last
        // component or any other kind disables it.
        TreePath path = tree.getSelectionPath();
        boolean enabled = true;
        if (path == null) {
            enabled = false;
        } else {
            Object component = path.getLastPathComponent();
            if (component == null) {
                enabled = false;
            } else {
                SeriesItemTreeNode node = (SeriesItemTreeNode) component;
                if (node.getKind() != Kind.FOLDER) {
                    enabled = false;
                }
            }
        }

        newFolderAction.setEnabled(enabled);
    }

    /**
     * nameTextFieldを更新します.
     */
    final void updateNameField() {
        // Only a selected PATHWAY node changes the field. Its name is copied in, the field takes
        // focus and all text is selected, so the next keystroke replaces it. A selected folder, or
        // no selection, leaves the typed text alone.
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return;
        }

        SeriesItemTreeNode node = (SeriesItemTreeNode) path
                .getLastPathComponent();
        if (node.getKind() != Kind.PATHWAY) {
            return;
        }

        nameTextField.setText(node.getName());
        nameTextField.requestFocusInWindow();
        nameTextField.selectAll();
    }

    /**
     * SaveActionのEnabledを更新します.
     */
    final void updateSaveAction() {
        String name = nameTextField.getText();
        // StringUtils.isEmpty treats null and "" alike, so a blank field always disables Save.
        if (StringUtils.isEmpty(name)) {
            saveAction.setEnabled(false);
            return;
        }

        TreePath path = tree.getSelectionPath();
        if (path == null) {
            saveAction.setEnabled(false);
            return;
        }

        SeriesItemTreeNode node = (SeriesItemTreeNode) path
                .getLastPathComponent();

        // Save creates a new entry. In a folder it is allowed only if no child, folder or pathway,
        // has the same name: with children "A" and "B", the name "A" disables it and "C" enables
        // it. On a pathway node it is allowed only when the name differs from that node's name.
        switch (node.getKind()) {
        case FOLDER:
            // 同名チェック
            Enumeration enumeration = node.children();
            while (enumeration.hasMoreElements()) {
                SeriesItemTreeNode child = (SeriesItemTreeNode) enumeration
                        .nextElement();
                if (StringUtils.equals(name, child.getName())) {
                    saveAction.setEnabled(false);
                    return;
                }
            }

            saveAction.setEnabled(true);
            break;
        case PATHWAY:
            saveAction.setEnabled(!StringUtils.equals(name, node
                    .getName()));
            break;
        default:
            saveAction.setEnabled(false);
            break;
        }
    }

    /**
     * OverwriteActionのEnabledを更新します.
     */
    final void updateOverwriteAction() {
        String name = nameTextField.getText();
        if (StringUtils.isEmpty(name)) {
            overwriteAction.setEnabled(false);
            return;
        }

        TreePath path = tree.getSelectionPath();
        if (path == null) {
            overwriteAction.setEnabled(false);
            return;
        }

        SeriesItemTreeNode node = (SeriesItemTreeNode) path
                .getLastPathComponent();

        // Overwrite needs an existing target. In a folder, the first child whose name matches
        // decides: in single mode it must be a pathway and in list mode a folder. A match of the
        // other kind, or no match at all, disables it.
        switch (node.getKind()) {
        case FOLDER:
            // 上書き可能チェック
            Enumeration enumeration = node.children();
            while (enumeration.hasMoreElements()) {
                SeriesItemTreeNode child = (SeriesItemTreeNode) enumeration
                        .nextElement();
                if (StringUtils.equals(name, child.getName())) {
                    if (!isPathwayListMode()
                            && child.getKind() == Kind.PATHWAY) {
                        overwriteAction.setEnabled(true);
                    } else if (isPathwayListMode()
                            && child.getKind() == Kind.FOLDER) {
                        overwriteAction.setEnabled(true);
                    } else {
                        overwriteAction.setEnabled(false);
                    }

                    return;
                }
            }

            overwriteAction.setEnabled(false);
            break;
        case PATHWAY:
            // In list mode the parent's children are searched, the selected node included, and the
            // first name match decides. A matching pathway needs pathway to be set, and a matching
            // folder needs pathwayList to be set.
            if (isPathwayListMode()) {
                Enumeration siblingEnumeration = node.getParent().children();
                while (siblingEnumeration.hasMoreElements()) {
                    SeriesItemTreeNode child = (SeriesItemTreeNode) siblingEnumeration
                            .nextElement();
                    if (StringUtils.equals(name, child.getName())) {
                        if (pathway != null
                                && child.getKind() == Kind.PATHWAY) {
                            overwriteAction.setEnabled(true);
                        } else if (pathwayList != null
                                && child.getKind() == Kind.FOLDER) {
                            overwriteAction.setEnabled(true);
                        } else {
                            overwriteAction.setEnabled(false);
                        }

                        return;
                    }
                }
                overwriteAction.setEnabled(false);
            } else {
                // In single mode Overwrite replaces the selected pathway, so the name must equal
                // that pathway's name exactly; Save on the same node requires the opposite.
                overwriteAction.setEnabled(StringUtils.equals(name, node
                        .getName()));
            }
            break;
        default:
            overwriteAction.setEnabled(false);
            break;
        }
    }

    /**
     * Pathwayを保存します.
     */
    final void save() {
        // The interceptor is shown on this dialog before either task is created and started.
        FrameworkComponentUtilities.showMouseInterceptor(this);

        if (isPathwayListMode()) {
            // タスク作成&開始.
            SavePathwayListTask task = new SavePathwayListTask(this,
                    pathwayList);
            task.execute();
        } else {
            // タスク作成&開始.
            SavePathwayTask task = new SavePathwayTask(this,
                    (DefaultPathway) pathway);
            task.execute();
        }
    }

    /**
     * The mode depends only on pathwayList, which the list constructor sets.
     */
    private boolean isPathwayListMode() {
        return pathwayList != null;
    }
}
