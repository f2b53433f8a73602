package io.prinedex.proximiiolibrary;

/**
 * Plane geometry on coordinate pairs.
 */
final class ProximiioMath {

    /**
     * Static helpers only.
     */
    private ProximiioMath() {
    }

    /**
     * Returns the point of segment AB closest to P, as {x, y}.
     */
    static double[] closestPointOnLine(double px, double py, double ax, double ay, double bx, double by) {
        double dx = bx - ax;
        double dy = by - ay;
        double lengthSquared = dx * dx + dy * dy;
        // A and B are the same point, so A is the answer; this also avoids dividing by zero.
        if (lengthSquared == 0) {
            return new double[]{ax, ay};
        }

        // Projection of AP on AB as a fraction of AB. Clamping keeps the point on the segment:
        // A(0,0), B(2,0), P(3,1) gives t 1.5, clamped to 1, so the point is (2,0).
        double t = ((px - ax) * dx + (py - ay) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return new double[]{ax + t * dx, ay + t * dy};
    }

    /**
     * Returns the distance from P to segment AB.
     */
    static double distanceToLine(double px, double py, double ax, double ay, double bx, double by) {
        double[] closest = closestPointOnLine(px, py, ax, ay, bx, by);
        double dx = px - closest[0];
        double dy = py - closest[1];
        return Math.sqrt(dx * dx + dy * dy);
    }
}
