package jp.elvera.framework.model;

import jp.elvera.framework.Builder;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.FloatRange;
import org.apache.commons.lang.math.Range;

/**
 * {@link LogAxisModel}を作成するビルダー。
 */
public class LogAxisModel$Builder implements Builder {

    Range minMax;
    Range scope;
    /**
     * Both flags default to false, unlike the linear builder. By default both scope ends therefore
     * come from scope, or from minMax when no scope is set.
     */
    boolean maxIsUsed;
    boolean minIsUsed;
    boolean minorTicksEnabled = true;
    float majorTicksInterval = Float.NaN;
    float minorTicksInterval = Float.NaN;

    public LogAxisModel$Builder(final Range minMax) {
	Validate.notNull(minMax, "minMax is null");
	this.minMax = minMax;
    }

    public LogAxisModel$Builder(final LogAxisModel original) {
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
    public LogAxisModel$Builder scope(final Range range) {
	// Null is accepted and makes build use minMax.
	this.scope = range;
	return this;
    }

    /**
     * trueの場合はminMaxの最大値を、falseの場合はscopeの最大値を使う。
     * 
     * @param bool
     * @return
     */
    public LogAxisModel$Builder maxUsed(final boolean bool) {
	this.maxIsUsed = bool;
	return this;
    }

    /**
     * trueの場合はminMaxの最小値を、falseの場合はscopeの最小値を使う。
     * 
     * @param bool
     * @return
     */
    public LogAxisModel$Builder minUsed(final boolean bool) {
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
    public LogAxisModel$Builder minorTicksEnabled(final boolean bool) {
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
    public LogAxisModel$Builder majorTicksInterval(final float interval) {
	// NaN leaves the interval unset, so the model uses 10.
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
    public LogAxisModel$Builder minorTicksInterval(final float interval) {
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
	// Each scope end comes from minMax when its flag is true, else from scope. The rewritten scope
	// stays in the builder.
	final float hi = this.maxIsUsed ? this.minMax.getMaximumFloat() : this.scope.getMaximumFloat();
	final float low = this.minIsUsed ? this.minMax.getMinimumFloat() : this.scope.getMinimumFloat();
	this.scope = new FloatRange(low, hi);
	return new LogAxisModel(this);
    }
}
