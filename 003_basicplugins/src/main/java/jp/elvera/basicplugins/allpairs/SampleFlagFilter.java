/*
 * Tests a sample and measurement pair against a named sample flag. It looks up the flag by name in
 * the flag map, reads that flag's data for the pair as a string, and applies a comparison fixed at
 * construction.
 */
package jp.elvera.basicplugins.allpairs;

import java.text.MessageFormat;
import java.util.function.Function;

import jp.elvera.framework.filter.Sign;
import jp.elvera.framework.model.IMeasurement;
import jp.elvera.framework.model.ISample;
import jp.elvera.framework.model.ISampleFlag;
import jp.elvera.framework.model.ISampleFlagMap;

import org.apache.commons.lang.StringUtils;

class SampleFlagFilter implements SampleMeasurementPredicate {
	
	private final ISampleFlagMap flagMap;
	private final String flagName;
	private final Sign sign;
	private final String expectedValue;
	private final Function<String,Boolean> predicate;
	
	SampleFlagFilter(ISampleFlagMap flagMap, String flagName, Sign sign, String expectedValue) {
		this.flagMap = flagMap;
		this.flagName = flagName;
		this.sign = sign;
		this.expectedValue = expectedValue;
		// The sign becomes a comparison once, here. EQUAL and NOT_EQUAL use StringUtils.equals,
		// which tolerates nulls, so a null flag value equals a null expected value. Any other sign
		// rejects every pair.
		this.predicate = switch(sign) {
			case EQUAL -> s -> StringUtils.equals(s, expectedValue);
			case NOT_EQUAL -> s -> !StringUtils.equals(s, expectedValue);
			default -> s -> false;
		};
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean test(ISample sample, IMeasurement measurement) {
		return this.predicate.apply(
			(String)((ISampleFlag)this.flagMap.get(this.flagName)).getFlagData(sample.getID(), measurement.getID())
		);
	}
	
	@Override
	public String toString() {
		// Renders the flag name in brackets, followed by the sign and the expected value.
		return MessageFormat.format("[{0}] {1} {2}", this.flagName, this.sign, this.expectedValue);
	}

}
