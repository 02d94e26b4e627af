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
 * Variant of the third mix square that sets vertical margins instead of a fixed side, gated by the
 * "GoogleMixSquare3R" preference.
 */
public class GoogleMixSquare3R extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the theme service, then rebuilds each given id.
        ServiceHelper.startServiceIfNotStarted(
                context,
                GoogleMixSquare3R.class,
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
        // Thresholds in dp shared with the other mix square widgets, so one change affects all of
        // them.
        int threshold = sp.getInt("widget_min_height_threshold", 145);
        int maxWidthLimit = sp.getInt("widget_max_width_for_scaling", 200);

        // Missing or false shows the store-link layout instead.
        boolean isPro = sp.getBoolean("GoogleMixSquare3R", false);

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
                    ? R.layout.google_mix_square3_r_you
                    : R.layout.google_mix_square3_r;

            views = new RemoteViews(context.getPackageName(), layout);
        }

        // Returned VOICE_COMMAND intent is only used if hands-free search is missing.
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
        // No resolving activity means falling back to the VOICE_COMMAND intent built above.
        if (packageManager.resolveActivity(voiceSearch, 0) == null) {
            voiceSearch = intent;
        }
        // Top and bottom margins scaled from the widget size
        if (options != null) {
            int rawMinWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int rawMinHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float finalSize;

            // Same base size rule as GoogleMixSquare3: short widgets follow the width capped at
            // maxWidthLimit, others the smaller side.
            if (rawMinHeight < threshold) {
                finalSize = Math.min(rawMinWidth, maxWidthLimit);
            } else {
                finalSize = Math.min(rawMinWidth, rawMinHeight);
            }
            // Stored value is a percentage; the default 0 gives no margin. Example: 25 on a 160 dp
            // base gives 40 dp top and bottom.
            float marginScale = sp.getInt("widget1_margin_scale", 0) / 100f;
            float margin = finalSize * marginScale;

            views.setViewLayoutMargin(R.id.search_main_sq_view, RemoteViews.MARGIN_TOP, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.search_main_sq_view, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // YouTube
        Intent youtube = context.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
        if (youtube == null) {
            youtube = new Intent(Intent.ACTION_VIEW);
            youtube.setData(Uri.parse("market://details?id=com.google.android.youtube"));
        }
        // Request code 0 is shared with the incognito PendingIntent; they stay distinct only while
        // their intents differ.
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
        // Extras are read by AppLauncherActivity to open Lens or its store page.
        lensIntent.putExtra("app_package", "com.google.ar.lens");
        lensIntent.putExtra("play_store_url", "market://details?id=com.google.ar.lens");
        // Lens is bound inside this call with request code 2; the returned incognito intent goes
        // to the incognito button.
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
     * A resize rescales the margins from the new size.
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
