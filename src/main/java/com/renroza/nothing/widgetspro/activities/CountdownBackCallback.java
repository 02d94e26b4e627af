package com.renroza.nothing.widgetspro.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on a countdown config screen (kind 1: EventWidget2's, 2: EventWidget2R's): a widget that
 * already has a saved event keeps it (result OK), a new one is cancelled; the screen closes.
 */
public final class CountdownBackCallback extends OnBackPressedCallback {
    public final int kind;
    public final Activity activity;

    public CountdownBackCallback(int kind, Activity activity) {
        super(true);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        boolean hasExistingData;
        int appWidgetId;
        if (this.kind == 1) {
            WidgetConfigActivityEventCountDown screen = (WidgetConfigActivityEventCountDown) this.activity;
            hasExistingData = screen.hasExistingData;
            appWidgetId = screen.appWidgetId;
        } else {
            WidgetConfigActivityEventCountDownResp screen = (WidgetConfigActivityEventCountDownResp) this.activity;
            hasExistingData = screen.hasExistingData;
            appWidgetId = screen.appWidgetId;
        }
        if (hasExistingData) {
            this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        }
        this.activity.finish();
    }
}
