/*
 * Checks that SubioVersion compares by its three numbers only, with the stability label ignored
 * and null ranked lower, and that its text form parses and prints back the same.
 */
package jp.elvera.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SubioVersionTest {

	@Test
	void ordersVersionsByNumbersAndParsesTheirText() {
		SubioVersion stored = SubioVersion.fromString("1.6.2000 beta");
		assertEquals(SubioVersion.Stability.BETA, stored.getStability());
		// The third part decides here: 2558 is above 2000, and both share 1.6.
		assertTrue(new SubioVersion(1, 6, 2558, SubioVersion.Stability.STABLE).compareTo(stored) > 0);
		assertTrue(new SubioVersion(1, 5, 9, SubioVersion.Stability.STABLE).compareTo(stored) < 0);
		// ALPHA against BETA with equal numbers gives 0, so stability plays no part in the order.
		assertEquals(0, new SubioVersion(1, 6, 2000, SubioVersion.Stability.ALPHA).compareTo(stored));
		assertEquals(1, stored.compareTo(null));
		assertEquals("1.6.2000 beta", stored.toString());
		// Text such as "version 1" is expected to give null, not an exception.
		assertNull(SubioVersion.fromString("version 1"));
		// a zero part, as in a published "2.0.1", is read back too
		assertEquals(0, new SubioVersion(2, 0, 1, SubioVersion.Stability.STABLE).compareTo(SubioVersion.fromString("2.0.1")));
	}
}
