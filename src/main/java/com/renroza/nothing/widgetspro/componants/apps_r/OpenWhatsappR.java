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
 * Widget that opens the messaging app, or its store listing when the app is not installed.
 */
public class OpenWhatsappR extends AppWidgetProvider {

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Super is called before the widget is redrawn, so a resize uses the current layout
        // choice.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWhatsappWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag file is distinct from the default preferences that gate rendering, although
        // the key name is the same.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean firstScheduled = prefs.getBoolean("OpenWhatsappR", false);
        if (!firstScheduled) {
            Intent serviceIntent = WidgetUtils.buildServiceIntent(context, ThemeCheckerService.class, "class_to", "OpenWhatsappR");
            WidgetUtils.startComponent(OpenWhatsappR.class, serviceIntent, "class_toup", context, serviceIntent);
            // The flag is set after startComponent returns, so an exception there leaves it unset
            // and the next update retries.
            PrefsHelper.saveBoolean(prefs, "OpenWhatsappR", true);
        }
        // Nothing is drawn for an empty array; otherwise each id is rendered the same way.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWhatsappWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Re-reads preferences on each call, so theme and enable toggles show on the next redraw of
     * any id.
     */
    public static void updateWhatsappWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean widgetEnabled = sharedPrefs.getBoolean("OpenWhatsappR", false);

        // The key defaults to false; an unset key shows the download card rather than the app
        // layout.
        if (!widgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.download_layout);
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), marketIntent);
            // FLAG_IMMUTABLE is required for PendingIntents on newer platform versions;
            // FLAG_UPDATE_CURRENT refreshes the intent that shares request code 0.
            views.setOnClickPendingIntent(R.id.cardView, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (sharedPrefs.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.openwhatsappr_material_you);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.openwhatsappr);
        }
        // Null when the package is not installed or has no launcher entry.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // This binding also applies on top of the download card.
        views.setOnClickPendingIntent(R.id.whatsapp_icon, pendingIntent);
        // Publishes the complete views for this id; it must come after all the click bindings.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
