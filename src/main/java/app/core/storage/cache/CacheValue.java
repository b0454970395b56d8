/*
 * Wraps any value, null included, for a cache entry. equals uses Objects.deepEquals, and hashCode
 * hashes a one-element array with Arrays.deepHashCode, so two byte arrays holding the same bytes
 * are equal and hash alike.
 */
package app.core.storage.cache;

import java.util.Arrays;
import java.util.Objects;

/**
 * Value of one cache entry. Arrays (e.g. byte[]) compare by content.
 */
public final class CacheValue {

    private final Object value;

    public CacheValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof CacheValue && Objects.deepEquals(value, ((CacheValue) o).value));
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[]{value});
    }

    @Override
    public String toString() {
        return "CacheValue(" + Arrays.deepToString(new Object[]{value}) + ")";
    }
}
