/*
 * Keeps measurements whose log2 fold change, as stored by FoldChangeMapper, passes a threshold
 * given as a plain ratio in the chosen direction.
 */
package jp.elvera.basicplugins.allpairs;

import java.util.function.Function;

import jp.elvera.framework.math.SubioMath;
import jp.elvera.framework.model.IMeasurement;

/**
 * Fold Changeフィルタです。<br>
 *
 */
class FoldChangeFilter implements MeasurementPredicate {

	private final float log2Threshold;
	private final Direction direction;
	private final Function predicate;

	FoldChangeFilter(float threshold, Direction direction) {
		// Threshold 2 becomes 1: UP keeps values above 1, DOWN keeps values at or below -1,
		// UP_AND_DOWN keeps either, and a NaN fold change fails all of them.
		this.log2Threshold = SubioMath.log2(threshold);
		this.direction = direction;
		switch (direction) {
			case UP:
				predicate = (fc) -> {
					return log2Threshold < (float) fc;
				};
				break;
			case DOWN:
				predicate = (fc) -> {
					return (float) fc <= -log2Threshold;
				};
				break;
			case UP_AND_DOWN:
				predicate = (fc) -> {
					return log2Threshold < (float) fc || (float) fc <= -log2Threshold;
				};
				break;
			default:
				predicate = (fc) -> {
					return false;
				};
				break;
		}
	}

	@Override
	public boolean test(IMeasurement meas) {
		return (boolean) predicate.apply(meas.get(FoldChangeMapper.FOLD_CHANGE));
	}
}
