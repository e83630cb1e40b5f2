/*
 * Lets the user copy measurement lists or pathways from another series on the same platform into
 * the series currently selected in the platform. The left list holds the other series' names.
 * Picking one loads that series' item tree through the series DAO and shows one branch of it in
 * the right-hand tree. Tree selection decides whether Copy is enabled. Copy reads the chosen items
 * through a DAO, builds new objects from them and opens a save window aimed at the current series.
 * The kind fixed at construction picks both the branch shown and the copy action attached. The
 * platform ID, stored while the names are loaded, is later used by the list listener.
 */
package jp.elvera.ui.series.window;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.IPathwayDao;
import jp.elvera.dao.MeasurementListDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.DefaultPathway;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IPathway;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SaveMeasurementListWindow;
import jp.elvera.framework.ui.SavePathwayWindow;
import jp.elvera.framework.ui.SeriesItemTreeCellEditor;
import jp.elvera.framework.ui.SeriesItemTreeCellRenderer;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.framework.ui.text.NotIgnoreWhiteSpaceCollatorProvider;

import org.apache.commons.lang.ArrayUtils;

/**
 * Despite being a JPanel itself, instances come only from the two static creators because the
 * constructor is private, and each instance is built completely inside its constructor.
 */
public class CopySeriesItemsPanelFactory extends JPanel {

    /**
     * Chooses which kind of series item the panel copies; it decides the tree branch index and the
     * Copy action.
     */
    public enum Kind {
        MEASUREMENT_LIST,
        PATHWAY
    }

    /**
     * Disposed by Cancel, and used as the parent of measurement list save windows; pathway save
     * windows use this panel instead.
     */
    private JDialog dialog;
    private Kind kind;
    /**
     * Set by getSeriesNames during initialize and read by SeriesSelectionListener, so it already
     * holds a value when the first selection event fires at the end of initialize.
     */
    private String platformID;
    private JTree tree;
    private JButton copyButton;
    private JList<String> seriesList;

    private CopySeriesItemsPanelFactory(JDialog dialog, Kind kind) {
        this.dialog = dialog;
        this.kind = kind;
        initialize();
    }

    public static JPanel CreateMeasurementListPanel(JDialog dialog) {
        return new CopySeriesItemsPanelFactory(dialog, Kind.MEASUREMENT_LIST);
    }

    public static JPanel CreatePathwayPanel(JDialog dialog) {
        return new CopySeriesItemsPanelFactory(dialog, Kind.PATHWAY);
    }

    /**
     * Order matters here: the series list is filled by getSeriesNames, which also sets platformID;
     * the tree and both listeners exist before an item is selected; and selecting index 0 last
     * fires the list listener, which fills the tree and, through row 0, sets the Copy button's
     * state.
     */
    private void initialize() {
        setLayout(new BorderLayout());
        SplitPane splitPane = new SplitPane();
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        add(splitPane);
        JPanel treePanel = new JPanel();
        splitPane.setRightComponent(new JScrollPane(treePanel));
        treePanel.setLayout(new BorderLayout());
        seriesList = new JList<>(getSeriesNames());
        splitPane.setLeftComponent(new JScrollPane(seriesList));
        // The tree keeps Swing's default model until a series is selected.
        tree = new javax.swing.JTree();
        tree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new SeriesItemTreeCellRenderer());
        SeriesItemTreeCellEditor editor = new SeriesItemTreeCellEditor(tree);
        tree.setCellEditor(editor);
        // An editor is installed, but editing stays off, so the tree is only used for selection.
        tree.setEditable(false);
        tree.addTreeSelectionListener(new TreeSelectionAdapter());
        treePanel.add(tree);
        seriesList.addListSelectionListener(new SeriesSelectionListener());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        add(buttonPanel, BorderLayout.SOUTH);
        copyButton = new JButton("Copy");
        buttonPanel.add(copyButton);
        // The factories always supply a kind, and each of the two values attaches exactly one copy
        // action.
        switch (kind) {
            case MEASUREMENT_LIST:
                copyButton.addActionListener(new CopyMeasurementListAction());
                break;
            case PATHWAY:
                copyButton.addActionListener(new CopyPathwayAction());
                break;
        }
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttonPanel.add(cancelButton);
        // Selecting index 0 fires SeriesSelectionListener right away, so the tree shows the first
        // series' branch when the panel appears.
        if (seriesList.getModel().getSize() > 0) {
            seriesList.setSelectedIndex(0);
        } else {
            // removeAll also drops the button panel, so it is added back to keep Cancel available
            // while Copy stays disabled.
            removeAll();
            add(buttonPanel, BorderLayout.SOUTH);
            add(new JLabel("There is no series to copy."));
            copyButton.setEnabled(false);
        }
    }

    /**
     * Opens a series DAO, takes the current series from the platform, stores its platform ID,
     * fetches the display names for that platform and drops the current series' own name. The rest
     * are sorted with a collator that does not ignore whitespace: for example, names {"B", "Cur",
     * "A"} with current series "Cur" give {"A", "B"}. The DAO is closed in finally, even when a
     * query throws.
     */
    private String[] getSeriesNames() {
        String[] seriesNames = null;
        SeriesDao dao = DaoFactory.createSeriesDao();
        try {
            dao.open();
            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            this.platformID = series.getPlatform().getID();
            seriesNames = dao.selectDisplaySeriesNames(this.platformID);
            // ArrayUtils.removeElement returns a new array of the same component type without the
            // first matching element, which is why the cast to String[] holds; only one occurrence
            // is removed.
            seriesNames = (String[]) ArrayUtils.removeElement(seriesNames, series.getName());
            Collator collator = NotIgnoreWhiteSpaceCollatorProvider.getCollator();
            Arrays.sort(seriesNames, collator);
        } finally {
            if (dao != null) {
                dao.close();
            }
        }
        return seriesNames;
    }

    /**
     * Works from the first selected path only. It enables Copy, then disables it for the "All
     * Measurements" list node and for a folder with no non-folder child. For example, a folder
     * with children [folder, list] returns at the list and stays enabled, while an empty folder (n
     * = 0) ends disabled. A null path leaves the button as it was.
     */
    private class TreeSelectionAdapter implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            TreePath treePath = tree.getSelectionPath();
            if (treePath == null) {
                return;
            }
            SeriesItemTreeNode node = (SeriesItemTreeNode) treePath.getLastPathComponent();
            if (node == null) {
                return;
            }
            copyButton.setEnabled(true);
            if (node.getKind() == SeriesItemTreeNode.Kind.MEASUREMENT_LIST
                    && "All Measurements".equals(node.getName())) {
                copyButton.setEnabled(false);
            } else if (node.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
                int n = node.getChildCount();
                for (int i = 0; i < n; i++) {
                    if (((SeriesItemTreeNode) node.getChildAt(i)).getKind() != SeriesItemTreeNode.Kind.FOLDER) {
                        return;
                    }
                }
                copyButton.setEnabled(false);
            }
        }
    }

    /**
     * Reloads the right-hand tree whenever the chosen source series changes.
     */
    private class SeriesSelectionListener implements ListSelectionListener {

        // index of the child of the series tree root that holds items of this kind
        private int treeNodeIndex = 0;

        /**
         * Reads the outer kind, which the constructor assigns before initialize creates this
         * listener.
         */
        SeriesSelectionListener() {
            if (kind == Kind.MEASUREMENT_LIST) {
                treeNodeIndex = 0;
            } else if (kind == Kind.PATHWAY) {
                treeNodeIndex = 5;
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events are skipped, so the DAO is queried once per settled selection
            // rather than during a drag.
            if (e.getValueIsAdjusting() == false) {
                JList<String> list = (JList<String>) e.getSource();
                String seriesName = list.getSelectedValue();
                SeriesDao dao = DaoFactory.createSeriesDao();
                try {
                    dao.open();
                    // Looks the series up by platform and name and uses only the first key of the
                    // returned map as its ID; an empty map makes next() throw.
                    Map<Object, Object> IDMap = dao.selectSeriesByName(new Object[] { platformID },
                            new Object[] { seriesName });
                    Object seriesID = IDMap.keySet().iterator().next();
                    SeriesItemTreeNode treeNode = dao.getTree(seriesID.toString());
                    // The branch at treeNodeIndex becomes the tree's root, hiding the rest of the
                    // series tree. Selecting row 0 fires TreeSelectionAdapter, so the Copy state
                    // matches the new root.
                    tree.setModel(new DefaultTreeModel(treeNode.getChildAt(treeNodeIndex)));
                    tree.setSelectionRow(0);
                } finally {
                    if (dao != null) {
                        dao.close();
                    }
                }
            }
        }
    }

    /**
     * The copy destination, read from the platform at each call rather than cached.
     */
    private ISeries getCurrentSeries() {
        SubioPlatform platform = SubioPlatform.getInstance();
        ISeriesManager seriesManager = platform.getSeriesManager();
        return seriesManager.getSelectedElement();
    }

    /**
     * With exactly one node selected, a list node is copied alone and a folder contributes its
     * direct list children; other kinds do nothing. Any other selection count goes to
     * saveMeasurementLists, which returns at once when nothing is selected.
     */
    private class CopyMeasurementListAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (tree.getSelectionCount() == 1) {
                SeriesItemTreeNode treeNode = (SeriesItemTreeNode) tree.getLastSelectedPathComponent();
                if (treeNode.isKindOfMeasurementList()) {
                    SaveAMeasurementList(treeNode);
                } else if (treeNode.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
                    saveAFolderMeasurementLists(treeNode);
                }
            } else {
                saveMeasurementLists();
            }
        }

        /**
         * Loads the list by the node's ID and builds a new DefaultMeasurementList with the same
         * name and entries, so the save window receives a list separate from the one loaded. The
         * DAO is closed only after showWindow returns.
         */
        private void SaveAMeasurementList(SeriesItemTreeNode treeNode) {
            String measurementListID = treeNode.getID();
            MeasurementListDao dao = DaoFactory.createMeasurementListDao();
            try {
                dao.open();
                IMeasurementList measurementList = dao.selectMeasurementList(measurementListID);
                DefaultMeasurementList newList = new DefaultMeasurementList();
                newList.setName(measurementList.getName());
                newList.addAll(measurementList);
                SaveMeasurementListWindow savewindow = new SaveMeasurementListWindow(dialog, getCurrentSeries(),
                        newList);
                savewindow.showWindow();
            } finally {
                if (dao != null) {
                    dao.close();
                }
            }
        }

        /**
         * Only direct children are examined, so lists inside nested folders are not copied, and
         * IDs the DAO cannot resolve are skipped. The save folder is named after the source series
         * and folder, for example "SeriesA-Markers". The DAO is closed before the window opens.
         */
        private void saveAFolderMeasurementLists(SeriesItemTreeNode treeNode) {
            List<IMeasurementList> mlList = new ArrayList<IMeasurementList>();
            MeasurementListDao dao = DaoFactory.createMeasurementListDao();
            try {
                dao.open();
                int n = treeNode.getChildCount();
                for (int i = 0; i < n; i++) {
                    SeriesItemTreeNode childNode = (SeriesItemTreeNode) treeNode.getChildAt(i);
                    if (childNode.isKindOfMeasurementList()) {
                        String measurementListID = childNode.getID();
                        IMeasurementList measurementList = dao.selectMeasurementList(measurementListID);
                        if (measurementList != null) {
                            DefaultMeasurementList newList = new DefaultMeasurementList();
                            newList.setName(measurementList.getName());
                            newList.addAll(measurementList);
                            mlList.add(newList);
                        }
                    }
                }
            } finally {
                if (dao != null) {
                    dao.close();
                }
            }
            // getSelectedValue is a String already; toString only makes the concatenation
            // explicit.
            String folderName = seriesList.getSelectedValue().toString() + "-" + treeNode.getName();
            SaveMeasurementListWindow savewindow = new SaveMeasurementListWindow(dialog, getCurrentSeries(), mlList,
                    folderName);
            savewindow.showWindow();
        }

        /**
         * Collects the selected list nodes plus the direct list children of the selected folders
         * into a set. A node selected both directly and through its folder is therefore copied
         * once. The copies follow the set's iteration order, not tree order, and go into a folder
         * named "<series>-Lists".
         */
        private void saveMeasurementLists() {
            TreePath[] paths = tree.getSelectionPaths();
            if (paths == null) {
                return;
            }
            Set<SeriesItemTreeNode> treeNodeSet = new HashSet<SeriesItemTreeNode>();
            for (TreePath treePath : paths) {
                SeriesItemTreeNode treeNode = (SeriesItemTreeNode) treePath.getLastPathComponent();
                if (treeNode.isKindOfMeasurementList()) {
                    treeNodeSet.add(treeNode);
                } else if (treeNode.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
                    int n = treeNode.getChildCount();
                    for (int i = 0; i < n; i++) {
                        SeriesItemTreeNode childNode = (SeriesItemTreeNode) treeNode.getChildAt(i);
                        if (childNode.isKindOfMeasurementList()) {
                            treeNodeSet.add(childNode);
                        }
                    }
                }
            }
            List<IMeasurementList> mlList = new ArrayList<IMeasurementList>();
            MeasurementListDao dao = DaoFactory.createMeasurementListDao();
            try {
                dao.open();
                for (SeriesItemTreeNode treeNode : treeNodeSet) {
                    String measurementListID = treeNode.getID();
                    IMeasurementList measurementList = dao.selectMeasurementList(measurementListID);
                    if (measurementList == null) {
                        continue;
                    }
                    DefaultMeasurementList newList = new DefaultMeasurementList();
                    newList.setName(measurementList.getName());
                    newList.addAll(measurementList);
                    mlList.add(newList);
                }
            } finally {
                if (dao != null) {
                    dao.close();
                }
            }
            String folderName = seriesList.getSelectedValue().toString() + "-Lists";
            SaveMeasurementListWindow savewindow = new SaveMeasurementListWindow(dialog, getCurrentSeries(), mlList,
                    folderName);
            savewindow.showWindow();
        }
    }

    /**
     * Mirrors CopyMeasurementListAction for pathways. Its single-item case matches only the
     * PATHWAY kind, and its save windows are parented to this panel.
     */
    private class CopyPathwayAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Fetched before the count check and used only when exactly one node is selected.
            SeriesItemTreeNode treeNode = (SeriesItemTreeNode) tree.getLastSelectedPathComponent();
            if (tree.getSelectionCount() == 1) {
                if (treeNode.getKind() == SeriesItemTreeNode.Kind.PATHWAY) {
                    copyAPathway(treeNode);
                } else if (treeNode.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
                    saveAFolder(treeNode);
                }
            } else {
                savePathways();
            }
        }

        /**
         * The copy constructor duplicates the source pathway. The copy is then bound to the
         * current series and given a null ID, so it carries neither the source series nor the
         * source ID.
         */
        private void copyAPathway(SeriesItemTreeNode treeNode) {
            String id = treeNode.getID();
            IPathwayDao dao = DaoFactory.createPathwayDao();
            try {
                dao.open();
                IPathway pathway = dao.findById(id);
                // A pathway ID the DAO cannot resolve is passed on here unchecked, unlike in the
                // folder and multi-select paths.
                DefaultPathway newPathway = new DefaultPathway(pathway);
                newPathway.setSeries(getCurrentSeries());
                newPathway.setID(null);
                SavePathwayWindow saveWindow = new SavePathwayWindow(CopySeriesItemsPanelFactory.this, newPathway);
                showSavePathwayWindow(saveWindow);
            } finally {
                if (dao != null) {
                    dao.close();
                }
            }
        }

        /**
         * Like saveAFolderMeasurementLists: only direct PATHWAY children are copied, unresolved
         * IDs are skipped, and the folder is named "<series>-<folder>".
         */
        private void saveAFolder(SeriesItemTreeNode treeNode) {
            List<IPathway> pathwayList = new ArrayList<IPathway>();
            IPathwayDao dao = DaoFactory.createPathwayDao();
            try {
                dao.open();
                int n = treeNode.getChildCount();
                for (int i = 0; i < n; i++) {
                    SeriesItemTreeNode childNode = (SeriesItemTreeNode) treeNode.getChildAt(i);
                    if (childNode.getKind() == SeriesItemTreeNode.Kind.PATHWAY) {
                        String id = childNode.getID();
                        IPathway pathway = dao.findById(id);
                        if (pathway != null) {
                            DefaultPathway newPathway = new DefaultPathway(pathway);
                            newPathway.setSeries(getCurrentSeries());
                            newPathway.setID(null);
                            pathwayList.add(newPathway);
                        }
                    }
                }
            } finally {
                if (dao != null) {
                    dao.close();
                }
            }
            String folderName = seriesList.getSelectedValue().toString() + "-" + treeNode.getName();
            SavePathwayWindow saveWindow = new SavePathwayWindow(CopySeriesItemsPanelFactory.this, pathwayList,
                    folderName);
            showSavePathwayWindow(saveWindow);
        }

        /**
         * Gathers the selected pathways and the direct pathway children of the selected folders
         * into a set, so each appears once. It copies each as in copyAPathway and offers them in a
         * folder named "<series>-Pathways".
         */
        private void savePathways() {
            TreePath[] paths = tree.getSelectionPaths();
            if (paths == null) {
                return;
            }
            Set<SeriesItemTreeNode> treeNodeSet = new HashSet<SeriesItemTreeNode>();
            for (TreePath treePath : paths) {
                SeriesItemTreeNode treeNode = (SeriesItemTreeNode) treePath.getLastPathComponent();
                if (treeNode.getKind() == SeriesItemTreeNode.Kind.PATHWAY) {
                    treeNodeSet.add(treeNode);
                } else if (treeNode.getKind() == SeriesItemTreeNode.Kind.FOLDER) {
                    int n = treeNode.getChildCount();
                    for (int i = 0; i < n; i++) {
                        SeriesItemTreeNode childNode = (SeriesItemTreeNode) treeNode.getChildAt(i);
                        if (childNode.getKind() == SeriesItemTreeNode.Kind.PATHWAY) {
                            treeNodeSet.add(childNode);
                        }
                    }
                }
            }
            List<IPathway> pathwayList = new ArrayList<IPathway>();
            IPathwayDao dao = DaoFactory.createPathwayDao();
            try {
                dao.open();
                for (SeriesItemTreeNode treeNode : treeNodeSet) {
                    String id = treeNode.getID();
                    IPathway pathway = dao.findById(id);
                    if (pathway == null) {
                        continue;
                    }
                    DefaultPathway newPathway = new DefaultPathway(pathway);
                    newPathway.setSeries(getCurrentSeries());
                    newPathway.setID(null);
                    pathwayList.add(newPathway);
                }
            } finally {
                if (dao != null) {
                    dao.close();
                }
            }
            String folderName = seriesList.getSelectedValue().toString() + "-Pathways";
            SavePathwayWindow saveWindow = new SavePathwayWindow(CopySeriesItemsPanelFactory.this, pathwayList,
                    folderName);
            showSavePathwayWindow(saveWindow);
        }

        /**
         * pack sizes the window to its content before it is centred on this panel and shown.
         */
        private void showSavePathwayWindow(SavePathwayWindow saveWindow) {
            saveWindow.pack();
            saveWindow.setLocationRelativeTo(CopySeriesItemsPanelFactory.this);
            saveWindow.setVisible(true);
        }
    }

}
