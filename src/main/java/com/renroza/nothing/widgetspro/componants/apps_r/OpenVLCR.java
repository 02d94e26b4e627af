package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Widget that opens the video player app, or its store page when the app is not installed.
 */
public class OpenVLCR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Super runs first; redrawing afterwards applies the current layout after a resize.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateVlcWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The "already started" marker is in "WidgetPrefs", separate from the default preferences
        // used when rendering.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean firstScheduled = prefs.getBoolean("OpenVLCR", false);
        if (!firstScheduled) {
            Intent serviceIntent = WidgetUtils.buildServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenVLCR");
            WidgetUtils.startComponent(OpenVLCR.class, serviceIntent, "class_toup", context, serviceIntent);
            // Saved only after startComponent returns, so a failed start is retried on the next
            // update.
            PrefsHelper.saveBoolean(prefs, "OpenVLCR", true);
        }
        // Empty arrays skip rendering; each id is drawn independently.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateVlcWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Chooses the layout from the current default preferences, binds the clicks, then publishes
     * the views for one id.
     */
    public static void updateVlcWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled = sharedPrefs.getBoolean("OpenVLCR", false);
        // A missing key counts as disabled, which shows the download card.
        if (!widgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.download_layout);
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // Immutable, with FLAG_UPDATE_CURRENT, so a repeat with request code 0 refreshes the
            // existing PendingIntent instead of keeping stale extras.
            views.setOnClickPendingIntent(R.id.cardView, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (sharedPrefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.openvlcr_material_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.openvlcr);
        }
        // Null when the package is absent or exposes no launcher activity.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("org.videolan.vlc");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The same target id is bound whichever layout was inflated above.
        views.setOnClickPendingIntent(R.id.vlc_icon, pendingIntent);

        // Overwrites all prior views for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
