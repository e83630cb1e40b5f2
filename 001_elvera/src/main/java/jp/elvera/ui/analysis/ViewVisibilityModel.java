package jp.elvera.ui.analysis;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.EventListenerList;

import jp.elvera.Subio;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.Validate;

/**
 * View visibility model.
 * This model keeps the visibility of views in the configuration.
 */
public enum ViewVisibilityModel {
    INSTANCE;
    /**
     * Whether line chart view is enabled.
     */
    public static final String LINE_GRAPH_VIEW_ENABLED = "jp.elvera.views.lineGraphViewEnabled";
    /**
     * Whether scatter plot of measurements view is enabled.
     */
    public static final String SCATTER_PLOT_OF_MEASUREMENTS_VIEW_ENABLED = "jp.elvera.views.scatterPlotOfMeasurementsViewEnabled";
    /**
     * Whether tree view is enabled.
     */
    public static final String TREE_VIEW_ENABLED = "jp.elvera.views.treeViewEnabled";
    /**
     * Whether pathway view is enabled.
     */
    public static final String PATHWAY_VIEW_ENABLED = "jp.elvera.views.pathwayViewEnabled";
    /**
     * Whether genome view is enabled.
     */
    public static final String GENOME_VIEW_ENABLED = "jp.elvera.views.genomeViewEnabled";
    /**
     * Whether scatter plot of samples view is enabled.
     */
    public static final String SCATTER_PLOT_OF_SAMPLES_VIEW_ENABLED = "jp.elvera.views.scatterPlotOfSamplesViewEnabled";
    /**
     * Whether datasheet tab is enabled.
     */
    public static final String DATASHEET_TAB_ENABLED = "jp.elvera.views.datasheetTabEnabled";
    /**
     * Whether annotation tab is enabled.
     */
    public static final String ANNOTATIONS_TAB_ENABLED = "jp.elvera.views.annotationsTabEnabled";
    /**
     * Whether region tab is enabled.
     */
    public static final String REGIONS_TAB_ENABLED = "jp.elvera.views.regionsTabEnabled";
    /**
     * Whether genome tab is enabled.
     */
    public static final String GENOME_TAB_ENABLED = "jp.elvera.views.genomeTabEnabled";
    /**
     * Whether chromosome tab is enabled.
     */
    public static final String CHROMOSOME_TAB_ENABLED = "jp.elvera.views.chromosomeTabEnabled";
    /**
     * Whether histogram in setup series tab is enabled.
     */
    public static final String HISTOGRAM_IN_SETUP_SERIES_TAB_ENABLED = "jp.elvera.views.histogramInSetupSeriesTabEnabled";

    /**
     * Keys of event supported.
     */
    private final Set<String> supportedKeys = Collections.unmodifiableSet(new HashSet<String>() {{
        add(LINE_GRAPH_VIEW_ENABLED);
        add(SCATTER_PLOT_OF_MEASUREMENTS_VIEW_ENABLED);
        add(TREE_VIEW_ENABLED);
        add(PATHWAY_VIEW_ENABLED);
        add(GENOME_VIEW_ENABLED);
        add(SCATTER_PLOT_OF_SAMPLES_VIEW_ENABLED);
        add(DATASHEET_TAB_ENABLED);
        add(ANNOTATIONS_TAB_ENABLED);
        add(REGIONS_TAB_ENABLED);
        add(GENOME_TAB_ENABLED);
        add(CHROMOSOME_TAB_ENABLED);
        add(HISTOGRAM_IN_SETUP_SERIES_TAB_ENABLED);
    }});

    private final EventListenerList listenerList = new EventListenerList();

    ViewVisibilityModel() {
        // Configuration
        PropertiesConfiguration config = (PropertiesConfiguration) Subio.getConfiguration();
        config.addConfigurationListener(e -> {
            // Ignore keys not supported.
            if (!supportedKeys.contains(e.getPropertyName())) {
                return;
            }
            // Ignore if type is BEFORE_UPDATE
            if (e.isBeforeUpdate()) {
                return;
            }
            // Notify a change event.
            notify(e.getPropertyName(), (Boolean) e.getPropertyValue());
        });
    }

    /**
     * Add listener.
     * @param l listener to add
     */
    @SuppressWarnings("WeakerAccess")
    public void addListener(ViewVisibilityChangeEventListener l) {
        listenerList.add(ViewVisibilityChangeEventListener.class, l);
    }

    /**
     * Remove listener.
     * @param l listener to remove
     */
    @SuppressWarnings("unused")
    public void removeListener(ViewVisibilityChangeEventListener l) {
        listenerList.remove(ViewVisibilityChangeEventListener.class, l);
    }

    /**
     * Whether view is visible or not.
     * @param key view key
     * @return true visible, false invisible
     * @throws IllegalArgumentException key is not supported
     */
    public synchronized boolean isVisible(String key) {
        Validate.isTrue(supportedKeys.contains(key), "Unknown key", key);

        // An absent key counts as visible, so a fresh configuration shows every view.
        Configuration config = Subio.getConfiguration();
        return config.getBoolean(key, true);
    }

    /**
     * Set visibility of view; the configuration is only changed if the value differs.
     * @param key view key
     * @param visible true visible, false invisible
     * @throws IllegalArgumentException key is not supported
     */
    public synchronized void setVisible(String key, boolean visible) {
        Validate.isTrue(supportedKeys.contains(key), "Unknown key", key);

        Configuration config = Subio.getConfiguration();
        // Writes only on an actual change, so setting the current value fires no event. The
        // configuration listener runs inside setProperty, so listeners are called while this
        // monitor is held.
        if (isVisible(key) != visible) {
            config.setProperty(key, visible);
        }
    }

    /**
     * Notify to all listeners registered.
     * @param key view key
     * @param visible true visible, false invisible
     */
    private void notify(String key, boolean visible) {
        ViewVisibilityChangeEvent event = new ViewVisibilityChangeEvent(this, key, visible);
        // getListeners returns a new array, so a listener may add or remove listeners during
        // dispatch.
        Arrays.stream(listenerList.getListeners(ViewVisibilityChangeEventListener.class))
                .forEach(l -> l.visibilityChanged(event));
    }
}
