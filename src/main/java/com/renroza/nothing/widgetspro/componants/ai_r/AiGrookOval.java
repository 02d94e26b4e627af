package com.renroza.nothing.widgetspro.componants.ai_r;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Oval widget that opens the Grok app, or its store page when the app is not installed.
 */
public class AiGrookOval extends AppWidgetProvider {
    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the background service if not already running
        ServiceHelper.startServiceIfNotStarted(context, AiGrookOval.class, ThemeCheckerService.class);

        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            updateWidgetLayout(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }

    /**
     * Same sizing as the other oval widgets. The click goes to the app's launcher activity if it
     * exists.
     */
    public static void updateWidgetLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Load shared preferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews remoteViews;
        // The unlock layout is shown until this preference is stored as true.
        if (!sharedPreferences.getBoolean("AiGrookOval", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {

            if (sharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.ai_grook_oval_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.ai_grook_oval);
            }

        }

        if (options != null) {
            // One size value drives the oval's height, and its width through the 2.2 factor.
            int appWidgetMinWidth = WidgetUtils.readFirstInt(options, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

            // Get the dynamic maxHeight value from shared preferences
            int maxHeight = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(maxHeight));


            // Determine the content size based on constraints
            float contentSizeDp = appWidgetMinWidth > maxHeight ? maxHeight : appWidgetMinWidth;


            // Apply the content size to layout elements dynamically
            remoteViews.setViewLayoutHeight(R.id.search_main_sq_view, contentSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.grook, contentSizeDp, TypedValue.COMPLEX_UNIT_DIP);


            // The width keeps the 2.2 to 1 ratio, for example 72dp high gives 158.4dp wide.
            remoteViews.setViewLayoutWidth(R.id.grook, contentSizeDp * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

        }

        // Set up the click action
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Returns null when the package has no launcher activity or is not installed.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("ai.x.grok");
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse("market://details?id=ai.x.grok"));
        }

        // Targets the grook view, which must exist in both themed layouts.
        remoteViews.setOnClickPendingIntent(R.id.grook, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Re-apply the layout with the new size options
        updateWidgetLayout(context, appWidgetManager, appWidgetId, newOptions);
    }
}
