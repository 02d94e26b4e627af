/*
 * Drives a Spotify shortcut widget. onUpdate handles a one-time flag in the "WidgetPrefs" file
 * before rebuilding each listed instance, and an options change rebuilds just the affected one.
 * updateSpotifyWidget chooses a layout from the default preferences and looks up Spotify's launch
 * intent each time it runs. It binds spotify_icon to that intent, falling back to the store
 * listing, and hands the views to the AppWidgetManager.
 */
package com.renroza.nothing.widgetspro.componants.apps;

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
 * Home-screen shortcut widget that opens Spotify, or its store page when the app is not installed.
 * Written from its twin OpenSpotifyR for the widget catalogue and WidgetUpdater, which name it.
 */
public class OpenSpotify extends AppWidgetProvider {

    /**
     * Rebuilds one widget instance from preferences and pushes it; both callbacks below call it.
     */
    public static void updateSpotifyWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The layout choice reads the default preferences file, which is a separate store from the
        // "WidgetPrefs" file that onUpdate writes its flag to.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;

        // While the "OpenSpotify" flag is unset, the locked layout is shown and its view opens this app's
        // store page.
        if (!sharedPreferences.getBoolean("OpenSpotify", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playstoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), playstoreIntent);
            // This shares request code 0 with the Spotify tap below, but the intents differ, so
            // they do not overwrite each other.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playstoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.open_spotify_material);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.open_spotify);
        }

        // getLaunchIntentForPackage returns null when Spotify is absent or has no launcher
        // activity, so the tap goes to its store listing instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.spotify.music");
        // The lookup runs only while the views are built, so installing Spotify later changes the
        // tap target only after the next update or options change.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            // The package id in this market link matches the one looked up above.
            launchIntent.setData(Uri.parse("market://details?id=com.spotify.music"));
        }

        // Equal intents under request code 0 make all instances share one PendingIntent.
        // FLAG_IMMUTABLE is the mutability flag that recent Android versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.spotify_icon, pendingIntent);

        // This replaces the instance's whole RemoteViews, so the click binding above must already
        // be set.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rebuilding here also re-runs the launch-intent lookup, so a resize picks up an install
        // or removal of Spotify.
        updateSpotifyWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Runs once: the service is started and the flag is then saved as true, so later updates
        // skip this block.
        if (!sharedPreferences.getBoolean("OpenSpotify", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "OpenSpotify");
            WidgetUtils.sendWithClassExtra(OpenSpotify.class, intent, "class_toup", context, intent);
            // The flag is saved only after the two calls above, so if either throws, the flag
            // stays unset and the next update tries again.
            PrefsHelper.saveBoolean(sharedPreferences, "OpenSpotify", true);
        }
        // Every id in the broadcast is rebuilt, whether or not the flag block ran.
        for (int appWidgetId : appWidgetIds) {
            updateSpotifyWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
