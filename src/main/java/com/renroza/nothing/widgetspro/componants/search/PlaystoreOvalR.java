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
 * App widget provider for an oval Play Store button. The button's height follows the widget's
 * reported size, capped by a user preference.
 */
public class PlaystoreOvalR extends AppWidgetProvider {

    private static final int TARGET_COLOR = Color.parseColor("#e0bf00");

    @Override
    public final void onEnabled(Context context) {
    }

    @Override
    public final void onDisabled(Context context) {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service if it's not already running
        ServiceHelper.startServiceIfNotStarted(context, PlaystoreOvalR.class, ThemeCheckerService.class);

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
     * Both onUpdate and onAppWidgetOptionsChanged call this, so a resize builds the same views as
     * a normal refresh. A fresh RemoteViews is built and pushed each time, so every size and click
     * handler must be set again here.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;

        // --- Visibility Check ---
        boolean isVisible = sharedPreferences.getBoolean("PlaystoreOvalR", false);

        // If the "PlaystoreOvalR" flag is missing or false, the material_you_for_2 layout is shown
        // instead. Tapping it opens a market details page built by WidgetUtils.appendMarketUri.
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
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.playstore_oval_r_you);
            } else {
                // Set the old look layout to the widget
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.playstore_oval_r);
            }
        }

        // Options can be null. In that case the sizes from the layout file stay and only the click
        // handler below is applied.
        if (newOptions != null) {
            int w = WidgetUtils.getMinDimension(newOptions, "appWidgetMinWidth", "appWidgetMinHeight", "appWidgetMaxHeight");

            int MAX_HEIGHT = sharedPreferences.getInt("pref_oval_max_height", 72);
            Log.d("Check value",String.valueOf(MAX_HEIGHT));

            // The cap comes from "pref_oval_max_height", default 72 dp. For example, a reported
            // size of 110 becomes 72. Both views then get a height of 72 dp and the button a width
            // of 72 * 2.2 = 158.4 dp, which keeps its oval proportion.
            if (w > MAX_HEIGHT) {
                w = (MAX_HEIGHT);
            }

            remoteViews.setViewLayoutHeight(R.id.search_main_sq_view, w, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.google_drive, w, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.google_drive, w * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

        }

        // A null launch intent means no launcher activity was found for the package. The tap then
        // opens that package's store details page.
        Intent playStoreIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
        if (playStoreIntent == null) {
            playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=com.android.vending"));
        }
        PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.google_drive, playStorePendingIntent);


        // This replaces the whole widget content, not only the views changed above.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

}
