/*
 * Builds and hosts the Region Score Filter window: a parameter panel, a histogram that can be
 * hidden and has a linear or log10 scale, a Run button, and count labels with actions for passed
 * and failed entries. One FilterModel is shared by the Filterer, the HistogramMaker and the
 * ParameterPanel. Helper classes in the package work through this object's package-private fields.
 * execute loads the platform's selected region and shows the frame. dispose cancels the running
 * task, unsubscribes from selection changes, clears the region and hides the frame.
 */
package jp.elvera.plugins.regionscorefilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.filter.histogram.HistogramRenderer;
import jp.elvera.framework.filter.histogram.Scale;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.plugins.common.PluginConfigWrapper;

public class RegionScoreFilter implements IActionPlugin {

	/**
	 * FilterTask also uses this logger to record how each background run ended.
	 */
	static final Logger LOG = Logger.getLogger(RegionScoreFilter.class.getName());
	private static final int ROW_HEIGHT = 30;

	private final String TITLE = "Region Score Filter";
	/**
	 * HistogramToggleListener writes the same key as a literal, so the two strings must stay
	 * equal.
	 */
	private static final String SHOW_HISTOGRAM_KEY = "regionScoreFilter.showHistogram";

	JFrame frame;
	JButton runButton;
	private JLabel keepCountLabel;
	private JButton keepButton;
	private JButton selectButton;
	private JLabel filterOutCountLabel;
	private JButton removeButton;
	private JButton cancelButton;
	private final ImageIcon icon;
	/**
	 * RunAction replaces this task for each run, and dispose cancels it and clears it.
	 */
	FilterTask filterTask;
	/**
	 * Created once in buildUi and passed to the filterer, the histogram maker and the parameter
	 * panel, so all three see the same parameters.
	 */
	FilterModel settings;
	Filterer filterer;
	JTable table;
	HistogramMaker histogramMaker;

	private ParameterPanel parameterPanel;
	private BiologicalEntrySelectionListener selectionListener;
	JRadioButton linearButton;
	private JRadioButton log10Button;
	private JButton filterOutButton;

	/**
	 * HistogramToggleListener toggles the visibility of this panel.
	 */
	JPanel histogramPanel;

	/**
	 * Plugin properties, read for the histogram flag and written back when the flag is toggled.
	 */
	PluginConfigWrapper config;

	public RegionScoreFilter(ImageIcon icon, PluginConfigWrapper config) {
		this.icon = icon;
		this.config = config;
		buildUi();
	}

	private void buildUi() {

		// The histogram is shown when the key is absent.
		boolean showHistogram = config.getBoolean(SHOW_HISTOGRAM_KEY, true);

		// Must exist before the filterer, the histogram maker and the parameter panel are built,
		// because each takes it.
		this.settings = new FilterModel();

		this.filterer = new Filterer(settings);
		this.histogramMaker = new HistogramMaker(settings);

		frame = new JFrame();
		frame.setIconImage(icon.getImage());
		frame.setTitle(TITLE);
		// Keeps the tool window above the main application window.
		frame.setAlwaysOnTop(true);

		// main panel
		Container contentPane = frame.getContentPane();
		((JComponent) contentPane).setBorder(new EmptyBorder(10, 10, 5, 10));
		contentPane.setLayout(new BorderLayout());

		// parameter panel
		parameterPanel = new ParameterPanel(settings);
		parameterPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		contentPane.add(parameterPanel, BorderLayout.NORTH);

		// histogram panel
		JPanel mainHistoPanel = new JPanel(new BorderLayout());
		contentPane.add(mainHistoPanel, BorderLayout.CENTER);
		mainHistoPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		// histogram checkbox panel
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
		mainHistoPanel.add(checkBoxPanel, BorderLayout.NORTH);

		JCheckBox checkBox = new JCheckBox("Show Histogram", showHistogram);
		checkBoxPanel.add(checkBox);
		checkBox.addItemListener(new HistogramToggleListener(this));

		checkBoxPanel.add(Box.createHorizontalGlue());

		// main histogram panel
		histogramPanel = new JPanel();
		histogramPanel.setVisible(showHistogram);
		mainHistoPanel.add(histogramPanel, BorderLayout.CENTER);

		histogramPanel.setLayout(new BorderLayout());
		histogramPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// radio
		ButtonGroup buttonGroup1 = new ButtonGroup();

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		histogramPanel.add(labelPanel, BorderLayout.NORTH);

		linearButton = new JRadioButton("Linear");
		log10Button = new JRadioButton("Log10");

		labelPanel.add(Box.createHorizontalStrut(5));

		labelPanel.add(new JLabel("Scale : "));
		labelPanel.add(linearButton);
		labelPanel.add(log10Button);

		labelPanel.add(Box.createHorizontalGlue());

		// Matches the radio buttons to the model's starting scale, which is LINEAR for the default
		// FilterModel.
		if (settings.getScale() == Scale.LINEAR) {
			linearButton.setSelected(true);

		} else {
			log10Button.setSelected(true);
		}

		buttonGroup1.add(linearButton);
		buttonGroup1.add(log10Button);

		// table
		Object[][] rowData = new Object[][] { { null } };
		String[] headers = new String[] { " " };
		table = new JTable(new NonEditableTableModel(this, rowData, headers));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setRowHeight(ROW_HEIGHT);
		table.setPreferredSize(new Dimension(table.getPreferredSize().width,
				ROW_HEIGHT));
		table.setPreferredScrollableViewportSize(new Dimension(table
				.getPreferredSize().width, ROW_HEIGHT));
		JTableHeader header = table.getTableHeader();
		header.setPreferredSize(new Dimension(header.getPreferredSize().width,
				20));
		// Together with NonEditableTableModel, this keeps the histogram cell from being edited.
		table.setCellEditor(null);
		table.getColumnModel().getColumn(0)
				.setCellRenderer(new HistogramRenderer());

		JScrollPane scroll = new JScrollPane(table);
		histogramPanel.add(scroll, BorderLayout.CENTER);

		// button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		JPanel subPanel = new JPanel();
		buttonPanel.add(subPanel);
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
		subPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 5, 0));

		subPanel.add(Box.createHorizontalGlue());
		subPanel.add(Box.createHorizontalStrut(10));

		runButton = new JButton(new RunAction(this));
		// Starts disabled, and nothing in this class enables it.
		runButton.setEnabled(false);
		subPanel.add(runButton);

		subPanel = new JPanel();
		buttonPanel.add(subPanel);
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
		subPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		subPanel.add(Box.createHorizontalGlue());

		// Placeholder text; updateCounts writes passed/total here.
		keepCountLabel = new JLabel("0/0");
		subPanel.add(keepCountLabel);
		subPanel.add(Box.createHorizontalStrut(10));

		keepButton = new JButton(new KeepAction(this));
		subPanel.add(keepButton);

		selectButton = new JButton(new ExtractAction(this));
		subPanel.add(selectButton);

		subPanel = new JPanel();
		buttonPanel.add(subPanel);
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));
		subPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		subPanel.add(Box.createHorizontalGlue());

		// Placeholder text; updateCounts writes failed/total here.
		filterOutCountLabel = new JLabel("0/0");
		subPanel.add(filterOutCountLabel);
		subPanel.add(Box.createHorizontalStrut(10));

		removeButton = new JButton(new RemoveAction(this));
		subPanel.add(removeButton);
		
		filterOutButton = new JButton(new FilterOutAction(this));
		subPanel.add(filterOutButton);

		subPanel = new JPanel();
		subPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		buttonPanel.add(subPanel);
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.X_AXIS));

		subPanel.add(Box.createGlue());
		cancelButton = new JButton("Cancel");
		subPanel.add(cancelButton);
		cancelButton.addActionListener(new CloseListener(this));

		// resize
		JButton[] buttons = new JButton[] { runButton, keepButton, selectButton,
				removeButton, filterOutButton, cancelButton };
		// Widens all six buttons to the widest preferred width so that they line up.
		int width = 0;
		for (JButton button : buttons) {
			width = Math.max(width, button.getPreferredSize().width);
		}
		for (JButton button : buttons) {
			button.setPreferredSize(new Dimension(width, button
					.getPreferredSize().height));
		}

		// Runs last, after every component these listeners use has been created.
		registerListeners();
	}

	private void registerListeners() {

		// One listener instance serves both scale radio buttons.
		ScaleToggleListener changeListener = new ScaleToggleListener(this);
		linearButton.addActionListener(changeListener);
		log10Button.addActionListener(changeListener);

		frame.addWindowListener(new WindowCloseListener(this));

		// Only the maker's histogram-data property is forwarded to HistogramUpdateListener.
		histogramMaker.addPropertyChangeListener(
				HistogramMaker.HISTOGRAM_DATA_PROPERTY,
				new HistogramUpdateListener(this));

		// SelectionEnableListener reacts only to region changes on the shared model.
		settings.addPropertyChangeListener(FilterModel.PROPERTY_REGION,
				new SelectionEnableListener(this));
	}

	public void dispose() {

		// kill background task
		if (filterTask != null) {
			// cancel(true) interrupts a running filter. FilterTask.done then logs the cancellation
			// and hides the mouse interceptor.
			filterTask.cancel(true);
			filterTask = null;
		}

		// remove selectionListener
		if (selectionListener != null) {
			// The selection model is fetched again from the platform and checked for null before
			// removal.
			BiologicalEntrySelectionModel selectionModel = SubioPlatform
					.getInstance().getRegionManager().getSelectionModel();
			if (selectionModel != null) {
				selectionModel.removeSelectionListener(selectionListener);
			}

			selectionListener = null;
		}

		// Clears the panel, the filter results and the model region. clearRegion does not fire a
		// property change, so region listeners get no notice of it.
		parameterPanel.setRegion(null);
		filterer.clearEntries();
		settings.clearRegion();

		// Only hides the frame, so a later execute can show the same window again.
		frame.setVisible(false);
	}

	/**
	 * Loads the platform's selected region, subscribes to selection changes and seeds the
	 * histogram with the current selection before showing the frame. Each call replaces the
	 * SelectionSyncListener of an earlier call with a new one, which dispose removes.
	 */
	@Override
	public void execute(final Object o) {

		// Initialize region
		IRegion chromConfig = SubioPlatform.getInstance().getRegionManager()
				.getSelectedRegion();
		// The platform's selected region may differ each time the plugin is executed.
		parameterPanel.setRegion(chromConfig);

		BiologicalEntrySelectionModel selectionModel = SubioPlatform
				.getInstance().getRegionManager().getSelectionModel();
		if (selectionListener != null) {
			selectionModel.removeSelectionListener(selectionListener);
		}
		selectionListener = new SelectionSyncListener(this);
		selectionModel.addSelectionListener(selectionListener);
		histogramMaker.setBiologicalEntrySelction(selectionModel.getSelection());

		// Updates the count labels for the newly loaded region.
		refresh();

		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		// A null reference centres the frame on the screen.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	@Override
	public Component getComponent() {
		// Null, because the plugin shows its own frame instead of supplying an embedded component.
		return null;
	}

	@Override
	public String getLabel() {
		return TITLE;
	}

	@Override
	public Icon getLabelIcon() {
		return icon;
	}

	@Override
	public IPreference getPreference() {
		return null;
	}

	@Override
	public String getID() {
		// The runtime class name serves as the plugin ID.
		return getClass().getName();
	}

	/**
	 * Both labels share one denominator, the number of entries in the model's region, or 0 when no
	 * region is set. For example, 120 passed and 30 failed out of 150 show 120/150 and 30/150.
	 */
	final void updateCounts() {
		int all = 0;
		IRegion region = settings.getRegion();
		if (region != null)all = region.getEntries()
				.length;
		int keep = filterer.getPassedEntries().size();
		int filterOut = filterer.getFailedEntries().size();
		String keepCount = keep + "/" + all;
		String filterCount = filterOut + "/" + all;
		keepCountLabel.setText(keepCount);
		filterOutCountLabel.setText(filterCount);
	}

	private void refresh() {
		updateCounts();
	}
}
