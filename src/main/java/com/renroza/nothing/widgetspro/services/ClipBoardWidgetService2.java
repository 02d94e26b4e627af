package com.renroza.nothing.widgetspro.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Differs from ClipBoardWidgetService only in the last factory argument, which is 1 here.
 */
public class ClipBoardWidgetService2 extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ClipBoardRemoteViewsFactory(getApplicationContext(), intent, 1);
    }
}
