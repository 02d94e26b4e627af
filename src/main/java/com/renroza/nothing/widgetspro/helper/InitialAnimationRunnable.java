package com.renroza.nothing.widgetspro.helper;

import android.view.View;

/**
 * Type 0 animates a View target. Any other type treats the target as a WelcomeOfferHandler and
 * runs its delayed action.
 */
public final class InitialAnimationRunnable implements Runnable {
    public final int type;
    public final Object target;

    public InitialAnimationRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                InitialAnimation.runAnimation((View) target);
                return;
            default:
                WelcomeOfferHandler.runDelayedAction((WelcomeOfferHandler) target);
                return;
        }
    }
}
