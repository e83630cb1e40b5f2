/*
 * Adapts the framework's Mann-Whitney U test to TestStrategy and returns its result for the two
 * arrays unchanged.
 */
package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.math.MannWhitneyUTest;

final class MannWhitneyStrategy implements TestStrategy {

	private final MannWhitneyUTest mannWhitneyTest;
	
	MannWhitneyStrategy() {
		this.mannWhitneyTest = new MannWhitneyUTest();
	}
	
	@Override
	public float test(Float[] arr1, Float[] arr2) {
		return this.mannWhitneyTest.test(arr1, arr2);
	}
	
}
