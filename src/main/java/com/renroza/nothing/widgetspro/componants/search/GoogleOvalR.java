package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Oval widget whose whole tap area opens web search.
 */
public class GoogleOvalR extends AppWidgetProvider {
    static {
        // The parsed colour is discarded, so this block has no effect on the widget.
        Color.parseColor("#05cc68");
    }

    /**
     * Builds and pushes the views for one widget id. With a null bundle the oval keeps its layout
     * size.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String PRODUCT_ID = "GoogleOvalR";
        // Although it is named withColor, this is true when the stored flag is false, and then the
        // store prompt layout is shown.
        boolean withColor = !prefs.getBoolean(PRODUCT_ID, false);

        if (withColor) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), storeIntent);

            views.setOnClickPendingIntent(
                    R.id.unlicensedLayout,
                    PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            if (prefs.getBoolean("material_you",false)){
                views = new RemoteViews(context.getPackageName(), R.layout.google_oval_r_you);
            }else {
                views = new RemoteViews(context.getPackageName(), R.layout.google_oval_r);
            }
        }



        if (bundle != null) {
            // The size comes from the option keys, which are the string values of the
            // AppWidgetManager constants.
            int size = WidgetUtils.readWidgetSize(bundle, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");
            final int SIZE = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(SIZE));

            // The height is capped at the stored maximum, 72dp by default.
            if (size > SIZE) {
                size = SIZE;
            }
            float height = size;
            views.setViewLayoutHeight(R.id.search_main_sq_view, height, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.google_drive, height, TypedValue.COMPLEX_UNIT_DIP);
            // The oval keeps a 2.2:1 ratio; for example, a 72dp height gives a 158.4dp width.
            float width = height * 2.2f;
            views.setViewLayoutWidth(R.id.google_drive, width, TypedValue.COMPLEX_UNIT_DIP);
        }

        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // Only the action string is passed on; the local intent exists to supply it.
        PendingIntent drivePendingIntent = WidgetUtils.activityPendingIntent(context, intent.getAction(), 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.google_drive, drivePendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, GoogleOvalR.class, ThemeCheckerService.class);
        for (int widgetId : appWidgetIds) {
            Bundle bundle = appWidgetManager.getAppWidgetOptions(widgetId);
            updateWidgetViews(context, appWidgetManager, widgetId, bundle);
        }
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }
}
