/*
 * Each assertion builds a fresh filter and passes one value to isPassed, so the cases share no
 * state; each value sits just inside a threshold, exactly on it, or is NaN.
 */
package jp.elvera.framework.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The column filters: bounds are exclusive, and NaN passes only Less, Not Equal, Out of Range and
 * an Equal to NaN.
 */
class ValueFilterTest {

	@Test
	void boundsAreExclusiveAndNaNFollowsEachFilter() {
		assertTrue(new GreaterFilter(1).isPassed(1.5f));
		assertFalse(new GreaterFilter(1).isPassed(1));
		assertFalse(new GreaterFilter(1).isPassed(Float.NaN));

		assertTrue(new LessFilter(1).isPassed(0.5f));
		assertFalse(new LessFilter(1).isPassed(1));
		// Every Java comparison with NaN yields false, so NaN passing LessFilter and
		// NotEqualFilter is behaviour a bare < or != test alone would not give.
		assertTrue(new LessFilter(1).isPassed(Float.NaN));

		assertTrue(new EqualFilter(2).isPassed(2));
		assertFalse(new EqualFilter(2).isPassed(Float.NaN));
		// An EqualFilter built on NaN matches NaN, though NaN == NaN is false in Java.
		assertTrue(new EqualFilter(Float.NaN).isPassed(Float.NaN));
		assertTrue(new NotEqualFilter(2).isPassed(Float.NaN));
		assertFalse(new NotEqualFilter(2).isPassed(2));

		assertTrue(new InRangeFilter(-1, 1).isPassed(0));
		// Both ends are excluded from InRangeFilter(-1, 1), and the lower end -1 is likewise not
		// out of range.
		assertFalse(new InRangeFilter(-1, 1).isPassed(1));
		assertFalse(new InRangeFilter(-1, 1).isPassed(Float.NaN));
		assertTrue(new OutOfRangeFilter(-1, 1).isPassed(2));
		assertFalse(new OutOfRangeFilter(-1, 1).isPassed(-1));
		assertTrue(new OutOfRangeFilter(-1, 1).isPassed(Float.NaN));
	}
}
