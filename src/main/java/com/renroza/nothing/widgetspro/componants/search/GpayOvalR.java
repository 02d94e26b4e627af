package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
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
 * Oval widget that opens the Pay app, or its store page when the app is not installed.
 */
public class GpayOvalR extends AppWidgetProvider {
    static {
        // The parsed colour is discarded, so this block has no effect on the widget.
        Color.parseColor("#4385ff");
    }

    /**
     * Builds and pushes the views for one widget id. With a null bundle the oval keeps its layout
     * size.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String PRODUCT_ID = "GpayOvalR";
        // When the flag under this class's name is unset, the store prompt layout is shown. The
        // variable name does not match what it means.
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
                views = new RemoteViews(context.getPackageName(), R.layout.gpay_oval_r_you);
            }else {
                views = new RemoteViews(context.getPackageName(), R.layout.gpay_oval_r);
            }
        }

        if (bundle != null) {
            int size = WidgetUtils.readWidgetSize(bundle, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");
            final int SIZE = prefs.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(SIZE));

            // The height is capped at pref_oval_max_height, 72dp by default. Smaller sizes pass
            // through unchanged.
            if (size > SIZE) {
                size = SIZE;
            }
            float height = size;
            views.setViewLayoutHeight(R.id.search_main_sq_view, height, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.google_drive, height, TypedValue.COMPLEX_UNIT_DIP);
            // The width is 2.2 times the height; for example, 72dp gives 158.4dp.
            float width = height * 2.2f;
            views.setViewLayoutWidth(R.id.google_drive, width, TypedValue.COMPLEX_UNIT_DIP);
        }

        PackageManager packageManager = context.getPackageManager();
        // This returns null when the app is not installed or has no launcher activity, which is
        // why the store page is used as a fallback.
        Intent intent = packageManager.getLaunchIntentForPackage("com.google.android.apps.nbu.paisa.user");
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.google.android.apps.nbu.paisa.user"));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The view id google_drive is shared across the oval layouts and is the tap target here
        // too.
        views.setOnClickPendingIntent(R.id.google_drive, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, GpayOvalR.class, ThemeCheckerService.class);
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
