/*
 * Shows up to three measurement lists as a Venn diagram and lets the user select regions by
 * clicking the canvas or ticking rows in a region table. Lists arrive by drag and drop or through
 * addMeasurementLists, which fill free slots of a three-slot VennModel. The model's change
 * callback rebuilds the selection inputs, the list cards, the table and the layout. A standard
 * layout is applied at once; in area-proportional mode a SwingWorker then computes a second
 * layout, and a request counter plus the selection revision drop stale results. Regions are bit
 * masks over the loaded lists, and painting, hit testing and tooltips all scale the same set areas
 * to the canvas.
 */
package jp.elvera.ui.analysis.windows;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventListener;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.framework.ui.dnd.DnDUtils;

/**
 * 3-set Venn diagram with interactive region selection.
 */
public final class VennDiagramPanel extends JPanel implements VennModelListener {
    private static final Logger LOGGER = Logger.getLogger(VennDiagramPanel.class.getName());
    /**
     * One colour per input index, meaning the bit position in a region mask, not the model slot;
     * cards, outlines and regionColor index it directly, so it covers at most three inputs.
     */
    private static final Color[] COLORS = {new Color(76, 155, 186), new Color(221, 155, 85), new Color(141, 121, 184)};

    /**
     * SAVE only suppresses the translucent "Calculating layout..." veil in paintComponent;
     * everything else paints the same in both modes.
     */
    public enum PaintMode {DISPLAY, SAVE}

    private final ISeriesManager seriesManager;
    /**
     * Holds the loaded inputs, the per-region counts, the selected masks and a revision number;
     * the canvas, table, status line and region name all read from it.
     */
    private final VennSelectionModel selection = new VennSelectionModel();
    /**
     * Maps input index to model slot, rebuilt by refreshInputs; with slots 0 and 2 filled it is
     * [0, 2], so the list in slot 2 is letter B, bit 1, and removing it clears slot 2.
     */
    private final List<Integer> slots = new ArrayList<>();
    /**
     * Index 0 starts a background area-proportional layout in requestLayout; index 1 keeps only
     * the synchronous standard layout.
     */
    private final JComboBox<String> displayMode = new JComboBox<>(new String[]{
        "Area proportional (approximate)", "Standard Venn"
    });
    private final JPanel listCards = new JPanel(new GridLayout(1, 0, 6, 4));
    private final JLabel status = new JLabel("Drop up to three Measurement Lists onto the diagram.");
    private final DiagramCanvas canvas = new DiagramCanvas();
    private final RegionTableModel regionTableModel = new RegionTableModel();
    private final JTable regionTable = new JTable(regionTableModel);
    private VennModel model;
    /**
     * Layout geometry in layout units: setShapes and shapes draw the point (0.5, 0.5) at the
     * canvas centre and one unit as scale pixels. applyLayout replaces it together with setAreas.
     */
    private VennLayoutEngine.Circle[] circles = new VennLayoutEngine.Circle[0];
    private Area[] setAreas = new Area[0];
    /**
     * Taken from the last applied layout; when true the status line adds "Zero-count regions
     * omitted".
     */
    private boolean adjustedGeometry;
    private SwingWorker<VennDiagramGeometry.Layout, Void> layoutWorker;
    /**
     * Incremented by every requestLayout; a worker whose captured value no longer matches knows a
     * newer request exists and discards its result.
     */
    private long layoutRequest;
    /**
     * True while a background layout is running; the canvas then ignores clicks and popup triggers
     * and paints a veil, because the geometry is about to change.
     */
    private boolean layoutPending, saveMode;

    public VennDiagramPanel() {
        // Uses the platform's series manager; the package-private constructor accepts any manager,
        // including null.
        this(SubioPlatform.getInstance().getSeriesManager());
    }

    /**
     * With a null manager the panel still works, but readLists refuses every drop, updateStatus
     * omits the outside count and no selection listener is registered.
     */
    VennDiagramPanel(ISeriesManager manager) {
        super(new BorderLayout(5, 5));
        this.seriesManager = manager;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setPreferredSize(new Dimension(760, 540));

        JPanel north = new JPanel(new BorderLayout());
        JPanel modeRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        modeRow.add(new JLabel("Display:"));
        modeRow.add(displayMode);
        JLabel approximation = new JLabel("Region counts are exact; areas are approximate.");
        approximation.setForeground(Color.DARK_GRAY);
        modeRow.add(approximation);
        north.add(modeRow, BorderLayout.NORTH);
        north.add(listCards, BorderLayout.SOUTH);
        add(north, BorderLayout.NORTH);

        canvas.setPreferredSize(new Dimension(600, 350));
        canvas.setBackground(Color.WHITE);
        canvas.setOpaque(true);
        canvas.setToolTipText("Click regions to select or deselect; right-click to remove a List.");
        add(canvas, BorderLayout.CENTER);

        JPanel south = new JPanel(new BorderLayout(4, 4));
        JPanel statusRow = new JPanel(new BorderLayout(5, 0));
        statusRow.add(status, BorderLayout.CENTER);
        JToggleButton showRegions = new JToggleButton("Regions");
        statusRow.add(showRegions, BorderLayout.EAST);
        south.add(statusRow, BorderLayout.NORTH);
        regionTable.setRowSelectionAllowed(false);
        regionTable.setFillsViewportHeight(true);
        regionTable.getColumnModel().getColumn(0).setMaxWidth(65);
        regionTable.getColumnModel().getColumn(2).setMaxWidth(100);
        JScrollPane tableScroll = new JScrollPane(regionTable);
        tableScroll.setPreferredSize(new Dimension(600, 150));
        // The region table starts hidden; the toggle shows it and revalidate lets the layout give
        // it space.
        tableScroll.setVisible(false);
        showRegions.addActionListener(e -> {
            tableScroll.setVisible(showRegions.isSelected());
            revalidate();
        });
        south.add(tableScroll, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);

        // One handler is shared by the panel, the canvas and the card row, and refreshInputs sets
        // it on each card too, so a drop on any of them is handled the same way.
        TransferHandler transfer = new MeasurementListTransferHandler();
        setTransferHandler(transfer);
        canvas.setTransferHandler(transfer);
        listCards.setTransferHandler(transfer);
        displayMode.addActionListener(e -> requestLayout());
        // Installing the empty model runs refreshInputs, which builds the placeholder card, an
        // empty layout and the initial status.
        setModel(new VennModel(3));

        // Clear the diagram whenever the selected element changes.
        if (manager != null) {
            // The manager holds the panel only weakly, so a discarded panel can be collected.
            WeakReference<VennDiagramPanel> owner = new WeakReference<>(this);
            manager.addPropertyChangeListener("selectedElement", event -> {
                // Only the weak reference is captured; referring to this panel directly would keep
                // it reachable from the manager.
                VennDiagramPanel panel = owner.get();
                if (panel == null) return;
                // Property events may come from any thread, while reset ends in Swing updates, so
                // off-EDT calls are posted to the EDT.
                if (SwingUtilities.isEventDispatchThread()) panel.reset();
                else SwingUtilities.invokeLater(panel::reset);
            });
        }
    }

    /**
     * Accepts only models whose dataArray has exactly three entries, since slots 0 to 2 are
     * addressed directly. The listener is moved from the old model to the new one so only the
     * current model drives the panel.
     */
    public void setModel(VennModel value) {
        if (value == null || value.dataArray.length != 3) {
            throw new IllegalArgumentException("A three-slot Venn model is required");
        }
        if (model != null) model.removeVennModelListener(this);
        model = value;
        model.addVennModelListener(this);
        refreshInputs();
    }

    public VennModel getModel() {return model;}

    /**
     * The changed index is ignored; any slot change rebuilds all inputs, because removing one list
     * shifts the letters and bits of those after it.
     */
    @Override public void fireModelDataChanged(int index) {
        // Refresh on the EDT.
        if (SwingUtilities.isEventDispatchThread()) refreshInputs();
        else SwingUtilities.invokeLater(this::refreshInputs);
    }

    /**
     * Walks the slots in order and skips empty ones, so inputs are packed: input i is letter i and
     * bit i whatever slot it came from. Measurement IDs go into a LinkedHashSet, so duplicates
     * collapse and order is kept. Inputs are handed to the selection before the cards, table,
     * listeners and layout read from it.
     */
    private void refreshInputs() {
        List<VennSelectionModel.Input> inputs = new ArrayList<>();
        slots.clear();
        for (int slot = 0; slot < 3; slot++) {
            // Assumes every non-null model entry is an IMeasurementList; anything else fails this
            // cast.
            IMeasurementList list = (IMeasurementList) model.getData(slot);
            if (list == null) continue;
            Set<String> ids = new LinkedHashSet<>();
            list.forEach(measurement -> ids.add(measurement.getID()));
            inputs.add(new VennSelectionModel.Input(list.getID(), list.getName(), ids));
            slots.add(slot);
        }
        selection.setInputs(inputs);
        listCards.removeAll();
        for (int i = 0; i < inputs.size(); i++) {
            final int index = i;
            VennSelectionModel.Input input = inputs.get(i);
            JButton card = new JButton(letter(i) + ": " + shorten(input.name) + "  (" + input.measurements.size() + ")");
            card.setForeground(COLORS[i].darker());
            card.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(COLORS[i]),
                    BorderFactory.createEmptyBorder(6, 9, 6, 9)));
            card.setToolTipText("List " + letter(i) + ": " + input.name + ". Right-click to remove from diagram.");
            card.setTransferHandler(getTransferHandler());
            card.addMouseListener(new MouseAdapter() {
                @Override public void mousePressed(MouseEvent e) {popup(e);}
                @Override public void mouseReleased(MouseEvent e) {popup(e);}
                // Depending on the platform, the popup trigger fires on press or on release, so
                // both are checked. The mask 1 << index makes the menu offer only this card's
                // list.
                private void popup(MouseEvent e) {if (e.isPopupTrigger()) showRemovalMenu(card, e.getPoint(), 1 << index);}
            });
            listCards.add(card);
        }
        if (inputs.isEmpty()) listCards.add(new JLabel("Drop Measurement Lists here (maximum 3)."));
        regionTableModel.fireTableDataChanged();
        notifySelectionChanged();
        // Must come after selection.setInputs, because requestLayout reads the input count and
        // region counts from the selection.
        requestLayout();
        revalidate();
    }

    /**
     * All or nothing: a null list or null ID rejects the whole batch, and if loaded plus new
     * distinct IDs exceed three nothing is added. IDs already loaded or repeated in the batch are
     * skipped. Example: two lists loaded and two new ones dropped gives four IDs, so the limit
     * message is shown and false returned. Each addition goes to the lowest empty slot. The result
     * is true only if something new was written.
     */
    boolean addMeasurementLists(List<IMeasurementList> values) {
        List<IMeasurementList> additions = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>(getSelectedMeasurementList());
        for (IMeasurementList value : values) {
            if (value == null || value.getID() == null) return false;
            if (ids.add(value.getID())) additions.add(value);
        }
        if (ids.size() > 3) {
            status.setText("Maximum 3 Lists. Right-click a List to remove it first.");
            return false;
        }
        for (IMeasurementList value : additions) {
            for (int slot = 0; slot < 3; slot++) {
                if (model.getData(slot) == null) {
                    model.setData(value, slot);
                    break;
                }
            }
        }
        return !additions.isEmpty();
    }

    /**
     * Runs on the EDT. The counter is bumped and any earlier worker cancelled before the standard
     * layout is applied synchronously, so the canvas never shows stale circles. In
     * area-proportional mode with inputs, a worker recomputes the layout with the standard flag
     * off and applies it only if still current.
     */
    private void requestLayout() {
        final long request = ++layoutRequest;
        if (layoutWorker != null) layoutWorker.cancel(true);
        final int count = selection.getInputs().size();
        // The count and counts are read here on the EDT and captured, so the background
        // computation never touches the selection.
        final int[] counts = selection.getCounts();
        // The standard layout is applied synchronously first.
        applyLayout(VennDiagramGeometry.layout(count, counts, true));
        layoutPending = false;
        if (count == 0 || displayMode.getSelectedIndex() == 1) {
            updateStatus();
            canvas.repaint();
            return;
        }
        // Captured so that a result computed for an older selection is not shown even if no new
        // layout request was made.
        final long revision = selection.getRevision();
        layoutPending = true;
        status.setText("Calculating area-proportional layout...");
        canvas.repaint();
        layoutWorker = new SwingWorker<>() {
            @Override protected VennDiagramGeometry.Layout doInBackground() {
                return VennDiagramGeometry.layout(count, counts, false);
            }
            @Override protected void done() {
                // done runs on the EDT. A stale result returns early without clearing
                // layoutPending; the newer request has already set that flag itself.
                if (request != layoutRequest || revision != selection.getRevision()) return;
                layoutPending = false;
                try {
                    // get does not block here because done runs only after the computation has
                    // finished.
                    applyLayout(get());
                    updateStatus();
                } catch (CancellationException e) {
                    updateStatus();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that get cleared; layoutPending is already
                    // false, so the canvas is usable again.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    LOGGER.log(Level.WARNING, "Venn layout failed; using standard layout", e.getCause());
                    // The standard layout applied synchronously stays in place as the fallback.
                    status.setText("Area layout unavailable. Standard layout shown; region counts remain exact.");
                }
                canvas.repaint();
            }
        };
        layoutWorker.execute();
    }

    private void applyLayout(VennDiagramGeometry.Layout layout) {
        // All three fields come from one layout object, so circles, areas and the adjusted flag
        // always describe the same geometry.
        circles = layout.circles;
        setAreas = layout.sets;
        adjustedGeometry = layout.adjusted;
    }

    /**
     * The outside count is the size of the current series' "All Measurements" list minus the union
     * count, floored at zero: 1000 in all and 640 in the union gives 360.
     */
    private void updateStatus() {
        if (selection.getInputs().isEmpty()) {
            status.setText("Drop up to three Measurement Lists onto the diagram.");
            return;
        }
        String text = selection.getSelectedMasks().size() + " regions / "
                + selection.getSelectedMeasurements().size() + " selected Measurements";
        ISeries series = seriesManager == null ? null : seriesManager.getSelectedElement();
        IMeasurementList all = series == null ? null : series.getMeasurementList("All Measurements");
        if (all != null) text += "   |   Outside all Lists: "
                + Math.max(0, all.size() - selection.getUnionCount());
        if (adjustedGeometry) text += "   |   Zero-count regions omitted.";
        status.setText(text);
    }

    private void toggleRegion(int mask) {
        // The current revision is passed with the mask; only when the selection reports a change
        // are the status, table, canvas and listeners refreshed.
        if (selection.toggle(mask, selection.getRevision())) {
            updateStatus();
            regionTableModel.fireTableDataChanged();
            canvas.repaint();
            notifySelectionChanged();
        }
    }

    /**
     * Adds one removal item per bit set in the mask, so right-clicking inside A ∩ B offers both A
     * and B. Mask 0 (empty space or a zero-count region) shows nothing. Each item clears the slot
     * found through slots, and the model callback rebuilds the panel.
     */
    private void showRemovalMenu(JComponent target, Point point, int mask) {
        if (mask == 0) return;
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < slots.size(); i++) {
            if ((mask & (1 << i)) == 0) continue;
            final int slot = slots.get(i);
            VennSelectionModel.Input input = selection.getInputs().get(i);
            JMenuItem remove = new JMenuItem("Remove " + letter(i) + ": " + shorten(input.name));
            remove.addActionListener(e -> model.setData(null, slot));
            menu.add(remove);
        }
        menu.show(target, point.x, point.y);
    }

    /**
     * Returns whatever the selection reports as its selected measurements; it reflects region
     * clicks, not the loaded lists.
     */
    public Set<String> getSelectedDataSet() {return selection.getSelectedMeasurements();}
    /**
     * Returns a label for the selected regions. Two-set diagrams list each
     * selected region. Otherwise "Union", "Shared by at least ..." and
     * "Unique to one list" are used when all of their regions are selected,
     * followed by "Intersection" and the remaining single regions.
     */
    public String getSelectedRegionName() {
        int count = selection.getInputs().size();
        Set<Integer> remaining = new LinkedHashSet<>(selection.getSelectedMasks());
        if (remaining.isEmpty()) return "";
        List<String> names = new ArrayList<>();
        if (count == 2) {
            for (int mask = 1; mask < (1 << count); mask++) {
                if (remaining.contains(mask)) names.add(regionName(mask));
            }
            return String.join(" + ", names);
        }
        // For three inputs, full is 7 and the only group size tried is 2. Selected {3, 5, 6, 7}
        // gives "Shared by at least 2 of 3 lists"; selected {1, 2, 4, 7} gives "Unique to one list
        // + Intersection". Masks range from 1 to full, so a set of full entries holds every
        // region.
        int full = (1 << count) - 1;
        if (remaining.size() == full) return "Union";
        for (int minimum = 2; minimum < count; minimum++) {
            Set<Integer> group = new LinkedHashSet<>();
            for (int mask = 1; mask < (1 << count); mask++) {
                if (Integer.bitCount(mask) >= minimum) group.add(mask);
            }
            consumeRegionGroup(names, remaining, group, "Shared by at least " + minimum + " of " + count + " lists");
        }
        if (count > 1) {
            Set<Integer> group = new LinkedHashSet<>();
            for (int i = 0; i < count; i++) group.add(1 << i);
            consumeRegionGroup(names, remaining, group, "Unique to one list");
        }
        // Named "Intersection" only if no earlier group consumed the all-lists region.
        if (remaining.remove(full)) names.add("Intersection");
        for (int mask = 1; mask < (1 << count); mask++) {
            if (remaining.contains(mask)) names.add(regionName(mask));
        }
        return String.join(" + ", names);
    }

    /** Adds the group name only when every region of the group is selected,
     * and removes those regions so they are not named again. */
    private static void consumeRegionGroup(List<String> names, Set<Integer> remaining,
                                           Set<Integer> group, String name) {
        if (remaining.containsAll(group)) {
            names.add(name);
            remaining.removeAll(group);
        }
    }

    /**
     * Returns the IDs of the loaded lists in input order, not the selected regions;
     * addMeasurementLists and readLists start from it to apply the three-list limit.
     */
    public Set<String> getSelectedMeasurementList() {
        Set<String> result = new LinkedHashSet<>();
        selection.getInputs().forEach(input -> result.add(input.id));
        return result;
    }

    /**
     * Only the model is cleared; the panel empties itself through the model callback.
     */
    public void reset() {model.clearAllData();}
    public void setPaintMode(PaintMode mode) {saveMode = mode == PaintMode.SAVE;}

    public void addVennDiagramSelectionListener(VennDiagramSelectionListener value) {
        listenerList.add(VennDiagramSelectionListener.class, value);
    }

    public void removeVennDiagramSelectionListener(VennDiagramSelectionListener value) {
        listenerList.remove(VennDiagramSelectionListener.class, value);
    }

    private void notifySelectionChanged() {
        for (VennDiagramSelectionListener listener : getListeners(VennDiagramSelectionListener.class)) {
            listener.fireSelectionChanged();
        }
    }

    @Override public <T extends EventListener> T[] getListeners(Class<T> type) {
        return listenerList.getListeners(type);
    }

    /**
     * Maps input index 0, 1, 2 to "A", "B", "C".
     */
    private static String letter(int index) {return String.valueOf((char) ('A' + index));}
    private static String shorten(String text) {
        // Anything over 28 characters becomes its first 27 plus an ellipsis, 28 characters in
        // total.
        return text.length() > 28 ? text.substring(0, 27) + "…" : text;
    }

    /**
     * Uses slots.size() as the input count, so every loaded list appears on one side: with three
     * inputs, mask 5 reads "A ∩ C (excluding B)", and mask 7 has no excluding part.
     */
    private String regionName(int mask) {
        List<String> included = new ArrayList<>();
        List<String> excluded = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            ((mask & (1 << i)) != 0 ? included : excluded).add(letter(i));
        }
        return String.join(" \u2229 ", included)
                + (excluded.isEmpty() ? "" : " (excluding " + String.join(", ", excluded) + ")");
    }

    /**
     * Row r shows mask r + 1, so the row count is 2^n - 1: seven rows for three lists, three for
     * two, none for none. Only the checkbox column is editable.
     */
    private final class RegionTableModel extends AbstractTableModel {
        @Override public int getRowCount() {return (1 << selection.getInputs().size()) - 1;}
        @Override public int getColumnCount() {return 3;}
        @Override public String getColumnName(int col) {
            return new String[]{"Select", "Region", "Count"}[col];
        }
        @Override public Class<?> getColumnClass(int col) {
            return col == 0 ? Boolean.class : col == 2 ? Integer.class : String.class;
        }
        @Override public boolean isCellEditable(int row, int col) {return col == 0;}
        @Override public Object getValueAt(int row, int col) {
            int mask = row + 1;
            return col == 0 ? selection.getSelectedMasks().contains(mask)
                    : col == 1 ? regionName(mask) : selection.getCount(mask);
        }
        @Override public void setValueAt(Object value, int row, int col) {
            // Selection toggles flip state, so toggleRegion is called only when the new checkbox
            // value differs from the current selection.
            if (col == 0 && value instanceof Boolean shouldSelect
                    && shouldSelect != selection.getSelectedMasks().contains(row + 1)) {
                toggleRegion(row + 1);
            }
        }
    }

    private final class MeasurementListTransferHandler extends TransferHandler {
        /**
         * Returns null on any invalid path, so a partly valid drop is refused. It accepts one to
         * three tree paths, each ending in a measurement-list node of the currently selected
         * series whose list belongs to that series. Any exception while reading the transfer
         * counts as an invalid drop and is logged at FINE.
         */
        private List<IMeasurementList> readLists(Transferable transfer) {
            if (seriesManager == null
                    || !transfer.isDataFlavorSupported(DnDUtils.TREE_PATH_ARRAY_FLAVOR)) return null;
            ISeries series = seriesManager.getSelectedElement();
            if (series == null) return null;
            try {
                Object data = transfer.getTransferData(DnDUtils.TREE_PATH_ARRAY_FLAVOR);
                if (!(data instanceof TreePath[] paths) || paths.length == 0 || paths.length > 3) return null;
                List<IMeasurementList> result = new ArrayList<>();
                Set<String> ids = new LinkedHashSet<>(getSelectedMeasurementList());
                for (TreePath path : paths) {
                    if (path == null || !(path.getLastPathComponent() instanceof SeriesItemTreeNode)) return null;
                    SeriesItemTreeNode node = (SeriesItemTreeNode) path.getLastPathComponent();
                    if (!node.isKindOfMeasurementList()) return null;
                    IMeasurementList list = series.getMeasurementList(node.getID());
                    if (list == null || list.getSeries() == null
                            || !series.getID().equals(list.getSeries().getID())) return null;
                    ids.add(list.getID());
                    result.add(list);
                }
                // Loaded IDs are counted with the dropped ones, so two loaded lists plus two new
                // ones give four and refuse the drop before importData.
                return ids.size() <= 3 ? result : null;
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "Invalid Measurement List drop", e);
                return null;
            }
        }
        /**
         * Only COPY drops are accepted, and the drop action is forced to COPY; the drop location
         * is hidden because the target is the whole component.
         */
        @Override public boolean canImport(TransferSupport support) {
            if (readLists(support.getTransferable()) == null) return false;
            if (support.isDrop()) {
                if ((support.getSourceDropActions() & COPY) == 0) return false;
                support.setDropAction(COPY);
                support.setShowDropLocation(false);
            }
            return true;
        }
        @Override public boolean importData(TransferSupport support) {
            // The transfer is read again at import time, and addMeasurementLists repeats the limit
            // check against the current lists.
            List<IMeasurementList> values = readLists(support.getTransferable());
            return values != null && addMeasurementLists(values);
        }
    }

    private final class DiagramCanvas extends JPanel {
        DiagramCanvas() {
            addMouseListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent e) {
                    // Clicks while a layout is pending are ignored, because the regions under the
                    // cursor are about to move.
                    if (SwingUtilities.isLeftMouseButton(e) && !layoutPending) toggleRegion(maskAt(e.getPoint()));
                }
                @Override public void mousePressed(MouseEvent e) {popup(e);}
                @Override public void mouseReleased(MouseEvent e) {popup(e);}
                private void popup(MouseEvent e) {
                    if (e.isPopupTrigger() && !layoutPending) {
                        showRemovalMenu(DiagramCanvas.this, e.getPoint(), maskAt(e.getPoint()));
                    }
                }
            });
        }

        Ellipse2D[] shapes() {
            // The scale is the smaller of the width minus both label gutters and a 28-pixel
            // margin, and the height minus 44, at least 1. Width 800 gives a 160 gutter and 452;
            // height 400 gives 356, so one layout unit is 356 pixels.
            double scale = Math.max(1, Math.min(getWidth() - 2 * labelGutter() - 28, getHeight() - 44));
            Ellipse2D[] result = new Ellipse2D[circles.length];
            for (int i = 0; i < circles.length; i++) {
                VennLayoutEngine.Circle c = circles[i];
                // Layout x maps to getWidth()/2 + (x - 0.5) * scale, the same mapping setShapes
                // uses, so these guide circles match the drawn areas; they serve only for label
                // placement.
                result[i] = new Ellipse2D.Double(getWidth() / 2.0 + (c.x - 0.5 - c.radius) * scale,
                        getHeight() / 2.0 + (c.y - 0.5 - c.radius) * scale, c.radius * 2 * scale, c.radius * 2 * scale);
            }
            return result;
        }

        Area[] setShapes() {
            // Recomputed on every call from the current size, so painting and hit testing follow
            // resizing without caching.
            double scale = Math.max(1, Math.min(getWidth() - 2 * labelGutter() - 28, getHeight() - 44));
            AffineTransform transform = new AffineTransform();
            transform.translate(getWidth() / 2.0 - 0.5 * scale, getHeight() / 2.0 - 0.5 * scale);
            transform.scale(scale, scale);
            Area[] result = new Area[setAreas.length];
            for (int i = 0; i < result.length; i++) result[i] = setAreas[i].createTransformedArea(transform);
            return result;
        }

        /**
         * Bit i is set for each set area containing the point. A point in a zero-count region
         * gives 0, so such regions cannot be clicked, offered for removal or described in a
         * tooltip.
         */
        int maskAt(Point2D point) {
            int mask = 0;
            Area[] shapes = setShapes();
            for (int i = 0; i < shapes.length; i++) if (shapes[i].contains(point)) mask |= 1 << i;
            return selection.getCount(mask) == 0 ? 0 : mask;
        }

        @Override public String getToolTipText(MouseEvent event) {
            int mask = maskAt(event.getPoint());
            return mask == 0 ? "Drop a Measurement List here (maximum 3)."
                    : regionName(mask) + ": " + selection.getCount(mask) + " Measurements";
        }

        /**
         * Regions with a non-zero count are filled first, selected ones in dark teal with an
         * outline. Then each non-empty set outline, then the list labels, and last the veil while
         * a layout is pending, unless in save mode. The Graphics copy is disposed in finally, even
         * after the early return for an empty diagram.
         */
        @Override protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Graphics2D g = (Graphics2D) graphics.create();
            try {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (circles.length == 0) {
                    g.setColor(Color.GRAY);
                    drawCentered(g, "Drop up to three Measurement Lists here", getWidth() / 2.0, getHeight() / 2.0);
                    return;
                }
                Area[] shapes = setShapes();
                Ellipse2D[] guideCircles = shapes();
                for (int mask = 1; mask < (1 << shapes.length); mask++) {
                    if (selection.getCount(mask) == 0) continue;
                    Area area = regionArea(mask, shapes);
                    boolean selected = selection.getSelectedMasks().contains(mask);
                    g.setColor(selected ? new Color(25, 109, 124) : regionColor(mask));
                    g.fill(area);
                    if (selected) {
                        g.setColor(new Color(16, 72, 88));
                        g.setStroke(new BasicStroke(2f));
                        g.draw(area);
                    }
                    if (!area.isEmpty()) {
                        Point2D point = labelPoint(area, guideCircles);
                        // No grid point fell inside a thin region, so only its count label is
                        // skipped; the fill has already been drawn.
                        if (point == null) continue;
                        g.setColor(selected ? Color.WHITE : new Color(32, 59, 75));
                        drawCentered(g, String.valueOf(selection.getCount(mask)), point.getX(), point.getY());
                    }
                }
                g.setStroke(new BasicStroke(1.5f));
                for (int i = 0; i < shapes.length; i++) {
                    if (shapes[i].isEmpty()) continue;
                    g.setColor(COLORS[i]);
                    g.draw(shapes[i]);
                }
                drawListLabels(g, shapes);
                if (layoutPending && !saveMode) {
                    g.setColor(new Color(255, 255, 255, 180));
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(Color.DARK_GRAY);
                    drawCentered(g, "Calculating layout...", getWidth() / 2.0, getHeight() / 2.0);
                }
            } finally {
                g.dispose();
            }
        }

        /**
         * A quarter of the width clamped to 95..160 pixels: width 500 gives 125, width 300 gives
         * 95.
         */
        private int labelGutter() {return Math.min(160, Math.max(95, getWidth() / 4));}

        /** Draws the List labels in gutters left and right of the diagram, each
         * connected to the nearest boundary point of its set. */
        private void drawListLabels(Graphics2D g, Area[] shapes) {
            // Sets are split around the mean of their bounding-box centres and sorted top to
            // bottom, so each label sits on the side nearer its set.
            List<Integer> left = new ArrayList<>(), right = new ArrayList<>();
            double centerX = 0;
            for (Area shape : shapes) centerX += shape.getBounds2D().getCenterX();
            centerX /= shapes.length;
            for (int i = 0; i < shapes.length; i++) {
                if (shapes[i].isEmpty()) continue;
                (shapes[i].getBounds2D().getCenterX() < centerX ? left : right).add(i);
            }
            Comparator<Integer> order = Comparator.comparingDouble(
                    i -> shapes[i].getBounds2D().getCenterY());
            left.sort(order);
            right.sort(order);
            drawLabelColumn(g, shapes, left, true);
            drawLabelColumn(g, shapes, right, false);
        }

        /**
         * Row r of n is centred at height * (r + 1) / (n + 1): two labels in a 400-pixel canvas
         * sit at about 133 and 267. A leader line runs from the nearest boundary point of the set
         * to the inner edge of the gutter.
         */
        private void drawLabelColumn(Graphics2D g, Area[] shapes, List<Integer> indexes, boolean left) {
            int width = labelGutter() - 14;
            FontMetrics fm = g.getFontMetrics();
            for (int row = 0; row < indexes.size(); row++) {
                int i = indexes.get(row);
                VennSelectionModel.Input input = selection.getInputs().get(i);
                List<String> lines = wrapLabel(letter(i) + ": " + input.name + " ("
                        + input.measurements.size() + ")", fm, width);
                double centerY = getHeight() * (row + 1d) / (indexes.size() + 1d);
                double textX = left ? 8 : getWidth() - labelGutter() + 6;
                double anchorX = left ? labelGutter() - 3 : getWidth() - labelGutter() + 3;
                Point2D edge = nearestBoundary(shapes[i], anchorX, centerY);
                double edgeX = edge.getX(), edgeY = edge.getY();
                g.setColor(COLORS[i]);
                g.setStroke(new BasicStroke(1f));
                g.draw(new Line2D.Double(edgeX, edgeY, anchorX, centerY));
                g.fill(new Ellipse2D.Double(edgeX - 2, edgeY - 2, 4, 4));
                g.setColor(COLORS[i].darker());
                // Puts the first baseline so the whole wrapped block is centred vertically on
                // centerY.
                double baseline = centerY - lines.size() * fm.getHeight() / 2.0 + fm.getAscent();
                for (String line : lines) {
                    g.drawString(line, (float) textX, (float) baseline);
                    baseline += fm.getHeight();
                }
            }
        }
    }

    /** Wrap by Unicode code point only when a single word exceeds the gutter. */
    static List<String> wrapLabel(String text, FontMetrics metrics, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.replaceAll("[\\r\\n\\t]+", " ").split(" +")) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (metrics.stringWidth(candidate) <= width) {
                current.setLength(0);
                current.append(candidate);
                continue;
            }
            if (!current.isEmpty()) {
                lines.add(current.toString());
                current.setLength(0);
            }
            int offset = 0;
            while (offset < word.length()) {
                int end = offset;
                while (end < word.length()) {
                    int next = end + Character.charCount(word.codePointAt(end));
                    // Each piece takes at least one code point even if that alone is wider than
                    // the gutter, so the loop always advances.
                    if (end > offset && metrics.stringWidth(word.substring(offset, next)) > width) break;
                    end = next;
                }
                String part = word.substring(offset, end);
                offset = end;
                if (offset < word.length()) lines.add(part);
                else current.append(part);
            }
        }
        if (!current.isEmpty()) lines.add(current.toString());
        return lines;
    }

    /** Area of the region for the given set mask. */
    static Area regionArea(int mask, Shape[] shapes) {return VennDiagramGeometry.region(mask, shapes);}

    /** Closest point on the flattened boundary of the shape. */
    private static Point2D nearestBoundary(Area shape, double x, double y) {
        // The flatness of 0.5 turns curves into line segments. The point is projected onto each
        // segment, clamped to its ends, and the closest projection kept; for segment (0,0) to
        // (10,0) and point (4,3) the ratio is 0.4 and the result (4,0). An empty path leaves
        // (0,0).
        PathIterator path = shape.getPathIterator(null, 0.5);
        double[] point = new double[6], start = new double[2], previous = new double[2];
        double best = Double.POSITIVE_INFINITY;
        Point2D result = new Point2D.Double();
        while (!path.isDone()) {
            int type = path.currentSegment(point);
            if (type == PathIterator.SEG_MOVETO) {
                previous[0] = start[0] = point[0];
                previous[1] = start[1] = point[1];
            } else {
                // SEG_CLOSE carries no coordinates, so the closing segment runs back to the
                // subpath start saved at the last SEG_MOVETO.
                double nextX = type == PathIterator.SEG_CLOSE ? start[0] : point[0];
                double nextY = type == PathIterator.SEG_CLOSE ? start[1] : point[1];
                double dx = nextX - previous[0], dy = nextY - previous[1];
                double length = dx * dx + dy * dy;
                double ratio = length == 0 ? 0 : Math.max(0, Math.min(1,
                        ((x - previous[0]) * dx + (y - previous[1]) * dy) / length));
                double px = previous[0] + ratio * dx, py = previous[1] + ratio * dy;
                double distance = Point2D.distanceSq(x, y, px, py);
                if (distance < best) {
                    best = distance;
                    result.setLocation(px, py);
                }
                previous[0] = nextX;
                previous[1] = nextY;
            }
            path.next();
        }
        return result;
    }

    /**
     * Averages the colours of the member sets, then blends halfway to white; mask 1 gives (165,
     * 205, 220). Callers pass only non-zero masks, since count is the divisor.
     */
    private static Color regionColor(int mask) {
        int r = 0, g = 0, b = 0, count = 0;
        for (int i = 0; i < 3; i++) if ((mask & (1 << i)) != 0) {
            r += COLORS[i].getRed(); g += COLORS[i].getGreen(); b += COLORS[i].getBlue(); count++;
        }
        return new Color((r / count + 255) / 2, (g / count + 255) / 2, (b / count + 255) / 2);
    }

    /**
     * Samples a 25 by 25 grid over the region's bounds. For each point inside the region,
     * clearance is its distance to the nearest guide-circle outline, and the point with the most
     * clearance wins. Returns null when no grid point lies inside the region.
     */
    private static Point2D labelPoint(Area area, Ellipse2D[] circles) {
        Rectangle2D bounds = area.getBounds2D();
        Point2D best = null;
        double bestClearance = -1;
        for (int x = 0; x <= 24; x++) for (int y = 0; y <= 24; y++) {
            double px = bounds.getMinX() + bounds.getWidth() * x / 24.0;
            double py = bounds.getMinY() + bounds.getHeight() * y / 24.0;
            if (area.contains(px, py)) {
                double clearance = Double.POSITIVE_INFINITY;
                for (Ellipse2D circle : circles) {
                    double distance = Point2D.distance(px, py, circle.getCenterX(), circle.getCenterY());
                    clearance = Math.min(clearance, Math.abs(distance - circle.getWidth() / 2.0));
                }
                if (clearance > bestClearance) {
                    bestClearance = clearance;
                    best = new Point2D.Double(px, py);
                }
            }
        }
        return best;
    }

    private static void drawCentered(Graphics2D g, String text, double x, double y) {
        FontMetrics fm = g.getFontMetrics();
        // The x offset centres the text width on x; the baseline is shifted by half of ascent
        // minus descent, so the glyphs sit vertically centred on y.
        g.drawString(text, (float) (x - fm.stringWidth(text) / 2.0),
                (float) (y + (fm.getAscent() - fm.getDescent()) / 2.0));
    }
}
