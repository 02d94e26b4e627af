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
 * App widget provider for an oval YouTube button. Its height follows the widget's reported size,
 * capped by a user preference.
 */
public class YoutubeOvalR extends AppWidgetProvider {

    private static final int TARGET_COLOR = Color.parseColor("#ff2c4b");

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, YoutubeOvalR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidgetViews(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidgetViews(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Both onUpdate and onAppWidgetOptionsChanged call this, so resizing and refreshing produce
     * the same views. A new RemoteViews replaces the old one each time.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;

        // --- Visibility Check ---
        boolean isVisible = sharedPreferences.getBoolean("YoutubeOvalR", false);

        // If the "YoutubeOvalR" flag is missing or false, the material_you_for_2 layout is shown.
        // Tapping it opens a market details page.
        if (!isVisible) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent i = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendMarketUri(context, new StringBuilder("market://details?id="), i);
            PendingIntent p = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, p);
        } else {
            // --- modern style check ---
            boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);

            if (isMaterialYou) {
                // Set the shapeable layout to the widget
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.youtube_oval_r_you);
            } else {
                // Set the old look layout to the widget
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.youtube_oval_r);
            }
        }

        // Options can be null. Then only the click handler is set and the sizes from the layout
        // file stay.
        if (newOptions != null) {
            int w = WidgetUtils.getMinDimension(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

            int MAX_HEIGHT = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value",String.valueOf(MAX_HEIGHT));

            // The cap comes from "pref_oval_max_height", default 72. For example, a reported 90
            // becomes 72, giving a button 72 dp high and 72 * 2.2 = 158.4 dp wide.
            if (w > MAX_HEIGHT) {
                w = (MAX_HEIGHT);
            }

            remoteViews.setViewLayoutHeight(R.id.search_main_sq_view, w, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.youtube2, w, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.youtube2, w * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
        }

        new Intent(Intent.ACTION_VOICE_COMMAND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no launch intent for YouTube, the tap opens its store details page instead.
        Intent youtubeIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        if (youtubeIntent == null) {
            youtubeIntent = new Intent(Intent.ACTION_VIEW);
            youtubeIntent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }
        PendingIntent youtubePendingIntent = PendingIntent.getActivity(context, 0, youtubeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.youtube2, youtubePendingIntent);

        // This replaces the whole widget content for this id.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
