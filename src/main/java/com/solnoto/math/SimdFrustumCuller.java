package com.solnoto.math;

/**
 * Frustum culler held by the extreme engine; it tests boxes exactly as FrustumCullingMath does.
 */
public class SimdFrustumCuller extends FrustumCullingMath {
}
