package com.renroza.nothing.widgetspro.services;

import widget.factory.CalendarWidgetFactory;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

/**
 * Builds calendar list factories in mode 0. A missing widget id falls back to INVALID_APPWIDGET_ID
 * rather than failing.
 */
public class CalendarWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d("CalendarWidgetService", "Creating factory for widget ID: " + appWidgetId);
        return new CalendarWidgetFactory(getApplicationContext(), appWidgetId, 0);
    }
}
