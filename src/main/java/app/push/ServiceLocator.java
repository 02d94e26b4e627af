/*
 * Keeps one push service for the whole process: PushService's constructor runs the first time
 * serviceProvider's value is read, and later reads reuse that instance.
 */
package app.push;

import kotlin.Lazy;
import kotlin.LazyKt;

import push.PushService;

/**
 * Holds the push service, built on first access (the Java form of ServiceLocator.kt, which the
 * build leaves out: only Java is compiled).
 */
public final class ServiceLocator {

    public static final Lazy serviceProvider = LazyKt.lazy(PushService::new);

    private ServiceLocator() {
    }
}
