package com.renroza.nothing.widgetspro.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import com.renroza.nothing.widgetspro.helper.TodoListRemoteViewsFactory2;

public class TodoListWidgetService2 extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // 1. Try to get widgetId from standard parameter name
        int appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // 2. Enhanced debugging log
        Log.d("TodoWidgetService",
                "Creating factory for widget ID: " + appWidgetId +
                        ", Intent URI: " + (intent.getData() != null ? intent.getData().toString() : "null"));

        // 3. Fallback: check for alternative parameter name
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Used only when the standard extra is missing. If neither extra is present,
            // INVALID_APPWIDGET_ID is still passed on to the factory.
            appWidgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // 4. Create the factory
        return new TodoListRemoteViewsFactory2(getApplicationContext(), appWidgetId);
    }
}
