package com.renroza.nothing.widgetspro.activities;

import android.view.View;

/**
 * Mode 0 goes back; any other mode shows the first-run information.
 */
public final class WidgetListClickListener implements View.OnClickListener {

public final int mode;
public final WidgetListActivity activity;

public WidgetListClickListener(WidgetListActivity activity, int mode) {
    this.mode = mode;
    this.activity = activity;
}

public final void onClick(View v) {
    WidgetListActivity act = this.activity;

    switch (this.mode) {
        case 0:
            act.onBackPressed();
            return;

        default:
            act.showFirstRunInfo();
            return;
    }
}
}
