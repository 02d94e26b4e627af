package cache.store;

/**
 * Opens a store by name and returns its session provider.
 */
public interface StoreProvider {
    SessionProvider openStore(String str);
}
