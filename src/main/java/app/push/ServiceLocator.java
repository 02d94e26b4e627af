package app.push;

import lazyinit.LazyValue;

import push.PushService;

/**
 * Holds the push service, built on first access (the Java form of ServiceLocator.kt, which the
 * build leaves out: only Java is compiled).
 */
public final class ServiceLocator {

    /**
     * The constructor reference defers building PushService until the value is first asked for.
     */
    public static final LazyValue serviceProvider = new LazyValue(PushService::new);

    private ServiceLocator() {
    }
}
