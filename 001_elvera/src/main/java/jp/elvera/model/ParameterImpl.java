/*
 * Describes one parameter of an experiment setup together with its display settings, its list of
 * value entries and an optional unit. Each setter stores the new value first and then fires a
 * property change carrying the old and new value. The display name is not stored but looked up on
 * every call, by the setup parameter ID, in a series: the one of the attached dataset, or else the
 * series currently selected on the platform.
 */
package jp.elvera.model;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import jp.elvera.framework.PropertyChangeObservable;
import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IDataset;
import jp.elvera.framework.model.IParameter;
import jp.elvera.framework.model.IParameterValue;
import jp.elvera.framework.model.ISeriesManager;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class ParameterImpl extends PropertyChangeObservable implements IParameter {

	/** 観測データセットのプロパティ */
	public static final String DATASET_PROPERTY = "dataset";

	/** 集計パラメータとして各々に表示可否を設定可能 */
	public static final String SEPARATED_PROPERTY = "separated";

	/** 行の表示可否を設定 */
	public static final String VISIBLE_PROPERTY = "visible";

	/** 行ごとに色分け */
	public static final String COLORED_PROPERTY = "colored";

	/** 数値項目 */
	public static final String NUMERICAL_PROPERTY = "numerical";

	/** 色プロパティ */
	public static final String COLOR_PROPERTY = "color";

	/** 単位プロパティ */
	public static final String UNIT_PROPERTY = "unit";

	private static final Logger LOGGER = Logger.getLogger(ParameterImpl.class.getName());

	private String setupParameterID; // 実験セットアップID
	private boolean separated; // 集計パラメータとして各々に表示可否を設定可能
	private boolean visible; // 行の表示可否を設定
	private boolean colored; // 行ごとに色分け
	private boolean numerical; // 数値情報を含む
	private Color color;
	private IDataset dataset; // 観測データセット

	/**
	 * Live list handed out by getValueList; callers add and remove ParameterValue entries through
	 * it, and getParameterValue and getValues read from it.
	 */
	private final List<ParameterValue> valueList; // サンプルの数を集計した場合の値テーブルにセットする値リスト
	private String unit; // サンプルの数を集計した場合の単位

	/**
	 * When this guardian is finalized along with its owner, it logs the ID at finest level and
	 * drops the parameter's references, including emptying the value list.
	 */
	@SuppressWarnings("unused")
	private final transient Object finalizerGuardian = new Object() {
		@Override
		protected void finalize() throws Throwable {
			LOGGER.finest(setupParameterID + " is going to be finalized.");
			setupParameterID = null;
			color = null;
			dataset = null;
			valueList.clear();
			unit = null;
		}
	};

	// --------------------------------------------------------------------------
	// public Constructors

	public ParameterImpl() {
		valueList = new ArrayList<ParameterValue>();
		// Color starts as white, so getColor returns a non-null color even before setColor is
		// called.
		color = Color.white;
	}

	public ParameterImpl(String setupParameterID) {
		this();
		this.setupParameterID = setupParameterID;
	}

	/**
	 * インスタンスを作成します.
	 */
	public ParameterImpl(String setupParameterID, boolean visible) {
		this(setupParameterID);
		this.visible = visible;
	}

	public ParameterImpl(String setupParameterID, boolean visible, boolean separated) {
		this(setupParameterID, visible);
		this.separated = separated;
	}

	/**
	 * The value list is a new list holding the same ParameterValue objects, so changing an entry's
	 * visibility or color shows in both parameters, while adding or removing entries does not.
	 */
	public ParameterImpl(ParameterImpl original) {
		this(); // initialize valueList
		setupParameterID = original.getSetupParameterID();
		separated = original.isSeparated();
		visible = original.isVisible();
		colored = original.isColored();
		numerical = original.isNumerical();
		color = original.getColor();
		dataset = original.getDataset();
		valueList.addAll(original.getValueList());
		unit = original.getUnit();
	}

	// --------------------------------------------------------------------------
	// public methods

	@Override
	public String getName() {
		// The dataset's series wins; only when no dataset is set is the platform's selected series
		// used, and either result is cast to SeriesImpl.
		SeriesImpl series = null;
		if (dataset != null) {
			series = (SeriesImpl) dataset.getSeries();
		} else {
			SubioPlatform platform = SubioPlatform.getInstance();
			ISeriesManager seriesManager = platform.getSeriesManager();
			series = (SeriesImpl) seriesManager.getSelectedElement();
		}
		if (series != null) {
			SetupParameterImpl parameter = series.getSetupParameter(setupParameterID);
			if (parameter != null) {
				return parameter.getName();
			}
		}
		// Empty string when no series is available or the series has no setup parameter with this
		// ID.
		return "";
	}

	@Override
	public boolean isSeparated() {
		return separated;
	}

	public void setSeparated(boolean separated) {
		final boolean oldValue = this.separated;
		this.separated = separated;
		firePropertyChange(SEPARATED_PROPERTY, oldValue, separated);
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		final boolean oldValue = this.visible;
		this.visible = visible;
		firePropertyChange(VISIBLE_PROPERTY, oldValue, visible);
	}

	@Override
	public boolean isColored() {
		return colored;
	}

	@Override
	public boolean isNumerical() {
		return numerical;
	}

	public void setNumerical(boolean numerical) {
		final boolean oldValue = this.numerical;
		this.numerical = numerical;
		firePropertyChange(NUMERICAL_PROPERTY, oldValue, numerical);
	}

	public void setColored(boolean colored) {
		final boolean oldValue = this.colored;
		this.colored = colored;
		firePropertyChange(COLORED_PROPERTY, oldValue, colored);
	}

	/**
	 * @return the valueList
	 */
	public List<ParameterValue> getValueList() {
		return valueList;
	}

	@Override
	public String toString() {
		// Example: name "Dose" with unit "mg" gives "Dose(mg)"; a null or empty unit gives just
		// the name.
		if (StringUtils.isEmpty(unit)) {
			return getName();
		}
		return String.format("%s(%s)", getName(), unit);
	}

	@Override
	public Color getColor() {
		return color;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(Color color) {
		final Color oldValue = this.color;
		this.color = color;
		firePropertyChange(COLOR_PROPERTY, oldValue, color);
	}

	/**
	 * @return the setupParameterID
	 */
	@Override
	public String getSetupParameterID() {
		return setupParameterID;
	}

	// RGBは考慮しない
	public ParameterValue getParameterValue(Object value) {
		// A null lookup value is rejected with UnsupportedOperationException instead of scanning.
		if (value == null) {
			throw new UnsupportedOperationException("value is not set.");
		}
		// Linear scan returning the first entry whose value equals the argument, or null when none
		// matches; later duplicates are never returned.
		for (ParameterValue parameterValue : valueList) {
			if (parameterValue.getValue().equals(value)) {
				return parameterValue;
			}
		}
		return null;
	}

	@Override
	public IParameterValue[] getValues() {
		// A new array is built on each call, so callers can change it without touching valueList.
		return valueList.toArray(new ParameterValue[0]);
	}

	public IDataset getDataset() {
		return dataset;
	}

	public void setDataset(IDataset dataset) {
		final IDataset oldValue = this.dataset;
		this.dataset = dataset;
		firePropertyChange(DATASET_PROPERTY, oldValue, dataset);
	}

	/**
	 * @param setupParameterID
	 *            the setupParameterID to set
	 */
	public void setSetupParameterID(String setupParameterID) {
		String oldValue = this.setupParameterID;
		this.setupParameterID = setupParameterID;
		// Fires under the literal name "setupParameterID", which has no constant among the
		// property names above.
		firePropertyChange("setupParameterID", oldValue, setupParameterID);
	}

	/**
	 * @param unit
	 *            the unit to set
	 */
	public void setUnit(String unit) {
		final String oldValue = this.unit;
		this.unit = unit;
		firePropertyChange(UNIT_PROPERTY, oldValue, unit);
	}

	/**
	 * @return the unit
	 */
	@Override
	public String getUnit() {
		return this.unit;
	}

}
