package com.renroza.nothing.widgetspro.componants.search;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppLauncherActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import intents.WidgetIntents;
import widgetids.WidgetUtils;

/**
 * Search bar widget with lens, incognito and mic buttons. It has no resize handler, so sizing
 * happens only in onUpdate.
 */
public class SearchMixR extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        // Called when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget is removed
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme checker service is started on each update while the widget is placed.
        ServiceHelper.startServiceIfNotStarted(context, SearchMixR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The "SearchMixR" flag gates the search layout, and defaults to the setup layout.
            final boolean isR = preferences.getBoolean("SearchMixR", false);
            boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);
            RemoteViews views;
            if (!isR) {
                views = new RemoteViews(context.getPackageName(), R.layout.system_widget_null_error);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
                views.setOnClickPendingIntent(R.id.setup_button, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                views = isMaterialYouEnabled ? new RemoteViews(context.getPackageName(), R.layout.search_mix_r_material_you) : new RemoteViews(context.getPackageName(), R.layout.search_mix_r);
            }

            // Get the widget size from the options bundle
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                int size;
                // The height is capped at 72 dp, so every derived size below stays bounded.
                if (maxHeight > 72) {
                    size = 72;
                } else {
                    size = maxHeight;
                }

                //set sizes
                views.setViewLayoutHeight(R.id.searchbox_grid, size, TypedValue.COMPLEX_UNIT_DIP);
                // For size 72, the buttons are 72 * 0.6 = 43.2 dp square and the search button is
                // 72 * 1.7 = 122.4 dp wide.
                float btnsize = size * 0.6f;
                views.setViewLayoutHeight(R.id.search_button, btnsize, TypedValue.COMPLEX_UNIT_DIP);
                float searchSize = size * 1.7f;
                views.setViewLayoutWidth(R.id.search_button, searchSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.incognito_button, btnsize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.incognito_button, btnsize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.lens_button, btnsize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.lens_button, btnsize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.mic_container, btnsize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.mic_container, btnsize, TypedValue.COMPLEX_UNIT_DIP);
            }

            views.setOnClickPendingIntent(R.id.search_button, WidgetUtils.getActionPendingIntent(context, "android.intent.action.WEB_SEARCH", 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Intent voiceSearchIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
            voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent assistantIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
            assistantIntent.setPackage("com.google.android.googlequicksearchbox");

            // The Google hands-free voice search is used if it resolves. Otherwise the generic
            // voice command is used.
            Intent resolvedIntent = (context.getPackageManager().resolveActivity(assistantIntent, 0) != null)
                    ? assistantIntent : voiceSearchIntent;

            //Lens
            Intent googleLensIntent = WidgetIntents.setClickAndCreateIntent(views, R.id.mic_container, PendingIntent.getActivity(context, 1, resolvedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, AppLauncherActivity.class);
            googleLensIntent.putExtra("app_package", "com.google.ar.lens");
            googleLensIntent.putExtra("play_store_url", "market://details?id=com.google.ar.lens");
            views.setOnClickPendingIntent(R.id.lens_button, PendingIntent.getActivity(context, 2, googleLensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Intent incognitoIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
            // Request code 0 is also used for web search. The actions differ, so the entries stay
            // separate.
            PendingIntent incognitoPendingIntent = PendingIntent.getActivity(context, 0, incognitoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.incognito_button, incognitoPendingIntent);
            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
