/*
 * Builds a panel for a dialog that lets the user pick a dataset, then one of that dataset's trees,
 * and shows a table with one row per leaf of that tree's measurement hierarchy. Choosing a dataset
 * node in the upper tree replaces the middle tree's model and selects its first row, which drives
 * the handler that fills the table. The two selection handlers share the table model and the copy
 * and export actions, and the actions' enabled state follows whether a tree node is selected. Each
 * row holds the measurement ID, a gene symbol from the platform's name map, and one mean processed
 * signal per sample group. The table can be copied to the system clipboard on a background worker
 * or written to a tab-delimited file the user chooses.
 */
package jp.elvera.ui.series.window;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jp.elvera.framework.IIdentified;
import jp.elvera.framework.INamed;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.io.TableWriter;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.ITree;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.model.SubioTreeNode;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SeriesItemTreeCellRenderer;
import jp.elvera.framework.ui.TableTextExporter;

import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class TreeExporter extends JComponent {

    private static final Logger LOGGER = Logger.getLogger(TreeExporter.class.getName());

    /**
     * These are the two fixed leading columns. getColumnClass reports Double for every column after
     * them, so the row sorter treats those columns as numbers.
     */
    private static final String[] HEADERS = new String[]{ "Measurement ID", "Gene Symbol" };

    /**
     * Owning dialog; only the cancel action uses it, to hide and dispose it.
     */
    private final JDialog dialog;

    /**
     * Middle tree listing the trees of the chosen dataset; its model is replaced on each dataset
     * selection.
     */
    private JTree treeTree;
    /**
     * Kept in a field so the dataset handler can detach it while swapping the middle tree's model
     * and attach it again afterwards; it is not registered until the first dataset selection.
     */
    private TreeSelectionListener treeTreeSelectionHandler;
    private JTable table;

    /**
     * Both selection handlers enable or disable these, so they must exist before the first
     * selection event fires at the end of initialize.
     */
    private Action exportAction;
    private Action copyAction;

    public TreeExporter(JDialog dialog) {
        this.dialog = dialog;

        initialize();
    }

    private void initialize() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Build dataset tree
        DefaultTreeModel treeModel = new DefaultTreeModel(null);
        // With no selected series the upper tree has a null root and no rows, so the final
        // setSelectionRow(0) selects nothing and the table stays empty.
        ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
        if (series != null) {
            treeModel.setRoot(series.getDatasetTreeNode());
        }
        JTree datasetTree = new JTree(treeModel);
        this.add(new JScrollPane(datasetTree));
        datasetTree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
        datasetTree.setCellRenderer(new SeriesItemTreeCellRenderer());
        // With the root hidden, row 0 is the first child of the series' dataset node.
        datasetTree.setRootVisible(false);
        datasetTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        datasetTree.addTreeSelectionListener(new DatasetTreeSelectionHandler());

        this.add(Box.createVerticalStrut(5));

        // Build tree tree
        treeTree = new JTree();
        this.add(new JScrollPane(treeTree));
        treeTree.setBorder(FrameworkComponentUtilities.createDefaultButtonBorder());
        treeTree.setCellRenderer(new SeriesItemTreeCellRenderer());
        treeTree.setRootVisible(false);
        treeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeTreeSelectionHandler = new TreeTreeSelectionHandler();

        this.add(Box.createVerticalStrut(5));

        // Build table for cluster elements
        table = new JTable(new DefaultTableModel() {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                if (1 < columnIndex) {
                    return Double.class;
                }
                return super.getColumnClass(columnIndex);
            }
        });
        table.setDefaultEditor(Object.class, null);
        // Clicking a column header sorts the rows.
        table.setAutoCreateRowSorter(true);
        table.getTableHeader().setReorderingAllowed(false);
        this.add(new JScrollPane(table));

        this.add(Box.createVerticalStrut(10));

        JPanel actionPanel = new JPanel();
        this.add(actionPanel);
        actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.X_AXIS));
        actionPanel.setOpaque(false);
        actionPanel.add(Box.createGlue());

        // The assignments inside these calls store the actions in their fields before the
        // selection below fires handlers that read them.
        actionPanel.add(new JButton(copyAction = new CopyAction()));
        actionPanel.add(new JButton(exportAction = new ExportAction()));
        actionPanel.add(new JButton(new CancelAction()));

        // Selecting the first dataset row fires DatasetTreeSelectionHandler synchronously; it
        // fills the middle tree and selects that tree's first row, so the table is filled as soon
        // as the panel is built.
        datasetTree.setSelectionRow(0);
    }

    private class ExportAction extends AbstractAction {

        public ExportAction() {
            super("Export Table");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            AdvancedFileChooser fileChooser = new AdvancedFileChooser();
            fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("tab delimited file(*.txt)", "txt"));
            // The suggested file name is the selected node's toString plus .txt, so a node that
            // prints as X is offered as X.txt.
            fileChooser.setSelectedFile(new File(treeTree.getLastSelectedPathComponent() + ".txt"));

            Component frame = SubioPlatform.getInstance().getMainFrame();
            int ret = fileChooser.showSaveDialog(frame);
            // Cancelling or closing the chooser writes nothing.
            if (ret != AdvancedFileChooser.APPROVE_OPTION) {
                return;
            }

            // Writing the table is handed to TableTextExporter, with the main frame as the parent
            // component.
            new TableTextExporter(fileChooser.getSelectedFile(), table, frame).start();
        }
    }

    private class CopyAction extends AbstractAction {

        public CopyAction() {
            super("Copy Table");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The interceptor shown here is hidden again only in CopyTableWorker.done, inside its
            // finally block, whatever the outcome of the copy.
            FrameworkComponentUtilities.showMouseInterceptor(TreeExporter.this);
            new CopyTableWorker().execute();
        }
    }

    private class CopyTableWorker extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            // The writer targets the system clipboard and is closed in finally even when writing
            // throws; the table is read here off the Event Dispatch Thread.
            TableWriter tw = null;
            try {
                tw = new TableWriter(Toolkit.getDefaultToolkit().getSystemClipboard());
                tw.write(table);
                return null;
            } finally {
                IOUtils.close(tw);
            }
        }

        @Override
        protected void done() {
            // get rethrows any failure from doInBackground wrapped in ExecutionException, which is
            // how errors reach this method.
            try {
                get();
            } catch (InterruptedException e) {
                LOGGER.log(Level.INFO, "worker was interrupted.", e);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                // Running out of memory gets a dialog for the user; any other failure is only
                // logged.
                if (cause instanceof OutOfMemoryError) {
                    String message = "There is not enough memory to copy data.";
                    LOGGER.log(Level.WARNING, message, cause);
                    OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(), message);
                } else {
                    LOGGER.log(Level.WARNING, "Failed to copy table", e);
                }
            } finally {
                FrameworkComponentUtilities.hideMouseInterceptor();
            }
        }
    }

    private class CancelAction extends AbstractAction {

        public CancelAction() {
            super("Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    private class DatasetTreeSelectionHandler implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            TreePath path = e.getPath();
            if (path == null) {
                return;
            }

            // Nodes of any kind other than DATASET return early, leaving the middle tree and the
            // table as they were.
            SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
            if (node.getKind() != SeriesItemTreeNode.Kind.DATASET) {
                return;
            }

            // Until a tree node is selected, the actions are off and the table holds just the two
            // fixed columns with no rows.
            exportAction.setEnabled(false);
            copyAction.setEnabled(false);
            ((DefaultTableModel) table.getModel()).setDataVector((Object[][]) null, HEADERS);

            // The handler is detached so the selection changes caused by setModel do not reach it;
            // it is attached again before row 0 is selected, so that selection does.
            treeTree.removeTreeSelectionListener(treeTreeSelectionHandler);

            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            if (series != null) {
                // If no series is selected, the middle tree keeps its previous model.
                treeTree.setModel(new DefaultTreeModel(series.getTreeTreeNode(node.getID())));
            }

            treeTree.addTreeSelectionListener(treeTreeSelectionHandler);
            treeTree.setSelectionRow(0);
        }
    }

    private class TreeTreeSelectionHandler implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            TreePath path = e.getPath();
            if (path == null) {
                return;
            }

            SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
            // Only tree nodes enable the actions; for other kinds the table keeps whatever it
            // showed before, but copy and export stay disabled.
            boolean enabled = node.isKindOfTree();
            exportAction.setEnabled(enabled);
            copyAction.setEnabled(enabled);
            if (enabled == false) {
                return;
            }

            // Generate table data
            ISeries series = SubioPlatform.getInstance().getSeriesManager().getSelectedElement();
            // The node ID looks up the tree, and the tree's dataset ID gives the sample groups
            // that become the numeric columns.
            ITree tree = series.getTree(node.getID());
            ISampleGroup[] sampleGroups = series.getDataset(tree.getDatasetID()).getSampleGroups();
            ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
            Map<String, String> nameMap = series.getPlatform().getGeneNameMap();

            List<Object[]> dataVector = new ArrayList<Object[]>();
            // Depth-first walk over the measurement hierarchy; only leaves become rows and inner
            // nodes are skipped.
            for (Enumeration en = tree.getMeasurementTreeNode().depthFirstEnumeration(); en.hasMoreElements();) {
                SubioTreeNode stn = (SubioTreeNode) en.nextElement();
                if (stn.isLeaf() == false) {
                    continue;
                }

                List<Object> row = new ArrayList<Object>();
                String measurementID = stn.getName();
                row.add(measurementID);
                // A measurement absent from the name map gets null in the gene symbol column.
                row.add(nameMap.get(measurementID));

                for (ISampleGroup sampleGroup : sampleGroups) {
                    // A fresh Mean per group and NaN signals left out, so values 2.0, NaN and 4.0
                    // give (2.0 + 4.0) / 2 = 3.0; a group with no samples or only NaN values gets
                    // NaN from getResult.
                    Mean mean = new Mean();
                    ISample[] samples = sampleGroup.getSamples();
                    Arrays.stream(samples)
                            .map(IIdentified::getID)
                            .forEach(sampleID -> {
                                ISignal signal = sampleSignalMap.getSignal(sampleID, measurementID);
                                float value = signal.get(SignalKind.PROCESSED_SIGNAL);
                                if (Float.isNaN(value) == false) {
                                    mean.increment(value);
                                }
                            });
                    row.add(mean.getResult());
                }

                dataVector.add(row.toArray(new Object[row.size()]));
            }

            // Group names are appended in the same order used for the row values, so column i + 2
            // holds the mean for sampleGroups[i].
            List<String> headers = new ArrayList<String>(Arrays.asList(HEADERS));
            headers.addAll(Arrays.stream(sampleGroups).map(INamed::getName).collect(Collectors.toList()));
            ((DefaultTableModel) table.getModel()).setDataVector(dataVector.toArray(new Object[0][]), headers.toArray(new String[headers.size()]));
        }
    }
}
