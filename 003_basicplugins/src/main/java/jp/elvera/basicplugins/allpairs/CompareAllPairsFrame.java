/*
 * Builds the Compare All Pairs window. The top of a split pane holds the parameters form with a
 * Run button and a hidden progress bar. The bottom holds tabs for the result table, the DEG chart
 * and the correlation chart, with a Combine DEGs disclosure pane below them. A command bar holds
 * the two save buttons and Cancel. RunAction starts a ComparisonWorker2, which fills these panels
 * and resultList when it finishes. The window listeners write the settings back to the plugin on
 * close and restore the pane's state on first opening.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.framework.ui.VerticalDisclosurePane;

/** ComparePairs plug-in class */
final class CompareAllPairsFrame extends JFrame {

    /**
     * This is the largest number of sample groups a dataset may have for Measurement Lists to be
     * saved. canSaveLists compares against it, and the label below quotes it.
     */
    private static final int MAX = 30;

    /**
     * RunAction reads the parameters panel only when clicked, so it can be created before the
     * panel, which receives it as its run action.
     */
    private final Action runAction = new RunAction(this);
    /**
     * RunAction disables both save actions, and the worker's done method enables each one only
     * when caching is on and there is something to save.
     */
    final Action saveFilterPassingListsAction =
        new SaveFilterListsAction2(this);
    final Action saveDEGListsAction = new SaveDegListsAction2(this);

    // components
    final ComparisonPanel parametersPanel; // package
    /**
     * The bar stays hidden until a run starts. RunAction resets it to 0 and shows it, the worker's
     * progress events set its value, and done hides it again.
     */
    final JProgressBar progressBar = new JProgressBar(); // package
    final ResultPanel resultTablePanel;
    /**
     * The panel is disabled here, at the start of each run and on close.
     */
    final OverlapPanel overlapsPanel = new OverlapPanel();
    final DegChartPanel degChartPanel; // package
    final CorrelationChartPanel correlationChartPanel;
    /**
     * The worker's done method shows this label when the dataset has more than MAX groups, for
     * example 31 groups with MAX 30. RunAction hides it at the start of each run.
     */
    final JLabel maxSampleGroupLabel =
        new JLabel(MessageFormat.format(
                "You cannot save Measurement Lists for this dataset (>{0} sample groups).",
                MAX)); // package

    // model
    List<ComparisonResult> resultList; // package

    // //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // constructors
    //
    // //////////////////////////////////////////////////////////////////////////////////////////////

    // owner
    final ComparePairsPlugin plugin;

    /**
     * Seeds the parameters panel from the plugin's fields, which ClosingListener writes back on
     * close, so each window opens with the last used settings.
     */
    CompareAllPairsFrame(final ComparePairsPlugin plugin) {
        super();
        this.plugin = plugin;
        setIconImage(PluginIcons.getIcon().getImage());
        setTitle("Compare All Pairs");
        setAlwaysOnTop(true);
        final Container contentPane = getContentPane();
        ((JComponent) contentPane).setBorder(BorderFactory.
                    createEmptyBorder(10, 5, 5, 5));
        contentPane.setLayout(new BorderLayout());
        final SplitPane splitPane = new SplitPane();
        contentPane.add(splitPane, BorderLayout.CENTER);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        final JPanel parametersContainer = new JPanel(new BorderLayout());
        splitPane.setTopComponent(parametersContainer);
        // A zero minimum size lets the divider move all the way, so either half can be hidden
        // completely.
        parametersContainer.setMinimumSize(new Dimension());
        {
            // The panel is given whichever series is selected in the platform at the moment the
            // window is built.
            final ISeries series =
                
                    SubioPlatform.getInstance().getSeriesManager().
                    getSelectedElement();
            this.parametersPanel = new ComparisonPanel(series,
                                                          runAction,
                                                          false,
                                                          this.plugin.outlierHandling,
                                                          this.plugin.paired,
                                                          this.plugin.foldThreshold,
                                                          this.plugin.direction,
                                                          this.plugin.degMode,
                                                          this.plugin.testType,
                                                          this.plugin.metric,
                                                          this.plugin.alpha);
        }
        parametersContainer.add(this.parametersPanel, BorderLayout.NORTH);
        this.parametersPanel.setBorder(BorderFactory.
                    createTitledBorder("Parameters"));
        final JPanel runPane = new JPanel();
        parametersContainer.add(runPane, BorderLayout.SOUTH);
        runPane.setLayout(new BoxLayout(runPane, BoxLayout.X_AXIS));
        runPane.add(Box.createHorizontalGlue());
        runPane.add(this.progressBar);
        this.progressBar.setVisible(false);
        runPane.add(new JButton(runAction));
        // The divider starts at the form's preferred height, so the whole parameters form is
        // visible at first.
        splitPane.setDividerLocation(
                    parametersContainer.getPreferredSize().height);
        // bottom
        final VerticalDisclosurePane previewPane =
            new VerticalDisclosurePane("Combine DEGs", overlapsPanel);
        {
            final JPanel resultPanel = new JPanel(new BorderLayout());
            splitPane.setBottomComponent(resultPanel);
            // The zero minimum size here serves the same purpose as the one above, for the lower
            // half.
            resultPanel.setMinimumSize(new Dimension());
            resultPanel.setBorder(BorderFactory.
                        createTitledBorder("Result"));
            final JTabbedPane resultTabPane = new JTabbedPane();
            resultPanel.add(resultTabPane, BorderLayout.CENTER);
            this.resultTablePanel = new ResultPanel("Compare All Pairs");
            resultTabPane.add("Table", this.resultTablePanel);
            this.degChartPanel =
                new DegChartPanel(this.plugin);
            resultTabPane.add("Chart of DEGs", this.degChartPanel);
            correlationChartPanel = new CorrelationChartPanel(this.plugin);
            resultTabPane.add("Chart of Correlation",
                              correlationChartPanel);
            // bottom preview
            resultPanel.add(previewPane, BorderLayout.SOUTH);
        }
        // The overlaps panel stays disabled at construction.
        overlapsPanel.setEnabled(false);
        final JPanel commandPane = new JPanel();
        contentPane.add(commandPane, BorderLayout.SOUTH);
        commandPane.setLayout(new BoxLayout(commandPane, BoxLayout.X_AXIS));
        // max over message
        commandPane.add(this.maxSampleGroupLabel);
        // The label stays hidden until a finished run finds more groups than canSaveLists allows.
        this.maxSampleGroupLabel.setVisible(false);
        this.maxSampleGroupLabel.setForeground(Color.DARK_GRAY);
        // "save ..." and Cancel
        commandPane.add(Box.createHorizontalGlue());
        commandPane.add(new JButton(saveFilterPassingListsAction));
        commandPane.add(new JButton(saveDEGListsAction));
        commandPane.add(new JButton(new CancelAction(this)));
        // Two listeners are registered. ClosingListener saves settings and clears results on
        // close, and OpenedListener restores the Combine DEGs pane state once, on the first
        // opening.
        addWindowListener(new ClosingListener(this, this.plugin, previewPane));
        addWindowListener(new OpenedListener(this, this.plugin, previewPane));
        FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
    }

    /**
     * Returns true when the dataset currently selected in the parameters panel has at most MAX
     * sample groups. For example, 30 groups gives true and 31 gives false. The worker uses this to
     * decide on caching and whether saving is offered.
     */
    final boolean canSaveLists() {
        return this.parametersPanel.getModel().getDataset()
            .getSampleGroups().length <= MAX;
    }
}
