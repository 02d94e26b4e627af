package com.renroza.nothing.widgetspro.componants.music;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

/**
 * Music widget built on the _aspect layouts; it follows the same flow as MusicWidgetProvider but
 * scales a different view.
 */
public class MusicWidgetProviderR extends AppWidgetProvider {

    public static RemoteViews createRemoteViews(Context context, Bundle bundle) {
        RemoteViews remoteViews;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses its own premium flag, separate from the one for MusicWidgetProvider.
        boolean MusicWidgetProviderR = prefs.getBoolean("MusicWidgetProviderR", false);

        // Create an Intent to launch the music app
        Intent musicIntent = new Intent(Intent.ACTION_MAIN);
        musicIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent musicPendingIntent;
        musicPendingIntent = PendingIntent.getActivity(context, 0, musicIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        if (MusicWidgetProviderR) {
            boolean materialYouEnabled = prefs.getBoolean("material_you", false);
            if (materialYouEnabled) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.musiclayout_fast_access_n_aspect);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.musiclayout_fast_access_nm_aspect);
            }
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.premium_card);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            remoteViews.setOnClickPendingIntent(R.id.premiumCardContainer,
                    PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        if (bundle != null) {
            int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float targetSize;
            // The threshold and cap are the same shared preferences as in the other music widget.
            if (minHeight < minHeightThreshold) {
                targetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                targetSize = Math.min(minWidth, minHeight);
            }
            // The frame is enlarged by 20% over the measured size, e.g. 200 becomes 240 dp, so it
            // can exceed the reported minimum.
            targetSize *= 1.2f;
            
            // Only music_player_widget is resized here, while the click target stays on
            // main_frame.
            remoteViews.setViewLayoutHeight(R.id.music_player_widget, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.music_player_widget, targetSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // main_frame must exist in both the player and premium layouts, or this click has no
        // target.
        remoteViews.setOnClickPendingIntent(R.id.main_frame, musicPendingIntent);

        return remoteViews;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Rebuilds the view from the new options so a resize takes effect right away.
        appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, newOptions));
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Use the centralized service helper
        ServiceHelper.startServiceIfNotStarted(context, MusicWidgetProviderR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            RemoteViews remoteViews = createRemoteViews(context, options);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
