/*
 * A Swing tabbed pane with three fixed setup tabs and five optional analysis tabs (Datasheet,
 * Annotations, Regions, Genome, Chromosome), each switched on or off by a key in
 * ViewVisibilityModel. Optional panels are built lazily on first show and kept in
 * tabsByVisibility, so hiding removes a tab and showing inserts the same panel again at an index
 * computed from which earlier tabs are enabled. Region, biological-table and series selections
 * reach the pane through bean bindings and property listeners, and these gate whether the Regions,
 * Genome and Chromosome tabs appear. Measurement and biological-entry selection listeners repaint
 * tab backgrounds with a highlight colour whenever something is selected. On the first opening of
 * the enclosing window, every enabled tab is shown and Annotations is selected.
 */
package jp.elvera.ui.analysis;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.analysis.annotations.AnnotationsTabPanel;
import jp.elvera.ui.analysis.biologicaltable.BiologicalTableTabPanel;
import jp.elvera.ui.analysis.chromosome.ChromosomeTabPanel;
import jp.elvera.ui.analysis.dataset.DataSetTabPanel;
import jp.elvera.ui.analysis.datasheet.DatasheetTabPanel;
import jp.elvera.ui.analysis.information.InformationTabPanel;
import jp.elvera.ui.analysis.region.RegionTabPanel;
import jp.elvera.ui.analysis.setup.SetupTabPanel;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;

public class AnalysisLowerTabbedPane extends JTabbedPane {
    private static final Logger LOGGER = Logger.getLogger(AnalysisLowerTabbedPane.class.getName());

    /**
     * Used for the setup and optional panels, with no right inset; the other fixed panels get
     * EMPTY_BORDER, which has 4 pixels on both sides.
     */
    private static final Border EMPTY_BORDER_RIGHT = BorderFactory.createEmptyBorder(2, 4, 2, 0);
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(2, 4, 2, 4);

    /**
     * Tab 0 is always Setup Series; colorTab and the entry handler read its background as the
     * neutral colour.
     */
    public static final int SETUP_SERIES_INDEX = 0;
    /**
     * Position of the first optional tab, right after the three fixed tabs at indexes 0 to 2;
     * every optional insert index is counted from here.
     */
    public static final int DATASHEET_INDEX = 3;

    /**
     * Read from UIManager when the class loads, so the "Measurement.selectionColor" default must
     * be set by then or the next line fails on null.
     */
    public static final Color SELECTION_COLOR
            = (Color)UIManager.get("Measurement.selectionColor");
    /**
     * Same RGB as SELECTION_COLOR with alpha 120 of 255, so the painted highlight stays
     * translucent behind the tab title.
     */
    public static final Color HAS_SELECTION_BACKGROUND_COLOR
            = new Color(SELECTION_COLOR.getRed(), SELECTION_COLOR.getGreen(), SELECTION_COLOR.getBlue(), 120);

    /**
     * Insertion-ordered map from visibility key to title and panel; a pair's component stays null
     * until its show method first runs, and later stays set even while the tab is removed.
     */
    private final Map<String, TabComponentPair> tabsByVisibility = new LinkedHashMap<>();

    /**
     * Selection model of the currently selected biological table, kept so its handler can be
     * unregistered when the selection moves to another table.
     */
    private BiologicalEntrySelectionModel btSelectionModel;
    private BiologicalEntrySelectionHandler btSelectionHandler;
    /**
     * Measurement selection model of the current series; setSeries replaces it and moves
     * measurementSelectionHandler from the old model to the new one.
     */
    private MeasurementSelectionModel seriesSelectionModel;
    private final MeasurementSelectionHandler measurementSelectionHandler = new MeasurementSelectionHandler();

    public AnalysisLowerTabbedPane() {
        // The custom painting applies only under the Metal look and feel (the Windows one is not
        // part of every JDK). Any other UI keeps its default tab rendering.
        if (this.getUI() instanceof MetalTabbedPaneUI) {
            setUI(new MetalTabbedPaneUI() {
                @Override
                protected void paintText(Graphics g, int tabPlacement, Font font,
                                         FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
                    // A tab marked by colorTab or the entry handler has a background equal to
                    // SELECTION_COLOR; its bounds are filled with the translucent variant before
                    // the title is drawn on top.
                    if (SELECTION_COLOR.equals(getBackgroundAt(tabIndex))) {
                        Graphics2D g2 = (Graphics2D)g;
                        g2.setColor(HAS_SELECTION_BACKGROUND_COLOR);
                        g2.fill(getBoundsAt(tabIndex));
                    }
                    super.paintText(g, tabPlacement, font,
                            metrics, tabIndex, title, textRect, isSelected);
                }
            });
        }

        setOpaque(true);

        // These three tabs are added in this order and never removed, which is what makes
        // DATASHEET_INDEX equal to 3.
        JPanel setupPanel = new SetupTabPanel();
        setupPanel.setBorder(EMPTY_BORDER_RIGHT);
        add("Setup Series", setupPanel);

        JPanel dataSetPanel = new DataSetTabPanel();
        dataSetPanel.setBorder(EMPTY_BORDER);
        add("Setup DataSet", dataSetPanel);

        JPanel informationPanel = new InformationTabPanel();
        informationPanel.setBorder(EMPTY_BORDER);
        add("Sample Info", informationPanel);

        { TabComponentPair pair;

            // Only title and key are recorded here; no optional panel exists until a show method
            // is called.
            pair = new TabComponentPair("Datasheet");
            tabsByVisibility.put("jp.elvera.views.datasheetTabEnabled", pair);

            pair = new TabComponentPair("Annotations");
            tabsByVisibility.put("jp.elvera.views.annotationsTabEnabled", pair);

            pair = new TabComponentPair("Regions");
            tabsByVisibility.put("jp.elvera.views.regionsTabEnabled", pair);

            pair = new TabComponentPair("Genome");
            tabsByVisibility.put("jp.elvera.views.genomeTabEnabled", pair);

            pair = new TabComponentPair("Chromosome");
            tabsByVisibility.put("jp.elvera.views.chromosomeTabEnabled", pair);

        }

        // Visibility changes for keys outside tabsByVisibility are ignored.
        ViewVisibilityModel.INSTANCE.addListener(e -> {
            final String visibilityKey = e.getKey();

            TabComponentPair tabPair = this.tabsByVisibility.get(visibilityKey);
            if (tabPair == null) {
                return;
            }

            // Regions needs a selected region, and Genome and Chromosome need a selected
            // biological table, before they can be shown; Datasheet and Annotations need only the
            // visibility key.
            if (e.isVisible()) {
                switch (visibilityKey) {
                    case "jp.elvera.views.datasheetTabEnabled":
                        this.showDatasheetTab();
                        break;
                    case "jp.elvera.views.annotationsTabEnabled":
                        this.showAnnotationsTab();
                        break;
                    case "jp.elvera.views.regionsTabEnabled":
                        if (isRegionSelected()) {
                            this.showRegionTab();
                        }
                        break;
                    case "jp.elvera.views.genomeTabEnabled":
                        if (isBiologicalTableSelected()) {
                            this.showBiologicalTableTab();
                        }
                        break;
                    case "jp.elvera.views.chromosomeTabEnabled":
                        if (isBiologicalTableSelected()) {
                            this.showChromosomeTab();
                        }
                        break;
                }

            } else {
                // Hiding removes the tab but keeps the panel in its pair, so a later show reuses
                // it.
                this.hideTab(visibilityKey);
            }
        });

        IBiologicalTableManager biologicalTableManager
                = SubioPlatform.getInstance().getBiologicalTableManager();

        // A table may already be selected before this pane exists, so its selection listener is
        // registered here rather than waiting for the first property change.
        if (!biologicalTableManager.isSelectionEmpty()) {
            // set selection listener

            final IBiologicalTable selectedBt
                    = biologicalTableManager.getSelectedElement();
            final TabComponentPair pair
                    = this.tabsByVisibility.get("jp.elvera.views.genomeTabEnabled");
            final BiologicalEntrySelectionModel selectionModel
                    = selectedBt.getSelectionModel();
            // The Genome panel is normally not built yet, so the handler may receive null and then
            // looks the component up when each event arrives.
            this.btSelectionHandler = new BiologicalEntrySelectionHandler(pair.component);
            selectionModel.addSelectionListener(this.btSelectionHandler);
            this.btSelectionModel = selectionModel;

        }

        // From now on, each change of the selected table is routed through
        // BiologicalTableListener, which shows or hides the table tabs and moves the entry
        // handler.
        biologicalTableManager.addPropertyChangeListener(
                "selectedElement",
                new BiologicalTableListener());

        SubioPlatform platform = SubioPlatform.getInstance();
        IRegionManager regionManager = platform.getRegionManager();
        // READ bindings copy the manager's value into this pane, so region changes arrive through
        // setSelectedRegion and series changes through setSeries, and nothing is written back.
        Property<IRegionManager, IRegion> regionSourceProperty = BeanProperty.create("selectedRegion");
        Property<AnalysisLowerTabbedPane, IRegion> regionTargetProperty = BeanProperty.create("selectedRegion");
        Binding<IRegionManager, IRegion, AnalysisLowerTabbedPane, IRegion> regionBinding
                = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
                regionManager, regionSourceProperty,
                this, regionTargetProperty);
        regionBinding.bind();

        ISeriesManager seriesManager = platform.getSeriesManager();
        Property<ISeriesManager, SeriesImpl> seriesSourceProperty = BeanProperty.create("selectedElement");
        Property<AnalysisLowerTabbedPane, SeriesImpl> seriesTargetProperty = BeanProperty.create("series");
        Binding<ISeriesManager, SeriesImpl, AnalysisLowerTabbedPane, SeriesImpl> seriesBinding
                = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ,
                seriesManager, seriesSourceProperty,
                this, seriesTargetProperty);
        seriesBinding.bind();

        // The optional tabs are first shown when the window opens instead of during construction;
        // this listener waits until the pane is attached to a window.
        this.addHierarchyListener(new HierarchyListener() {
            // One listener instance is shared; it removes itself after its first windowOpened, so
            // the initial setup runs once.
            private final WindowListener listener = new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    ViewVisibilityModel visibilityModel = ViewVisibilityModel.INSTANCE;
                    if (visibilityModel.isVisible("jp.elvera.views.datasheetTabEnabled")) {
                        showDatasheetTab();
                    }

                    if (visibilityModel.isVisible("jp.elvera.views.annotationsTabEnabled")) {
                        showAnnotationsTab();
                    }

                    if (isRegionSelected() &&
                            visibilityModel.isVisible("jp.elvera.views.regionsTabEnabled")) {
                        showRegionTab();
                    }

                    // Genome is shown before Chromosome so that Chromosome, which is appended at
                    // the end, comes after it.
                    if (isBiologicalTableSelected()) {
                        if (visibilityModel.isVisible("jp.elvera.views.genomeTabEnabled")) {
                            showBiologicalTableTab();
                        }

                        if (visibilityModel.isVisible("jp.elvera.views.chromosomeTabEnabled")) {
                            showChromosomeTab();
                        }
                    }

                    // Selects Annotations only if its key is visible; otherwise setSelectedView
                    // returns and the current selection remains.
                    setSelectedView("jp.elvera.views.annotationsTabEnabled");

                    ((Window)e.getSource()).removeWindowListener(this);
                }
            };

            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                // Only an event whose flags equal exactly SHOWING_CHANGED continues; events that
                // combine other flags, such as parent changes, are skipped.
                if (HierarchyEvent.SHOWING_CHANGED != e.getChangeFlags()) {
                    return;
                }

                Window window = SwingUtilities.getWindowAncestor(AnalysisLowerTabbedPane.this);
                if (window == null) {
                    return;
                }

                // Called each time showing changes while a window ancestor exists, so the same
                // listener can be passed to addWindowListener more than once.
                window.addWindowListener(listener);
            }
        });
    }

    /**
     * Selects the tab for a visibility key, and does nothing when the key is disabled, unknown,
     * never built, or not currently a tab.
     */
    public void setSelectedView(String key) {
        if (!ViewVisibilityModel.INSTANCE.isVisible(key)) {
            return;
        }

        TabComponentPair pair = this.tabsByVisibility.get(key);
        if (pair == null) {
            return;
        }

        if (pair.component == null) {
            return;
        }

        int index = this.indexOfComponent(pair.component);
        if (index < 0) {
            return;
        }

        this.setSelectedIndex(index);
    }

    /**
     * Looks up the pair for a key and removes its panel from the tabs; callers pass only keys that
     * exist in tabsByVisibility.
     */
    private void hideTab(String key) {
        TabComponentPair pair = this.tabsByVisibility.get(key);
        if (key == null) {
            return;
        }

        this.remove(pair.component);
    }

    /**
     * Builds the Datasheet panel on first use, inserts it at index 3 when it is absent, and then
     * recolours it for the current measurement selection.
     */
    private void showDatasheetTab() {
        String key = "jp.elvera.views.datasheetTabEnabled";
        TabComponentPair pair = this.tabsByVisibility.get(key);
        if (pair.component == null) {
            DatasheetTabPanel panel = new DatasheetTabPanel();
            panel.setBorder(EMPTY_BORDER_RIGHT);
            pair.component = panel;
        }

        // indexOfComponent returns -1 when the panel is not currently a tab, so showing an already
        // shown tab only recolours it.
        if (this.indexOfComponent(pair.component) < 0) {
            this.insertTab(pair.title,
                    null, pair.component, pair.title, DATASHEET_INDEX);
        }

        this.colorTab(key);
    }

    private void showAnnotationsTab() {
        String key = "jp.elvera.views.annotationsTabEnabled";
        TabComponentPair pair = this.tabsByVisibility.get(key);
        if (pair.component == null) {
            AnnotationsTabPanel panel = new AnnotationsTabPanel();
            panel.setBorder(EMPTY_BORDER_RIGHT);
            pair.component = panel;
        }

        if (this.indexOfComponent(pair.component) < 0) {
            // Annotations comes right after Datasheet: index 4 when the Datasheet key is visible
            // and 3 when it is not.
            int index = DATASHEET_INDEX;
            if (ViewVisibilityModel.INSTANCE.isVisible("jp.elvera.views.datasheetTabEnabled")) {
                index += 1;
            }
            this.insertTab(pair.title, null, pair.component, pair.title, index);
        }

        this.colorTab(key);
    }

    /**
     * Unlike the Datasheet and Annotations tabs, the Regions tab is not recoloured here, since
     * colorTab covers only those two keys.
     */
    private void showRegionTab() {
        TabComponentPair pair
                = this.tabsByVisibility.get("jp.elvera.views.regionsTabEnabled");
        if (pair.component == null) {
            RegionTabPanel panel = new RegionTabPanel();
            panel.setBorder(EMPTY_BORDER_RIGHT);
            pair.component = panel;
        }

        if (this.indexOfComponent(pair.component) < 0) {
            ViewVisibilityModel visibilityModel = ViewVisibilityModel.INSTANCE;

            // The offset counts enabled visibility keys instead of tabs actually present: with
            // Datasheet and Annotations both enabled, Regions goes to 3 + 1 + 1 = 5.
            int index = DATASHEET_INDEX;

            if (visibilityModel.isVisible("jp.elvera.views.datasheetTabEnabled")) {
                index += 1;
            }
            if (visibilityModel.isVisible("jp.elvera.views.annotationsTabEnabled")) {
                index += 1;
            }

            this.insertTab(pair.title, null, pair.component, pair.title, index);
        }
    }

    /**
     * True when the platform's region manager has a current region; the Regions tab is gated on
     * this.
     */
    private boolean isRegionSelected() {
        SubioPlatform platform = SubioPlatform.getInstance();
        IRegionManager regionManager = platform.getRegionManager();
        IRegion selectedRegion = regionManager.getSelectedRegion();
        return selectedRegion != null;
    }

    private void showBiologicalTableTab() {
        TabComponentPair pair
                = this.tabsByVisibility.get("jp.elvera.views.genomeTabEnabled");
        if (pair.component == null) {
            BiologicalTableTabPanel panel = new BiologicalTableTabPanel();
            panel.setBorder(EMPTY_BORDER_RIGHT);
            pair.component = panel;
        }

        if (this.indexOfComponent(pair.component) < 0) {
            ViewVisibilityModel visibilityModel = ViewVisibilityModel.INSTANCE;

            // Counts Datasheet, Annotations, and Regions only when a region is selected: with all
            // three counted, Genome goes to 3 + 3 = 6, and with none it goes to 3.
            int index = DATASHEET_INDEX;

            if (visibilityModel.isVisible("jp.elvera.views.datasheetTabEnabled")) {
                index += 1;
            }
            if (visibilityModel.isVisible("jp.elvera.views.annotationsTabEnabled")) {
                index += 1;
            }
            if (visibilityModel.isVisible("jp.elvera.views.regionsTabEnabled") && isRegionSelected()) {
                index += 1;
            }

            this.insertTab(pair.title, null, pair.component, pair.title, index);
        }
    }

    private boolean isBiologicalTableSelected() {
        IBiologicalTableManager biologicalTableManager
            = SubioPlatform.getInstance().getBiologicalTableManager();
        return !biologicalTableManager.isSelectionEmpty();
    }

    /**
     * Chromosome is always appended at the current tab count, so it stays last as long as it is
     * inserted after the others.
     */
    private void showChromosomeTab() {
        TabComponentPair pair
                = this.tabsByVisibility.get("jp.elvera.views.chromosomeTabEnabled");
        if (pair.component == null) {
            SubioPlatform platform = SubioPlatform.getInstance();
            IBiologicalTableManager biologicalTableManager = platform.getBiologicalTableManager();

            ChromosomeTabPanel panel = new ChromosomeTabPanel();
            // The table is handed to the panel only when the panel is built; later calls just
            // insert the existing panel again.
            panel.setBiologicalTable(
                    biologicalTableManager.getSelectedElement());
            panel.setBorder(EMPTY_BORDER_RIGHT);

            // Registers the panel in the platform's component map under "chromosomeTabPanel", so
            // other code can fetch it by that name.
            ComponentMap componentMap = platform.getComponentMap();
            componentMap.put("chromosomeTabPanel", panel);

            pair.component = panel;
        }

        if (this.indexOfComponent(pair.component) < 0) {
            this.insertTab(pair.title, null, pair.component, pair.title, this.getTabCount());
        }
    }

    /**
     * Handles "selectedElement" changes of the biological table manager; when the selection
     * becomes empty both table tabs are removed, and otherwise they are shown as their keys allow.
     */
    private class BiologicalTableListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            IBiologicalTableManager manager = (IBiologicalTableManager)evt.getSource();
            if (manager.isSelectionEmpty()) {
                hideTab("jp.elvera.views.genomeTabEnabled");
                hideTab("jp.elvera.views.chromosomeTabEnabled");
            } else {
                ViewVisibilityModel visibilityModel = ViewVisibilityModel.INSTANCE;
                if (visibilityModel.isVisible("jp.elvera.views.genomeTabEnabled")) {
                    showBiologicalTableTab();
                }

                if (visibilityModel.isVisible("jp.elvera.views.chromosomeTabEnabled")) {
                    showChromosomeTab();
                }

                // Each newly selected table gets its own handler for the Genome tab; the
                // previous table's handler is removed.
                IBiologicalTable bt = manager.getSelectedElement();
                TabComponentPair pair
                        = tabsByVisibility.get("jp.elvera.views.genomeTabEnabled");
                BiologicalEntrySelectionModel selectionModel
                        = bt.getSelectionModel();
                // Unregisters from the previous table's model first, so entry selections in a
                // table that is no longer selected stop recolouring the Genome tab.
                if (btSelectionModel != null) {
                    btSelectionModel.removeSelectionListener(btSelectionHandler);
                }
                // Built with the Genome panel as it stands now, which can be null when the Genome
                // key is disabled; the handler then resolves the panel at event time.
                btSelectionHandler = new BiologicalEntrySelectionHandler(pair.component);
                selectionModel.addSelectionListener(btSelectionHandler);
                btSelectionModel = selectionModel;
            }
        }
    };

    /**
     * Bound target for the region manager's "selectedRegion": a null region removes the Regions
     * tab, and a region shows it only when its key is enabled.
     */
    public void setSelectedRegion(IRegion selectedRegion) {
	if (selectedRegion == null) {
	    this.hideTab("jp.elvera.views.regionsTabEnabled");
	} else if (ViewVisibilityModel.INSTANCE.isVisible("jp.elvera.views.regionsTabEnabled")) {
	    this.showRegionTab();
	}
    }

    public void setSeries(SeriesImpl series) {
	// A null series only triggers recoloring. A non-null one also gets the listener on its
	// measurement selection, which is removed from the previous series.
	if (this.seriesSelectionModel != null) {
	    this.seriesSelectionModel.removeMeasurementSelectionListener(this.measurementSelectionHandler);
	    this.seriesSelectionModel = null;
	}
	if (series != null) {
	    MeasurementSelectionModel msm
		    = series.getMeasurementSelectionModel();
	    msm.addMeasurementSelectionListener(this.measurementSelectionHandler);
	    this.seriesSelectionModel = msm;
	}

        // Both tabs are recoloured because the selected series and its measurement selection
        // decide their highlight.
        this.colorTab("jp.elvera.views.datasheetTabEnabled");
        this.colorTab("jp.elvera.views.annotationsTabEnabled");
    }

    /**
     * Listens on the current series' measurement selection; only selection changes matter, and
     * they trigger a recolour of Datasheet and Annotations.
     */
    private class MeasurementSelectionHandler
	    implements MeasurementSelectionListener {
	public void activeChanged(MeasurementSelectionEvent e) {
	}

	public void selectionChanged(MeasurementSelectionEvent e) {
            AnalysisLowerTabbedPane.this.colorTab("jp.elvera.views.datasheetTabEnabled");
            AnalysisLowerTabbedPane.this.colorTab("jp.elvera.views.annotationsTabEnabled");
	}
    }

    /**
     * Sets one optional tab's background; it does nothing if the key is disabled, unknown, or its
     * panel is not currently a tab.
     */
    private void colorTab(String key) {
        if (!ViewVisibilityModel.INSTANCE.isVisible(key)) {
            return;
        }

        TabComponentPair pair = this.tabsByVisibility.get(key);
        if (pair == null) {
            return;
        }


        int index = this.indexOfComponent(pair.component);
        if (index < 0) {
            return;
        }

	// Starts from the neutral background of tab 0 and switches to SELECTION_COLOR only when the
	// selected series has a non-empty measurement selection.
	Color color = this.getBackgroundAt(SETUP_SERIES_INDEX);

	SubioPlatform platform = SubioPlatform.getInstance();
	// Reads the series from the platform manager instead of seriesSelectionModel, so the result
	// follows whichever series the manager reports as selected.
	ISeries series = platform.getSeriesManager().getSelectedElement();
	if (series != null) {
	    MeasurementSelectionModel msm
		    = series.getMeasurementSelectionModel();
	    if (!msm.isSelectionEmpty()) {
		color = SELECTION_COLOR;
	    }
	}

        this.setBackgroundAt(index, color);
    } // colorTab(String key)

    /**
     * a {@code BiologicalEntrySelectionListener} implementation
     * to change tab colors when entry selections are happened.
     */
    private class BiologicalEntrySelectionHandler
       implements BiologicalEntrySelectionListener {

        /**
         * Genome panel given at construction; null means it is looked up from tabsByVisibility at
         * each event.
         */
        private final Component component;

        BiologicalEntrySelectionHandler(Component component) {
            this.component = component;
        }

        public void activeChanged(BiologicalEntrySelectionEvent e) {}

        public void selectionChanged(BiologicalEntrySelectionEvent e) {
            Color color = null;

            BiologicalEntrySelectionModel model 
                    = (BiologicalEntrySelectionModel)e.getSource();
            BiologicalEntrySelection[] selections
                    = model.getSelection();

            // A null or zero-length selection array counts as no selection and restores the
            // neutral colour of tab 0.
            if ((selections != null) && (selections.length > 0)) {
                color = SELECTION_COLOR;
                LOGGER.fine("set Selection color");
            } else {
                color = AnalysisLowerTabbedPane.this.getBackgroundAt(0); //default color
            }
            Component target = (component != null) ? component
                    : tabsByVisibility.get("jp.elvera.views.genomeTabEnabled").component;
            // When the Genome panel is not a tab right now, the index is -1 and no colour is set.
            int index = AnalysisLowerTabbedPane.this.indexOfComponent(target);
            if (index >= 0) {
                AnalysisLowerTabbedPane.this.setBackgroundAt(index, color);
            }
        }
    } // BiologicalEntrySelectionHandler

    /**
     * Standalone launcher: installs the system look and feel, rewrites fonts, and shows the pane
     * in an 800 by 300 frame.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater( () -> {
            try {
                UIManager.getInstalledLookAndFeels();
                UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Font menuFont = UIManager.getFont("Menu.font");

            // Every Font default is replaced by one in the menu font's family with the same style
            // and size, so all components share one typeface.
            Enumeration<Object> enumeration = UIManager.getDefaults().keys();
            while (enumeration.hasMoreElements()) {
                Object key = enumeration.nextElement();
                Object value = UIManager.get(key);
                if (value instanceof Font) {
                    Font base = (Font)value;
                    UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
                }
            }

            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            AnalysisLowerTabbedPane tabbedPane = new AnalysisLowerTabbedPane();
            frame.add(tabbedPane);
            frame.setPreferredSize(new Dimension(800, 300));
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }

    /**
     * Holds a tab's title and its lazily created panel; the title is fixed, while the component is
     * assigned once by the matching show method.
     */
    private class TabComponentPair {
        private final String title;
        private Component component;

        public TabComponentPair(final String title) {
            this.title = title;
        }
    }
}
