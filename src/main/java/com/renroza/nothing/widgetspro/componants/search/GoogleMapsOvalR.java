package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Same flow as the Drive oval widget, gated by the "GoogleMapsOvalR" preference and launching
 * Maps.
 */
public class GoogleMapsOvalR extends AppWidgetProvider {
    private static final int linearColor = Color.parseColor("#09b0cb");
    private static final int linearColor1 = Color.parseColor("#00b592");

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme checker service, then lays out each id; an empty array lays out
        // nothing.
        ServiceHelper.startServiceIfNotStarted(
                context,
                GoogleMapsOvalR.class,
                ThemeCheckerService.class
        );

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            applyWidgetLayout(context, appWidgetManager, appWidgetId, options);
        }
    }

    public static void applyWidgetLayout(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle options
    ) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Missing or false selects the unlicensed store-link layout.
        boolean isPro = sp.getBoolean("GoogleMapsOvalR", false);

        RemoteViews views;

        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent fallback = new Intent(Intent.ACTION_VIEW);
            // Binds the store link to unlicensedLayout, which belongs to material_you_for_2.
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), fallback);

            PendingIntent fallbackPI = PendingIntent.getActivity(
                    context, 0, fallback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.unlicensedLayout, fallbackPI);

        } else {
            boolean isMYThemeEnabled = sp.getBoolean("material_you", false);

            int layout = isMYThemeEnabled
                    ? R.layout.google_maps_oval_r_you
                    : R.layout.google_maps_oval_r;

            views = new RemoteViews(context.getPackageName(), layout);
        }

        // SIZE (width + height), capped by the configured maximum
        if (options != null) {
            int widgetSize = WidgetUtils.computeWidgetSize(
                    options,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
            );

            // Shares the "pref_oval_max_height" key with the Drive oval, so one setting caps both
            // widgets. Default 72 dp.
            int maxLimit = sp.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(maxLimit));
            float finalSize = widgetSize > maxLimit ? maxLimit : widgetSize;

            int bgId = R.id.search_main_sq_view;
            // The Maps layouts reuse the google_drive view id for their icon, so the size and
            // click below land on that view.
            int iconId = R.id.google_drive;

            views.setViewLayoutHeight(bgId, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(iconId, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            // Width is 2.2 times the capped height, e.g. 60 dp tall gives 132 dp wide.
            views.setViewLayoutWidth(iconId, finalSize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Google Maps
        Intent maps = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
        // Falls back to the Maps store page when no launch intent resolves.
        if (maps == null) {
            maps = new Intent(Intent.ACTION_VIEW);
            maps.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
        }

        PendingIntent pendingMaps = PendingIntent.getActivity(
                context,
                0,
                maps,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        views.setOnClickPendingIntent(R.id.google_drive, pendingMaps);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Reapplies the size cap whenever the widget is resized.
     */
    @Override
    public final void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        applyWidgetLayout(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
