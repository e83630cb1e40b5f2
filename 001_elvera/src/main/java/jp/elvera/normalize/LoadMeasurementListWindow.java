/*
 * A document-modal dialog that lets the user pick one measurement list from a tree. setSeries
 * fills the tree from a series and preselects the node whose ID was passed earlier through
 * setSelectedMeasurementListID. A selection listener enables Load only while a leaf is selected.
 * Load stores that leaf's ID, Cancel keeps the stored ID, and both buttons hide the dialog and
 * post a closing event. The expected order is: set the ID, call setSeries, show the dialog, then
 * read getSelectedMeasurementListID once the modal setVisible call returns.
 */
package jp.elvera.normalize;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.SeriesItemTreeCellEditor;
import jp.elvera.framework.ui.SeriesItemTreeCellRenderer;

/**
 * Load Measurement List Window
 */
public class LoadMeasurementListWindow extends JDialog {

    private static final long serialVersionUID = -3119914187725390231L;

    // Frame title
    private final String FRAME_TITLE = "Load Measurement List";

    // Button for the "Load" action
    private JButton loadButton;

    // Button for the "Cancel" action
    private JButton cancelButton;

    // This dialog
    private final LoadMeasurementListWindow window = this;

    // Measurement list hierarchy
    private JTree tree;

    // Selected measurement list ID
    private String selectedMeasurementListID;

    // Message logger
    private static final Logger LOGGER = Logger.getLogger(LoadMeasurementListWindow.class.getName());

    /**
     * Constructor of this measurement list loader window.
     *
     * @param owner window owner
     */
    public LoadMeasurementListWindow(final JFrame owner) {
        // With DOCUMENT_MODAL, setVisible(true) blocks the caller until the dialog is hidden,
        // which is what lets the caller read the result right after showing it.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        this.initialize();
    }

    /**
     * Initialize UI components.
     */
    private void initialize() {

        // Set frame title
        setTitle(FRAME_TITLE);

        // measurement list ID
        selectedMeasurementListID = null;

        // ウィンドウを最前面に表示する
        setAlwaysOnTop(true);

        // Main window layout manager
        Container container = getContentPane();
        ((JComponent)container).setBorder(new EmptyBorder(5, 5, 5, 5));
        // A vertical BoxLayout stacks the tree's scroll pane, a spacer and the button row from top
        // to bottom.
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

        /*
         * Measurement list hierarchy
         */

        // Scroll pane
        JScrollPane scrollPane = new JScrollPane();
        container.add(scrollPane);

        // Main panel
        JPanel treePanel = new JPanel();
        treePanel.setLayout(new BorderLayout());
        scrollPane.setViewportView(treePanel);
        scrollPane.setPreferredSize(new Dimension(300, 200));
        // Using the largest short as the width lets BoxLayout stretch the pane sideways, while the
        // height is capped at the pane's current maximum height.
        scrollPane.setMaximumSize(new Dimension(Short.MAX_VALUE,
                scrollPane.getMaximumSize().height));

        // Measurement list hierarchy
        new DefaultTreeModel(null);
        tree = new JTree();
        treePanel.add(tree);
        tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new SeriesItemTreeCellRenderer());
        tree.setCellEditor(new SeriesItemTreeCellEditor(tree));
        tree.setEditable(true);
        // With single selection, the listener and the Load action only ever need to look at one
        // path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(final TreeSelectionEvent e) {
                LOGGER.fine("e=" + e);
                TreePath treePath = tree.getSelectionPath();

                // The selection path is null after the selection is cleared; Load keeps whatever
                // enabled state it had.
                if (treePath == null) {
                    return;
                }

                SeriesItemTreeNode node = (SeriesItemTreeNode) treePath.getLastPathComponent();
                if (node == null) {
                    return;
                }

                // Folder nodes disable Load, so the only node Load can normally act on is a leaf.
                // The Load handler checks this again in case the state has changed.
                loadButton.setEnabled(node.isLeaf());
            }
        });

        /*
         * Buttons (Load, Cancel)
         */
        container.add(Box.createRigidArea(new Dimension(10, 10)));

        // Panel for buttons
        JPanel bottomPanel = new JPanel();
        container.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        // The glue added next takes up the free width, which pushes both buttons to the right
        // edge.
        bottomPanel.setBorder(new EmptyBorder(5, 0, 5, 0));

        // Glue to the panel
        bottomPanel.add(Box.createGlue());

        // Button for the "Load" action
        loadButton = new JButton("Load");
        bottomPanel.add(loadButton);
        // Both buttons share one ActionAdapter class, which tells them apart by the event source.
        loadButton.addActionListener(new ActionAdapter());

        // Gap between buttons
        bottomPanel.add(Box.createRigidArea(new Dimension(5, 5)));

        // Button for the "Cancel" action
        cancelButton = new JButton("Cancel");
        bottomPanel.add(cancelButton);
        cancelButton.addActionListener(new ActionAdapter());

        // ボタンの有効/無効
        loadButton.setEnabled(false);
    }

    /**
     * 測定リストＩＤを設定する
     *
     * @param selectedMeasurementListID
     */
    public void setSelectedMeasurementListID(final String selectedMeasurementListID) {
        // Set this before setSeries so that setSeries can find the node to preselect. If it is set
        // afterwards, it only changes the value returned when Cancel is pressed.
        this.selectedMeasurementListID = selectedMeasurementListID;
    }

    /**
     * 測定リストモデルを設定する
     */
    void setTreeModel(final javax.swing.tree.TreeModel newModel) {
        // This replaces the model without changing the selection or the stored ID, unlike
        // setSeries.
        tree.setModel(newModel);
    }

    // Listener class for button actions
    private class ActionAdapter implements ActionListener {

        @SuppressWarnings("synthetic-access")
        @Override
        public void actionPerformed(final ActionEvent e) {
            LOGGER.finer("in");

            // Load recomputes the ID from the current selection rather than trusting the button's
            // enabled state.
            if (e.getSource() == loadButton) {
                if (tree != null) {
                    TreePath treePath = tree.getSelectionPath();
                    SeriesItemTreeNode node = (treePath == null) ? null : (SeriesItemTreeNode) treePath.getLastPathComponent();
                    LOGGER.fine(">" + ((node == null) ? null : node.getID()));
                    // A leaf stores its ID. Anything else, including having no selection, clears
                    // the stored ID to null.
                    if ((node != null) && (node.isLeaf())) {
                        selectedMeasurementListID = node.getID();
                        LOGGER.info("selected measurement list=" + selectedMeasurementListID);
                    } else {
                        selectedMeasurementListID = null;
                        LOGGER.fine("node is not leaf >" + node);
                    }
                }
            } else if (e.getSource() == cancelButton) {

            }
            // The dialog is hidden first, which ends the modal block in the caller.
            window.setVisible(false);
            // Posting WINDOW_CLOSING makes window listeners and the default close handling run
            // just as they would if the user had closed the dialog.
            window.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        }
    }

    /**
     * 選択された測定リストＩＤを返す
     *
     * @return selected measurement list ID
     */
    public String getSelectedMeasurementListID() {
        // Read this after the modal setVisible call returns. It is null unless an ID was set
        // beforehand or a leaf was loaded.
        return selectedMeasurementListID;
    }

    /**
     * Shows the measurement list tree of the series and selects the
     * measurement list with the selected ID.
     *
     * @param series series to show
     * @return true if the series was set
     */
    public boolean setSeries(ISeries series) {

        // The result is true only when a non-null series was given; it does not say whether a
        // matching node was found.
        boolean isSet = false;

        if (series != null) {
            // The model's root is the series' measurement-list node, so the series node itself is
            // not shown as a row.
            DefaultTreeModel model = new DefaultTreeModel(series.getMeasurementListTreeNode());
            tree.setModel(model);

            // ツリーの選択状態を復元する
            tree.setSelectionRow(0);

            isSet = true;

            SeriesItemTreeNode rootTreeNode = (SeriesItemTreeNode) tree.getSelectionPath().getPath()[0];

            // The raw Enumeration cast lets the breadth-first walk hand back SeriesItemTreeNode
            // values. Because the walk is breadth-first, the match closest to the root wins when
            // IDs repeat.
            Enumeration<SeriesItemTreeNode> enumeration = (Enumeration) rootTreeNode.breadthFirstEnumeration();

            while (enumeration.hasMoreElements()) {
                SeriesItemTreeNode itemNode = enumeration.nextElement();
                // Only measurement-list kinds can match. A folder whose ID happens to equal the
                // stored ID is passed over.
                if (((itemNode.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST)
                        || (itemNode.getKind() == SeriesItemTreeNode.Kind.VALUED_MEASUREMENT_LIST))
                        && (itemNode.getID().equals(selectedMeasurementListID))) {
                	// A TreePath for JTree must start at the model root, but getPath starts at the
                	// topmost ancestor, which may sit above the root.
                	List<TreeNode> nodeList = new ArrayList<>();

                    // path without the series node above the tree's root (the measurement list folder)
                    for (TreeNode path : itemNode.getPath()) {
                        // Dropping the parentless top node makes the path start at the model root
                        // when that root sits directly under it, as this tree is built.
                        if (path.getParent() == null) {
                            continue;
                        }
                        nodeList.add(path);
                    }
                    TreePath treePath = new TreePath(nodeList.toArray());
                    // Selecting the found path fires the listener, so Load is enabled if the match
                    // is a leaf.
                    tree.setSelectionPath(treePath);
                    // The search stops at the first match, so the preselected node is the
                    // shallowest one.
                    break;
                }
            }
        } else {
            LOGGER.fine("controller is null");
            // A null series leaves the tree's current model and selection unchanged.
            isSet = false;
        }
        return isSet;
    }

	/**
     * Entry method for standalone test
     *
     * @param args no arguments
     */
    public static void main(final String[] args) {

        // Swing components are created on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    UIManager.getInstalledLookAndFeels();
                    // If setting the look and feel fails, the error is printed and the default
                    // look and feel is kept.
                    UIManager.setLookAndFeel(
                            UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Font menuFont
                = UIManager.getFont("Menu.font");
                Enumeration<Object> keys =
                        UIManager.getDefaults().keys();
                // Every font default is rebuilt in the menu font's family while keeping its own
                // style and size, so all components share one typeface.
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Object value = UIManager.get(key);
                    if (value instanceof Font) {
                        Font f = (Font) value;
                        UIManager.put(key,
                                new Font(menuFont.getName(), f.getStyle(), f.getSize()));
                    }
                }

                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                // The dialog is shown without a series, so the tree keeps the default model of the
                // no-argument JTree.
                LoadMeasurementListWindow window = new LoadMeasurementListWindow(frame);
                window.pack();
                window.setLocationRelativeTo(null);
                window.setVisible(true);
            }
        });

    }

}
