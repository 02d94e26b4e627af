package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

/**
 * Tells a step widget that a setting it reads has changed. The step settings screens call it for
 * each key they save; the key's suffix names the widget (target_steps_3r is read by
 * StepCounterWidget3R), which gets an update broadcast for its placed instances. The provider is
 * named rather than linked, as the step widgets are built on their own.
 */
public final class PreferenceUpdater {
    private static final String PROVIDER_PREFIX = "com.renroza.nothing.widgetspro.componants.pedometer.StepCounterWidget";

    private PreferenceUpdater() {
    }

    public static void notifyPreferenceChanged(Context context, String key) {
        // The text after the last underscore picks the widget, e.g. "target_steps_3r" gives "3r".
        // A key with no underscore is taken whole, since lastIndexOf returns -1.
        String suffix = key.substring(key.lastIndexOf('_') + 1);
        // Locale.ROOT keeps the upper-casing the same on every device locale, so "3r" always
        // becomes "3R".
        ComponentName provider = new ComponentName(context.getPackageName(), PROVIDER_PREFIX + suffix.toUpperCase(Locale.ROOT));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(provider);
        // Only instances of this one provider are named, so other step widgets are not redrawn.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(provider));
        context.sendBroadcast(intent);
    }
}
