/*
 * Provides static helpers for the Swing UI. installDefaults runs once and fills UIManager with
 * icons and cursors loaded from the classpath, with fixed colours, and with colour-bar and chart
 * colours read from config.xml. Other code then reads these entries through the KEY_ constants. A
 * single static glass-pane interceptor can be shown and later hidden to show a wait cursor over
 * one window at a time. The remaining helpers bind Escape on dialogs and frames, build HTML
 * message panes, measure text, shorten it with an ellipsis or shrink a font to fit, and set scroll
 * increments.
 */
package jp.elvera.framework.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.Validate;

/**
 * Only static members. The UIManager entries behind the keys below exist only after
 * installDefaults has run.
 */
public final class FrameworkComponentUtilities {

    /**
     * UIManager stores the string values, not the constant names, so any lookup that uses a
     * literal string must match these values exactly.
     */
    public static final String KEY_DATASET_ICON = "subio.dataSetIcon";
    public static final String KEY_DATA_SET_DISABLED_ICON = "subio.dataSetDisabledIcon";
    public static final String KEY_SAMPLE_GROUP_ICON = "subio.sampleGroundIcon";
    public static final String KEY_SAMPLE_GROUP_DISABLED_ICON = "subio.sampleGroupDisabledIcon";
    public static final String KEY_MEASUREMENT_LIST_ICON = "subio.measurementListIcon";
    public static final String KEY_MEASUREMENT_LIST_DISABLED_ICON = "subio.measurementListDisabledIcon";
    public static final String KEY_VALUED_MEASUREMENT_LIST_ICON = "subio.valuedMeasurementListIcon";
    public static final String KEY_VALUED_MEASUREMENT_LIST_DISABLED_ICON = "subio.valuedMeasurementListDisabledIcon";
    public static final String KEY_TREE_ICON = "subio.treeIcon";
    public static final String KEY_TREE_DISABLED_ICON = "subio.treeDisabledIcon";
    public static final String KEY_TREE2D_ICON = "subio.tree2DIcon";
    public static final String KEY_TREE2D_DISABLED_ICON = "subio.tree2DDisabledIcon";
    public static final String KEY_PROFILE_ICON = "subio.profileIcon";
    public static final String KEY_PROFILE_DISABLED_ICON = "subio.profileDisabledIcon";
    public static final String KEY_REGION_ICON = "subio.regionIcon";
    public static final String KEY_REGION_DISABLED_ICON = "subio.regionDisabledIcon";
    public static final String KEY_VALUED_REGION_ICON = "subio.valuedRegionIcon";
    public static final String KEY_VALUED_REGION_DISABLED_ICON = "subio.valuedRegionDisabledIcon";
    public static final String KEY_BIOLOGICAL_TABLE_ICON = "subio.biologicalTableIcon";
    public static final String KEY_PATHWAY_ICON = "subio.pathwayIcon";
    public static final String KEY_PATHWAY_DISABLED_ICON = "subio.pathwayDisabledIcon";
    public static final String KEY_NEW_FOLDER_ICON = "subio.newFolderIcon";
    public static final String KEY_NEW_FOLDER_DISABLED_ICON = "subio.newFolderDisabledIcon";
    public static final String KEY_FIND_ICON = "subio.findIcon";
    public static final String KEY_FIND_DISABLED_ICON = "subio.findDisabledIcon";
    public static final String KEY_SELECT_COLUMNS_TAB_TRACK_ICON = "subio.selectColumnTabTrackIcon";
    public static final String KEY_SELECT_COLUMNS_TAB_HANDLE_ICON = "subio.selectColumnTabHandleIcon";
    /**
     * Holds a Color, not an Icon, so read it with UIManager.getColor.
     */
    public static final String KEY_SELECT_COLUMNS_TAB_BACKGROUND = "subio.selectColumnTabBackground";
    public static final String KEY_SELECT_COLUMNS_OPENED_ICON = "subio.selectColumnsOpenedIcon";
    public static final String KEY_SELECT_COLUMNS_CLOSED_ICON = "subio.selectColumnsClosedIcon";
    public static final String KEY_CHECK_SELECTED_ICON = "subio.checkSelectedIcon";
    public static final String KEY_CHECK_SELECTED_DISABLED_ICON = "subio.checkSelectedDisabledIcon";
    public static final String KEY_CLEAR_SELECTED_ICON = "subio.clearSelectedIcon";
    public static final String KEY_CLEAR_SELECTED_DISABLED_ICON = "subio.clearSelectedDisabledIcon";
    public static final String KEY_SELECT_ALL_ICON = "subio.selectAllIcon";
    public static final String KEY_SELECT_ALL_DISABLED_ICON = "subio.selectAllDisabledIcon";
    public static final String KEY_SAVE_ICON = "subio.saveIcon";
    public static final String KEY_SAVE_DISABLED_ICON = "subio.saveDisabledIcon";
    public static final String KEY_COPY_ICON = "subio.copyIcon";
    public static final String KEY_COPY_DISABLED_ICON = "subio.copyDisabledIcon";
    public static final String KEY_IMPORT_ICON = "subio.importIcon";
    public static final String KEY_IMPORT_DISABLED_ICON = "subio.importDisabledIcon";
    public static final String KEY_EXPORT_ICON = "subio.exportIcon";
    public static final String KEY_EXPORT_DISABLED_ICON = "subio.exportDisabledIcon";
    public static final String KEY_NEW_ICON = "subio.newIcon";
    public static final String KEY_NEW_DISABLED_ICON = "subio.newDisabledIcon";
    public static final String KEY_EDIT_ICON = "subio.editIcon";
    public static final String KEY_EDIT_DISABLED_ICON = "subio.editDisabledIcon";
    /**
     * Both cursor keys hold Cursor objects built in installDefaults, not icons.
     */
    public static final String KEY_GRAB_CURSOR = "subio.grabCursor";
    public static final String KEY_GRABBING_CURSOR = "subio.grabbingCursor";
    public static final String KEY_INTERVALS_ICON = "subio.createIntervalsIcon";
    public static final String KEY_ARROW_ICON = "subio.arrowIcon";
    public static final String KEY_ARROW_DISABLED_ICON = "subio.arrowDisabledIcon";
    public static final String KEY_SAVE_IMAGE_ICON = "subio.saveImageIcon";
    public static final String KEY_SAVE_IMAGE_DISABLED_ICON = "subio.saveImageDisabledIcon";
    public static final String KEY_DIVIDER_TRACK_ICON = "subio.dividerHandleIcon";
    public static final String KEY_DIVIDER_TRACK_VERTICAL_ICON = "subio.dividerHandleVeritcalIcon";
    /**
     * Holds a Border: a semi-transparent line border SELECTED_EDITABLE_CELL_BORDER_WIDTH pixels
     * wide.
     */
    public static final String KEY_SELECTED_EDITABLE_CELL_BORDER = "subio.selectedEditableCellBorder";

    /**
     * These three table colours are written on every first install, even when a value is already
     * present.
     */
    public static final String KEY_TABLE_ROW_HEADER_COLOR = "subio.tableRowHeaderRecordColor";
    public static final String KEY_TABLE_ROW_DATA_COLOR = "subio.tableRowDataRecordColor";
    public static final String KEY_TABLE_COLUMN_MEASUREMENTID_COLOR = "subio.tableColumnMeasurmentIDColor";

    /**
     * The colour-bar and chart colours come from config.xml when it is present, otherwise from the
     * literal defaults in installDefaults.
     */
    public static final String KEY_COLOR_BAR_LOWER_COLOR = "subio.colorBarLowerColor";
    public static final String KEY_COLOR_BAR_UPPER_COLOR = "subio.colorBarUpperColor";
    public static final String KEY_COLOR_BAR_CENTER_COLOR = "subio.colorBarCenterColor";

    public static final String KEY_CHART_SELECTED_ITEM_COLOR = "subio.chartSelectedItemColor";
    public static final String KEY_CHART_ACTIVE_ITEM_COLOR = "subio.chartActiveItemColor";
    public static final String KEY_CHART_SELECTION_BOUNDS_FILL_COLOR = "subio.chartSelectionBoundsFillColor";
    public static final String KEY_CHART_SELECTION_BOUNDS_BORDER_COLOR = "subio.chartSelectionBoundsBorderColor";

    public static final String KEY_VERTICAL_DISCLOSURE_EXPANDED_ICON = "subio.disclosureExpandedIcon";
    public static final String KEY_VERTICAL_DISCLOSURE_COLLAPSED_ICON = "subio.disclosureCollapsedIcon";

    public static final String KEY_COUNT_VALUES_ICON = "subio.countValuesIcon";
    public static final String KEY_COUNT_VALUES_DISABLED_ICON = "subio.countValuesDisabledIcon";

    /**
     * Used both as the hotspot of the grab cursors and as the scroll-bar unit increment in pixels.
     */
    private static final int DEFAULT_UNIT_SIZE = 16;

    /**
     * HighlightCellRenderer uses its own local offset of 2 to match this width when it shifts the
     * cell insets.
     */
    public static final int SELECTED_EDITABLE_CELL_BORDER_WIDTH = 2;

    /**
     * Set only at the end of installDefaults, so a call that throws part way through leaves it
     * false and a later call runs the whole install again.
     */
    private static boolean defaultsInstalled = false;

    /**
     * The single character U+2026, so the ellipsis is measured and drawn as one glyph rather than
     * three dots.
     */
    public static final String ELLIPSIS = new String(Character.toChars(0x2026));

    /**
     * Icons, cursors and the cell border go in only when their key is empty, so values set earlier
     * by a look-and-feel or by the application take precedence. The plain colours are overwritten.
     */
    public static void installDefaults() {

        if (defaultsInstalled) {
            return;
        }

        // Each path is a classpath resource name with no leading slash, resolved through
        // resourceUrl.
        putDefaultIcon(KEY_DATASET_ICON, "icons/DataTable_hvr.png");
        putDefaultIcon(KEY_DATA_SET_DISABLED_ICON, "icons/DataTable_ina.png");
        putDefaultIcon(KEY_SAMPLE_GROUP_ICON, "icons/Sample_hvr.png");
        putDefaultIcon(KEY_SAMPLE_GROUP_DISABLED_ICON, "icons/Sample_ina.png");
        putDefaultIcon(KEY_MEASUREMENT_LIST_ICON, "icons/MeasurementList_hvr.png");
        putDefaultIcon(KEY_MEASUREMENT_LIST_DISABLED_ICON, "icons/MeasurementList_ina.png");
        putDefaultIcon(KEY_VALUED_MEASUREMENT_LIST_ICON, "icons/MeasurementListWithResult_hvr.png");
        putDefaultIcon(KEY_VALUED_MEASUREMENT_LIST_DISABLED_ICON, "icons/MeasurementListWithResult_ina.png");
        putDefaultIcon(KEY_TREE_ICON, "icons/Tree_hvr.png");
        putDefaultIcon(KEY_TREE_DISABLED_ICON, "icons/Tree_ina.png");
        // The 2D tree keys reuse the same two images as the plain tree keys.
        putDefaultIcon(KEY_TREE2D_ICON, "icons/Tree_hvr.png");
        putDefaultIcon(KEY_TREE2D_DISABLED_ICON, "icons/Tree_ina.png");
        putDefaultIcon(KEY_PROFILE_ICON, "icons/Profile_hvr.png");
        putDefaultIcon(KEY_PROFILE_DISABLED_ICON, "icons/Profile_ina.png");
        putDefaultIcon(KEY_REGION_ICON, "icons/Region_hvr.png");
        putDefaultIcon(KEY_REGION_DISABLED_ICON, "icons/Region_ina.png");
        putDefaultIcon(KEY_VALUED_REGION_ICON, "icons/RegionWithResult_hvr.png");
        putDefaultIcon(KEY_VALUED_REGION_DISABLED_ICON, "icons/RegionWithResult_ina.png");
        putDefaultIcon(KEY_BIOLOGICAL_TABLE_ICON, "icons/BiologicalTable_hvr.png");
        putDefaultIcon(KEY_PATHWAY_ICON, "icons/Pathway_hvr.png");
        putDefaultIcon(KEY_PATHWAY_DISABLED_ICON, "icons/Pathway_ina.png");
        putDefaultIcon(KEY_NEW_FOLDER_ICON, "icons/Add_New_Folder_hvr.png");
        putDefaultIcon(KEY_NEW_FOLDER_DISABLED_ICON, "icons/Add_New_Folder_ina.png");
        putDefaultIcon(KEY_FIND_ICON, "icons/Find_hvr.png");
        putDefaultIcon(KEY_FIND_DISABLED_ICON, "icons/Find_ina.png");
        putDefaultIcon(KEY_SELECT_COLUMNS_TAB_HANDLE_ICON, "icons/tab_select_columns.png");
        putDefaultIcon(KEY_SELECT_COLUMNS_TAB_TRACK_ICON, "icons/tab_select_columns_bar.png");
        // Put without the hasUIDefault check, so this colour replaces any earlier value.
        UIManager.put(KEY_SELECT_COLUMNS_TAB_BACKGROUND, new Color(215, 229, 219));
        putDefaultIcon(KEY_SELECT_COLUMNS_OPENED_ICON, "icons/tab_select_columns_opened.png");
        putDefaultIcon(KEY_SELECT_COLUMNS_CLOSED_ICON, "icons/tab_select_columns_closed.png");
        putDefaultIcon(KEY_CHECK_SELECTED_ICON, "icons/Check_Selected_hvr.png");
        putDefaultIcon(KEY_CHECK_SELECTED_DISABLED_ICON, "icons/Check_Selected_ina.png");
        putDefaultIcon(KEY_CLEAR_SELECTED_ICON, "icons/Clear_Selected_hvr.png");
        putDefaultIcon(KEY_CLEAR_SELECTED_DISABLED_ICON, "icons/Clear_Selected_ina.png");
        putDefaultIcon(KEY_SELECT_ALL_ICON, "icons/SelectAll_hvr.png");
        putDefaultIcon(KEY_SELECT_ALL_DISABLED_ICON, "icons/SelectAll_ina.png");
        putDefaultIcon(KEY_SAVE_ICON, "icons/Save_text_hvr.png");
        putDefaultIcon(KEY_SAVE_DISABLED_ICON, "icons/Save_text_ina.png");
        putDefaultIcon(KEY_COPY_ICON, "icons/Copy_hvr.png");
        putDefaultIcon(KEY_COPY_DISABLED_ICON, "icons/Copy_ina.png");
        putDefaultIcon(KEY_IMPORT_ICON, "icons/Import_hvr.png");
        putDefaultIcon(KEY_IMPORT_DISABLED_ICON, "icons/Import_ina.png");
        putDefaultIcon(KEY_EXPORT_ICON, "icons/Export_hvr.png");
        putDefaultIcon(KEY_EXPORT_DISABLED_ICON, "icons/Export_ina.png");
        putDefaultIcon(KEY_NEW_ICON, "icons/New_hvr.png");
        putDefaultIcon(KEY_NEW_DISABLED_ICON, "icons/New_ina.png");
        putDefaultIcon(KEY_EDIT_ICON, "icons/Edit_Platform_hvr.png");
        putDefaultIcon(KEY_EDIT_DISABLED_ICON, "icons/Edit_Platform_ina.png");
        if (!hasUIDefault(KEY_GRAB_CURSOR)) {
            // The hotspot is the point (16, 16) in the cursor image. The key string is also passed
            // as the cursor's name.
            UIManager.put(KEY_GRAB_CURSOR, Toolkit.getDefaultToolkit().createCustomCursor(createImage("icons/Pointer_palm.png"), new Point(DEFAULT_UNIT_SIZE, DEFAULT_UNIT_SIZE), KEY_GRAB_CURSOR));
        }
        if (!hasUIDefault(KEY_GRABBING_CURSOR)) {
            UIManager.put(KEY_GRABBING_CURSOR, Toolkit.getDefaultToolkit().createCustomCursor(createImage("icons/Pointer_grab.png"), new Point(DEFAULT_UNIT_SIZE, DEFAULT_UNIT_SIZE), KEY_GRABBING_CURSOR));
        }
        putDefaultIcon(KEY_INTERVALS_ICON, "icons/Intervals.png");
        putDefaultIcon(KEY_ARROW_ICON, "icons/Arrow_hvr.png");
        putDefaultIcon(KEY_ARROW_DISABLED_ICON, "icons/Arrow_ina.png");
        putDefaultIcon(KEY_SAVE_IMAGE_ICON, "icons/Save_Image_hvr.png");
        putDefaultIcon(KEY_SAVE_IMAGE_DISABLED_ICON, "icons/Save_Image_ina.png");
        putDefaultIcon(KEY_DIVIDER_TRACK_ICON, "icons/bar_gray.png");
        putDefaultIcon(KEY_DIVIDER_TRACK_VERTICAL_ICON, "icons/Bar_vertical_gray.png");

        putDefaultIcon(KEY_COUNT_VALUES_ICON, "icons/Count_Values_hvr.png");
        putDefaultIcon(KEY_COUNT_VALUES_DISABLED_ICON, "icons/Count_Values_ina.png");

        // The alpha of 180 makes the blue outline partly transparent over the cell background.
        if (!hasUIDefault(KEY_SELECTED_EDITABLE_CELL_BORDER)) {
            UIManager.put(KEY_SELECTED_EDITABLE_CELL_BORDER, BorderFactory.createLineBorder(new Color(66, 133, 244, 180), SELECTED_EDITABLE_CELL_BORDER_WIDTH));
        }

        // Unconditional puts: these three row and column colours always replace any existing
        // value.
        UIManager.put(KEY_TABLE_ROW_HEADER_COLOR, new Color(235, 225, 155));
        UIManager.put(KEY_TABLE_ROW_DATA_COLOR, new Color(248, 193, 185));
        UIManager.put(KEY_TABLE_COLUMN_MEASUREMENTID_COLOR, new Color(180, 220, 250));

        Configuration config = null;
        try {
            // The file is resolved against the process working directory, not the classpath. Both
            // failure types are only printed, and config stays null.
            config = new XMLConfiguration(new File("config.xml").toURI().toURL());
        } catch (ConfigurationException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Without a readable config file the built-in default colors apply.
        if (config == null) {
            config = new BaseConfiguration();
        }

        // Keys such as color-bar.lower-color[@red] name an attribute of an XML element in
        // commons-configuration syntax. When an attribute is absent, getInt returns the given
        // default, so a file holding only red="10" gives the colour (10, 145, 230, 255).
        UIManager.put(KEY_COLOR_BAR_LOWER_COLOR, new Color(config.getInt("color-bar.lower-color[@red]", 140),
                config.getInt("color-bar.lower-color[@green]", 145),
                config.getInt("color-bar.lower-color[@blue]", 230),
                config.getInt("color-bar.lower-color[@alpha]", 255)));
        UIManager.put(KEY_COLOR_BAR_UPPER_COLOR, new Color(config.getInt("color-bar.upper-color[@red]", 240),
                config.getInt("color-bar.upper-color[@green]", 130),
                config.getInt("color-bar.upper-color[@blue]", 115),
                config.getInt("color-bar.upper-color[@alpha]", 255)));
        UIManager.put(KEY_COLOR_BAR_CENTER_COLOR, new Color(config.getInt("color-bar.center-color[@red]", 200),
                config.getInt("color-bar.center-color[@green]", 200),
                config.getInt("color-bar.center-color[@blue]", 200),
                config.getInt("color-bar.center-color[@alpha]", 255)));
        UIManager.put(KEY_CHART_SELECTED_ITEM_COLOR, new Color(config.getInt("chart.selected-item-color[@red]", 0),
                config.getInt("chart.selected-item-color[@green]", 0),
                config.getInt("chart.selected-item-color[@blue]", 0),
                config.getInt("chart.selected-item-color[@alpha]", 255)));
        UIManager.put(KEY_CHART_ACTIVE_ITEM_COLOR, new Color(config.getInt("chart.active-item-color[@red]", 150),
                config.getInt("chart.active-item-color[@green]", 0),
                config.getInt("chart.active-item-color[@blue]", 0),
                config.getInt("chart.active-item-color[@alpha]", 255)));
        // The fill defaults to alpha 100 and the border below to alpha 200, so the selected area
        // is drawn fainter than its outline.
        UIManager.put(KEY_CHART_SELECTION_BOUNDS_FILL_COLOR, new Color(config.getInt("chart.selection-bounds-fill-color[@red]", 240),
                config.getInt("chart.selection-bounds-fill-color[@green]", 30),
                config.getInt("chart.selection-bounds-fill-color[@blue]", 220),
                config.getInt("chart.selection-bounds-fill-color[@alpha]", 100)));
        UIManager.put(KEY_CHART_SELECTION_BOUNDS_BORDER_COLOR, new Color(config.getInt("chart.selection-bounds-border-color[@red]", 240),
                config.getInt("chart.selection-bounds-border-color[@green]", 30),
                config.getInt("chart.selection-bounds-border-color[@blue]", 220),
                config.getInt("chart.selection-bounds-border-color[@alpha]", 200)));

        // Set last, so the early return at the top only triggers after a complete install.
        defaultsInstalled = true;
    }

    /**
     * Leaves an existing entry untouched, so an icon set before installDefaults is never replaced.
     */
    private static void putDefaultIcon(Object key, String path) {
        if (!hasUIDefault(key)) {
            UIManager.put(key, loadIcon(path));
        }
    }

    /**
     * Presence is judged only by a non-null value, so a key mapped explicitly to null counts as
     * absent.
     */
    private static boolean hasUIDefault(Object key) {
        return null != UIManager.get(key);
    }

    /**
     * The icon is built from whatever URL resourceUrl returns for the path.
     */
    private static Icon loadIcon(String path) {
        return new ImageIcon(resourceUrl(path));
    }

    /**
     * Uses this class's class loader, so paths are resolved from the classpath root.
     */
    private static URL resourceUrl(String path) {
        return FrameworkComponentUtilities.class.getClassLoader().getResource(path);
    }

    /**
     * Public counterpart of loadIcon for callers that need an Image, such as the custom cursors.
     */
    public static Image createImage(String path) {
        return Toolkit.getDefaultToolkit().getImage(resourceUrl(path));
    }

    /**
     * A new 5-pixel empty border on every side is returned on each call.
     */
    public static Border createDefaultButtonBorder() {
        return BorderFactory.createEmptyBorder(5, 5, 5, 5);
    }

    /**
     * All interceptor state is static, so only one window can be intercepted at a time. Each
     * showMouseInterceptor must be matched by hideMouseInterceptor before another window can be
     * covered.
     */
    private static boolean interceptorShown = false;
    private static MouseListener interceptorListener;
    private static Component glassPane;
    private static Cursor previousCursor;
    /**
     * Shared predefined cursor applied to the glass pane while the interceptor is shown.
     */
    private static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    /**
     * Takes the glass pane of the component itself when it is a RootPaneContainer, otherwise the
     * glass pane of its window. It then shows that pane with the interceptor listener and the wait
     * cursor.
     */
    public static void showMouseInterceptor(Component component) {

        // A second call while already shown does nothing, even for a component in a different
        // window.
        if (interceptorShown) {
            return;
        }

        hideMouseInterceptor();

        Window window = SwingUtilities.windowForComponent(component);

        if (component instanceof RootPaneContainer) {
            glassPane = ((RootPaneContainer) component).getGlassPane();
        } else if (window != null) {
            glassPane = ((RootPaneContainer) window).getGlassPane();
        }

        // Returns with interceptorShown still false, so a later call can try again.
        if (glassPane == null) {
            return;
        }

        // Created once and reused, so hideMouseInterceptor removes the same instance that was
        // added.
        if (interceptorListener == null) {
            interceptorListener = new MouseInterceptorListener();
        }
        glassPane.addMouseListener(interceptorListener);
        glassPane.setVisible(true);

        // The pane's own cursor is saved before the wait cursor replaces it, so
        // hideMouseInterceptor can restore it.
        previousCursor = glassPane.getCursor();
        glassPane.setCursor(waitCursor);

        interceptorShown = true;

    }

    /**
     * Reverses showMouseInterceptor: it restores the saved cursor, detaches the listener, hides
     * the pane and clears the static references. It does nothing when nothing is shown.
     */
    public static void hideMouseInterceptor() {

        if (!interceptorShown) {
            return;
        }

        // Clearing glassPane and previousCursor stops the static fields from holding on to a
        // closed window's components.
        if (glassPane != null) {
            glassPane.setCursor(previousCursor);
            glassPane.removeMouseListener(interceptorListener);
            glassPane.setVisible(false);
            previousCursor = null;
            glassPane = null;
        }

        interceptorShown = false;
    }

    /**
     * Reports whether the event carries the platform's menu-shortcut modifier. A null event gives
     * false.
     */
    public static boolean isShortcutModifier(InputEvent e) {
        if (e == null) {
            return false;
        }
        // Both values use the old-style InputEvent masks, so they can be compared bit by bit. For
        // example, a shortcut mask of CTRL_MASK (2) against Ctrl+Shift modifiers (2|1) gives 2, so
        // the result is true.
        int toolkitMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        int evenMask = e.getModifiers();
        if (0 < (toolkitMask & evenMask)) {
            return true;
        }
        return false;
    }

    /**
     * Binds Escape in the dialog's root pane to an EscapeKeyCloseAction for that dialog. A null
     * dialog fails in Validate.notNull before anything is bound.
     */
    public static void makeClosableWithEscapeKey(JDialog dialog) {
        Validate.notNull(dialog, "dialog is null");
        // The binding name is the class's toString plus ".Escape", so calling this twice replaces
        // the same input-map and action-map entries instead of adding new ones.
        String escKey = FrameworkComponentUtilities.class + ".Escape";
        final JRootPane rootPane = dialog.getRootPane();
        final InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The true argument makes the binding fire on key release. WHEN_IN_FOCUSED_WINDOW makes it
        // fire whichever component in the window has focus.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), escKey);
        rootPane.getActionMap().put(escKey, new EscapeKeyCloseAction(dialog));
    }

    /**
     * Same binding as the JDialog overload, applied to a frame's root pane.
     */
    public static void makeClosableWithEscapeKey(JFrame frame) {
        Validate.notNull(frame, "frame is null");
        String escKey = FrameworkComponentUtilities.class + ".Escape";
        final JRootPane rootPane = frame.getRootPane();
        final InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), escKey);
        rootPane.getActionMap().put(escKey, new EscapeKeyCloseAction(frame));
    }


    /**
     * A read-only, transparent HTML pane for a message: the pane's own font is used, and links
     * open in the desktop browser.
     */
    public static JEditorPane createHtmlMessage(String html) {
        JEditorPane messagePane = new JEditorPane();
        // The content type must be set before setText so that the text is parsed as HTML and not
        // shown as markup.
        messagePane.setContentType("text/html");
        // HONOR_DISPLAY_PROPERTIES makes the HTML use the component's font and foreground.
        // W3C_LENGTH_UNITS makes CSS lengths use W3C units.
        messagePane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        messagePane.putClientProperty(JEditorPane.W3C_LENGTH_UNITS, Boolean.TRUE);
        messagePane.addHyperlinkListener(new OpenBrowserHyperlinkListener());
        // The caller passes only body content; the html and body tags are added here.
        messagePane.setText("<html><body>" + html + "</body></html>");
        messagePane.setEditable(false);
        // Not opaque, so the background of the parent container shows through.
        messagePane.setOpaque(false);
        return messagePane;
    }

    /**
     * Measures with the font and render context currently set on g, so later changes to the font
     * change the result.
     */
    public static Rectangle2D getStringBounds(String str, Graphics2D g) {
        return g.getFont().getStringBounds(str, g.getFontRenderContext());
    }

    /**
     * Returns str unchanged when it fits in width. Otherwise it returns the widest form made of
     * the same number of leading and trailing characters around ELLIPSIS, or an empty string when
     * even the ellipsis alone does not fit.
     */
    public static String getOmittedString(String str, Graphics2D g, double width) {
        Rectangle2D bounds = getStringBounds(str, g);
        if (bounds.getWidth() <= width) {
            return str;
        }
        Rectangle2D boundsEllipsis = getStringBounds(ELLIPSIS, g);
        double widthEll = boundsEllipsis.getWidth();
        // When the width is exactly the ellipsis width, the ellipsis alone is returned.
        if (width < widthEll) {
            return "";
        } else if (width == widthEll) {
            return ELLIPSIS;
        } else {
            // Holds the last candidate that fitted. The first pass (i = 0) always yields just the
            // ellipsis, because width is already known to exceed the ellipsis width.
            String result = "";
            for (int i = 0, len = str.length(); i < len; i++) {
                // Keeps i characters from each end. For "abcdef" the candidates are "…", "a…f",
                // "ab…ef" and so on; if "abc…def" is too wide, "ab…ef" is returned.
                String cmpStr = str.substring(0, i) + ELLIPSIS + str.substring(len - i, len);
                if (width < getStringBounds(cmpStr, g).getWidth()) {
                    return result;
                }
                result = cmpStr;
            }
            return "";
        }
    }

    /**
     * Changes the font on g itself, so text drawn with g afterwards uses the reduced size. The
     * string height, not its width, is compared with the width argument.
     */
    public static void adjustFontSize(Graphics2D g, String str, double width) {
        boolean loop = true;
        // getSize returns the integer point size, so the countdown starts from a whole number even
        // when the font's size is fractional.
        float size = g.getFont().getSize();
        float prevSize = size;
        // Shrink the font one point at a time until it fits or no longer changes.
        while (loop) {
            // Each pass measures again with the font most recently derived on g.
            if (getStringBounds(str, g).getHeight() > width) {
                prevSize = size;
                size--;
                g.setFont(g.getFont().deriveFont(size));
                getStringBounds(str, g);
                // The check compares prevSize with the integer size of the derived font. When
                // deriving no longer changes that size, the loop ends.
                if (prevSize == g.getFont().getSize()) {
                    loop = false;
                }
            } else {
                loop = false;
            }
        }
    }

    /**
     * Both bars move 16 pixels per arrow click or wheel unit.
     */
    public static void updateScrollBarUnitIncrement(JScrollPane component) {
        component.getHorizontalScrollBar().setUnitIncrement(DEFAULT_UNIT_SIZE);
        component.getVerticalScrollBar().setUnitIncrement(DEFAULT_UNIT_SIZE);
    }


}
