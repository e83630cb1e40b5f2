/*
 * Turns the exclusive membership counts of up to three sets into circles, then centres and scales
 * them into the unit square. Each circle's area is proportional to its set's size, and as far as
 * the search allows, so are the pairwise and triple overlaps. layout uses inclusiveCount for areas
 * and overlap targets, and distanceForArea (a bisection over pairArea) for pair spacing. For three
 * non-empty sets it also runs the simplex minimize on loss, which compares pairArea and tripleArea
 * with the targets, from several seeds. No state is kept between calls, and an interrupted calling
 * thread aborts the work with CancellationException.
 */
package jp.elvera.ui.analysis.windows;

import java.util.Arrays;
import java.util.concurrent.CancellationException;

/**
 * Computes proportional circular-set layouts from exclusive region counts.
 */
final class VennLayoutEngine {
    /**
     * One full turn in radians, used as the end of each circle's angle range and as the modulus in
     * positiveAngle.
     */
    private static final double TAU = Math.PI * 2.0;

    /**
     * Immutable circle; the constructor rejects NaN or infinite values and negative radii, while
     * radius 0 is allowed and marks an empty set.
     */
    static final class Circle {
        final double x;
        final double y;
        final double radius;

        Circle(double x, double y, double radius) {
            if (!Double.isFinite(x) || !Double.isFinite(y)
                    || !Double.isFinite(radius) || radius < 0.0) {
                throw new IllegalArgumentException("Invalid circle");
            }
            this.x = x;
            this.y = y;
            this.radius = radius;
        }
    }

    /**
     * Lays out circles whose areas follow the member Measurement count of each list.
     *
     * @param setCount the number of Measurement Lists, 0 through 3
     * @param exclusiveCounts zero-based exclusive region counts
     * @return one normalized circle for each input list in bit order
     */
    Circle[] layout(int setCount, int[] exclusiveCounts) {
        // Bad input fails with IllegalArgumentException before any work, and an already
        // interrupted thread fails with CancellationException.
        validate(setCount, exclusiveCounts);
        throwIfInterrupted();
        if (setCount == 0) {
            return new Circle[0];
        }

        final double[] areas = new double[setCount];
        double largest = 0;
        int nonEmpty = 0;
        for (int i = 0; i < setCount; i++) {
            // Single-bit inclusive counts are list sizes: with two sets and counts {0,4,2,3}, set
            // 0 gets counts[1]+counts[3]=7 and set 1 gets 2+3=5.
            areas[i] = inclusiveCount(1 << i, exclusiveCounts);
            largest = Math.max(largest, areas[i]);
            if (areas[i] > 0) {
                nonEmpty++;
            }
        }

        final Circle[] circles = new Circle[setCount];
        // With every list empty, largest stays 0 and dividing by it would give NaN radii, so all
        // circles become zero-radius points at the centre.
        if (nonEmpty == 0) {
            Arrays.fill(circles, new Circle(0.5, 0.5, 0.0));
            return circles;
        }

        final double[] radii = new double[setCount];
        for (int i = 0; i < setCount; i++) {
            // Dividing by largest gives the biggest set area 1, radius 1/√π ≈ 0.564; in the
            // example, areas 7 and 5 give radii 0.564 and √(5/7/π) ≈ 0.477. Overlap targets below
            // use the same divisor, so they share these units.
            radii[i] = Math.sqrt(areas[i] / largest / Math.PI);
        }

        // A radius is positive exactly when its area is, so this fills all nonEmpty slots with the
        // visible set indices in ascending order.
        final int[] visibleIndices = new int[nonEmpty];
        int visibleIndex = 0;
        for (int i = 0; i < setCount; i++) {
            if (radii[i] > 0) {
                visibleIndices[visibleIndex++] = i;
            }
        }

        if (nonEmpty == 1) {
            // Only one set has members, so every circle is concentric at the origin; the
            // zero-radius ones are moved to the centre by fit anyway.
            for (int i = 0; i < setCount; i++) {
                circles[i] = new Circle(0.0, 0.0, radii[i]);
            }
        } else if (nonEmpty == 2) {
            // The first visible set stays at the origin and the second moves along the x axis
            // until their lens matches the shared count. An empty third set stays a zero-radius
            // point.
            final int i = visibleIndices[0];
            final int j = visibleIndices[1];
            final int mask = (1 << i) | (1 << j);
            final double distance = distanceForArea(radii[i], radii[j],
                    inclusiveCount(mask, exclusiveCounts) / largest);
            for (int set = 0; set < setCount; set++) {
                circles[set] = new Circle(set == j ? distance : 0.0, 0.0, radii[set]);
            }
        } else {
            // This branch means all three sets are non-empty, so setCount is 3. Masks 3, 5 and 6
            // are the pairs {0,1}, {0,2} and {1,2}, and their inclusive counts include triple
            // members, as a full lens area does. Mask 7 is already the triple region.
            final double abTarget = inclusiveCount(3, exclusiveCounts) / largest;
            final double acTarget = inclusiveCount(5, exclusiveCounts) / largest;
            final double bcTarget = inclusiveCount(6, exclusiveCounts) / largest;
            final double tripleTarget = exclusiveCounts[7] / largest;

            final double ab = distanceForArea(radii[0], radii[1], abTarget);
            final double ac = distanceForArea(radii[0], radii[2], acTarget);
            final double bc = distanceForArea(radii[1], radii[2], bcTarget);
            // With A at the origin and B at (ab,0), the law of cosines gives C's x from the three
            // pair distances, using ac when ab is nearly zero. The clamp keeps the square root
            // below real when the distances cannot form a triangle. Here bx names C's x, whereas
            // in loss it is B's x.
            double bx = ab > 1.0e-14
                    ? (ab * ab + ac * ac - bc * bc) / (2.0 * ab) : ac;
            bx = Math.max(-ac, Math.min(ac, bx));
            final double by = Math.sqrt(Math.max(0.0, ac * ac - bx * bx));

            // Each seed is (B's x, C's x, C's y). The seeds are the exact triangle, the same
            // lifted at least 0.05 off the axis, C at 60° and distance ac, two fixed starts, and
            // the 60° start mirrored. Several starts help because the simplex can stall in a local
            // minimum.
            final double[][] seeds = {
                    {ab, bx, by},
                    {ab, bx, Math.max(0.05, by)},
                    {ab, ac * 0.5, ac * Math.sqrt(3.0) / 2.0},
                    {0.5, 0.25, 0.433},
                    {0.15, -0.15, 0.15},
                    {ab, -ac * 0.5, ac * Math.sqrt(3.0) / 2.0}
            };
            final double[] targets = {abTarget, acTarget, bcTarget, tripleTarget};
            double[] best = seeds[0];
            double bestLoss = Double.POSITIVE_INFINITY;
            for (final double[] seed : seeds) {
                final double[] candidate = minimize(seed, radii, targets);
                final double candidateLoss = loss(candidate, radii, targets);
                if (candidateLoss < bestLoss) {
                    best = candidate;
                    bestLoss = candidateLoss;
                }
                // Remaining seeds are skipped once a layout matches all four targets to negligible
                // error.
                if (bestLoss < 1.0e-24) {
                    break;
                }
            }
            circles[0] = new Circle(0.0, 0.0, radii[0]);
            // Absolute values mirror the result exactly as loss does, so the drawn positions are
            // the ones that were scored.
            circles[1] = new Circle(Math.abs(best[0]), 0.0, radii[1]);
            circles[2] = new Circle(best[1], Math.abs(best[2]), radii[2]);
        }
        return fit(circles);
    }

    /**
     * Calculates the inclusive count represented by a set mask.
     */
    static long inclusiveCount(int setMask, int[] exclusiveCounts) {
        // n & (n−1) is zero only for powers of two, so lengths 1, 2, 4 and 8 pass, and the mask
        // must index the array. Negative entries are caught inside the loop below.
        if (exclusiveCounts == null || exclusiveCounts.length < 1 || exclusiveCounts.length > 8
                || (exclusiveCounts.length & (exclusiveCounts.length - 1)) != 0
                || setMask < 0 || setMask >= exclusiveCounts.length) {
            throw new IllegalArgumentException("Invalid membership counts or mask");
        }
        // A long total cannot overflow when adding up to eight int counts.
        long total = 0;
        for (int mask = 0; mask < exclusiveCounts.length; mask++) {
            if (exclusiveCounts[mask] < 0) {
                throw new IllegalArgumentException("Negative count");
            }
            // Adds every region whose mask contains all bits of setMask: with length 8, setMask 3
            // sums masks 3 and 7. setMask 0 sums every entry, including counts[0].
            if ((mask & setMask) == setMask) {
                total += exclusiveCounts[mask];
            }
        }
        return total;
    }

    /**
     * Provides fixed, equally sized positions for up to three sets.
     */
    static Circle[] fixed(int setCount) {
        // These positions ignore the data and are already in the unit-square coordinates that fit
        // produces; for two sets the centres are 0.28 apart with radius 0.32, so they overlap.
        if (setCount < 0 || setCount > 3) {
            throw new IllegalArgumentException("Invalid set count");
        }
        throwIfInterrupted();
        switch (setCount) {
            case 0: return new Circle[0];
            case 1: return new Circle[] {new Circle(0.5, 0.5, 0.4)};
            case 2: return new Circle[] {
                    new Circle(0.36, 0.5, 0.32), new Circle(0.64, 0.5, 0.32)};
            default: return new Circle[] {
                    new Circle(0.35, 0.37, 0.30), new Circle(0.65, 0.37, 0.30),
                    new Circle(0.5, 0.63, 0.30)
            };
        }
    }

    private static void validate(int setCount, int[] exclusiveCounts) {
        // Requiring exactly 2^setCount entries keeps every array index equal to a membership
        // bitmask.
        if (setCount < 0 || setCount > 3 || exclusiveCounts == null
                || exclusiveCounts.length != 1 << setCount) {
            throw new IllegalArgumentException("Invalid membership counts");
        }
        for (int count : exclusiveCounts) {
            if (count < 0) {
                throw new IllegalArgumentException("Negative count");
            }
        }
    }

    private static void throwIfInterrupted() {
        // isInterrupted leaves the flag set, so later checks and the caller still see the
        // interruption.
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Circle layout interrupted");
        }
    }

    /**
     * Zero-radius circles are left out of the bounding box, so they cannot stretch it.
     */
    private static Circle[] fit(Circle[] circles) {
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (final Circle circle : circles) {
            if (circle.radius > 0) {
                minX = Math.min(minX, circle.x - circle.radius);
                maxX = Math.max(maxX, circle.x + circle.radius);
                minY = Math.min(minY, circle.y - circle.radius);
                maxY = Math.max(maxY, circle.y + circle.radius);
            }
        }
        // The larger side of the box is scaled to 0.98, and the box centre is moved to (0.5,0.5).
        // A lone circle of radius r has a 2r box, so it ends with radius 0.49 and a 0.01 margin on
        // each side.
        final double scale = 0.98 / Math.max(maxX - minX, maxY - minY);
        final double centerX = (minX + maxX) / 2.0;
        final double centerY = (minY + maxY) / 2.0;
        final Circle[] normalized = new Circle[circles.length];
        for (int i = 0; i < circles.length; i++) {
            final Circle circle = circles[i];
            normalized[i] = circle.radius == 0.0
                    ? new Circle(0.5, 0.5, 0.0)
                    : new Circle(0.5 + (circle.x - centerX) * scale,
                    0.5 + (circle.y - centerY) * scale, circle.radius * scale);
        }
        return normalized;
    }

    private static double distanceForArea(double radiusA, double radiusB, double targetArea) {
        // The overlap runs from the smaller circle's full area at distance |rA−rB| (nested) down
        // to zero at rA+rB (touching), so the answer lies between these bounds.
        double low = Math.abs(radiusA - radiusB);
        double high = radiusA + radiusB;
        if (targetArea <= 0.0) {
            // With no shared members, the circles are set 4% beyond touching so a visible gap
            // remains.
            return high * 1.04;
        }
        if (targetArea >= Math.PI * Math.min(radiusA * radiusA, radiusB * radiusB)) {
            // When the target reaches the smaller circle's whole area, that circle is nested just
            // inside the other. Equal radii give distance 0, so the circles coincide.
            return low * 0.98;
        }
        for (int iteration = 0; iteration < 64; iteration++) {
            final double middle = (low + high) / 2.0;
            // Overlap shrinks as distance grows, so too much overlap moves the lower bound up.
            // Sixty-four halvings narrow the interval below double precision.
            if (pairArea(radiusA, radiusB, middle) > targetArea) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return (low + high) / 2.0;
    }

    /**
     * Returns the area of the lens shared by two circles whose centres are the given distance
     * apart.
     */
    private static double pairArea(double radiusA, double radiusB, double distance) {
        if (distance >= radiusA + radiusB) {
            return 0.0;
        }
        if (distance <= Math.abs(radiusA - radiusB)) {
            return Math.PI * Math.min(radiusA * radiusA, radiusB * radiusB);
        }
        // alpha and beta are the half-angles each centre subtends to the chord between the
        // crossing points, from the law of cosines; the clamp keeps rounding from pushing acos
        // outside [−1,1].
        final double alpha = Math.acos(Math.max(-1.0, Math.min(1.0,
                (distance * distance + radiusA * radiusA - radiusB * radiusB)
                        / (2.0 * distance * radiusA))));
        final double beta = Math.acos(Math.max(-1.0, Math.min(1.0,
                (distance * distance + radiusB * radiusB - radiusA * radiusA)
                        / (2.0 * distance * radiusB))));
        // By Heron's formula this product is 16 times the squared area of the triangle with sides
        // d, rA and rB. Half its square root is therefore the kite between both centres and both
        // crossing points, which is subtracted from the two sectors.
        final double triangle = (-distance + radiusA + radiusB)
                * (distance + radiusA - radiusB)
                * (distance - radiusA + radiusB)
                * (distance + radiusA + radiusB);
        return Math.max(0.0, radiusA * radiusA * alpha
                + radiusB * radiusB * beta - 0.5 * Math.sqrt(Math.max(0.0, triangle)));
    }

    /**
     * Finds the area inside all three circles with Green's theorem: each arc of a circle that lies
     * inside both others adds ½∮(x dy − y dx).
     */
    private static double tripleArea(Circle[] circles) {
        double area = 0.0;
        for (int i = 0; i < 3; i++) {
            final Circle circle = circles[i];
            boolean repeated = false;
            for (int previous = 0; previous < i; previous++) {
                final Circle other = circles[previous];
                // A circle identical to an earlier one is skipped, so a shared boundary is not
                // traced twice.
                if (circle.x == other.x && circle.y == other.y
                        && circle.radius == other.radius) {
                    repeated = true;
                }
            }
            if (repeated) {
                continue;
            }
            // Two bounds plus at most two crossings with each of the two other circles fill at
            // most six slots.
            final double[] angles = new double[6];
            int count = 0;
            angles[count++] = 0.0;
            angles[count++] = TAU;
            for (int j = 0; j < 3; j++) {
                if (j == i) {
                    continue;
                }
                final Circle other = circles[j];
                final double dx = other.x - circle.x;
                final double dy = other.y - circle.y;
                final double distance = Math.hypot(dx, dy);
                // Crossing angles are added only when the boundaries actually cross; nested or
                // separate circles split no arcs.
                if (distance > Math.abs(circle.radius - other.radius)
                        && distance < circle.radius + other.radius) {
                    final double center = Math.atan2(dy, dx);
                    final double offset = Math.acos(Math.max(-1.0, Math.min(1.0,
                            (distance * distance + circle.radius * circle.radius
                                    - other.radius * other.radius)
                                    / (2.0 * distance * circle.radius))));
                    angles[count++] = positiveAngle(center - offset);
                    angles[count++] = positiveAngle(center + offset);
                }
            }
            Arrays.sort(angles, 0, count);
            for (int angle = 1; angle < count; angle++) {
                final double start = angles[angle - 1];
                final double end = angles[angle];
                // The arc's midpoint decides whether the whole arc bounds the triple region, since
                // the arc cannot cross another circle between sorted crossing angles. The 1e-14
                // tolerance below keeps points on a boundary inside.
                final double middle = (start + end) / 2.0;
                final double probeX = circle.x + circle.radius * Math.cos(middle);
                final double probeY = circle.y + circle.radius * Math.sin(middle);
                boolean insideOthers = true;
                for (int j = 0; j < 3; j++) {
                    if (j != i) {
                        final Circle other = circles[j];
                        insideOthers &= Math.hypot(probeX - other.x, probeY - other.y)
                                <= other.radius + 1.0e-14;
                    }
                }
                if (insideOthers) {
                    // For x = cx + r cos t and y = cy + r sin t, the integral of x dy − y dx over
                    // [s,e] is r²(e−s) + r·cx(sin e − sin s) + r·cy(cos s − cos e), halved here.
                    area += 0.5 * (circle.radius * circle.radius * (end - start)
                            + circle.radius * circle.x
                            * (Math.sin(end) - Math.sin(start))
                            + circle.radius * circle.y
                            * (Math.cos(start) - Math.cos(end)));
                }
            }
        }
        return Math.max(0.0, area);
    }

    private static double positiveAngle(double angle) {
        // Java's % keeps the dividend's sign, so adding TAU and reducing again maps −0.5 to
        // TAU−0.5 and leaves 1.0 as 1.0.
        return ((angle % TAU) + TAU) % TAU;
    }

    /**
     * Scores parameters (B's x, C's x, C's y), with A fixed at the origin, by the sum of squared
     * errors of the three pair overlaps and the triple overlap. It checks for interruption on
     * every call, so the search can be cancelled.
     */
    private static double loss(double[] parameters, double[] radii, double[] targets) {
        throwIfInterrupted();
        // Absolute values fold mirror images together, putting B on the non-negative x axis and C
        // in the upper half-plane.
        final double bx = Math.abs(parameters[0]);
        final double cx = parameters[1];
        final double cy = Math.abs(parameters[2]);
        final double[] actual = {
                pairArea(radii[0], radii[1], bx),
                pairArea(radii[0], radii[2], Math.hypot(cx, cy)),
                pairArea(radii[1], radii[2], Math.hypot(cx - bx, cy)),
                tripleArea(new Circle[] {
                        new Circle(0.0, 0.0, radii[0]),
                        new Circle(bx, 0.0, radii[1]),
                        new Circle(cx, cy, radii[2])})
        };
        double error = 0.0;
        for (int i = 0; i < actual.length; i++) {
            error += (actual[i] - targets[i]) * (actual[i] - targets[i]);
        }
        return error;
    }

    /**
     * Nelder–Mead search over the three parameters, using a simplex of four vertices and at most
     * 500 iterations.
     */
    private static double[] minimize(double[] seed, double[] radii, double[] targets) {
        final double[][] vertices = new double[4][3];
        final double[] values = new double[4];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = seed.clone();
            if (i > 0) {
                // The starting simplex is the seed plus three copies, each moved 0.07 along one
                // parameter.
                vertices[i][i - 1] += 0.07;
            }
            values[i] = loss(vertices[i], radii, targets);
        }
        for (int iteration = 0; iteration < 500; iteration++) {
            // Exchange sort by loss, so vertices[0] is the best point and vertices[3] the worst.
            for (int i = 0; i < 3; i++) {
                for (int j = i + 1; j < 4; j++) {
                    if (values[j] < values[i]) {
                        final double value = values[i];
                        values[i] = values[j];
                        values[j] = value;
                        final double[] vertex = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = vertex;
                    }
                }
            }
            double spread = 0.0;
            for (int i = 1; i < vertices.length; i++) {
                for (int j = 0; j < 3; j++) {
                    spread = Math.max(spread,
                            Math.abs(vertices[i][j] - vertices[0][j]));
                }
            }
            // Stops when every vertex lies within 1e-10 of the best in each coordinate, or when
            // the best loss is negligible.
            if (spread < 1.0e-10 || values[0] < 1.0e-26) {
                break;
            }
            final double[] center = new double[3];
            for (int parameter = 0; parameter < 3; parameter++) {
                center[parameter] = (vertices[0][parameter]
                        + vertices[1][parameter] + vertices[2][parameter]) / 3.0;
            }
            final double[] reflected = step(center, vertices[3], 1.0);
            final double reflectedValue = loss(reflected, radii, targets);
            // A reflection beating the best point is tried twice as far out, and the better of the
            // two replaces the worst.
            if (reflectedValue < values[0]) {
                final double[] expanded = step(center, vertices[3], 2.0);
                final double expandedValue = loss(expanded, radii, targets);
                if (expandedValue < reflectedValue) {
                    vertices[3] = expanded;
                    values[3] = expandedValue;
                } else {
                    vertices[3] = reflected;
                    values[3] = reflectedValue;
                }
            } else if (reflectedValue < values[2]) {
                vertices[3] = reflected;
                values[3] = reflectedValue;
            } else {
                // When the reflection beats only the worst point, an outside contraction halfway
                // toward it is tried; otherwise an inside contraction between centroid and worst
                // point is tried. If contraction fails too, the whole simplex shrinks halfway
                // toward the best vertex.
                final boolean outside = reflectedValue < values[3];
                final double[] contracted = step(center, vertices[3],
                        outside ? 0.5 : -0.5);
                final double contractedValue = loss(contracted, radii, targets);
                if (contractedValue < (outside ? reflectedValue : values[3])) {
                    vertices[3] = contracted;
                    values[3] = contractedValue;
                } else {
                    for (int i = 1; i < vertices.length; i++) {
                        for (int j = 0; j < 3; j++) {
                            vertices[i][j] = (vertices[i][j] + vertices[0][j]) / 2.0;
                        }
                        values[i] = loss(vertices[i], radii, targets);
                    }
                }
            }
        }
        // The last step may have replaced vertices[3] after the sort, so the best vertex is
        // searched for again.
        int best = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] < values[best]) {
                best = i;
            }
        }
        return vertices[best];
    }

    private static double[] step(double[] center, double[] worst, double coefficient) {
        final double[] next = new double[3];
        for (int i = 0; i < 3; i++) {
            // Each parameter is clamped to [−3,3], far beyond the distances that unit-area circles
            // need, so no step can run away.
            next[i] = Math.max(-3.0, Math.min(3.0,
                    center[i] + coefficient * (center[i] - worst[i])));
        }
        return next;
    }
}
