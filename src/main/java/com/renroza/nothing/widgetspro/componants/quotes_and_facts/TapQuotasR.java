package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.Random;

import widgetids.WidgetUtils;

import receivers.TimeChangeReceiver;

/**
 * Variant of the tap-to-cycle quote widget. Instead of resizing the root, it adds vertical margins
 * that scale with the widget size.
 */
public class TapQuotasR extends AppWidgetProvider {

    /**
     * Kept separate from the other provider's receiver. Null means nothing is registered.
     */
    public static TimeChangeReceiver timeReceiver;


    /**
     * The length sets where the tap index wraps back to 0.
     */
    public static final int[] quoteDrawables = {
            R.drawable.quotes1, R.drawable.quotes2, R.drawable.quotes3,
            R.drawable.quotes4, R.drawable.quotes5, R.drawable.quotes6,
            R.drawable.quotes7, R.drawable.quotes8, R.drawable.quotes9,
            R.drawable.quotes10, R.drawable.quotes11, R.drawable.quotes12,
            R.drawable.quotes13, R.drawable.quotes14, R.drawable.quotes15,
            R.drawable.quotes16, R.drawable.quotes17, R.drawable.quotes18,
            R.drawable.quotes19, R.drawable.quotes20, R.drawable.quotes21,
            R.drawable.quotes22, R.drawable.quotes23, R.drawable.quotes24,
            R.drawable.quotes25, R.drawable.quotes26, R.drawable.quotes27,
            R.drawable.quotes28, R.drawable.quotes29, R.drawable.quotes30,
            R.drawable.quotes31, R.drawable.quotes32, R.drawable.quotes33,
            R.drawable.quotes34, R.drawable.quotes35, R.drawable.quotes36,
            R.drawable.quotes37, R.drawable.quotes38, R.drawable.quotes39,
            R.drawable.quotes40, R.drawable.quotes41, R.drawable.quotes42,
            R.drawable.quotes43, R.drawable.quotes44, R.drawable.quotes45,
            R.drawable.quotes46, R.drawable.quotes47, R.drawable.quotes48,
            R.drawable.quotes49, R.drawable.quotes50
    };

    static {
        new Random();
    }

    /**
     * Registers one receiver per process on the application context, skipping registration if one
     * already exists.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new TimeChangeReceiver(25);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // SDK 33 and later require the flagged registerReceiver overload.
            if (Build.VERSION.SDK_INT >= 33)
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        registerTimeReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        // The field is cleared only after a successful unregister. A receiver that was not
        // registered leaves it unchanged.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Registers again after a process restart has cleared the static field.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        // This provider class is passed to the helper together with the theme service.
        ServiceHelper.startServiceIfNotStarted(context, TapQuotasR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize recomputes the image size and the margins.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String action = intent.getAction();
        // Sent by this widget's own tap PendingIntent together with the widget id.
        if ("com.renroza.materialyou.widgetspro.ACTION_TAP".equals(action)) {

            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An id-less broadcast has no index to advance.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                int currentIndex = prefs.getInt("quotes_index_" + appWidgetId, 0);
                // Cycles through the drawables. For example, 49 becomes (49 + 1) % 50 = 0.
                int nextIndex = (currentIndex + 1) % quoteDrawables.length;
                prefs.edit().putInt("quotes_index_" + appWidgetId, nextIndex).apply();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Redraws every instance of this provider when the time changes.
            int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, TapQuotasR.class);
            for (int id : ids) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateWidget(context, appWidgetManager, id, options);
            }
        }
    }

    /**
     * Chooses the locked or unlocked layout, binds the current quote and the tap intent, then
     * sizes the image and margins from the options.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        // This provider has its own unlock key, separate from the one in TapQuotas.
        boolean hasPurchased = prefs.getBoolean("TapQuotasR", false);
        if (!hasPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyStoreLink(context, new StringBuilder("market://details?id="), playStoreIntent);
            // All locked instances share request code 0 because they open the same store intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {

                views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas_r_you);

                // Both layouts read the same per-widget index key prefix.
                int currentIndex = WidgetPrefs.getWidgetInt("quotes_index_", appWidgetId, prefs, 0);
                int currentQuote = quoteDrawables[currentIndex];
                Intent intent = WidgetUtils.setImageAndCreateIntent(context, views, R.id.quotes, currentQuote, TapQuotasR.class);

                intent.setAction("com.renroza.materialyou.widgetspro.ACTION_TAP");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Using the widget id as the request code keeps each instance's tap intent
                // distinct.
                PendingIntent intentPending = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.main_layout, intentPending);

            } else {

                views = new RemoteViews(context.getPackageName(), R.layout.tap_quotas_r);

                int currentIndex = WidgetPrefs.getWidgetInt("quotes_index_", appWidgetId, prefs, 0);
                int currentQuote = quoteDrawables[currentIndex];
                Intent intent = WidgetUtils.setImageAndCreateIntent(context, views, R.id.quotes, currentQuote, TapQuotasR.class);

                intent.setAction("com.renroza.materialyou.widgetspro.ACTION_TAP");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                PendingIntent intentPending = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.main_layout, intentPending);
            }
        }

        // With no options, the layout's own dimensions stay in place.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float dimension;
            // A short widget caps the size at maxWidthForScaling. Otherwise the size is the
            // smaller of width and height.
            if (minHeight < minHeightThreshold) {
                dimension = Math.min(minWidth, maxWidthForScaling);
            } else {
                dimension = Math.min(minWidth, minHeight);
            }
            // A percentage of the computed size, defaulting to 0 (no margin). For example, 10 at
            // 200 dp gives a 20 dp top and bottom margin.
            float marginPercentage = prefs.getInt("widget1_margin_scale", 0);
            float marginPx = (marginPercentage / 100f) * dimension;
            // Despite the variable name, the value is applied in dp units.
            views.setViewLayoutMargin(R.id.main_layout, RemoteViews.MARGIN_TOP, marginPx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.main_layout, RemoteViews.MARGIN_BOTTOM, marginPx, TypedValue.COMPLEX_UNIT_DIP);
            // Only the image is resized here. The root keeps its layout size, and the margins are
            // applied around it.
            views.setViewLayoutHeight(R.id.quotes, dimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.quotes, dimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
