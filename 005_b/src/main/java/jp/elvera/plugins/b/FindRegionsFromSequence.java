/*
 * Searches a directory of per-chromosome FASTA files for a DNA query on both strands and collects
 * the matches as a region that can be saved. The search covers either every whole sequence or only
 * windows upstream of, downstream of or overlapping the entries (or their blocks) of a reference
 * track. The constructor builds the window once through initialize, and each execute restores the
 * reference track recorded in genomeTableInfo and shows the window. Run starts a FindWorker:
 * doInBackground reads each chromosome file and hands every record to one of three ISequenceFinder
 * classes, and done stores resultRegion, shows the count and re-enables the controls. The worker
 * reads the shared fields selectedFilterKind, selectedSearchModeKind, the radio buttons and the
 * distance and fringe fields while it runs, so those controls stay disabled until done. dispose
 * cancels a running search and resets the window.
 */
package jp.elvera.plugins.b;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingWorker.StateValue;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.BiologicalEntry;
import jp.elvera.framework.model.Block;
import jp.elvera.framework.model.IBiologicalEntry;
import jp.elvera.framework.model.IBiologicalEntry.IBlock;
import jp.elvera.framework.model.IBiologicalTable;
import jp.elvera.framework.model.IBiologicalTableManager;
import jp.elvera.framework.model.IChrom;
import jp.elvera.framework.model.IChrom.Strand;
import jp.elvera.framework.model.IGenomeTable;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.model.IRegionTree;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.MeasurementGenomeTable;
import jp.elvera.framework.model.RegionImpl;
import jp.elvera.framework.plugin.IActionPlugin;
import jp.elvera.framework.preference.IPreference;
import jp.elvera.framework.ui.AdvancedFileChooser;
import jp.elvera.framework.ui.DefaultSetTextFieldFocusListener;
import jp.elvera.framework.ui.IntegerDocument;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SaveRegionWindow;
import jp.elvera.plugins.common.ChromNameComparator;
import jp.elvera.plugins.common.GenomeTableInfomation;
import jp.elvera.plugins.common.GenomeTableInfomation.GenomeTableType;
import jp.elvera.plugins.common.GenomicAnalysisUIUtils;
import jp.elvera.plugins.common.PluginConfigWrapper;
import jp.elvera.plugins.common.ReadFastaException;
import jp.elvera.plugins.common.SearchModeKind;
import jp.elvera.plugins.common.SeqFileManager;
import jp.elvera.plugins.common.TrackLabel;
import jp.elvera.plugins.common.TrackLabelTransferHandler;

import org.apache.commons.lang.StringUtils;
import org.biojava.bio.BioException;
import org.biojava.bio.seq.DNATools;
import org.biojava.bio.seq.Sequence;
import org.biojava.bio.seq.SequenceIterator;
import org.biojava.bio.seq.db.SequenceDB;
import org.biojava.bio.seq.io.SeqIOTools;
import org.biojava.bio.symbol.Alphabet;
import org.biojava.bio.symbol.AlphabetManager;
import org.biojava.bio.symbol.FiniteAlphabet;
import org.biojava.bio.symbol.IllegalAlphabetException;
import org.biojava.utils.regex.Matcher;
import org.biojava.utils.regex.Pattern;
import org.biojava.utils.regex.PatternFactory;
import org.biojava.utils.regex.RegexException;
import org.jdesktop.beansbinding.PropertyResolutionException;

/**
 * 塩基配列ファイルを検索し、条件を満たす配列を持つ場所を検索するプラグイン
 *
 */
public class FindRegionsFromSequence implements IActionPlugin {

	/** このプラグインの名前 */
	public static final String PLUGIN_NAME = "Find Regions from Seq";

	/** ボタンの幅 */
	private final int BUTTON_WIDTH = 90;

	/** ウインドウ */
	private final JFrame window;

	/** フィルタリングに利用する画像を表示するラベル */
	private JLabel filteringImageLabel;

	/**
	 * フィルタの種類を選択するコンボボックス、Upstream, Downstream, Overlappingのいずれか
	 */
	private JComboBox filterKindComboBox;

	/**
	 * 検索モードを選択するラジオボタン、WholeかBlocksのいずれか
	 */
	private JRadioButton[] searchModeRadio;

	/**
	 * 参照トラックをドラッグ&ドロップで設定するラベル
	 */
	private TrackLabel referenceLabel;

	/** スラッシュを表示するラベル */
	private JLabel slashLabel;

	/** 参照先のBiologicalTableを変更するためのボタン */
	private JToggleButton setReferenceBiologicalTableButton;

	/** 検索する文字列を入力するテキストフィールド */
	private JTextField queryText;

	/**
	 * フィルタリング時のフリンジを入力するテキストフィールド
	 */
	private JTextField fringeText;

	/**
	 * フィルタリング時の距離を入力するテキストフィールド
	 */
	private JTextField distanceText;

	/** 実行ボタン */
	private JButton runButton;

	/** キャンセルボタン */
	private JButton cancelButton;

	/** セーブボタン */
	private JButton saveButton;

	/** 結果 */
	private JLabel resultLabel;

	/** 選択されたFilter */
	private FilterKind selectedFilterKind;

	/** 選択された検索モード */
	private SearchModeKind selectedSearchModeKind;

	/**
	 * ゲノムを検索するスレッド
	 */
	private FindWorker worker;
	/** 使用されている部品一覧 */
	private Set<Component> componentSet;

	/** ログクラス */
	private static final Logger LOGGER = Logger.getLogger(FindRegionsFromSequence.class.getName());

	/** エントリの元となるGenomeTable型の変数 */
	private IGenomeTable genomeTable;

	/** 検索結果の領域 */
	private IRegion resultRegion;

	/** 全ゲノムを利用するラジオボタン */
	private JRadioButton wholeGenomeRadioButton;

	/** 参照を利用するラジオボタン */
	private JRadioButton referenceRadioButton;

	/** ファイルのあるディレクトリを示すキー */
	private static String KEY_DIRECTORY = "findregionfromsequence.directory";

	/** クエリー文字列を示すキー */
	private static String KEY_QUERY = "findregionfromsequence.query";

	/** ファイルのあるディレクトリを示すテキストフィールド */
	private JTextField fileDirectoryText;

	/**
	 * genomeTableの情報を記録するためのオブジェクト
	 */
	private GenomeTableInfomation genomeTableInfo;

	/** 参照を使う場合のパネル */
	private JPanel referencePanel;

	/** ディレクトリのファイルオブジェクト */
	private File selectedDirectory;

	/** ラジオボタンのサイズ */
	private int emptyRadioButtonWidth;

	/** プラグインのアイコン画像 */
	private final ImageIcon icon;

	/** プラグインの設定を保持するオブジェクト */
	private PluginConfigWrapper configWrapper;

	/** フィルタの種類 */
	public enum FilterKind {

		/**
		 * The declaration order is the order of the combo box items, so UPSTREAM comes first and
		 * matches the default selectedFilterKind and the initial filter image.
		 */
		UPSTREAM("Upstream"),
		DOWNSTREAM("Downstream"),
		OVERLAPPING("Overlapping");

		/** フィルタの種類の名前 */
		private final String value;

		/**
		 * コンストラクタ
		 * @param name フィルタの種類の名前
		 */
		private FilterKind(final String name) {
			// This label is what the combo box shows, through toString.
			this.value = name;
		}

		/**
		 * Stringに変換してフィルタの種類を返す。
		 * @return フィルタの種類
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Returning the label rather than the constant name makes the combo box show "Upstream"
		 * instead of "UPSTREAM".
		 */
		@Override
		public String toString() {
			return this.value;
		}
	}

	/**
	 * コンストラクタ
	 * @param icon プラグインのアイコン画像
	 * @param configWrapper プラグインの設定を保持するオブジェクト
	 */
	public FindRegionsFromSequence(final ImageIcon icon, final PluginConfigWrapper configWrapper) {

		// Both fields must be set before initialize runs, because it reads the icon for the window
		// and reads configWrapper for the saved directory and query.
		this.icon = icon;
		this.configWrapper = configWrapper;
		// A single frame is created per plugin instance and reused across every execute and
		// dispose cycle; dispose only hides it.
		this.window = new JFrame();

		//GUIの構築
		initialize();
	}

	/**
	 * Builds the whole window once, top to bottom: the directory row, the Whole Genome / Reference
	 * Track choice, the reference settings panel, and the query row with the Run, Save and Cancel
	 * buttons. Every control that must be locked during a search is put into componentSet so that
	 * setEnabledComponents can switch them together.
	 */
	private void initialize() {

		//componentSetの生成
		this.componentSet = new HashSet<Component>();

		//GenomeTableInfomationオブジェクトの生成
		genomeTableInfo = new GenomeTableInfomation();

		//ウィンドウのアイコン
		window.setIconImage(icon.getImage());
		//タイトルの設定
		window.setTitle(PLUGIN_NAME);
		//常に最前面に表示する
		window.setAlwaysOnTop(true);

		//空のラジオボタン　作成時に幅をとるため
		final JRadioButton dummyButton = new JRadioButton();
		// The preferred width of an empty radio button is used as a left indent on the directory
		// row and on the reference panel, so their contents line up with the text of the radio
		// buttons.
		this.emptyRadioButtonWidth = dummyButton.getPreferredSize().width;

		//各コンポーネントを配置するコンテナ
		final Container container = window.getContentPane();
		((JComponent) container).setBorder(new EmptyBorder(10, 15, 10, 15));
		// JFrame.add forwards to this content pane, so every panel added through window.add below
		// is stacked vertically in the order it is added.
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		//querySequenceFileパネル
		final JPanel panel = new JPanel();
		window.add(panel);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(0, this.emptyRadioButtonWidth, 10, 0));
		//ファイルの選択
		final JLabel label = new JLabel("Sequence File Directory:");
		panel.add(label);
		panel.add(Box.createHorizontalStrut(5));

		//ファイルのあるディレクトリを設定する
		fileDirectoryText = new JTextField();
		// This is null when no directory has been stored yet; in that case selectedDirectory stays
		// null and the text field stays empty.
		final String dirPath = this.configWrapper.getString(KEY_DIRECTORY);
		fileDirectoryText.setMaximumSize(
				new Dimension(
						fileDirectoryText.getMaximumSize().width,
						fileDirectoryText.getPreferredSize().height
						));
		// A stored directory is restored only if it still exists as a directory. Otherwise the
		// field stays empty, and changeRunButtonEnabled keeps Run disabled until a new directory
		// is chosen.
		if (dirPath != null) {
			this.selectedDirectory = new File(dirPath);
			if (this.selectedDirectory.exists()
					&& this.selectedDirectory.isDirectory()) {
				fileDirectoryText.setText(dirPath);
			} else {
				//読み込みに失敗した場合はnullとする
				this.selectedDirectory = null;
			}
		}
		// The field is read-only, so only the Open... button changes it. That keeps it in step
		// with selectedDirectory: the text is non-empty exactly when selectedDirectory is set,
		// which doRunAction relies on.
		fileDirectoryText.setEditable(false);
		panel.add(fileDirectoryText);

		//ディレクトリ選択ボタン
		final JButton button = new JButton("Open...");
		button.setPreferredSize(new Dimension(BUTTON_WIDTH, button.getPreferredSize().height));
		componentSet.add(button);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final AdvancedFileChooser fileChooser = new AdvancedFileChooser();
				fileChooser.setFileSelectionMode(AdvancedFileChooser.DIRECTORIES_ONLY);
				//前回選択したディレクトリが存在すれば、それを表示する
				final File oldDir = new File(FindRegionsFromSequence.this.fileDirectoryText.getText());
				if (oldDir.exists() && oldDir.isDirectory()) {
					fileChooser.setCurrentDirectory(oldDir);
				}
				if (fileChooser.showOpenDialog(window) == AdvancedFileChooser.APPROVE_OPTION) {
					final File dir = fileChooser.getSelectedFile();
					FindRegionsFromSequence.this.fileDirectoryText.setText(dir.getPath());
					FindRegionsFromSequence.this.selectedDirectory = dir;
					// The choice is persisted so that the next plugin instance restores it in
					// initialize.
					FindRegionsFromSequence.this.configWrapper.setProperty(KEY_DIRECTORY, dir.getPath());
					changeRunButtonEnabled();
				}
			}
		});
		panel.add(button);

		//動作を選択するラジオボタンパネル
		final JPanel radioPanel = new JPanel();
		window.add(radioPanel);
		radioPanel.setLayout(new GridLayout(2, 1));
		//WholeGenomeを利用するラジオボタン
		this.wholeGenomeRadioButton = new JRadioButton("Whole Genome");
		radioPanel.add(wholeGenomeRadioButton);
		//ReferenceTrackを利用するラジオボタン
		this.referenceRadioButton = new JRadioButton("Reference Track");
		radioPanel.add(referenceRadioButton);
		//ボタンのグループ化
		final ButtonGroup group = new ButtonGroup();
		group.add(wholeGenomeRadioButton);
		group.add(referenceRadioButton);
		componentSet.add(this.wholeGenomeRadioButton);
		componentSet.add(this.referenceRadioButton);
		//Wholeをデフォルトのラジオボタンに設定する
		this.wholeGenomeRadioButton.setSelected(true);
		// This listener is shared by both radio buttons. The reference panel is visible only in
		// Reference Track mode, and Run is re-checked because that mode also requires a reference
		// table.
		final ActionListener radioButtonActionListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				//referencePanelは選択されていない場合は非表示とする
				FindRegionsFromSequence.this.referencePanel.setVisible(
						FindRegionsFromSequence.this.referenceRadioButton.isSelected());
				changeRunButtonEnabled();
			}
		};
		wholeGenomeRadioButton.addActionListener(radioButtonActionListener);
		referenceRadioButton.addActionListener(radioButtonActionListener);

		//referencePaneを所属させるパネル
		final JPanel borderPanel = new JPanel();
		borderPanel.setLayout(new BorderLayout());
		window.add(borderPanel);
		// The outer empty border indents the etched frame by the radio button width, so the
		// reference panel sits under the radio button labels.
		borderPanel.setBorder(
				BorderFactory.createCompoundBorder(
						new EmptyBorder(0, this.emptyRadioButtonWidth, 0, 5),
						new EtchedBorder(EtchedBorder.LOWERED)
				));
		//参照トラックを使う場合の設定を配置するパネル
		this.referencePanel = new JPanel();
		borderPanel.add(referencePanel);
		referencePanel.setLayout(new BoxLayout(referencePanel, BoxLayout.Y_AXIS));
		referencePanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		//フィルタを選択するパネル
		final JPanel selectorPanel = new JPanel();
		referencePanel.add(selectorPanel);
		selectorPanel.setLayout(new BoxLayout(selectorPanel, BoxLayout.X_AXIS));
		this.filterKindComboBox = new JComboBox();
		componentSet.add(filterKindComboBox);
		for (final FilterKind item : FilterKind.values()) {
			this.filterKindComboBox.addItem(item);
		}
		// This must agree with the first item in the combo box, which is the one selected after
		// the addItem loop.
		selectedFilterKind = FilterKind.UPSTREAM;
		// JComboBox fires DESELECTED for the old item and SELECTED for the new one, so work is
		// done only on SELECTED. setEnabledComponents is called here to reapply the rule that
		// disables Distance under OVERLAPPING.
		filterKindComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					LOGGER.fine("in");
					FindRegionsFromSequence.this.selectedFilterKind = (FilterKind) FindRegionsFromSequence.this.filterKindComboBox.getSelectedItem();
					setFilterImage();
					setEnabledComponents(true, false);
					changeRunButtonEnabled();
				}
			}
		});

		selectorPanel.add(filterKindComboBox);
		selectorPanel.add(Box.createHorizontalStrut(10));

		//フィルタ条件ごとに変化するラベルの作成
		final ImageIcon image = new ImageIcon(FindRegionsFromSequence.this.getClass().getClassLoader().getResource("icons/SeqFilter_whole_upstream_nofringe.png"));
		filteringImageLabel = new JLabel(image);
		filteringImageLabel.setBackground(Color.RED);
		selectorPanel.add(filteringImageLabel);
		selectorPanel.add(Box.createHorizontalGlue());

		//参照先を設定するパネル
		final JPanel trackPanel = new JPanel();
		referencePanel.add(trackPanel);
		// Grid rows are: 0 the title, 1 the drop label, slash, table button and a filler, 2 the
		// search mode, 3 the distance and 4 the fringe.
		final GridBagLayout layout = new GridBagLayout();
		trackPanel.setLayout(layout);
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridwidth = 3;
		final JLabel referenceTrackTitle = new JLabel("Reference Track:");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.insets = new Insets(2, 2, 0, 2); // above of the labels <- 0
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(referenceTrackTitle, gbc);
		trackPanel.add(referenceTrackTitle, gbc);

		//ReferenceTrackのリスナ定義
		referenceLabel = new TrackLabel();
		referenceLabel.setTransferHandler(new TrackLabelTransferHandler(referenceLabel));
		referenceLabel.setPlaceholder("Drop a Region List or Measurement List.");
		// Dropping a track fires TRACK_PROPERTY. The dropped table becomes genomeTable and is
		// recorded in genomeTableInfo so execute can restore it later. For any table that is not a
		// biological table, the table toggle is cleared and the entry count tooltip is refreshed.
		referenceLabel.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if (TrackLabel.TRACK_PROPERTY.equals(evt.getPropertyName())) {
					genomeTable = referenceLabel.getTrack();
					genomeTableInfo.setInfo(genomeTable);
					changeRunButtonEnabled();
					if (!(genomeTable instanceof IBiologicalTable)) {
						setReferenceBiologicalTableButton.setSelected(false);
						updateTrackTooltips();
					}
				}
			}
		});
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 0;
		gbc.insets = new Insets(0, 2, 2, 2); // below of the labels <- 0
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(referenceLabel, gbc);
		trackPanel.add(referenceLabel, gbc);

		//スラッシュのラベル
		slashLabel = new JLabel("/");
		// Column 3 is the first free column after the drop label, which spans columns 0 to 2.
		gbc.gridx = 3;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(slashLabel, gbc);
		trackPanel.add(slashLabel, gbc);

		//BiologicalTableボタン
		setReferenceBiologicalTableButton = GenomicAnalysisUIUtils.createSetBiologicalTableToggleButton();
		setReferenceBiologicalTableButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				LOGGER.fine("in");
				setBiologicalTable(referenceLabel);
			}
		});
		gbc.gridx = 4;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(setReferenceBiologicalTableButton, gbc);
		trackPanel.add(setReferenceBiologicalTableButton, gbc);

		//次列にダミーコンポーネントを追加して列の幅を調整する
		final JPanel dummy = new JPanel();
		// The filler goes in column 5 and takes the spare width (weightx 0.5), so the label, slash
		// and button keep their natural sizes.
		gbc.gridx++;
		gbc.gridy = 1;
		gbc.weightx = 0.5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(dummy, gbc);
		trackPanel.add(dummy, gbc);

		//検索モードのラベル
		gbc.gridwidth = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		final JLabel searchModeLabel = new JLabel("Search mode:");
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(searchModeLabel, gbc);
		trackPanel.add(searchModeLabel, gbc);
		gbc.anchor = GridBagConstraints.WEST;

		//検索モードを選択するラジオボタン
		final ButtonGroup bg = new ButtonGroup();
		// One radio button is made for each SearchModeKind, and the one for WHOLE starts selected
		// so that it matches selectedSearchModeKind.
		final SearchModeKind[] kinds = SearchModeKind.values();
		this.searchModeRadio = new JRadioButton[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			this.searchModeRadio[i] = new JRadioButton(kinds[i].getValue());
			if (kinds[i].equals(SearchModeKind.WHOLE)) {
				this.searchModeRadio[i].setSelected(true);
				selectedSearchModeKind = SearchModeKind.WHOLE;
			}
			// The selected kind is found by matching the button text against each kind's getValue,
			// so the labels of the kinds must be distinct. The return stops at the first match.
			searchModeRadio[i].addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						final AbstractButton button = (AbstractButton) e.getItemSelectable();
						for (final SearchModeKind kind : SearchModeKind.values()) {
							if (kind.getValue().equals(button.getText())) {
								selectedSearchModeKind = kind;
								LOGGER.fine("selected=" + FindRegionsFromSequence.this.selectedSearchModeKind.toString());
								setFilterImage();
								return;
							}
						}
					}
				}
			});
			// gridx was 0 for the label, so the first radio button goes in column 1 and each
			// further one in the next column.
			gbc.gridx++;
			layout.setConstraints(this.searchModeRadio[i], gbc);
			trackPanel.add(this.searchModeRadio[i], gbc);
			bg.add(this.searchModeRadio[i]);
			componentSet.add(this.searchModeRadio[i]);
		}

		//距離を入力するテキストフィールド
		final JLabel distanceLabel = new JLabel("Distance:");
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(distanceLabel, gbc);
		trackPanel.add(distanceLabel, gbc);
		this.distanceText = new JTextField("1000", 8);
		distanceText.setMinimumSize(distanceText.getPreferredSize());
		distanceText.setHorizontalAlignment(JTextField.RIGHT);
		distanceText.addFocusListener(new DefaultSetTextFieldFocusListener("1000"));
		// setDocument replaces the text model, so the "1000" given to the constructor is lost, and
		// it is set again on the new IntegerDocument below.
		final Document doc = new IntegerDocument();
		distanceText.setDocument(doc);
		distanceText.setText("1000");
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(distanceText, gbc);
		trackPanel.add(distanceText, gbc);

		//フリンジを入力するテキストフィールド
		final JLabel fringeLabel = new JLabel("Fringe:");
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(fringeLabel, gbc);
		trackPanel.add(fringeLabel, gbc);
		this.fringeText = new JTextField("0", 8);
		fringeText.setMinimumSize(fringeText.getPreferredSize());
		fringeText.setHorizontalAlignment(JTextField.RIGHT);
		// The image is refreshed on key release only when the text parses as an integer. A partial
		// entry such as "-" or an empty field is ignored here, so setFilterImage does not reset it
		// to 0 while the user is still typing.
		fringeText.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(final KeyEvent e) {
			}

			@Override
			public void keyReleased(final KeyEvent e) {
				try {
					//入力された値がnullや数字に変換できない場合は例外が発生する
					Integer.parseInt(FindRegionsFromSequence.this.fringeText.getText());
					setFilterImage();
				} catch (NumberFormatException ex) {
					//処理を行わない
				}
			}

			@Override
			public void keyPressed(final KeyEvent e) {
			}
		});
		fringeText.addFocusListener(new DefaultSetTextFieldFocusListener("0"));
		final Document fringeDocument = new IntegerDocument();
		fringeText.setDocument(fringeDocument);
		// The text is set again because setDocument discarded the "0" held by the previous
		// document.
		fringeText.setText("0");
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		layout.setConstraints(fringeText, gbc);
		trackPanel.add(fringeText, gbc);

		//検索文字列を入力するテキストフィールド、実行ボタン、キャンセルボタンのパネル
		final JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints buttonGbc = new GridBagConstraints();
		final JLabel querySequenceLabel = new JLabel("Query Sequence:");
		buttonGbc.gridx = 1;
		buttonGbc.gridy = 0;
		buttonGbc.weightx = 0;
		buttonGbc.anchor = GridBagConstraints.WEST;
		buttonGbc.fill = GridBagConstraints.HORIZONTAL;
		buttonPanel.add(querySequenceLabel, buttonGbc);
		// The initial text is dropped when setDocument installs DNACharacterDocument. The saved
		// query is then inserted through that document, so a stored value containing other
		// characters does not load.
		queryText = new JTextField("  ");
		// Run is re-checked on every key release so that it is disabled as soon as the query
		// becomes empty.
		queryText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				changeRunButtonEnabled();
			}
		});
		componentSet.add(queryText);
		queryText.setDocument(new DNACharacterDocument());
		queryText.setText(configWrapper.getString(KEY_QUERY));
		queryText.setPreferredSize(new Dimension(200, queryText.getPreferredSize().height));
		//次の行
		buttonGbc.gridx = 1;
		buttonGbc.gridy = 1;
		buttonGbc.weightx = 0;
		buttonGbc.anchor = GridBagConstraints.EAST;
		buttonGbc.fill = GridBagConstraints.HORIZONTAL;
		buttonPanel.add(queryText, buttonGbc);

		//runボタン　listenerの登録
		runButton = new JButton("Run");
		componentSet.add(runButton);
		runButton.setPreferredSize(new Dimension(BUTTON_WIDTH, runButton.getPreferredSize().height));
		runButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				doRunAction();
			}
		});
		buttonGbc.gridx = 2;
		buttonGbc.gridy = 1;
		buttonGbc.weightx = 0;
		buttonGbc.anchor = GridBagConstraints.EAST;
		buttonGbc.fill = GridBagConstraints.NONE;
		buttonPanel.add(runButton, buttonGbc);

		//結果の個数を表示するラベル
		resultLabel = new JLabel();
		resultLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		buttonGbc.gridx = 1;
		buttonGbc.gridy = 2;
		buttonGbc.anchor = GridBagConstraints.EAST;
		buttonGbc.fill = GridBagConstraints.NONE;
		buttonPanel.add(resultLabel, buttonGbc);

		//saveボタンとlistenerの登録
		saveButton = new JButton("Save");
		saveButton.setPreferredSize(new Dimension(BUTTON_WIDTH, saveButton.getPreferredSize().height));
		// Save starts disabled and is enabled only by setEnabledComponents when resultRegion holds
		// at least one entry.
		saveButton.setEnabled(false);
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				save();
			}
		});
		buttonGbc.gridx = 2;
		buttonGbc.gridy = 2;
		buttonGbc.fill = GridBagConstraints.NONE;
		buttonPanel.add(saveButton, buttonGbc);

		//cancelボタンとlistenerの登録
		cancelButton = new JButton("Cancel");
		cancelButton.setPreferredSize(new Dimension(BUTTON_WIDTH, cancelButton.getPreferredSize().height));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Only a worker in STARTED state is cancelled. A PENDING or DONE worker is left
				// alone, and dispose then hides and resets the window either way.
				if (worker != null && worker.getState() == StateValue.STARTED) {
					worker.cancel(true);
					LOGGER.fine("worker is canceled");
				}
				dispose();
			}
		});
		buttonGbc.gridx = 2;
		buttonGbc.gridy = 3;
		buttonPanel.add(cancelButton, buttonGbc);

		//文字列を入力するテキストフィールドと実行ボタンを追加
		bottomPanel.add(buttonPanel, BorderLayout.EAST);

		// Limiting the maximum height to the preferred height stops the vertical BoxLayout from
		// stretching the bottom panel when the window grows.
		bottomPanel.setMaximumSize(new Dimension(bottomPanel.getMaximumSize().width, bottomPanel.getPreferredSize().height));
		window.add(bottomPanel);

		//WindowListeneの登録
		window.addWindowListener(new WindowListener() {
			@Override
			public void windowActivated(final WindowEvent e) {
			}

			@Override
			public void windowClosed(final WindowEvent e) {
			}

			@Override
			public void windowClosing(final WindowEvent e) {
				dispose();
			}

			@Override
			public void windowDeactivated(final WindowEvent e) {
			}

			@Override
			public void windowDeiconified(final WindowEvent e) {
			}

			@Override
			public void windowIconified(final WindowEvent e) {
			}

			@Override
			public void windowOpened(final WindowEvent e) {
			}
		});

	}

	//run ボタンの有効、無効を切り替える
	private void changeRunButtonEnabled() {
		// Run is enabled only if a directory and a query are both set and, in Reference Track
		// mode, a reference table is also set. For example, with a directory and query "TATA" but
		// Reference Track mode and no table, Run stays disabled.
		if (this.fileDirectoryText.getText().isEmpty()
				|| queryText.getText().isEmpty()) {
			//ファイルが選択されていないか、TextFieldが空の場合はボタンを押せなくする
			runButton.setEnabled(false);
		} else {
			if (this.referenceRadioButton.isSelected()
					&& this.genomeTable == null) {
				//referenceの場合で、genomeTableが設定されていない場合は押せなくする
				runButton.setEnabled(false);
			} else {
				runButton.setEnabled(true);
			}
		}
	}

	/**
	 * ウィンドウの内容を全て初期化する
	 */
	public void resetWindow() {
		// Clears the reference track and the last result and unlocks the controls. genomeTableInfo
		// is kept, so the next execute can restore the same reference track.
		LOGGER.fine("in");

		genomeTable = null;
		referenceLabel.setText("");
		referenceLabel.setIcon(null);
		referenceLabel.setTrack(null);
		resultRegion = null;
		resultLabel.setText("");
		setReferenceBiologicalTableButton.setSelected(false);

		saveButton.setEnabled(false);

		// resultRegion is already null here, so this call also leaves Save disabled.
		setEnabledComponents(true, false);

	}

	/**
	 * 各パーツを利用可能状態に設定する。
	 * @param enabled 利用可能状態の設定
	 * @param isRunAction runボタンが押されたか否か
	 */
	private void setEnabledComponents(final boolean enabled, final boolean isRunAction) {

		// runButton is in componentSet, so its enabled state follows the enabled argument here
		// rather than the rule in changeRunButtonEnabled.
		for (final Component c : componentSet) {
			c.setEnabled(enabled);
		}

		// Save depends only on the last result, not on enabled: it is on whenever a non-empty
		// result exists.
		if (resultRegion != null && resultRegion.getEntries().length > 0) {
			saveButton.setEnabled(true);
		} else {
			saveButton.setEnabled(false);
		}

		for (final JRadioButton button : searchModeRadio) {
			button.setEnabled(enabled);
		}

		//OverlappingをFilterとしてる場合はDistance TextFieldは編集できない
		if (this.selectedFilterKind == FilterKind.OVERLAPPING) {
			distanceText.setEnabled(false);
		} else {
			distanceText.setEnabled(enabled);
		}

		fringeText.setEnabled(enabled);

		// The cursor and title change only around a search, that is, when called from doRunAction
		// and done. Filter changes and resets leave them as they are.
		if (isRunAction) {
			if (enabled) {
				window.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				cancelButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				window.setTitle(PLUGIN_NAME);
			} else {
				cancelButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				window.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				window.setTitle(PLUGIN_NAME + " - Running...");
			}
		}

		if (runButton.isEnabled()) {
			runButton.requestFocus();
		}
		// While a search runs, focus goes to Cancel, which is the only button left enabled.
		if (!enabled) {
			cancelButton.requestFocus();
		}
	}

	/**
	 * 検出条件に応じて画像を設定する。
	 */
	private void setFilterImage() {
		// Builds the resource path from the search mode, the filter and the sign of the fringe.
		// For example, BLOCKS, DOWNSTREAM and fringe -5 give
		// icons/SeqFilter_blocks_downstream_negativefringe.png, and WHOLE, OVERLAPPING and fringe
		// 0 give icons/SeqFilter_whole_overlapping_nofringe.png.
		final ClassLoader classLoader = FindRegionsFromSequence.this.getClass().getClassLoader();

		//Fringeの設定値に応じて表示する画像を変更する
		String fringeSuffix;
		try {
			// Integer.valueOf throws NumberFormatException for an empty field or a lone "-".
			final int fringe = Integer.valueOf(fringeText.getText());
			if (fringe < 0) {
				fringeSuffix = "negativefringe";
			} else if (0 < fringe) {
				fringeSuffix = "positivefringe";
			} else {
				fringeSuffix = "nofringe";
			}
		} catch (NumberFormatException ex) {
			//数字を求めているテキストフィールドに数字以外の文字列が入力されていた場合、
			//値を0に戻してフリンジなしの画像を表示する
			LOGGER.fine("ex");
			// This path is reached from the combo box and radio button listeners, which call
			// setFilterImage without checking the fringe. Unparsable text is replaced with 0 so
			// that the field and the image agree.
			fringeText.setText("0");
			fringeSuffix = "nofringe";
		}

		String imagePath = "icons/SeqFilter";

		// For a kind not handled by these switches the method returns early and the current image
		// stays unchanged.
		switch (this.selectedSearchModeKind) {
			case WHOLE:
				imagePath += "_whole";
				break;
			case BLOCKS:
				imagePath += "_blocks";
				break;
			default:
				LOGGER.finer("default");
				return;
		}
		switch (this.selectedFilterKind) {
			case UPSTREAM:
				imagePath += "_upstream_" + fringeSuffix + ".png";
				break;
			case DOWNSTREAM:
				imagePath += "_downstream_" + fringeSuffix + ".png";
				break;
			case OVERLAPPING:
				imagePath += "_overlapping_" + fringeSuffix + ".png";
				break;
			default:
				LOGGER.finer("default");
				return;
		}

		LOGGER.finer("imagePath=" + imagePath);

		//imagePathをもとに画像を設定
		filteringImageLabel.setIcon(new ImageIcon(classLoader.getResource(imagePath)));
		// revalidate lets the layout adapt if the new image has a different size.
		filteringImageLabel.revalidate();

	}

	/**
	 * 選択中の{@link IBiologicalTable}を検索対象として選択します。
	 */
	private void setBiologicalTable(final JLabel targetLabel) {
		// Uses whichever biological table is currently selected on the platform. The label's
		// previous drop display is cleared, and the type and ID are recorded so that execute can
		// reselect the table if it is still selected then.
		final IBiologicalTableManager manager = SubioPlatform.getInstance().getBiologicalTableManager();
		// If no table is selected, the reference track and the Run state are left as they were.
		if (manager.getSelectedElement() == null) {
			return;
		}
		final IBiologicalTable bt = manager.getSelectedElement();

		//前のドラッグ＆ドロップの表示を削除
		targetLabel.setText(null);
		targetLabel.setIcon(null);
		//genomeTableを対象に設定
		//genomeTableInfoの記録を行う
		this.genomeTable = bt;
		this.genomeTableInfo.setInfo(GenomeTableType.BT, bt.getID());
		//run button の有効、無効切り替え
		changeRunButtonEnabled();
	}

	/**
	 * 実行ボタンを押した際の動作
	 */
	private void doRunAction() {

		//ディレクトリが存在しない場合エラーメッセージを出力して、テキストフィールドをクリアする。
		if (!this.selectedDirectory.exists()) {
			JOptionPane.showMessageDialog(
					window,
					"\"" + this.selectedDirectory.getPath() + "\" doesn't exist.",
					PLUGIN_NAME,
					JOptionPane.ERROR_MESSAGE
					);
			//ファイルディレクトリを示すテキストフィールドをクリアする
			this.fileDirectoryText.setText("");
			// Clearing both the text and the field makes changeRunButtonEnabled disable Run until
			// a directory is chosen again.
			this.selectedDirectory = null;
			//Runボタンを無効にし、プラグインに処理を渡さない
			changeRunButtonEnabled();
			return;
		}

		resultLabel.setText("");
		// A null result makes setEnabledComponents disable Save for the duration of the run.
		resultRegion = null;

		final String query = queryText.getText();
		// The query is saved before the search starts, so it is remembered even if the search is
		// cancelled or fails.
		configWrapper.setProperty(KEY_QUERY, query);

		//分析スレッド
		worker = new FindWorker(query);

		//セーブボタンを無効に、キャンセルボタンを有効に
		setEnabledComponents(false, true);

		worker.execute();
	}

	/**
	 * 検索結果を表示する
	 */
	private void showResult() {
		//見つかった件数を表示する
		if (resultRegion != null) {
			// After a cancelled search, get() throws in done, so resultRegion stays null and this
			// shows "0 found".
			final int length = resultRegion.getEntries().length;
			resultLabel.setText(String.valueOf(length) + " found");
		} else {
			resultLabel.setText("0" + " found");
		}

	}

	/**
	 * 検索結果の保存
	 */
	private void save() {
		if (resultRegion == null) {
			return;
		}

		// The result is handed to SaveRegionWindow, which is opened with this frame as its owner.
		final SaveRegionWindow saveRegionWindow = new SaveRegionWindow(window, resultRegion);
		saveRegionWindow.showWindow();
	}

	/**
	 * 各トラックにツールチップを設定する
	 */
	private void updateTrackTooltips() {

		// Uses the default locale's grouping; for example 12345 entries would appear as "12,345
		// entries" in an English locale.
		final NumberFormat formatter = NumberFormat.getNumberInstance();
		if (this.genomeTable != null) {
			this.referenceLabel.setToolTipText(formatter.format(this.genomeTable.getEntries().length) + " entries");
		} else {
			this.referenceLabel.setToolTipText(null);
		}
	}

	/**
	 * BiologicalTableがロードされているか否かを判定する。
	 * ロードされていなければ、BiologicalTableボタンは表示しない。
	 */
	private void checkBiologicalTableLoaded() {
		// Called on every execute, so the toggle and the slash reflect the table that is selected
		// when the window opens.
		final IBiologicalTableManager manager = SubioPlatform.getInstance().getBiologicalTableManager();
		boolean enabled = true;
		// The button and the slash are hidden when there is no manager or nothing is selected.
		// When they are shown, the button carries the selected table's name.
		if (manager == null || manager.getSelectedElement() == null) {
			enabled = false;
		}
		setReferenceBiologicalTableButton.setVisible(enabled);
		slashLabel.setVisible(enabled);
		if (enabled) {
			setReferenceBiologicalTableButton.setText(manager.getSelectedElement().getName());
		}
	}

	/**
	 * ウィンドウを非表示にし、実行中の検索を中止して内容を初期化する。
	 */
	public void dispose() {

		// The window is hidden first. cancel(true) interrupts the worker, and the search loops
		// also stop at their next isCancelled check.
		window.setVisible(false);
		if (worker != null && worker.getState() == StateValue.STARTED) {
			LOGGER.fine("worker cancelled.");
			worker.cancel(true);
		}
		resetWindow();
	}

	public void execute(final Object obj) {
		LOGGER.finer("in");
		// obj is not used. The preferred size is set before pack below, so pack sizes the window
		// to 580 by 480.
		window.setPreferredSize(new Dimension(580, 480));
		window.setAlwaysOnTop(true);
		checkBiologicalTableLoaded();

		//記録されたgenomeTableInfoのIDから参照トラックを復元する
		if (genomeTableInfo.getType().equals(GenomeTableType.MT)) {

			// The reference is restored by the type recorded in genomeTableInfo. A measurement
			// list is looked up in the selected series by ID, a biological table is reused only if
			// it is still the selected one with the same ID, and a region is taken from the region
			// tree. If none is found, genomeTable stays null, as resetWindow left it.
			SubioPlatform platform = SubioPlatform.getInstance();
			ISeriesManager seriesManager = platform.getSeriesManager();
			ISeries series = seriesManager.getSelectedElement();

			if (series != null) {
				IMeasurementList ml = series.getMeasurementList(genomeTableInfo.getID());
				if (ml != null) {
					Icon mlIcon;
					if (ml.hasValue()) {
						mlIcon = UIManager.getIcon("subio.valuedMeasurementListIcon");
					} else {
						mlIcon = UIManager.getIcon("subio.measurementListIcon");
					}
					//referenceLabelの設定
					referenceLabel.setIcon(mlIcon);
					referenceLabel.setText(ml.getName());
					// The measurement list is wrapped so that it can be searched as an
					// IGenomeTable like the other reference kinds.
					genomeTable = new MeasurementGenomeTable(ml);
				}
			}

		} else if (genomeTableInfo.getType().equals(GenomeTableType.BT)) {
			//BiologicalTableの検索
			SubioPlatform subio = SubioPlatform.getInstance();
			IBiologicalTable loadedBT = subio.getBiologicalTableManager().getSelectedElement();
			if (loadedBT != null
					&& loadedBT.getID().equals(genomeTableInfo.getID())) {
				genomeTable = loadedBT;
				// Only the toggle shows a restored biological table. The drop label stays empty,
				// as setBiologicalTable left it.
				setReferenceBiologicalTableButton.setSelected(true);
			}
		} else if (genomeTableInfo.getType().equals(GenomeTableType.RG)) {
			//Region Listの検索
			SubioPlatform subio = SubioPlatform.getInstance();
			IRegionTree regionTree = subio.getRegionManager().getRegionTree();
			IRegion region = regionTree.getRegion(genomeTableInfo.getID());
			if (region != null) {
				//referenceLabelの設定
				Icon regionIcon;
				if (region.hasValue()) {
					regionIcon = UIManager.getIcon("subio.valuedRegionIcon");
				} else {
					regionIcon = UIManager.getIcon("subio.regionIcon");
				}
				referenceLabel.setIcon(regionIcon);
				referenceLabel.setText(region.getName());
				genomeTable = region;
			}
		}

		//テキストフィールドが全て入力されている場合にRUNボタンを押させる
		changeRunButtonEnabled();
		//referencePanelのvisibleの設定
		referencePanel.setVisible(referenceRadioButton.isSelected());
		// pack runs after the reference panel's visibility is set, so the window is sized only for
		// the parts that are shown.
		window.pack();
		// A null argument centers the window on the screen.
		window.setLocationRelativeTo(null);

		//ウィンドウの表示
		window.setVisible(true);
	}

	public Component getComponent() {
		// Returns null; the plugin shows its own frame from execute instead of providing an
		// embedded component.
		return null;
	}

	public String getLabel() {
		return PLUGIN_NAME;
	}

	public Icon getLabelIcon() {
		return icon;
	}

	public IPreference getPreference() {
		return null;
	}

	public String getID() {
		// The ID is the fully qualified class name, so it stays the same across instances of this
		// plugin.
		return this.getClass().getName();
	}

	/**
	 * 別スレッドで配列の検索を行うクラス
	 *
	 */
	private class FindWorker extends SwingWorker<IRegion, String> {

		/** パターンクラス */
		private QueryPatternStrand[] patternStrands;

		/** 検索クエリ */
		private String query;

		/** 検索開始時点の参照トラック（検索中に差し替えられても影響を受けない） */
		private final IGenomeTable genomeTable;

		/**
		 * コンストラクタ
		 * @param query クエリー
		 */
		FindWorker(final String query) {

			// query is kept for the region name in doInBackground and for log messages in done.
			this.query = query;
			// This field shadows the outer genomeTable, so the finders search the table that was
			// set when Run was pressed, even if another track is dropped during the search.
			this.genomeTable = FindRegionsFromSequence.this.genomeTable;

			// Patterns are compiled over BioJava's DNA alphabet. The query is lowercased first,
			// and the worker is built on the event thread, so a rejected query fails before the
			// worker starts.
			final FiniteAlphabet IUPAC = DNATools.getDNA();
			final PatternFactory FACTORY = PatternFactory.makeFactory(IUPAC);
			// Index 0 holds the query as given, tagged PLUS. Index 1 holds
			// GenomicAnalysisUtils.getReverseSequence of the query, tagged MINUS. Each finder runs
			// both patterns over the same symbols.
			patternStrands = new QueryPatternStrand[2];
			try {
				patternStrands[0] = new QueryPatternStrand(
						FACTORY.compile(query.toLowerCase()),
						IChrom.Strand.PLUS);
				patternStrands[1] = new QueryPatternStrand(
						FACTORY.compile(GenomicAnalysisUtils.getReverseSequence(query.toLowerCase())),
						IChrom.Strand.MINUS);
			} catch (RegexException e) {
				// The exception propagates out of doRunAction, so no worker is started and the
				// controls stay unlocked.
				LOGGER.log(Level.WARNING, "query(" + query + ") is not correct.");
				throw new RuntimeException(e);
			} catch (IllegalAlphabetException e) {
				LOGGER.log(Level.WARNING, "query(" + query + ") is not correct.");
				throw new RuntimeException(e);
			}
			// SeqFileManager is a shared singleton. The directory is set here, before
			// doInBackground asks it for chromosome names and files.
			SeqFileManager seqFileManger = SeqFileManager.getInstance();
			seqFileManger.setDirectory(FindRegionsFromSequence.this.selectedDirectory);
		}

		@Override
		protected IRegion doInBackground() throws Exception {
			// The region name is the query cut to 15 characters. For example, a 20-letter query
			// becomes its first 12 letters followed by "...".
			final RegionImpl region = new RegionImpl(null, StringUtils.abbreviate(query, 15));
			//検索結果
			final List<IBiologicalEntry> list = new ArrayList<IBiologicalEntry>();

			//クロムの順番に並び変え
			final String[] chroms;
			final SeqFileManager seqFileManager = SeqFileManager.getInstance();
			// In Whole Genome mode every chromosome known to SeqFileManager is searched, in the
			// order it returns them. In Reference Track mode only the reference table's
			// chromosomes are searched, sorted with ChromNameComparator.
			if (wholeGenomeRadioButton.isSelected()) {
				// 全てのクロムについて繰り返し
				chroms = seqFileManager.getAllChromsomeNames().toArray(new String[] {});
			} else {
				// referenceの場合
				chroms = genomeTable.getChroms();
				Arrays.sort(chroms, new ChromNameComparator());
			}

			final Alphabet orig = AlphabetManager.alphabetForName("DNA");

			for (final String chromName : chroms) {
				// Cancellation is checked once per chromosome here, and per entry, block or match
				// inside the finders, so a cancel takes effect without waiting for a whole file.
				if (isCancelled()) {
					break;
				}
				final File file = seqFileManager.getFile(chromName);
				//ファイルが存在しない場合でもエラーとせず、次のクロムからファイルを読み取る
				if (file != null && file.exists()) {
					// publish hands the name to process on the event thread, which shows it as
					// progress.
					publish(chromName);
					InputStream inputStream = null;
					try {
						inputStream = new BufferedInputStream(new FileInputStream(file));
						LOGGER.finest(chromName + "," + file.getName());
						// The file is decompressed when SeqFileManager.isGZFile accepts its name.
						if (SeqFileManager.isGZFile(file.getName())) {
							inputStream = new GZIPInputStream(inputStream);
						}

						//BioJavaのメソッドを呼び出し、ファイルを読み取る
						final SequenceDB db = SeqIOTools.readFasta(inputStream, orig);
						final SequenceIterator itr = db.sequenceIterator();
						while (itr.hasNext()) {
							final Sequence seq = itr.nextSequence();
							final ISequenceFinder finder;
							if (wholeGenomeRadioButton.isSelected()) {
								finder
								= new WholeGenomeFinder(patternStrands, chromName, seq);
							} else if (selectedSearchModeKind.equals(SearchModeKind.WHOLE)) {
								finder
								= new ReferenceWholeSequnceFinder(patternStrands, chromName, seq);
							} else {
								finder
								= new ReferenceBlocksSequnceFinder(patternStrands, chromName, seq);
							}
							// Each finder returns its own set; results from all records and
							// chromosomes are appended into one list, which becomes the region's
							// entries.
							list.addAll(finder.find());
						}
					} catch (BioException | IOException | OutOfMemoryError e) {
						//エラーメッセージ
						final String errorMessage = "An error occurred while attempting to read \""
								+ file.getName() + "\".";
						LOGGER.log(Level.SEVERE, errorMessage, e);
						// The wrapped exception reaches done as the cause of an
						// ExecutionException, where its message is shown in a dialog. This also
						// covers an OutOfMemoryError raised while reading a file.
						throw new ReadFastaException(errorMessage, e);
					} finally {
						if (inputStream != null) {
							// Closing the outermost stream also closes the wrapped buffered, gzip
							// and file streams.
							inputStream.close();
						}
					}
				}
			}
			if (!isCancelled()) {
				// The region is marked valued only for reference searches with UPSTREAM or
				// DOWNSTREAM, the cases in which the finders store a distance as the score; in
				// every other case the score is NaN.
				boolean valued = true;
				if (wholeGenomeRadioButton.isSelected()) {
					valued = false;
					//フィルタOverlappingの場合
				} else if (selectedFilterKind.equals(FilterKind.OVERLAPPING)) {
					valued = false;
				}
				// These are skipped after a cancel. That result is never used anyway, because
				// get() in done then throws CancellationException.
				region.setValued(valued);
				region.setEntries(list.toArray(new IBiologicalEntry[] {}));
			}
			return region;
		}

		@Override
		protected void process(final List<String> chunks) {
			// SwingWorker may batch several published names into one call, so only the last one in
			// each batch stays visible.
			for (final String str : chunks) {
				resultLabel.setText("Searching " + str + "...");
			}
		}

		@Override
		protected void done() {

			try {
				// done runs on the event thread, so updating resultRegion and the controls here
				// does not race with the listeners.
				resultRegion = get();
			} catch (CancellationException e) {
				// resultRegion keeps the null set by doRunAction, so showResult reports 0 found.
				LOGGER.log(Level.INFO, "Catch CancellationException.(query = " + query + ")", e);
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, "Catch InterruptedException.(query = " + query + ")", e);
				throw new RuntimeException(e);
			} catch (ExecutionException e) {
				LOGGER.log(Level.WARNING, "Catch ExecutionException.(query = " + query + ")", e);
				Throwable t = e.getCause();
				// Wrapper exceptions are unwrapped until the underlying cause is reached, so the
				// checks below see the real error.
				while (t instanceof PropertyResolutionException
						|| t instanceof InvocationTargetException) {
					t = t.getCause();
				}
				if (t instanceof OutOfMemoryError) {
					LOGGER.log(Level.WARNING, "Failed to create region", t);
					OutOfMemoryErrorDialog.showDialog(
							SwingUtilities.windowForComponent(window),
							"There is not enough memory to find sequences.");
					resultRegion = null;
				} else if (t instanceof ReadFastaException) {
					JOptionPane.showMessageDialog(window,
							t.getMessage(),
							"Error",
							JOptionPane.ERROR_MESSAGE);
				} else {
					LOGGER.log(Level.SEVERE, "Failed to get Region.(query = " + query + ")", t);
					// For these errors the exception leaves done here, so the showResult and
					// setEnabledComponents calls below do not run.
					throw new RuntimeException(t);
				}
			}
			showResult();
			setEnabledComponents(true, true);
		}

		/**
		 * ゲノム全体を検索するためのクラス
		 *
		 */
		private class WholeGenomeFinder implements ISequenceFinder {

			/** パターンマッチ用のクラス */
			private QueryPatternStrand[] patternStrands;

			/** クロム名 */
			private String chromName;

			/** 検索する配列 */
			private Sequence seq;

			/**
			 * コンストラクタ
			 * @param patternStrands クエリーのパターンと鎖の向き
			 * @param chromName クロム名
			 * @param seq 配列
			 */
			WholeGenomeFinder(
					final QueryPatternStrand[] patternStrands,
					final String chromName,
					final Sequence seq) {
				// The pattern array is shared with the worker and the other finders; it is only
				// read here.
				this.patternStrands = patternStrands;
				this.chromName = chromName;
				this.seq = seq;
			}

			/**
			 * 配列全体からクエリーに一致する場所を検索する
			 * @return 見つかったエントリ
			 */
			@Override
			public Set<IBiologicalEntry> find() {
				// number counts matches from both strands, so entry names run chromName-1,
				// chromName-2 and so on within one call of find.
				int number = 0;
				//結果をセットに格納
				final Set<IBiologicalEntry> set = new HashSet<IBiologicalEntry>();

				//正鎖と逆鎖のパターンでパターンマッチングを行う
				for (final QueryPatternStrand patternStrand : patternStrands) {
					final Matcher occurences = patternStrand.getPattern().matcher(seq);

					// Cancellation is checked before each match is recorded, and the matches found
					// so far are returned.
					while (occurences.find()) {
						if (isCancelled()) {
							return set;
						}
						String name;
						// A minus-strand match is reversed with getReverseSequence, so its name
						// has the same orientation as the query.
						if (patternStrand.getStrand() == IChrom.Strand.MINUS) {
							//逆鎖の場合
							name = GenomicAnalysisUtils.getReverseSequence(occurences.group().seqString());
						} else {
							//順鎖の場合
							name = occurences.group().seqString();
						}

						//Blocks無しのBioEntryクラスの作成
						set.add(
								new BiologicalEntry(
										chromName + "-" + String.valueOf(++number),
										chromName,
										occurences.start(),
										occurences.end() - 1,
										name,
										Float.NaN,
										patternStrand.getStrand(),
										new Block[0]
										));
						LOGGER.finest("Match:" + chromName + "\t" + occurences.start() + "\t" + occurences.end() + "\t" + occurences.group().seqString());
					}
				}

				return set;
			}
		}

		/**
		 * 参照トラックのエントリ全体を基準に配列を検索するクラス
		 *
		 */
		private class ReferenceWholeSequnceFinder implements ISequenceFinder {

			/** 正鎖用パターン */
			private QueryPatternStrand[] patternStrands;

			/** クロム名 */
			private String chromName;

			/** 検索する配列 */
			private Sequence seq;

			/** フリンジ */
			private int fringe;

			/** Entryから検索開始地点までの距離 */
			private int distance;

			/**
			 * コンストラクタ
			 * @param patternStrands クエリーのパターンと鎖の向き
			 * @param chromName クロム名
			 * @param seq 配列
			 */
			ReferenceWholeSequnceFinder(
					final QueryPatternStrand[] patternStrands,
					final String chromName,
					final Sequence seq) {
				this.patternStrands = patternStrands;
				this.chromName = chromName;
				this.seq = seq;
				// Fringe and distance are parsed once for each sequence record, from the fields
				// that are locked during the run.
				this.fringe = Integer.parseInt(fringeText.getText());
				this.distance = Integer.parseInt(distanceText.getText());
			}

			/**
			 * 参照エントリの周辺からクエリーに一致する場所を検索する
			 * @return 見つかったエントリ
			 */
			@Override
			public Set<IBiologicalEntry> find() {
				int number = 0;
				final Map<String, IBiologicalEntry> resultMap = new HashMap<String, IBiologicalEntry>();
				final int seqLength = seq.length();

				// genomeTable here is the worker's snapshot, and only its entries on this
				// chromosome are visited.
				for (final IBiologicalEntry biologicalEntry : genomeTable.getEntries(chromName)) {
					if (isCancelled()) {
						return new HashSet<IBiologicalEntry>(resultMap.values());
					}
					//鎖の向きが不明で Upstream, Downstreamの場合, マッチングは行わない
					final Strand strand = biologicalEntry.getStrand();
					// UPSTREAM and DOWNSTREAM need a direction, so entries with an UNKNOWN strand
					// are skipped for them. OVERLAPPING searches every entry.
					if ((selectedFilterKind.equals(FilterKind.UPSTREAM) || selectedFilterKind.equals(FilterKind.DOWNSTREAM))
							&& strand.equals(Strand.UNKNOWN)) {
						continue;
					}

					final int chromStart = biologicalEntry.getStartByStrand();
					final int chromEnd = biologicalEntry.getEndByStrand();
					int start = -1;
					int end = -1;

					//フィルタと鎖の向きに応じて検索範囲を設定する
					if ((selectedFilterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.PLUS))
							|| (selectedFilterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.MINUS))) {
						start = chromStart - distance - fringe;
						end = chromStart + fringe - 1;
					} else if ((selectedFilterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.MINUS))
							|| (selectedFilterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.PLUS))) {
						start = chromEnd - fringe + 1;
						end = chromEnd + distance + fringe;
					} else if (selectedFilterKind.equals(FilterKind.OVERLAPPING)) {
						start = chromStart - fringe;
						end = chromEnd + fringe;
					}

					//値が下限を下っている場合に下限値をセット
					if (start < 1) {
						start = 1;
					}
					if (end < 1) {
						end = 1;
					}
					//値が上限を上っている場合に上限値をセット
					if (start > seqLength) {
						start = seqLength;
					}
					if (end > seqLength) {
						end = seqLength;
					}

					//startがend以上の場合は検索範囲がないので処理しない
					if (start >= end) {
						continue;
					}
					//正鎖と逆鎖のパターンでパターンマッチングを行う
					LOGGER.finest("start = " + start + " end = " + end);
					for (final QueryPatternStrand patternStrand : patternStrands) {
						// The window is matched as a sub-list of the sequence. Match positions are
						// relative to the window, with its first symbol at 1, so adding start - 1
						// converts them back to sequence coordinates.
						final Matcher occurences = patternStrand.getPattern().matcher(seq.subList(start, end));
						while (occurences.find()) {
							if (isCancelled()) {
								return new HashSet<IBiologicalEntry>(resultMap.values());
							}
							// For example, with start 4000, a match at window positions 5 to 8
							// (start 5, end 9) becomes sequence positions 4004 to 4007.
							final int regionStart = start - 1 + occurences.start();
							final int regionEnd = start - 1 + occurences.end() - 1;
							//Scoreの設定を行う
							float score = Float.NaN;
							if ((selectedFilterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.PLUS))
									|| (selectedFilterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.MINUS))) {
								// The score is the gap between the entry edge and the near end of
								// the match. For example, chromStart 5000 and regionEnd 4957 give
								// 43; a fringe can let a match cross the edge and give a negative
								// score. OVERLAPPING keeps NaN.
								score = chromStart - regionEnd;
							} else if ((selectedFilterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.MINUS))
									|| (selectedFilterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.PLUS))) {
								score = regionStart - chromEnd;
							}

							LOGGER.finest("Match:" + chromName + "\t" + regionStart + "\t" + regionEnd + "\t" + occurences.group().seqString());

							// The key contains the chromosome and the coordinates but not the
							// strand. A position reached from several entries, or by both
							// patterns, is kept once: the existing entry stays unless the new
							// score is strictly nearer zero. Because any comparison with NaN is
							// false, under OVERLAPPING a later duplicate always replaces the
							// earlier one.
							final String mapKey = String.format("%s:%d-%d", chromName, regionStart, regionEnd);
							LOGGER.finest("mapKey = " + mapKey);
							final IBiologicalEntry existedEntry
							= resultMap.get(mapKey);
							if (existedEntry != null) {
								LOGGER.finest("existedEntry.getScore()=" + existedEntry.getScore() + " score=" + score);
								if (Math.abs(existedEntry.getScore()) <= Math.abs(score)) {
									LOGGER.finest("continue");
									continue;
								}
							}

							String name;
							if (patternStrand.getStrand() == IChrom.Strand.MINUS) {
								//逆鎖の場合
								name = GenomicAnalysisUtils.getReverseSequence(occurences.group().seqString());
							} else {
								//順鎖の場合
								name = occurences.group().seqString();
							}

							// A replacement takes a new number, so entry names within one call can
							// skip values.
							resultMap.put(
									mapKey,
									new BiologicalEntry(
											chromName + "-" + String.valueOf(++number),
											chromName,
											regionStart,
											regionEnd,
											name,
											score,
											patternStrand.getStrand(),
											new Block[0]
													));
						}
					}
				}
				return new HashSet<IBiologicalEntry>(resultMap.values());
			}
		}

		/**
		 * 参照トラックのエントリのブロックを基準に配列を検索するクラス
		 *
		 */
		private class ReferenceBlocksSequnceFinder implements ISequenceFinder {

			/** パターンマッチ用のクラス */
			private QueryPatternStrand[] patternStrands;

			/** クロム名 */
			private String chromName;

			/** 検索する配列 */
			private Sequence seq;

			/** フリンジ */
			private int fringe;

			/** Entryから検索開始地点までの距離 */
			private int distance;

			/**
			 * コンストラクタ
			 * @param patternStrands クエリーのパターンと鎖の向き
			 * @param chromName　クロム名
			 * @param seq 配列
			 */
			ReferenceBlocksSequnceFinder(
					final QueryPatternStrand[] patternStrands,
					final String chromName,
					final Sequence seq) {
				this.patternStrands = patternStrands;
				this.chromName = chromName;
				this.seq = seq;
				// As in ReferenceWholeSequnceFinder, both values are parsed once per sequence
				// record.
				this.fringe = Integer.parseInt(fringeText.getText());
				this.distance = Integer.parseInt(distanceText.getText());
			}

			@Override
			public Set<IBiologicalEntry> find() {
				int number = 0;
				final int seqLength = seq.length();
				//resultMapからDeleteは行わない
				final Map<String, IBiologicalEntry> resultMap = new HashMap<String, IBiologicalEntry>();

				for (final IBiologicalEntry biologicalEntry : genomeTable.getEntries(chromName)) {

					final Strand strand = biologicalEntry.getStrand();
					//鎖の向きが不明で Upstream, Downstreamの場合, マッチングは行わない
					if ((selectedFilterKind.equals(FilterKind.UPSTREAM) || selectedFilterKind.equals(FilterKind.DOWNSTREAM))
							&& strand.equals(Strand.UNKNOWN)) {
						continue;
					}

					// An entry without blocks gives no windows in this mode, so none of its
					// sequence is searched.
					IBlock[] blocks = biologicalEntry.getBlocks();
					//Blockの長さが1以上ということを確認
					if (blocks == null
							|| blocks.length < 1) {
						continue;
					}
					// Block bounds are offsets added to this entry start. For example, chromStart
					// 10000 and a block from 0 to 199 give blockStart 10000 and blockEnd 10199.
					final int chromStart = biologicalEntry.getStartByStrand();
					for (final IBlock block : blocks) {
						// Cancellation is checked per block and per match; the entry loop itself
						// has no check.
						if (isCancelled()) {
							return new HashSet<IBiologicalEntry>(resultMap.values());
						}
						final int blockStart = chromStart + block.getStart();
						final int blockEnd = chromStart + block.getEnd();

						int start = -1;
						int end = -1;

						//フィルタと鎖の向きに応じて検索範囲を設定する
						if ((selectedFilterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.PLUS))
								|| (selectedFilterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.MINUS))) {
							// The windows follow the same rules as in ReferenceWholeSequnceFinder,
							// but are measured from each block's edges. For example, UPSTREAM on
							// PLUS with blockStart 10000, distance 500 and fringe 0 gives 9500 to
							// 9999.
							start = blockStart - distance - fringe;
							end = blockStart + fringe - 1;
						} else if ((selectedFilterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.MINUS))
								|| (selectedFilterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.PLUS))) {
							start = blockEnd - fringe + 1;
							end = blockEnd + distance + fringe;
						} else if (selectedFilterKind.equals(FilterKind.OVERLAPPING)) {
							start = blockStart - fringe;
							end = blockEnd + fringe;
						}

						//値が下限を下っている場合に下限値をセット
						if (start < 1) {
							start = 1;
						}
						if (end < 1) {
							end = 1;
						}
						//値が上限を上っている場合に上限値をセット
						if (start > seqLength) {
							start = seqLength;
						}
						if (end > seqLength) {
							end = seqLength;
						}

						//startがend以上の場合は検索範囲がないので処理しない
						if (start >= end) {
							continue;
						}
						//正鎖と逆鎖のパターンでパターンマッチングを行う
						for (final QueryPatternStrand patternStrand : patternStrands) {
							final Matcher occurences = patternStrand.getPattern().matcher(seq.subList(start, end));
							while (occurences.find()) {
								if (isCancelled()) {
									return new HashSet<IBiologicalEntry>(resultMap.values());
								}

								final int regionStart = start - 1 + occurences.start();
								final int regionEnd = start - 1 + occurences.end() - 1;
								//Scoreの設定を行う
								float score = Float.NaN;
								if ((selectedFilterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.PLUS))
										|| (selectedFilterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.MINUS))) {
									// The score is measured from the block edge rather than the
									// entry edge. For example, blockStart 10000 and regionEnd 9990
									// give 10.
									score = blockStart - regionEnd;
								} else if ((selectedFilterKind.equals(FilterKind.UPSTREAM) && strand.equals(Strand.MINUS))
										|| (selectedFilterKind.equals(FilterKind.DOWNSTREAM) && strand.equals(Strand.PLUS))) {
									score = regionStart - blockEnd;
								}

								LOGGER.finest("Match:" + chromName + "\t" + regionStart + "\t" + regionEnd + "\t" + occurences.group().seqString());

								// The key merges the same position reached from different blocks
								// or entries, keeping the match whose score is nearest zero; ties
								// keep the earlier entry.
								final String mapKey = String.format("%s:%d-%d", chromName, regionStart, regionEnd);

								final IBiologicalEntry existedEntry
								= resultMap.get(mapKey);
								if (existedEntry != null) {
									LOGGER.finest("existedEntry.getScore()=" + existedEntry.getScore() + " score=" + score);
									if (Math.abs(existedEntry.getScore()) <= Math.abs(score)) {
										LOGGER.finest("continue");
										continue;
									}
								}

								String name;
								if (patternStrand.getStrand() == IChrom.Strand.MINUS) {
									//逆鎖の場合
									name = GenomicAnalysisUtils.getReverseSequence(occurences.group().seqString());
								} else {
									//順鎖の場合
									name = occurences.group().seqString();
								}

								resultMap.put(
										mapKey,
										new BiologicalEntry(
												chromName + "-" + String.valueOf(++number),
												chromName,
												regionStart,
												regionEnd,
												name,
												score,
												patternStrand.getStrand(),
												new Block[0]
														));
							}
						}
					}
				}
				return new HashSet<IBiologicalEntry>(resultMap.values());
			}
		}
	}

	/**
	 * 単独で起動するためのメインメソッド
	 *
	 * @param args 引数（使用しない）
	 */
	public static void main(final String[] args) {
		// Stand-alone launch: everything runs on the event thread, which the Swing calls below
		// require.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					//ウインドウの見た目を定義
					UIManager.getInstalledLookAndFeels();
					// Any failure to set the system look and feel is printed, and the default look
					// and feel is used.
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Every font in the UI defaults is replaced with one in the Menu.font family,
				// keeping each font's own style and size.
				final Font menuFont = UIManager.getFont("Menu.font");
				final Enumeration<Object> keys = UIManager.getDefaults().keys();
				while (keys.hasMoreElements()) {
					final Object key = keys.nextElement();
					final Object value = UIManager.get(key);
					if (value instanceof Font) {
						final Font base = (Font) value;
						UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
					}
				}

				ImageIcon icon = new ImageIcon(FindRegionsFromSequence.class.getClassLoader().getResource("icons/a.png"));
				FindRegionsFromSequence plugin = new FindRegionsFromSequence(icon,
						new PluginConfigWrapper(new File(System.getProperty("java.io.tmpdir"), "findregionfromsequence.prefs").getPath()));
				plugin.execute(null);
				plugin.window.setVisible(true);
			}
		});
	}

	/** テキストフィールドに表示されている文字列をQuery配列の正鎖としてValidationする */
	private static class DNACharacterDocument extends PlainDocument {

		/**
		 * IUPACに定義された塩基の小文字及び大文字
		 */
		private static String IUPACREGEX = "abcdghkmnrstvwyABCDGHKMNRSTVWY";

		@Override
		public void insertString(final int offset, final String string, final AttributeSet attributes)
				throws BadLocationException {

			// A null insertion changes nothing.
			if (string == null) {
				return;
			}
			// The check is made on the text as it would look after the insert. For example, with
			// "ACG" held, inserting "t" at offset 1 gives "AtCG", which is accepted; inserting "x"
			// would be refused.
			final int length = this.getLength();
			// 挿入後の文字列を作成
			final String newValue;
			if (length == 0) {
				//存在しない場合
				newValue = string;
			} else {
				//存在している場合、入力文字を加え、バリデーションを行う
				final String currentContent = getText(0, length);
				final StringBuilder currentBuffer
				= new StringBuilder(currentContent);
				currentBuffer.insert(offset, string);
				newValue = currentBuffer.toString();
			}
			//IUPACの文字のみで構成される場合に挿入する
			if (StringUtils.containsOnly(newValue, IUPACREGEX)) {
				// Only the inserted string is passed on, because the combined text was built only
				// for the check.
				super.insertString(offset, string, attributes); // 有効な文字列
			} else {
				// JTextComponent.setText catches BadLocationException and gives error feedback, so
				// the refused edit leaves the text as it was.
				throw new BadLocationException(newValue, offset); // 無効な文字列
			}
		}

		@Override
		public void remove(final int offset, final int length) throws BadLocationException {
			final int currentLength = this.getLength();
			// テキストフィールド内の文字列を取得
			final String currentContent = getText(0, currentLength);
			// 削除後に残る文字列を作成
			final String before = currentContent.substring(0, offset);
			// The remaining text is checked, and an empty result is always allowed, so the field
			// can be cleared completely.
			final String after = currentContent.substring(length + offset, currentLength);
			final String newValue = before + after;

			if ((newValue.length() > 0)
					&& !(StringUtils.containsOnly(newValue, IUPACREGEX))) {
				throw new BadLocationException(newValue, offset); // 無効な文字列
			} else {
				// 有効な文字列
				super.remove(offset, length);
			}
		}
	}

	/**
	 * クエリーパターンとストランドを保有するクラス
	 *
	 */
	private class QueryPatternStrand {

		/** パターン */
		private Pattern pattern;

		/** 鎖の向き */
		private Strand strand;

		/**
		 *
		 * @param pattern パターン
		 * @param strand 鎖の向き
		 */
		public QueryPatternStrand(final Pattern pattern, final Strand strand) {
			// Pairs a compiled pattern with the strand that every match it finds is recorded with.
			this.pattern = pattern;
			this.strand = strand;
		}

		/**
		 * @return the pattern
		 */
		public Pattern getPattern() {
			return pattern;
		}

		/**
		 * @return the strand
		 */
		public Strand getStrand() {
			return strand;
		}
	}

	/**
	 * 配列を検索する処理
	 *
	 */
	private interface ISequenceFinder {
		/**
		 * 配列の検索を実行する
		 * @return 抽出された要素
		 */
		public Set<IBiologicalEntry> find();
	}
}
