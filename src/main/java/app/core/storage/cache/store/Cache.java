/*
 * Declares a store mapping CacheKey to CacheValue under a CacheId, with lookup, insertion,
 * removal, a whole-map view, and copying from another store.
 */
package app.core.storage.cache.store;

import java.util.HashMap;

import app.core.storage.cache.CacheKey;
import app.core.storage.cache.CacheValue;

public interface Cache {
    // 方法
    public app.core.storage.CacheId getId();
    public boolean isInline();

    public CacheValue get(CacheKey cacheKey);
    public CacheKey getKey();
    public HashMap<CacheKey, CacheValue> asMap();
    public void remove(CacheKey key);
    /**
     * The source store is named by its id, not passed as a Cache.
     */
    public void copyFrom(app.core.storage.CacheId source);
    public void put(CacheKey key, CacheValue value);
}
