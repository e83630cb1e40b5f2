/*
 * Builds the annotations tab: a table in the centre and a collapsible side pane with two checkbox
 * lists, "Results" for measurement value keys and "Platform Information" for platform annotation
 * columns. Beans Binding pushes the series manager's selected series and its selected measurement
 * list into setSeriesModel and setSelectedMeasurementList, which refill the lists. A list change,
 * a button press or a setter call ends in selectedColumnChanged, which saves the platform column
 * choices, fetches missing platform column data and rebuilds the table's headers and rows.
 * Platform column data sits behind a SoftReference, so the garbage collector may drop it and it is
 * reloaded on demand.
 */
package jp.elvera.ui.analysis.annotations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ColumnData;
import jp.elvera.framework.model.ColumnDataMap;
import jp.elvera.framework.model.DefaultMeasurementList;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISelectable;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SelectableColumnModel;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.analysis.ColumnMediator;
import jp.elvera.ui.analysis.SelectedCheckBoxDnDList;
import jp.elvera.ui.component.NormalizeBlockPanel;
import jp.elvera.ui.component.SelectableString;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;

public class AnnotationsTabPanel extends JPanel implements ColumnMediator {
	private static final long serialVersionUID = -2226881102657260849L;

	/** ロガー */
	private static final Logger LOGGER = Logger.getLogger(AnnotationsTabPanel.class.getName());

	private AnnotationsTablePanel tablePanel;

	/**
	 * Preferred width in pixels of the side pane holding the column lists; only the width is
	 * forced, and the height stays the pane's own preferred height.
	 */
	private final int EXPAND_PANE_WIDTH = 200;

	/**
	 * Starts at a fixed ID, is replaced by the series' platform ID in setSeriesModel and becomes
	 * null when no series is selected, which sends selectedColumnChanged to its no-data branch.
	 */
	private String platformID = "PL_GPL96";

	private JButton checkSelectedButton;

	private JButton clearSelectedButton;

	private SelectedCheckBoxDnDList resultsValuesList;
	private SelectedCheckBoxDnDList platformInformationList;
	private static final String RESULTS_VALUES = "Results";
	private static final String PLATFORM_INFORMATION = "Platform Information";

	private NormalizeBlockPanel resultPanel;
	private NormalizeBlockPanel platformInformationPanel;

	private DefaultMeasurementList selectedMeasurementList;

	/**
	 * Cache of platform column values keyed by column ID; get() may return null once the data is
	 * reclaimed, and selectedColumnChanged then fetches it again.
	 */
	private SoftReference<ColumnDataMap> columnDataMapRef;

	private SeriesImpl seriesModel;

	/**
	 * Header of the table's second column, taken from the first platform column in setSeriesModel;
	 * empty until a series is set.
	 */
	private String idColumnName = "";

	public AnnotationsTabPanel() {
		this.initialize();
	}

	private void initialize() {

		setLayout(new BorderLayout());

		tablePanel = new AnnotationsTablePanel();
		add(tablePanel, BorderLayout.CENTER);

		JPanel headersPanel = new JPanel();
		headersPanel.setLayout(new BorderLayout());

		JPanel toolBarPanel = new JPanel();
		headersPanel.add(toolBarPanel, BorderLayout.NORTH);
		BorderLayout borderLayout = new BorderLayout();
		toolBarPanel.setLayout(borderLayout);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBarPanel.add(toolBar, BorderLayout.CENTER);

		checkSelectedButton = new JButton(UIManager.getIcon("subio.checkSelectedIcon"));
		toolBar.add(checkSelectedButton);
		checkSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		checkSelectedButton.setToolTipText("Check Selected");
		// Checks the highlighted rows in both lists, then rebuilds the table once with the new
		// check states.
		checkSelectedButton.addActionListener(e -> {
			resultsValuesList.checkSelected();
			platformInformationList.checkSelected();
			selectedColumnChanged();
		});

		clearSelectedButton = new JButton(UIManager.getIcon("subio.clearSelectedIcon"));
		toolBar.add(clearSelectedButton);
		clearSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		clearSelectedButton.setToolTipText("Clear Selected");
		clearSelectedButton.addActionListener(e -> {
			resultsValuesList.clearSelected();
			platformInformationList.clearSelected();
			selectedColumnChanged();
		});

		JScrollPane columnsScrollPanel = new JScrollPane();
		JPanel columnsPanel = new JPanel();
		columnsPanel.setLayout(new BoxLayout(columnsPanel, BoxLayout.Y_AXIS));
		columnsScrollPanel.setViewportView(columnsPanel);
		FrameworkComponentUtilities.updateScrollBarUnitIncrement(columnsScrollPanel);

		headersPanel.add(columnsScrollPanel, BorderLayout.CENTER);

		// Each list model gets a MyListDataListener, so adding elements or changing check states
		// rebuilds the table; changeListElements detaches it while refilling.
		resultsValuesList = new SelectedCheckBoxDnDList(new DefaultListModel<>());
		resultsValuesList.getModel().addListDataListener(new MyListDataListener());
		resultPanel = new NormalizeBlockPanel(RESULTS_VALUES, resultsValuesList);
		columnsPanel.add(resultPanel);

		platformInformationList = new SelectedCheckBoxDnDList(new DefaultListModel<>());
		platformInformationList.getModel().addListDataListener(new MyListDataListener());
		platformInformationPanel = new NormalizeBlockPanel(PLATFORM_INFORMATION, platformInformationList);
		columnsPanel.add(platformInformationPanel);

		columnsPanel.add(Box.createGlue());

		headersPanel.setPreferredSize(new Dimension(EXPAND_PANE_WIDTH, headersPanel.getPreferredSize().height));

		ImageIcon track = (ImageIcon) UIManager.getIcon("subio.selectColumnTabTrackIcon");

		ImageIcon openStateImageIcon = (ImageIcon) UIManager.getIcon("subio.selectColumnsOpenedIcon");
		ImageIcon closedStateImageIcon = (ImageIcon) UIManager.getIcon("subio.selectColumnsClosedIcon");

		HorizontalDisclosurePane disclosurePane = new HorizontalDisclosurePane(
				openStateImageIcon.getImage(), closedStateImageIcon.getImage(), track.getImage(),
				new Color(197, 216, 202), headersPanel);
		disclosurePane.collapse();

		add(disclosurePane, BorderLayout.EAST);

		// Get Series manager
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();

		// Bind SeriesManager Measurement List and AnnotationsTabPanel Measurement List to synchronize the data.
		Property<ISeriesManager, DefaultMeasurementList> sourceProperty =
				BeanProperty.create("selectedElement.selectedMeasurementList");
		Property<AnnotationsTabPanel, DefaultMeasurementList> targetProperty = BeanProperty.create("selectedMeasurementList");
		// The READ strategy copies the nested property selectedElement.selectedMeasurementList
		// from the series manager into this panel through setSelectedMeasurementList, both when
		// bound and whenever the source changes; the target name must match that setter.
		Binding<ISeriesManager, DefaultMeasurementList, AnnotationsTabPanel, DefaultMeasurementList> bindings =
				Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty, this, targetProperty);
		bindings.bind();

		// Bind SeriesManager selected series and AnnotationsTabPanel SeriesModel to synchronize the data.
		Property<ISeriesManager, SeriesImpl> sourceProperty1 =
				BeanProperty.create("selectedElement");
		Property<AnnotationsTabPanel, SeriesImpl> targetProperty1 = BeanProperty.create("seriesModel");
		// Binding the selected series itself drives setSeriesModel, which refills the platform
		// list and hands the series' selection model to the table.
		Binding<ISeriesManager, SeriesImpl, AnnotationsTabPanel, SeriesImpl> bindings1 =
				Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty1, this, targetProperty1);
		bindings1.bind();

	}

	/** Encapsulate the string array containing the conditions in the true SelectableString class array */
	private SelectableString[] getSelectableString(String[] strings) {
		// Every wrapped string starts checked, so freshly loaded value keys all appear as table
		// columns until the user unchecks them.
		SelectableString[] booleanValues = new SelectableString[strings.length];
		for (int i = 0; i < strings.length; i++)
			booleanValues[i] = new SelectableString(strings[i], Boolean.valueOf(true));
		return booleanValues;
	}

	private void resetNormalizeBlockPanelSize() {
		// A panel whose height is still 0 is left alone; only panels that already have a size are
		// reset after their list contents change.
		if (resultPanel.getHeight() > 0)
			resultPanel.resetSize();
		if (platformInformationPanel.getHeight() > 0)
			platformInformationPanel.resetSize();
	}

	@Override
	public void selectedColumnChanged() {

		// Rebuilding needs both a measurement list and a platform ID; otherwise the else branch
		// sends null data to the table.
		if (selectedMeasurementList != null && platformID != null) {
			try {
				List<String> selectedPlatformColumnIDList = new ArrayList<String>();
				List<String> selectedPlatformColumnNameList = new ArrayList<String>();
				List<SelectableColumnModel> platformValueList = new ArrayList<SelectableColumnModel>();

				// Collects every platform column item for saving, plus the IDs and names of
				// checked items in the same order, so index i in both lists refers to the same
				// column.
				DefaultListModel listModel = (DefaultListModel) platformInformationList.getModel();
				for (int i = 0; i < listModel.getSize(); i++) {
					SelectableColumnModel item = (SelectableColumnModel) listModel.getElementAt(i);
					platformValueList.add(item);
					if (item.isSelected()) {
						selectedPlatformColumnIDList.add(item.getID());
						selectedPlatformColumnNameList.add(item.getName());
					}
				}

				// Update platform annotation column table
				AnnotationsTabFacade facade = new AnnotationsTabFacade();
				// The full list with its current check states is written back for this platform on
				// every rebuild, so the column choice persists per platform even when nothing
				// changed.
				facade.updateSelectedPLAnnotationColumns(platformID, platformValueList.toArray(new SelectableColumnModel[platformValueList.size()]));

				ColumnDataMap columnDataMap = null;
				if (selectedPlatformColumnIDList.size() > 0) {

					if (columnDataMapRef != null)
						columnDataMap = columnDataMapRef.get();

					// Reloads when the cache was collected or lacks any checked ID. Example: cache
					// holds {A, B} and the user checks C, so {A, C} is not a subcollection and a
					// new map is fetched for just A and C.
					if (columnDataMap == null || !CollectionUtils.isSubCollection(selectedPlatformColumnIDList, columnDataMap.keySet())) {
						if (seriesModel != null) {
							columnDataMap = seriesModel.getPlatform().getPlatformColumnDataMap(selectedPlatformColumnIDList.toArray(new String[selectedPlatformColumnIDList.size()]));
							// clear() only drops the old soft link; the freshly fetched map
							// becomes the new cache.
							if (columnDataMapRef != null)
								columnDataMapRef.clear();
							columnDataMapRef = new SoftReference<ColumnDataMap>(columnDataMap);
						}
					}
				}

				List<String> selectedMeasurementValueList = new ArrayList<String>();
				listModel = (DefaultListModel) resultsValuesList.getModel();
				for (int i = 0; i < listModel.getSize(); i++) {
					SelectableString item = (SelectableString) listModel.getElementAt(i);
					if (item.isSelected()) {
						selectedMeasurementValueList.add(item.getText());
					}
				}

				// Two fixed leading columns, a check box and the measurement ID, come before the
				// value columns and then the platform columns. Example: 3 checked values and 2
				// checked platform columns give 7 columns: 0 check, 1 ID, 2 to 4 values, 5 and 6
				// platform.
				int headerSize = selectedMeasurementValueList.size() + selectedPlatformColumnNameList.size() + 2;

				String[] columnNames = new String[headerSize];
				// One row per measurement in the list's iteration order; each later loop walks the
				// list again in the same order to fill its column.
				Object[][] data = new Object[selectedMeasurementList.size()][headerSize];

				int index;

				// Create header
				columnNames[0] = "";
				columnNames[1] = idColumnName;

				index = 0;
				for (IMeasurement measurement : selectedMeasurementList) {
					// Every row starts unchecked in the check box column.
					data[index][0] = Boolean.FALSE;
					data[index][1] = measurement.getID();
					index++;
				}

				int n = selectedMeasurementValueList.size();
				for (int i = 0; i < n; i++) {
					index = i + 2;
					columnNames[index] = selectedMeasurementValueList.get(i);

					// getValues maps measurement ID to value for this key; a measurement ID
					// missing from the map leaves a null cell.
					Map<String, Float> map = selectedMeasurementList.getValues(columnNames[index]);
					int index2 = 0;
					for (IMeasurement measurement : selectedMeasurementList) {
						data[index2][index] = map.get(measurement.getID());
						index2++;
					}
				}

				int n1 = selectedPlatformColumnNameList.size();
				for (int i = 0; i < n1; i++) {
					// Platform columns start after all value columns; the i-th name and the i-th
					// ID came from the same item, so headers line up with their data.
					index = i + 2 + selectedMeasurementValueList.size();
					columnNames[index] = selectedPlatformColumnNameList.get(i);

					String columnID = selectedPlatformColumnIDList.get(i);
					ColumnData columnData = columnDataMap.get(columnID);
					int index2 = 0;
					for (IMeasurement measurement : selectedMeasurementList) {
						data[index2][index] = columnData.get(measurement.getID());
						index2++;
					}
				}

				this.tablePanel.changeTableColumn(data, columnNames);
			} catch (OutOfMemoryError e) {
				LOGGER.log(Level.WARNING, "selectedColumnChanged error.", e);
				OutOfMemoryErrorDialog.showDialog(SubioPlatform.getInstance().getMainFrame(),
						"There is not enough memory to correctly display the table in the Annotations tab.");
			}
		} else {
			LOGGER.fine("selectedMeasurementList == null");
			// Null data and null headers are passed to the table when there is no measurement list
			// or platform.
			this.tablePanel.changeTableColumn((Object[][]) null, null);
		}
	}

	/**
	 * 指定したJListの要素を入れ替えます。<br>
	 * -# JListのモデルを取得します(モデルはDefaultListModelです)。<br>
	 * -# モデルに追加したMyListDataListenerを取り外します。
	 * -# 残っている要素を削除します。<br>
	 * -# 第2引数から要素を追加します。<br>
	 * -# MyListDataListenerを付加します。<br>
	 *
	 * @param list
	 *            JList
	 * @param booleanValues
	 *            追加する要素
	 */
	private void changeListElements(JList list, ISelectable[] booleanValues) {
		// The listener is detached while clearing and refilling, so the many add events do not
		// each trigger a full table rebuild; one rebuild runs at the end instead.
		DefaultListModel listModel = (DefaultListModel) list.getModel();

		// -# MyListDataListenerを取り外す。
		ListDataListener[] listeners = listModel.getListDataListeners();
		for (ListDataListener listener : listeners) {
			// Listeners are matched by exact class, so only MyListDataListener instances are
			// removed and any other listener still sees the changes.
			if (MyListDataListener.class == listener.getClass()) {
				listModel.removeListDataListener(listener);
			}
		}

		// -# 残っている要素を削除します。
		listModel.clear();

		// -# 第2引数から要素を追加します。
		for (ISelectable booleanValue : booleanValues) {
			listModel.addElement(booleanValue);
		}

		// 最後に表を再作成します。
		listModel.addListDataListener(new MyListDataListener());
		selectedColumnChanged();
	}

	/**
	 * <p>
	 * 選択されている要素が変更された時に呼び出される{@link ListDataListener}の実装ラッパーです。</p>
	 * <p>
	 * 表を再作成します。<br>
	 *
	 */
	private class MyListDataListener implements ListDataListener {
		/**
		 * contentsChangedまたはintervalAddedが呼び出されたら表を再作成します。
		 */
		public void contentsChanged(ListDataEvent e) {
			selectedColumnChanged();
		}

		/**
		 * contentsChangedまたはintervalAddedが呼び出されたら表を再作成します。
		 */
		public void intervalAdded(ListDataEvent e) {
			selectedColumnChanged();
		}

		/**
		 * Removals are ignored, so clearing a list by itself does not rebuild the table.
		 */
		public void intervalRemoved(ListDataEvent e) {
			// Do nothing.
		}
	}

	/**
	 * Called by the binding when the selected measurement list changes; the table panel gets the
	 * same list, and the Results list is refilled from the list's value keys.
	 */
	public void setSelectedMeasurementList(DefaultMeasurementList selectedMeasurementList) {

		this.selectedMeasurementList = selectedMeasurementList;
		this.tablePanel.setMeasurementList(selectedMeasurementList);

		// The union of keys across all measurements; duplicates collapse in the HashSet, and a
		// null list gives an empty Results list.
		Set<String> valueSet = new HashSet<String>();
		if (selectedMeasurementList != null) {
			for (IMeasurement measurement : selectedMeasurementList) {
				valueSet.addAll(measurement.keySet());
			}
		}
		// changeListElements ends in selectedColumnChanged, so the table is rebuilt here with
		// every key checked.
		changeListElements(resultsValuesList, getSelectableString(valueSet.toArray(new String[valueSet.size()])));

		resetNormalizeBlockPanelSize();
	}

	/**
	 * Called by the binding when the selected series changes; refills the platform list or, with
	 * no series, clears the measurement state and table inputs.
	 */
	public void setSeriesModel(SeriesImpl seriesModel) {
		this.seriesModel = seriesModel;

		if (seriesModel != null) {
			platformID = seriesModel.getPlatformID();
			LOGGER.finest("platformID = " + platformID);

			SelectableColumnModel[] platformColumns = seriesModel.getPlatform().getColumns();
			// The first platform column becomes the ID header and is dropped from the selectable
			// list, which needs at least one column; ArrayUtils.remove returns a new array and
			// leaves the platform's array as it was.
			idColumnName = platformColumns[0].getName();
			changeListElements(platformInformationList, (SelectableColumnModel[]) ArrayUtils.remove(platformColumns, 0));

			// Pass the measurement selection model of the series to the table panel.
			MeasurementSelectionModel mlModel = seriesModel.getMeasurementSelectionModel();
			this.tablePanel.setMlModel(mlModel);

		} else {
			platformID = null;

			if (selectedMeasurementList != null) {
				// The list is emptied and the field released, so the rebuild below takes the
				// no-data branch.
				selectedMeasurementList.clear();
				selectedMeasurementList = null;
			}
			this.tablePanel.setMeasurementList(null);
			this.tablePanel.setMlModel(null);
			changeListElements(platformInformationList, new SelectableColumnModel[0]);
		}

		// Cached column data belongs to the previous platform, so it is dropped on every series
		// change; get() then returns null and forces a reload.
		if (columnDataMapRef != null)
			columnDataMapRef.clear();

		selectedColumnChanged();
		resetNormalizeBlockPanelSize();
	}

	// Test Main
	public static void main(String[] args) {
		// Stand-alone preview: switches to the system look and feel, then gives every font in the
		// UIManager defaults the menu font's family while keeping its style and size.
		try {
			UIManager.getInstalledLookAndFeels();
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		Font menuFont = UIManager.getFont("Menu.font");
		Enumeration<Object> enumeration = UIManager.getDefaults().keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				Font f = (Font) value;
				UIManager.put(key, new Font(menuFont.getName(), f.getStyle(), f.getSize()));
			}
		}

		JFrame frame = new JFrame("Annotations Tab");
		AnnotationsTabPanel annotationsTabPanel = new AnnotationsTabPanel();
		Container container = frame.getContentPane();
		container.add(annotationsTabPanel);
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		frame.setSize(200, 300);
		frame.setVisible(true);

	}
}
