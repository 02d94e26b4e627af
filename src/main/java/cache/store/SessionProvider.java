package cache.store;

/**
 * Opens cache sessions by name; closing it ends the provider.
 */
public interface SessionProvider extends AutoCloseable {
    CacheSession openSession(String str);
}
