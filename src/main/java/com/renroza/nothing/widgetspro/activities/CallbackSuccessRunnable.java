package com.renroza.nothing.widgetspro.activities;

/**
 * Calls k(TRUE) on the callback; if that throws, the exception goes to l. All modes do the same.
 */
public final class CallbackSuccessRunnable implements Runnable {
    public final int mode;
    public final x.m_2 callback_impl;

    public CallbackSuccessRunnable(x.m_2 callback_impl, int mode) {
        this.mode = mode;
        this.callback_impl = callback_impl;
    }

    @Override
    public final void run() {
        // The field is kept as x.m_2 but is called here through the x.g_2 type.
        x.g_2 callback = this.callback_impl;
        int mode = this.mode;
        switch (mode) {
            case 0:
                try {
                    callback.k(Boolean.TRUE);
                } catch (Exception e) {
                    callback.l(e);
                }
                break;
            case 1:
                try {
                    callback.k(Boolean.TRUE);
                } catch (Exception e) {
                    callback.l(e);
                }
                break;
            case 2:
                try {
                    callback.k(Boolean.TRUE);
                } catch (Exception e) {
                    callback.l(e);
                }
                break;
            default:
                try {
                    callback.k(Boolean.TRUE);
                } catch (Exception e) {
                    callback.l(e);
                }
                break;
        }
    }
}
