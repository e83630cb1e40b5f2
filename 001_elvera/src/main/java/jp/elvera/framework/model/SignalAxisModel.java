/*
 * Presents one axis that is either linear or logarithmic by holding both a LinearAxisModel and a
 * LogAxisModel. Every range, tick and conversion call is forwarded to the one the log flag
 * selects. Setters change only that active model, so the inactive one keeps its own settings until
 * setLog switches back. setLog fires a property change for each forwarded property, pairing the
 * old active model with the new one. Title and subtitle are held here with their own events, and
 * clone, equals and hashCode cover the two sub-models, the flag and both titles.
 */
package jp.elvera.framework.model;

import java.beans.PropertyChangeListener;

import jp.elvera.framework.PropertyChangeObservable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.math.Range;

public class SignalAxisModel extends PropertyChangeObservable implements Cloneable {

	/**
	 * 名称変更イベントのプロパティ名です。
	 */
	public static final String TITLE_PROPERTY = "title";
	public static final String SUB_TITLE_PROPERTY = "subTitle";

	private LinearAxisModel linearModel;
	private LogAxisModel logModel;

	private boolean log;

	/**
	 * Title and subtitle may be any object; the *Label methods turn them into text through
	 * toString.
	 */
	protected Object title;
	protected Object subTitle;

	/**
	 * Both sub-models must be non-null because listeners are attached to them at once. The units
	 * argument is stored as the subtitle, and one forwarder instance listens to both sub-models.
	 */
	public SignalAxisModel(LinearAxisModel linearModel, LogAxisModel logModel, boolean log, Object title, Object units) {
		this.linearModel = linearModel;
		this.logModel = logModel;

		this.log = log;

		this.title = title;
		this.subTitle = units;

		PropertyChangeListener propertyChangeListener = new ActiveAxisChangeForwarder(this);
		this.linearModel.addPropertyChangeListener(propertyChangeListener);
		this.logModel.addPropertyChangeListener(propertyChangeListener);
	}

	public SignalAxisModel(LinearAxisModel linearModel, LogAxisModel logModel, boolean log, Object title) {
		// Without units, the subtitle is an empty string rather than null.
		this(linearModel, logModel, log, title, "");
	}

	/**
	 * Every forwarding method routes through here, so flipping the log flag redirects all of them
	 * at once.
	 */
	private AxisModel activeModel() {
		if (this.log) {
			return this.logModel;
		} else {
			return this.linearModel;
		}
	}

	public LinearAxisModel getLinearModel() {
		return this.linearModel;
	}

	public LogAxisModel getLogModel() {
		return this.logModel;
	}

	@Override
	public Object clone() {

		// The clone gets new sub-models built from the current settings, so changing its axes
		// leaves this one untouched. The title and subtitle objects themselves are shared.
		LinearAxisModel linearAxisModel = new LinearAxisModel.Builder(this.linearModel.getMinMax())
				.scope(this.linearModel.getScope())
				.maxUsed(this.linearModel.isMaxUsed()).minUsed(this.linearModel.isMinUsed())
				.majorTicksInterval(this.linearModel.getMajorTicksInterval())
				.minorTicksInterval(this.linearModel.getMinorTicksInterval())
				.minorTicksEnabled(this.linearModel.isMinorTicksEnabled())
				.build();

		LogAxisModel logAxisModel = new LogAxisModel.Builder(this.logModel.getMinMax())
				.scope(this.logModel.getScope())
				.maxUsed(this.logModel.isMaxUsed()).minUsed(this.logModel.isMinUsed())
				.majorTicksInterval(this.logModel.getMajorTicksInterval())
				.minorTicksInterval(this.logModel.getMinorTicksInterval())
				.minorTicksEnabled(this.logModel.isMinorTicksEnabled())
				.build();

		return new SignalAxisModel(linearAxisModel, logAxisModel, this.log, this.title, this.subTitle);
	}

	public Range getMinMax() {
		return activeModel().getMinMax();
	}

	public float getMin() {
		return activeModel().getMin();
	}

	public float getMax() {
		return activeModel().getMax();
	}

	public Range getScope() {
		return activeModel().getScope();
	}

	public float getScopeMin() {
		return activeModel().getScopeMin();
	}

	public float getScopeMax() {
		return activeModel().getScopeMax();
	}

	public boolean isMaxUsed() {
		return activeModel().isMaxUsed();
	}

	public boolean isMinUsed() {
		return activeModel().isMinUsed();
	}

	public boolean isMinorTicksEnabled() {
		return activeModel().isMinorTicksEnabled();
	}

	public float getMajorTicksInterval() {
		return activeModel().getMajorTicksInterval();
	}

	public float getMinorTicksInterval() {
		return activeModel().getMinorTicksInterval();
	}

	public float[] getMajorTickValues() {
		return activeModel().getMajorTickValues();
	}

	public float[] getMinorTickValues() {
		return activeModel().getMinorTickValues();
	}

	public float[] getMajorTickLocations() {
		return activeModel().getMajorTickLocations();
	}

	public float[] getMinorTickLocations() {
		return activeModel().getMinorTickLocations();
	}

	public float locationToValue(float location) {
		return activeModel().locationToValue(location);
	}

	public float valueToLocation(float value) {
		return activeModel().valueToLocation(value);
	}

	public boolean isLog() {
		return this.log;
	}

	public float getBaselineValue() {
		return activeModel().getBaselineValue();
	}

	/**
	 * This setter and the ones below change only the active sub-model. For example, with log
	 * false, setMinMax alters the linear range and leaves the log range as it was.
	 */
	public void setMinorTicksEnabled(boolean enabled) {
		activeModel().setMinorTicksEnabled(enabled);
	}

	public void setMinUsed(boolean used) {
		activeModel().setMinUsed(used);
	}

	public void setMaxUsed(boolean used) {
		activeModel().setMaxUsed(used);
	}

	public void setMinMax(Range minMax) {
		activeModel().setMinMax(minMax);
	}

	public void setScope(Range scope) {
		activeModel().setScope(scope);
	}

	public void setLog(boolean log) {

		// The models active before and after the switch are both captured, so each event carries
		// the old axis's value and the new one's. For example, going from linear to log, the
		// "scope" event pairs the linear scope with the log scope. The flag is assigned before any
		// event fires, so listeners reading this object already see the new model.
		AxisModel oldModel = activeModel();

		this.log = log;

		AxisModel newModel = activeModel();

		firePropertyChange("scope", oldModel.getScope(), newModel.getScope());
		firePropertyChange("minMax", oldModel.getMinMax(), newModel.getMinMax());
		firePropertyChange("maxUsed", oldModel.isMaxUsed(), newModel.isMaxUsed());
		firePropertyChange("minUsed", oldModel.isMinUsed(), newModel.isMinUsed());
		firePropertyChange("minorTicksEnabled", oldModel.isMinorTicksEnabled(),
				newModel.isMinorTicksEnabled());
		firePropertyChange("majorTicksInterval", Float.valueOf(oldModel.getMajorTicksInterval()),
				Float.valueOf(newModel.getMajorTicksInterval()));
		firePropertyChange("minorTicksInterval", Float.valueOf(oldModel.getMinorTicksInterval()),
				Float.valueOf(newModel.getMinorTicksInterval()));

		firePropertyChange("majorTickValues", oldModel.getMajorTickValues(),
				newModel.getMajorTickValues());
		firePropertyChange("minorTickValues", oldModel.getMinorTickValues(),
				newModel.getMinorTickValues());
		firePropertyChange("majorTickLocations", oldModel.getMajorTickLocations(),
				newModel.getMajorTickLocations());
		firePropertyChange("minorTickLocations", oldModel.getMinorTickLocations(),
				newModel.getMinorTickLocations());

	}

	public void setMajorTicksInterval(float interval) {
		activeModel().setMajorTicksInterval(interval);
	}

	public void setMinorTicksInterval(float interval) {
		activeModel().setMinorTicksInterval(interval);
	}

	/**
	 * タイトルオブジェクトを取得します。
	 *
	 * @return タイトル
	 */
	public Object getTitle() {
		return this.title;
	}

	/**
	 * タイトルオブジェクトを設定します。
	 *
	 * @param title タイトル
	 */
	public void setTitle(Object title) {
		Object oldValue = this.title;
		this.title = title;
		firePropertyChange(TITLE_PROPERTY, oldValue, title);
	}

	/**
	 * タイトルを取得します。
	 *
	 * @return タイトル
	 */
	public String getTitleLabel() {

		if (this.title == null) {
			return "";
		}

		// toString may return null, so that case also becomes an empty string.
		String titleLabel = this.title.toString();
		return (titleLabel == null) ? "" : titleLabel;
	}

	/**
	 * サブタイトルオブジェクトを取得します。
	 *
	 * @return サブタイトル
	 */
	public Object getSubTitle() {
		return this.subTitle;
	}

	/**
	 * サブタイトルオブジェクトを設定します。
	 *
	 * @param subTitle サブタイトル
	 */
	public void setSubTitle(Object subTitle) {
		Object oldValue = this.subTitle;
		this.subTitle = subTitle;
		firePropertyChange(SUB_TITLE_PROPERTY, oldValue, subTitle);
	}

	/**
	 * サブタイトルを取得します。
	 *
	 * @return サブタイトル
	 */
	public String getSubTitleLabel() {

		if (this.subTitle == null) {
			return "";
		}

		String subTitleLabel = this.subTitle.toString();
		return (subTitleLabel == null) ? "" : subTitleLabel;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The classes must match exactly, so an instance of a subclass never equals a plain
		// SignalAxisModel; the sub-models are compared through their own equals.
		if ((obj == null) || (obj.getClass() != getClass())) {
			return false;
		}
		SignalAxisModel axisModel = (SignalAxisModel) obj;
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(this.linearModel, axisModel.linearModel);
		eb.append(this.logModel, axisModel.logModel);
		eb.append(this.log, axisModel.log);
		eb.append(this.title, axisModel.title);
		eb.append(this.subTitle, axisModel.subTitle);
		return eb.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same five fields as equals, so equal objects get equal hash codes; 17 and 37
		// are the builder's initial value and multiplier.
		HashCodeBuilder hb = new HashCodeBuilder(17, 37);
		hb.append(this.linearModel);
		hb.append(this.logModel);
		hb.append(this.log);
		hb.append(this.title);
		hb.append(this.subTitle);
		return hb.toHashCode();
	}

	public static void main(String[] args) {
		// Prints a tick step for a sample span: the power of ten at or below the span, multiplied
		// by 5 when the span exceeds five times that power. For 0.03234, log10 is about -1.49 and
		// its floor -2 gives 0.01; 0.03234 is not above 0.05, so the result is 0.01, whereas a
		// span of 0.07 would give 0.05.
		float range = 0.03234f;
		range = Math.abs(range);
		double logValue = Math.log10(range);
		double decimalPart = Math.pow((double) 10, Math.floor(logValue));
		if (range > decimalPart * 5) {
			decimalPart *= 5;
		}
		System.out.println(decimalPart);
	}

}
