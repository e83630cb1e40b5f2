/*
 * Adapts the framework's t-test wrapper to TestStrategy, returning its Welch's t-test result,
 * which does not assume equal variances.
 */
package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.math.TTestWrapper;

final class WelchTStrategy implements TestStrategy {
	
	private final TTestWrapper welchTTest;
	
	WelchTStrategy() {
		this.welchTTest = new TTestWrapper();
	}
	
	@Override
	public float test(Float[] arr1, Float[] arr2) {
		return this.welchTTest.welchTTest(arr1, arr2);
	}

}
