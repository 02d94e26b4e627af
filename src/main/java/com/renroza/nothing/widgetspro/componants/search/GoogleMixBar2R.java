/*
 * Builds a search bar widget for each id passed to onUpdate. A preference flag chooses a
 * market-linked placeholder or one of two bar layouts, and the bar and icon sizes are then derived
 * from the widget's maximum height. Click targets are assigned in a fixed order to youtube_icon,
 * google, voice_search, lens and incagneto, and each step's result feeds the next one. The theme
 * checker service is started before any widget is drawn. All settings come from the default shared
 * preferences.
 */
package com.renroza.nothing.widgetspro.componants.search;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppLauncherActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Search bar widget with a YouTube button, Google voice, Lens and a further action. Unlike the
 * other providers here, it has no onAppWidgetOptionsChanged override, so sizes are recomputed only
 * when onUpdate runs.
 */
public class GoogleMixBar2R extends AppWidgetProvider {

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, GoogleMixBar2R.class, ThemeCheckerService.class);

        // Every id gets a freshly built RemoteViews, and no view object is reused between
        // instances.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews remoteViews;

            // --- Visibility Check ---
            boolean isVisible = sharedPreferences.getBoolean("GoogleMixBar2R", false);

            // If the "GoogleMixBar2R" flag is missing or false, the material_you_for_2 layout
            // replaces the bar. Tapping it opens a market details page.
            if (!isVisible) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent i = new Intent(Intent.ACTION_VIEW);
                WidgetUtils.appendMarketUri(context, new StringBuilder("market://details?id="), i);
                // Request code 0 together with FLAG_UPDATE_CURRENT means a matching PendingIntent
                // already in the system is reused, with its extras replaced by this one's.
                PendingIntent p = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, p);
            } else {
                // --- modern style check ---
                boolean isMaterialYou = sharedPreferences.getBoolean("material_you", false);

                // Whichever layout is chosen, the sizing and click steps below run unchanged and
                // address the same view ids.
                if (isMaterialYou) {
                    // Set the shapeable layout to the widget
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_mix_bar2_r_you);
                } else {
                    // Set the old look layout to the widget
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.google_mix_bar2_r);
                }
            }

            // Height comes from appWidgetMaxHeight, capped by "pref_oval_max_height" (default 72).
            // Options can be null, in which case the layout's own sizes stay.
            if (options != null) {
                int w = options.getInt("appWidgetMinWidth");
                // This literal key matches AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT. A missing
                // key reads as 0 and gives a zero-height bar.
                int hc = options.getInt("appWidgetMaxHeight");

                int MAX_HEIGHT = sharedPreferences.getInt("pref_oval_max_height", 72);
                Log.d("Check value",String.valueOf(MAX_HEIGHT));

                // The cap applies only from above. With the default cap, a 110 dp widget becomes
                // 72, while a 50 dp widget stays at 50.
                if (hc > MAX_HEIGHT) {
                    hc = (MAX_HEIGHT);
                }
                // search_main takes the capped height itself, while each icon below takes a
                // fraction of it.
                remoteViews.setViewLayoutHeight(R.id.search_main, hc, TypedValue.COMPLEX_UNIT_DIP);

                // Icons scale with the bar height. For example, at hc = 72 the square icons are 72
                // * 0.6 = 43.2 dp. The YouTube button is 43.2 dp high and 72 * 1.7 = 122.4 dp
                // wide.
                remoteViews.setViewLayoutHeight(R.id.youtube_icon, (hc * 0.6f) , TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.youtube_icon, (hc * 1.7f) , TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.google, (hc * 0.6f) , TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.google, (hc * 0.6f) , TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.lens, (hc * 0.6f) , TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.lens, (hc * 0.6f) , TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutHeight(R.id.voice_search, (hc * 0.6f) , TypedValue.COMPLEX_UNIT_DIP);
                remoteViews.setViewLayoutWidth(R.id.voice_search, (hc * 0.6f) , TypedValue.COMPLEX_UNIT_DIP);
            }


            // The launch intent is looked up on every update, so installing the app switches this
            // button from the store page to the app at the next update.
            Intent youtubeIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
            if (youtubeIntent == null){
                youtubeIntent = new Intent(Intent.ACTION_VIEW);
                youtubeIntent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
            }

            // Each WidgetUtils or PrefsAccess helper takes a PendingIntent for one view and
            // returns an Intent. That Intent is then wrapped for the next step, so these calls
            // form a chain and their order matters.
            Intent webSearchIntent = WidgetUtils.bindActionIntent(remoteViews, R.id.youtube_icon, PendingIntent.getActivity(context, 0, youtubeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), Intent.ACTION_WEB_SEARCH);

            // This wraps the intent returned by the youtube_icon step, and it is handed to the
            // google view next.
            PendingIntent webSearchPendingIntent = PendingIntent.getActivity(context, 0, webSearchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent voiceCommandIntent = WidgetUtils.createActionIntent(remoteViews, R.id.google, webSearchPendingIntent,
                    Intent.ACTION_VOICE_COMMAND, Intent.FLAG_ACTIVITY_NEW_TASK);

            // The hands-free voice search intent is used only when an activity resolves it.
            // Otherwise the intent returned from the Google button step is used.
            Intent handsFreeIntent = WidgetUtils.resolveHandsFreeIntent(
                    "android.intent.action.VOICE_SEARCH_HANDS_FREE",
                    "com.google.android.googlequicksearchbox");
            // resolveActivity with flags 0 returns null when no activity matches, and that null is
            // what selects the fallback.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(handsFreeIntent, 0);
            Intent voiceIntent = resolveInfo != null ? handsFreeIntent : voiceCommandIntent;
            // Request codes 1 and 2 differ from the 0 used elsewhere, so these PendingIntents stay
            // distinct from the others in this method.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, voiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // voice_search receives pendingIntent, so whichever voice intent won the check above
            // is the one this view launches.
            Intent lensIntent = PrefsAccess.bindLauncher(remoteViews, R.id.voice_search, pendingIntent, context, AppLauncherActivity.class);

            // These extras ride on the intent returned by PrefsAccess.bindLauncher, which was
            // given AppLauncherActivity.class.
            lensIntent.putExtra("app_package", "com.google.ar.lens");

            // We need to provide a playstore URL.

            String playstoreUrl;
            // Use the correct market:// URI to open in the Play Store app
            playstoreUrl = "market://details?id=com.google.ar.lens";

            // The extras are set before the PendingIntent is created below. Changes made to an
            // intent after it has been wrapped do not reach the PendingIntent.
            lensIntent.putExtra("play_store_url", playstoreUrl);

            // Request code 2 keeps this PendingIntent apart from the code-0 ones even when the
            // intents compare equal, because extras are not part of that comparison.
            PendingIntent lensPendingIntent = PendingIntent.getActivity(context, 2, lensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The lens view takes the launcher PendingIntent built above, and the intent returned
            // here carries the private-tab action for the final view.
            Intent incognitoIntent = WidgetUtils.bindActionIntent(remoteViews, R.id.lens, lensPendingIntent, "org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");

            // This is the end of the chain: the incagneto view takes the returned intent directly,
            // with request code 0.
            remoteViews.setOnClickPendingIntent(R.id.incagneto,PendingIntent.getActivity(context, 0, incognitoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // This replaces the whole widget content for this id.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

}
