/*
 * Scans every float array among a map's values once, in the constructor, and keeps the minimum and
 * maximum as a FloatRange along with the smallest strictly positive value. NaN entries are
 * skipped.
 */
package jp.elvera.plugins.findmirnatargets;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.math.FloatRange;

class RangeStatistics {

	final FindMiRNATargetsDetailsModel model;

	private FloatRange range;

	private float minPositiveValue;

	/** 引数のデータマップ中の値をもとにRangeを生成します。 */
	RangeStatistics(FindMiRNATargetsDetailsModel model, Map dataMap) {
		this.model = model;

		computeRange(dataMap);
	}

	private void computeRange(Map dataMap) {
		float max = -Float.MAX_VALUE;
		float min = Float.MAX_VALUE;
		minPositiveValue = Float.MAX_VALUE;

		Iterator nameItr = dataMap.values().iterator();
		while(nameItr.hasNext()) {
			// Each map value is cast to float[], so any other value type throws a
			// ClassCastException.
			for (float value : (float[]) nameItr.next()) {
				if (Float.isNaN(value)) {
					continue;
				}
				max = Math.max(max, value);
				min = Math.min(min, value);
				if (value > 0f) {
					minPositiveValue = Math.min(minPositiveValue, value);
				}
			}
		}
		range = new FloatRange(min, max);
		// With no positive values, 0.1 is used instead; for example, arrays {-2, 0, NaN} give the
		// range -2 to 0 and a minimum positive value of 0.1.
		if (minPositiveValue == Float.MAX_VALUE) {
			minPositiveValue = 0.1f;
		}
	}

	public FloatRange getRange() {
		return range;
	}

	public float getMinPositiveValue() {
		return minPositiveValue;
	}
}
