/*
 * Builds a document-modal dialog that pairs each sample group of a dataset with one region list.
 * It shows one grid row per sample group, each with a RegionLabel seeded from the map passed to
 * the constructor and able to take dropped regions. The labels are kept in a map keyed by sample
 * group, and getSampleGroupRegioinMap reads their current regions back into a new map. The Save,
 * Cancel and set-by-folder buttons each get a listener built around the dialog itself. dispose
 * clears the dataset and both maps.
 */
package jp.elvera.framework.ui;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.ui.dnd.DnDGlassPane;

public class SampleGroupRegionPairsWindow extends JDialog {

    private static final String TITLE = "Sample Group - Region List Pairs";

    IDataset dataset;
    private Map sampleGroupRegioinMap;
    /**
     * Maps each sample group to the RegionLabel in its row; filled once in init and read by
     * getSampleGroupRegioinMap.
     */
    Map sampleGroupRegioinLabelMap;
    boolean isSaved;

    private static final Icon SAMPLE_GROUP_ICON = UIManager.getIcon("subio.sampleGroundIcon");

    public SampleGroupRegionPairsWindow(final JFrame frame, final IDataset dataset, final Map sampleGroupRegionMap) {

        super(frame, TITLE);
        // While the dialog shows, input is blocked for the other windows of the same document,
        // that is, the owner frame's window tree.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

        this.dataset = dataset;
        sampleGroupRegioinLabelMap = new HashMap();
        this.sampleGroupRegioinMap = sampleGroupRegionMap;
        isSaved = false;

        // init reads both dataset and the region map, so both fields must be assigned before this
        // call.
        init();
    }

    private void init() {

        setGlassPane(DnDGlassPane.getGlassPane());
        setAlwaysOnTop(true);

        final Container contentPane = getContentPane();
        ((JComponent)contentPane).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        // DataSet
        final JPanel datasetPanel = new JPanel();
        datasetPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 5, 0));
        contentPane.add(datasetPanel);
        datasetPanel.setLayout(new BoxLayout(datasetPanel, BoxLayout.X_AXIS));
        datasetPanel.add(new JLabel("DataSet: "));
        final JLabel labelDataset = new JLabel(dataset.getName());
        labelDataset.setIcon(UIManager.getIcon("subio.dataSetIcon"));
        datasetPanel.add(labelDataset);
        datasetPanel.add(Box.createHorizontalGlue());
        
        // SampleGroup - Region List Grid
        final JPanel gridPanel = new JPanel();
        final GridBagLayout gridBag = new GridBagLayout();
        gridPanel.setLayout(gridBag);
        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, and setConstraints takes a copy each
        // time. Settings such as weightx, fill and anchor therefore carry over to the next cell
        // unless they are reset, which is why weightx is set back to zero after the header.
        c.insets = new Insets(5,5,5,5);

        // Header
        final JLabel headerSamplGroup = new JLabel("Sample Group");
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridBag.setConstraints(headerSamplGroup, c);
        gridPanel.add(headerSamplGroup);

        final JLabel headerRegionList = new JLabel("Region List");
        c.gridx = 1;
        // Only the region column gets horizontal weight, so any extra width goes to the region
        // labels and not to the sample group names.
        c.weightx = 1.0d;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(headerRegionList, c);
        gridPanel.add(headerRegionList);
        c.weightx = 0.0d;

        // Rows follow the order of the getSampleGroups array; gridy is incremented before each
        // row, so the first group lands on row 1 just under the header.
        final Collection sampleGroups = Arrays.asList(dataset.getSampleGroups());
        final Iterator sampleGroupIter = sampleGroups.iterator();
        while (sampleGroupIter.hasNext()) {
            final ISampleGroup sampleGroup = (ISampleGroup)sampleGroupIter.next();

            final JLabel sampleGroupLabel = new JLabel(sampleGroup.getName() + ":");
            sampleGroupLabel.setIcon(SAMPLE_GROUP_ICON);
            c.gridx = 0;
            c.gridy++;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            gridBag.setConstraints(sampleGroupLabel, c);
            gridPanel.add(sampleGroupLabel);

            // A sample group missing from the map yields null, and RegionLabel(null) gives a label
            // with no icon or text.
            final IRegion region = (IRegion)sampleGroupRegioinMap.get(sampleGroup);
            final RegionLabel regionLabel = new RegionLabel(region);
            regionLabel.setPlaceholder("Drop a Region List.");
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            gridBag.setConstraints(regionLabel, c);
            gridPanel.add(regionLabel);

            sampleGroupRegioinLabelMap.put(sampleGroup, regionLabel);
        }

        // A zero-size filler in the last row takes all the vertical weight and fills both ways.
        // This pushes the real rows to the top of the scroll pane instead of letting GridBagLayout
        // centre them.
        final JLabel labelDammy = new JLabel(" ");
        labelDammy.setPreferredSize(new Dimension(0, 0));
        c.gridx = 0;
        c.gridy++;
        c.weighty = 1.0d;
        c.fill = GridBagConstraints.BOTH;
        gridBag.setConstraints(labelDammy, c);
        gridPanel.add(labelDammy);

        final JScrollPane gridPanelScrollPane = new JScrollPane(gridPanel);
        FrameworkComponentUtilities.updateScrollBarUnitIncrement(gridPanelScrollPane);
        contentPane.add(gridPanelScrollPane);

        // Set Region Lists by A Folder...
        final JPanel folderPanel = new JPanel();
        contentPane.add(folderPanel);
        folderPanel.setLayout(new BoxLayout(folderPanel, BoxLayout.X_AXIS));
        folderPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        folderPanel.add(Box.createHorizontalGlue());
        final JButton setByFolderButton = new JButton("Set Region Lists by A Folder...");
        folderPanel.add(setByFolderButton);
        setByFolderButton.addActionListener(new SampleGroupRegionPairsSetByFolderButtonListener(this));
        
        // Save, Cancel
        final JPanel panelBottom = new JPanel();
        contentPane.add(panelBottom);
        panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.X_AXIS));
        panelBottom.add(Box.createHorizontalGlue());

        final JButton saveButton = new JButton("Save");
        panelBottom.add(saveButton);
        saveButton.addActionListener(new SampleGroupRegionPairsSaveButtonListener(this));

        final JButton cancelButton = new JButton("Cancel");
        panelBottom.add(cancelButton);
        cancelButton.addActionListener(new SampleGroupRegionPairsCancelButtonListener(this));
    }

    /**
     * Builds a fresh map on each call from the regions the labels hold now, so regions dropped in
     * the dialog are included; a group whose label holds no region maps to null. It reads dataset
     * and the label map, so it must be called before dispose.
     */
    public Map getSampleGroupRegioinMap() {

        final Map sampleGroupRegioinMap = new HashMap();

        final Collection sampleGroups = Arrays.asList(dataset.getSampleGroups());
        final Iterator sampleGroupIter = sampleGroups.iterator();
        while (sampleGroupIter.hasNext()) {
            final ISampleGroup sampleGroup = (ISampleGroup)sampleGroupIter.next();
            final RegionLabel regionLabel = (RegionLabel)sampleGroupRegioinLabelMap.get(sampleGroup);
            sampleGroupRegioinMap.put(sampleGroup, regionLabel.getRegion());
        }

        return sampleGroupRegioinMap;
    }

    public boolean isSaved() {
        return isSaved;
    }

    /**
     * The references are cleared before the superclass releases the window, so the disposed dialog
     * no longer holds the dataset or either map.
     */
    @Override
    public void dispose() {
        dataset = null;
        sampleGroupRegioinMap = null;
        sampleGroupRegioinLabelMap = null;
        super.dispose();
    }

}
