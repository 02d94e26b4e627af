package cache.store;

/**
 * Keyed cache access by integer index; callers must close each session.
 */
public interface CacheSession extends AutoCloseable {
    void flush();

    long getLong(int i);

    boolean isNull(int i);

    void putLong(int i, long j);

    String getString(int i);

    boolean isEmpty();

    String getKey(int i);

    int size();

    void reset();

    void remove(String str);
}
