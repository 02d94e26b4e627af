package com.renroza.nothing.widgetspro.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import com.renroza.nothing.widgetspro.helper.TodoListRemoteViewsFactory;

public class TodoListWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // 1. Intent se widgetId nikalna
        int appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // 2. Debugging ke liye logging
        Log.d("TodoWidgetService", "Creating factory for widget ID: " + appWidgetId +
                ", Intent URI: " + (intent.getData() != null ? intent.getData().toString() : "null"));

        // 3. Fallback logic (agar standard extra set na ho)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Used only when the standard widget id extra is missing. The id stays
            // INVALID_APPWIDGET_ID when neither extra is present.
            appWidgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // 4. Factory create karna
        return new TodoListRemoteViewsFactory(getApplicationContext(), appWidgetId);
    }
}
