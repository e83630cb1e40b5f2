/*
 * Adapts the framework's t-test wrapper to TestStrategy, returning its Student's t-test result for
 * the two arrays.
 */
package jp.elvera.basicplugins.allpairs;

import jp.elvera.framework.math.TTestWrapper;

final class StudentTStrategy implements TestStrategy {
	
	private final TTestWrapper tTest;
	
	StudentTStrategy() {
		this.tTest = new TTestWrapper();
	}
	
	@Override
	public float test(Float[] arr1, Float[] arr2) {
		return this.tTest.studentsTTest(arr1, arr2);
	}

}
