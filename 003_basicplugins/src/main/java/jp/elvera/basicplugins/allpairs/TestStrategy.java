/*
 * Contract for a two-sample test that returns one float result for two arrays of values.
 */
package jp.elvera.basicplugins.allpairs;

interface TestStrategy {

	public float test(Float[] arr1, Float[] arr2);
	
}
