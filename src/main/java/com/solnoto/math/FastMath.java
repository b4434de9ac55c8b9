package com.solnoto.math;

/**
 * Small allocation-free math helpers shared by the culling and scheduling code.
 */
public final class FastMath {

    private FastMath() {
    }

    /**
     * Squared length of the offset (dx, dy, dz), so distance checks need no square root.
     */
    public static double distanceSq3D(double dx, double dy, double dz) {
        return dx * dx + dy * dy + dz * dz;
    }
}
