package com.renroza.nothing.widgetspro.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher side of updateAppWidget(ComponentName, RemoteViews): like Android's widget service, it
 * gives the views to every id bound to that provider (Robolectric's own shadow leaves this call out).
 * An id that is bound to nothing is skipped, as Android's widget service skips it.
 * partiallyUpdateAppWidget (left out by Robolectric's shadow too) applies the actions to the views the
 * launcher shows for the id, on the main thread as a launcher does; views that the actions name and the
 * widget's layout lacks are left alone.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds returns every id bound to the provider. When none is bound, the array is
        // empty and nothing is updated.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // An unbound id is dropped here rather than recorded for later, as the widget service
        // drops it.
        if (getAppWidgetInfo(appWidgetId) != null) {
            super.updateAppWidget(appWidgetId, views);
        }
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        partiallyUpdateAppWidget(new int[] {appWidgetId}, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        // The update is posted rather than run, so the actions apply only once the test idles the
        // main looper, after the caller has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int id : appWidgetIds) {
                View view = getViewFor(id);
                // An id with no provider, or with no views shown yet, has nothing to apply the
                // actions to.
                if (getAppWidgetInfo(id) == null || view == null) {
                    continue;
                }
                try {
                    // reapply changes the shown view in place instead of inflating a new one, so
                    // views the actions leave untouched keep their state.
                    views.reapply(RuntimeEnvironment.getApplication(), view);
                } catch (RuntimeException e) {
                    // Android merges the actions into the views it holds: one naming a view the layout
                    // lacks, or views of another layout, change nothing that shows
                    System.out.println("partial update of widget " + id + " changed nothing: " + e);
                }
            }
        });
    }
}
