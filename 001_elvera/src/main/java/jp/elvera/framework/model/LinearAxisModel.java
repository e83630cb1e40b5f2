/*
 * Models a linear chart axis: values map to a 0..1 location in straight proportion over the scope
 * range, and tick values are multiples of an interval between the scope ends. The Builder gathers
 * the full range (minMax), an optional scope and the min/max flags, and build() rewrites the scope
 * from those flags before passing itself to the constructor. The constructor widens zero-width
 * ranges with checkRange and then takes the intervals from the builder or derives them with
 * computeInterval. Tick locations normalize the values that computeTicks returns.
 */
package jp.elvera.framework.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;
import org.apache.commons.math3.util.Precision;

/**
 * 線形軸
 */
public class LinearAxisModel extends AxisModel {

    private static final int UNUSED_INT = 3;

    /**
     * {@link jp.elvera.framework.Builder}を使って構築するので、
     * コンストラクタはパッケージ内で公開。
     * 
     * @param builder
     */
    LinearAxisModel(final Builder builder) {
	Validate.notNull(builder.minMax, "builder.minMax is null");
	Validate.notNull(builder.scope, "builder.scope is null");
	this.minMax = checkRange(builder.minMax);
	this.scope = checkRange(builder.scope);
	// 以下のinterval算出でisMaxUsed(), isMinUsed()を使うので先に設定する
	this.maxIsUsed = builder.maxIsUsed;
	this.minIsUsed = builder.minIsUsed;
	this.minorTicksEnabled = builder.minorTicksEnabled;

	// NaN in the builder means no interval was given, so one is derived from the shown span,
	// taking each end from minMax when that end is used and from the scope otherwise.
	if (!Float.isNaN(builder.majorTicksInterval)) {
	    this.majorTicksInterval = builder.majorTicksInterval;
	} else {
	    float max = this.isMaxUsed() ? this.getMax() : this.getScopeMax();
	    float min = this.isMinUsed() ? this.getMin() : this.getScopeMin();
	    this.majorTicksInterval = this.computeInterval(min, max);
	}
	if (!Float.isNaN(builder.minorTicksInterval)) {
	    this.minorTicksInterval = builder.minorTicksInterval;
	} else {
	    // An unset minor interval is half the major one, so 5 gives 2.5.
	    this.minorTicksInterval = this.majorTicksInterval / 2;
	}
    }

    @Override
    public float[] getMajorTickValues() {
	return this.computeTicks(this.getScopeMin(), this.getScopeMax(), this.getMajorTicksInterval());
    }

    @Override
    public float[] getMinorTickValues() {
	return this.computeTicks(this.getScopeMin(), this.getScopeMax(), this.getMinorTicksInterval());
    }

    @Override
    public float[] getMajorTickLocations() {
	float[] values = this.getMajorTickValues();
	float[] locs = new float[values.length];
	// computeTicks puts the scope min and max first and last, so these are the axis ends. With
	// ticks -3, 0, 5, 7 the span is 10 and the locations are 0, 0.3, 0.8, 1.
	float min = values[0];
	float scopeRange = values[values.length - 1] - min;
	for (int i = 0, len = locs.length; i < len; ++i) {
	    locs[i] = (values[i] - min) / scopeRange;
	}
	return locs;
    }

    @Override
    public float[] getMinorTickLocations() {
	float[] values = this.getMinorTickValues();
	float[] locs = new float[values.length];
	float min = values[0];
	float scopeRange = values[values.length - 1] - min;
	for (int i = 0, len = locs.length; i < len; ++i) {
	    locs[i] = (values[i] - min) / scopeRange;
	}
	return locs;
    }

    @Override
    public float valueToLocation(final float value) {
	Validate.isTrue(!Float.isNaN(value), "value is NaN");
	Validate.isTrue(!Float.isInfinite(value), "value is infinite");

	float scopeHi = this.getScopeMax();
	float scopeLow = this.getScopeMin();
	// The ends return exactly 0 and 1 without arithmetic, so rounding cannot move them. Other
	// values are not clamped: with scope 0..10 a value of 15 gives 1.5.
	if (value == scopeLow) {
	    return 0f;
	} else if (value == scopeHi) {
	    return 1f;
	} else {
	    return (value - scopeLow) / (scopeHi - scopeLow);
	}
    }

    @Override
    public float locationToValue(final float location) {
	Validate.isTrue(!Float.isNaN(location), "location is NaN");
	Validate.isTrue(!Float.isInfinite(location), "location is infinite");
	Validate.isTrue((0 <= location) && (location <= 1), "location is out of range.");

	float scopeHi = this.getScopeMax();
	float scopeLow = this.getScopeMin();
	// The ends return the scope bounds exactly; over -3..7 a location of 0.3 gives 0.
	if (location == 0f) {
	    return scopeLow;
	} else if (location == 1f) {
	    return scopeHi;
	} else {
	    return scopeLow + location * (scopeHi - scopeLow);
	}
    }

    @Override
    public boolean equals(final Object obj) {
	boolean result = false;
	if ((obj != null) && LinearAxisModel.class.isAssignableFrom(obj.getClass())) {
	    LinearAxisModel o = (LinearAxisModel) obj;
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
     * 線形軸の場合はminとmaxが等しいときだけ前後に1ずつ広げる。
     */
    @Override
    protected Range checkRange(Range range) {
	// Only a zero-width range changes: 5..5 becomes 4..6, giving the location formulas a non-zero
	// span to divide by.
	if (range.getMinimumFloat() == range.getMaximumFloat()) {
	    range = new FloatRange(range.getMinimumFloat() - 1, range.getMaximumFloat() + 1);
	}
	return range;

    }

    /**
     * もっとも大きい桁の値が飛び石になるようにintervalを計算する
     * 
     * @param min
     * @param max
     */
    private float computeInterval(final float min, final float max) {
	Validate.isTrue(!Float.isNaN(min), "min is NaN");
	Validate.isTrue(!Float.isInfinite(min), "min is Infinite");
	Validate.isTrue(!Float.isNaN(max), "max is NaN");
	Validate.isTrue(!Float.isInfinite(max), "max is Infinite");
	Validate.isTrue(min <= max, "max < min");

	// The span is scaled by powers of ten into the range from 1 up to but below 10 while result
	// tracks that power, then the leading digit picks a step of 1, 0.5 or 0.2 of it. A span of 37
	// scales to 3.7 with result 10, giving 5; a span of 1.5 gives 0.2 and 0.8 gives 0.1.
	float baseValue = max - min;
	float result;
	// A zero span yields a zero interval, which makes computeTicks return only the two ends.
	if (baseValue == 0f) {
	    result = 0f;
	} else {
	    result = 1f;
	    while (10 <= baseValue) {
		baseValue = baseValue / 10f;
		result = result * 10f;
	    }

	    while (baseValue < 1f) {
		baseValue = baseValue * 10f;
		result = result / 10f;
	    }

	    if (5 <= baseValue) {
		result = result;
	    } else if (2 <= baseValue) {
		result = result * 0.5f;
	    } else {
		result = result * 0.2f;
	    }
	}
	return result;
    }

    /**
     * 目盛り値を計算する。<br/>
     * <ul>
     * <li>min,maxは必ず含む</li>
     * <li>min,maxと目盛り値が重複することもあり得る</li>
     * </ul>
     * 
     * @param min
     * @param max
     * @param interval
     * @return
     */
    private float[] computeTicks(float min, float max, final float interval) {

	// min == maxの場合はmaxを少しずらす
	if (min == max) {
	    max += 0.9;
	}
	List<Float> ticks = new ArrayList<>();
	// minをとりあえず出力に加える
	ticks.add(min);
	if (0 < interval) {
	    // scale becomes the count of decimals the interval needs, at least three: 0.25 keeps 3,
	    // while 0.0001 raises it to 4.
	    int scale = 3;
	    while (Precision.round(interval, scale) != interval) {
		++scale;
	    }
	    // Candidates are multiples of the interval counted outward from 0, so the ticks stay
	    // aligned with zero rather than with min.
	    if (min < 0 && max < 0) {
		// Each step is rounded to the decimals of interval, at least three, so that repeated
		// float addition stays on the multiples.
		for (float k = 0; min < k; k = Precision.round(k - interval, scale)) {
		    if (k <= max) {
			ticks.add(k);
		    }
		}
	    } else if (0 < min && 0 < max) {
		// Over 12..37 with interval 5 this keeps 15 through 35.
		for (float k = 0; k < max; k = Precision.round(k + interval, scale)) {
		    if (min <= k) {
			ticks.add(k);
		    }
		}
	    } else {
		// When the range spans zero, the first loop adds 0 and the negative multiples above min,
		// and the second adds the positive ones below max; -3..7 with interval 5 gives -3, 0, 5,
		// 7.
		for (float k = 0; min < k; k = Precision.round(k - interval, scale)) {
		    ticks.add(k);
		}

		for (float k = interval; k < max; k = Precision.round(k + interval, scale)) {
		    ticks.add(k);
		}

	    }
	}
	// max is added last and the list is sorted, so the ends come first and last even when they
	// equal a tick.
	ticks.add(max);
	Collections.sort(ticks);
	return ArrayUtils.toPrimitive(ticks.toArray(new Float[] {}));
    }

    /**
     * 
     * DEBUG
     * 
     * @param args
     */
    public static void main(String[] args) {
	// Both flags default to true, so build replaces the scope 99..101 with 1..100.
	AxisModel model = new Builder(new FloatRange(1, 100)) //
		.scope(new FloatRange(99, 101)).build();
	System.out.println(model);
	model.addPropertyChangeListener(evt -> System.out.println(evt));
	model.setMinUsed(false);

    }

    /**
     * 線形軸の場合は原点
     */
    @Override
    public float getBaselineValue() {
	return 0f;
    }

    @Override
    protected void updateIntervals() {
	final float max;
	final float min;
	// Any interval given through the builder is discarded here; both are recomputed from the
	// current ends.
	max = isMaxUsed() ? getMax() : getScopeMax();
	min = isMinUsed() ? getMin() : getScopeMin();
	this.majorTicksInterval = computeInterval(min, max);
	this.minorTicksInterval = this.majorTicksInterval / 2;
    }

	/**
	 * {@link LinearAxisModel}を作成するビルダー。
	 */
	public static class Builder implements jp.elvera.framework.Builder {

		final Range minMax;
		Range scope = null;
		boolean maxIsUsed = true;
		boolean minIsUsed = true;
		boolean minorTicksEnabled = true;
		float majorTicksInterval = Float.NaN;
		float minorTicksInterval = Float.NaN;

		public Builder(final Range minMax) {
			Validate.notNull(minMax, "minMax is null");
			this.minMax = minMax;
		}

		/**
		 * Copies the already derived intervals too, so a model built from this copy keeps them
		 * rather than recomputing them.
		 */
		public Builder(final LinearAxisModel original) {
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
			Validate.notNull(range, "scope is null");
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
		 * 未指定の場合は自動で適切な間隔を算出する。
		 * 
		 * @param interval
		 * @return
		 */
		public Builder majorTicksInterval(final float interval) {
			// NaN is refused because the builder uses it to mark an unset interval.
			Validate.isTrue(!Float.isNaN(interval), "interval is NaN");
			Validate.isTrue(!Float.isInfinite(interval), "interval is infinite");
			this.majorTicksInterval = interval;
			return this;
		}

		/**
		 * 目盛りの間隔を固定で指定する。<br/>
		 * 未指定の場合はmajor tick intervalの半分の値を使う。<br/>
		 * 
		 * @param interval
		 * @return
		 */
		public Builder minorTicksInterval(final float interval) {
			Validate.isTrue(!Float.isNaN(interval), "interval is NaN");
			Validate.isTrue(!Float.isInfinite(interval), "interval is infinite");
			this.minorTicksInterval = interval;
			return this;
		}

		@Override
		public LinearAxisModel build() {
			// With minMax 1..100, scope 99..101 and both flags true, the scope becomes 1..100;
			// with both flags false it stays 99..101.
			if (this.scope == null) this.scope = this.minMax;
			final float hi = this.maxIsUsed ? this.minMax.getMaximumFloat() : this.scope.getMaximumFloat();
			final float low = this.minIsUsed ? this.minMax.getMinimumFloat() : this.scope.getMinimumFloat();
			this.scope = new FloatRange(low, hi);
			return new LinearAxisModel(this);
		}
	}
}
