package com.renroza.nothing.widgetspro.helper;

import android.widget.LinearLayout;

/**
 * Posted runnable that hands the layout to either the help/FAQ handler (type 0) or the tutorial
 * handler (any other type).
 */
public final class LayoutActionRunnable implements Runnable {
    public final int type;
    public final LinearLayout layout;

    public LayoutActionRunnable(LinearLayout layout, int type) {
        this.type = type;
        this.layout = layout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        LinearLayout layout = this.layout;
        switch (type) {
            case 0:
                HelpFaqHandler.onLayoutPosted(layout);
                return;
            default:
                TutorialHandler.onLayoutPosted(layout);
                return;
        }
    }
}
