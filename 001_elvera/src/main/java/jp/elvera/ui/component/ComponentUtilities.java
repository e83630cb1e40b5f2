package jp.elvera.ui.component;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.Validate;

/**
 * Helper class containing methods and constants for other components.
 */
public final class ComponentUtilities
{
    /**
     * Used only by open to record failures before they are rethrown.
     */
    private static final Logger LOGGER = Logger.getLogger(ComponentUtilities.class.getName());

    /**
     * All members are static, so instances are never needed.
     */
    private ComponentUtilities()
    {
    }

    /**
     * Initializes the look and feel defaults.
     */
    public static void initLookAndFeels()
    {
        UIManager.getInstalledLookAndFeels();
        try {
            // On failure the stack trace is printed and the current look and feel stays in use.
            // Font rewriting still runs below.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); // ClassNotFoundException, InstantiationException, UnsupportedLookAndFeelException, IllegalAccessException
        } catch (final ClassNotFoundException | InstantiationException | UnsupportedLookAndFeelException
                | IllegalAccessException ex) {
            ex.printStackTrace();
        }
        // Every Font default below is rebuilt in this font's family. This relies on the look and
        // feel defining "Menu.font", because a null here would throw on the first font entry.
        final Font menuFont = UIManager.getFont("Menu.font");
        for (final Enumeration<?> e = UIManager.getDefaults().keys(); e.hasMoreElements();) {
            final Object key = e.nextElement();
            final Object value = UIManager.get(key);
            if (value instanceof Font) {
                final Font f = (Font) value;
                // Keeps each entry's own style and integer point size and takes only the family
                // from the menu font. For example, a bold 12-point entry becomes the menu family,
                // bold, 12 point. Fractional sizes are dropped by getSize.
                UIManager.put(key, menuFont.deriveFont(f.getStyle(), f.getSize()));
            }
        }
    }

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_WINDOW_ICON = "subio.windowIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_WINDOW_ICON32 = "subio.windowIcon32";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_WINDOW_ICON64 = "subio.windowIcon64";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_WINDOW_ICON128 = "subio.windowIcon128";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_WINDOW_ICON256 = "subio.windowIcon256";

    /**
     * Ordered by increasing image size, from 16 to 256 pixels, matching the installs in
     * installDefaults.
     */
    public static final String[] WINDOW_ICON_KEYS = { KEY_WINDOW_ICON, KEY_WINDOW_ICON32, KEY_WINDOW_ICON64,
            KEY_WINDOW_ICON128, KEY_WINDOW_ICON256 };

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LOCK_ICON = "subio.lockIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_UNLOCK_ICON = "subio.unlockIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CLOSE_ICON = "subio.closeIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CLOSE_HOVER_ICON = "subio.closeHoverIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_VENN_DIAGRAM_ICON = "subio.vennDiagramIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_VENN_DIAGRAM_DISABLED_ICON = "subio.vennDiagramDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_TRASH_CAN_ICON = "subio.trashCanIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_TRASH_CAN_DISABLED_ICON = "subio.trashCanDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_UNDO_ICON = "subio.undoIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_UNDO_DISABLED_ICON = "subio.undoDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_REDO_ICON = "subio.redoIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_REDO_DISABLED_ICON = "subio.redoDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_NEW_TABLE_ICON = "subio.newTableIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_NEW_TABLE_DISABLED_ICON = "subio.newTableDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SELECT_SYMBOL_ICON = "subio.selectSymbolIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SELECT_SYMBOL_DISABLED_ICON = "subio.selectSymbolDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_RENAME_TABLE_ICON = "subio.renameTableIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_RENAME_TABLE_DISABLED_ICON = "subio.renameTableDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_EDIT_FLAG_ICON = "subio.editFlagIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_EDIT_FLAG_DISABLED_ICON = "subio.editFlagDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_MERGE_TABLES_ICON = "subio.mergeTablesIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_MERGE_TABLES_DISABLED_ICON = "subio.mergeTablesDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_IMPORT_SAMPLES_ICON = "subio.importSamplesIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_IMPORT_SAMPLES_DISABLED_ICON = "subio.importSamplesDisabledIcon";

    /**
     * Key of the color used for key fields of biological tables.
     */
    public static final String KEY_BIOLOGICAL_TABLE_KEY_FIELD_COLOR = "subio.biologicalTableKeyFieldColor";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CREATE_SAMPLE_ICON = "subio.createSampleIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CREATE_SAMPLE_DISABLED_ICON = "subio.createSampleDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LOAD_SERIES_ICON = "subio.loadSeriesIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LOAD_SERIES_DISABLED_ICON = "subio.loadSeriesDisabledIcon";

    /**
     * Key of the option pane button text.
     */
    public static final String KEY_OPTION_PANE_OK_BUTTON = "OptionPane.okButtonText";

    /**
     * Key of the option pane button text.
     */
    public static final String KEY_OPTION_PANE_CANCEL_BUTTON = "OptionPane.cancelButtonText";

    /**
     * Key of the option pane button text.
     */
    public static final String KEY_OPTION_PANE_YES_BUTTON = "OptionPane.yesButtonText";

    /**
     * Key of the option pane button text.
     */
    public static final String KEY_OPTION_PANE_NO_BUTTON = "OptionPane.noButtonText";

    /**
     * Key of the file chooser button text.
     */
    public static final String KEY_FILE_CHOOSER_SAVE_BUTTON = "FileChooser.saveButtonText";

    /**
     * Key of the file chooser button text.
     */
    public static final String KEY_FILE_CHOOSER_OPEN_BUTTON = "FileChooser.openButtonText";

    /**
     * Key of the file chooser button text.
     */
    public static final String KEY_FILE_CHOOSER_CANCEL_BUTTON = "FileChooser.cancelButtonText";
    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CUT_ICON = "subio.cutIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CUT_DISABLED_ICON = "subio.cutDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_PASTE_ICON = "subio.pasteIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_PASTE_DISABLED_ICON = "subio.pasteDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CLEAR_ICON = "subio.clearIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CLEAR_DISABLED_ICON = "subio.clearDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_REPEAT_ICON = "subio.repeatIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_REPEAT_DISABLED_ICON = "subio.repeatDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LOOKUP_ICON = "subio.lookupIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LOOKUP_DISABLED_ICON = "subio.lookupDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SPLIT_ICON = "subio.splitIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SPLIT_DISABLED_ICON = "subio.splitDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ADD_COLUMN_ICON = "subio.addColumnIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ADD_COLUMN_DISABLED_ICON = "subio.addColumnDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_DELETE_COLUMN_ICON = "subio.deleteColumnIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_DELETE_COLUMN_DISABLED_ICON = "subio.deleteColumnDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ADD_ROW_ICON = "subio.addRowIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ADD_ROW_DISABLED_ICON = "subio.addRowDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_DELETE_ROW_ICON = "subio.deleteRowIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_DELETE_ROW_DISABLED_ICON = "subio.deleteRowDisabledIcon";

    /**
     * Each tree navigation button has a normal, a disabled and a rollover key. Normal and disabled
     * use the same image.
     */
    public static final String KEY_TREE_NAVIGATION_ROOT_ICON = "subio.treeNavigationRootIcon";

    public static final String KEY_TREE_NAVIGATION_ROOT_DISABLE_ICON = "subio.treeNavigationRootDisableIcon";

    public static final String KEY_TREE_NAVIGATION_ROOT_ROLLOVER_ICON = "subio.treeNavigationRootRolloverIcon";

    public static final String KEY_TREE_NAVIGATION_PARENT_ICON = "subio.treeNavigationParentIcon";

    public static final String KEY_TREE_NAVIGATION_PARENT_DISABLE_ICON = "subio.treeNavigationParentDisableIcon";

    public static final String KEY_TREE_NAVIGATION_PARENT_ROLLOVER_ICON = "subio.treeNavigationParentRolloverIcon";

    public static final String KEY_TREE_NAVIGATION_SIBLING_UPPER_ICON = "subio.treeNavigationSiblingUpperIcon";

    public static final String KEY_TREE_NAVIGATION_SIBLING_UPPER_DISABLE_ICON = "subio.treeNavigationSiblingUpperDisableIcon";

    public static final String KEY_TREE_NAVIGATION_SIBLING_UPPER_ROLLOVER_ICON = "subio.treeNavigationSiblingUpperRolloverIcon";

    public static final String KEY_TREE_NAVIGATION_SIBLING_LOWER_ICON = "subio.treeNavigationSiblingLowerIcon";

    public static final String KEY_TREE_NAVIGATION_SIBLING_LOWER_DISABLE_ICON = "subio.treeNavigationSiblingLowerDisableIcon";

    public static final String KEY_TREE_NAVIGATION_SIBLING_LOWER_ROLLOVER_ICON = "subio.treeNavigationSiblingLowerRolloverIcon";

    public static final String KEY_TREE_NAVIGATION_CHILD_UPPER_ICON = "subio.treeNavigationChildUpperIcon";

    public static final String KEY_TREE_NAVIGATION_CHILD_UPPER_DISABLE_ICON = "subio.treeNavigationChildUpperDisableIcon";

    public static final String KEY_TREE_NAVIGATION_CHILD_UPPER_ROLLOVER_ICON = "subio.treeNavigationChildUpperRolloverIcon";

    public static final String KEY_TREE_NAVIGATION_CHILD_LOWER_ICON = "subio.treeNavigationChildLowerIcon";

    public static final String KEY_TREE_NAVIGATION_CHILD_LOWER_DISABLE_ICON = "subio.treeNavigationChildLowerDisableIcon";

    public static final String KEY_TREE_NAVIGATION_CHILD_LOWER_ROLLOVER_ICON = "subio.treeNavigationChildLowerRolloverIcon";

    /**
     * Despite its value, this key holds the about image installed from "icons/about_image.png".
     */
    public static final String KEY_ABOUT_IMAGE = "subio.aboutIcon";

    public static final String KEY_SAMPLE_IMAGE = "subio.sampleImage";

    /**
     * These four keys hold scatter plot dot sizes read from config.xml, not icons.
     */
    public static final String KEY_SCATTER_PLOT_OF_MEASUREMENTS_DOT_SIZE_LARGE = "subio.scatterPlotOfMeasurementsPlotSize";

    public static final String KEY_SCATTER_PLOT_OF_MEASUREMENTS_DOT_SIZE_SMALL = "subio.scatterPlotOfMeasurementsPlotSizeSmall";

    public static final String KEY_SCATTER_PLOT_OF_MEASUREMENTS_ACTIVE_DOT_SIZE_LARGE = "subio.scatterPlotOfMeasurementsActivePlotSizeLarge";

    public static final String KEY_SCATTER_PLOT_OF_MEASUREMENTS_ACTIVE_DOT_SIZE_SMALL = "subio.scatterPlotOfMeasurementsActivePlotSizeSmall";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENE_VIEW_ICON = "subio.geneViewIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENE_VIEW_DISABLED_ICON = "subio.geneViewDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LINE_GRAPH_ICON = "subio.lineGraphIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LINE_GRAPH_DISABLED_ICON = "subio.lineGraphDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SCATTER_PLOT_ICON = "subio.scatterPlotIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SCATTER_PLOT_DISABLED_ICON = "subio.scatterPlotDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_TREE_VIEW_ICON = "subio.treeViewIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_TREE_VIEW_DISABLED_ICON = "subio.treeViewDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SAVE_SELECTED_MEASUREMENTS_ICON = "saveSelectedMeasurementsIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SAVE_SELECTED_MEASUREMENTS_DISABLED_ICON = "saveSelectedMeasurementsDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SAVE_SELECTED_MEASUREMENTS_SMALL_ICON = "saveSelectedMeasurementsSmallIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SAVE_SELECTED_MEASUREMENTS_SMALL_DISABLED_ICON = "saveSelectedMeasurementsSmallDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SCATTER_PLOT_SAMPLES_ICON = "subio.scatterPlotSamplesIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SCATTER_PLOT_SAMPLES_DISABLED_ICON = "subio.scatterPlotSamplesDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENOME_VIEW_UP_ROLL_OVER_ICON = "subio.genomeViewUpIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENOME_VIEW_UP_ICON = "subio.genomeViewUpDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENOME_VIEW_DOWN_ROLL_OVER_ICON = "subio.genomeViewDownIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENOME_VIEW_DOWN_ICON = "subio.genomeViewDownDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENOME_VIEW_ZOOM_IN_ROLL_OVER_ICON = "subio.genomeViewZoomInIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENOME_VIEW_ZOOM_IN_ICON = "subio.genomeViewZoomInDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENOME_VIEW_ZOOM_OUT_ROLL_OVER_ICON = "subio.genomeViewZoomOutIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_GENOME_VIEW_ZOOM_OUT_ICON = "subio.genomeViewZoomOutDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SAVE_REGION_ICON = "subio.saveRegionIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_SAVE_REGION_DISABLED_ICON = "subio.saveRegionDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_IN_VERTICAL_ICON = "subio.zoomInVerticalIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_IN_VERTICAL_DISABLED_ICON = "subio.zoomInVerticalDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_IN_ICON = "subio.zoomInIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_IN_DISABLED_ICON = "subio.zoomInDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_OUT_ICON = "subio.zoomOutIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_OUT_DISABLED_ICON = "subio.zoomOutDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_LEFT_ICON = "subio.zoomLeftIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_LEFT_DISABLED_ICON = "subio.zoomLeftDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_RIGHT_ICON = "subio.zoomRightIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_ZOOM_RIGHT_DISABLED_ICON = "subio.zoomRightDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_MOVE_TO_OTHER_ORGANISM_ICON = "subio.moveToOtherOrganismIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_MOVE_TO_OTHER_ORGANISM_DISABLED_ICON = "subio.moveToOtherOrganismDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_UNLOAD_BIOLOGICALTABLE_ICON = "subio.unloadBiologicalTableIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_UNLOAD_BIOLOGICALTABLE_DISABLED_ICON = "subio.unloadBiologicalTableDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_REGION_REWARD_ICON = "subio.regionRewardIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_REGION_REWARD_DISABLED_ICON = "subio.regionRewardDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_REGION_FORWARD_ICON = "subio.regionForwardIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_REGION_FORWARD_DISABLED_ICON = "subio.regionForwardDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CHROMOSOME_ARROW_MEASUREMENT_ICON = "subio.chromosomeArrowMeasurementIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CHROMOSOME_ARROW_ENTRY_ICON = "subio.chromosomeArrowEntryIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_CHROMOSOME_ARROW_REGION_ICON = "subio.chromosomeArrowRegionIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LOADED_REGION_ICON = "subio.loadedRegionIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_LOADED_VALUED_REGION_ICON = "subio.loadedValuedRegionIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_BINS_ICON = "subio.binsIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_PATHWAY_VIEW_ICON = "subio.pathwayViewIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_PATHWAY_VIEW_DISABLED_ICON = "subio.pathwayViewDisabledIcon";

    /**
     * Default icon key to view component icon.
     */
    public static final String KEY_FILE_GENERAL_ICON = "subio.fileGeneralIcon";

    /**
     * Color used to show uneditable cell.
     */
    public static final String KEY_UNEDITABLE_COLUMN_COLOR = "subio.uneditableColumnColor";

    /**
     * Set only as the last step of installDefaults. If an earlier step throws, the flag stays
     * false and the next call runs everything again.
     */
    private static boolean defaultsInstalled = false;

    /**
     * Installs default icons and color etc to the UIManager.
     */
    public static void installDefaults()
    {
        // Makes repeated calls cheap. Only the first completed call changes UIManager.
        if (defaultsInstalled)
            return; // do nothing when already installed.

        // Must run before the puts below. The look and feel it sets supplies the
        // "Table.dropLineColor" read at 803, and its font pass must not see later entries.
        initLookAndFeels();

        installIcon(KEY_WINDOW_ICON, "icons/Subio_icon_16x16.png");
        installIcon(KEY_WINDOW_ICON32, "icons/Subio_icon_32x32.png");
        installIcon(KEY_WINDOW_ICON64, "icons/Subio_icon_64x64.png");
        installIcon(KEY_WINDOW_ICON128, "icons/Subio_icon_128x128.png");
        installIcon(KEY_WINDOW_ICON256, "icons/Subio_icon_256x256.png");

        // These keys have no constants, so readers must use the same literal strings.
        installIcon("subio.disclosureExpandedIcon", "icons/panel-open.png");
        installIcon("subio.disclosureCollapsedIcon", "icons/panel-close2.png");

        installIcon(KEY_LOCK_ICON, "icons/Lock.png");
        installIcon(KEY_UNLOCK_ICON, "icons/Unlock.png");

        installIcon(KEY_CLOSE_ICON, "icons/Close.png");
        installIcon(KEY_CLOSE_HOVER_ICON, "icons/Close_hvr.png");
        installIcon(KEY_VENN_DIAGRAM_ICON, "icons/Venn_Diagram_hvr.png");
        installIcon(KEY_VENN_DIAGRAM_DISABLED_ICON, "icons/Venn_Diagram_ina.png");
        installIcon(KEY_TRASH_CAN_ICON, "icons/Remove_hvr.png");
        installIcon(KEY_TRASH_CAN_DISABLED_ICON, "icons/Remove_ina.png");
        installIcon(KEY_UNDO_ICON, "icons/Undo_hvr.png");
        installIcon(KEY_UNDO_DISABLED_ICON, "icons/Undo_ina.png");
        installIcon(KEY_REDO_ICON, "icons/Redo_hvr.png");
        installIcon(KEY_REDO_DISABLED_ICON, "icons/Redo_ina.png");
        installIcon(KEY_NEW_TABLE_ICON, "icons/New_Platform_hvr.png");
        installIcon(KEY_NEW_TABLE_DISABLED_ICON, "icons/New_Platform_ina.png");
        installIcon(KEY_SELECT_SYMBOL_ICON, "icons/Select_Symbol_hvr.png");
        installIcon(KEY_SELECT_SYMBOL_DISABLED_ICON, "icons/Select_Symbol_ina.png");
        installIcon(KEY_EDIT_FLAG_ICON, "icons/Edit_Flag_Columns_hvr.png");
        installIcon(KEY_EDIT_FLAG_DISABLED_ICON, "icons/Edit_Flag_Columns_ina.png");
        installIcon(KEY_RENAME_TABLE_ICON, "icons/Rename_hvr.png");
        installIcon(KEY_RENAME_TABLE_DISABLED_ICON, "icons/Rename_ina.png");
        installIcon(KEY_MERGE_TABLES_ICON, "icons/Merge_Tables_hvr.png");
        installIcon(KEY_MERGE_TABLES_DISABLED_ICON, "icons/Merge_Tables_ina.png");
        installIcon(KEY_IMPORT_SAMPLES_ICON, "icons/ImportSamples_hvr.png");
        installIcon(KEY_IMPORT_SAMPLES_DISABLED_ICON, "icons/ImportSamples_ina.png");
        installIcon(KEY_CREATE_SAMPLE_ICON, "icons/CreateSeries_hvr.png");
        installIcon(KEY_CREATE_SAMPLE_DISABLED_ICON, "icons/CreateSeries_ina.png");
        installIcon(KEY_LOAD_SERIES_ICON, "icons/Load_Series_hvr.png");
        installIcon(KEY_LOAD_SERIES_DISABLED_ICON, "icons/Load_Series_ina.png");

        installIcon(KEY_CUT_ICON, "icons/Cut_hvr.png");
        installIcon(KEY_CUT_DISABLED_ICON, "icons/Cut_ina.png");
        installIcon(KEY_PASTE_ICON, "icons/Paste_hvr.png");
        installIcon(KEY_PASTE_DISABLED_ICON, "icons/Paste_ina.png");
        installIcon(KEY_CLEAR_ICON, "icons/Clear_hvr.png");
        installIcon(KEY_CLEAR_DISABLED_ICON, "icons/Clear_ina.png");
        installIcon(KEY_REPEAT_ICON, "icons/Repeat_hvr.png");
        installIcon(KEY_REPEAT_DISABLED_ICON, "icons/Repeat_ina.png");
        installIcon(KEY_LOOKUP_ICON, "icons/Lookup_hvr.png");
        installIcon(KEY_LOOKUP_DISABLED_ICON, "icons/Lookup_ina.png");
        installIcon(KEY_SPLIT_ICON, "icons/Split_Items_hvr.png");
        installIcon(KEY_SPLIT_DISABLED_ICON, "icons/Split_Items_ina.png");
        installIcon(KEY_ADD_COLUMN_ICON, "icons/Add_Columns_hvr.png");
        installIcon(KEY_ADD_COLUMN_DISABLED_ICON, "icons/Add_Columns_ina.png");
        installIcon(KEY_DELETE_COLUMN_ICON, "icons/Delete_Columns_hvr.png");
        installIcon(KEY_DELETE_COLUMN_DISABLED_ICON, "icons/Delete_Columns_ina.png");
        installIcon(KEY_ADD_ROW_ICON, "icons/Add_Raw_hvr.png");
        installIcon(KEY_ADD_ROW_DISABLED_ICON, "icons/Add_Raw_ina.png");
        installIcon(KEY_DELETE_ROW_ICON, "icons/Delete_Raw_hvr.png");
        installIcon(KEY_DELETE_ROW_DISABLED_ICON, "icons/Delete_Raw_ina.png");
        installIcon(KEY_TREE_NAVIGATION_ROOT_ICON, "icons/Tree_root.png");
        installIcon(KEY_TREE_NAVIGATION_ROOT_DISABLE_ICON, "icons/Tree_root.png");
        installIcon(KEY_TREE_NAVIGATION_ROOT_ROLLOVER_ICON, "icons/Tree2_root.png");
        installIcon(KEY_TREE_NAVIGATION_PARENT_ICON, "icons/Tree_parent.png");
        installIcon(KEY_TREE_NAVIGATION_PARENT_DISABLE_ICON, "icons/Tree_parent.png");
        installIcon(KEY_TREE_NAVIGATION_PARENT_ROLLOVER_ICON, "icons/Tree2_parent.png");
        installIcon(KEY_TREE_NAVIGATION_SIBLING_UPPER_ICON, "icons/Tree_sibling_upper.png");
        installIcon(KEY_TREE_NAVIGATION_SIBLING_UPPER_DISABLE_ICON, "icons/Tree_sibling_upper.png");
        installIcon(KEY_TREE_NAVIGATION_SIBLING_UPPER_ROLLOVER_ICON, "icons/Tree2_sibling_upper.png");
        installIcon(KEY_TREE_NAVIGATION_SIBLING_LOWER_ICON, "icons/Tree_sibling_lower.png");
        installIcon(KEY_TREE_NAVIGATION_SIBLING_LOWER_ROLLOVER_ICON, "icons/Tree2_sibling_lower.png");
        installIcon(KEY_TREE_NAVIGATION_SIBLING_LOWER_DISABLE_ICON, "icons/Tree_sibling_lower.png");
        installIcon(KEY_TREE_NAVIGATION_CHILD_UPPER_ICON, "icons/Tree_child_upper.png");
        installIcon(KEY_TREE_NAVIGATION_CHILD_UPPER_DISABLE_ICON, "icons/Tree_child_upper.png");
        installIcon(KEY_TREE_NAVIGATION_CHILD_UPPER_ROLLOVER_ICON, "icons/Tree2_child_upper.png");
        installIcon(KEY_TREE_NAVIGATION_CHILD_LOWER_ICON, "icons/Tree_child_lower.png");
        installIcon(KEY_TREE_NAVIGATION_CHILD_LOWER_DISABLE_ICON, "icons/Tree_child_lower.png");
        installIcon(KEY_TREE_NAVIGATION_CHILD_LOWER_ROLLOVER_ICON, "icons/Tree2_child_lower.png");
        installIcon(KEY_ABOUT_IMAGE, "icons/about_image.png");

        installIcon(KEY_SAMPLE_IMAGE, "icons/SampleImage.png");

        installIcon(KEY_MOVE_TO_OTHER_ORGANISM_ICON, "icons/Assign_to_Other_Organism_hvr.png");
        installIcon(KEY_MOVE_TO_OTHER_ORGANISM_DISABLED_ICON, "icons/Assign_to_Other_Organism_ina.png");
        installIcon(KEY_UNLOAD_BIOLOGICALTABLE_ICON, "icons/Unload_Biological_Table_hvr.png");
        installIcon(KEY_UNLOAD_BIOLOGICALTABLE_DISABLED_ICON, "icons/Unload_Biological_Table_ina.png");

        installIcon(KEY_LOADED_REGION_ICON, "icons/Region_load.png");
        installIcon(KEY_LOADED_VALUED_REGION_ICON, "icons/RegionWithResult_load.png");

        installIcon(KEY_BINS_ICON, "icons/Bins.png");

        UIManager.put(KEY_BIOLOGICAL_TABLE_KEY_FIELD_COLOR, new Color(235, 225, 155)); // light yellow

        UIManager.put("List.selectionBackground", new Color(150, 0, 0)); // dark red
        UIManager.put("Table.selectionBackground", new Color(150, 0, 0)); // dark red
        UIManager.put("Tree.selectionBackground", new Color(150, 0, 0)); // dark red
        UIManager.put("Table.gridColor", new Color(122, 138, 153));
        // An empty border removes the focus outline drawn around the focused selected cell.
        UIManager.put("Table.focusSelectedCellHighlightBorder", BorderFactory.createEmptyBorder());

        UIManager.put("Measurement.selectionColor", new Color(235, 225, 155)); // Light Yellow

        // Copies the look and feel's drop line color, so short and full drop lines in tables look
        // the same.
        UIManager.put("Table.dropLineShortColor", UIManager.getColor("Table.dropLineColor"));

        UIManager.put("Tree.editorBorderSelectionColor", new Color(150, 0, 0)); // dark red

        // These strings replace any localized text from the look and feel, so dialogs and file
        // choosers always show these English labels.
        UIManager.put(KEY_OPTION_PANE_OK_BUTTON, "OK");
        UIManager.put(KEY_OPTION_PANE_CANCEL_BUTTON, "Cancel");
        UIManager.put(KEY_OPTION_PANE_YES_BUTTON, "Yes");
        UIManager.put(KEY_OPTION_PANE_NO_BUTTON, "No");

        UIManager.put(KEY_FILE_CHOOSER_SAVE_BUTTON, "Save");
        UIManager.put(KEY_FILE_CHOOSER_OPEN_BUTTON, "Open");
        UIManager.put(KEY_FILE_CHOOSER_CANCEL_BUTTON, "Cancel");

        // "config.xml" is resolved against the working directory, not the class path.
        Configuration config = null;
        try {

            config = new XMLConfiguration(new File("config.xml").toURI().toURL());
        } catch (ConfigurationException | MalformedURLException e) {
            // A missing or unreadable file ends up here. The defaults given to each getFloat call
            // below then apply.
            e.printStackTrace();
            // fall back to an empty configuration so that the default values below are used
            config = new BaseConfiguration();
        }
        //plot-sizeのキーが存在しない場合、defaultValueに設定された値が設定される
        UIManager.put(KEY_SCATTER_PLOT_OF_MEASUREMENTS_DOT_SIZE_LARGE,
                config.getFloat("scatter-plot-of-measurements.plot-size-large", 5f));

        // Each size is stored as a Float, so readers must fetch it as a Float. The active sizes
        // default to 1.5 times the normal ones: 7.5 against 5 for large, 3 against 2 for small.
        UIManager.put(KEY_SCATTER_PLOT_OF_MEASUREMENTS_ACTIVE_DOT_SIZE_LARGE,
                config.getFloat("scatter-plot-of-measurements.active-plot-size-large", 7.5f));

        UIManager.put(KEY_SCATTER_PLOT_OF_MEASUREMENTS_DOT_SIZE_SMALL,
                config.getFloat("scatter-plot-of-measurements.plot-size-small", 2f));

        UIManager.put(KEY_SCATTER_PLOT_OF_MEASUREMENTS_ACTIVE_DOT_SIZE_SMALL,
                config.getFloat("scatter-plot-of-measurements.active-plot-size-small", 3f));

        installIcon(KEY_GENE_VIEW_ICON, "icons/View_Genome_hvr.png");
        installIcon(KEY_GENE_VIEW_DISABLED_ICON, "icons/View_Genome_ina.png");
        installIcon(KEY_LINE_GRAPH_ICON, "icons/View_LineGraph_hvr.png");
        installIcon(KEY_LINE_GRAPH_DISABLED_ICON, "icons/View_LineGraph_ina.png");
        installIcon(KEY_SCATTER_PLOT_ICON, "icons/View_ScatterPlot_hvr.png");
        installIcon(KEY_SCATTER_PLOT_DISABLED_ICON, "icons/View_ScatterPlot_ina.png");
        installIcon(KEY_TREE_VIEW_ICON, "icons/View_Tree_hvr.png");
        installIcon(KEY_TREE_VIEW_DISABLED_ICON, "icons/View_Tree_ina.png");
        installIcon(KEY_SAVE_SELECTED_MEASUREMENTS_ICON, "icons/Save_Selected_Measurements_hvr.png");
        installIcon(KEY_SAVE_SELECTED_MEASUREMENTS_DISABLED_ICON, "icons/Save_Selected_Measurements_ina.png");
        installIcon(KEY_SAVE_SELECTED_MEASUREMENTS_SMALL_ICON, "icons/Save_Selected_Measurements_16_hvr.png");
        installIcon(KEY_SAVE_SELECTED_MEASUREMENTS_SMALL_DISABLED_ICON, "icons/Save_Selected_Measurements_16_ina.png");
        installIcon(KEY_SCATTER_PLOT_SAMPLES_ICON, "icons/View_ScatterPlot_Samples_hvr.png");
        installIcon(KEY_SCATTER_PLOT_SAMPLES_DISABLED_ICON, "icons/View_ScatterPlot_Samples_ina.png");
        installIcon(KEY_SAVE_REGION_ICON, "icons/Save_Region_hvr.png");
        installIcon(KEY_SAVE_REGION_DISABLED_ICON, "icons/Save_Region_ina.png");
        installIcon(KEY_GENOME_VIEW_UP_ROLL_OVER_ICON, "icons/GV_navi_left_hvr.png");
        installIcon(KEY_GENOME_VIEW_UP_ICON, "icons/GV_navi_left_ina.png");
        installIcon(KEY_GENOME_VIEW_DOWN_ROLL_OVER_ICON, "icons/GV_navi_right_hvr.png");
        installIcon(KEY_GENOME_VIEW_DOWN_ICON, "icons/GV_navi_right_ina.png");
        installIcon(KEY_GENOME_VIEW_ZOOM_OUT_ROLL_OVER_ICON, "icons/GV_navi_down_hvr.png");
        installIcon(KEY_GENOME_VIEW_ZOOM_OUT_ICON, "icons/GV_navi_down_ina.png");
        installIcon(KEY_GENOME_VIEW_ZOOM_IN_ROLL_OVER_ICON, "icons/GV_navi_up_hvr.png");
        installIcon(KEY_GENOME_VIEW_ZOOM_IN_ICON, "icons/GV_navi_up_ina.png");
        installIcon(KEY_ZOOM_IN_VERTICAL_ICON, "icons/Zoom_in_vertical_hvr.png");
        installIcon(KEY_ZOOM_IN_VERTICAL_DISABLED_ICON, "icons/Zoom_in_vertical_ina.png");
        installIcon(KEY_ZOOM_IN_ICON, "icons/Zoom_in_hvr.png");
        installIcon(KEY_ZOOM_IN_DISABLED_ICON, "icons/Zoom_in_ina.png");
        installIcon(KEY_ZOOM_OUT_ICON, "icons/Zoom_out_hvr.png");
        installIcon(KEY_ZOOM_OUT_DISABLED_ICON, "icons/Zoom_out_ina.png");
        installIcon(KEY_ZOOM_LEFT_ICON, "icons/Zoom_left_hvr.png");
        installIcon(KEY_ZOOM_LEFT_DISABLED_ICON, "icons/Zoom_left_ina.png");
        installIcon(KEY_ZOOM_RIGHT_ICON, "icons/Zoom_right_hvr.png");
        installIcon(KEY_ZOOM_RIGHT_DISABLED_ICON, "icons/Zoom_right_ina.png");
        installIcon(KEY_REGION_REWARD_ICON, "icons/region_reward_hvr.png");
        installIcon(KEY_REGION_REWARD_DISABLED_ICON, "icons/region_reward_ina.png");
        installIcon(KEY_REGION_FORWARD_ICON, "icons/region_forward_hvr.png");
        installIcon(KEY_REGION_FORWARD_DISABLED_ICON, "icons/region_forward_ina.png");
        installIcon(KEY_CHROMOSOME_ARROW_MEASUREMENT_ICON, "icons/Chromosome_arrow_measurement.png");
        installIcon(KEY_CHROMOSOME_ARROW_ENTRY_ICON, "icons/Chromosome_arrow_entry.png");
        installIcon(KEY_CHROMOSOME_ARROW_REGION_ICON, "icons/Chromosome_arrow_region.png");
        installIcon(KEY_PATHWAY_VIEW_ICON, "icons/View_Pathway_hvr.png");
        installIcon(KEY_PATHWAY_VIEW_DISABLED_ICON, "icons/View_Pathway_ina.png");
        installIcon(KEY_FILE_GENERAL_ICON, "icons/file_general.png");

        UIManager.put(KEY_UNEDITABLE_COLUMN_COLOR, new Color(245, 245, 245));

        defaultsInstalled = true;
    }

    /**
     * Installs an icon to the UIManager with the given <code>key</code> and path <code>iconPath</code>.
     * This method does nothing if the UIManager manages the icon with the same <code>key</code>.
     * @param key a key.
     * @param iconPath a path to the icon image file.
     */
    private static void installIcon(final Object key, final String iconPath)
    {
        // Never replaces a value already present. Anything put under the same key before
        // installDefaults runs wins over the bundled image. The colors and strings below are put
        // unconditionally and do overwrite.
        if (!hasInstalled(key)) {
            UIManager.put(key, createIcon(iconPath));
        }
    }

    /**
     * Checks whether the given key has installed.
     * @param key the key to check
     * @return true if the given key has installed.
     */
    private static boolean hasInstalled(final Object key)
    {
        // A key counts as installed whenever any non-null value is stored, whatever its type.
        return UIManager.get(key) != null;
    }

    /**
     * Creates a new icon from given path to the icon image file.
     * @param iconPath a path to the icon image file.
     * @return new icon.
     */
    private static Icon createIcon(final String iconPath)
    {
        // createURL gives null for a path that is not on the class path, so every icon path listed
        // in installDefaults must exist as a resource.
        return new ImageIcon(createURL(iconPath));
    }

    //to get the URL of path
    private static URL createURL(final String iconPath)
    {
        // Resources are looked up through this class's loader. Paths are relative to the
        // class-path root and take no leading slash.
        final ClassLoader classLoader = ComponentUtilities.class.getClassLoader();
        return classLoader.getResource(iconPath);
    }

    /**
     * Returns true when the mouse event should be ignored, that is when the component is null or disabled,
     * the mouse event is not of the left button, or the event is already consumed.
     * @param me a mouse event.
     * @param c a component.
     * @return true when the mouse event should be ignored.
     */
    public static boolean shouldIgnore(final MouseEvent me, final JComponent c)
    {
        // The null test comes first, so isEnabled is never called on a null component. A null
        // event is not handled.
        return (c == null) || !c.isEnabled() || !SwingUtilities.isLeftMouseButton(me) || me.isConsumed();
    }

    /**
     * Returns converted rectangle2D from source component to destination component.
     * @param source source component.
     * @param toConvert rectangle2D which lays on source component.
     * @param destination destination component.
     * @return converted rectangle2D which lays on destination component.
     */
    public static Rectangle2D convertRectangle2D(final Component source, final Rectangle2D toConvert, final Component destination)
    {
        // Only the origin is translated. Width and height carry over unchanged, because converting
        // between components never scales.
        Point2D point = new Point2D.Double(toConvert.getX(), toConvert.getY());
        point = convertPoint2D(source, point, destination);
        return new Rectangle2D.Double(point.getX(), point.getY(), toConvert.getWidth(), toConvert.getHeight());
    }

    /**
     * Returns converted rectangle2D from source component to destination component.
     * @param source source component.
     * @param toConvert rounded rectangle2D which lays on source component.
     * @param destination destination component.
     * @return converted rectangle2D which lays on destination component.
     */
    public static RoundRectangle2D convertRoundRectangle2D(final Component source, final RoundRectangle2D toConvert,
            final Component destination)
    {
        // As with plain rectangles, the size and both arc dimensions are copied unchanged.
        Point2D point = new Point2D.Double(toConvert.getX(), toConvert.getY());
        point = convertPoint2D(source, point, destination);
        return new RoundRectangle2D.Double(point.getX(), point.getY(), toConvert.getWidth(), toConvert.getHeight(),
                toConvert.getArcWidth(), toConvert.getArcHeight());
    }

    /**
     * Returns converted rectangle2D from source component to destination component.
     * @param source source component.
     * @param toConvert rectangle 2d which lays on source component. It must be one of Rectangle2D and RoundRectangle2D.
     * @param destination destination component.
     * @return converted rectangle2D which lays on destination component or null when given toConvert is not instance of Rectangle2D or RoundRectangle2D.
     */
    public static RectangularShape convertRectangularShape(final Component source, final RectangularShape toConvert, final Component destination)
    {
        // RoundRectangle2D does not extend Rectangle2D, so the order of these tests does not
        // matter. Other shapes such as Ellipse2D give null.
        if (toConvert instanceof Rectangle2D) {
            return convertRectangle2D(source, (Rectangle2D) toConvert, destination);
        } else if (toConvert instanceof RoundRectangle2D) {
            return convertRoundRectangle2D(source, (RoundRectangle2D) toConvert, destination);
        } else {
            return null;
        }
    }

    /**
     * Converts given source component's point to destination component's point.
     * @param source source component to convert point from
     * @param toConvert the point which is on source component
     * @param destination the destination component to convert the given source point to
     * @return converted point or same point object if both source and destination are null
     */
    public static Point2D convertPoint2D(Component source, final Point2D toConvert, Component destination)
    {
        // Only this path returns the caller's own object. Every other path returns a new point, so
        // a caller that changes the result changes toConvert only when both components are null.
        if (source == null && destination == null) {
            return toConvert;
        }

        // A null source means toConvert is already in the coordinates of destination's window. An
        // Error, not an exception, is thrown when no such window exists.
        if (source == null) {
            source = SwingUtilities.getWindowAncestor(destination);

            if (source == null) {
                throw new Error("Source component not connected to component tree hierarchy");
            }
        }

        // convert to absolute coordinates
        final Point2D p = new Point2D.Double(toConvert.getX(), toConvert.getY());
        // Works on the copy p, so toConvert is never changed on this path.
        convertPoint2DToScreen(p, source);

        // convert to destination coordinates
        if (destination == null) {
            // A null destination gives the result in the coordinates of source's window.
            destination = SwingUtilities.getWindowAncestor(source);

            if (destination == null) {
                throw new Error("Destination component not connected to component tree hierarchy");
            }
        }

        convertPoint2DFromScreen(p, destination);

        return p;
    }

    /**
     * Adds the offset of every component from c up to its window, then the window's own screen
     * location. For example, a point (5, 5) in a button at (10, 20) inside a panel at (0, 30), in
     * a window showing at (100, 200), becomes (5+10+0+100, 5+20+30+200) = (115, 255). The point is
     * changed in place.
     */
    public static void convertPoint2DToScreen(final Point2D p, Component c)
    {
        // The body runs before c is tested, so c must not be null. A null c throws
        // NullPointerException on the first getX call.
        do {
            double x;
            double y;

            if (c instanceof JComponent) {
                x = c.getX();
                y = c.getY();
            } else if (c instanceof Applet || c instanceof Window) {
                try {
                    final Point pp = c.getLocationOnScreen();
                    x = pp.x;
                    y = pp.y;
                } catch (final IllegalComponentStateException icse) {
                    x = c.getX();
                    y = c.getY();
                }
            } else {
                x = c.getX();
                y = c.getY();
            }

            p.setLocation(p.getX() + x, p.getY() + y);

            // Stops at the first window or applet. In AWT a window's parent can be its owner, so
            // going on would also add the owner's position.
            if (c instanceof Window || c instanceof Applet) {
                break;
            }

            c = c.getParent();
        } while (c != null);
    }

    /**
     * The exact inverse of convertPoint2DToScreen over the same parent chain. It subtracts the
     * same offsets, so converting a point to the screen and back returns the original point: (115,
     * 255) returns to (5, 5) in the example above.
     */
    public static void convertPoint2DFromScreen(final Point2D p, Component c)
    {
        do {
            double x;
            double y;

            if (c instanceof JComponent) {
                x = c.getX();
                y = c.getY();
            } else if (c instanceof Applet || c instanceof Window) {
                try {
                    final Point pp = c.getLocationOnScreen();
                    x = pp.x;
                    y = pp.y;
                } catch (final IllegalComponentStateException icse) {
                    x = c.getX();
                    y = c.getY();
                }
            } else {
                x = c.getX();
                y = c.getY();
            }

            p.setLocation(p.getX() - x, p.getY() - y);

            if (c instanceof Window || c instanceof Applet) {
                break;
            }

            c = c.getParent();
        } while (c != null);
    }

    /**
     * Requests to open given path using {@link Desktop#open(File)}.
     * @param file a file or directory path to open. Must not be null and must exist.
     * @throws IllegalArgumentException if <code>file</code> is null, does not exist, or cannot be opened due to security or other reasons.
     * @throws UnsupportedOperationException if the current platform does not support the {@link Desktop} and {@link Desktop.Action#OPEN} action.
     */
    public static void open(File file)
    {
        // Validate throws IllegalArgumentException, so every rejected input, including null,
        // leaves this method as that exception type.
        Validate.notNull(file, "file is null");
        Validate.isTrue(file.exists(), "file does not exist");
        try {
            // canonicalize symbolic link...
            file = file.getCanonicalFile();
        } catch (SecurityException | IOException e) {
            // A path that cannot be canonicalized is reported as IllegalArgumentException, like
            // the other failures.
            LOGGER.log(Level.WARNING, "Failed to open " + file, e);
            throw new IllegalArgumentException("Failed to open " + file, e);
        }
        try {
            // getDesktop itself throws UnsupportedOperationException on platforms without desktop
            // support. That case is caught below.
            Desktop.getDesktop().open(file);
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            // These are logged and rethrown unchanged. Only IOException gets the parent directory
            // fallback.
            LOGGER.log(Level.WARNING, "Failed to open " + file, e);
            throw e;
        } catch (IOException e) {
            // When no application can open the file, the parent directory is opened instead. The
            // recursive call climbs one level each time and throws once a parent is null or
            // missing. For example, /a/b/data.xyz with no handler opens /a/b.
            final String message = "Failed to open " + file;
            LOGGER.log(Level.WARNING, message, e);
            // try opening parent directory
            File parent = file.getParentFile();
            if (parent != null && parent.exists()) {
                // Recursion validates and canonicalizes the parent again. A failure there
                // propagates from the nested call rather than from this one.
                open(file.getParentFile());
            } else {
                throw new IllegalArgumentException(message, e);
            }
        } catch (SecurityException e) {
            // Denied access is reported as IllegalArgumentException, with no parent directory
            // fallback.
            LOGGER.log(Level.WARNING, "Failed to open " + file, e);
            throw new IllegalArgumentException("Failed to open " + file, e);
        }

    }

    /**
     * A soft reference lets the chooser be reclaimed under memory pressure. getIcon recreates it
     * on demand.
     */
    private static SoftReference<JFileChooser> fileChooserReference = null;

    /**
     * Obtains <code>Icon</code> to display associated with given <code>file</code>.
     * @param file a file to obtain icon from.
     * @return an <code>Icon</code> to display.
     */
    public static Icon getIcon(final File file)
    {
        // The chooser is created only on first use and is then shared by every call.
        if (fileChooserReference == null) {
            fileChooserReference = new SoftReference<JFileChooser>(new JFileChooser());
        }
        JFileChooser fileChooser = fileChooserReference.get();
        // The reference can already be cleared here, even right after it was created at 1142,
        // because no strong reference is held between the two lines.
        if (fileChooser == null) {
            fileChooser = new JFileChooser(); // reactivate fileChooser.
            fileChooserReference = new SoftReference<JFileChooser>(fileChooser);
        }
        // The icon comes from the chooser's file view, so it matches the look and feel the chooser
        // was created under.
        return fileChooser.getIcon(file);
    }
}
