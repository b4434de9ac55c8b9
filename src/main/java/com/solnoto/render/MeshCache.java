/*
 * Holds ready-built chunk mesh data keyed by a caller-computed long hash, in a bounded cache that
 * evicts once full. Callers look up by hash before rebuilding, store fresh meshes, and invalidate
 * or clear when the data changes.
 */
package com.solnoto.render;

import com.solnoto.memory.BoundedLRUCache;

import java.nio.ByteBuffer;

/**
 * Cache keys and buffer caching for static chunk meshes.
 * Uses LRU eviction to bound the number of cached meshes.
 */
public final class MeshCache {
  /**
   * Vertex data with its count and draw mode; hash is stored alongside but is not what put uses as
   * the key.
   */
  public static class CachedMesh {
    public final ByteBuffer vertexData;
    public final int vertexCount;
    public final int drawMode;
    public final long hash;

    public CachedMesh(ByteBuffer vertexData, int vertexCount, int drawMode, long hash) {
      this.vertexData = vertexData;
      this.vertexCount = vertexCount;
      this.drawMode = drawMode;
      this.hash = hash;
    }
  }

  private static final int MAX_CACHED_MESHES = 512;
  /**
   * At most 512 meshes stay cached; eviction beyond that is handled by BoundedLRUCache.
   */
  private final BoundedLRUCache<Long, CachedMesh> cache = new BoundedLRUCache<>(MAX_CACHED_MESHES);

  public MeshCache() {
  }

  public CachedMesh get(long hash) {
    return cache.get(hash);
  }

  public void put(long hash, CachedMesh mesh) {
    cache.put(hash, mesh);
  }

  /**
   * Drops one entry by hash so the next get forces a rebuild.
   */
  public void invalidate(long hash) {
    cache.remove(hash);
  }

  public void clear() {
    cache.clear();
  }

  public int size() {
    return cache.size();
  }
}
