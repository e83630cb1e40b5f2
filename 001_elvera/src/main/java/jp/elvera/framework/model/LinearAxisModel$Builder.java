package jp.elvera.framework.model;

import jp.elvera.framework.Builder;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;

/**
 * {@link LinearAxisModel}を作成するビルダー。
 */
public class LinearAxisModel$Builder implements Builder {
	
	final Range minMax;
	/**
	 * Null until scope() is called, and build then falls back to minMax.
	 */
	Range scope = null;
	boolean maxIsUsed = true;
	boolean minIsUsed = true;
	boolean minorTicksEnabled = true;
	/**
	 * NaN marks an interval as unset so the model derives one.
	 */
	float majorTicksInterval = Float.NaN;
	float minorTicksInterval = Float.NaN;
	
	public LinearAxisModel$Builder(final Range minMax) {
		Validate.notNull(minMax, "minMax is null");
		this.minMax = minMax;
	}
	
	public LinearAxisModel$Builder(final LinearAxisModel original) {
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
	public LinearAxisModel$Builder scope(final Range range) {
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
	public LinearAxisModel$Builder maxUsed(final boolean bool) {
		this.maxIsUsed = bool;
		return this;
	}
	
	/**
	 * trueの場合はminMaxの最小値を、falseの場合はscopeの最小値を使う。
	 * 
	 * @param bool
	 * @return
	 */
	public LinearAxisModel$Builder minUsed(final boolean bool) {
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
	public LinearAxisModel$Builder minorTicksEnabled(final boolean bool) {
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
	public LinearAxisModel$Builder majorTicksInterval(final float interval) {
		// Only finite values pass. A zero or negative interval leaves computeTicks emitting just
		// min and max.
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
	public LinearAxisModel$Builder minorTicksInterval(final float interval) {
		Validate.isTrue(!Float.isNaN(interval), "interval is NaN");
		Validate.isTrue(!Float.isInfinite(interval), "interval is infinite");
		this.minorTicksInterval = interval;
		return this;
	}
	
	@Override
	public LinearAxisModel build() {
		// build rewrites scope: each end comes from minMax when its flag is true, else from scope.
		// With minMax 1..100, scope 99..101 and maxUsed(false), the scope becomes 1..101. The
		// rewritten scope stays in the builder for any later build.
		if (this.scope == null) this.scope = this.minMax;
		final float hi = this.maxIsUsed ? this.minMax.getMaximumFloat() : this.scope.getMaximumFloat();
		final float low = this.minIsUsed ? this.minMax.getMinimumFloat() : this.scope.getMinimumFloat();
		this.scope = new FloatRange(low, hi);
		return new LinearAxisModel(this);
	}
}
