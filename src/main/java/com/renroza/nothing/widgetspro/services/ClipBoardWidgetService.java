package com.renroza.nothing.widgetspro.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Differs from ClipBoardWidgetService2 only in the last factory argument, which is 0 here.
 */
public class ClipBoardWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ClipBoardRemoteViewsFactory(getApplicationContext(), intent, 0);
    }
}
