/*
 * Builds the Compare One to All window: a split pane with the parameter panel, a progress bar and
 * the Run button on top, and the result table with a collapsible overlap panel below. The
 * parameter panel starts from the plugin's stored settings and from whichever series the platform
 * has selected when the frame is constructed. The Run, save and Cancel actions are each built with
 * this frame, and RunAction2 works directly on its package-visible fields (progress bar, result
 * panels, label). Two window listeners tie the frame to the plugin: one writes the settings back
 * on close, the other sets the overlap pane's initial state on first open.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.util.ArrayList;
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

import jp.elvera.basicplugins.PluginIcons;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SplitPane;
import jp.elvera.framework.ui.VerticalDisclosurePane;

final class CompareOneToAllFrame extends JFrame {
    /**
     * One action instance is handed both to the parameter panel and to the Run button, so both
     * start the same run.
     */
    private final Action runAction = new RunAction2(this);
    final Action saveFilterPassingListsAction = new SaveFilterListsAction(this);
    final Action saveDEGListsAction = new SaveDegListsAction(this);
    final ComparisonPanel parametersPanel;
    final JProgressBar progressBar = new JProgressBar();
    final ResultPanel resultTablePanel = new ResultPanel("Compare One to All");
    final OverlapPanel overlapsPanel = new OverlapPanel();
    /**
     * The limit 400 is formatted into the text here and repeated in isWithinSampleGroupLimit, so a
     * change must be made in both places.
     */
    final JLabel maxSampleGroupLabel = new JLabel(MessageFormat.format("You cannot save Measurement Lists for this dataset (>{0} sample groups).", 400));
    /**
     * Starts as an empty list rather than null, so code reading it before any run sees no results.
     */
    List<ComparisonResult> resultList = new ArrayList<>();
    final CompareOneToAllPlugin plugin;

    CompareOneToAllFrame(CompareOneToAllPlugin plugin) {
        super();
        this.plugin = plugin;
        this.setIconImage(PluginIcons.getIcon().getImage());
        this.setTitle("Compare One to All");
        this.setAlwaysOnTop(true);
        // The content pane is cast to JComponent on the next line so that it can take an empty
        // border.
        Container pane = this.getContentPane();
        ((JComponent) pane).setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        pane.setLayout(new BorderLayout());


        // add splitPane
        SplitPane splitPane = new SplitPane();
        pane.add(splitPane, BorderLayout.CENTER);
        splitPane.setBorder(BorderFactory.createEmptyBorder());


        // top pane - settings
        JPanel leftPane = new JPanel(new BorderLayout());
        splitPane.setTopComponent(leftPane);
        // A zero minimum size lets the split divider shrink this pane completely instead of
        // stopping at its content's minimum.
        leftPane.setMinimumSize(new Dimension());

        // Values come from the plugin's fields in the same order that SettingsSaveListener writes
        // them back, so reopening the window restores the last closed state.
        this.parametersPanel = new ComparisonPanel(
                SubioPlatform.getInstance().getSeriesManager().getSelectedElement(),
                this.runAction, true, plugin.removeMode, plugin.useFilter,
                plugin.threshold, plugin.correctionMode, plugin.unpairedOnly,
                plugin.testType, plugin.pValueType, plugin.pValueCutoff);
        leftPane.add(this.parametersPanel, BorderLayout.NORTH);
        this.parametersPanel.setBorder(BorderFactory.createTitledBorder("Parameters"));


        // bottom of leftPane: progressBar, run button
        JPanel bottomBarPanel = new JPanel();
        leftPane.add(bottomBarPanel, BorderLayout.SOUTH);
        bottomBarPanel.setLayout(new BoxLayout(bottomBarPanel, BoxLayout.X_AXIS));

        bottomBarPanel.add(Box.createHorizontalGlue());
        bottomBarPanel.add(this.progressBar);
        // Hidden until a run starts; RunAction2 resets it to 0 and shows it.
        this.progressBar.setVisible(false);
        JButton runButton = new JButton(this.runAction);
        // The split divider set after this is placed at the settings pane's preferred height,
        // which is only correct once the parameter panel and this bar have been added.
        bottomBarPanel.add(runButton);


        // leftPanel size
        splitPane.setDividerLocation(leftPane.getPreferredSize().height);


        // disclosure to show/hide the overlaps panel
        VerticalDisclosurePane disclosurePane =
                new VerticalDisclosurePane("Combine DEGs", this.overlapsPanel);


        // bottom pane - results
        JPanel resultsPanel = new JPanel(new BorderLayout());
        splitPane.setBottomComponent(resultsPanel);
        resultsPanel.setMinimumSize(new Dimension());
        resultsPanel.setBorder(BorderFactory.createTitledBorder("Result"));
        resultsPanel.add(this.resultTablePanel, BorderLayout.CENTER);
        resultsPanel.add(disclosurePane, BorderLayout.SOUTH);
        // Stays disabled until a run produces results; RunAction2 disables it again at the start
        // of every run.
        this.overlapsPanel.setEnabled(false);


        // bottom button
        JPanel southPanel = new JPanel();
        pane.add(southPanel, BorderLayout.SOUTH);
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
        southPanel.add(this.maxSampleGroupLabel);
        // Hidden by default, and RunAction2 hides it again at the start of each run.
        this.maxSampleGroupLabel.setVisible(false);
        this.maxSampleGroupLabel.setForeground(Color.DARK_GRAY);
        southPanel.add(Box.createHorizontalGlue());
        southPanel.add(new JButton(this.saveFilterPassingListsAction));
        southPanel.add(new JButton(this.saveDEGListsAction));
        southPanel.add(new JButton(new CancelAction2(this)));


        // save panel settings
        WindowListener settingsSaver =
                new SettingsSaveListener(this, plugin, disclosurePane);
        // On close, copies the current parameters and overlap pane state into the plugin and
        // disposes the plugin's window.
        this.addWindowListener(settingsSaver);

        // panel expand
        WindowListener panelExpander =
                new PanelExpandListener(this, plugin, disclosurePane);
        // Runs once on first open and may collapse the overlap pane, depending on the plugin's
        // stored panelExpanded.
        this.addWindowListener(panelExpander);

        // escape
        FrameworkComponentUtilities.makeClosableWithEscapeKey(this);
    }

    /**
     * Counts the sample groups of the dataset currently chosen in the parameter panel, not of the
     * dataset at window creation; for example 400 groups gives true and 401 gives false.
     */
    final boolean isWithinSampleGroupLimit() {
        IDataset dataset = this.parametersPanel.getModel().getDataset();
        int sgCount = dataset.getSampleGroups().length;
        return 400 >= sgCount;
    }
}
