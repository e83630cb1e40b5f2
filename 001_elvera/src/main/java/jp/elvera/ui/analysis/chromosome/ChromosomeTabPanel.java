/*
 * Shows the chromosomes of the selected biological table as a row of ChromPanel views. A
 * collapsible checkbox list on the east side sets which panels are visible and in what order, and
 * that order and checked state are saved per table through BTChromosomesDao. Platform selection
 * changes are turned into arrows on the panels, and each of the three kinds (measurement, entry,
 * region) is kept in its own map: these are biological table entries, region entries, and
 * measurements of the bound series. The panel shares the ChromSelectionModel singleton, and a
 * one-shot selfSelection flag makes it skip the echo of its own notification. setBiologicalTable
 * drives updateChromPositions, which rebuilds the list and panels before the arrows are reapplied.
 * regionForward and regionReward move the selected window to the next or previous region entry.
 */
package jp.elvera.ui.analysis.chromosome;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.elvera.Subio;
import jp.elvera.dao.BTChromosomesDao;
import jp.elvera.dao.DaoFactory;
import jp.elvera.event.ChromSelectionEvent;
import jp.elvera.event.ChromSelectionListener;
import jp.elvera.event.ChromSelectionModel;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.BiologicalEntrySelection;
import jp.elvera.framework.event.BiologicalEntrySelectionEvent;
import jp.elvera.framework.event.BiologicalEntrySelectionListener;
import jp.elvera.framework.event.MeasurementSelectionEvent;
import jp.elvera.framework.event.MeasurementSelectionListener;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.BiologicalEntrySelectionModel;
import jp.elvera.framework.model.ChromPosition;
import jp.elvera.framework.model.EntryStartComparator;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionManager;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.model.ChromMeasurement;
import jp.elvera.model.SeriesImpl;
import jp.elvera.ui.component.CheckBoxDnDList;
import jp.elvera.ui.component.IconFrame;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.ArrayUtils;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;

/**
 * Also serves as the comparator that orders chromosome positions by descending end coordinate, and
 * as listener for measurement and chromosome selection events.
 */
@SuppressWarnings("unused")
public class ChromosomeTabPanel extends JPanel implements
		MeasurementSelectionListener, ChromSelectionListener,
		Comparator<ChromPosition> {

	/**
	 * Fixed width in pixels of the east-side chromosome list; its height follows the scroll pane's
	 * preferred height.
	 */
	private static final int EXPAND_PANE_WIDTH = 201;

	/**
	 * Only setBiologicalTable replaces this, and only with a non-null table.
	 */
	private IBiologicalTable biologicalTable;

	/**
	 * Largest end coordinate among the table's chromosomes, given to every ChromPanel so all
	 * panels share one scale.
	 */
	private int maxValue;

	/**
	 * Holds SelectableChrom values in display order; index i here always describes chromPanels[i].
	 */
	private DefaultListModel listModel;

	private CheckBoxDnDList chromNameList;

	/**
	 * Detached during bulk list edits so programmatic changes do not trigger per-event panel
	 * relayouts and database writes.
	 */
	private ChromListModelListener chromListModelListener;

	BiologicalEntrySelectionModel regionSelectionModel;

	BiologicalEntrySelectionModel biologicalTableSelectionModel;

	/**
	 * Last chromosome received from ChromSelectionModel; notifyDefaultChrom prefers it when the
	 * list is rebuilt.
	 */
	private ChromPosition selectedChrom;

	/**
	 * Set just before this panel publishes a selection; the next chromSelectionChanged call only
	 * clears it instead of updating selectedChrom.
	 */
	private boolean selfSelection;

	/**
	 * Each arrow map is cleared and rebuilt in full from the current selection, then applied by
	 * updateArrows; a missing key means no arrows of that kind on that panel.
	 */
	private Map<String, Set<ChromArrow>> measurementChromArrowMap;

	private Map<String, Set<ChromArrow>> entryChromArrowMap;

	private Map<String, Set<ChromArrow>> regionChromArrowMap;

	/**
	 * Filled by the READ binding on the series manager's selectedElement; setSeriesModel moves the
	 * measurement listener along with it.
	 */
	private SeriesImpl seriesModel;

	private JPanel chromosomePanel;

	/**
	 * Rebuilt by updateChromPositions with one panel per list element, in list index order.
	 */
	private ChromPanel[] chromPanels;

	/**
	 * Maps the string form of each list entry to its panel; getChromPanel looks chromosome names
	 * up here.
	 */
	private Map<String, ChromPanel> chromPanelMap;

	/**
	 * Starts collapsed and is expanded when the table holds chromosomes not yet stored in the
	 * database.
	 */
	HorizontalDisclosurePane disclosurePane;

	private JPanel chromNameListPanel;

	private BiologicalEntrySelectionListener biologicalTableSelectionListener;

	private static final Logger LOGGER = Logger.getLogger(ChromosomeTabPanel.class
			.getName());

	public ChromosomeTabPanel() {
		initialize();
	}

	private void initialize() {
		// Lets the logger accept every level; what is actually printed still depends on its
		// handlers.
		LOGGER.setLevel(Level.ALL);
		LOGGER.config("logger is initialized");

		chromPanelMap = new HashMap<String, ChromPanel>();
		this.setOpaque(true);
		this.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout());
		chromosomePanel = new JPanel();
		chromosomePanel.setLayout(new BoxLayout(chromosomePanel,
				BoxLayout.X_AXIS));
		chromosomePanel.setOpaque(false);
		this.add(chromosomePanel, BorderLayout.CENTER);

		chromNameListPanel = new JPanel();
		chromNameListPanel.setLayout(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		JButton checkSelectedButton = new JButton(UIManager
				.getIcon("subio.checkSelectedIcon"));
		checkSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5,
				5));
		checkSelectedButton.setToolTipText("Check Selected");
		checkSelectedButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Checks every highlighted row in the list and shows the matching chromosome
				// panels.
				setSelectedChroms(true);
			}
		});
		toolBar.add(checkSelectedButton);

		JButton clearSelectedButton = new JButton(UIManager
				.getIcon("subio.clearSelectedIcon"));
		clearSelectedButton.setBorder(BorderFactory.createEmptyBorder(5, 0, 5,
				5));
		clearSelectedButton.setToolTipText("Clear Selected");
		clearSelectedButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Unchecks every highlighted row and hides the matching chromosome panels.
				setSelectedChroms(false);
			}
		});
		toolBar.add(clearSelectedButton);

		chromNameListPanel.add(toolBar, BorderLayout.NORTH);

		listModel = new DefaultListModel();

		chromNameList = new CheckBoxDnDList(listModel);
		JScrollPane scrollPane = new JScrollPane(chromNameList);
		scrollPane.setOpaque(true);
		chromNameListPanel.add(scrollPane, BorderLayout.CENTER);
		chromNameListPanel.setPreferredSize(new Dimension(EXPAND_PANE_WIDTH,
				scrollPane.getPreferredSize().height));

		ImageIcon track = (ImageIcon) UIManager
				.getIcon("subio.selectColumnTabTrackIcon");
		ImageIcon openStateImageIcon = (ImageIcon) UIManager
				.getIcon("subio.selectColumnsOpenedIcon");
		ImageIcon closedStateImageIcon = (ImageIcon) UIManager
				.getIcon("subio.selectColumnsClosedIcon");
		disclosurePane = new HorizontalDisclosurePane(openStateImageIcon
				.getImage(), closedStateImageIcon.getImage(), track.getImage(),
				new Color(197, 216, 202), chromNameListPanel);
		// Collapsed by default; updateChromPositions opens it when new chromosomes show up.
		disclosurePane.collapse();
		this.add(disclosurePane, BorderLayout.EAST);

		measurementChromArrowMap = new HashMap<String, Set<ChromArrow>>();
		entryChromArrowMap = new HashMap<String, Set<ChromArrow>>();
		regionChromArrowMap = new HashMap<String, Set<ChromArrow>>();

		// Must run last, because setBiologicalTable may run right away and needs listModel, the
		// arrow maps, the chromosome container and the disclosure pane to exist.
		this.installListeners();
	}

	private void installListeners() {
		// Created before the first setBiologicalTable call, because updateChromPositions
		// re-registers this listener on listModel.
		chromListModelListener = new ChromListModelListener();

		IBiologicalTableManager biologicalTableManager = SubioPlatform
				.getInstance().getBiologicalTableManager();
		// Every change of the manager's selected table goes back through setBiologicalTable.
		biologicalTableManager.addPropertyChangeListener("selectedElement",
				new MyLoadedBiologicalTableListener());

		IBiologicalTable biologicalTable = biologicalTableManager
				.getSelectedElement();
		// Shows whatever table is already selected when the panel is built; setBiologicalTable
		// ignores null.
		setBiologicalTable(biologicalTable);

		// Registers for shared chromosome selection changes, including the ones this panel itself
		// publishes.
		ChromSelectionModel.INSTANCE.addListener(this);

		// select/deselect entry
		biologicalTableSelectionModel = (biologicalTable == null) ? null
				: biologicalTable.getSelectionModel();
		biologicalTableSelectionListener = new BiologicalEntrySelectionListener() {
			
			public void activeChanged(BiologicalEntrySelectionEvent e) {
			}

			
			public void selectionChanged(BiologicalEntrySelectionEvent e) {
				LOGGER.fine("in");
				BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel) e
						.getSource();
				// Rebuilds the entry arrows from the model's full current selection, not from the
				// delta in the event.
				updateSelectionEntryArrows(model, ChromArrow.Kind.ENTRY);
			}
		};
		if (biologicalTableSelectionModel != null) {
			biologicalTableSelectionModel
					.addSelectionListener(biologicalTableSelectionListener);
		}

		// select/deselect region
		BiologicalEntrySelectionModel selectionModel = SubioPlatform
				.getInstance().getRegionManager().getSelectionModel();
		selectionModel
				.addSelectionListener(new BiologicalEntrySelectionListener() {
					
					public void activeChanged(BiologicalEntrySelectionEvent e) {
					}

					
					public void selectionChanged(BiologicalEntrySelectionEvent e) {
						LOGGER.fine("in");
						BiologicalEntrySelectionModel model = (BiologicalEntrySelectionModel) e
								.getSource();
						// Same as for table entries, but the region manager's selection fills the
						// region arrow map.
						updateSelectionEntryArrows(model, ChromArrow.Kind.REGION);
					}
				});

		// bind seriesManager
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();
		// The READ strategy pushes the series manager's selectedElement into setSeriesModel once
		// at bind time and again on each change.
		Property<ISeriesManager, SeriesImpl> sourceProperty = BeanProperty
				.create("selectedElement");

		Property<ChromosomeTabPanel, SeriesImpl> targetProperty = BeanProperty
				.create("seriesModel");
		Binding<ISeriesManager, SeriesImpl, ChromosomeTabPanel, SeriesImpl> bindings = Bindings
				.createAutoBinding(AutoBinding.UpdateStrategy.READ,
						seriesManager, sourceProperty, this, targetProperty);
		bindings.bind();

		SubioPlatform regionPlatform = SubioPlatform.getInstance();
		IRegionManager regionManager = regionPlatform.getRegionManager();
		Property<IRegionManager, IRegion> sourceProperty1 = BeanProperty
				.create("selectedRegion");
		Property<ChromosomeTabPanel, IRegion> targetProperty1 = BeanProperty
				.create("selectedRegion");
		// Binds the region manager's selectedRegion one-way to this panel's selectedRegion
		// property.
		Binding<IRegionManager, IRegion, ChromosomeTabPanel, IRegion> bindings1 = Bindings
				.createAutoBinding(AutoBinding.UpdateStrategy.READ,
						regionManager, sourceProperty1, this, targetProperty1);
		bindings1.bind();
		// Stores the region selection model only; the listener that reacts to it was added above.
		setSelectionModel(regionManager.getSelectionModel());
	}

	/**
	 * 指定された BiologicalTable 内のエントリに対するセレクション状態が変更された場合、
	 * ChromPanel の矢印表示を変更する。
	 */
	public void updateSelectionEntryArrows(
			BiologicalEntrySelectionModel model, ChromArrow.Kind kind) {
		LOGGER.finest("updateSelectionEntryArrows in");
		// The full selection is read and the map cleared first, so deselected entries lose their
		// arrows.
		BiologicalEntrySelection[] entries = model.getSelection();
		Map<String, Set<ChromArrow>> map;

		// MEASUREMENT returns without touching any map, because measurement arrows are built by
		// updateMeasurementArrows.
		switch (kind) {
		case ENTRY:
			map = entryChromArrowMap;
			break;
		case REGION:
			map = regionChromArrowMap;
			break;
		default:
			return;
		}

		map.clear();
		// each selection
		for (int i = 0; i < entries.length; ++i) {
			// select entry and determine chromosome that the entry located
			IChrom entry = entries[i].getEntry();
			String chromName = entry.getChrom();

			// looking for panel which has the same chromosome
			ChromPanel panel = getChromPanel(chromName);
			if (panel == null) {
				// ignore
				LOGGER.fine(chromName + " was nod found");
				continue;
			}

			// Arrows are grouped under the panel name, which updateArrows uses for lookup; two
			// selected entries on the same chromosome end up as one set holding two arrows.
			Set<ChromArrow> set = map.get(panel.getName());
			if (set == null) {
				set = new HashSet<ChromArrow>();
				map.put(panel.getName(), set);
			}
			// add new arrow object to the set
			set.add(new ChromArrow(entry, panel.getChromPosition(), kind));
		}

		updateArrows(map, kind);
		LOGGER.finest("updateSelectionEntryArrows out");
	}

	public void setSelectionModel(BiologicalEntrySelectionModel selectionModel) {
		LOGGER.fine("in");
		// Only keeps the reference; no listener is attached here.
		regionSelectionModel = selectionModel;
	}

	/**
	 * 染色体パネル UI コンポーネントを位置を更新する
	 */
	private void updateChromPositions() {
		LOGGER.fine("in");

		// check parameter
		if (biologicalTable == null) {
			LOGGER.warning("biologicalTable is null");
			return;
		}
		String biologicalTableID = biologicalTable.getID();
		if (biologicalTableID == null) {
			LOGGER.warning("biologicalTable has no ID");
			return;
		}

		// 更新中はリスナを外しておく
		listModel.removeListDataListener(chromListModelListener);

		SelectableChrom[] chromValues = null;
		// The DAO is closed in finally, so the connection is released even if the query throws;
		// chromValues carries each stored chromosome and its checked state.
		BTChromosomesDao dao = DaoFactory.createBTChromosomesDao();
		try {
			dao.open();
			// 現在データベースに登録されている順序が取得される
			chromValues = dao.selectChromOrderByDispSeq(biologicalTableID);
		} finally {
			dao.close();
		}

		LOGGER.fine("DB countains " + chromValues.length + " records");

		// データベースに存在せず、BiologicalTable側にのみ存在するエントリ
		List<ChromPosition> missingChromList = new ArrayList<ChromPosition>();

		String[] chromNames = biologicalTable.getChroms();
		if ((chromNames == null) || (chromNames.length == 0)) {
			LOGGER.warning("BiologicalTable("+biologicalTable.getID()+") contains no chroms");
			return;
		}
		LOGGER.fine("BT countains " + chromNames.length + " records");

		// Names are sorted first, and Arrays.sort on objects is stable, so chromosomes with equal
		// ends keep alphabetical order after the length sort. For example, ends 100, 300 and 200
		// become 300, 200, 100.
		Arrays.sort(chromNames);
		ChromPosition[] chromPositions = new ChromPosition[chromNames.length];

		for (int i = 0; i < chromNames.length; ++i) {
			chromPositions[i] = biologicalTable.getStartEnd(chromNames[i]);
		}

		Arrays.sort(chromPositions, this);

		listModel.removeAllElements();
		// After setSize every slot holds null, so set() can place stored chromosomes at
		// consecutive indexes without growing the list.
		listModel.setSize(chromPositions.length);

		// データベースに存在したエントリ用のインデックス
		// listModel は setSize() の後に set() で値をセットするので、add() とは異なり、自動的に
		// 配列の要素数が増大しない。よって不明なエントリがある場合、データベースに存在したエントリと
		// BiologicalTable の情報が混ぜられるためこのような処理が必要。
		int dispIndex = 0;

		// データベースとBiologicalTableの情報を融合
		for (int i = 0; i < chromNames.length; ++i) {
			// Placement follows the descending-length order of chromPositions, not the order
			// returned by the DAO; from a stored record only the checked flag is kept. If the
			// table has chr1, chr2 and chrX and the database has chr1 and chrX, slots 0 and 1 are
			// filled, slot 2 stays null and chr2 goes to missingChromList.
			String name = chromPositions[i].getChrom();
			boolean found = false;
			for (int j = 0; j < chromValues.length; ++j) {
				if (name.equals(chromValues[j].getChromPosition().getChrom())) {
					found = true;
					listModel.set(dispIndex, new SelectableChrom(
							chromPositions[i], dispIndex,
							chromValues[j].isSelected()));
					++dispIndex;
					break;
				}
			}

			if (!found) {
				// データベースに存在せず、BiologicalTable側にのみ存在したエントリ
				missingChromList.add(chromPositions[i]);
			}
		}// for i

		// 配列の欠損部分をつめる
		// add() ではなく set() を使ってデータを埋めるとこのような事態を招く
		for (int i = listModel.size() - 1; 0 <= i; --i) {
			if (listModel.get(i) == null) {
				listModel.remove(i);
			}
		}
		LOGGER.fine("missing count=" + missingChromList.size());

		// データベースに存在せず、BiologicalTable側にのみ存在したエントリを末尾に追加
		int s = missingChromList.size();
		// New chromosomes are appended checked, so they are visible. Their dispSeq of s + i is
		// provisional, because updateChromValue below renumbers every entry by its list position.
		for (int i = 0; i < s; ++i) {
			int index = s + i;
			ChromPosition cp = missingChromList.get(i);
			listModel.addElement(new SelectableChrom(cp, index, true));
		}

		// 最大値
		maxValue = getMaxEndPosition(chromPositions);

		// 染色体パネル UI を作成
		if (chromPanels != null) {
			// Old panels are unregistered from the shared selection model and removed from the
			// container before new ones replace them.
			for (ChromPanel cp : chromPanels) {
				ChromSelectionModel.INSTANCE.removeListener(cp);
				chromosomePanel.remove(cp);
			}
		}

		int chromCount = listModel.size();
		chromPanels = new ChromPanel[chromCount];

		chromPanelMap.clear();
		
		for (int i = 0; i < chromCount; ++i) {
			SelectableChrom value = (SelectableChrom) listModel.get(i);
			chromPanels[i] = new ChromPanel(maxValue);
			// Visibility starts from the checked flag of the list entry at the same index.
			chromPanels[i].setVisible(value.isSelected());
			chromosomePanel.add(chromPanels[i]);
			// 名前(xI等)とパネルの組をマップに追加
			chromPanelMap.put(value.toString(), chromPanels[i]);
		}

		// リスナ登録
		listModel.addListDataListener(chromListModelListener);

		// 染色体パネル UI の位置を調整する
		this.layoutChromPanels();

		// 内容が更新されたので
		this.updateChromValue();

		notifyDefaultChrom();

		if (0 < missingChromList.size()) {
			// Opens the list so the user sees chromosomes that had no stored order.
			disclosurePane.expand();
		}
	}// updateChromosomePositions()

	/**
	 * 選択中の染色体がリストにあればそれを、なければ先頭の染色体を
	 * ChromSelectionModel に設定する。
	 */
	private void notifyDefaultChrom() {
		LOGGER.fine("in");

		if (listModel == null || listModel.size() == 0) {
			LOGGER.warning("list is empty");
			return;
		}

		// リスナに通知する ChromPosition : これと一致する ChromPanel を可視化する。
		ChromPosition notifyingChrom = null;

		// If the remembered chromosome is still in the list, its entry is rechecked and its panel
		// shown. Otherwise the first entry, the longest chromosome, becomes both the new
		// selectedChrom and the notified value.
		if (selectedChrom != null) {
			int s = listModel.getSize();
			SELECTED_CHROM: for (int i = 0; i < s; ++i) {
				SelectableChrom value = (SelectableChrom) listModel.get(i);
				if (value.getChromPosition().getChrom().equals(
						selectedChrom.getChrom())) {
					notifyingChrom = selectedChrom;

					value.setSelected(true);
					chromPanels[i].setVisible(true);
					break SELECTED_CHROM;
				}
			}// for i

			if (notifyingChrom == null) {
				// 有効な値がなかったので仕切りなおす
				selectedChrom = notifyingChrom = ((SelectableChrom) listModel
						.get(0)).getChromPosition();
			}
		} else {
			// 有効な値なし
			notifyingChrom = ((SelectableChrom) listModel.get(0))
					.getChromPosition();
		}

		LOGGER.fine("notfying " + notifyingChrom);
		// Marks the next chromSelectionChanged call as this panel's own, so that call only resets
		// the flag.
		selfSelection = true;
		ChromSelectionModel.INSTANCE.setSelected(notifyingChrom);

	}// notifyDefaultChrom()

	/**
	 * 染色体パネル UI の位置を調整する。染色体パネルはリサイズ・移動に追従するよう変更さ れるのではなく、レイアウトを変更した時にのみ更新される。
	 */
	private void layoutChromPanels() {
		LOGGER.finer("in");

		// Before any chromosome is loaded, chromPanels does not exist, so there is nothing to
		// place.
		if ((listModel == null) || (listModel.size() == 0)) {
			LOGGER.warning("listModel is null or nothing");
			return;
		}

		// sort は行わない
		int s = listModel.size();
		// Panels keep their slot in the container and take the chromosome of the list entry at
		// their index. After a reorder, each panel shows different content rather than moving.
		for (int i = 0; i < s; ++i) {
			// パネルの位置調整 : リストのエントリとパネルの位置は同じ
			SelectableChrom value = (SelectableChrom) listModel.get(i);
			chromPanels[i].setChromPosition(value.getChromPosition());
			chromPanels[i].setVisible(value.isSelected());
			// Re-keys the map for the new order; for a reordering of the same names, every key is
			// rewritten to its new panel.
			chromPanelMap.put(value.toString(), chromPanels[i]);
		}

		// Arrows are reapplied because a panel may now show a different chromosome than before.
		updateArrows(measurementChromArrowMap, ChromArrow.Kind.MEASUREMENT);
		updateArrows(entryChromArrowMap, ChromArrow.Kind.ENTRY);
		updateArrows(regionChromArrowMap, ChromArrow.Kind.REGION);
	}// layoutChromPanels()

	/**
	 * 表示順序保持テーブルのレコードを更新する
	 */
	private void updateChromValue() {
		LOGGER.fine("in");

		// リストの順序を反映させる。
		SelectableChrom[] values = new SelectableChrom[listModel.size()];
		// dispSeq is set to the list index, so the stored sequence always matches what is on
		// screen; the whole list is written for the current table ID.
		for (int i = 0; i < values.length; ++i) {
			values[i] = (SelectableChrom) listModel.get(i);
			// DispSeqを最新化
			values[i].setDispSeq(i);
		}

		// Assumes biologicalTable is set; callers reach this only after updateChromPositions ran
		// or from list events that follow it.
		BTChromosomesDao dao = DaoFactory.createBTChromosomesDao();
		try {
			dao.open();
			dao.updateBTChromValues(biologicalTable.getID(), values);
		} finally {
			dao.close();
		}
	}

	/**
	 * 染色体の終了座標の値が一番大きい値を返す。
	 * 
	 * @param chromPositions
	 *            染色体座標の配列
	 */
	private int getMaxEndPosition(ChromPosition[] chromPositions) {
		// Returns 0 for an empty array or when no end is positive; ends 120, 450 and 300 give 450.
		int max = 0;
		for (int i = 0; i < chromPositions.length; ++i) {
			int endValue = chromPositions[i].getEnd();
			if (max < endValue) {
				max = endValue;
			}
		}
		return max;
	}

	/**
	 * selfSelection
	 * 
	 * @return the selfSelection
	 */
	public boolean getSelfSelection() {
		return selfSelection;
	}

	/**
	 * 染色体名リストコンポーネント内の選択状態のコンポーネントチェック状態に更新する
	 */
	private void setSelectedChroms(boolean checked) {
		LOGGER.fine("in");
		// Each listModel.set fires contentsChanged, which would save once per row; with the
		// listener detached, the save happens once at the end.
		listModel.removeListDataListener(chromListModelListener);
		// Works on highlighted rows, not on checkbox state.
		int[] selected = chromNameList.getSelectedIndices();
		boolean selectionChanged = false;
		for (int i = 0; i < selected.length; ++i) {

			SelectableChrom data = (SelectableChrom) listModel
					.getElementAt(selected[i]);
			// Rows already in the target state are skipped; checking three highlighted rows where
			// one is already checked toggles two rows and writes once.
			if (data.isSelected() != checked) {

				data.setSelected(checked);
				listModel.set(selected[i], data);
				chromPanels[selected[i]].setVisible(checked);
				selectionChanged = true;
			}
		}// for i

		if (selectionChanged) {
			updateChromValue();
		}

		listModel.addListDataListener(chromListModelListener);
	}

	/**
	 * biologicalTable を設定する
	 * 
	 * @param biologicalTable
	 *            the biologicalTable
	 */
	public void setBiologicalTable(IBiologicalTable biologicalTable) {
		// A null table is ignored, and the current table and panels stay as they are.
		if (biologicalTable == null) {
			LOGGER.warning("invalid BiologicalTable");
			return;
		}
		if (this.biologicalTable != null) {
			// The selection listener moves from the old table to the new one, so entry events come
			// only from the displayed table.
			this.biologicalTable.getSelectionModel().removeSelectionListener(
					this.biologicalTableSelectionListener);
		}
		this.biologicalTable = biologicalTable;
		this.biologicalTable.getSelectionModel().addSelectionListener(
				this.biologicalTableSelectionListener);
		updateChromPositions();

		// Measurement arrows are rebuilt because updateChromPositions has just replaced every
		// panel.
		if (seriesModel != null) {
			MeasurementSelectionModel selectionModel = seriesModel
					.getMeasurementSelectionModel();
			updateMeasurementArrows(selectionModel);
		}

		// Region arrows are recomputed from the platform's current region selection for the new
		// panels.
		BiologicalEntrySelectionModel regionSelectionModel = SubioPlatform
				.getInstance().getRegionManager().getSelectionModel();
		updateSelectionEntryArrows(regionSelectionModel,
				ChromArrow.Kind.REGION);
	}

	/**
	 * リストの内容が変更された場合、指定された index の選択状態に従って
	 * パネルの表示を更新する。
	 */
	private void selectionChanged(int[] index) {
		LOGGER.fine("in");
		// Each index must be valid in both listModel and chromPanels; the panel's visibility
		// follows the entry's checked flag.
		for (int i = 0; i < index.length; ++i) {
			SelectableChrom data = (SelectableChrom) listModel.get(index[i]);
			chromPanels[index[i]].setVisible(data.isSelected());
			LOGGER.fine("set " + index[i]);
		}
		updateChromValue();
	}

	/**
	 * 何らかの染色体に対する選択が行われた
	 */
	public void chromSelectionChanged(ChromSelectionEvent e) {
		// Acts as a one-shot filter: the flag is reset on the first callback after
		// notifyDefaultChrom published a selection.
		if (selfSelection) {
			selfSelection = false;
		} else {
			ChromSelectionModel model = (ChromSelectionModel) e.getSource();
			setSelectedChrom(model.getSelected());
		}
	}

	/**
	 * 染色体選択の解除・他モデルからの設定
	 * 
	 * @param newSelected
	 */
	private void setSelectedChrom(ChromPosition newSelected) {
		LOGGER.fine("in");

		// A cleared selection keeps the last chromosome remembered.
		if (newSelected == null) {
			LOGGER.fine("parameter is null");
			return;
		}

		LOGGER.fine("chrom=" + newSelected.toString());

		// Positions are compared by their string form; an equal string leaves the stored instance
		// untouched.
		if ((selectedChrom != null)
				&& selectedChrom.toString().equals(newSelected.toString())) {
			// 同じ = イベント発行自身
			LOGGER.fine("same chrom, ignored");
		} else {
			selectedChrom = newSelected;
		}
	}

	public void activeChanged(MeasurementSelectionEvent e) {
		// do nothing.
	}

	/**
	 * 指定された Measurement に対するセレクション状態が変更された場合、 ChromPanel の矢印表示を変更する。
	 */
	public void selectionChanged(MeasurementSelectionEvent e) {
		LOGGER.fine("selectionChanged in");
		// Events that arrive before any panel is built are dropped, because there is nowhere to
		// draw arrows.
		if ((chromPanels == null) || (chromPanels.length == 0)) {
			return;
		}
		MeasurementSelectionModel selectionModel = (MeasurementSelectionModel) e
				.getSource();
		updateMeasurementArrows(selectionModel);
		LOGGER.fine("selectionChanged out");
	}

	private void updateMeasurementArrows(
			MeasurementSelectionModel selectionModel) {
		if (selectionModel == null) {
			LOGGER.finest("selectionModel is NULL.");
			return;
		}

		Map<String, Set<ChromArrow>> map = measurementChromArrowMap;
		// Cleared first, so an empty selection removes all existing measurement arrows.
		map.clear();

		// 処理中はクリックインターセプトIconを表示
		FrameworkComponentUtilities.showMouseInterceptor(this);
		if (this.seriesModel != null) {
			// Only the "All Measurements" list of the series is scanned, and only IDs found in the
			// selection set produce arrows.
			IMeasurementList measurementList = seriesModel
					.getMeasurementList("All Measurements");

			HashSet<String> selectionSet = new HashSet<String>(selectionModel
					.getSelection());
			if (0 < selectionSet.size()) {
				for (IMeasurement m : measurementList) {
					if (selectionSet.contains(m.getID())) {
						// Each selected measurement must be a ChromMeasurement, or this cast
						// throws ClassCastException.
						ChromMeasurement cm = (ChromMeasurement) m;
						String chromName = cm.getChrom();
						ChromPanel panel = getChromPanel(chromName);
						if (panel == null) {
							continue;
						}
						// Unlike the entry and region maps, this map is keyed by the measurement's
						// chromosome name.
						Set<ChromArrow> chromArrowSet = map.get(chromName);
						if (chromArrowSet == null) {
							chromArrowSet = new HashSet<ChromArrow>();
							map.put(chromName, chromArrowSet);
						}
						chromArrowSet.add(new ChromArrow(cm, panel
								.getChromPosition()));
					}
				}
			}
		}
		this.updateArrows(map, ChromArrow.Kind.MEASUREMENT);
		FrameworkComponentUtilities.hideMouseInterceptor();
	}

	/**
	 * 指定マップ内の Set<ChromArrow> を絶対軸に既に配置されている染色体パネルに配置する
	 */
	public void updateArrows(Map<String, Set<ChromArrow>> map, ChromArrow.Kind kind) {
		// check parameter
		if (map == null) {
			LOGGER.warning("parameter is null");
			return;
		}

		// パネルの配置済みの場合のみ動作する
		if (chromPanels == null) {
			// Before the first layout there are no panels, so nothing is drawn.
			return;
		}

		for (ChromPanel p : chromPanels) {
			// 既存のArrowをクリアしたのち、現在の状況で登録されるべきArrowをセットする
			p.clearArrows(kind);

			Set<ChromArrow> set = map.get(p.getName());
			if (set != null) {
				Iterator<ChromArrow> i = set.iterator();
				while (i.hasNext()) {
					p.addArrow(i.next());
				}
			}

			p.repaint();
		}// for
	}

	/**
	 * 指定された染色体名に該当する染色体パネルがあれば取得する。
	 */
	private ChromPanel getChromPanel(String chromName) {
		// Returns null for a null name or before panels exist, so callers skip the item.
		if ((chromName == null) || (chromPanels == null)) {
			return null;
		}
		return chromPanelMap.get(chromName);
	}

	/**
	 * seriesModel を設定する
	 * 
	 * @param seriesModel
	 *            the seriesModel
	 */
	public void setSeriesModel(SeriesImpl seriesModel) {
		LOGGER.fine("in");
		// シリーズモデルの変更にともない Measurement の矢印を消去
		measurementChromArrowMap.clear(); // Measurement の arrow 情報削除
		this.updateArrows(measurementChromArrowMap, ChromArrow.Kind.MEASUREMENT);

		if (this.seriesModel != null) {
			// Unsubscribes from the old series so its selection events stop reaching this panel.
			this.seriesModel.getMeasurementSelectionModel()
					.removeMeasurementSelectionListener(this);
		}
		// 新しいモデルの保持
		this.seriesModel = seriesModel;

		// selectionModelの変更に対するリスナー追加
		if (this.seriesModel != null) {
			this.seriesModel.getMeasurementSelectionModel()
					.addMeasurementSelectionListener(this);
		}
	}

	public int compare(ChromPosition cp1, ChromPosition cp2) {
		// Orders by descending end: cp1 ending at 100 and cp2 at 300 give 200, so cp2 sorts first.
		return (cp2.getEnd() - cp1.getEnd());
	}

	public void regionForward() {
		ChromSelectionModel selectionModel = ChromSelectionModel.INSTANCE;
		ChromPosition chromPosition = selectionModel.getSelected();

		// Without a selected chromosome or a selected region there is nothing to step through.
		if (chromPosition == null) {
			return;
		}

		IRegionManager regionManager = SubioPlatform.getInstance()
				.getRegionManager();

		IRegion region = regionManager.getSelectedRegion();

		if (region == null) {
			return;
		}

		String chromName = chromPosition.getChrom();

		int chromCenter = chromPosition.getCenter();

		// Half the current window width is kept, so the new window has the same span. With start
		// 1000 and end 3000, halfScale is 1000, and an entry centered at 5000 gives the window
		// 4000 to 6000.
		int halfScale = (chromPosition.getEnd() - chromPosition
				.getStart()) / 2;

		List<IBiologicalEntry> entryList = Arrays.asList(region
				.getEntries(chromName));

		Collections.sort(entryList, new EntryStartComparator());

		// Takes the first entry, in EntryStartComparator order, whose center lies to the right of
		// the current center, and moves the window there.
		for (IBiologicalEntry entry : entryList) {
			int center = entry.getCenter();

			if (center <= chromCenter) {
				continue;
			}

			ChromPosition newPosition = new ChromPosition(chromName, center
					- halfScale, center + halfScale);

			selectionModel.setSelected(newPosition);
			return;
		}

		// When the current chromosome has nothing further, the search goes to the next checked
		// chromosome that has region entries; such a chromosome is never empty, so get(0) is
		// valid.
		String nextChrom = this.getNextChromForRegionFoward(region, true);

		if (nextChrom != null) {
			entryList = Arrays.asList(region.getEntries(nextChrom));

			Collections.sort(entryList, new EntryStartComparator());

			int center = entryList.get(0).getCenter();

			ChromPosition newPosition = new ChromPosition(nextChrom, center
					- halfScale, center + halfScale);

			selectionModel.setSelected(newPosition);
		}
	}

	public void regionReward() {
		ChromSelectionModel selectionModel = ChromSelectionModel.INSTANCE;

		ChromPosition chromPosition = selectionModel.getSelected();

		if (chromPosition == null) {
			LOGGER.finest("chromPosition is null. ");
			return;
		}

		IRegionManager regionManager = SubioPlatform.getInstance()
				.getRegionManager();

		IRegion region = regionManager.getSelectedRegion();

		if (region == null) {
			LOGGER.finest("region is null. ");
			return;
		}

		String chromName = chromPosition.getChrom();

		int chromCenter = chromPosition.getCenter();

		int halfScale = (chromPosition.getEnd() - chromPosition
				.getStart()) / 2;

		List<IBiologicalEntry> entryList = Arrays.asList(region
				.getEntries(chromName));

		Collections.sort(entryList, new EntryStartComparator());

		// Reversing the ascending order means the loop finds the first entry, in reverse order,
		// whose center lies left of the current center.
		Collections.reverse(entryList);

		for (IBiologicalEntry entry : entryList) {
			int center = entry.getCenter();

			if (chromCenter <= center) {
				continue;
			}

			ChromPosition newPosition = new ChromPosition(chromName, center
					- halfScale, center + halfScale);

			LOGGER.finest("newPosition = " + newPosition.toString());

			selectionModel.setSelected(newPosition);
			return;
		}

		String nextChrom = this.getNextChromForRegionFoward(region, false);

		if (nextChrom != null) {
			entryList = Arrays.asList(region.getEntries(nextChrom));
			Collections.sort(entryList, new EntryStartComparator());
			// Backward steps into another chromosome land on its last entry in
			// EntryStartComparator order.
			int center = entryList.get(entryList.size() - 1).getCenter();
			ChromPosition newPosition = new ChromPosition(nextChrom, center
					- halfScale, center + halfScale);
			LOGGER.finest("newPosition = " + newPosition.toString());
			selectionModel.setSelected(newPosition);
		}
	}

	private String getNextChromForRegionFoward(IRegion region, boolean forward){
		LOGGER.fine("getNextChromForRegionFoward in");

		// Works on a copy of the list, in reverse when stepping backward, so one scan handles both
		// directions.
		List<SelectableChrom> chromBooleanValueList = new ArrayList<SelectableChrom>();

		// listModel をコピーしたものを利用する
		if(forward){	// 順方向
			int s = this.listModel.size();
			for (int i=0; i<s; i++) {
				chromBooleanValueList.add((SelectableChrom) this.listModel.get(i));
			}
		} else {// 逆方向
			for (int i=this.listModel.size()-1; i>=0; i--) {
				chromBooleanValueList.add((SelectableChrom) this.listModel.get(i));
			}
		}

		ChromSelectionModel selectionModel = ChromSelectionModel.INSTANCE;

		// 現在の染色体
		ChromPosition selectedChromPosition = selectionModel.getSelected();

		if (selectedChromPosition == null) {
			return null;
		}

		// First pass: only chromosomes after the current one qualify, and the first checked one
		// with region entries wins.
		boolean isCheckStart = false;
		for (SelectableChrom value : chromBooleanValueList) {
			ChromPosition chromPosition = value.getChromPosition();

			if (chromPosition == null) {
				continue;
			}

			String chrom = chromPosition.getChrom();


			if (isCheckStart && value.isSelected()) {
				IBiologicalEntry[] entry = region.getEntries(chrom);

				if (entry != null && entry.length > 0) {
					LOGGER.fine(chrom);
					return chrom;
				}
			}

			// The flag is raised after the test, so the current chromosome itself is never
			// returned by this pass.
			if (chrom.equals(selectedChromPosition.getChrom())) {
				isCheckStart = true;
			}

		}

		// Second pass wraps around from the start up to the current chromosome. With the list A,
		// B, C, the current chromosome B and entries only on A, stepping forward returns A; with
		// entries only on B, B itself is returned.
		for (SelectableChrom value : chromBooleanValueList) {
			ChromPosition chromPosition = value.getChromPosition();

			if (chromPosition == null) {
				continue;
			}

			String chrom = chromPosition.getChrom();

			if (value.isSelected()) {
				IBiologicalEntry[] entry = region.getEntries(chrom);
				if (entry != null && entry.length > 0) {
					LOGGER.fine(chrom);
					return chrom;
				}
			}

			if (chrom.equals(selectedChromPosition.getChrom())) {
				break;
			}

		}

		// No checked chromosome has entries in the region.
		return null;

	}


	private class ChromListModelListener implements ListDataListener {
		
		public void contentsChanged(ListDataEvent e) {
			LOGGER.fine("index=" + e.getIndex0() + "-" + e.getIndex1());
			// The event range is inclusive; index0 2 and index1 4 give the indexes 2, 3 and 4.
			int size = e.getIndex1() - e.getIndex0() + 1;
			int start = e.getIndex0();

			int[] index = new int[size];
			for (int i = 0; i < size; ++i) {
				index[i] = start + i;
			}

			LOGGER.fine("index" + ArrayUtils.toString(index));
			ChromosomeTabPanel.this.selectionChanged(index);
		}

		
		public void intervalAdded(ListDataEvent e) {
			LOGGER.fine("index=" + e.getIndex0() + "-" + e.getIndex1());
			// Lays every panel out again from the current list order and saves that order.
			ChromosomeTabPanel.this.layoutChromPanels();
			ChromosomeTabPanel.this.updateChromValue();
		}

		
		public void intervalRemoved(ListDataEvent e) {
			// Removals are only logged; no panel is rebuilt here.
			LOGGER.fine("index=" + e.getIndex0() + "-" + e.getIndex1());
		}
	}

	private class MyLoadedBiologicalTableListener implements
			PropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent evt) {
			IBiologicalTableManager biologicalTableManager = (IBiologicalTableManager) evt
					.getSource();
			// If the manager's new selection is null, setBiologicalTable ignores it.
			ChromosomeTabPanel.this
					.setBiologicalTable(biologicalTableManager
							.getSelectedElement());
		}
	}

	/**
	 * Debug dump of each list slot, which also reports null slots such as those left during
	 * updateChromPositions.
	 */
	private void dumpListModel() {
		LOGGER.fine("in");
		if (listModel == null || listModel.isEmpty()) {
			return;
		}

		LOGGER.fine("-----");
		LOGGER.fine("size=" + listModel.size());
		SelectableChrom value;
		int s = listModel.size();
		for (int i = 0; i < s; ++i) {
			value = (SelectableChrom) listModel.get(i);
			if (value != null) {
				LOGGER.fine(i + " " + value.getChromPosition() + " "
						+ value.getDispSeq());
			} else {
				LOGGER.fine(i + " is null");
			}
		}
		LOGGER.fine("-----");
	}

	/*
	 * メイン用メソッド
	 */
	@SuppressWarnings("synthetic-access")
	public static void main(String[] args) {
		// Builds the demo on the Swing event thread; if setting the system look and feel fails,
		// the error is only printed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					UIManager.getInstalledLookAndFeels();
					UIManager.setLookAndFeel(UIManager
							.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				ChromosomeTabPanel panel = new ChromosomeTabPanel();
				panel.createDummy();

				IconFrame frame = new IconFrame();
				frame.add(panel);
				frame.setSize(new Dimension(800, 400));
				frame.setDefaultCloseOperation(IconFrame.DISPOSE_ON_CLOSE);
				frame.setLocationRelativeTo(null);
				frame.setTitle("ChromosomeTabPanel");
				frame.setVisible(true);
				panel.setVisible(true);
			}
		});
	}

	public void createDummy() {

		// Takes the last loaded table ID from configuration and loads it only when the manager
		// already has a selection.
		Configuration config = Subio.getConfiguration();
		String biologicalTableID = config
				.getString("jp.elvera.lastLoadedBiologicalTable");

		IBiologicalTableManager biologicalTableManager = SubioPlatform
				.getInstance().getBiologicalTableManager();
		if (!biologicalTableManager.isSelectionEmpty()) {
			setBiologicalTable(biologicalTableManager.load(biologicalTableID));
		}

	}
}
