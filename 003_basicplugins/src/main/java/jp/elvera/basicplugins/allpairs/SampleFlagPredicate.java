/*
 * Tests one sample's flag value for a measurement with a comparison chosen by sign when the
 * predicate is built. The flag is looked up by name on every test call.
 */
package jp.elvera.basicplugins.allpairs;

import java.text.MessageFormat;
import java.util.function.Function;

import jp.elvera.framework.filter.Sign;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISampleFlagMap;

/**
 * サンプルフラグによる測定値フィルタです。<br>
 * 
 */
class SampleFlagPredicate implements SampleMeasurementPredicate {

	private final ISampleFlagMap flagMap;

	private final String flagName;

	private final Sign sign;

	private final float value;

	private final float upperBound;

	private final Function predicate;

	SampleFlagPredicate(ISampleFlagMap flagMap, String flagName,
			Sign sign, float value, float upperBound) {

		this.flagMap = flagMap;
		this.flagName = flagName;
		this.sign = sign;
		this.value = value;
		this.upperBound = upperBound;

		// NaN handling differs per sign: EQUAL with a NaN value matches only NaN flags, NOT_EQUAL
		// and OUT_OF_RANGE let NaN flags pass, LESS treats a NaN flag as less than any non-NaN
		// value, and GREATER and IN_RANGE reject NaN.
		switch (sign) {
			case EQUAL:
				predicate = (unused) -> {
					final float flag = (float) unused;
					return Float.isNaN(value) ? Float.isNaN(flag) : flag == value;
				};
				break;
			case NOT_EQUAL:
				predicate = (unused) -> {
					final float flag = (float) unused;
					return flag != value;
				};
				break;
			case LESS:
				predicate = (unused) -> {
					final float flag = (float) unused;
					return flag < value || !Float.isNaN(value) && Float.isNaN(flag);
				};
				break;
			case GREATER:
				predicate = (unused) -> {
					final float flag = (float) unused;
					return value < flag;
				};
				break;
			// Both bounds are inclusive: with value 1 and upperBound 3, flags 1 and 3 pass and 3.5
			// fails; OUT_OF_RANGE is the exact complement, NaN included.
			case IN_RANGE:
				predicate = (unused) -> {
					final float flag = (float) unused;
					return value <= flag && flag <= upperBound;
				};
				break;
			case OUT_OF_RANGE:
				predicate = (unused) -> {
					final float flag = (float) unused;
					return Float.isNaN(flag) || flag < value || flag > upperBound;
				};
				break;
			default:
				predicate = (unused) -> {
					return false;
				};
				break;
		}
	}

	@Override
	public boolean test(ISample sample, IMeasurement meas) {
		return (boolean) predicate.apply(((Float) ((ISampleFlag) flagMap.get(flagName))
				.getFlagData(sample.getID(), meas.getID())).floatValue());
	}

	@Override
	public String toString() {
		// Range signs show both bounds, e.g. "[name] in(1..3)"; the others show sign and value
		// only, since upperBound matters only for the range signs.
		switch (sign) {
			case IN_RANGE:
				return MessageFormat.format("[{0}] in({1}..{2})", flagName, value, upperBound);
			case OUT_OF_RANGE:
				return MessageFormat.format("[{0}] out({1}..{2})", flagName, value, upperBound);
			default:
				return MessageFormat.format("[{0}] {1} {2}", flagName, sign, value);
		}
	}
}
