package com.solnoto.math;

/**
 * View frustum as six planes (left, right, bottom, top, near, far), each (a, b, c, d) holding the
 * points with a*x + b*y + c*z + d >= 0.
 */
public class FrustumCullingMath {

    /**
     * All zero until planes are set, and an all-zero plane rejects nothing, so every box is
     * visible.
     */
    private final float[][] planes = new float[6][4];

    /**
     * Extracts the planes from a column-major view-projection matrix, where row r, column c is at
     * m[c * 4 + r].
     */
    public void updateFromMatrix(float[] m) {
        for (int i = 0; i < 3; i++) {
            for (int c = 0; c < 4; c++) {
                float w = m[c * 4 + 3];
                float row = m[c * 4 + i];
                planes[i * 2][c] = w + row;
                planes[i * 2 + 1][c] = w - row;
            }
        }
    }

    /**
     * Copies six planes of four coefficients, as IVersionAdapter.extractFrustumPlanes returns them.
     */
    public void setPlanes(float[][] newPlanes) {
        for (int i = 0; i < 6; i++) {
            System.arraycopy(newPlanes[i], 0, planes[i], 0, 4);
        }
    }

    /**
     * A box is outside only when, for some plane, even its corner farthest along the plane normal
     * lies behind it.
     */
    public boolean isBoxInFrustum(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        for (float[] p : planes) {
            double x = p[0] >= 0 ? maxX : minX;
            double y = p[1] >= 0 ? maxY : minY;
            double z = p[2] >= 0 ? maxZ : minZ;
            if (p[0] * x + p[1] * y + p[2] * z + p[3] < 0) {
                return false;
            }
        }
        return true;
    }
}
