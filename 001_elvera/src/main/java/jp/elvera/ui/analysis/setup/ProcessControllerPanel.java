/*
 * Builds and drives the normalization setup panel: a left pane with a process combo box, a table
 * of chosen normalize blocks under a clickable raw-signal label, and a Do Normalize button, plus a
 * collapsible right pane that lists unused plugins by category. The selected series and its lock
 * flag arrive through read-only bean bindings. setSeries clones the series' signal map, and
 * seriesChanged then loads saved parameters and fills the table. Choosing a table row or the raw
 * label resets the clone to raw data and reruns plugins up to that row for the preview. Do
 * Normalize reruns every block, puts the clone into the series and stores the block list through
 * the DAO.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.NormalizeParameterDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleSignalMap;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.ISignal;
import jp.elvera.framework.model.SignalKind;
import jp.elvera.framework.plugin.INormalizeObserver;
import jp.elvera.framework.plugin.INormalizePlugin;
import jp.elvera.framework.plugin.IPluginManager;
import jp.elvera.framework.ui.ComponentMap;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.HorizontalDisclosurePane;
import jp.elvera.model.SampleImpl;
import jp.elvera.model.SampleSignalMapImpl;
import jp.elvera.model.SeriesImpl;
import jp.elvera.model.SetupParameterImpl;
import jp.elvera.normalize.EmbeddedNormalizePluginManager;
import jp.elvera.ui.analysis.AnalysisLowerTabbedPane;
import jp.elvera.ui.analysis.setup.normalizeorder.LoadedNormalizeBlockTable;
import jp.elvera.ui.analysis.setup.normalizeorder.NormalizeDisplayModel;
import jp.elvera.ui.component.IconFrame;
import jp.elvera.ui.component.NormalizeBlockPanel;

import org.apache.commons.lang.ArrayUtils;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;

/**
 * 規格化設定パネル
 *
 */
public class ProcessControllerPanel extends JPanel implements INormalizeObserver {
	private static final long serialVersionUID = 1601719638646468597L;
	private static final Logger LOGGER = Logger.getLogger(ProcessControllerPanel.class
			.getName());

	/** 規格化ブロックの初期表示する時の幅 */
	private final int EXPAND_PANE_WIDTH = 206;

	/** プロセス選択 */
	JComboBox<Object> processSelectionBox;
	Vector<String> combodata = new Vector<String>();
	/**
	 * Model behind the combo box. Its entries mix NormalizationProcess objects with the String
	 * separator and command entries, which is why it is typed Object.
	 */
	private DefaultComboBoxModel<Object> comboModel;
	/** プレビュー */
	private SetupPreviewPanel previewPanel;

	/**
	 * Separator entry. Selecting it does nothing, and the panel moves the selection onto it after
	 * previews and dialogs so that no stale process or command stays shown as chosen.
	 */
	private final String BAR = "------------------";
	/**
	 * Command entries appended at the end of the combo box. processComboBoxSelectionBoxChanged
	 * matches them by string equality and opens the save or edit dialog instead of loading blocks.
	 */
	private final String SAVE_NORMALIZATION = "Save Normalization";
	private final String EDIT_NORMALIZATION = "Edit Normalization";

	/** 規格化処理ボタン */
	private JButton doNormalizeButton;
	/** 選択されているシリーズ。 */
	private ISeries series;
	/** 設定された規格化ブロックを表示するスクロールパネル */
	private JScrollPane normalizeScrollPane;

	/** 「add」ボタン */
	private JButton addButton;
	/** 「remove」ボタン */
	private JButton removeButton;

	/** 前処理リスト */
	private JList<INormalizePlugin> preprocessList;
	/** 標準化リスト */
	private JList<INormalizePlugin> standardizationList;
	/** ratioリスト */
	private JList<INormalizePlugin> makingRatioList;

	/** プラグインのラベルとインスタンスのマップ */
	private final HashMap<String, INormalizePlugin> classNameToInstanceMap = new HashMap<String, INormalizePlugin>();

	/** 設定されている規格化ブロックのテーブル */
	private LoadedNormalizeBlockTable normalizeBlockTable;
	/** 前処理を表示するパネル */
	private NormalizeBlockPanel preprocessListPanel;
	/** 標準化を表示するパネル */
	private NormalizeBlockPanel standardizationListPanel;
	/** ratioを表示するパネル */
	private NormalizeBlockPanel makingRatioListPanel;
	/** 生データのラベル */
	private JLabel rawDataLabel;
	/** 規格化オブジェクト */
	private ISampleSignalMap sampleSignalMapClone;
	/** 実験タイプのフラグ */
	private boolean isCh2RawSignal;

	/** Listener of Combobox */
	private ActionListener selectionBoxListener;

	/**
	 * Pseudo-process listed first in the combo box. It holds the block list loaded from, or last
	 * stored for, the selected series.
	 */
	private final NormalizationProcess current;

	/**
	 * Makes setSeries register the lower tab pane's change listener only once, on the first
	 * non-null series.
	 */
	private boolean isAddedTabChangeListener = false;

	/**
	 * Name of the leading entry written before the block rows when Do Normalize stores parameters.
	 * Its parameter is null.
	 */
	private final String NORMALIZEPARAMETER_CH1RAW = "Ch1 Raw Signal";

	/**
	 * Lock flag of the selected series, pushed in by the bean binding. While it is true the Do
	 * Normalize button stays disabled.
	 */
	private boolean locked;
	
	/**
	 * True while the raw-signal label, rather than a table row, is the chosen preview point.
	 * setSeries and a settled table-row selection clear it.
	 */
	private boolean selectedCh1RawSignal = false;

	/**
	 * Constructor
	 *
	 */
	public ProcessControllerPanel(SetupPreviewPanel previewPanel) {
		// Current starts with an empty parameter list. seriesChanged fills the list, and
		// checkColor sets its colour to 1 or 2.
		current = new NormalizationProcess(null, "Current", 0);
		this.previewPanel = previewPanel;
		// Hands this panel to the preview as its normalize observer, as setPreviewPanel does again
		// when the preview is replaced.
		this.previewPanel.setNormalizeObserver(this);
		initialize();
	}

	/**
	 * Builds the component tree, then wires the process-manager listener and the two bindings.
	 * Plugin lists, button state and component-map entries come last because they use the lists,
	 * button and combo created above.
	 */
	private void initialize() {

		BorderLayout thisLayout = new BorderLayout();
		setLayout(thisLayout);
		{
			// 左ペイン
			JPanel normalizationPanel = new JPanel();
			normalizationPanel.setLayout(new BorderLayout());
			normalizationPanel.setMinimumSize(new Dimension(350, normalizationPanel.getMinimumSize().height));
			this.add(normalizationPanel, BorderLayout.CENTER);

			{
				// 上段パネル
				JPanel upperPanel = new JPanel();
				BoxLayout upperPanelLayout = new BoxLayout(upperPanel, BoxLayout.Y_AXIS);
				upperPanel.setLayout(upperPanelLayout);
				{
					// 「Normalization」
					JLabel processLabel = new JLabel();
					upperPanel.add(processLabel);
					processLabel.setText("Normalization");
					processLabel.setAlignmentX(LEFT_ALIGNMENT);
				}
				{
					// プロセス選択用コンボボックス
					processSelectionBox = new JComboBox<Object>();
					comboModel = new DefaultComboBoxModel<Object>();
					processSelectionBox.setModel(comboModel);
					processSelectionBox.setAlignmentX(LEFT_ALIGNMENT);
					upperPanel.add(processSelectionBox);

					// Kept in a field so setProcessList can detach it while rebuilding the model;
					// otherwise each add and selection during the rebuild would reach
					// processComboBoxSelectionBoxChanged.
					selectionBoxListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							processComboBoxSelectionBoxChanged(processSelectionBox.getSelectedItem());
						}
					};
					processSelectionBox.addActionListener(selectionBoxListener);
				}
				upperPanel.add(Box.createRigidArea(new Dimension(4, 4)));
				normalizationPanel.add(upperPanel, BorderLayout.NORTH);
			}

			{
				normalizeScrollPane = new JScrollPane();
				normalizationPanel.add(normalizeScrollPane, BorderLayout.CENTER);
				normalizationPanel.setPreferredSize(new Dimension(200, normalizationPanel.getPreferredSize().height));
				{
					// 中段パネル
					JPanel centerPanel = new JPanel();
					centerPanel.setLayout(new BorderLayout());
					FrameworkComponentUtilities.updateScrollBarUnitIncrement(normalizeScrollPane);
					normalizeScrollPane.setViewportView(centerPanel);
					{
						// rawDataのラベル
						rawDataLabel = new JLabel("  Ch1 Raw Signal");
						centerPanel.add(rawDataLabel, BorderLayout.NORTH);
						rawDataLabel.setBorder(BorderFactory.createSoftBevelBorder(BevelBorder.RAISED));
						rawDataLabel.setPreferredSize(new Dimension(rawDataLabel.getPreferredSize().width, 25));

						// A click on the raw label makes raw data the preview point. Only
						// mouseClicked reacts; the other callbacks are empty.
						rawDataLabel.addMouseListener(new MouseListener() {
							public void mouseClicked(MouseEvent e) {
								LOGGER.fine("mouseClicked");
								ch1RawSelected();
							}

							public void mouseEntered(MouseEvent e) {
							}

							public void mouseExited(MouseEvent e) {
							}

							public void mousePressed(MouseEvent e) {
							}

							public void mouseReleased(MouseEvent e) {
							}
						});
					}
					{
						// テーブル
						JPanel panel = new JPanel();
						panel.setBackground(Color.white);
						centerPanel.add(panel, BorderLayout.CENTER);
						panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
						// Zero rows and one column. Each row holds a single NormalizeDisplayModel
						// in column 0, which every loop in this class reads with getValueAt(i, 0).
						normalizeBlockTable = new LoadedNormalizeBlockTable(0, 1);
						panel.add(normalizeBlockTable);
						panel.add(Box.createGlue());
						{
							// Forcing the header's minimum, preferred and maximum heights to zero
							// hides it while the table keeps its header object.
							JTableHeader tableHeader = normalizeBlockTable.getTableHeader();
							tableHeader.setMaximumSize(new Dimension(tableHeader.getMaximumSize().width, 0));
							tableHeader.setMinimumSize(new Dimension(tableHeader.getMinimumSize().width, 0));
							tableHeader.setPreferredSize(new Dimension(tableHeader.getPreferredSize().width, 0));
						}
						normalizeBlockTable.getSelectionModel()
								.addListSelectionListener(new ListSelectionListener() {
									public void valueChanged(ListSelectionEvent e) {
										// Intermediate events during a drag are ignored. Only a
										// settled selection of a real row (index 0 or more) moves
										// the preview point off the raw label and reruns the
										// preview. Clearing the selection yields -1 and changes
										// nothing here.
										if (e.getValueIsAdjusting()) {
										} else if (normalizeBlockTable.getSelectedRow() >= 0) {
											rawDataLabel.setBorder(BorderFactory.createSoftBevelBorder(BevelBorder.RAISED));
											selectedCh1RawSignal = false;
											parameterChanged();
										}
									}
								});
						// Enterキーを無効にする
						KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
						// Binding Enter to "none" in the ancestor-of-focused map stops the table's
						// default Enter action of moving to the next row.
						InputMap inputMap = normalizeBlockTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
						inputMap.put(enter, "none");
					}
				}
			}
			{
				JPanel lowerPanel = new JPanel();
				BoxLayout lowerPanelLayout = new BoxLayout(lowerPanel, BoxLayout.X_AXIS);
				lowerPanel.setLayout(lowerPanelLayout);
				{
					// 「Do Normalize」ボタン
					lowerPanel.add(Box.createGlue());
					doNormalizeButton = new JButton();
					lowerPanel.add(doNormalizeButton);
					doNormalizeButton.setText("Do Normalize");
					// Each button gets its own ActionAdapter, which decides what to do by the
					// event source.
					doNormalizeButton.addActionListener(new ActionAdapter());

				}

				normalizationPanel.add(lowerPanel, BorderLayout.SOUTH);
			}
		}

		{
			// 右ペイン
			JPanel rightPanel = new JPanel();
			rightPanel.setLayout(new BorderLayout());
			rightPanel.setPreferredSize(new Dimension(EXPAND_PANE_WIDTH, rightPanel.getPreferredSize().height));

			ImageIcon track = new ImageIcon(HorizontalDisclosurePane.class.getClassLoader().getResource(
					"icons/Tab_normalize_blocks_bar.png"));

			Image openStateImage = FrameworkComponentUtilities
					.createImage("icons/Tab_normalize_blocks_opened.png");

			Image closedStateImage = FrameworkComponentUtilities
					.createImage("icons/Tab_normalize_blocks_closed.png");

			// The disclosure pane wraps rightPanel. The next line casts rightPanel's new parent to
			// JPanel, so this construction must leave rightPanel inside a JPanel, or that cast
			// fails.
			HorizontalDisclosurePane disclosurePane = new HorizontalDisclosurePane(openStateImage,
					closedStateImage, track.getImage(), new Color(217, 207, 178), rightPanel);

			((JPanel) rightPanel.getParent()).setBorder(BorderFactory.createEmptyBorder(10, 1, 10, 10));

			// 初期状態は閉じた状態にする。
			disclosurePane.collapse();
			{
				// 中ペイン
				JPanel buttonPanel = new JPanel();
				BoxLayout buttonPanelLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS);
				buttonPanel.setLayout(buttonPanelLayout);
				buttonPanel.add(Box.createVerticalStrut(20));
				{
					buttonPanel.add(Box.createGlue());
					addButton = new JButton();
					buttonPanel.add(addButton);
					addButton.setIcon(UIManager.getIcon("subio.zoomLeftDisabledIcon"));
					addButton.setToolTipText("Add Normalize Block");
					addButton.setMargin(new Insets(5, 5, 5, 5));
					addButton.addActionListener(new ActionAdapter());
				}
				{
					buttonPanel.add(Box.createGlue());
					removeButton = new JButton();
					buttonPanel.add(removeButton);
					removeButton.setIcon(UIManager.getIcon("subio.zoomRightDisabledIcon"));
					removeButton.setToolTipText("Remove Normalize Block");
					removeButton.setMargin(new Insets(5, 5, 5, 5));
					removeButton.addActionListener(new ActionAdapter());
				}
				buttonPanel.add(Box.createGlue());
				rightPanel.add(buttonPanel, BorderLayout.WEST);
			}

			{
				// 右ペイン
				JPanel buildingBlocksPanel = new JPanel();
				BorderLayout buildingBlocksLayout = new BorderLayout();
				buildingBlocksPanel.setLayout(buildingBlocksLayout);
				{
					JLabel buildingBlocksLabel = new JLabel();
					buildingBlocksPanel.add(buildingBlocksLabel, BorderLayout.NORTH);
					buildingBlocksLabel.setText("Normalize Blocks");
				}
				{
					// Building Blocks
					JScrollPane scrollPane = new JScrollPane();
					buildingBlocksPanel.add(scrollPane, BorderLayout.CENTER);
					JPanel panel = new JPanel();
					panel.setBackground(Color.white);
					panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
					scrollPane.setViewportView(panel);
					FrameworkComponentUtilities.updateScrollBarUnitIncrement(scrollPane);
					{
						// Category List
						preprocessList = new JList<INormalizePlugin>(new DefaultListModel());
						// Each category list gets a selection listener that clears the other two
						// lists, so the add button moves items from only one list at a time.
						preprocessList.addListSelectionListener(new PluginListSelectionLisetener());
						preprocessList.setCellRenderer(new PluginListCellRenderer());
						preprocessListPanel = new NormalizeBlockPanel("Preprocess", preprocessList);
						panel.add(preprocessListPanel);
					}
					{
						standardizationList = new JList<INormalizePlugin>(new DefaultListModel());
						standardizationList.addListSelectionListener(new PluginListSelectionLisetener());
						standardizationList.setCellRenderer(new PluginListCellRenderer());
						standardizationListPanel = new NormalizeBlockPanel("Standardization",
								standardizationList);
						panel.add(standardizationListPanel);
					}
					{
						makingRatioList = new JList<INormalizePlugin>(new DefaultListModel());
						makingRatioList.addListSelectionListener(new PluginListSelectionLisetener());
						makingRatioList.setCellRenderer(new PluginListCellRenderer());
						makingRatioListPanel = new NormalizeBlockPanel("Making Ratio", makingRatioList);
						panel.add(makingRatioListPanel);
					}
				}
				rightPanel.add(buildingBlocksPanel, BorderLayout.CENTER);
			}
			this.add(disclosurePane, BorderLayout.EAST);
		}
		// Listener
		NormalizationProcessManager.INSTANCE.addNormalizationProcessListener(new NormalizationProcessListener() {
			// Any change to the saved process list rebuilds the combo box from scratch.
			public void porcessChanged() {
				setProcessList();
			}
		});

		// 選択されているシリーズ
		SubioPlatform platform = SubioPlatform.getInstance();
		ISeriesManager seriesManager = platform.getSeriesManager();
		// READ auto-binding: whenever the series manager's selectedElement changes, the value is
		// pushed into this panel's series property, that is setSeries. Nothing flows back to the
		// manager.
		Property<ISeriesManager, SeriesImpl> sourceProperty = BeanProperty.create("selectedElement");
		Property<ProcessControllerPanel, SeriesImpl> targetProperty = BeanProperty.create("series");
		Binding<ISeriesManager, SeriesImpl, ProcessControllerPanel, SeriesImpl> bindings = Bindings
				.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty, this,
						targetProperty);
		bindings.bind();

		// series lock
		Property<ISeriesManager, Boolean> sourceProperty1 = BeanProperty.create("selectedElement.locked");
		// Tracks the nested locked property of the selected series into setLocked, so the button
		// state follows locking without a series change.
		Property<ProcessControllerPanel, Boolean> targetProperty1 = BeanProperty
				.create("locked");
		Binding<ISeriesManager, Boolean, ProcessControllerPanel, Boolean> bindings1 = Bindings
				.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, sourceProperty1, this,
						targetProperty1);
		bindings1.bind();
		
		// Fills the category lists once with every plugin. setNormalizeBlocks later rebuilds them
		// for each series.
		setPluginsToCategoryLists();

		setNormalizeButtonEnabled();

		addComponentsToPlatformMap();
	}

	/**
	 * Platformのマップにコンポーネントを登録する。
	 */
	private void addComponentsToPlatformMap() {
		SubioPlatform platform = SubioPlatform.getInstance();
		// Published under fixed keys so other components can find the button and the combo through
		// the platform's component map.
		platform.getComponentMap().put("doNormalizeButton", doNormalizeButton);
		platform.getComponentMap().put("processSelectionBox", processSelectionBox);
	}

	/**
	 * リストにプラグインの設定
	 */
	private void setPluginsToCategoryLists() {
		// Plugins are keyed by label, so a later plugin with the same label replaces the earlier
		// map entry, while both still go into a list.
		for (INormalizePlugin normalizePlugin : getPlugins()) {

			// プラグインのラベルとインスタンスのマップを作成。
			classNameToInstanceMap.put(normalizePlugin.getLabel(), normalizePlugin);

			LOGGER.fine("plugin:" + normalizePlugin.getLabel());
			// A plugin whose category is none of the three cases lands in no list.
			switch (normalizePlugin.getCategory()) {
			case PREPROCESS:
				((DefaultListModel<INormalizePlugin>) preprocessList.getModel()).addElement(normalizePlugin);
				break;
			case STANDARDIZATION:
				((DefaultListModel<INormalizePlugin>) standardizationList.getModel())
						.addElement(normalizePlugin);
				break;
			case MAKING_RATIO:
				((DefaultListModel<INormalizePlugin>) makingRatioList.getModel()).addElement(normalizePlugin);
				break;
			default:
				break;
			}
		}
	}
	
    /**
     * Makes raw data the preview point. The label gets a one-pixel border in the list selection
     * colour, and the table selection is cleared; the row listener then sees -1 and stays quiet.
     * With a series present, parameterChanged runs no plugins because no row is selected, so the
     * preview shows the clone reset to raw values.
     */
    private void ch1RawSelected() {
    	selectedCh1RawSignal = true;
        rawDataLabel.setBorder(BorderFactory.createLineBorder(UIManager.getColor("List.selectionBackground"), 1));
        normalizeBlockTable.clearSelection();
        ((AbstractTableModel) normalizeBlockTable.getModel()).fireTableStructureChanged();
        if (series != null) {
        	parameterChanged();
        }
    }

	/**
	 * SeriesのSampleMapのフラグから1色/2色を判定
	 */
	private void checkColor() {
		// Example: a clone that supports Ch2 raw signals sets colour 2 on both the process manager
		// and current. A missing clone counts as one-colour and gives 1.
		isCh2RawSignal = false;
		if (sampleSignalMapClone != null) {
			isCh2RawSignal = sampleSignalMapClone.isCh2RawSignalSupported();
		}
		if (isCh2RawSignal) {
			NormalizationProcessManager.INSTANCE.setColor(2);
			current.setColor(2);
		} else {
			NormalizationProcessManager.INSTANCE.setColor(1);
			current.setColor(1);
		}
	}

	/**
	 * 処理リストセット
	 */
	private void setProcessList() {

		// Detaching first keeps the clearing, adding and selecting below from loading any process.
		processSelectionBox.removeActionListener(selectionBoxListener);
		comboModel.removeAllElements();

		// Resulting order: current, separator, each saved process, separator, Save, Edit. With two
		// saved processes P and Q that is seven entries: current, BAR, P, Q, BAR, Save, Edit.
		comboModel.addElement(current);
		comboModel.addElement(BAR);
		for (NormalizationProcess process : NormalizationProcessManager.INSTANCE.getNormalizationProcessList()) {
			comboModel.addElement(process);
		}
		// Selects the first saved process, which needs the manager's list to hold at least one
		// entry. The listener is detached at this point, so nothing is loaded yet.
		comboModel.setSelectedItem(NormalizationProcessManager.INSTANCE.getNormalizationProcessList().get(0));

		comboModel.addElement(BAR);

		comboModel.addElement(SAVE_NORMALIZATION);
		comboModel.addElement(EDIT_NORMALIZATION);

		processSelectionBox.addActionListener(selectionBoxListener);

	}

	/**
	 * プロセス選択コンボボックス実行時の処理
	 *
	 * @param process
	 */
	public void processComboBoxSelectionBoxChanged(Object process) {
		LOGGER.info("Process : " + process);

		// null arrives when the combo has no selection, for instance after removeAllElements while
		// the listener is attached.
		if (process == null) {
			return;
		}

		if (process.equals(BAR)) {

		} else if (process.equals(SAVE_NORMALIZATION)) {
			// Moves the selection onto the separator so the command entry does not stay selected
			// after its dialog closes.
			comboModel.setSelectedItem(BAR);
			int color = 1;
			if (isCh2RawSignal) {
				color = 2;
			}
			// The process has a null ID and name. Its colour is 2 for Ch2-capable data, else 1,
			// and it receives the table's blocks in row order, each with its plugin's current
			// parameter string.
			NormalizationProcess normalizationProcess = new NormalizationProcess(null, null, color);
			int n = normalizeBlockTable.getRowCount();
			for (int i = 0; i < n; i++) {
				NormalizeDisplayModel model = (NormalizeDisplayModel) normalizeBlockTable.getValueAt(i, 0);
				INormalizePlugin plugin = model.getPlugin();
				normalizationProcess.getParameterList().add(new NormalizeParameter(plugin.getLabel(), plugin
						.getParameter()));
			}

			// The window holding this panel is cast to IconFrame, so the panel must sit inside one
			// for Save and Edit to work.
			JDialog dialog = new SaveProcessDialog((IconFrame) (SwingUtilities.getWindowAncestor(this)),
					normalizationProcess);

			dialog.setSize(300, 130);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);

		} else if (process.equals(EDIT_NORMALIZATION)) {
			comboModel.setSelectedItem(BAR);
			JDialog dialog = new EditProcessWindow((IconFrame) (SwingUtilities.getWindowAncestor(this)));

			dialog.setSize(300, 300);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		} else {
			// Any other item is taken to be a NormalizationProcess, current or a saved one, and
			// its parameter list replaces the table contents.
			List<NormalizeParameter> parameterList = ((NormalizationProcess) process).getParameterList();
			setNormalizeBlocks(parameterList);
		}
	}

	/**
	 * @param parameterList
	 */
	private void setNormalizeBlocks(List<NormalizeParameter> parameterList) {
		// 表示用にリストを作っておく
		INormalizePlugin[] normalizePlugin = getPlugins();
		// selected[j] marks plugins placed in the table, so the second pass knows which ones to
		// return to the category lists.
		boolean[] selected = new boolean[normalizePlugin.length];
		normalizeBlockTable.clearSelection();

		DefaultTableModel tableModel = (DefaultTableModel) normalizeBlockTable.getModel();

		// clear
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
			// Rows go from the last index down, so each removal leaves the lower indices
			// unchanged.
			tableModel.removeRow(i);
		}

		// transfer
		for (NormalizeParameter plugin : parameterList) {
			LOGGER.fine(plugin.getName());
			int m = normalizePlugin.length;
			for (int j = 0; j < m; j++) {

				// Every plugin is checked against each name. A name that matches no plugin label
				// adds nothing, and a name listed twice puts the same plugin instance in two rows.
				if (plugin.getName().equals(normalizePlugin[j].getLabel())) {
					String parameter = plugin.getParameter();
					// A null or empty stored parameter string resets the plugin to its defaults
					// instead of applying the string.
					if (parameter != null && !parameter.isEmpty()) {
						normalizePlugin[j].setParameter(parameter);
					} else {
						normalizePlugin[j].resetParameter();
					}

					// Makes the plugin report parameter edits to this panel, like plugins added
					// through the add button.
					normalizePlugin[j].setNormalizeObserver(this);

					NormalizeDisplayModel normalizeModel = new NormalizeDisplayModel();
					normalizeModel.setPlugin(normalizePlugin[j]);
					normalizeModel.setName(normalizePlugin[j].getLabel());
					normalizeModel.setExpanded(false);

					NormalizeDisplayModel[] rowData = new NormalizeDisplayModel[] { normalizeModel };
					tableModel.addRow(rowData);
					selected[j] = true;
				}
			}
		}

		((DefaultListModel<INormalizePlugin>) preprocessList.getModel()).clear();
		((DefaultListModel<INormalizePlugin>) standardizationList.getModel()).clear();
		((DefaultListModel<INormalizePlugin>) makingRatioList.getModel()).clear();
		int n = normalizePlugin.length;
		for (int i = 0; i < n; i++) {
			// Second pass: plugins not placed in the table are reset and returned to their
			// category, except those for the other experiment type. For two-colour data ONECOLOR
			// plugins are skipped; for one-colour data TWOCOLOR plugins are skipped.
			if (!selected[i]) {
				// 1/2色モード判別可能の場合のみ
				if (isCh2RawSignal) {
					if (normalizePlugin[i].getExperimentType() == INormalizePlugin.ExperimentType.ONECOLOR) continue;
				} else {
					if (normalizePlugin[i].getExperimentType() == INormalizePlugin.ExperimentType.TWOCOLOR) continue;
				}
				
				// 初期状態に戻すためにリセット
				normalizePlugin[i].resetParameter();
				switch (normalizePlugin[i].getCategory()) {
				case PREPROCESS:
					((DefaultListModel<INormalizePlugin>) preprocessList.getModel())
							.addElement(normalizePlugin[i]);
					break;
				case STANDARDIZATION:
					((DefaultListModel<INormalizePlugin>) standardizationList.getModel())
							.addElement(normalizePlugin[i]);
					break;
				case MAKING_RATIO:
					((DefaultListModel<INormalizePlugin>) makingRatioList.getModel())
							.addElement(normalizePlugin[i]);
					break;
				default:
					break;
				}
			}
		}

		normalizeBlockTable.revalidate();
		normalizeBlockTable.repaint();

		// The category lists changed size, so the laid-out category panels are resized.
		resetNormalizeBlocksSize();
	}

	/**
	 * 元のシリーズの生データをクローンにコピーし直す
	 */
	private void resetSampleDataMapClone() {
		// Restores the clone to raw values so plugins always start from unprocessed data. The
		// processed signal takes the Ch1 raw value, Ch2 raw is copied back, and the log base
		// becomes NONE. Indices walk the original's sample and measurement counts and address the
		// clone with the same (i, j); cells that are null on either side are skipped.
		if (series == null || sampleSignalMapClone == null) {
			return;
		} else {
			// コピー
			ISampleSignalMap sampleSignalMap = series.getSampleSignalMap();
			sampleSignalMapClone.setLogBase(ISampleSignalMap.LogBase.NONE);
			int sSize = sampleSignalMap.getSampleIDList().size();
			int mSize = sampleSignalMap.getMeasurementIDList().size();
			for (int i = 0; i < sSize; i++) {
				for (int j = 0; j < mSize; j++) {
					ISignal original = sampleSignalMap.getSignal(i, j);
					ISignal clone = sampleSignalMapClone.getSignal(i, j);
					if (original != null && clone != null) {
						clone.setProcessedSignal(original.getCh1RawSignal());
						clone.setCh2RawSignal(original.getCh2RawSignal());
					}
				}
			}
			return;
		}
	}

	/**
	 * パラメータが変更された。
	 */
	public void parameterChanged() {

		if (sampleSignalMapClone == null) {
			LOGGER.fine("sampleDataMap is null");
		} else {
			resetSampleDataMapClone();

			LOGGER.fine("table getSelectedRow = " + normalizeBlockTable.getSelectedRow());

			LOGGER.fine("normalize start");
			// Runs the table's plugins in order from row 0 through the selected row. Example: rows
			// A, B, C with row 1 selected executes A then B, so the preview shows data after B.
			// With no row selected, because the raw label was chosen, nothing runs and the preview
			// shows raw data.
			if (normalizeBlockTable.getSelectedRow() >= 0) {
				int n = normalizeBlockTable.getSelectedRow();
				for (int i = 0; i <= n; i++) {
					NormalizeDisplayModel model = (NormalizeDisplayModel) normalizeBlockTable.getValueAt(
							i, 0);
					INormalizePlugin plugin = model.getPlugin();
					LOGGER.fine("Plugin名：" + plugin.getLabel());
					plugin.execute(sampleSignalMapClone);
				}
			}

			LOGGER.fine("normalize end");
			if (previewPanel != null) {
				previewPanel.parameterChanged(sampleSignalMapClone);
			}
			// The shown blocks may no longer match any listed process, so the combo moves to the
			// separator, whose selection is a no-op.
			comboModel.setSelectedItem(BAR);
		}
	}

	/**
	 * シリーズ変更時の処理
	 */
	private void seriesChanged() {
		// With no series, the combo, table and category lists are emptied and the preview gets a
		// null map. The method returns before any database access.
		if (series == null) {
			previewPanel.seriesChanged(series);
			comboModel.removeAllElements();

			DefaultTableModel tableModel = (DefaultTableModel) normalizeBlockTable.getModel();
			// clear
			for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
				tableModel.removeRow(i);
			}
			((DefaultListModel<INormalizePlugin>) preprocessList.getModel()).clear();
			((DefaultListModel<INormalizePlugin>) standardizationList.getModel()).clear();
			((DefaultListModel<INormalizePlugin>) makingRatioList.getModel()).clear();

			sampleSignalMapClone = null;
			previewPanel.parameterChanged(sampleSignalMapClone);
			return;
		} else {
			// A series without setup parameters gets a single numerical parameter named ID, plus
			// copies of its samples whose ID value is their 1-based position. Example: three
			// samples receive 1, 2 and 3. The facade stores this data, and the series' sample and
			// parameter lists are replaced by the new ones.
			if (series.getSetupParameters().length == 0) {
				List<SetupParameterImpl> setupParameterList = new ArrayList<SetupParameterImpl>();
				SetupParameterImpl setupParameter = new SetupParameterImpl();
				setupParameter.setID(null);
				setupParameter.setName("ID");
				setupParameter.setNumerical(true);
				setupParameter.setUnit("");
				setupParameterList.add(setupParameter);

				final ISample[] oldSamples = series.getSamples();
				List<SampleImpl> setupSampleList = new ArrayList<SampleImpl>();
				int n = oldSamples.length;
				for (int i = 0; i < n; i++) {
					SampleImpl newSample = new SampleImpl(oldSamples[i].getID(), oldSamples[i].getName());
					newSample.setFiles(oldSamples[i].getFiles());
					newSample.setImage(oldSamples[i].getImage());
					setupSampleList.add(newSample);
				}
				SetupTabFacade facade = new SetupTabFacade();
				facade.setHeaderData(series.getID(), setupParameterList);
				int n1 = setupSampleList.size();
				for (int i = 0; i < n1; i++) {// サンプル
					int m = setupParameterList.size();
					for (int j = 0; j < m; j++) {// パラメータ
						String value = String.valueOf(i + 1);
						LOGGER.finest("value = " + value);
						setupSampleList.get(i).setValue(setupParameterList.get(j).getID(), value);
						setupParameterList.get(j).getValueList().add(value);
					}
				}
				facade.setData(series.getID(), setupSampleList, setupParameterList);
				((SeriesImpl) series).replaceSampleList(setupSampleList);
				((SeriesImpl) series).replaceParameterList(setupParameterList);
			}
			previewPanel.seriesChanged(series);
		}

		// Reads the block list saved for this series. close runs in finally, so the DAO is closed
		// even when the select throws.
		NormalizeParameterDao dao = DaoFactory.createNormalizeParameterDao();
		List<NormalizeParameter> parameterList = null;
		try {
			dao.open();
			parameterList = dao.selectNormalizeParameter(series.getID());
		} finally {
			dao.close();
		}

		// 1色/2色判別
		checkColor();

		// isSetCurrent records whether saved blocks exist. current is emptied first so a previous
		// series' blocks never carry over.
		boolean isSetCurrent = false;
		current.getParameterList().clear();
		if (parameterList != null && parameterList.size() > 0) {
			isSetCurrent = true;
			parameterList.remove(NORMALIZEPARAMETER_CH1RAW);
			current.getParameterList().addAll(parameterList);
		}

		setProcessList();
		// With saved blocks the combo shows current and its blocks load. Otherwise the first saved
		// process chosen in setProcessList is applied.
		if (isSetCurrent) {
			processSelectionBox.setSelectedItem(current);
			processComboBoxSelectionBoxChanged(current);
		} else {
			processComboBoxSelectionBoxChanged(processSelectionBox.getSelectedItem());
		}
		resetNormalizeBlocksSize();
		// Ends on the raw label, so a newly chosen series is first previewed unprocessed.
		ch1RawSelected();
	}

	/**
	 * プレビュー設定
	 *
	 * @param previewPanel
	 *            プレビューパネル
	 */
	public void setPreviewPanel(SetupPreviewPanel previewPanel) {
		this.previewPanel = previewPanel;
		this.previewPanel.setNormalizeObserver(this);
	}

	/**
	 * インナークラス 「add」ボタンと「remove」ボタン、「Do Normalize」ボタン押下時
	 */
	private class ActionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == addButton) {
				// All three lists are tried, but the selection listener keeps at most one list
				// selected, so only that list contributes rows.
				addSelectedItemToNormalization(preprocessList);
				addSelectedItemToNormalization(standardizationList);
				addSelectedItemToNormalization(makingRatioList);
				resetNormalizeBlocksSize();
			} else if (e.getSource() == removeButton) {
				int selectedIndex = normalizeBlockTable.getSelectedRow();
				if (selectedIndex >= 0) {
					NormalizeDisplayModel normalizeDisplayModel = (NormalizeDisplayModel) normalizeBlockTable
							.getValueAt(selectedIndex, 0);
					INormalizePlugin plugin = normalizeDisplayModel.getPlugin();
					// The removed plugin is appended at the end of its category list, not at its
					// former position, and that category panel is resized for the extra entry.
					switch (plugin.getCategory()) {
					case PREPROCESS:
						((DefaultListModel<INormalizePlugin>) preprocessList.getModel()).addElement(plugin);
						preprocessListPanel.resetSize();
						break;
					case STANDARDIZATION:
						((DefaultListModel<INormalizePlugin>) standardizationList.getModel())
								.addElement(plugin);
						standardizationListPanel.resetSize();
						break;
					case MAKING_RATIO:
						((DefaultListModel<INormalizePlugin>) makingRatioList.getModel()).addElement(plugin);
						makingRatioListPanel.resetSize();
						break;
					default:
						break;
					}
					DefaultTableModel tableModel = (DefaultTableModel) normalizeBlockTable.getModel();
					// convertRowIndexToModel maps the selected view row to its model row before
					// removal.
					tableModel.removeRow(normalizeBlockTable.convertRowIndexToModel(selectedIndex));
				}

			} else if (e.getSource() == doNormalizeButton) {
				// The mouse interceptor is shown before the worker starts and hidden in done, so
				// mouse input stays blocked until normalization ends.
				NormalizeWorker worker = new NormalizeWorker();
				FrameworkComponentUtilities.showMouseInterceptor(ProcessControllerPanel.this);
				worker.execute();
			}
		}

	}

	/**
	 * 非同期処理用
	 */
	private class NormalizeWorker extends SwingWorker<Object, Object> {

		/**
		 * The background step does no work. All normalization happens in done, which SwingWorker
		 * runs on the event dispatch thread after this step.
		 */
		@Override
		protected Object doInBackground() throws Exception {
			return null;
		}

		@Override
		protected void done() {

			// Starts again from raw data, then runs every row, not only the rows up to the
			// selection as the preview does.
			resetSampleDataMapClone();

			LOGGER.fine("done ");
			int n = normalizeBlockTable.getRowCount();
			for (int i = 0; i < n; i++) {
				NormalizeDisplayModel model = (NormalizeDisplayModel) normalizeBlockTable.getValueAt(i, 0);
				INormalizePlugin plugin = model.getPlugin();
				LOGGER.fine("Plugin名：" + plugin.getLabel());
				plugin.execute(sampleSignalMapClone);
			}

			if (series != null) {
				ISampleSignalMap sampleDataMap = series.getSampleSignalMap();
				if (sampleDataMap == null) {
					FrameworkComponentUtilities.hideMouseInterceptor();
					return;
				}

				// For Ch2-capable data, Ch2 raw is copied back from the original after the plugins
				// run, so the map handed to the series keeps the original Ch2 raw values.
				if (sampleDataMap.isCh2RawSignalSupported()) {
					int sSize = sampleSignalMapClone.getSampleIDList().size();
					int mSize = sampleSignalMapClone.getMeasurementIDList().size();
					for (int i = 0; i < sSize; i++) {
						for (int j = 0; j < mSize; j++) {
							ISignal cloneSignal = sampleSignalMapClone.getSignal(i, j);
							ISignal originalSignal = sampleDataMap.getSignal(i, j);
							if (cloneSignal != null && originalSignal != null) {
								cloneSignal.setCh2RawSignal(originalSignal.getCh2RawSignal());
							}
						}
					}
				}

				((SeriesImpl) series).getSignalAxisMap().removeAxis(SignalKind.PROCESSED_SIGNAL);

				((SeriesImpl) series).setSampleDataMap(sampleSignalMapClone);
				// 登録
				List<NormalizeParameter> parameterList = new ArrayList<NormalizeParameter>();
				// The stored list starts with the Ch1 raw entry, followed by each row's label and
				// parameter in table order. Example: rows A and B store three entries: Ch1 raw, A,
				// B.
				parameterList.add(new NormalizeParameter(NORMALIZEPARAMETER_CH1RAW, null));
				int n1 = normalizeBlockTable.getRowCount();
				for (int i = 0; i < n1; i++) {
					NormalizeDisplayModel model = (NormalizeDisplayModel) normalizeBlockTable.getValueAt(i, 0);
					INormalizePlugin plugin = model.getPlugin();
					parameterList.add(new NormalizeParameter(plugin.getLabel(), plugin.getParameter()));
				}
				NormalizeParameterDao dao = DaoFactory.createNormalizeParameterDao();
				try {
					dao.open();
					dao.insertNormalizeParameter(series.getID(), parameterList);
				} finally {
					dao.close();
				}

				// current now mirrors exactly what was stored, including the leading Ch1 raw
				// entry.
				current.getParameterList().clear();
				current.getParameterList().addAll(parameterList);

				// The series now holds the processed map. A new SampleSignalMapImpl built from it
				// becomes the working clone, so later previews run on a different object than the
				// one handed to the series.
				sampleSignalMapClone = new SampleSignalMapImpl(sampleSignalMapClone);
			}
			// Reached whether or not a series was present. The only other exit, for a series
			// without a map, hides the interceptor too.
			FrameworkComponentUtilities.hideMouseInterceptor();
			return;
		}

	}

	/**
	 * 選択しているプラグインを規格化ブロックのテーブルに追加する。
	 *
	 * @param list
	 */
	private void addSelectedItemToNormalization(JList<INormalizePlugin> list) {
		// 選択している項目
		int[] indices = list.getSelectedIndices();
		// Does nothing when the list has no selection.
		if (indices.length > 0) {

			DefaultTableModel tableModel = (DefaultTableModel) normalizeBlockTable.getModel();
			// Rows are appended in selection order, and each plugin gets this panel as its
			// observer.
			for (Object plugin : list.getSelectedValuesList()) {
				((INormalizePlugin) plugin).setNormalizeObserver(this);

				NormalizeDisplayModel normalizeModel = new NormalizeDisplayModel();
				normalizeModel.setPlugin((INormalizePlugin) plugin);
				normalizeModel.setName(((INormalizePlugin) plugin).getLabel());

				NormalizeDisplayModel[] rowData = new NormalizeDisplayModel[] { normalizeModel };
				tableModel.addRow(rowData);
			}

			// Removal runs from the highest selected index down, so earlier removals do not shift
			// the rest. Example: indices 1 and 3 remove 3 first, then 1.
			for (int i = indices.length - 1; i >= 0; i--) {
				((DefaultListModel<INormalizePlugin>) list.getModel()).remove(indices[i]);
			}
			normalizeScrollPane.validate();
			LOGGER.fine("addSelectedItemToNormalization end");
		}
	}

	/**
	 * 高さが変更された可能性のあるもののみリサイズする
	 */
	private void resetNormalizeBlocksSize() {
		// Only panels that already have a positive height are resized; a panel with zero height is
		// skipped.
		if (preprocessListPanel.getHeight() > 0) {
			preprocessListPanel.resetSize();
		}
		if (standardizationListPanel.getHeight() > 0) {
			standardizationListPanel.resetSize();
		}
		if (makingRatioListPanel.getHeight() > 0) {
			makingRatioListPanel.resetSize();
		}
	}

	/**
	 * プラグインリスト用のレンダラ リストの選択状態にあった背景色で、リストにあるスペースを充填する。
	 */
	private static class PluginListCellRenderer extends JComponent implements ListCellRenderer<Object> {

		public PluginListCellRenderer() {
		}

		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// A new opaque JLabel per call lets the background colour fill the whole cell, using
			// the list's selection colours when the row is selected.
			JLabel label = new JLabel();
			label.setOpaque(true);
			if (isSelected) {
				label.setBackground(list.getSelectionBackground());
				label.setForeground(list.getSelectionForeground());
			} else {
				label.setBackground(list.getBackground());
				label.setForeground(list.getForeground());
			}
			ListModel<?> model = list.getModel();
			// Reads the element from the model at index rather than using value, and casts it, so
			// every list using this renderer must hold only INormalizePlugin objects.
			INormalizePlugin item = (INormalizePlugin) model.getElementAt(index);
			label.setText(item.getLabel());
			return label;
		}
	}

	/**
	 * Preprocess、 Standardiazation、 Making Ratioからそれぞれ選択した場合
	 * 他の2つのリストから選択解除するため。
	 *
	 */
	private class PluginListSelectionLisetener implements ListSelectionListener {

		/**
		 * Only the list that raised the event keeps its selection; the other two are cleared.
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (e.getSource() == preprocessList) {
				standardizationList.clearSelection();
				makingRatioList.clearSelection();
			} else if (e.getSource() == standardizationList) {
				preprocessList.clearSelection();
				makingRatioList.clearSelection();
			} else if (e.getSource() == makingRatioList) {
				preprocessList.clearSelection();
				standardizationList.clearSelection();
			}
		}
	}

	/**
	 * 選択しているシリーズをセット。
	 *
	 * @param series
	 */
	public void setSeries(ISeries series) {
		// Called through the series binding. The raw-label flag is reset first so the tab listener
		// reselects the raw label until the user picks again.
		this.series = series;
		selectedCh1RawSignal = false;
		setNormalizeButtonEnabled();

		if(series == null){
			seriesChanged();
		}else{

			MeasurementSelectionModel mlModel = series.getMeasurementSelectionModel();
			previewPanel.setMlModel(mlModel);

			ISampleSignalMap sampleDataMap = series.getSampleSignalMap();
			if (sampleDataMap == null) {
				LOGGER.warning("sampleDataMap == null");
			}
			LOGGER.fine("ProcessConntrollerPanel SeriesChanged:" + series.getID());

			// The clone is built even when the series has no map; the warning above is the only
			// check.
			sampleSignalMapClone = new SampleSignalMapImpl(sampleDataMap);

			// The lower tab pane is looked up in the component map by AnalysisLowerTabbedPane's
			// class name and must be registered there before the first non-null series arrives.
			if (!isAddedTabChangeListener) {
				SubioPlatform platform = SubioPlatform.getInstance();
				ComponentMap componentMap = platform.getComponentMap();
				JTabbedPane lowerTabbedPane = (JTabbedPane) componentMap.get(AnalysisLowerTabbedPane.class
						.getName());
				lowerTabbedPane.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						LOGGER.fine("stateChanged");
						JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
						// Index 0 is treated as the Setup Series tab. Returning to it reselects
						// the raw label if needed, and selects current when it holds blocks.
						if (tabbedPane.getSelectedIndex() == 0) {
							LOGGER.fine("Selected tab is Setup Series tab.");
							if(!selectedCh1RawSignal){
								ch1RawSelected();
							}
							if (current != null && current.getParameterList().size() > 0) {
								processSelectionBox.setSelectedItem(current);
							}
						}
					}
				});
				isAddedTabChangeListener = true;
			}
			seriesChanged();
		}
	}

	/**
	 * Bound to the selected series' locked property. It updates the button and passes the lock on
	 * to the preview.
	 */
	public void setLocked(Boolean locked) {
		this.locked = locked;
		setNormalizeButtonEnabled();
		previewPanel.setLock(locked);
	}

	/**
	 * Lock/Series選択時にDoNormalizeのボタンの使用可・不可を設定します。
	 */
	private void setNormalizeButtonEnabled() {
		// The button is enabled only when a series is selected and that series is not locked.
		if (locked || series == null) {
			doNormalizeButton.setEnabled(false);
		} else {
			doNormalizeButton.setEnabled(true);
		}
	}

	/**
	 * プラグインを取得する
	 * 
	 * @return plugins
	 */
	private INormalizePlugin[] getPlugins() {
		// Embedded plugins come first and platform plugins are appended after them. When the
		// platform supplies none, the embedded array is returned as is.
		INormalizePlugin[] defaultPlugins = EmbeddedNormalizePluginManager.getPlugins();

		IPluginManager manager = SubioPlatform.getInstance().getPluginManager();
		INormalizePlugin[] normalizePlugins = (INormalizePlugin[]) manager.getPlugins(INormalizePlugin.class);

		if (normalizePlugins == null || normalizePlugins.length == 0) {
			return defaultPlugins;
		} else {
			return (INormalizePlugin[]) ArrayUtils.addAll(defaultPlugins, normalizePlugins);
		}
	}

	/**
	 * Shows the panel alone in a frame with a new preview and no series. seriesChanged then takes
	 * the null-series path and empties everything.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		ProcessControllerPanel contollerPanael = new ProcessControllerPanel(new SetupPreviewPanel());
		contollerPanael.seriesChanged();
		frame.getContentPane().add(contollerPanael);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

}
