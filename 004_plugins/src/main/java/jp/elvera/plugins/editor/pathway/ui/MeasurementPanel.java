/*
 * Side panel for browsing measurements. Its top part stacks a search toolbar that carries the add
 * and remove actions from the editor, a single-selection table in a scroll pane, and a count
 * label. A collapsible column-selection pane sits on the east side. The helper listeners
 * (PatternSelector, TableLoadTrigger, RowSelectionHandler, SelectionSyncListener) are given the
 * panel itself and work on its package-visible fields. setSeries passes the series on to the
 * column panel. setSelectionModel moves the synchronising listener to the new model and resets the
 * count label.
 */
package jp.elvera.plugins.editor.pathway.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.ui.component.UnEditableTableModel;

/**
 * Measurement表示パネル．
 *
 */
final class MeasurementPanel extends JComponent {
    /** Pathway Viewer Measurement Panelのlogger．*/
    static final Logger log = Logger.getLogger(MeasurementPanel.class.getName());

    /** パネルの幅．*/
    private static final int PREFERRED_WIDTH = 200;

    /** Measurement ID列の名前．*/
    private static final String MEASUREMENT_ID_HEADER = "Measurement ID";

    private static final String EMPTY_SEPARATOR = " ";

    /**
     * Value of selectedRow while no table row is highlighted.
     */
    private static final int NO_ROW = -1;

    /**
     * Groups thousands for the count label; in an English locale 1234567 is shown as "1,234,567".
     */
    static final NumberFormat countFormat = new DecimalFormat("###,###");

    /** The measurement column selection panel. */
    MeasurementSelectionPanel columnPanel;

    /** The scroll pane for the table. */
    JScrollPane tableScroll;

    /** The table containing the Measurement details. */
    JTable table;

    /**
     * Installed as the search bar's add action.
     */
    final Action selectAction;
    /**
     * Installed as the search bar's remove action.
     */
    final Action removeAction;

    /**
     * Series last passed to setSeries; null until then.
     */
    ISeries series;

    /** The measurement selection model shared by all panels. */
    MeasurementSelectionModel selectionModel;

    /** The measurement selection listener to synchronize selection. */
    private final MeasurementSelectionListener selectionListener = new SelectionSyncListener(this);

    /** The table row currently highlighted. */
    int selectedRow = NO_ROW;

    /** Whether the side panel is expanded. */
    boolean expanded = true;

    /**
     * Set by setSelectionModel to zero over the model size, for example "0 / 1,250" for 1250
     * measurements.
     */
    JLabel countLabel;

    /**
     * Measurement Panelを初期化する．
     *
     */
    public MeasurementPanel(final Action selectAction, final Action removeAction) {
        // The actions are stored before buildLayout runs, because buildLayout hands them to the
        // search bar.
        super();
        this.selectAction = selectAction;
        this.removeAction = removeAction;
        // buildLayout creates the table and the column panel, which setSeries and
        // setSelectionModel then use.
        this.buildLayout();
    }

    /**
     * レイアウトを生成する．
     */
    private void buildLayout() {
        // The content goes in CENTER and the disclosure pane in EAST, so the table area takes all
        // the remaining width.
        this.setLayout(new BorderLayout());

        final JPanel topPanel = new JPanel(new BorderLayout());
        this.add(topPanel, BorderLayout.CENTER);
        topPanel.setOpaque(true);

        // create search box
        final SearchToolBar searchBar = new SearchToolBar();
        topPanel.add(searchBar, BorderLayout.NORTH);
        // The selector gets the panel itself so that searches can act on its table.
        searchBar.addSearchListener(new PatternSelector(this));
        searchBar.setAddAction(this.selectAction);
        searchBar.setRemoveAction(this.removeAction);

        // add table header
        this.table = new ColumnFixedTable(this, new UnEditableTableModel());

        // The scroll pane also shows the table header.
        this.tableScroll = new JScrollPane(this.table);
        topPanel.add(this.tableScroll, BorderLayout.CENTER);

        final MeasurementCellRenderer measurementCellRenderer = new MeasurementCellRenderer();
        // One renderer is registered for Object and for each common boxed type, because JTable
        // would otherwise use its own per-class renderers for numeric and Boolean columns.
        table.setDefaultRenderer(Object.class, measurementCellRenderer);
        table.setDefaultRenderer(Float.class, measurementCellRenderer);
        table.setDefaultRenderer(Double.class, measurementCellRenderer);
        table.setDefaultRenderer(Long.class, measurementCellRenderer);
        table.setDefaultRenderer(Integer.class, measurementCellRenderer);
        table.setDefaultRenderer(Boolean.class, measurementCellRenderer);

        // Only one row can be selected, which matches the single selectedRow index.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // finish configuring table
        final JTableHeader header = table.getTableHeader();
        // Columns cannot be dragged, so view columns stay in model order.
        header.setReorderingAllowed(false);
        // The hand cursor and the tooltip tell the user that clicking the header sorts.
        header.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        header.setToolTipText("Click to sort by this column.");

        // add label to display result counts
        this.countLabel = new JLabel("");
        // The count label sits below the table.
        topPanel.add(this.countLabel, BorderLayout.SOUTH);
        this.countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.countLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // create measurement selection panel
        this.columnPanel = new MeasurementSelectionPanel();
        // The width sets the expanded size of the east pane; the height is nominal, because
        // BorderLayout stretches an EAST child vertically.
        this.columnPanel.setPreferredSize(new Dimension(PREFERRED_WIDTH, 100));

        // Each look-and-feel key must hold an ImageIcon; a missing key gives a
        // NullPointerException and another Icon type gives a ClassCastException.
        final Image verticalTab = ((ImageIcon) UIManager.getIcon("subio.selectColumnTabTrackIcon")).getImage();
        final Image openedIcon  = ((ImageIcon) UIManager.getIcon("subio.selectColumnsOpenedIcon")).getImage();
        final Image closedIcon  = ((ImageIcon) UIManager.getIcon("subio.selectColumnsClosedIcon")).getImage();
        final HorizontalDisclosurePane disclosurePane = new HorizontalDisclosurePane(
                openedIcon,
                closedIcon,
                verticalTab,
                null,
                this.columnPanel);
        // The column pane starts collapsed.
        disclosurePane.collapse();
        disclosurePane.setInnerBorder(null);
        this.add(disclosurePane, BorderLayout.EAST);

        // Listeners are registered last, because they need the table and the column panel built
        // above.
        registerListeners();
    }

    /**
     * 各リスナーを登録する．
     */
    private void registerListeners() {
        // reload the Measurement table when the column selection changes
        this.columnPanel.addChangeListener(new TableLoadTrigger(this));

        // if the selected row changes synchronize the selection
        final RowSelectionHandler selectionHandler = new RowSelectionHandler(this);
        // The same handler receives both mouse clicks and list-selection changes.
        this.table.addMouseListener(selectionHandler);
        this.table.getSelectionModel().addListSelectionListener(selectionHandler);
    }

    /**
     * Stores the series and forwards it to the column-selection panel.
     */
    public void setSeries(final ISeries series) {
        this.series = series;
        this.columnPanel.setSeries(series);
    }

    public void setSelectionModel(final MeasurementSelectionModel selectionModel) {
        // Detaching from the old model stops it from notifying this panel after the switch.
        if(this.selectionModel != null)
            this.selectionModel.removeMeasurementSelectionListener(this.selectionListener);
        this.selectionModel = selectionModel;
        // A null model only detaches the listener; the count label keeps its previous text.
        if(selectionModel != null) {
            selectionModel.addMeasurementSelectionListener(selectionListener);
            this.countLabel.setText("0 / " + countFormat.format(selectionModel.size()));
        }
        // Repaint so that the cells reflect the new model.
        this.table.repaint();
    }
}
