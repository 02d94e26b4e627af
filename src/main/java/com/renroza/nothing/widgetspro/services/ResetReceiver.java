/*
 * Restarts the screen-time count by writing the current time to "resetTime" in "ScreenTimePrefs",
 * then sends an update broadcast to each screen-time provider that has placed widgets. anyPlaced
 * and onReceive both walk the WIDGETS list, turning each class name into a ComponentName inside
 * this app's package, so a provider added there is both counted and refreshed. onReceive does not
 * check the intent's action.
 */
package com.renroza.nothing.widgetspro.services;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The midnight alarm of the screen-time widgets: the day's count starts again from now, and every
 * placed screen-time widget is sent an update (which also sets the next alarm).
 */
public class ResetReceiver extends BroadcastReceiver {
    /**
     * Provider class names shared by both methods. Each is paired with this app's package name, so
     * the list must hold full class names.
     */
    static final String[] WIDGETS = {
            "com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidget",
            "com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetR",
            "com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetMini",
            "com.renroza.nothing.widgetspro.componants.creative.ScreenTimeWidgetRounded",
            "com.renroza.nothing.widgetspro.componants.creative.ScreenTimeOvalR",
            "com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidget",
            "com.renroza.nothing.widgetspro.componants.creative.ScreenTimeFaceWidgetR"
    };

    /** Whether any screen-time widget is still placed; they all share "ScreenTimePrefs". */
    public static boolean anyPlaced(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Returns at the first provider with at least one placed widget. Null or zero-length id
        // arrays count as not placed, so it returns false when no provider has any widget.
        for (String name : WIDGETS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context.getPackageName(), name));
            if (ids != null && ids.length > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // apply() updates the in-memory preferences before returning, so providers in this process
        // that read "resetTime" during the broadcasts below already see the new value.
        context.getSharedPreferences("ScreenTimePrefs", Context.MODE_PRIVATE).edit()
                .putLong("resetTime", System.currentTimeMillis()).apply();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (String name : WIDGETS) {
            ComponentName provider = new ComponentName(context.getPackageName(), name);
            int[] ids = manager.getAppWidgetIds(provider);
            if (ids != null && ids.length > 0) {
                // The broadcast targets this one provider and carries its own ids. Providers with
                // nothing placed get no broadcast.
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }
}
