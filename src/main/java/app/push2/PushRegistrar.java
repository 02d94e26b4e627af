package app.push2;

import coroutine.SuspendCallback;

public interface PushRegistrar {
    /**
     * Suspending-style registration: the result is delivered through the callback, and the
     * returned Object is whatever the coroutine machinery hands back.
     */
    Object registerForPush(SuspendCallback<? super PushRegistration> callback);
}
