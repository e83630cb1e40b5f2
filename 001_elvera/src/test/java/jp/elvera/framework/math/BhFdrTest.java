package jp.elvera.framework.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class BhFdrTest {

	@Test
	void qValuesAreTheRunningMinimumOfPTimesMOverRankAndNaNStaysOut() {
		// m = 4 p-values; by rank: 0.01 * 4/1 = 0.04, 0.03 * 4/2 = 0.06, 0.04 * 4/3 = 0.0533,
		// 0.5 * 4/4 = 0.5; the minimum from the top down gives 0.04, 0.0533, 0.0533, 0.5
		float[] q = new BhFdr(new float[] { 0.01f, 0.04f, 0.03f, Float.NaN, 0.5f }).getQValue();
		assertArrayEquals(new float[] { 0.04f, 0.16f / 3, 0.16f / 3, Float.NaN, 0.5f }, q, 1e-6f);
	}
}
