/*
 * A document-modal dialog loads one series' parameters and sample values into a two-part table,
 * lets the user edit them, and writes the result back to the facade and the series model when OK
 * is pressed. The upper table holds four header rows per parameter column (ID, name, type, unit);
 * the lower table holds one row per sample, with the sample name in column 0. The right-hand
 * panels add columns to the table from three sources: stored sample information, other series'
 * parameters, and the current sample-group selection. The two import lists take keys by sample ID,
 * so those actions turn them into sample-name keys through sampleNameToSampleImplMap, which
 * setParameterData fills. The constructor must run initialize before setParameterData, because
 * loading writes into components that initialize creates.
 */
package jp.elvera.ui.analysis.setup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.elvera.dao.DaoFactory;
import jp.elvera.dao.EditParameterColumnHeaderDao;
import jp.elvera.dao.EditSampleInformationDao;
import jp.elvera.dao.SamplePanelColumnDao;
import jp.elvera.dao.SeriesDao;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.event.SampleGroupSelectionModel;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.ui.text.NotIgnoreWhiteSpaceCollatorProvider;
import jp.elvera.model.SampleImpl;
import jp.elvera.model.SeriesImpl;
import jp.elvera.model.SetupParameterImpl;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 「Edit Parameters」フレームの実装クラス.<br>
 *
 */
public class EditParametersWindow extends JDialog {

	/**
	 * ロガー
	 */
	private static final Logger LOGGER = Logger.getLogger(EditParametersWindow.class.getName());

	/**
	 * Alias of the dialog itself, used by the inner listeners as the parent of error messages and
	 * as the window they hide and close.
	 */
	private final EditParametersWindow window = this;

	/**
	 * フレームタイトル
	 */
	private static final String FRAME_TITLE = "Edit Parameters";

	/**
	 * Helpボタン
	 */
	private JButton helpButton;

	/**
	 * OKボタン
	 */
	private JButton okButton;

	/**
	 * Cancelボタン
	 */
	private JButton cancelButton;

	/**
	 * ParameterとSampleの表示（テーブル）
	 */
	private CombinedTablePanel tablePanel;

	/**
	 * 上部ツールバーパネル
	 */
	private EditParametersToolBarPanel toolBarPanel;

	/**
	 * SeriesImpl
	 */
	private SeriesImpl seriesModel;

	/**
	 * SetupTabFacade
	 */
	private final SetupTabFacade facade = new SetupTabFacade();

	/**
	 * Series IDをキーとし、パラメータ名をキーとし、パラメータ情報を値とするMap
	 */
	private Map<String, Map<String, EditedParameter>> seriesParametersMap;

	/**
	 * SeriesのIDと名前のMap
	 */
	private Map<String, String> seriesIDMap;

	/**
	 * サンプル名をキーとし、サンプルを値とするMap
	 */
	private final Map<String, SampleImpl> sampleNameToSampleImplMap;

	/**
	 * Cancelパネル
	 */
	private JPanel bottomPanel;

	/**
	 * 選択ステータスのインポート
	 */
	private ImportSelectionPanel importSelectionPane;

	/**
	 * Seriesパラメータのインポート
	 */
	private ImportSeriesParametersPanel importSeriesParametersPanel;

	/**
	 * External Misc Parameter
	 */
	private ImportSampleInformationPanel importSampleInformationPanel;

	/**
	 * Text written into the type row for non-numerical parameters; on OK, any type cell other than
	 * the exact text "Numerical" is saved as categorical.
	 */
	private static final String CATEGORICAL = "Categorical";

	/**
	 * 区切り線(テーブルと右部パネル間の線、インポートパネルの区切り線)に使う色
	 */
	private static final Color SEPARATOR_COLOR = new Color(212, 212, 212);

	// テーブルのヘッダのセルのデータ位置
	private static final int UPPER_TABLE_ID_ROW = 0;
	/**
	 * Row 0 carries each parameter's ID, so edited columns map back to existing parameters. Column
	 * 0 of every row holds a row label, so parameter columns start at index 1.
	 */
	private static final int UPPER_TABLE_NAME_ROW = 1;
	private static final int UPPER_TABLE_CATEGORICAL_ROW = 2;
	private static final int UPPER_TABLE_UNIT_ROW = 3;

	/**
	 * リストからのパラメータインポートの際、除外対象となるIDのリスト.<br>
	 */
	private static final String[] UNAVAILABLE_SAMPLE_INFORMATION_IDS = { "FILES" ,
		"IMAGE",
		"FORMAT_INFORMATION",
		"SAMPLE_IMPORT_INFORMATION" };

	/**
	 * コンストラクタ.
	 * @param owner 親フレーム
	 * @param seriesModel SeriesImpl
	 */
	EditParametersWindow(Frame owner, SeriesImpl seriesModel) {
		// Document-modal: while shown, the dialog blocks input to the owner frame and to other
		// windows in the owner's document.
		super(owner, Dialog.ModalityType.DOCUMENT_MODAL);

		// メンバー変数初期化
		sampleNameToSampleImplMap = new HashMap<>();

		// Order matters: setParameterData fills tablePanel and the import panels, which only exist
		// after initialize has run.
		this.initialize();
		this.setParameterData(seriesModel);

	}

	/**
	 * 画面初期化.
	 */
	void initialize() {
		// Only creates the components and layout; no data is loaded here. The left side stacks
		// toolbar, table and button row; the right side stacks the three import panels.
		this.setTitle(FRAME_TITLE);
		Container container = this.getContentPane();
		container.setLayout(new BorderLayout());

		JPanel leftPanel = new JPanel();
		leftPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		leftPanel.setLayout(new BorderLayout());

		// テーブル部
		this.tablePanel = new CombinedTablePanel();
		leftPanel.add(this.tablePanel, BorderLayout.CENTER);
		// The table reports whether its content has changed, and the adapter mirrors that flag
		// onto the OK button.
		this.tablePanel.addEditParameterChangeListener(new EditParameterChangeAdapter());

		// ツールバー
		this.toolBarPanel = new EditParametersToolBarPanel(this.tablePanel);
		// The toolbar is given the table panel, so its actions operate on the same table the
		// dialog later reads on OK.
		leftPanel.add(this.toolBarPanel, BorderLayout.NORTH);

		// ボタン
		this.bottomPanel = new JPanel();
		leftPanel.add(this.bottomPanel, BorderLayout.SOUTH);

		this.bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		this.bottomPanel.setLayout(new BoxLayout(this.bottomPanel, BoxLayout.X_AXIS));
		this.bottomPanel.add(Box.createHorizontalGlue());
		this.helpButton = new JButton("Help");
		this.helpButton.addActionListener(new ActionAdapter());

		// OK
		this.bottomPanel.add(Box.createHorizontalStrut(5));
		this.okButton = new JButton("OK");
		this.bottomPanel.add(this.okButton);
		this.okButton.addActionListener(new ActionAdapter());
		// OK starts disabled and is only switched on or off by EditParameterChangeAdapter.
		this.okButton.setEnabled(false);

		// Cancel
		this.bottomPanel.add(Box.createHorizontalStrut(5));
		this.cancelButton = new JButton("Cancel");
		this.bottomPanel.add(this.cancelButton);
		this.cancelButton.addActionListener(new ActionAdapter());

		container.add(leftPanel, BorderLayout.CENTER);

		// 右部
		JPanel rightPanel = new JPanel();
		// A one-pixel matte border on the left edge draws the separator between table and import
		// column, inside 8 pixels of padding.
		rightPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, SEPARATOR_COLOR),
				BorderFactory.createEmptyBorder(8, 8, 8, 8)));
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		container.add(rightPanel, BorderLayout.EAST);
		JPanel panel = new JPanel();

		rightPanel.add(panel, BorderLayout.EAST);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// Fixes the import column's preferred width at 250 pixels and keeps the preferred height
		// computed at this point.
		panel.setPreferredSize(new Dimension(250, (int) panel.getPreferredSize().getHeight()));

		// パラメータのインポートのパネル
		this.importSampleInformationPanel = new ImportSampleInformationPanel();
		panel.add(this.importSampleInformationPanel);

		// 他Seriesから選択のパネル
		this.importSeriesParametersPanel = new ImportSeriesParametersPanel();
		panel.add(this.importSeriesParametersPanel);

		// Selection Statusからインポートのパネル
		this.importSelectionPane = new ImportSelectionPanel();
		panel.add(this.importSelectionPane);

		// Cancelパネルと高さをそろえる
		rightPanel.add(Box.createVerticalStrut((int) this.bottomPanel.getPreferredSize().getHeight()));

	}

	/**
	 * ActionListener.
	 */
	private class ActionAdapter implements ActionListener {
		/**
		 * Each button gets its own instance, and the instance acts on the event source. Help
		 * returns without closing. OK returns early on any validation or header-save failure,
		 * leaving the dialog open. Every path that falls through hides the dialog and posts
		 * WINDOW_CLOSING.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == EditParametersWindow.this.helpButton) {
				// Helpボタンでは何もしない
				return;
			}
			if (e.getSource() == EditParametersWindow.this.okButton) {
				// Edit Parametersで編集した内容をSetup viewの実データに反映する
				// Setup view内のパラメータ情報を書き換える
				Object[][] header = EditParametersWindow.this.tablePanel.getUpperData();
				List<SetupParameterImpl> newParameterList = new ArrayList<>();

				// 同じnameのチェック用のset
				Set<String> sameNameCheckSet = new HashSet<>();

				// パラメータ入力がない場合
				if (header[0].length == 1) {
					// A row length of 1 means only the label column is left, so there are no
					// parameter columns to save.
					JOptionPane.showMessageDialog(EditParametersWindow.this.window, "There are no parameters. " + "Please set one or more parameters ", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				int columnCount = header[0].length;
				// Starts at 1 to skip the label column. Validation stops at the first bad column,
				// before anything has been passed to the facade.
				for (int i = 1; i < columnCount; i++) {
					SetupParameterImpl setupParameter = new SetupParameterImpl();
					String id = (String) header[UPPER_TABLE_ID_ROW][i];
					String name = (String) header[UPPER_TABLE_NAME_ROW][i];

					// nameが未入力の場合
					if (name == null || name.isEmpty()) {
						// An empty or null name aborts the save; the parameters checked so far are
						// discarded.
						JOptionPane.showMessageDialog(EditParametersWindow.this.window, "There is a unfilled \"name\" field. ", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// nameがユニークでない場合
					if (sameNameCheckSet.contains(name)) {
						JOptionPane.showMessageDialog(EditParametersWindow.this.window, "\"name\" isn't unique. ", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}

					sameNameCheckSet.add(name);
					setupParameter.setID(id);
					setupParameter.setName(name);
					// Only the exact text "Numerical" gives true, so CATEGORICAL or any other text
					// is saved as categorical.
					setupParameter.setNumerical("Numerical".equals(header[UPPER_TABLE_CATEGORICAL_ROW][i]));
					setupParameter.setUnit((String) header[UPPER_TABLE_UNIT_ROW][i]);
					newParameterList.add(setupParameter);
				}

				// フレームワークに渡す
				if (!EditParametersWindow.this.facade
						.setHeaderData(EditParametersWindow.this.seriesModel.getID(), newParameterList)) {
					// The header save failed: the method logs, returns before any sample data is
					// rebuilt, and leaves the dialog open.
					LOGGER.warning("setHeaderData error.");
					return;
				}

				// Setup view内のサンプル情報を書き換える
				Object[][] data = EditParametersWindow.this.tablePanel.getLowerData();
				List<SampleImpl> newSampleList = new ArrayList<>();
				// Working copy of the original samples. A sample is removed once a row claims it,
				// so rows with the same name pair with different samples in list order.
				List<SampleImpl> unusedSamples = new ArrayList<>(EditParametersWindow.this.seriesModel.getSampleList());

				for (Object[] aData : data) {
					// Table rows are matched back to the original samples by the name in column 0.
					// Each row takes the first sample of that name not yet taken, so samples that
					// share a name keep their own ID, files and image. The sample name map is the
					// fallback.
					String sampleName = (String) aData[0];
					// The name map keeps the last loaded sample of each name. For samples A(id1)
					// and A(id2), the first row "A" takes id1 from the list and the second takes
					// id2; a third "A" row falls back to the map and gets id2.
					SampleImpl oldSample = EditParametersWindow.this.sampleNameToSampleImplMap.get(sampleName);
					for (SampleImpl candidate : unusedSamples) {
						if (StringUtils.equals(sampleName, candidate.getName())) {
							oldSample = candidate;
							break;
						}
					}
					// List.remove on an element not in the list leaves the list unchanged, which
					// is the case when the sample came from the map fallback.
					unusedSamples.remove(oldSample);
					// The new sample keeps the old sample's ID, files and image, and takes its
					// name from the row. Parameter values are filled in the next loop.
					SampleImpl newSample = new SampleImpl(oldSample.getID(), sampleName);
					newSample.setFiles(oldSample.getFiles());
					newSample.setImage(oldSample.getImage());
					newSampleList.add(newSample);
				}

				// parameterの配置
				int newSampleCount = newSampleList.size();
				// newSampleList was built in row order, so index i here is row i of data.
				for (int i = 0; i < newSampleCount; i++) {
					int parameterCount = newParameterList.size();
					for (int j = 0; j < parameterCount; j++) {
						// Column j+1 of the lower table is taken as the values of parameter j,
						// which came from upper-table column j+1.
						Object value = data[i][j + 1];

						if (value == null) {
							// Empty cells are stored as empty strings, so each parameter's value
							// list gets one entry per sample.
							value = "";
						}

						// フレームワークに渡す直前に改行文字を削除する
						value = StringUtils.replaceChars((String) value, "\r\n", "");
						newSampleList.get(i).setValue(newParameterList.get(j).getID(), value);
						// Each parameter's value list gets values in sample order, matching
						// newSampleList.
						newParameterList.get(j).getValueList().add(value);
					}
				}

				// フレームワークに渡す
				EditParametersWindow.this.facade.setData(EditParametersWindow.this.seriesModel.getID(), newSampleList, newParameterList);

				// Setup viewに渡す
				EditParametersWindow.this.seriesModel.replaceSampleList(newSampleList);
				EditParametersWindow.this.seriesModel.replaceParameterList(newParameterList);

				LOGGER.info("Save Edit Parameters Data");
			} else if (e.getSource() == EditParametersWindow.this.cancelButton) {
			}

			// Hides the dialog, then queues a WINDOW_CLOSING event so the dialog's close handling
			// and window listeners run on the event queue.
			EditParametersWindow.this.window.setVisible(false);
			EditParametersWindow.this.window.getToolkit().getSystemEventQueue()
					.postEvent(new WindowEvent(EditParametersWindow.this.window, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * Edit Parametersの各セルにデータを設定する.<br>
	 *
	 * @param seriesModel SeriesImpl
	 */
	private void setParameterData(SeriesImpl seriesModel) {
		// Builds both table arrays from the series, then loads the two import lists through DAOs.
		// Each DAO is closed in a finally block, so it is released even when a query throws.
		this.seriesModel = seriesModel;
		List<SetupParameterImpl> parameterList = seriesModel.getParameterList();

		/*
		 * Parameter
		 */
		// Table Data : index0はテーブルの{"", "name", "categorical", "unit"}で固定
		Object[][] upperData = new Object[4][parameterList.size() + 1];

		// お作法ですが、作成時に初期化
		upperData[UPPER_TABLE_ID_ROW][0] = "";
		// Column 0 labels the four header rows; the ID row's label is empty.
		upperData[UPPER_TABLE_NAME_ROW][0] = "name";
		upperData[UPPER_TABLE_CATEGORICAL_ROW][0] = "categorical";
		upperData[UPPER_TABLE_UNIT_ROW][0] = "unit";

		int parameterCount = parameterList.size();
		for (int i = 0; i < parameterCount; i++) {
			upperData[UPPER_TABLE_ID_ROW][i + 1] = parameterList.get(i).getID();
			upperData[UPPER_TABLE_NAME_ROW][i + 1] = parameterList.get(i).getName(); // name
			upperData[UPPER_TABLE_CATEGORICAL_ROW][i + 1] = parameterList.get(i).isNumerical() ? "Numerical" : CATEGORICAL; // categorical or numerical
			upperData[UPPER_TABLE_UNIT_ROW][i + 1] = parameterList.get(i).getUnit();
		}

		// パラメータ値
		List<SampleImpl> sampleList = seriesModel.getSampleList();
		// One row per sample: column 0 holds the name, and column j+1 holds parameter j's value as
		// text. Missing values stay null.
		Object[][] lowerData = new Object[sampleList.size()][parameterList.size() + 1];

		int sampleCount = sampleList.size();
		for (int i = 0; i < sampleCount; i++) {
			SampleImpl sample = sampleList.get(i);
			// Samples with the same name share one key, and the later sample replaces the earlier
			// one.
			this.sampleNameToSampleImplMap.put(sample.getName(), sample);

			lowerData[i][0] = sample.getName();

			int columnParameterCount = parameterList.size();
			for (int j = 0; j < columnParameterCount; j++) {
				Object value = sample.getValue(parameterList.get(j).getID());
				if (value != null) {
					lowerData[i][j + 1] = String.valueOf(value);
				}
			}
		}

		// Every column header is a single space, one for each upper-table column including the
		// label column.
		Object[] headerNames = new Object[upperData[0].length];
		for (int i = 0; i < headerNames.length; i++) {
			headerNames[i] = " ";
		}

		this.tablePanel.setTableData(upperData, lowerData, headerNames);

		/*
		 * Sample Information
		 */
		// ExternalMiscParamの情報を取得
		SamplePanelColumnDao spcDao = DaoFactory.createSamplePanelColumnDao();
		Object[][] sampleInformation = new Object[0][0];
		try {
			spcDao.open();
			sampleInformation = spcDao.getColumnsByPL(seriesModel.getPlatformID());
		} finally {
			spcDao.close();
		}

		DefaultListModel<ImportPanelItem> listModel = new DefaultListModel<>();
		for (Object[] aSampleInformation : sampleInformation) {
			// Each row is read as column 0 for the information ID and column 1 for its display
			// name. IDs listed in UNAVAILABLE_SAMPLE_INFORMATION_IDS are not offered for import.
			String sampleID = (String) aSampleInformation[0];
			// インポートの対象外になるsampleIDを除外
			if (!ArrayUtils.contains(UNAVAILABLE_SAMPLE_INFORMATION_IDS, sampleID)) {
				String sampleName = (String) aSampleInformation[1];
				listModel.addElement(new ImportPanelItem(sampleID, sampleName));
			}

		}
		this.importSampleInformationPanel.setImportSampleInformationModel(listModel);

		/*
		 * Series Parameters
		 */
		SeriesDao sdao = DaoFactory.createSeriesDao();
		try {
			sdao.open();
			// Series ID to name map, used to label the series import list.
			this.seriesIDMap = sdao.selectSeriesIDToNameMap();
		} finally {
			sdao.close();
		}

		EditParameterColumnHeaderDao dao = DaoFactory.createEditParameterColumnHeaderDao();
		try {
			dao.open();
			// For each series ID, a map from parameter name to EditedParameter, queried with the
			// current series ID.
			this.seriesParametersMap = dao.selectEditParameterDataPerSeries(seriesModel.getID());
		} finally {
			dao.close();
		}

		DefaultListModel<ImportPanelItem> seriesListModel = new DefaultListModel<>();

		// 現在選択中のSeriesを除いて、リストの中身を作る
		Collator collator = NotIgnoreWhiteSpaceCollatorProvider.getCollator();
		// Keeps every series except the current one, labels each by its name from seriesIDMap, and
		// sorts by a collator that does not ignore whitespace.
		this.seriesParametersMap.keySet().stream()
				.filter(parametersSeriesID -> !seriesModel.getID().equals(parametersSeriesID)) // IDが同じSeriesを除く
				.map(seriesID -> new ImportPanelItem(seriesID, this.seriesIDMap.get(seriesID))) // IDと名前の項目にして
				.sorted((item1, item2) -> collator.compare(item1.getName(), item2.getName())).forEach(item -> seriesListModel.addElement(item)); // 要素として追加

		// Setting the model also disables that panel's Import button until a parameter is picked.
		this.importSeriesParametersPanel.setSelectSeriesModel(seriesListModel);

	}

	/**
	 * ActionListener.<br>
	 * インポートの実行を行う.
	 */
	private class ImportSampleInformationAction extends AbstractAction {
		ImportSampleInformationAction() {
			super("Import");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// For each selected item, the column data is fetched keyed by sample ID, re-keyed by
			// sample name, and inserted as a new column titled with the item's name.
			Object[] parameters = EditParametersWindow.this.importSampleInformationPanel.getSelectedParameters();
			if (parameters != null) {
				for (Object parameter : parameters) {
					ImportPanelItem sampleInformation = (ImportPanelItem) parameter;

					Map<String, Object> dataMap = new HashMap<>();

					// A new DAO is opened and closed for every selected item.
					EditSampleInformationDao spDao = DaoFactory.createEditSampleInformationDao();
					try {
						spDao.open();
						dataMap = spDao.getColumnDataByColumnID(sampleInformation.getID());
					} finally {
						spDao.close();
					}

					// テーブルに持っていく
					Map<String, Object> tableDataMap = new HashMap<>();
					// Only samples in the name map are looked up. For two samples named A, the
					// column's value for A comes from the one loaded last.
					for (Entry<String, SampleImpl> entry : EditParametersWindow.this.sampleNameToSampleImplMap.entrySet()) {
						tableDataMap.put(entry.getKey(), dataMap.get(entry.getValue().getID()));
					}

					// 列の挿入
					EditParametersWindow.this.tablePanel.insertColumn(sampleInformation.getName(), tableDataMap);
				}
			}
		}
	}

	/**
	 * ActionListener.
	 * 他Seriesシートからのパラメータインポートを行う.
	 */
	private class ImportSeriesParametersAction extends AbstractAction {
		ImportSeriesParametersAction() {
			super("Import");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Items come from the parameters list of the series panel; an empty selection does
			// nothing.
			Object[] parameters = EditParametersWindow.this.importSeriesParametersPanel.getSelectedParameters();

			if (ArrayUtils.isEmpty(parameters)) {
				return;
			}
			for (Object selectedParameter : parameters) {
				EditedParameter parameter = (EditedParameter) selectedParameter;
				Map<String, Object> dataMap = parameter.getDataMap();

				// テーブルに持っていく
				Map<String, Object> tableDataMap = new HashMap<>();
				for (Entry<String, SampleImpl> entry : EditParametersWindow.this.sampleNameToSampleImplMap.entrySet()) {
					// Same ID-to-name re-keying as the sample-information import, so the dataMap
					// is keyed by sample ID.
					tableDataMap.put(entry.getKey(), dataMap.get(entry.getValue().getID()));
				}
				// 列の挿入
				EditParametersWindow.this.tablePanel.insertColumn(parameter.getColumnName(), tableDataMap);

			}
		}
	}

	/**
	 * ActionAdapter.
	 * Selection Statusへの、選択サンプルのステータスインポートを行う.
	 */
	private class ImportStatusOfSelectionAction extends AbstractAction {

		/**
		 * Title of the column that the selection import inserts.
		 */
		private static final String DEFAULT_PARAMETER_NAME = "selection";

		ImportStatusOfSelectionAction() {
			super("Import");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Every sample in any currently selected sample group gets "1"; other samples get no
			// entry in the map. A sample in two groups simply gets "1" twice.
			List<String> sampleGroupIDs = SampleGroupSelectionModel.INSTANCE.getSelectList();

			IDataset dataset = SubioPlatform.getInstance().getSeriesManager().getSelectedDataset();
			Map<String, Object> tableDataMap = new HashMap<>();

			for (String sampleGroupID : sampleGroupIDs) {
				for (ISample sample : dataset.getSampleGroup(sampleGroupID).getSamples()) {
					tableDataMap.put(sample.getName(), "1");
				}

			}

			EditParametersWindow.this.tablePanel.insertColumn(DEFAULT_PARAMETER_NAME, tableDataMap);
		}

	}

	/**
	 * 「Import Sample Information」の実装.<br>
	 */
	private class ImportSampleInformationPanel extends JPanel {
		private JList<ImportPanelItem> sampleInfoList;

		ImportSampleInformationPanel() {
			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SEPARATOR_COLOR),
					BorderFactory.createEmptyBorder(8, 0, 8, 0)));
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			JLabel label = new JLabel("Import Sample Information");
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(label);

			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			// The outer empty border indents the list 10 pixels left and 5 pixels down; the inner
			// border is the scroll pane's own.
			scrollPane.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(5, 10, 0, 0), scrollPane.getBorder()));
			scrollPane.setOpaque(false);
			this.add(scrollPane);

			// JList defaults to multiple-interval selection, so several information items can be
			// imported at once.
			this.sampleInfoList = new JList<>();
			scrollPane.setViewportView(this.sampleInfoList);

			JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(panel);
			panel.add(Box.createHorizontalGlue());
			JButton importSampleButton = new JButton(new ImportSampleInformationAction());
			panel.add(importSampleButton);
		}

		Object[] getSelectedParameters() {
			// Returns the selected items in list order, or an empty array when none is selected.
			return this.sampleInfoList.getSelectedValuesList().toArray();
		}

		void setImportSampleInformationModel(ListModel<ImportPanelItem> model) {
			this.sampleInfoList.setModel(model);
		}
	}

	/**
	 * 「Import Series Parameters」のパネル.<br>
	 */
	private class ImportSeriesParametersPanel extends JPanel {
		private JButton importSeriesButton;

		private JList<ImportPanelItem> seriesList;

		private JList<EditedParameter> parametersList;
		/**
		 * Shared insets that line up the sub-labels and scroll panes under the panel title.
		 */
		private final Border LABEL_BORDER = BorderFactory.createEmptyBorder(5, 10, 0, 0);

		private final Border SCROLL_PANE_BORDER = BorderFactory.createEmptyBorder(0, 10, 0, 0);

		ImportSeriesParametersPanel() {
			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SEPARATOR_COLOR),
					BorderFactory.createEmptyBorder(8, 0, 8, 0)));
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			// TITLE
			JLabel label = new JLabel("Import Series Parameters");
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(label);

			// Select Series
			JLabel selectSeriesLabel = new JLabel("Select Series");
			selectSeriesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(selectSeriesLabel);
			selectSeriesLabel.setBorder(this.LABEL_BORDER);

			JScrollPane seriesScrollPane = new JScrollPane();
			seriesScrollPane.setOpaque(false);
			seriesScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			seriesScrollPane.setBorder(BorderFactory.createCompoundBorder(this.SCROLL_PANE_BORDER, seriesScrollPane.getBorder()));

			this.add(seriesScrollPane);

			this.seriesList = new JList<>();
			seriesScrollPane.setViewportView(this.seriesList);
			this.seriesList.addListSelectionListener(new ListSelectionAdapter());
			// One series at a time, because the parameters list shows a single series' parameters;
			// the parameters list keeps multiple selection.
			this.seriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Select Parameter
			JLabel selectParametersLabel = new JLabel("Select Parameters");
			selectParametersLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(selectParametersLabel);
			selectParametersLabel.setBorder(this.LABEL_BORDER);

			JScrollPane parametersScrollPane = new JScrollPane();
			parametersScrollPane.setOpaque(false);
			parametersScrollPane.setBorder(BorderFactory.createCompoundBorder(this.SCROLL_PANE_BORDER, parametersScrollPane.getBorder()));
			parametersScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(parametersScrollPane);
			// The model must be a DefaultListModel, because the selection listener casts it to
			// clear and refill it.
			this.parametersList = new JList<>(new DefaultListModel<>());
			this.parametersList.addListSelectionListener(new ListSelectionAdapter());
			parametersScrollPane.setViewportView(this.parametersList);

			// Import Button
			JPanel panel = new JPanel();
			panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			this.add(panel);

			panel.add(Box.createHorizontalGlue());
			this.importSeriesButton = new JButton(new ImportSeriesParametersAction());
			panel.add(this.importSeriesButton);

			panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		}

		void setSelectSeriesModel(ListModel<ImportPanelItem> model) {
			this.seriesList.setModel(model);

			// A newly installed series list has no selection, so Import starts disabled.
			this.importSeriesButton.setEnabled(false);
		}

		Object[] getSelectedParameters() {
			return this.parametersList.getSelectedValuesList().toArray();
		}

		/**
		 * パラメータ選択に応じて、Importボタンの有効/無効化を制御する.<br>
		 */
		private class ListSelectionAdapter implements ListSelectionListener {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// A series selection refills the parameters list from seriesParametersMap and
				// disables Import. Choosing parameters enables Import only while a series is
				// selected.
				if (e.getSource() == ImportSeriesParametersPanel.this.seriesList) {
					// 選択されたSeriesのパラメータ一覧を表示する
					if (ImportSeriesParametersPanel.this.seriesList.getSelectedIndex() >= 0) {

						((DefaultListModel<?>) ImportSeriesParametersPanel.this.parametersList.getModel()).clear();
						ImportPanelItem seriesIDName = ImportSeriesParametersPanel.this.seriesList.getSelectedValue();

						// The series list is built from this map's keys, so the selected ID has an
						// entry here.
						Map<String, EditedParameter> parameterMap = EditParametersWindow.this.seriesParametersMap.get(seriesIDName.getID());
						for (Entry<String, EditedParameter> entry : parameterMap.entrySet()) {
							EditedParameter editedParameter = entry.getValue();
							((DefaultListModel<EditedParameter>) ImportSeriesParametersPanel.this.parametersList.getModel())
									.addElement(editedParameter);
						}
					}
					ImportSeriesParametersPanel.this.importSeriesButton.setEnabled(false);
				} else if (e.getSource() == ImportSeriesParametersPanel.this.parametersList) {
					// パラメータが選択された場合のみImportボタンを押下できるようにする
					ImportSeriesParametersPanel.this.importSeriesButton
							.setEnabled(ImportSeriesParametersPanel.this.seriesList.getSelectedIndex() >= 0);
				}
			}

		}

	}

	/**
	 * 「Import Status of Selection」のパネル.<br>
	 */
	private class ImportSelectionPanel extends JPanel {
		private JButton importSelectionButton;

		ImportSelectionPanel() {
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));

			// TITLE
			JLabel label = new JLabel("Import Status of Selection");
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.add(label);

			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
			this.add(panel);

			panel.add(Box.createHorizontalGlue());
			this.importSelectionButton = new JButton(new ImportStatusOfSelectionAction());
			panel.add(this.importSelectionButton);

			panel.setAlignmentX(Component.LEFT_ALIGNMENT);

			// The enabled state is set only here, from the sample-group selection at the time the
			// panel is built.
			List<String> sampleGroupIDs = SampleGroupSelectionModel.INSTANCE.getSelectList();
			this.importSelectionButton.setEnabled(!CollectionUtils.isEmpty(sampleGroupIDs));
		}

	}

	/**
	 * パネル上に置くリストで扱う、名前とIDを保持するためのクラス.<br>
	 */
	private static class ImportPanelItem {
		/**
		 * Holds an ID and a display name; toString returns the name, so the JLists show names.
		 */
		String ID;
		String name;

		public ImportPanelItem(String seriesID, String seriesName) {
			this.ID = seriesID;
			this.name = seriesName;
		}

		public String getName() {
			return this.name;
		}

		public String getID() {
			return this.ID;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	/**
	 * {@link EditParameterChangeListener}のリスナー.
	 */
	private class EditParameterChangeAdapter implements EditParameterChangeListener {
		@Override
		public void parameterChanged(boolean changed) {
			// OK follows the table's changed flag: a report of true enables it and false disables
			// it.
			EditParametersWindow.this.okButton.setEnabled(changed);

		}
	}

	/**
	 * スタートアップ.<br>
	 * @param args 引数
	 */
	public static void main(String[] args) {
		// Standalone launch on the event dispatch thread, using an empty SeriesImpl.
		SwingUtilities.invokeLater(() -> {
			try {
				UIManager.getInstalledLookAndFeels();
				// If the system look and feel cannot be set, the stack trace is printed and Swing
				// keeps its current look and feel.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Every font default takes Menu.font's family but keeps its own style and size.
			Font menuFont = UIManager.getFont("Menu.font");
			Enumeration<Object> enumeration = UIManager.getDefaults().keys();
			while (enumeration.hasMoreElements()) {
				Object key = enumeration.nextElement();
				Object value = UIManager.get(key);
				if (value instanceof Font) {
					Font base = (Font) value;
					UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
				}
			}

			EditParametersWindow frame = new EditParametersWindow(null, new SeriesImpl());
			// With DISPOSE_ON_CLOSE, the WINDOW_CLOSING event that ActionAdapter posts disposes
			// the dialog.
			frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			frame.setPreferredSize(new Dimension(600, 400));
			frame.pack();
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});

	}

}
