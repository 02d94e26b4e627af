package com.renroza.nothing.widgetspro.activities;

import androidx.concurrent.futures.ResolvableFuture;

/**
 * Completes the future with TRUE; if that throws, the exception completes it instead. All modes do the same.
 */
public final class CallbackSuccessRunnable implements Runnable {
    public final int mode;
    public final ResolvableFuture callback_impl;

    public CallbackSuccessRunnable(ResolvableFuture callback_impl, int mode) {
        this.mode = mode;
        this.callback_impl = callback_impl;
    }

    @Override
    public final void run() {
        ResolvableFuture callback = this.callback_impl;
        int mode = this.mode;
        switch (mode) {
            case 0:
                try {
                    callback.set(Boolean.TRUE);
                } catch (Exception e) {
                    callback.setException(e);
                }
                break;
            case 1:
                try {
                    callback.set(Boolean.TRUE);
                } catch (Exception e) {
                    callback.setException(e);
                }
                break;
            case 2:
                try {
                    callback.set(Boolean.TRUE);
                } catch (Exception e) {
                    callback.setException(e);
                }
                break;
            default:
                try {
                    callback.set(Boolean.TRUE);
                } catch (Exception e) {
                    callback.setException(e);
                }
                break;
        }
    }
}
