/*
 * Lets the user define datasets for the series selected in the platform's series manager, by
 * choosing which setup parameters and values group the series' samples. Listeners on the manager
 * follow the selected series, its selected dataset and its lock state, and a read-only binding
 * pushes every change of the series' parameter list into setSetupParameterList. Working
 * ParameterImpl copies are kept in myParameterList and shown as one DataSetTablePanel per visible
 * parameter, ordered by the priority panel. Saving or rebuilding a dataset splits samples into
 * sample groups with a recursive walk over value combinations and adds the result to the series.
 * Colors come from the shared DataSetColorModel singleton, which is reset and then told of every
 * color still in use before new colors are handed out.
 */
package jp.elvera.ui.analysis.dataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleGroup;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.model.ISeriesManager;
import jp.elvera.framework.model.SeriesItemTreeNode;
import jp.elvera.model.DatasetImpl;
import jp.elvera.model.ParameterImpl;
import jp.elvera.model.ParameterValue;
import jp.elvera.model.SampleGroupImpl;
import jp.elvera.model.SeriesAppModel;
import jp.elvera.model.SeriesImpl;
import jp.elvera.model.SetupParameterImpl;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.Property;
import org.jdesktop.beansbinding.PropertyStateEvent;
import org.jdesktop.beansbinding.PropertyStateListener;

public class DataSetTabPanel extends JPanel {

	private static final long serialVersionUID = -3964925898011419550L;
	private static final Logger LOGGER = Logger.getLogger(DataSetTabPanel.class.getName());

	private PriorityOfParmetersPanel priorityOfParmetersPanel;
	private DefineDataSetPanel defineDataSetPanel;
	/**
	 * Caches the table panel built for each working parameter so priorityParameterChanged can
	 * reuse it; it is cleared whenever myParameterList is rebuilt from a series or dataset.
	 */
	private final Map<ParameterImpl, DataSetTablePanel> dataSetMap = new HashMap<ParameterImpl, DataSetTablePanel>();
	/**
	 * Preferred width given to the save panel; its height is kept from the panel's own preferred
	 * size.
	 */
	private final int EXPAND_PANE_WIDTH = 205;
	/**
	 * The selected dataset, a new empty DatasetImpl when the selected series has none, or null
	 * when the selection is not a DatasetImpl.
	 */
	private IDataset dataset;
	/**
	 * Working parameter copies edited by the sub-panels; after priorityParameterChanged its order
	 * is the order chosen in the priority panel.
	 */
	private final List<ParameterImpl> myParameterList;
	private SaveDataSetPanel saveDataSetPanel;
	/**
	 * Reset to false on each series selection so that, for a series that already has datasets, the
	 * first parameter-list notification is skipped and only later ones rebuild the datasets.
	 */
	private boolean firstSynced = false;
	private ISeries series;
	/**
	 * Name given to the dataset that createFirstDataset saves for a series with none.
	 */
	private static final String DEFAULT_DATASET_NAME = "All Samples";

	/**
	 * コンストラクタ.
	 * 
	 */

	public DataSetTabPanel() {

		this.myParameterList = new ArrayList<ParameterImpl>();

		this.initialize();
	}

	/**
	 * Builds the three sub-panels before any listener is registered, because every listener below
	 * writes into them. Nothing is selected yet while bind() runs, so series is still null and
	 * setupParameterChanged returns at once if the binding pushes a value into
	 * setSetupParameterList.
	 */
	void initialize() {

		this.setLayout(new BorderLayout());

		this.priorityOfParmetersPanel = new PriorityOfParmetersPanel(this);
		this.add(this.priorityOfParmetersPanel, BorderLayout.WEST);

		this.defineDataSetPanel = new DefineDataSetPanel();
		this.add(this.defineDataSetPanel, BorderLayout.CENTER);
		this.defineDataSetPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		this.saveDataSetPanel = new SaveDataSetPanel(this);
		this.saveDataSetPanel.setPreferredSize(new Dimension(this.EXPAND_PANE_WIDTH, this.saveDataSetPanel
				.getPreferredSize().height));
		this.saveDataSetPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		this.add(this.saveDataSetPanel, BorderLayout.SOUTH);

		SubioPlatform platform = SubioPlatform.getInstance();
		final ISeriesManager seriesManager = platform.getSeriesManager();

		// A two-step path, so the listener fires both when another series is selected and when the
		// selected series changes its selected dataset.
		Property<ISeriesManager, IDataset> selectedDatasetProperty = BeanProperty.create("selectedElement.selectedDataset");
		PropertyStateListener l = new PropertyStateListener() {

			@Override
			public void propertyStateChanged(PropertyStateEvent pse) {

				// Re-read from the manager so the dataset handling below works against the series
				// that owns the new selection.
				DataSetTabPanel.this.series = seriesManager.getSelectedElement();

				Object newValue = pse.getNewValue();
				// Any value that is not a DatasetImpl, null included, is treated as no dataset,
				// and the working parameters are rebuilt from the series' setup parameters with no
				// table panels shown.
				if (newValue instanceof DatasetImpl) {
					dataset = (DatasetImpl) newValue;
				} else {
					dataset = null;
				}

				// ＰＣＡのパラメータとデータセットパラメータの同期調整処理
				if (dataset != null) {
					setDataSetParameters(dataset);
				} else {
					LOGGER.fine("seriesAppModel=" + series);
					LOGGER.fine("dataset=" + dataset);
					setSetupParameters();
				}

				if (dataset != null) {
					// Keeps the save panel's name field in step with the selection, blank when
					// there is no dataset.
					saveDataSetPanel.setDataSetName(dataset.getName());
				} else {
					saveDataSetPanel.setDataSetName("");
				}
			}
		};
		selectedDatasetProperty.addPropertyStateListener(seriesManager, l);

		Property<ISeriesManager, SeriesAppModel> selectedSeriesProperty = BeanProperty.create("selectedElement");
		// On a new series selection, a series whose tree has no dataset node gets a fresh empty
		// DatasetImpl bound to it so the editors have a dataset to attach parameters to. A null
		// selection returns early and leaves the panel's state as it was.
		PropertyStateListener sl = new PropertyStateListener() {

			@Override
			public void propertyStateChanged(PropertyStateEvent pse) {

				DataSetTabPanel.this.series = (SeriesAppModel) pse.getNewValue();
				if (series == null) {
					return;
				}

				if (!hasDataset(series)) {
					dataset = new DatasetImpl();
					((DatasetImpl) dataset).setSeries(series);
					setSetupParameters();
				}
				firstSynced = false;
			}

		};
		selectedSeriesProperty.addPropertyStateListener(seriesManager, sl);

		Property<ISeriesManager, Boolean> selectedSeriesLockProperty = BeanProperty
				.create("selectedElement.locked");
		// Only Boolean values are forwarded, so when the path cannot be resolved (for example with
		// no series selected) the save panel keeps its previous lock state.
		PropertyStateListener slp = new PropertyStateListener() {

			@Override
			public void propertyStateChanged(PropertyStateEvent pse) {
				Object newValue = pse.getNewValue();
				if (newValue instanceof Boolean) {
					saveDataSetPanel.setLock((Boolean) newValue);
				}
			}
		};
		selectedSeriesLockProperty.addPropertyStateListener(seriesManager, slp);

		Property<ISeriesManager, List<SetupParameterImpl>> seriesSetupParameterProperty = BeanProperty
				.create("selectedElement.parameterList");
		Property<DataSetTabPanel, List<SetupParameterImpl>> seriesSetupParameterStatusProperty = BeanProperty
				.create("setupParameterList");
		// READ strategy copies the selected series' parameterList into the setupParameterList
		// property, that is setSetupParameterList, on every change; the list value itself is not
		// used there.
		Binding<ISeriesManager, List<SetupParameterImpl>, DataSetTabPanel, List<SetupParameterImpl>> bindings = Bindings
				.createAutoBinding(AutoBinding.UpdateStrategy.READ, seriesManager, seriesSetupParameterProperty, this,
						seriesSetupParameterStatusProperty);
		bindings.bind();
	}

	/**
	 * Chooses between three outcomes: a series with datasets has them all rebuilt by
	 * updateDataSets, except for the first notification after a series selection, which only sets
	 * firstSynced; a series with none gets a default dataset from createFirstDataset.
	 */
	void setupParameterChanged() {

		LOGGER.finest("setupParameterChanged in");
		if (series == null) {
			LOGGER.fine("series is null");
			return;
		}

		if (hasDataset(series)) {
			if (firstSynced) {
				updateDataSets();
			} else {
				// 初回は何もしない
				firstSynced = true;
			}
		} else {
			firstSynced = true;
			createFirstDataset();
		}
	}

	/**
	 * 各データセットを作り直し、シリーズに追加する
	 */
	private void updateDataSets() {
		LOGGER.finest("updateDataSets in");

		SeriesItemTreeNode datasetTreeNode = series.getDatasetTreeNode();
		Enumeration<?> subTree = datasetTreeNode.breadthFirstEnumeration();

		IDataset newDataset = null;
		while (subTree.hasMoreElements()) {
			SeriesItemTreeNode checkNode = (SeriesItemTreeNode) subTree.nextElement();

			LOGGER.finest(checkNode.getID() + ":" + checkNode.getName());

			if (checkNode.getKind() == SeriesItemTreeNode.Kind.DATASET) {
				/*
				 * データセット項目の追加
				 */
				IDataset dataset = series.getDataset(checkNode.getID());
				newDataset = makeNewDataset(dataset);
				// The path string is built from a TreePath holding only the node's parent, not the
				// parent's full path from the root.
				series.add(newDataset, SeriesAppModel.createPathString(new TreePath(checkNode.getParent())));
			}
		}
		// Null when the tree holds no dataset node; otherwise the editors load the replacement
		// built last in breadth-first order.
		if (newDataset != null) {
			this.setDataSetParameters(newDataset);
		}
	}

	/**
	 * データセットを新規作成し、ダイアログに登録する
	 */
	private void createFirstDataset() {
		this.myParameterList.clear();
		this.dataSetMap.clear();
		this.defineDataSetPanel.removeAllTablePanel();
		DataSetColorModel.getInstance().reset();

		// ＰＣＡのパラメータからデータセットパラメータを生成する。
		if (this.series != null) {
			List<SetupParameterImpl> setupParameterList = ((SeriesImpl)series).getParameterList();
			for (SetupParameterImpl setupParameter : setupParameterList) {
				ParameterImpl parameter = new ParameterImpl(setupParameter.getID());
				parameter.setVisible(true);
				parameter.setColored(true);
				parameter.setNumerical(setupParameter.isNumerical());
				parameter.setUnit(setupParameter.getUnit());

				// The LinkedHashSet drops duplicate values and keeps first-seen order: values [3,
				// 1, 3, 2] become [3, 1, 2], and then [1, 2, 3] after the numeric sort below.
				for (Object value : new LinkedHashSet<Object>(setupParameter.getValueList())) {
					ParameterValue parameterValue = new ParameterValue(value, true);
					parameter.getValueList().add(parameterValue);
				}
				this.myParameterList.add(parameter);
			}

			ParameterComparator comparator = new ParameterComparator();
			for (ParameterImpl parameter : this.myParameterList) {
				if (parameter.isNumerical()) {
					// Only numerical parameters are sorted; string values stay in first-seen
					// order.
					Collections.sort(parameter.getValueList(), comparator);
				}
			}

			// 各Numeric及びStringパラメータの値に色を割り当てる。
			this.setColorsToParameterValues(this.myParameterList, DataSetColorModel.getInstance());
		}

		for (ParameterImpl parameter : this.myParameterList) {

			// Runs after colors are assigned, so every color now in use is registered with the
			// shared color model.
			this.setUsedColorByParameter(parameter);

			if (parameter.isVisible()) {
				DataSetTablePanel tablePanel = new DataSetTablePanel(parameter, this);
				// Lets the panel stretch horizontally while keeping its existing maximum height.
				tablePanel.setMaximumSize(new Dimension(Short.MAX_VALUE, tablePanel.getMaximumSize().height));
				this.dataSetMap.put(parameter, tablePanel);
				this.defineDataSetPanel.addTablePanel(tablePanel);
			}
		}
		this.priorityOfParmetersPanel.setListData(this.myParameterList);

		// Must run after the table panels are added, because saveDataSet takes the grouping
		// parameters from the panels shown; overwrite is false, so no sample group IDs are copied.
		this.saveDataSet(DEFAULT_DATASET_NAME, false);
	}

	/**
	 * Rebuilds myParameterList from the setup parameters, attached to the current dataset, without
	 * setting visibility, coloring or colors, and removes every table panel; once the panel list
	 * is empty checkCreateation disables dataset creation.
	 */
	private void setSetupParameters() {

		this.myParameterList.clear();

		// ＰＣＡのパラメータからデータセットパラメータを生成する。
		if (this.series != null) {
			List<SetupParameterImpl> setupParameterList = ((SeriesImpl)series).getParameterList();
			for (SetupParameterImpl setupParameter : setupParameterList) {
				ParameterImpl parameter = new ParameterImpl(setupParameter.getID());
				parameter.setDataset(this.dataset);
				parameter.setNumerical(setupParameter.isNumerical());
				parameter.setUnit(setupParameter.getUnit());

				for (Object value : new LinkedHashSet<Object>(setupParameter.getValueList())) {
					ParameterValue parameterValue = new ParameterValue(value, true);
					parameter.getValueList().add(parameterValue);
				}
				this.myParameterList.add(parameter);
			}

			ParameterComparator comparator = new ParameterComparator();
			for (ParameterImpl parameter : this.myParameterList) {
				if (parameter.isNumerical()) {
					Collections.sort(parameter.getValueList(), comparator);
				}
			}
		}

		this.priorityOfParmetersPanel.setListData(this.myParameterList);

		this.defineDataSetPanel.removeAllTablePanel();
		this.dataSetMap.clear();
		this.checkCreateation();
	}

	/**
	 * Builds a copy of an existing dataset adjusted to the current setup parameters: parameters
	 * with no matching setup parameter are dropped, kept ones take the new unit and value list
	 * while keeping colors and visibility where they still apply, new setup parameters are
	 * appended, then values are sorted, colored and regrouped into sample groups.
	 */
	private IDataset makeNewDataset(IDataset dataset) {

		LOGGER.finest("makeNewDataset dataset=" + dataset.getID());

		DataSetColorModel colorModel = DataSetColorModel.getInstance();
		// Reset first, then each color carried over from the old dataset is marked used below, so
		// the model knows them before setColorsToParameterValues asks it for colors.
		colorModel.reset();

		DatasetImpl newDataset = new DatasetImpl();
		newDataset.setName(dataset.getName());
		newDataset.setSeries(dataset.getSeries());

		List<ParameterImpl> parameterlist = ((DatasetImpl)dataset).getParameterList();
		List<SetupParameterImpl> setupParameterList = ((SeriesImpl)series).getParameterList();

		/*
		 * ＰＣＡパラメータＩＤ値をＫＥＹにＰＣＡパラメータをマップ化する。
		 */
		Map<String, SetupParameterImpl> setupPrameterListMap = new HashMap<String, SetupParameterImpl>();
		// Lookup of setup parameters by ID; if two share an ID, the later one wins.
		for (SetupParameterImpl setupParameter : setupParameterList) {
			setupPrameterListMap.put(setupParameter.getID(), setupParameter);
		}

		for (ParameterImpl parameter : parameterlist) {
			SetupParameterImpl setupParameter = setupPrameterListMap.get(parameter.getSetupParameterID());

			// 対応するセットアップパラメータが無いものは除外する
			if (setupParameter == null) {
				continue;
			}

			// The copy starts from the old parameter's state; its value list is replaced below in
			// each branch.
			ParameterImpl newParameter = new ParameterImpl(parameter);
			newDataset.getParameterList().add(newParameter);

			newParameter.setUnit(setupParameter.getUnit());

			// 既存のパラメータがNumberからStringへ or StringからNumericへ変わった場合.
			if (setupParameter.isNumerical() != newParameter.isNumerical()) {
				if (setupParameter.isNumerical()) {
					colorModel.setUsedColor(newParameter.getColor());
				} else {
					newParameter.setColor(Color.white);
				}
				newParameter.setNumerical(setupParameter.isNumerical());
				newParameter.getValueList().clear();
				for (Object value : new LinkedHashSet<Object>(setupParameter.getValueList())) {
					ParameterValue parameterValue = new ParameterValue(value, true);
					newParameter.getValueList().add(parameterValue);
				}

			} else if (setupParameter.isNumerical()) {
				// 定義変更が無い数値型パラメータ

				colorModel.setUsedColor(newParameter.getColor());

				// 新しい数値型パラメータリストを生成。
				List<ParameterValue> newValueList = new ArrayList<ParameterValue>();
				// All values restart visible; the loop below copies back hidden state by raw-value
				// equals, so old values 1 (hidden) and 2 with new setup values 1, 2, 3 give 1
				// hidden, 2 and 3 visible.
				for (Object value : new LinkedHashSet<Object>(setupParameter.getValueList())) {
					ParameterValue parameterValue = new ParameterValue(value, true);
					LOGGER.finest("newValueList.add(" + parameterValue.getValue() + ")");
					newValueList.add(parameterValue);
				}

				// 数値型パラメータリストにおいて各パラメータ値の可視を戻す
				for (ParameterValue newValue : newValueList) {
					for (IParameterValue parameterValue : newParameter.getValueList()) {
						if (newValue.getValue().equals(parameterValue.getValue())) {
							newValue.setVisible(parameterValue.isVisible());
							break;
						}
					}
				}

				// The rebuilt values carry no colors; the numeric gradient is recomputed in
				// setColorsToParameterValues.
				newParameter.getValueList().clear();
				newParameter.getValueList().addAll(newValueList);

			} else {
				// 定義変更が無い文字列型パラメータ

				// 新しい値リストを生成。
				List<ParameterValue> newValueList = new ArrayList<ParameterValue>();

				// セットアップパラメータの元値をSetで生成
				Set<Object> valueSet = new LinkedHashSet<Object>(setupParameter.getValueList());

				// Old value objects still present in the setup keep their color, visibility and
				// old order, and new values follow in setup order: old [a, b, c] with setup [c, d,
				// a] gives [a, c, d].
				Set<Object> createdSet = new HashSet<Object>();

				// 既存のデータセットに登録されている同じOBJECTはそのまま利用
				for (ParameterValue parameterValue : newParameter.getValueList()) {
					if (valueSet.contains(parameterValue.getValue())) {
						LOGGER.finest("newValueList.add(" + parameterValue.getValue() + ")");
						newValueList.add(parameterValue);
						createdSet.add(parameterValue.getValue());
						colorModel.setUsedColor(parameterValue.getColor());
					}
				}
				// セットアップパラメータに存在し、既存の値リストに無いものを追加
				for (Object value : valueSet) {
					if (!createdSet.contains(value)) {
						newValueList.add(new ParameterValue(value, true));
					}
				}

				newParameter.getValueList().clear();
				newParameter.getValueList().addAll(newValueList);
			}
		}

		// 既存のデータセットに無いセットアップパラメータを追加する。
		Set<String> existParameterIDSet = new HashSet<String>();
		// Built from the old dataset's parameters; IDs of parameters dropped above cannot clash,
		// since those IDs have no setup parameter.
		for (ParameterImpl parameter : parameterlist) {
			existParameterIDSet.add(parameter.getSetupParameterID());
		}

		for (SetupParameterImpl setupParameter : setupParameterList) {
			if (!existParameterIDSet.contains(setupParameter.getID())) {
				LOGGER.finest("Add new parameter:ID=" + setupParameter.getID());
				ParameterImpl parameter = new ParameterImpl(setupParameter.getID());
				parameter.setDataset(newDataset);
				parameter.setNumerical(setupParameter.isNumerical());
				parameter.setUnit(setupParameter.getUnit());
				for (Object value : new LinkedHashSet<Object>(setupParameter.getValueList())) {
					ParameterValue parameterValue = new ParameterValue(value, true);
					parameter.getValueList().add(parameterValue);
				}
				newDataset.getParameterList().add(parameter);
			}
		}

		// 数値型パラメータのvalueListをソートする。
		ParameterComparator comparator = new ParameterComparator();
		for (ParameterImpl parameter : newDataset.getParameterList()) {
			if (parameter.isNumerical()) {
				Collections.sort(parameter.getValueList(), comparator);
			}
		}

		// 各Numeric及びStringパラメータの値に色を割り当てる。
		this.setColorsToParameterValues(newDataset.getParameterList(), colorModel);

		// サンプルグループ取り直し
		List<ParameterValue> groupParameterList = new ArrayList<ParameterValue>();
		// Only visible parameters decide the sample groups.
		List<ParameterImpl> visibleParameterList = newDataset.getParameterList().stream()
				.filter(p -> p.isVisible()).collect(Collectors.toList());
		this.makeSampleGroup(newDataset, visibleParameterList, groupParameterList, 0);
		// When the regrouping gives the same samples in each group position, the old group IDs are
		// carried over.
		if (isSameSampleGroups(dataset, newDataset)) {
			// 旧データセットとサンプルグループリストが同じ場合はＩＤをコピー
			copySampleGroupIDs(dataset, newDataset);
		}

		LOGGER.finest("makeNewDataset end");
		return newDataset;
	}

	/**
	 * 各Numeric及びStringパラメータの値に色を割り当てる。
	 * 
	 * @param parameters
	 * @param colorModel
	 */
	private void setColorsToParameterValues(List<ParameterImpl> parameters, DataSetColorModel colorModel) {
		// 数値型パラメータの設定順に色が割り当てられる。
		for (ParameterImpl parameter : parameters) {
			if (parameter.isColored()) {
				if (parameter.isNumerical()) {
					if (parameter.getColor().equals(Color.white)) {
						parameter.setColor(colorModel.getColor());
					}
					List<ParameterValue> valueList = parameter.getValueList();
					int valueCount = valueList.size();
					Color color = parameter.getColor();
					double redStart = 255.0 - (255.0 - color.getRed()) / 10;
					double greenStart = 255.0 - (255.0 - color.getGreen()) / 10;
					double blueStart = 255.0 - (255.0 - color.getBlue()) / 10;
					double red = (redStart - color.getRed()) / valueCount;
					double green = (greenStart - color.getGreen()) / valueCount;
					double blue = (blueStart - color.getBlue()) / valueCount;

					for (int i = 0; i < valueCount; i++) {
						valueList.get(i).setStartColor(
								new Color((int) Math.round(redStart - i * red),
										(int) Math.round(greenStart - i * green),
										(int) Math.round(blueStart - i * blue)));
						valueList.get(i).setColor(
								new Color((int) Math.round(redStart - (i + 1) * red),
										(int) Math.round(greenStart - (i + 1) * green),
										(int) Math.round(blueStart - (i + 1) * blue)));
						if (i + 1 == valueCount) {
							valueList.get(i).setColor(color);
						}
					}
				} else {
					// StringParameterValueに色を割り当てる。
					for (ParameterValue value : parameter.getValueList()) {
						if (StringUtils.isNotEmpty((String) value.getValue())
								&& value.getColor().equals(Color.white)) {
							value.setColor(colorModel.getColor());
							value.setStartColor(value.getColor());
						}
					}
				}
			}
		}
	}

	/**
	 * True only when both datasets have the same number of groups and each group position holds
	 * equal sample arrays, element by element in order.
	 */
	private boolean isSameSampleGroups(IDataset oldDataset, IDataset newDataset) {
		ISampleGroup[] oldGroups = oldDataset.getSampleGroups();
		ISampleGroup[] newGroups = newDataset.getSampleGroups();
		if (oldGroups.length != newGroups.length) {
			return false;
		}
		int n = oldGroups.length;
		for (int i = 0; i < n; i++) {
			if (!ArrayUtils.isEquals(oldGroups[i].getSamples(), newGroups[i].getSamples())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes the order chosen in the priority panel and shows table panels again in that order,
	 * reusing cached panels and creating ones for parameters shown for the first time; panels of
	 * hidden parameters stay in the cache. Sample counts and the separate checkbox chain are then
	 * recomputed for the new order.
	 */
	void priorityParameterChanged() {

		this.defineDataSetPanel.removeAllTablePanel();
		this.myParameterList.clear();
		this.myParameterList.addAll(this.priorityOfParmetersPanel.getParameterList());

		for (ParameterImpl parameter : this.myParameterList) {
			if (parameter.isVisible()) {
				DataSetTablePanel panel = this.dataSetMap.get(parameter);
				if (panel != null) {
					this.defineDataSetPanel.addTablePanel(panel);
				} else {
					panel = new DataSetTablePanel(parameter, this);
					panel.setMaximumSize(new Dimension(Short.MAX_VALUE, panel.getMaximumSize().height));
					this.defineDataSetPanel.addTablePanel(panel);
					this.dataSetMap.put(parameter, panel);
				}
			}
		}

		if (this.defineDataSetPanel.getComponentCount() > 0) {
			this.calcSampleCount();
			this.changeSeparateCheck();
		}

		this.checkCreateation();

	}

	/**
	 * Registers the parameter's color and every value color with the shared color model.
	 */
	private void setUsedColorByParameter(ParameterImpl parameter) {
		DataSetColorModel colorModel = DataSetColorModel.getInstance();

		// パラメータ本体の色を設定。
		colorModel.setUsedColor(parameter.getColor());

		List<ParameterValue> valueList = parameter.getValueList();
		for (IParameterValue value : valueList) {
			colorModel.setUsedColor(value.getColor());
		}
	}

	/**
	 * 表示されたパラメータからサンプル数をカウントする。
	 */
	public void calcSampleCount() {
		List<DataSetTablePanel> list = this.defineDataSetPanel.getDataSetTablePanelList();
		for (int i = 0, n = list.size(); i < n; i++) {
			ParameterImpl parameter = list.get(i).getParameter();

			if (parameter.isVisible()) {
				List<ParameterValue> valueList = parameter.getValueList();
				for (int j = 0, m = valueList.size(); j < m; j++) {

					int sampleCount = 0;
					int sampleInUseCount = 0;
					for (ISample sample : this.series.getSamples()) {

						Object samplesValue = sample.getValue(parameter.getSetupParameterID());
						// Matching uses equals on the stored value object, so a sample with no
						// value for the parameter is never counted.
						if (valueList.get(j).getValue().equals(samplesValue)) {
							sampleCount++;
							boolean isUse = true;
							for (int k = 0, l = list.size(); k < l; k++) {
								ParameterImpl parameter2 = list.get(k).getParameter();
								IParameterValue value2 = parameter2.getParameterValue(sample
										.getValue(parameter2.getSetupParameterID()));
								// A sample value that is not among a parameter's values gives null
								// here and does not exclude the sample.
								if (value2 != null && !value2.isVisible()) {
									isUse = false;
									break;
								}
							}

							if (isUse) {
								sampleInUseCount++;
							}
						}
					}
					valueList.get(j).setSampleCount(sampleCount);
					valueList.get(j).setSampleInUseCount(sampleInUseCount);
				}
				list.get(i).updateSampleCount();
			}
		}
		// Creation depends on the in-use counts just computed.
		this.checkCreateation();
	}

	/**
	 * 表示中のパラメータからデータセットを作成し、シリーズに追加する。
	 * 
	 * @param dataSetName
	 * @param overwrite
	 *            true:上書き保存false:新規追加
	 * @return 常にtrue
	 */
	boolean saveDataSet(String dataSetName, boolean overwrite) {

		List<DataSetTablePanel> list = this.defineDataSetPanel.getDataSetTablePanelList();

		List<ParameterImpl> parameterList = new ArrayList<ParameterImpl>();
		for (DataSetTablePanel panel : list) {
			parameterList.add(panel.getParameter());
		}

		// データセットを作成
		DatasetImpl newDataset = new DatasetImpl();
		newDataset.setName(dataSetName);
		newDataset.getParameterList().addAll(this.myParameterList);

		// サンプルグループを作成
		List<ParameterValue> groupParameterList = new ArrayList<ParameterValue>();
		this.makeSampleGroup(newDataset, parameterList, groupParameterList, 0);
		// On overwrite, when parameter order, visibility and values match the current dataset, the
		// old sample group IDs are kept.
		if (overwrite && isSameDataSetParameterStatus(dataset, newDataset)) {
			// 旧データセットとパラメータ表示状態が同じ場合はＩＤをコピー
			copySampleGroupIDs(dataset, newDataset);
		}

		// ツリーパスを取っておく

		TreePath treePath = new TreePath(series.getDatasetTreeNode().getPath());
		LOGGER.fine("treePath=" + treePath);

		// 新しいデータセットをシリーズに追加
		series.add(newDataset,
				SeriesAppModel.createPathString(treePath));

		return true;
	}

	/**
	 * Compares, position by position, setup parameter IDs, visibility, and each value with its
	 * visibility; colors, units and separation are not compared.
	 */
	private boolean isSameDataSetParameterStatus(IDataset d1, IDataset d2) {
		IParameter[] ps1 = d1.getParameters();
		IParameter[] ps2 = d2.getParameters();
		if (ps1.length != ps2.length) {
			return false;
		}
		int i, n = ps1.length;
		for (i = 0; i < n; i++) {
			if (!StringUtils.equals(ps1[i].getSetupParameterID(), ps2[i].getSetupParameterID())
					|| ps1[i].isVisible() != ps2[i].isVisible()) {
				return false;
			}
			IParameterValue[] ps1vs = ps1[i].getValues();
			IParameterValue[] ps2vs = ps2[i].getValues();
			if (ps1vs.length != ps2vs.length) {
				return false;
			}
			int j, m = ps1vs.length;
			for (j = 0; j < m; j++) {
				if (!ObjectUtils.equals(ps1vs[j].getValue(), ps2vs[j].getValue())
						|| ps1vs[j].isVisible() != ps2vs[j].isVisible()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Copies IDs by position; callers check first that both datasets have the same number of
	 * groups.
	 */
	private void copySampleGroupIDs(IDataset srcDataset, IDataset destDataset) {
		ISampleGroup[] srcs = srcDataset.getSampleGroups();
		ISampleGroup[] dests = destDataset.getSampleGroups();
		for (int i = 0, n = srcs.length; i < n; i++) {
			((SampleGroupImpl) dests[i]).setID(srcs[i].getID());
		}
	}

	/**
	 * サンプルグループを生成する。
	 * 
	 * @param dataset
	 *            サンプルグループを追加するデータセット。
	 * @param parameterList
	 *            サンプルグループを生成する際に用いるパラメータのリスト。
	 * @param groupParameterList
	 *            この段階までに確定したパラメータ値。
	 * @param index
	 *            この段階までに確定したパラメータ値の数。
	 * @return 処理対象のパラメータがあった場合true
	 */
	private boolean makeSampleGroup(DatasetImpl dataset, List<ParameterImpl> parameterList,
			List<ParameterValue> groupParameterList, int index) {

		if (parameterList.size() == 0 || index >= parameterList.size()) {
			return false;
		}

		ParameterImpl parameter = parameterList.get(index);
		List<ParameterValue> valueList = parameter.getValueList();

		for (ParameterValue value : valueList) {
			if (value.isVisible()) {

				groupParameterList.add(value);
				if (this.isExistParmeterCombination(dataset, parameterList, groupParameterList)) {
					boolean result = this.makeSampleGroup(dataset, parameterList, groupParameterList, index + 1);
					// False means index + 1 is past the last parameter, so this combination is
					// complete and becomes a group before its last value is popped.
					if (!result) {
						int groupListSize = groupParameterList.size();
						this.setSampleGroupToSample(dataset, parameterList, groupParameterList);
						groupParameterList.remove(groupListSize - 1);
					}

				} else {
					groupParameterList.remove(groupParameterList.size() - 1);
				}
			}
		}
		// Pops the value the caller pushed for the previous level, so on return the list is one
		// shorter than when this level was entered; if the deeper parameter had no visible value
		// the caller gets true and makes no group.
		int groupListSize = groupParameterList.size();
		if (groupListSize > 0) {
			groupParameterList.remove(groupListSize - 1);
		}

		return true;
	}

	/**
	 * Collects the samples whose value for each parameter equals the chosen value at the same
	 * position; groupParameterList must be as long as parameterList here. No group is created when
	 * no sample matches.
	 */
	private void setSampleGroupToSample(DatasetImpl dataset, List<ParameterImpl> parameterList,
			List<ParameterValue> groupParameterList) {
		List<String> sampleIDList = new ArrayList<String>();

		for (ISample sample : this.series.getSamples()) {
			boolean isInSampleGroup = true;
			for (int i = 0, n = parameterList.size(); i < n; i++) {
				if (!groupParameterList.get(i).getValue()
						.equals(sample.getValue(parameterList.get(i).getSetupParameterID()))) {
					isInSampleGroup = false;
					break;
				}
			}
			if (isInSampleGroup) {
				sampleIDList.add(sample.getID());
			}
		}
		if (sampleIDList.size() > 0) {
			SampleGroupImpl sampleGroup = new SampleGroupImpl();
			sampleGroup.setDataset(dataset);
			sampleGroup.setSampleIDList(sampleIDList);
			dataset.getSampleGroupList().add(sampleGroup);
		}
	}

	/**
	 * Checks only the prefix chosen so far, so branches with no matching sample are cut before
	 * deeper parameters are tried.
	 */
	private boolean isExistParmeterCombination(DatasetImpl dataset, List<ParameterImpl> parameterList,
			List<ParameterValue> groupParameterList) {

		for (ISample sample : this.series.getSamples()) {
			boolean existParameter = true;
			for (int i = 0, n = groupParameterList.size(); i < n; i++) {
				if (!groupParameterList.get(i).getValue()
						.equals(sample.getValue(parameterList.get(i).getSetupParameterID()))) {
					existParameter = false;
					break;
				}
			}
			if (existParameter) {
				return true;
			}
		}
		return false;
	}

	/**
	 * データセットを表示。 データセット上でのパラメータの可視状態を考慮する。
	 * 
	 * @param dataset
	 */
	private void setDataSetParameters(IDataset dataset) {
		IParameter[] parameters = dataset.getParameters();

		myParameterList.clear();
		final Map<IParameter, IParameter> localParameterMap = new HashMap<IParameter, IParameter>();
		final Map<ParameterValue, ParameterValue> localParameterValueMap = new HashMap<ParameterValue, ParameterValue>();
		for (IParameter parameter : parameters) {
			ParameterImpl myParameter = new ParameterImpl(parameter.getSetupParameterID(),
					parameter.isVisible(), parameter.isSeparated());
			myParameter.setDataset(dataset);
			myParameter.setNumerical(parameter.isNumerical());
			myParameter.setUnit(parameter.getUnit());
			myParameter.setColored(parameter.isColored());
			myParameter.setColor(parameter.getColor());
			for (ParameterValue parameterValue : ((ParameterImpl) parameter).getValueList()) {
				ParameterValue myParameterValue = new ParameterValue(parameterValue.getValue(),
						parameterValue.isVisible(), parameterValue.getColor(), parameterValue.getStartColor());
				localParameterValueMap.put(parameterValue, myParameterValue);
				myParameter.getValueList().add(myParameterValue);
			}
			localParameterMap.put(parameter, myParameter);
			myParameterList.add(myParameter);
		}

		dataSetMap.clear();
		defineDataSetPanel.removeAllTablePanel();

		DataSetColorModel.getInstance().reset();

		for (ParameterImpl parameter : myParameterList) {
			this.setUsedColorByParameter(parameter);
			if (parameter.isVisible()) {
				DataSetTablePanel tablePanel = new DataSetTablePanel(parameter, this);
				tablePanel.setMaximumSize(new Dimension(Short.MAX_VALUE, tablePanel.getMaximumSize().height));
				dataSetMap.put(parameter, tablePanel);
				defineDataSetPanel.addTablePanel(tablePanel);
			}
		}

		priorityOfParmetersPanel.setListData(myParameterList);

		// 表示されたパラメータからサンプル数をカウントする。（データセット読込み時）
		calcSampleCount();
		changeSeparateCheck();
	}

	/**
	 * Keeps checked separate boxes as an unbroken run from the first panel: a box stays enabled
	 * only while all boxes before it are checked, every box after the first unchecked one is
	 * cleared and disabled, and the last panel's box is always cleared and disabled. With four
	 * panels checked as [yes, no, yes, yes], panel 0 and 1 stay enabled, panels 2 and 3 are
	 * cleared and disabled.
	 */
	void changeSeparateCheck() {
		List<DataSetTablePanel> list = defineDataSetPanel.getDataSetTablePanelList();
		boolean enabled = true;
		final int listSize = list.size();
		if (listSize <= 0) {
			return;
		}
		for (int i = 0, n = listSize - 1; i < n; i++) {
			JCheckBox checkBox = list.get(i).getSeparateCheckBox();
			if (!enabled) {
				checkBox.setSelected(false);
				checkBox.setEnabled(false);
			} else {
				if (!checkBox.isSelected()) {
					enabled = false;
				}
				checkBox.setEnabled(true);
			}
		}
		JCheckBox checkBox = list.get(listSize - 1).getSeparateCheckBox();
		checkBox.setSelected(false);
		checkBox.setEnabled(false);
	}

	/**
	 * Shows the panel alone in an 800 by 300 frame under the system look and feel, with every font
	 * default switched to the Menu.font family while keeping each font's style and size.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				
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
						Font base = (Font) value;
						UIManager.put(key, new Font(menuFont.getName(), base.getStyle(), base.getSize()));
					}
				}
				
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				DataSetTabPanel panel = new DataSetTabPanel();
				frame.add(panel);
				frame.setPreferredSize(new Dimension(800, 300));
				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Target of the READ binding; the list passed in is not used, since setupParameterChanged
	 * reads the series directly. Failures are logged and rethrown.
	 */
	public void setSetupParameterList(List<SetupParameterImpl> setupParameterList) throws Exception {
		LOGGER.finest("setSetupParameterList in");
		try {
			this.setupParameterChanged();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "setupParameterChanged failed.", e);
			throw e;
		}
	}

	/**
	 * True when any node of the dataset tree, its root included, is a dataset node.
	 */
	private boolean hasDataset(final ISeries seriesAppModel) {
		SeriesItemTreeNode datasetTreeNode = seriesAppModel.getDatasetTreeNode();
		Enumeration<?> subTree = datasetTreeNode.breadthFirstEnumeration();

		while (subTree.hasMoreElements()) {
			SeriesItemTreeNode checkNode = (SeriesItemTreeNode) subTree.nextElement();
			if (checkNode.getKind() == SeriesItemTreeNode.Kind.DATASET) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ParameterValueの値を数値として比較する。数値でない値はDouble.MIN_VALUEとして扱う。
	 */
	private static class ParameterComparator implements Comparator<ParameterValue> {

		ParameterComparator() {
		}

		@Override
		public int compare(ParameterValue o1, ParameterValue o2) {
			Double d1;
			try {
				d1 = Double.parseDouble(o1.getValue().toString());
			} catch (NumberFormatException e) {
				d1 = Double.MIN_VALUE;
			}
			Double d2;
			try {
				d2 = Double.parseDouble(o2.getValue().toString());
			} catch (NumberFormatException e) {
				d2 = Double.MIN_VALUE;
			}

			return d1.compareTo(d2);
		}
	};

	/**
	 * Enables creation only when the first shown parameter has a value with at least one sample in
	 * use; with no table panel shown, creation is disabled.
	 */
	private void checkCreateation() {

		boolean enable = false;
		List<DataSetTablePanel> list = this.defineDataSetPanel.getDataSetTablePanelList();
		if (list.size() > 0) {
			ParameterImpl parameter = list.get(0).getParameter();
			if (parameter != null) {
				List<ParameterValue> valueList = parameter.getValueList();
				for (IParameterValue value : valueList) {
					if (value.getSampleInUseCount() > 0) {
						enable = true;
					}
				}
			}
		}
		this.saveDataSetPanel.setEnableCreation(enable);
	}

}
