package com.renroza.nothing.widgetspro.componants.search;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
 * Mix square with search, voice, Lens and incognito buttons and no YouTube button, gated by the
 * "GoogleMixSquare4" preference.
 */
public class GoogleMixSquare4 extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service, then lays out each id from its options.
        ServiceHelper.startServiceIfNotStarted(
                context,
                GoogleMixSquare4.class,
                ThemeCheckerService.class
        );
        for (int widgetId : appWidgetIds) {

            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            applyWidgetLayout(context, appWidgetManager, widgetId, options);
        }
    }

    public static void applyWidgetLayout(
            Context context,
            AppWidgetManager appWidgetManager,
            int widgetId,
            Bundle options
    ) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing or false gives the store-link layout.
        boolean isPro = sp.getBoolean("GoogleMixSquare4", false);
        int threshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthLimit = sp.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent fallback = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), fallback);

            PendingIntent fallbackPI = PendingIntent.getActivity(
                    context, 0, fallback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.unlicensedLayout, fallbackPI);

        } else {
            boolean isMYThemeEnabled = sp.getBoolean("material_you", false);

            int layout = isMYThemeEnabled
                    ? R.layout.google_mix_square4_r_you
                    : R.layout.google_mix_square4_r;

            views = new RemoteViews(context.getPackageName(), layout);
        }

        // VOICE_COMMAND intent returned here is used when hands-free Google search does not
        // resolve.
        Intent intent = WidgetUtils.bindClickAndCreateFlaggedIntent(views,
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
        // Falls back to VOICE_COMMAND when no hands-free search activity is found.
        if (packageManager.resolveActivity(voiceSearch, 0) == null) {
            voiceSearch = intent;
        }
        // SIZE (width + height), taken from the computed size
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // A missing key reads as 0.
            int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            int maxSize = (minHeight < threshold)
                    ? Math.min(minWidth, maxWidthLimit)
                    : Math.min(minWidth, minHeight);
            // Both sides take the computed size, so the square never exceeds the width.
            float finalHeight = maxSize;

            views.setViewLayoutHeight(R.id.search_main_sq_view, finalHeight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.search_main_sq_view, finalHeight, TypedValue.COMPLEX_UNIT_DIP);
        }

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
        // Extras are set before wrapping so the Lens PendingIntent carries them.
        lensIntent.putExtra("app_package", "com.google.ar.lens");
        lensIntent.putExtra("play_store_url", "market://details?id=com.google.ar.lens");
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

        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * A resize reapplies the square using the new sizes.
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

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }
}
