package com.renroza.nothing.widgetspro.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher side of updateAppWidget(ComponentName, RemoteViews): like Android's widget service, it
 * gives the views to every id bound to that provider (Robolectric's own shadow leaves this call out).
 * An id that is bound to nothing is skipped, as Android's widget service skips it.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (getAppWidgetInfo(appWidgetId) != null) {
            super.updateAppWidget(appWidgetId, views);
        }
    }
}
