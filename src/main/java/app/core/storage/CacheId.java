package app.core.storage;

/**
 * Names one cache store; two ids with the same name are the same store.
 */
public final class CacheId {

    private final String name;

    public CacheId(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof CacheId && name.equals(((CacheId) o).name));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "CacheId(" + name + ")";
    }
}
