/*
 * Computes circles and clipped set areas for a Venn diagram of up to three sets from per-cell
 * counts, where counts[mask] holds the items lying in exactly the sets whose bits are in mask. For
 * three sets, layout tries special arrangements in a fixed order before falling back to fixed or
 * engine-fitted circles cut down by discardAbsentCells. Both layout and discardAbsentCells poll
 * the thread's interrupt flag, so interrupting the worker thread cancels the computation.
 */
package jp.elvera.ui.analysis.windows;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

/** Venn 図の各領域の件数から、円と集合領域の配置を求める。 */
final class VennDiagramGeometry {

/**
 * adjusted is false only when the generic path cut away no empty cell; every special-case
 * arrangement sets it to true.
 */
final static class Layout {
	final VennLayoutEngine.Circle[] circles;
	final Area[] sets;
	final boolean adjusted;
	Layout(VennLayoutEngine.Circle[] circles, Area[] sets, boolean adjusted) {
		this.circles = circles; this.sets = sets; this.adjusted = adjusted;
	}
}

static Layout layout(int n, int[] counts, boolean standard) {
	// counts holds one entry per cell, 2^n, so three sets need eight entries.
	if (n < 0 || n > 3 || counts == null || counts.length != (1 << n))
		throw new IllegalArgumentException("Invalid Venn counts");
	VennLayoutEngine.inclusiveCount(0, counts);
	checkInterrupted();
	if (n == 3) {
		// 他の2集合との2重の共通部分だけからなる集合があれば、それを外円にする。
		Layout layout = partitionedSet(counts);
		if (layout != null) return layout;
		// いずれかの集合の有無が他の2集合の所属だけで決まれば、そこから導く。
		for (int dependent = 2; dependent >= 0; dependent--) {
			layout = derive(counts, dependent, standard);
			if (layout != null) return layout;
		}
		// 他の2集合をすべて含む集合があれば、それを外円にする。
		layout = containingSet(counts, false);
		if (layout != null) return layout;
		// 他の2集合の共通部分に収まる集合があれば、その中に置く。
		layout = containedIntersection(counts);
		if (layout != null) return layout;
	}
	VennLayoutEngine.Circle[] circles = standard
			? VennLayoutEngine.fixed(n) : new VennLayoutEngine().layout(n, counts);
	Area[] sets = disks(circles);
	boolean adjusted = discardAbsentCells(sets, counts);
	return new Layout(circles, sets, adjusted);
}

/**
 * A set whose only occupied cells are its two pairwise intersections is
 * split by the other two sets; it is laid out as their container.
 */
private static Layout partitionedSet(int[] counts) {
	for (int partitioned = 0; partitioned < 3; partitioned++) {
		int left = partitioned == 0 ? 1 : 0;
		int right = 3 - partitioned - left;
		int leftOnly = (1 << partitioned) | (1 << left);
		int rightOnly = (1 << partitioned) | (1 << right);
		// For partitioned 0, left is 1 and right is 2, so the cells checked are masks 3 and 5. The
		// set qualifies only when both are non-empty and the other five cells are zero.
		if (counts[leftOnly] == 0 || counts[rightOnly] == 0) continue;
		boolean partitioned3 = true;
		for (int mask = 1; mask < 8; mask++)
			if (mask != leftOnly && mask != rightOnly && counts[mask] > 0)
				partitioned3 = false;
		if (!partitioned3) continue;
		// Only the partitioned set can pass containingSet's containment test here. forcePartition
		// skips the rule that the parent has items of its own, which this set lacks.
		return containingSet(counts, true);
	}
	return null;
}

/** 指定した1集合の有無が他の2集合の所属だけで決まれば、その2集合の領域から組み立てる。 */
private static Layout derive(int[] counts, int dependent, boolean standard) {
	int left = dependent == 0 ? 1 : 0;
	int right = 3 - left - dependent;
	int[] baseCounts = {-1, -1, -1, -1};
	long[] sums = new long[4];
	for (int mask = 1; mask < 8; ++mask) {
		if (counts[mask] == 0) continue;
		int leftPart = 0;
		if ((mask & (1 << left)) != 0) leftPart |= 1;
		if ((mask & (1 << right)) != 0) leftPart |= 2;
		boolean in = (mask & (1 << dependent)) != 0;
		// leftPart encodes the cell's membership in left as bit 0 and in right as bit 1, and each
		// code must map to one fixed answer for dependent. For dependent 2, a non-empty mask 7
		// gives code 3 with in true, and mask 1 gives code 1 with in false, so set 2 becomes the
		// intersection of sets 0 and 1. A non-empty cell lying only in dependent gives code 0 and
		// rejects the derivation.
		if (leftPart == 0 || (baseCounts[leftPart] >= 0 && baseCounts[leftPart] != (in ? 1 : 0)))
			return null;
		baseCounts[leftPart] = in ? 1 : 0;
		sums[leftPart] += counts[mask];
	}
	for (long sum : sums) if (sum > Integer.MAX_VALUE) return null;
	int[] nearly = Arrays.stream(sums).mapToInt(v -> (int) v).toArray();
	VennLayoutEngine.Circle[] leftCircles = standard
			? VennLayoutEngine.fixed(2) : new VennLayoutEngine().layout(2, nearly);
	Area[] fixedSets = disks(leftCircles);
	discardAbsentCells(fixedSets, nearly);
	Area dependentArea = new Area();
	for (int mask = 1; mask < 4; ++mask)
		if (baseCounts[mask] == 1) dependentArea.add(region(mask, fixedSets));
	Area[] finalSets = new Area[3];
	finalSets[left] = fixedSets[0];
	finalSets[right] = fixedSets[1];
	finalSets[dependent] = dependentArea;
	discardAbsentCells(finalSets, counts);
	VennLayoutEngine.Circle[] located = new VennLayoutEngine.Circle[3];
	located[left] = leftCircles[0];
	located[right] = leftCircles[1];
	Rectangle2D dependentBounds = dependentArea.getBounds2D();
	// The dependent circle is only the bounding circle of its area: it is centered on the bounds,
	// with a radius of half the longer side. An empty area gets a zero-radius circle at the center
	// of the unit square.
	located[dependent] = dependentArea.isEmpty() ? new VennLayoutEngine.Circle(0.5, 0.5, 0)
			: new VennLayoutEngine.Circle(dependentBounds.getCenterX(),
			dependentBounds.getCenterY(), Math.max(dependentBounds.getWidth(),
			dependentBounds.getHeight()) / 2.0);
	return new Layout(located, finalSets, true);
}

/** 3集合の絶対数に対し、他の2集合を完全に含む集合からふたつの子だけを再構成する。 */
private static Layout containingSet(int[] counts, boolean forcePartition) {
	for (int parent = 2; parent >= 0; parent--) {
		int parentBit = 1 << parent;
		if (!forcePartition && counts[parentBit] == 0) continue;
		boolean contains = true;
		for (int mask = 1; mask < 8; mask++) {
			if (counts[mask] > 0 && (mask & parentBit) == 0) {
				contains = false;
				break;
			}
		}
		if (!contains) continue;
		int left = parent == 0 ? 1 : 0;
		int right = 3 - left - parent;
		// 子2集合の件数は、親との共通部分から取る。
		int[] children = {
			0,
			counts[parentBit | (1 << left)],
			counts[parentBit | (1 << right)],
			counts[7]
		};
		VennLayoutEngine.Circle[] pair = new VennLayoutEngine().layout(2, children);
		VennLayoutEngine.Circle a = pair[0], b = pair[1];
		// With no triple overlap, the second child is moved beside the first, its center 1.25
		// times the radius sum away, which leaves a gap of a quarter of that sum.
		if (children[3] == 0 && a.radius > 0 && b.radius > 0)
			b = new VennLayoutEngine.Circle(a.x + (a.radius + b.radius) * 1.25, a.y, b.radius);
		double minimum = Math.min(a.x - a.radius, b.x - b.radius);
		double maximum = Math.max(a.x + a.radius, b.x + b.radius);
		double centerX = (minimum + maximum) / 2.0;
		// Only x positions are used, and both children go on the line y = 0.5. A half of zero or
		// NaN rejects this parent.
		double half = Math.max(Math.abs(a.x - centerX) + a.radius,
				Math.abs(b.x - centerX) + b.radius);
		if (!(half > 0)) continue;
		double enclosing = 0.46;
		// Scaling maps half to 0.8 of the parent radius 0.46. For a at 0.3 and b at 0.6, both with
		// radius 0.2, centerX is 0.45, half is 0.35 and the scale is 0.368 / 0.35, about 1.05.
		double containedScale = enclosing * 0.8 / half;
		VennLayoutEngine.Circle[] affine = new VennLayoutEngine.Circle[3];
		affine[parent] = new VennLayoutEngine.Circle(0.5, 0.5, enclosing);
		affine[left] = new VennLayoutEngine.Circle(
				0.5 + (a.x - centerX) * containedScale, 0.5, a.radius * containedScale);
		affine[right] = new VennLayoutEngine.Circle(
				0.5 + (b.x - centerX) * containedScale, 0.5, b.radius * containedScale);
		return new Layout(affine, disks(affine), true);
	}
	return null;
}

/** ある集合が他の2集合の共通部分にすべて含まれるとき、その共通部分の中に置く。 */
private static Layout containedIntersection(int[] counts) {
	if (counts[7] == 0) return null;
	for (int contained = 2; contained >= 0; contained--) {
		int containedBit = 1 << contained;
		if (VennLayoutEngine.inclusiveCount(containedBit, counts) != counts[7]) continue;
		int first = contained == 0 ? 1 : 0;
		int second = 3 - first - contained;
		int containers = (1 << first) | (1 << second);
		long synthetic = (long) counts[containers] + counts[7];
		if (synthetic > Integer.MAX_VALUE) continue;
		int[] pair = {0, counts[1 << first], counts[1 << second],
				(int) synthetic};
		VennLayoutEngine.Circle[] source =
				new VennLayoutEngine().layout(2, pair);
		VennLayoutEngine.Circle r1 = source[0], r2 = source[1];
		double distance = Math.hypot(r2.x - r1.x, r2.y - r1.y);
		// leftDepth is the distance from r1's center to the middle of the lens along the center
		// line, halfway between r2's near edge and r1's far edge. For radii 0.3 and 0.3 at
		// distance 0.4 it is 0.2, and radius comes out as 0.1, half the lens width.
		double leftDepth = Math.max(0, Math.min(distance,
				(distance + r1.radius - r2.radius) / 2.0));
		double x = r1.x + (distance == 0 ? 0 : (r2.x - r1.x) * leftDepth / distance);
		double y = r1.y + (distance == 0 ? 0 : (r2.y - r1.y) * leftDepth / distance);
		double radius = Math.min(r1.radius - leftDepth,
				r2.radius - (distance - leftDepth));
		// A non-positive radius means the fitted circles do not overlap, so this candidate is
		// skipped. Coincident centers give a leftDepth of 0 and the smaller circle's radius.
		if (radius <= 0) continue;
		VennLayoutEngine.Circle[] layout = new VennLayoutEngine.Circle[3];
		layout[first] = r1;
		layout[second] = r2;
		layout[contained] = new VennLayoutEngine.Circle(x, y, radius * 0.8);
		return new Layout(layout, disks(layout), true);
	}
	return null;
}

private static Area[] disks(VennLayoutEngine.Circle[] circles) {
	Area[] areas = new Area[circles.length];
	for (int i = 0; i < circles.length; ++i) {
		VennLayoutEngine.Circle c = circles[i];
		areas[i] = new Area(new Ellipse2D.Double(c.x - c.radius, c.y - c.radius,
				2 * c.radius, 2 * c.radius));
	}
	return areas;
}

private static boolean discardAbsentCells(Area[] sets, int[] counts) {
	Area absent = new Area();
	for (int mask = 1; mask < counts.length; mask++) {
		checkInterrupted();
		if (counts[mask] == 0) absent.add(region(mask, sets));
	}
	// Empty cells are unioned and cut from every set at once, so a zero-count region is blank in
	// the drawing. The result is true whenever some empty cell has geometry.
	if (absent.isEmpty()) return false;
	for (Area set : sets) set.subtract(absent);
	return true;
}

/** 指定集合の共通部分から、持たない集合をすべて除いた幾何領域を返す。 */
static Area region(int mask, Shape[] sets) {
	Area region = null;
	for (int set = 0; set < sets.length; ++set) {
		if ((mask & (1 << set)) == 0) continue;
		if (region == null) region = new Area(sets[set]);
		else region.intersect(new Area(sets[set]));
	}
	if (region == null) return new Area();
	for (int set = 0; set < sets.length; ++set)
		if ((mask & (1 << set)) == 0) region.subtract(new Area(sets[set]));
	return region;
}

private static void checkInterrupted() {
	// isInterrupted leaves the flag set, so later checks and the caller still see the
	// interruption.
	if (Thread.currentThread().isInterrupted())
		throw new CancellationException("Venn geometry canceled");
}
}
