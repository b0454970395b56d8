/*
 * Wraps a non-null string as a cache-entry key. Equality, hash code and toString all come straight
 * from that string, so two keys with the same text find the same entry.
 */
package app.core.storage.cache;

/**
 * Key of one cache entry, compared by its text.
 */
public final class CacheKey {

    private final String key;

    public CacheKey(String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof CacheKey && key.equals(((CacheKey) o).key));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
