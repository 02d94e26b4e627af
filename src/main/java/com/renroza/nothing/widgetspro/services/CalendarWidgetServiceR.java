package com.renroza.nothing.widgetspro.services;

import widget.factory.CalendarWidgetFactory;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

/**
 * Same as the non-R service except that the factory mode is 1.
 */
public class CalendarWidgetServiceR extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d("CalendarWidgetServiceR", "Creating factory for widget ID: " + appWidgetId);
        return new CalendarWidgetFactory(getApplicationContext(), appWidgetId, 1);
    }
}
