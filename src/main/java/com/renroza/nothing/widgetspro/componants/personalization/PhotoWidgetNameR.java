package com.renroza.nothing.widgetspro.componants.personalization;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.renroza.nothing.widgetspro.activities.PhotoActivityNameR;
import com.renroza.nothing.widgetspro.componants.photos.PhotoWidgetName;

/**
 * Variant of PhotoWidgetName with its own unlock key and screen (PhotoActivityNameR), over the same
 * "WidgetPrefsPD" photo and name keys. Written from its screen's save listener
 * (PhotoSaveClickListener2) and the catalogue: no file of it exists.
 */
public class PhotoWidgetNameR extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Drawn by PhotoWidgetName's code with this provider's unlock key and screen, so both
            // widgets read the same per-id "WidgetPrefsPD" keys.
            PhotoWidgetName.updateWidget(context, appWidgetManager, appWidgetId, "PhotoWidgetNameR", PhotoActivityNameR.class);
        }
    }
}
