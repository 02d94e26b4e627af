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
 * Home-screen widget provider. It shows the search layout only when its own preference flag is
 * set, and otherwise shows a setup/error layout.
 */
public class GoogleMixSquare extends AppWidgetProvider {

    /**
     * Calls super first, then rebuilds from the new bundle instead of re-reading options from the
     * manager.
     */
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
        // The theme checker service is started from every update so that it runs whenever any
        // instance of this widget exists.
        ServiceHelper.startServiceIfNotStarted(context, GoogleMixSquare.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            // Options are read per id so each instance is sized from its own bounds; a null bundle
            // skips sizing.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Called from onUpdate and again on every resize. The whole RemoteViews is rebuilt each time,
     * so every click handler must be set again here.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle appWidgetOptions) {
        // Flags, sizes and the theme switch all live in the default preferences, so these keys are
        // shared with the other mix square widgets.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When the "GoogleMixSquare" preference is missing it reads as false, and the setup
        // layout is shown.
        final boolean isR = preferences.getBoolean("GoogleMixSquare", false);
        // The height threshold and the width cap come from preferences, with defaults of 145 and
        // 200 dp.
        final int heightThreshold = preferences.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);
        // Read in both branches but used only to pick the layout of an enabled widget.
        boolean isMaterialYouEnabled = preferences.getBoolean("material_you", false);

        RemoteViews views;
        if (!isR) {
            // The setup layout only has setup_button. Later calls that target search-layout ids
            // act on views that this layout may not contain.
            views = new RemoteViews(context.getPackageName(), R.layout.system_widget_null_error);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), marketIntent);
            // Request code 0 is shared with the incognito PendingIntent. The intents differ in
            // action, so they stay separate entries.
            views.setOnClickPendingIntent(R.id.setup_button, PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            views = isMaterialYouEnabled ? new RemoteViews(context.getPackageName(), R.layout.search_mix_square_material_you) : new RemoteViews(context.getPackageName(), R.layout.search_mix_square);
        }

        // Get the widget size from the options bundle
        if (appWidgetOptions != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without sizes gives a 0 dp
            // button.
            int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Set the search button size
            float searchBtnSize;
            // For short widgets the width is capped instead of using the height. For example,
            // minWidth 300 and minHeight 100 give min(300, 200) * 0.45 = 90 dp.
            if (minHeight < heightThreshold) {
                searchBtnSize = Math.min(minWidth, maxWidthForScaling) * 0.45f;
            } else {
                // For tall widgets the smaller side is used. For example, 180x160 gives 160 * 0.45
                // = 72 dp.
                searchBtnSize = Math.min(minWidth, minHeight) * 0.45f;
            }
            // Width and height get the same value so the button stays square. These RemoteViews
            // sizing methods exist from API 31.
            views.setViewLayoutWidth(R.id.search_button, searchBtnSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.search_button, searchBtnSize, TypedValue.COMPLEX_UNIT_DIP);
        }

        views.setOnClickPendingIntent(R.id.search_button, WidgetUtils.getActionPendingIntent(context, "android.intent.action.WEB_SEARCH", 0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent voiceSearchIntent = new Intent(Intent.ACTION_VOICE_COMMAND);
        // Only this fallback carries FLAG_ACTIVITY_NEW_TASK; the hands-free intent is used as
        // built.
        voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent assistantIntent = new Intent("android.intent.action.VOICE_SEARCH_HANDS_FREE");
        // setPackage limits resolution to that one app, so resolveActivity below is non-null only
        // when that app handles the hands-free action.
        assistantIntent.setPackage("com.google.android.googlequicksearchbox");

        // The hands-free action is used when the Google app can handle it. Otherwise the click
        // falls back to the generic voice command intent.
        Intent resolvedIntent = (context.getPackageManager().resolveActivity(assistantIntent, 0) != null)
                ? assistantIntent : voiceSearchIntent;

        //Lens
        Intent googleLensIntent = WidgetIntents.setClickAndCreateIntent(views, R.id.lens_search, PendingIntent.getActivity(context, 1, resolvedIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), context, AppLauncherActivity.class);
        // The intent returned from the voice binding gets the Lens extras here. A PendingIntent
        // captures the intent as it is when created, so these must be set before the
        // lens_container PendingIntent below is made.
        googleLensIntent.putExtra("app_package", "com.google.ar.lens");
        googleLensIntent.putExtra("play_store_url", "market://details?id=com.google.ar.lens");
        // Request code 2 keeps the Lens PendingIntent apart from the voice one (code 1).
        // PendingIntent matching ignores extras, so with FLAG_UPDATE_CURRENT a shared code and
        // equal intent would give one click the other's extras.
        views.setOnClickPendingIntent(R.id.lens_container, PendingIntent.getActivity(context, 2, googleLensIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Intent incognitoIntent = new Intent("org.chromium.chrome.browser.incognito.OPEN_PRIVATE_TAB");
        PendingIntent incognitoPendingIntent = PendingIntent.getActivity(context, 0, incognitoIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.incognito_container, incognitoPendingIntent);

        // The update is applied only after all sizes and click handlers are set on views.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // New options carry the new size, so the widget is rebuilt to rescale the button.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
