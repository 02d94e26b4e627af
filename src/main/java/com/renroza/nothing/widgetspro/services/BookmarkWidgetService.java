package com.renroza.nothing.widgetspro.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Each bookmark collection gets a factory bound to the application context and the request intent.
 */
public class BookmarkWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new BookmarkRemoteViewsFactory(getApplicationContext(), intent);
    }
}
