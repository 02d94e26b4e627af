package com.renroza.nothing.widgetspro.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class YearDaysRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context context = getApplicationContext();
        // The context field is assigned after construction, and the factory holds the application
        // context rather than the service itself.
        YearDaysRemoteViewsFactory factory = new YearDaysRemoteViewsFactory();
        factory.context = context;
        intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        return factory;
    }

}
