/*
 * Action plugin that opens a window where the user picks a measurement list, a dataset or sample
 * group, and a score, then turns the list's located entries into valued regions. execute reads the
 * current selection from the platform's series manager, fills the two read-only fields, enables
 * Save only when both have text, and calls refreshScores to rebuild the score choices. Drops onto
 * the fields, Save, Cancel and the window close are handled by separate classes that receive this
 * instance. buildRegion makes one region for sampleGroup and buildRegions one per sample group of
 * dataset. Both score each entry through getScore, which reads the signal and flag maps cached by
 * refreshScores, so refreshScores must run before regions are built.
 */
package jp.elvera.plugins.analysis;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.DefaultMeasurement;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISampleFlagMap;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;

import org.apache.commons.lang.StringUtils;

/**
 * Measurement to region converter.
 */
public class MeasurementToRegion implements IActionPlugin {

    static final Logger log = Logger.getLogger(MeasurementToRegion.class
            .getName());
    // main window
    /** Main window for the plugin. */
    JFrame frame;
    /**
     * Serves both as the window title and as the plugin label returned by getLabel.
     */
    private final String title = "Measurement to Region";
    // components
    /** The button to save scores to regions. */
    JButton saveButton;
    private JButton cancelButton;
    /**
     * Preferred width shared by both buttons; each keeps the height of its own preferred size.
     */
    private final int buttonWidth = 100;
    // variables
    IMeasurementList measurementList;
    JTextField measurementField;
    JComboBox scoreBox;
    JTextField sampleGroupField;
    ISampleGroup sampleGroup;
    IDataset dataset;
    /**
     * execute always sets this to true; refreshScores reads it to decide whether the sample group
     * comes from dataset or from sampleGroup.
     */
    boolean datasetMode;
    /**
     * Cached by refreshScores and read by getScore when a flag score is chosen.
     */
    private ISampleFlagMap sampleFlagMap;
    /**
     * Cached by refreshScores and read by getScore for the five signal score kinds.
     */
    private ISampleSignalMap sampleSignalMap;

    // score types
    private static final LabeledKind processedSignalItem = new LabeledKind(
            "Processed Signal", ValueType.SIGNAL);
    private static final LabeledKind ch1RawItem = new LabeledKind(
            "Ch1 Raw Signal", ValueType.SIGNAL);
    private static final LabeledKind ch1ReservedItem = new LabeledKind(
            "Ch1 Reserved", ValueType.SIGNAL);
    private static final LabeledKind ch2RawItem = new LabeledKind(
            "Ch2 Raw Signal", ValueType.SIGNAL);
    private static final LabeledKind ch2ReservedItem = new LabeledKind(
            "Ch2 Reserved", ValueType.SIGNAL);

    private final ImageIcon icon;

    /**
     * The whole window is built here, so icon must be non-null because buildLayout calls
     * icon.getImage().
     */
    public MeasurementToRegion(ImageIcon icon) {
        this.icon = icon;
        buildLayout();
    }

    private void buildLayout() {
        frame = new JFrame();
        frame.setIconImage(icon.getImage());
        frame.setTitle(title);
        frame.setAlwaysOnTop(true);
        frame.addWindowListener(new RegionWindowCloseAdapter(this));
        Container c = frame.getContentPane();
        ((JComponent) c).setBorder(new EmptyBorder(5, 10, 5, 10));
        c.setLayout(new BoxLayout(c, 1));

        // row setting panel
        JPanel rowPnl = new JPanel();
        c.add(rowPnl);
        GroupLayout rowLayout;
        rowLayout = new GroupLayout(rowPnl);
        rowPnl.setLayout(rowLayout);
        rowLayout.setAutoCreateGaps(true);
        rowLayout.setAutoCreateContainerGaps(true);
        // row item 1.1 measurement list label
        JLabel measurementListLabel = new JLabel("Measurement List:");
        rowPnl.add(measurementListLabel);
        measurementField = new JTextField(" ");
        rowPnl.add(measurementField);
        measurementField.setEditable(false);
        // The field is not editable, so its text changes only through execute or a drop handled by
        // TreeDropHandler.
        measurementField.setTransferHandler(new TreeDropHandler(this));
        // row item 1.2 sample group label
        JLabel sampleGroupLabel = new JLabel("Dataset or Sample Group:");
        rowPnl.add(sampleGroupLabel);
        sampleGroupField = new JTextField(" ");
        rowPnl.add(sampleGroupField);
        sampleGroupField.setEditable(false);
        sampleGroupField.setTransferHandler(new TreeDropHandler(this));
        // row item 1.3 score choice box
        JLabel scoreLabel = new JLabel("Score:");
        rowPnl.add(scoreLabel);
        // The model must be a DefaultComboBoxModel because refreshScores casts the combo's model
        // to that class.
        scoreBox = new JComboBox(new DefaultComboBoxModel());
        rowPnl.add(scoreBox);
        // Lets the combo box stretch across the width while keeping its preferred height.
        scoreBox.setMaximumSize(new Dimension(Short.MAX_VALUE, scoreBox
                .getPreferredSize().height));
        // row setting panel layout
        GroupLayout.SequentialGroup rowHoriGroup = rowLayout
                .createSequentialGroup();
        // Two columns: labels aligned to the right edge, with the fields and the combo box beside
        // them.
        rowHoriGroup.addGroup(rowLayout
                .createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(measurementListLabel)
                .addComponent(sampleGroupLabel).addComponent(scoreLabel));
        rowHoriGroup.addGroup(rowLayout.createParallelGroup()
                .addComponent(measurementField)
                .addComponent(sampleGroupField).addComponent(scoreBox));
        rowLayout.setHorizontalGroup(rowHoriGroup);
        // vertical
        GroupLayout.SequentialGroup rowVertGroup = rowLayout
                .createSequentialGroup();
        // Each label shares a baseline row with its field.
        rowVertGroup.addGroup(rowLayout
                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(measurementListLabel).addComponent(measurementField));
        rowVertGroup.addGroup(rowLayout
                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(sampleGroupLabel).addComponent(sampleGroupField));
        rowVertGroup.addGroup(rowLayout
                .createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(scoreLabel).addComponent(scoreBox));
        rowLayout.setVerticalGroup(rowVertGroup);

        // buttons at bottom
        c.add(Box.createVerticalStrut(5));
        JPanel btnPnl = new JPanel();
        btnPnl.setLayout(new BoxLayout(btnPnl, 0));
        c.add(btnPnl);
        // Glue takes the free space on the left, so the buttons sit at the right edge.
        btnPnl.add(Box.createHorizontalGlue());
        saveButton = new JButton("Save");
        btnPnl.add(saveButton);
        saveButton.setPreferredSize(new Dimension(buttonWidth,
                saveButton.getPreferredSize().height));
        saveButton.addActionListener(new StartRegionSaveListener(this));
        cancelButton = new JButton("Cancel");
        cancelButton.setPreferredSize(new Dimension(buttonWidth,
                cancelButton.getPreferredSize().height));
        btnPnl.add(cancelButton);
        cancelButton.addActionListener(new CloseRegionWindowListener(this));
    }

    /**
     * Reloads the possible scores from the current sample group into the combo
     * box.
     */
    @SuppressWarnings("unchecked")
    final void refreshScores() {
        // With no measurement list there is nothing to score, so the combo box is only emptied.
        if (measurementList == null) {
            log.finest("measurementList is null");
            scoreBox.removeAllItems();
            return;
        }
        DefaultComboBoxModel model = (DefaultComboBoxModel) this.scoreBox
                .getModel();
        // The old selection is kept and restored after the rebuild, provided an equal item is
        // added again.
        Object selObj = model.getSelectedItem();
        model.removeAllElements();
        ISampleGroup group = null;
        // In dataset mode only the first sample group is checked to decide whether signal and flag
        // scores are offered; a dataset with no groups leaves group null, so only measurement keys
        // are listed.
        if (this.datasetMode && this.dataset != null) {
            ISampleGroup[] groups = this.dataset.getSampleGroups();
            if (groups.length > 0) {
                group = groups[0];
            }
        } else {
            group = sampleGroup;
        }
        if (group != null) {
            // for the sample signal map
            sampleSignalMap = measurementList.getSeries().getSampleSignalMap();
            // Processed signal is always offered once a group exists; the channel items depend on
            // what the signal map supports.
            model.addElement(processedSignalItem);
            if (sampleSignalMap.isCh1RawSignalSupported()) {
                model.addElement(ch1RawItem);
            }
            if (sampleSignalMap.isCh1ReservedSupported()) {
                model.addElement(ch1ReservedItem);
            }
            if (sampleSignalMap.isCh2RawSignalSupported()) {
                model.addElement(ch2RawItem);
            }
            if (sampleSignalMap.isCh2ReservedSupported()) {
                model.addElement(ch2ReservedItem);
            }
            // for the sample flags
            // show numerical flags only
            sampleFlagMap = measurementList.getSeries().getSampleFlagMap();
            if (sampleFlagMap != null) {
                Set<Map.Entry<String, ISampleFlag>> entrySet = sampleFlagMap
                        .entrySet();
                for (Map.Entry<String, ISampleFlag> entry : entrySet) {
                    if (entry.getValue().isNumerical()) {
                        model.addElement(new LabeledKind(entry.getKey(),
                                ValueType.FLAG));
                    }
                }
            }
        }
        // for measurements
        Iterator i = measurementList.iterator();
        if (i.hasNext()) {
            IMeasurement m = (IMeasurement) i.next();
            Set<String> keys = ((DefaultMeasurement) m).keySet();
            for (String key : keys) {
                model.addElement(new LabeledKind(key,
                        ValueType.MEASUREMENT_VALUE));
            }
        }

        // If the old item is not in the rebuilt list, the selected index is -1 and the first item
        // is chosen, so a non-empty combo always has a selection.
        model.setSelectedItem(selObj);
        if ((scoreBox.getSelectedIndex() < 0)
                && (scoreBox.getItemCount() > 0)) {
            scoreBox.setSelectedIndex(0);
        }
    }

    /**
     * Builds one region for sampleGroup, named from the group, the selected score item and the
     * list, e.g. group "A" and list "L" give "A-<score>-L".
     */
    final IRegion buildRegion() {
        RegionImpl r = new RegionImpl();
        r.setName(this.sampleGroup.getName() + '-'
                + this.scoreBox.getSelectedItem() + "-"
                + this.measurementList.getName());
        r.setValued(true);
        List<IBiologicalEntry> list = new ArrayList();
        List<IBiologicalEntry> entries = getEntries();
        Map<String, String> gnMap = getGeneNames();
        boolean hasName = hasNamedEntries(entries);
        // idx counts every entry, skipped ones included, so entry IDs keep their position: if the
        // second of three entries scores NaN, the IDs are "1" and "3".
        int idx = 0;
        for (IBiologicalEntry e : entries) {
            idx++;
            float score = getScore(e, this.sampleGroup);
            if (Float.isNaN(score)) {
                continue;
            }
            String name = e.getName();
            // If no entry has a name, every entry takes its name from the platform gene name map
            // by ID, which may yield null.
            if (!hasName) {
                name = gnMap.get(e.getID());
            }
            IBiologicalEntry entry = new BiologicalEntry(String.valueOf(idx),
                    e.getChrom(), e.getStart(), e.getEnd(), name, score,
                    e.getStrand(), e.getBlocks());
            list.add(entry);
        }
        r.setEntries(list.toArray(new IBiologicalEntry[0]));
        return r;
    }

    /**
     * Builds one region per sample group of dataset, named after the group; entries, gene names
     * and the naming decision are computed once and shared by all groups.
     */
    final List<IRegion> buildRegions() {
        List<IRegion> regions = new ArrayList();
        List<IBiologicalEntry> entries = getEntries();
        Map<String, String> gnMap = getGeneNames();
        boolean hasName = hasNamedEntries(entries);
        ISampleGroup[] groups = dataset.getSampleGroups();
        for (ISampleGroup group : groups) {
            RegionImpl r = new RegionImpl();
            r.setName(group.getName());
            r.setValued(true);
            List<IBiologicalEntry> list = new ArrayList();
            int idx = 0;
            for (IBiologicalEntry e : entries) {
                idx++;
                float score = getScore(e, group);
                if (Float.isNaN(score)) {
                    continue;
                }
                String name = e.getName();
                if (!hasName) {
                    name = gnMap.get(e.getID());
                }
                IBiologicalEntry entry = new BiologicalEntry(String
                        .valueOf(idx), e.getChrom(), e.getStart(), e.getEnd(),
                        name, score, e.getStrand(), e.getBlocks());
                list.add(entry);
            }
            r.setEntries(list
                    .toArray(new IBiologicalEntry[0]));
            regions.add(r);
        }
        return regions;
    }

    /**
     * Gets the biological entries of the current measurement list that have a
     * chromosome and a position. Returns an empty list if the measurement list
     * has no series.
     */
    private List<IBiologicalEntry> getEntries() {
        // Collects the IDs of the chosen list, then walks the series' "All Measurements" list, so
        // the result follows that list's order and keeps only biological entries whose IDs are in
        // the chosen list.
        ISeries series = measurementList.getSeries();
        List<IBiologicalEntry> list = new ArrayList();
        if (series == null) {
            log.fine("series is null.");
            return list;
        }
        IMeasurementList allEntries = series
                .getMeasurementList("All Measurements");
        Iterator<IMeasurement> i = measurementList.iterator();
        // A set makes each ID membership check constant time during the second pass.
        Set<String> ids = new HashSet();
        while (i.hasNext()) {
            IMeasurement m = i.next();
            ids.add(m.getID());
        }
        i = allEntries.iterator();
        while (i.hasNext()) {
            IMeasurement m = i.next();
            if (((m instanceof IBiologicalEntry))
                    && (ids.contains(m.getID()))) {
                IBiologicalEntry e = (IBiologicalEntry) m;
                // An entry without a chromosome, or with -1 as start or end, has no position and
                // is dropped.
                if (StringUtils.isEmpty(e.getChrom()) || (e.getStart() == -1)
                        || (e.getEnd() == -1)) {
                    continue;
                }
                list.add((IBiologicalEntry) m);
            }
        }
        return list;
    }

    /**
     * Gets the gene name map of the platform.
     */
    private Map<String, String> getGeneNames() {
        return measurementList.getSeries().getPlatform().getGeneNameMap();
    }

    /**
     * Gets score of the specified entry of the specified group.
     */
    private float getScore(IBiologicalEntry e, ISampleGroup group) {
        // NaN is returned for an unrecognised kind, and both region builders skip entries scored
        // NaN.
        float score = Float.NaN;

        // For signals, the chosen channel is collected from every sample of the group that has a
        // signal for this entry, and the mean of those values is the score.
        LabeledKind item = (LabeledKind) this.scoreBox.getSelectedItem();
        if (item.getKind() == ValueType.SIGNAL) {
            List<Float> list = new ArrayList();
            ISample[] samples = group.getSamples();
            for (ISample sample : samples) {
                Object sigObj = sampleSignalMap.getSignal(sample.getID(), e
                        .getID());

                if (sigObj != null) {
                    ISignal s = (ISignal) sigObj;
                    if (processedSignalItem.equals(item)) {
                        list.add(new Float(s.getProcessedSignal()));
                    } else if (ch1RawItem.equals(item)) {
                        list.add(new Float(s.getCh1RawSignal()));
                    } else if (ch1ReservedItem.equals(item)) {
                        list.add(new Float(s.getCh1Reserved()));
                    } else if (ch2RawItem.equals(item)) {
                        list.add(new Float(s.getCh2RawSignal()));
                    } else if (ch2ReservedItem.equals(item)) {
                        list.add(new Float(s.getCh2Reserved()));
                    }
                }
            }
            score = SubioMath.getMean(list.toArray(new Float[0]));
        } else if (item.getKind() == ValueType.FLAG) {
            List<Float> list = new ArrayList();
            // For flags, the named flag's numeric data is collected per sample of the group,
            // skipping samples with no value, and averaged the same way.
            ISampleFlag flg = (ISampleFlag) sampleFlagMap.get(item.getName());
            ISample[] samples = group.getSamples();
            for (ISample s : samples) {
                Float flgObj = (Float) flg.getFlagData(s.getID(), e.getID());

                if (flgObj != null) {
                    list.add(flgObj);
                }
            }
            score = SubioMath.getMean(list.toArray(new Float[0]));

        } else if (item.getKind() == ValueType.MEASUREMENT_VALUE) {
            // A measurement value is read directly by entry ID from the list, with no averaging
            // over samples.
            Map<String, Float> scores = measurementList.getValues(item
                    .getName());
            score = scores.get(e.getID());
        }

        return score;
    }

    /**
     * Checks whether any entry has names or not.
     */
    private boolean hasNamedEntries(List<IBiologicalEntry> entries) {
        // StringUtils.isEmpty treats null and "" alike; an empty list returns false.
        for (IBiologicalEntry e : entries) {
            if (!StringUtils.isEmpty(e.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The frame is only hidden, not disposed, so a later execute can show it again; the data
     * references are cleared.
     */
    public void dispose() {
        frame.setVisible(false);
        measurementList = null;
        sampleGroup = null;
        dataset = null;
        sampleFlagMap = null;
        sampleSignalMap = null;
    }

    /**
     * State from the previous run is cleared first, so the fields show only what is selected now.
     */
    public void execute(Object parameter) {
        measurementList = null;
        sampleGroup = null;
        dataset = null;
        measurementField.setText("");
        sampleGroupField.setText("");
        // get selected element
        ISeriesManager manager = SubioPlatform.getInstance().getSeriesManager();
        ISeries series = manager.getSelectedElement();
        datasetMode = true;
        if (series != null) {
            measurementList = series.getSelectedMeasurementList();
            if (measurementList != null) {
                measurementField.setText(measurementList.getName());
            }
            dataset = manager.getSelectedDataset();
            if (dataset != null) {
                sampleGroupField.setText(dataset.getName());
            }
        }
        // update UI
        if ((sampleGroupField.getText().length() > 0)
                && (measurementField.getText().length() > 0)) {
            log.fine("sampleGroupTextField.getText().length() = "
                    + sampleGroupField.getText().length());
            log.fine("measurementListField.getText().length() = "
                    + measurementField.getText().length());
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
        // Runs after the fields are set, so the score choices match the new measurement list and
        // dataset.
        refreshScores();
        // show window
        frame.setDefaultCloseOperation(2);
        // pack sizes the window to its contents before it is centred on the screen.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public Component getComponent() {
        // The plugin shows its own frame, so it supplies no embedded component.
        return null;
    }

    public String getLabel() {
        return title;
    }

    public Icon getLabelIcon() {
        return icon;
    }

    public IPreference getPreference() {
        return null;
    }

    public String getID() {
        // The fully qualified class name serves as the plugin ID.
        return this.getClass().getName();
    }
}
