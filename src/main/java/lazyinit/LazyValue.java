package lazyinit;

import java.util.function.Supplier;

/**
 * A value made on first access by its initializer and kept from then on (thread-safe).
 */
public final class LazyValue {

    private Supplier<?> initializer;
    private Object value;

    public LazyValue(Supplier<?> initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        // The initializer runs once and is then cleared, so even a null result is kept. If get
        // throws, the initializer stays set and the next call tries again.
        if (initializer != null) {
            value = initializer.get();
            initializer = null;
        }
        return value;
    }
}
