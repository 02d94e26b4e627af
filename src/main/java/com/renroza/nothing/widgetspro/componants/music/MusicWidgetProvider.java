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
 * Home-screen widget that opens the default music app when the preference flag of the same name is
 * set, and otherwise shows the premium card.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Builds the widget views from preferences and the size options in bundle; a null bundle
     * leaves the layout's own size untouched.
     */
    public static RemoteViews createRemoteViews(Context context, Bundle bundle) {
        RemoteViews remoteViews;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so until the flag is written the premium card is shown instead of the
        // player.
        boolean MusicWidgetProvider = prefs.getBoolean("MusicWidgetProvider", false);

        // Create an Intent to launch the music app
        Intent musicIntent = new Intent(Intent.ACTION_MAIN);
        musicIntent.addCategory(Intent.CATEGORY_APP_MUSIC);
        musicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent musicPendingIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares one PendingIntent,
        // which is fine because the intent carries no per-widget extras.
        musicPendingIntent = PendingIntent.getActivity(context, 0, musicIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Thresholds used to scale the widget
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Both player layouts must contain main_frame, since it is resized and given the click
        // below.
        if (MusicWidgetProvider) {
            boolean materialYouEnabled = prefs.getBoolean("material_you", false);
            if (materialYouEnabled) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.musiclayout_fast_access_n);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.musiclayout_fast_access_nm);
            }
        } else {
            // premium_card gets the store link on premiumCardContainer, and main_frame is still
            // wired to the music intent further down.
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
            // Short widgets are sized from width capped at maxWidthForScaling; taller ones use the
            // smaller side so the frame stays square, e.g. 250x180 with a threshold of 145 gives
            // 180.
            if (minHeight < minHeightThreshold) {
                // For example, 300x100 with the defaults gives min(300, 200) = 200 dp.
                targetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                targetSize = Math.min(minWidth, minHeight);
            }
            remoteViews.setViewLayoutHeight(R.id.main_frame, targetSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.main_frame, targetSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Set after the branch so the music tap target applies to whichever layout was chosen.
        remoteViews.setOnClickPendingIntent(R.id.main_frame, musicPendingIntent);

        return remoteViews;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Rebuilds the whole view from the new options so a resize takes effect right away.
        appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, newOptions));
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Use the centralized service helper
        ServiceHelper.startServiceIfNotStarted(context, MusicWidgetProvider.class, ThemeCheckerService.class);

        // Each instance is sized from its own stored options.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            RemoteViews remoteViews = createRemoteViews(context, options);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
