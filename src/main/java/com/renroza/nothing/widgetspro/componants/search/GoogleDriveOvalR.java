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
 * Home-screen widget whose layout depends on the "GoogleDriveOvalR" preference; without it a
 * store-link layout is shown instead of the Drive shortcut.
 */
public class GoogleDriveOvalR extends AppWidgetProvider {
    private static final int linearColor = Color.parseColor("#05cc68");

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(
                context,
                GoogleDriveOvalR.class,
                ThemeCheckerService.class
        );

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            applyWidgetLayout(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Builds the full RemoteViews for one widget and pushes it; each call replaces the previous
     * views, so every click binding must be set again here.
     */
    public static void applyWidgetLayout(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle options
    ) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Key is the class name; missing or false falls back to the unlicensed layout.
        boolean isPro = sp.getBoolean("GoogleDriveOvalR", false);

        RemoteViews views;

        if (!isPro) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent fallback = new Intent(Intent.ACTION_VIEW);
            // The store link target is filled in by WidgetUtils; the click is bound to
            // unlicensedLayout, which only exists in material_you_for_2.
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), fallback);

            PendingIntent fallbackPI = PendingIntent.getActivity(
                    context, 0, fallback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            views.setOnClickPendingIntent(R.id.unlicensedLayout, fallbackPI);

        } else {
            boolean isMYThemeEnabled = sp.getBoolean("material_you", false);

            int layout = isMYThemeEnabled
                    ? R.layout.google_drive_oval_r_you
                    : R.layout.google_drive_oval_r;

            views = new RemoteViews(context.getPackageName(), layout);
        }

        // SIZE (width + height), capped by the configured maximum
        if (options != null) {
            // A null options bundle skips resizing entirely, leaving the layout's own sizes.
            int widgetSize = WidgetUtils.computeWidgetSize(
                    options,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
            );

            // Height cap in dp, default 72. Example: a widget size of 110 with no stored value
            // gives 72, so the icon is 72 tall and 158.4 wide.
            int maxLimit = sp.getInt("pref_oval_max_height", 72);

            Log.d("Check value", String.valueOf(maxLimit));
            float finalSize = widgetSize > maxLimit ? maxLimit : widgetSize;

            int bgId = R.id.search_main_sq_view;
            int iconId = R.id.google_drive;

            views.setViewLayoutHeight(bgId, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(iconId, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            // Icon width keeps a 2.2 to 1 ratio to its height.
            views.setViewLayoutWidth(iconId, finalSize * 2.2f, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Voice Search
        Intent voiceIntent = new Intent("android.intent.action.VOICE_COMMAND")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Google Drive
        Intent drive = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.docs");
        // Without the Drive app installed the click opens its store page instead.
        if (drive == null) {
            drive = new Intent(Intent.ACTION_VIEW);
            drive.setData(Uri.parse("market://details?id=com.google.android.apps.docs"));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means a later PendingIntent with code 0 and an
        // equal intent replaces these extras.
        PendingIntent pendingDrive = PendingIntent.getActivity(
                context,
                0,
                drive,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.google_drive, pendingDrive);

        // Both the licensed and unlicensed layouts reach this point; sizing is applied to ids
        // looked up in either one.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Resizing calls here with the new bounds so the height cap is applied again.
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
