/*
 * Builds the Swing form that collects the settings for a comparison run. The form takes a
 * measurement list, a dataset and, when group comparison is on, a sample group, each dropped onto
 * a read-only field. It also holds per-flag filters, a fold change threshold and a statistical
 * test. Each drop handler calls a setter here that stores the object, rewrites that field's
 * document, and recomputes whether the run action and the statistical test checkbox are enabled.
 * The view models own the Swing models and documents, and getModel reads them all into one
 * ComparisonParameters object.
 */
package jp.elvera.basicplugins.allpairs;

import java.awt.Container;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import jp.elvera.basicplugins.anova.CorrectionMethod;
import jp.elvera.basicplugins.anova.TestMethod;
import jp.elvera.framework.filter.Sign;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISampleFlagMap;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;

import org.apache.commons.math3.util.Pair;

@SuppressWarnings("serial")
class ComparisonPanel extends JPanel {
	/**
	 * Shared logger; the transfer handlers in this package also log through it.
	 */
	static final Logger log = Logger.getLogger(ComparisonPanel.class.getName());
	/**
	 * Package-private so the drop handlers can resolve a dropped node's ID into a dataset or
	 * measurement list; the constructor also reads flags and initial selections from it.
	 */
	final ISeries series;
	private final Action runAction;
	/**
	 * When true, run stays disabled until a sample group is set, and that group is included in the
	 * sample-size check for the statistical test.
	 */
	private final boolean compareWithSampleGroup;

	/**
	 * Current selections, null until a setter or a drop supplies them; each has a matching
	 * document below that shows its name.
	 */
	private IMeasurementList measurementList;
	private IDataset dataset;
	private ISampleGroup sampleGroup;
	/**
	 * Backing documents for the read-only fields; the setters clear and refill them, so they
	 * always show the current selection's name or nothing.
	 */
	private final Document measurementListDocument = new PlainDocument();
	private final Document dataSetDocument = new PlainDocument();
	private final Document sampleGroupDocument = new PlainDocument();
	/**
	 * Offers every FilterCriteria value; getFilterType casts the selected item back.
	 */
	private final ComboBoxModel filterTypeComboBoxModel = new DefaultComboBoxModel<>(FilterCriteria.values());
	/**
	 * One entry per sample flag, in the iteration order of the flag map; getFilters reads this
	 * list when the parameters are built.
	 */
	private final List<FilterViewModel> filterViewModelList = new ArrayList<>();

	private final FoldChangeViewModel foldChangeViewModel;
	private final TestSettingsModel statisticalTestViewModel = new TestSettingsModel(this);

	ComparisonPanel(ISeries series, Action runAction, boolean compareWithGroup, FilterCriteria filterCriteria, boolean useFoldChange, float foldChange, Direction direction, boolean useStatTest, TestMethod testMethod, CorrectionMethod option, float threshold) {
		this.series = series;
		this.runAction = runAction;

		// レイアウトマネージャ
		compareWithSampleGroup = compareWithGroup;
		GroupLayout lm = new GroupLayout(this);
		setLayout(lm);

		// 入力コンポーネント、ラベルを作成
		JLabel measurementListLabel = new JLabel("Measurement List");
		JTextField measurementListTextField = new JTextField();
		measurementListTextField.setDocument(measurementListDocument);
		// The drop handler is the only way to fill this field, since all three fields are made
		// read-only below.
		measurementListTextField.setTransferHandler(new MeasurementListTransferHandler(this));
		JLabel dataSetLabel = new JLabel("Data Set");
		JTextField dataSetTextField = new JTextField();
		dataSetTextField.setDocument(dataSetDocument);
		dataSetTextField.setTransferHandler(new DatasetTransferHandler(this));
		JLabel sampleGroupLabel = new JLabel("Sample Group");
		JTextField sampleGroupTextField = new JTextField();
		sampleGroupTextField.setDocument(sampleGroupDocument);
		sampleGroupTextField.setTransferHandler(new SampleGroupDropHandler(this));
		// GroupLayout honours visibility by default, so the hidden row takes no space even though
		// it is still added to both layout groups.
		if (!compareWithGroup) {
			Stream.of(sampleGroupLabel, sampleGroupTextField).forEach(c -> c.setVisible(false));
		}
		// Not editable and not focusable, so the text changes only through the setters, keeping
		// the text and the stored object in step.
		Stream.of(measurementListTextField, dataSetTextField, sampleGroupTextField).forEach(tf -> {
			tf.setEditable(false);
			tf.setFocusable(false);
		});

		// サンプルフラグコンポーネントを作成
		List<Pair<String, ISampleFlag>> flags = new ArrayList<>();
		// The flag map may be null; then no filter rows are built and the filter controls are
		// hidden further down.
		Map<String, ISampleFlag> sampleFlagMap = series.getSampleFlagMap();
		if (sampleFlagMap != null) {
			flags.addAll(sampleFlagMap.keySet().stream().map(name -> new Pair<>(name, sampleFlagMap.get(name))).collect(Collectors.toList()));
		}
		// フラグなしフィルタ種別コンポーネント
		JLabel filterLabel = new JLabel("Filter");
		JComboBox filterComboBox = new JComboBox(filterTypeComboBoxModel);
		filterComboBox.setSelectedItem(filterCriteria);
		// Capping the maximum at the preferred size stops GroupLayout from stretching the combo
		// box across the column.
		filterComboBox.setMaximumSize(filterComboBox.getPreferredSize());
		// フラグ別絞込条件コンポーネント
		JPanel filterPanel = new JPanel();
		GroupLayout filterLM = new GroupLayout(filterPanel);
		filterPanel.setLayout(filterLM);
		GroupLayout.ParallelGroup filterLabelsGroup = filterLM.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.ParallelGroup filterSignCombosGroup = filterLM.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.ParallelGroup filterValuesFieldGroup = filterLM.createParallelGroup(GroupLayout.Alignment.LEADING);
		List<GroupLayout.ParallelGroup> horizontalFilters = new ArrayList<>();
		// Builds one row per flag: a name label, a sign combo box, and a value panel holding the
		// lower field, a " < value < " label and the upper field.
		for (Pair<String, ISampleFlag> flag : flags) {
			JPanel filterComponentPanel = new JPanel();
			filterValuesFieldGroup = filterValuesFieldGroup.addComponent(filterComponentPanel);
			// フィルタのモデルを作成
			FilterViewModel model = new FilterViewModel(this, flag.getKey(), flag.getValue().isNumerical());
			filterViewModelList.add(model);
			// フラグ名
			JLabel flagNameLabel = new JLabel(model.getName());
			filterLabelsGroup = filterLabelsGroup.addComponent(flagNameLabel);
			// フィルタ
			JComboBox signCombo = new JComboBox<>(new Sign[] { Sign.OUT_OF_RANGE });
			filterSignCombosGroup = filterSignCombosGroup.addComponent(signCombo);
			signCombo.setMaximumSize(signCombo.getPreferredSize());
			signCombo.setMinimumSize(signCombo.getPreferredSize());
			signCombo.setModel(model.getSignModel());
			// 範囲指定のときだけ上限側の入力を表示
			signCombo.addItemListener(e -> {
				// 1 is ItemEvent.SELECTED, so deselection events are ignored. skip(1) keeps the
				// lower field visible and toggles only the label and the upper field. For example,
				// choosing IN_RANGE shows "lower < value < upper".
				if (1 != e.getStateChange()) {
					return;
				}
				switch ((Sign) e.getItem()) {
					case IN_RANGE:
					case OUT_OF_RANGE:
						Arrays.stream(filterComponentPanel.getComponents()).skip(1).forEach(c -> c.setVisible(true));
						break;
					default:
						Arrays.stream(filterComponentPanel.getComponents()).skip(1).forEach(c -> c.setVisible(false));
						break;
				}
			});

			filterComponentPanel.setLayout(new BoxLayout(filterComponentPanel, BoxLayout.X_AXIS));
			filterComponentPanel.add(createValueField(model.getLowerDocument()));
			filterComponentPanel.add(new JLabel(" < value < "));
			filterComponentPanel.add(createValueField(model.getUpperDocument()));
			// The label and the upper field start hidden and appear only after a range sign is
			// selected.
			Arrays.stream(filterComponentPanel.getComponents()).skip(1).forEach(c -> c.setVisible(false));

			horizontalFilters.add(filterLM.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(flagNameLabel).addComponent(signCombo).addComponent(filterComponentPanel));
		}
		// 水平グループ
		filterLM.setHorizontalGroup(lm.createSequentialGroup().addGroup(filterLabelsGroup).addGroup(filterSignCombosGroup).addGroup(filterValuesFieldGroup));
		// 垂直グループ
		GroupLayout.SequentialGroup filterGroupAcc = filterLM.createSequentialGroup();
		for (GroupLayout.ParallelGroup g : horizontalFilters) {
			filterGroupAcc = filterGroupAcc.addGroup(g);
		}
		filterLM.setVerticalGroup(filterGroupAcc);

		// サンプルフラグが存在しないならフィルタコンポーネントは使わない
		if (flags.isEmpty()) {
			Stream.of(filterLabel, filterComboBox, filterPanel).forEach(c -> c.setVisible(false));
		}

		// フォールド変化
		JPanel foldChangePanel = new JPanel();
		JCheckBox foldChangeCheckBox = new JCheckBox("Fold Change");
		// Passing !compareWithGroup limits the direction choices to UP_AND_DOWN when no sample
		// group is compared.
		foldChangeViewModel = new FoldChangeViewModel(this, !compareWithGroup);
		foldChangeCheckBox.setModel(foldChangeViewModel.getToggleModel());
		// Enables or disables the value field and the direction combo box together with the
		// checkbox state.
		foldChangeViewModel.getToggleModel().addItemListener(e -> {
			setComponentsEnabled(foldChangePanel, 1 == e.getStateChange());
		});
		foldChangePanel.setLayout(new BoxLayout(foldChangePanel, BoxLayout.X_AXIS));
		foldChangePanel.add(new JLabel("x"));
		foldChangePanel.add(Box.createHorizontalStrut(2));
		JTextField foldChangeField = createValueField(foldChangeViewModel.getValueDocument());
		foldChangePanel.add(foldChangeField);
		// Shows the initial value in the default locale's number format.
		foldChangeField.setText(NumberFormat.getNumberInstance().format(foldChange));
		JComboBox foldChangeComboBox = new JComboBox<>(foldChangeViewModel.getDirectionModel());
		foldChangePanel.add(foldChangeComboBox);
		foldChangeComboBox.setMaximumSize(foldChangeComboBox.getPreferredSize());
		foldChangeComboBox.setSelectedItem(direction);
		// Set explicitly because setSelected fires an item event only when the state changes. If
		// useFoldChange is false and the model is already unselected, the listener never runs.
		setComponentsEnabled(foldChangePanel, useFoldChange);
		foldChangeViewModel.getToggleModel().setSelected(useFoldChange);

		// 統計的検定
		JPanel statisticalTestPanel = new JPanel();
		JCheckBox statisticalTestCheckBox = new JCheckBox("Statistical Test");
		statisticalTestCheckBox.setModel(statisticalTestViewModel.getCustomToggle());
		statisticalTestViewModel.getCustomToggle().addItemListener(e -> {
			setComponentsEnabled(statisticalTestPanel, 1 == e.getStateChange());
		});
		statisticalTestPanel.setLayout(new BoxLayout(statisticalTestPanel, BoxLayout.X_AXIS));
		JComboBox statisticalTestComboBox = new JComboBox<>(statisticalTestViewModel.getTestModel());
		statisticalTestPanel.add(statisticalTestComboBox);
		statisticalTestComboBox.setSelectedItem(testMethod);
		statisticalTestComboBox.setMaximumSize(statisticalTestComboBox.getPreferredSize());
		JComboBox statisticalTestOptionComboBox = new JComboBox<>(statisticalTestViewModel.getMetricModel());
		statisticalTestPanel.add(statisticalTestOptionComboBox);
		statisticalTestOptionComboBox.setSelectedItem(option);
		statisticalTestOptionComboBox.setMaximumSize(statisticalTestOptionComboBox.getPreferredSize());
		statisticalTestPanel.add(new JLabel("<"));
		JTextField statisticalTestField = createValueField(statisticalTestViewModel.getThresholdDocument());
		statisticalTestPanel.add(statisticalTestField);
		statisticalTestField.setText(NumberFormat.getNumberInstance().format(threshold));
		// Starts disabled. setSelected(true) then enables the panel through the listener. The
		// dataset is still null here, so the next call returns at once; the real sample-size check
		// happens when setDataset runs below.
		setComponentsEnabled(statisticalTestPanel, false);
		statisticalTestViewModel.getCustomToggle().setSelected(useStatTest);
		updateStatisticalTestEnabled();

		// 全コンポーネントをレイアウトに設定
		lm.setHorizontalGroup(lm.createSequentialGroup()
				//左半分
				.addGroup(lm.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addComponent(measurementListLabel).addComponent(dataSetLabel).addComponent(sampleGroupLabel)
						.addComponent(filterLabel)
						.addComponent(foldChangeCheckBox)
						.addComponent(statisticalTestCheckBox)
				)
				// 右半分
				.addGroup(lm.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(measurementListTextField).addComponent(dataSetTextField).addComponent(sampleGroupTextField)
						.addComponent(filterComboBox).addComponent(filterPanel)
						.addComponent(foldChangePanel)
						.addComponent(statisticalTestPanel)
				)
		);
		// One centred row per label/input pair; the per-flag filter panel gets a row of its own
		// under the filter combo box.
		lm.setVerticalGroup(lm.createSequentialGroup().addGroup(lm.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(measurementListLabel).addComponent(measurementListTextField)).addGroup(lm.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(dataSetLabel).addComponent(dataSetTextField))
				.addGroup(lm.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(sampleGroupLabel).addComponent(sampleGroupTextField))
				.addGroup(lm.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(filterLabel).addComponent(filterComboBox))
				.addGroup(lm.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(filterPanel))
				.addGroup(lm.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(foldChangeCheckBox).addComponent(foldChangePanel))
				.addGroup(lm.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(statisticalTestCheckBox).addComponent(statisticalTestPanel))
		);
		lm.setAutoCreateGaps(true);
		lm.setAutoCreateContainerGaps(true);

		// 初期値を設定
		setMeasurementList(series.getSelectedMeasurementList());
		final IDataset ds = series.getSelectedDataset();
		setDataset(ds);
		// With group comparison, the dataset's first sample group is preselected if it has any.
		if (compareWithGroup && ds != null && ds.getSampleGroups().length > 0) {
			setSampleGroup(ds.getSampleGroups()[0]);
		}
	}

	/**
	 * getFilters reads the measurement list's series, so a measurement list must be set first. The
	 * run action is enabled only when one is set.
	 */
	final ComparisonParameters getModel() {
		return new ComparisonParameters(this, getMeasurementList(), getDataset(), getSampleGroup(), getFilterType(), getFilters(), isFoldChange(), getFoldChangeValue(), getFoldChangeDirection(), isStatisticalTest(), getStatisticalTestType(), getStatisticalTestOption(), getStatisticalTestThreshold());
	}

	/**
	 * Touches only direct children; components nested deeper keep their state.
	 */
	private void setComponentsEnabled(Container container, boolean enabled) {
		Arrays.stream(container.getComponents()).forEach(c -> c.setEnabled(enabled));
	}

	/**
	 * 数値入力用の入力コンポーネントを生成する。
	 *
	 * @param document 数値用入力ドキュメント
	 * @return 生成した入力コンポーネント
	 */
	private JTextField createValueField(Document document) {
		// Four columns wide, fixed at its preferred size so BoxLayout and GroupLayout don't
		// stretch it, and right-aligned for numbers.
		JTextField f = new JTextField(4);
		f.setDocument(document);
		Dimension d = f.getPreferredSize();
		f.setMaximumSize(d);
		f.setMinimumSize(d);
		f.setHorizontalAlignment(SwingConstants.RIGHT);
		return f;
	}

	private IMeasurementList getMeasurementList() {
		return measurementList;
	}

	/**
	 * Passing null clears the field. The finally block updates the run action even if rewriting
	 * the text throws.
	 */
	void setMeasurementList(IMeasurementList measurementList) {
		this.measurementList = measurementList;
		try {
			this.measurementListDocument.remove(0, this.measurementListDocument.getLength());
			if (measurementList != null) {
				this.measurementListDocument.insertString(0, this.measurementList.getName(), null);
			}
		} catch (BadLocationException e) {
			log.log(Level.WARNING, "Failed to set text", e);
		} finally {
			updateRunAction();
		}
	}

	private IDataset getDataset() {
		return dataset;
	}

	/**
	 * Unlike the measurement list, a dataset change also re-checks sample sizes for the
	 * statistical test.
	 */
	void setDataset(IDataset ds) {
		this.dataset = ds;
		try {
			this.dataSetDocument.remove(0, this.dataSetDocument.getLength());
			if (ds != null) {
				this.dataSetDocument.insertString(0, this.dataset.getName(), null);
			}
		} catch (BadLocationException e) {
			log.log(Level.WARNING, "Failed to set text", e);
		} finally {
			updateStatisticalTestEnabled();
			updateRunAction();
		}
	}

	private ISampleGroup getSampleGroup() {
		return sampleGroup;
	}

	/**
	 * Same steps as setDataset; the group joins the sample-size check only when group comparison
	 * is on.
	 */
	void setSampleGroup(ISampleGroup group) {
		this.sampleGroup = group;
		try {
			this.sampleGroupDocument.remove(0, this.sampleGroupDocument.getLength());
			if (group != null) {
				this.sampleGroupDocument.insertString(0, this.sampleGroup.getName(), null);
			}
		} catch (BadLocationException e) {
			log.log(Level.WARNING, "Failed to set text", e);
		} finally {
			updateStatisticalTestEnabled();
			updateRunAction();
		}
	}

	private FilterCriteria getFilterType() {
		return (FilterCriteria) filterTypeComboBoxModel.getSelectedItem();
	}

	/**
	 * Keeps only models whose input passes isValid. Numerical flags become SampleFlagPredicate
	 * with both bounds; others become SampleFlagFilter with the lower text only.
	 */
	private List getFilters() {
		ISampleFlagMap sampleFlagMap = measurementList.getSeries().getSampleFlagMap();
		return filterViewModelList.stream().filter(FilterViewModel::isValid).map(model -> {
			if (model.isNumerical()) {
				return new SampleFlagPredicate(sampleFlagMap, model.getName(), model.getSign(), model.getLowerValue(), model.getUpperValue());
			} else {
				return new SampleFlagFilter(sampleFlagMap, model.getName(), model.getSign(), model.getLowerText());
			}
		}).collect(Collectors.toList());
	}

	private boolean isFoldChange() {
		return foldChangeViewModel.isSelected();
	}

	private float getFoldChangeValue() {
		return foldChangeViewModel.getValue();
	}

	private Direction getFoldChangeDirection() {
		return foldChangeViewModel.getDirection();
	}

	private boolean isStatisticalTest() {
		return statisticalTestViewModel.isCustomEnabled();
	}

	private TestMethod getStatisticalTestType() {
		return statisticalTestViewModel.getTestType();
	}

	private CorrectionMethod getStatisticalTestOption() {
		return statisticalTestViewModel.getMetric();
	}

	private float getStatisticalTestThreshold() {
		return statisticalTestViewModel.getThreshold();
	}

	/**
	 * Example: list and dataset set, group comparison on, group null → run disabled.
	 */
	private void updateRunAction() {
		boolean enabled = measurementList != null && dataset != null;
		if (compareWithSampleGroup) {
			enabled = enabled && sampleGroup != null;
		}
		runAction.setEnabled(enabled);
	}

	/**
	 * Returns without changing the checkbox while the inputs are incomplete, so it keeps its
	 * previous state.
	 */
	private void updateStatisticalTestEnabled() {
		if (dataset == null) return;
		if (compareWithSampleGroup && sampleGroup == null) return;
		final List<ISampleGroup> list = new ArrayList<>();
		// Every dataset group, plus the selected group when comparing with one, must hold at least
		// 2 samples. Groups of 3 and 1 samples disable the test.
		Arrays.stream(dataset.getSampleGroups()).forEach(list::add);
		if (compareWithSampleGroup) list.add(sampleGroup);
		boolean enabled = list.stream().allMatch(sg -> 1 < sg.getSamples().length);

		ButtonModel model = statisticalTestViewModel.getCustomToggle();
		model.setEnabled(enabled);
		// Also clears the check, so a disabled checkbox is never left selected.
		if (!enabled) {
			model.setSelected(false);
		}
	}
}
