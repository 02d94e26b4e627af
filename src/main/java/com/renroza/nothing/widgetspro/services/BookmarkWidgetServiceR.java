package com.renroza.nothing.widgetspro.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Each bookmark collection gets a BookmarkRemoteViewsFactoryR bound to the application context and
 * the request intent.
 */
public class BookmarkWidgetServiceR extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new BookmarkRemoteViewsFactoryR(getApplicationContext(), intent);
    }
}
