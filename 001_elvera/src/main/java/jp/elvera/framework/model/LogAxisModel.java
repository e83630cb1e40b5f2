/*
 * Models a logarithmic chart axis whose major tick interval serves as the log base. Locations are
 * proportional to log values over the scope, major ticks are powers of the base, and minor ticks
 * are whole multiples of each power. The Builder gathers the full range, scope and flags, and
 * build() widens a zero-width range before rewriting the scope from the flags. The constructor
 * sets the intervals first, then adjusts both ranges with checkRange, which needs the base. The
 * setters and updateIntervals keep the base above 1.
 */
package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;
import org.apache.commons.math3.util.FastMath;
import org.apache.commons.math3.util.Precision;

public class LogAxisModel extends AxisModel {

    /**
     * {@link jp.elvera.framework.Builder}を使って構築するので、
     * コンストラクタはパッケージ内で公開。
     * 
     * @param builder
     */
    LogAxisModel(final Builder builder) {
	Validate.notNull(builder.minMax, "builder.minMax is null");
	Validate.notNull(builder.scope, "builder.scope is null");

	// A NaN base, or one of 1 or less, becomes 10; with base 1 every power is 1, so the tick loops
	// could not reach a larger far end.
	if (!Float.isNaN(builder.majorTicksInterval) && (1 < builder.majorTicksInterval)) {
	    this.majorTicksInterval = builder.majorTicksInterval;
	} else {
	    this.majorTicksInterval = 10f;
	}
	if (!Float.isNaN(builder.minorTicksInterval)) {
	    this.minorTicksInterval = builder.minorTicksInterval;
	} else {
	    this.minorTicksInterval = 1f;
	}

	// checkRangeはmajorTicksIntervalを使うので、intervalの設定後に呼ぶ
	this.minMax = this.checkRange(builder.minMax);
	this.scope = this.checkRange(builder.scope);
	this.maxIsUsed = builder.maxIsUsed;
	this.minIsUsed = builder.minIsUsed;
	this.minorTicksEnabled = builder.minorTicksEnabled;
    }

    @Override
    public float[] getMajorTickValues() {
	float interval = this.getMajorTicksInterval();
	float scopeHi = this.getScopeMax();
	float scopeLow = this.getScopeMin();
	List<Float> ticks = new ArrayList<>();
	float exp;
	// Powers from base^0 upward while below scopeHi are kept if they reach scopeLow, then powers
	// from base^-1 downward while above scopeLow are kept if not above scopeHi. Base 10 over
	// 0.5..2000 gives 0.5, 1, 10, 100, 1000, 2000 once the ends are added.
	for (exp = 0; Math.pow(interval, exp) < scopeHi; ++exp) {
	    if (scopeLow <= Math.pow(interval, exp)) ticks.add((float) Math.pow(interval, exp));
	}
	exp = -1;
	for (; scopeLow < Math.pow(interval, exp); --exp) {
	    if (Math.pow(interval, exp) <= scopeHi) ticks.add((float) Math.pow(interval, exp));
	}
	// The ends go into a list unconditionally, so an end that is itself a power appears twice:
	// scope 1..100 yields 1, 1, 10, 100.
	ticks.add(scopeLow);
	ticks.add(scopeHi);
	Collections.sort(ticks);
	return ArrayUtils.toPrimitive(ticks.toArray(new Float[0]));
    }

    @Override
    public float[] getMinorTickValues() {
	float interval = this.getMajorTicksInterval();
	float scopeHi = this.getScopeMax();
	float scopeLow = this.getScopeMin();
	Set<Float> ticks = new HashSet<>();
	ticks.add(scopeLow);
	ticks.add(scopeHi);
	float exp;
	// scopeLow == 0の場合は無限ループに陥ってしまうので処理をスキップ
	if (0 < scopeLow) {
	    // Counting starts at the power at or below scopeLow, and each power is multiplied by 1 up
	    // to below the base until a value reaches scopeHi, which ends both loops. Base 10 over
	    // 0.5..30 gives 0.5 through 0.9, 1 through 9, 10 and 20, plus the ends.
	    outer: for (exp = (float) Math.floor(FastMath.log(interval, scopeLow)); Math.pow(interval, exp) < scopeHi; ++exp) {
		for (int i = 1; i < interval; ++i) {
		    // Rounding to ten decimals turns products such as 0.1 times 3 into the plain decimal,
		    // so a multiple equal to an end matches it in the set.
		    float v = (float) Precision.round(Math.pow(interval, exp) * i, 10);
		    if (scopeHi <= v) {
			break outer;
		    }
		    if (scopeLow <= v) ticks.add(v);
		}
	    }
	}
	// The set removes duplicates but has no order, so it is copied to a list and sorted.
	final List<Float> islTicks = new ArrayList<>(ticks);
	Collections.sort(islTicks);
	return ArrayUtils.toPrimitive(islTicks.toArray(new Float[0]));
    }

    @Override
    public float[] getMajorTickLocations() {
	float[] values = this.getMajorTickValues();
	float[] locs = new float[values.length];
	float interval = this.getMajorTicksInterval();
	// Each value's log is measured from the log of the scope min and divided by the log span; with
	// base 10 over 1..1000 the value 10 lands at 1/3.
	float scopeLow = (float) FastMath.log(interval, this.getScopeMin());
	float scopeRange = (float) FastMath.log(interval, this.getScopeMax()) - scopeLow;
	for (int i = 0, len = locs.length; i < len; ++i) {
	    locs[i] = (((float) FastMath.log(interval, values[i]) - scopeLow) / scopeRange);
	}
	return locs;
    }

    @Override
    public float[] getMinorTickLocations() {
	float[] values = this.getMinorTickValues();
	float[] locs = new float[values.length];
	float interval = this.getMajorTicksInterval();
	float scopeLow = (float) FastMath.log(interval, this.getScopeMin());
	float scopeRange = (float) FastMath.log(interval, this.getScopeMax()) - scopeLow;
	for (int i = 0, len = locs.length; i < len; ++i) {
	    locs[i] = (((float) FastMath.log(interval, values[i]) - scopeLow) / scopeRange);
	}
	return locs;
    }

    @Override
    public float valueToLocation(final float value) {
	Validate.isTrue(!Float.isNaN(value), "value is NaN");
	Validate.isTrue(!Float.isInfinite(value), "value is infinite");

	float scopeHi = this.getScopeMax();
	float scopeLow = this.getScopeMin();
	// The ends skip the log ratio; otherwise, over 1..1000 with base 10, the value 100 gives 2/3.
	if (value == scopeLow) {
	    return 0f;
	} else if (value == scopeHi) {
	    return 1f;
	} else {
	    float interval = this.getMajorTicksInterval();
	    float v = (float) FastMath.log(interval, value);
	    float hi = (float) FastMath.log(interval, scopeHi);
	    float low = (float) FastMath.log(interval, scopeLow);
	    return (v - low) / (hi - low);
	}
    }

    @Override
    public float locationToValue(final float location) {
	Validate.isTrue(!Float.isNaN(location), "location is NaN");
	Validate.isTrue(!Float.isInfinite(location), "location is infinite");
	Validate.isTrue((0 <= location) && (location <= 1), "location is out of range.", location);

	float scopeHi = this.getScopeMax();
	float scopeLow = this.getScopeMin();
	if (location == 0f) {
	    return scopeLow;
	} else if (location == 1f) {
	    return scopeHi;
	} else {
	    float interval = this.getMajorTicksInterval();
	    float hi = (float) FastMath.log(interval, scopeHi);
	    float low = (float) FastMath.log(interval, scopeLow);
	    // The location is interpolated between the logs of the ends and raised back to the base:
	    // 0.5 over 1..1000 gives 10^1.5, about 31.6.
	    return (float) Math.pow(interval, low + location * (hi - low));
	}
    }

    /**
     * {@inheritDoc}.<br/>
     * <br/>
     * 対数軸の場合は1以下の値を10に置き換える。
     */
    @Override
    public void setMajorTicksInterval(float majorTicksInterval) {
	// Same rule as the constructor, keeping the log base above 1.
	if (majorTicksInterval <= 1) majorTicksInterval = 10f;
	super.setMajorTicksInterval(majorTicksInterval);
    }

    /**
     * {@inheritDoc}.<br/>
     * <br/>
     * 対数軸の場合は0以下の値を1に置き換える。
     */
    @Override
    public void setMinorTicksInterval(float minorTicksInterval) {
	if (minorTicksInterval <= 0) minorTicksInterval = 1f;
	super.setMinorTicksInterval(minorTicksInterval);
    }

    @Override
    public boolean equals(final Object obj) {
	boolean result = false;
	if ((obj != null) && LogAxisModel.class.isAssignableFrom(obj.getClass())) {
	    LogAxisModel o = (LogAxisModel) obj;
	    result = new EqualsBuilder().append(this.getMax(), o.getMax()).append(this.getMin(), o.getMin()).append(this.getScopeMax(), o.getScopeMax()).append(this.getScopeMin(), o.getScopeMin())
		    .append(this.isMaxUsed(), o.isMaxUsed()).append(this.isMinUsed(), o.isMinUsed()).append(this.getMajorTicksInterval(), o.getMajorTicksInterval())
		    .append(this.getMinorTicksInterval(), o.getMinorTicksInterval()).append(this.isMinorTicksEnabled(), o.isMinorTicksEnabled()).isEquals();
	}
	return result;
    }

    @Override
    public int hashCode() {
	return new HashCodeBuilder(17, 37).append(this.getMax()).append(this.getMin()).append(this.getScopeMax()).append(this.getScopeMin()).append(this.isMaxUsed()).append(this.isMinUsed())
		.append(this.getMajorTicksInterval()).append(this.getMinorTicksInterval()).append(this.isMinorTicksEnabled()).toHashCode();
    }

    /**
     * {@inheritDoc}.<br/>
     * <br/>
     * 対数軸の場合はlog(0)等を出力目盛について必ず生じさせないよう補正する。
     */
    @Override
    protected Range checkRange(Range range) {
	float min = range.getMinimumFloat();
	float max = range.getMaximumFloat();
	float interval = this.getMajorTicksInterval();

	// A min of 0 or less becomes 0.1; one between 0 and 1 becomes the base raised to its base-10
	// exponent rounded to a whole number, so 0.00025 with base 10 has exponent -3.6, rounded to
	// -4, giving 0.0001.
	if (min <= 0) {
	    min = 0.1f;
	} else if (min < 1) {
	    min = (float) Math.pow(interval, //
		    Math.rint(Math.log10(min)));
	}

	// min, maxが重複または逆転している場合、前後に1桁ずつ領域を広げる。
	if (max <= min) {
	    // Each end moves one power of the base: 5..5 with base 10 becomes 0.5..50.
	    min = (float) Math.pow(interval, FastMath.log(interval, min) - 1);
	    max = (float) Math.pow(interval, FastMath.log(interval, max) + 1);
	}

	// A NaN log, for example from a negative max, makes the range fall back to 1..10.
	if (Float.isNaN(min) || Float.isNaN(max)) {
	    min = 1f;
	    max = 10f;
	}
	return new FloatRange(min, max);
    }

    /**
     * DEBUG
     * 
     * @param args
     */
    public static void main(String[] args) {
	AxisModel model = new Builder(new FloatRange(0.00025f, 10001f)) //
		.majorTicksInterval(20f) //
		.minorTicksInterval(2f) //
		.build();
	model.addPropertyChangeListener(evt -> System.out.println(evt));
	System.out.println(Arrays.toString(model.getMajorTickValues()));
	System.out.println(Arrays.toString(model.getMinorTickValues()));
    }

    /**
     * 対数軸の場合は1
     */
    @Override
    public float getBaselineValue() {
	// 1 is the baseline because its log is 0 in any base.
	return 1f;
    }

    @Override
    protected void updateIntervals() {
	// Only clamps the current intervals to the setters' limits; nothing is derived from the range.
	if (this.majorTicksInterval <= 1f) this.majorTicksInterval = 10f;

	if (this.minorTicksInterval <= 0) this.minorTicksInterval = 1f;
    }

	/**
	 * {@link LogAxisModel}を作成するビルダー。
	 */
	public static class Builder implements jp.elvera.framework.Builder {

	    Range minMax;
	    Range scope;
	    /**
	     * Both flags default to false here, unlike the linear builder, so build takes the scope's
	     * ends, and the scope itself defaults to minMax.
	     */
	    boolean maxIsUsed;
	    boolean minIsUsed;
	    boolean minorTicksEnabled = true;
	    /**
	     * NaN marks an unset interval; the setters below store values as given, leaving the
	     * constructor to replace an unusable major interval with 10.
	     */
	    float majorTicksInterval = Float.NaN;
	    float minorTicksInterval = Float.NaN;

	    public Builder(final Range minMax) {
		Validate.notNull(minMax, "minMax is null");
		this.minMax = minMax;
	    }

	    public Builder(final LogAxisModel original) {
		Validate.notNull(original, "original is null");
		this.minMax = original.minMax;
		this.scope = original.scope;
		this.maxIsUsed = original.maxIsUsed;
		this.minIsUsed = original.minIsUsed;
		this.minorTicksEnabled = original.minorTicksEnabled;
		this.majorTicksInterval = original.majorTicksInterval;
		this.minorTicksInterval = original.minorTicksInterval;
	    }

	    /**
	     * 実際の軸利用範囲。
	     * 
	     * @param range
	     * @return
	     */
	    public Builder scope(final Range range) {
		this.scope = range;
		return this;
	    }

	    /**
	     * trueの場合はminMaxの最大値を、falseの場合はscopeの最大値を使う。
	     * 
	     * @param bool
	     * @return
	     */
	    public Builder maxUsed(final boolean bool) {
		this.maxIsUsed = bool;
		return this;
	    }

	    /**
	     * trueの場合はminMaxの最小値を、falseの場合はscopeの最小値を使う。
	     * 
	     * @param bool
	     * @return
	     */
	    public Builder minUsed(final boolean bool) {
		this.minIsUsed = bool;
		return this;
	    }

	    /**
	     * 作成されるAxisModelのminor ticksの有効/無効を設定する。<br/>
	     * デフォルトはtrue
	     * 
	     * @param bool
	     * @return
	     */
	    public Builder minorTicksEnabled(final boolean bool) {
		this.minorTicksEnabled = bool;
		return this;
	    }

	    /**
	     * 目盛りの間隔を固定で指定する。<br/>
	     * 未指定の場合は10を使う。<br/>
	     * 
	     * @param interval
	     * @return
	     */
	    public Builder majorTicksInterval(final float interval) {
		this.majorTicksInterval = interval;
		return this;
	    }

	    /**
	     * 目盛りの間隔を固定で指定する。<br/>
	     * 未指定の場合は1を使う。<br/>
	     * 
	     * @param interval
	     * @return
	     */
	    public Builder minorTicksInterval(final float interval) {
		this.minorTicksInterval = interval;
		return this;
	    }

	    @Override
	    public LogAxisModel build() {
		// 対数軸ではminとmaxが等しい場合は変換ができないので前後に1桁ずつ広げる。
		if (this.minMax.getMinimumFloat() == this.minMax.getMaximumFloat()) {
		    float min = this.minMax.getMinimumFloat();
		    float max = this.minMax.getMaximumFloat();
		    min = (float) Math.pow(10, Math.log10(min) - 1);
		    max = (float) Math.pow(10, Math.log10(max) + 1);
		    if (Float.isNaN(min) || Float.isNaN(max)) {
			min = 1f;
			max = 10f;
		    }
		    this.minMax = new FloatRange(min, max);
		}
		if (this.scope == null) this.scope = this.minMax;
		final float hi = this.maxIsUsed ? this.minMax.getMaximumFloat() : this.scope.getMaximumFloat();
		final float low = this.minIsUsed ? this.minMax.getMinimumFloat() : this.scope.getMinimumFloat();
		this.scope = new FloatRange(low, hi);
		return new LogAxisModel(this);
	    }
	}
}
