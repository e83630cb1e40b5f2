/*
 * A modal dialog that shows the platform's region tree in single-selection mode, with Set and
 * Cancel buttons. buildUi creates the tree, its selection listener and both button listeners, and
 * each listener receives this dialog. Several fields are package-visible rather than private.
 * isSet and getRegionList expose the outcome. dispose clears regionList, so the list has to be
 * read before the dialog is disposed.
 */
package jp.elvera.framework.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.RegionItemTreeNode;

/**
 * リージョンリストフォルダ単位でのリージョンリスト設定ウィンドウです。<br>
 * 
 */
public class SetByRegionFolderWindow extends JDialog {

    final static Logger LOGGER = Logger.getLogger(SetByRegionFolderWindow.class.getName());

    private static final String TITLE = "Set By Region List Folder";

    JButton setButton;
    private JButton cancelButton;
    JTree tree;

    RegionItemTreeNode selectedNode;

    boolean isSet;

    List regionList;

    /**
     * インスタンスを構築します。
     * 
     * @param dialog 親ダイアログ
     */
    SetByRegionFolderWindow(final JDialog dialog) {
        // The dialog is modal to its parent, so making it visible blocks the calling thread until
        // it closes.
        super(dialog, true);
        buildUi();

        // isSet starts false, so the dialog reports that nothing was set unless that field is
        // changed after construction.
        this.isSet = false;

    }

    private void buildUi() {
        setTitle(TITLE);

        final Container contentPane = getContentPane();

        ((JComponent) contentPane).setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        {
            final JScrollPane scrollPane = new JScrollPane();
            contentPane.add(scrollPane);

            final JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());

            scrollPane.setViewportView(panel);
            scrollPane.setPreferredSize(new Dimension(300, 200));
            // The width limit becomes Short.MAX_VALUE, while the height limit keeps whatever
            // maximum the pane reports at this point.
            scrollPane.setMaximumSize(new Dimension(Short.MAX_VALUE, scrollPane.getMaximumSize().height));

            // The JTree is built directly on the region manager's root node from the platform
            // singleton, so it shows that node's children as they are when the tree reads them.
            final RegionItemTreeNode regionTreeNode = SubioPlatform.getInstance().getRegionManager().getRegionTree()
                    .getRegionTreeNode();
            this.tree = new JTree(regionTreeNode);
            panel.add(this.tree);

            this.tree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
            this.tree.setShowsRootHandles(true);
            this.tree.setCellRenderer(new RegionItemTreeCellRenderer());
            // Single selection means at most one region folder can be chosen at a time.
            this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            // The listener is registered before the initial selection at the end of buildUi, so it
            // also receives that first selection event.
            this.tree.addTreeSelectionListener(new RegionSelectionListener(this));
        }

        {
            final JPanel panel = new JPanel();
            contentPane.add(panel, BorderLayout.SOUTH);

            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.setBorder(new EmptyBorder(5, 0, 5, 0));

            // The glue pushes Set and Cancel to the right edge, and a 5-pixel rigid area separates
            // the two buttons.
            panel.add(Box.createGlue());

            this.setButton = new JButton("Set");
            panel.add(this.setButton);
            this.setButton.addActionListener(new SetButtonListener(this));

            panel.add(Box.createRigidArea(new Dimension(5, 5)));

            this.cancelButton = new JButton("Cancel");
            panel.add(this.cancelButton);
            this.cancelButton.addActionListener(new CancelButtonListener(this));

        }

        // Row 0 is the root, so the dialog opens with the root selected and the selection listener
        // already notified.
        this.tree.setSelectionRow(0);
    }

    /**
     * セットされたかを返します。
     * 
     * @return セットされていればtrue、それ以外はfalse
     */
    public boolean isSet() {
        return this.isSet;
    }

    /**
     * リージョンリストを返します。
     * 
     * @return リージョンリスト
     */
    public List getRegionList() {
        return this.regionList;
    }

    /*
     * (非 Javadoc)
     * 
     * @see java.awt.Window#dispose()
     */
    @Override
    public void dispose() {
        // These references are dropped before the window is released, so getRegionList returns
        // null after dispose.
        this.setButton = null;
        this.cancelButton = null;
        this.tree = null;
        this.selectedNode = null;
        this.regionList = null;
        super.dispose();
    }

}
