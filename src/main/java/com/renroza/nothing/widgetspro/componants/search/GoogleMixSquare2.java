package com.renroza.nothing.widgetspro.componants.search;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AppLauncherActivity;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

/**
 * Square search widget with search, voice, Lens, incognito and YouTube buttons, gated by the
 * "GoogleMixSquare2" preference.
 */
public class GoogleMixSquare2 extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ensures the theme service runs before each id is rebuilt from its current options.
        ServiceHelper.startServiceIfNotStarted(
                context,
                GoogleMixSquare2.class,
                ThemeCheckerService.class
        );
        for (int widgetId : appWidgetIds) {

            // Each id is sized from its own options.
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            applyWidgetLayout(context, appWidgetManager, widgetId, options);
        }
    }

    /**
     * Rebuilds the whole RemoteViews for one widget id. It uses the store-link layout when the
     * "GoogleMixSquare2" flag is off, and the themed search layout otherwise. Each update replaces
     * the previous views, so every click handler is set again on every call. A null options bundle
     * leaves the size untouched.
     */
    public static void applyWidgetLayout(
            Context context,
            AppWidgetManager appWidgetManager,
            int widgetId,
            Bundle options
    ) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both limits are in dp and user adjustable: below a height of 145 the square follows the
        // width, capped at 200.
        int threshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthLimit = sp.getInt("widget_max_width_for_scaling", 200);

        boolean isPro = sp.getBoolean("GoogleMixSquare2", false);

        RemoteViews views;

        if (!isPro) {
            // This layout's click target is unlicensedLayout. Search-layout ids bound below may
            // not exist in it.
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent fallback = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), fallback);

            // Request code 0 is also used by the search, YouTube and incognito PendingIntents.
            // They stay separate only while their intents differ in action, data or component,
            // because extras do not count in matching.
            PendingIntent fallbackPI = PendingIntent.getActivity(
                    context, 0, fallback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.unlicensedLayout, fallbackPI);

        } else {
            // The theme flag matters only for an enabled widget.
            boolean isMYThemeEnabled = sp.getBoolean("material_you", false);

            int layout = isMYThemeEnabled
                    ? R.layout.google_mix_square2_you
                    : R.layout.google_mix_square2;

            views = new RemoteViews(context.getPackageName(), layout);
        }

        // Binds the web search click and returns a VOICE_COMMAND intent with
        // FLAG_ACTIVITY_NEW_TASK, kept only as the voice fallback.
        Intent intent = WidgetUtils.bindClickAndCreateFlaggedIntent(
                views,
                R.id.search,
                WidgetUtils.createActivityPendingIntent(
                        context,
                        Intent.ACTION_WEB_SEARCH,
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                ),
                "android.intent.action.VOICE_COMMAND",
                Intent.FLAG_ACTIVITY_NEW_TASK
        );

        // Voice Search: hands-free Google search if available, else the voice command intent
        Intent voiceSearch = WidgetUtils.createPackageIntent(
                "android.intent.action.VOICE_SEARCH_HANDS_FREE",
                "com.google.android.googlequicksearchbox"
        );
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 means a match needs no default-category filter; with no hands-free Google search
        // activity, the voice button uses the VOICE_COMMAND intent.
        if (packageManager.resolveActivity(voiceSearch, 0) == null) {
            voiceSearch = intent;
        }

        // SIZE (width + height)
        if (options != null) {
            // Bundle.getInt gives 0 for a missing key, so a bundle without sizes makes the view 0
            // dp.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Unlike GoogleMixSquare, which takes 45 percent, the full side is used here.
            float finalSize;

            // Example: 250 wide by 110 high is under 145, so the side is min(250, 200) = 200; 180
            // by 160 gives min(180, 160) = 160.
            if (minHeight < threshold) {
                // Small widget ko exact size do (limit ke andar)
                finalSize = Math.min(minWidth, maxWidthLimit);
            } else {
                // Normal widget scaling
                finalSize = Math.min(minWidth, minHeight);
            }

            // Sizes are in dp, the same unit the options bundle reports.
            views.setViewLayoutHeight(R.id.search_main_sq_view, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            // Width and height share one value so the view stays square.
            views.setViewLayoutWidth(R.id.search_main_sq_view, finalSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        // YouTube
        Intent youtube = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        // Without YouTube installed the button opens its store page.
        if (youtube == null) {
            youtube = new Intent(Intent.ACTION_VIEW);
            youtube.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }
        // Request codes 0, 1 and 2 keep the YouTube/incognito, voice and Lens PendingIntents
        // apart; reusing one with FLAG_UPDATE_CURRENT would overwrite another's extras if the
        // intents matched.
        PendingIntent pendingYoutube = PendingIntent.getActivity(
                context,
                0,
                youtube,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.youtube_bg, pendingYoutube);

        // Voice, Lens and incognito buttons
        Intent lensIntent = PrefsAccess.bindClickAndCreateClassIntent(views,
                R.id.voice,
                PendingIntent.getActivity(
                        context,
                        1,
                        voiceSearch,
                        PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE
                ),
                context,
                AppLauncherActivity.class
        );
        // Extras must be added before the PendingIntent below is created, or the Lens click would
        // carry none.
        lensIntent.putExtra("app_package", "com.google.ar.lens");
        lensIntent.putExtra("play_store_url", "market://details?id=com.google.ar.lens");
        // The nested call binds Lens first and returns the Chrome incognito action intent, which
        // is wrapped for the incognito button.
        views.setOnClickPendingIntent(R.id.incognito, PendingIntent.getActivity(
                context,
                0,
                WidgetUtils.bindClickAndCreateActionIntent(views,
                        R.id.lense,
                        PendingIntent.getActivity(
                                context,
                                2,
                                lensIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        ),
                        "org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB"
                ),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        ));

        // Applied last, because updateAppWidget replaces the widget's views with this set, and
        // nothing bound after it would show.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Resizing recomputes the square side with the new bounds.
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

    /**
     * The provider keeps no state, so adding the first widget or removing the last needs no work.
     * The theme service is started from onUpdate.
     */
    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
