package com.renroza.nothing.widgetspro.componants.tap_counter;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import graphics.PaintFactory;

import widgetids.WidgetUtils;

import receivers.TimeChangeReceiver;

/**
 * Same tap counter as CounterSquare3 with a user-set vertical margin. Counts share the
 * "counter_value_" key and the action strings, so an id is kept apart only by the widget id.
 */
public class CounterSquare3R extends AppWidgetProvider {
    /**
     * One receiver per process for all instances of this provider.
     */
    public static TimeChangeReceiver dateReceiver;

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    /**
     * Idempotent while registered; the application context keeps the registration beyond a single
     * callback.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new TimeChangeReceiver(10);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // Android 13 and later require the exported flag; this receiver stays private to the
            // app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(dateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateReceiver, filter);
            }
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // If unregister throws, the reference is kept, so later registration is skipped.
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    /**
     * These strings are the same as in CounterSquare3; delivery is still split because the
     * broadcast intents name their target class.
     */
    private static final String TAP_COUNTER_CLICKED = "com.renroza.glass.widgets.TAP_COUNTER_CLICKED";
    private static final String RESET_COUNTER_CLICKED = "com.renroza.glass.widgets.RESET_COUNTER_CLICKED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Redraw only; counts are not changed by clock events.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CounterSquare3R.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions, false, false);
            }
        } else if (TAP_COUNTER_CLICKED.equals(intent.getAction())) {
            // An id of 0 means the extra was missing and the broadcast is dropped.
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            if (appWidgetId != 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions, true, false);
            }
        } else if (RESET_COUNTER_CLICKED.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            if (appWidgetId != 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions, false, true);
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CounterSquare3R.class);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Restores the theme service and date receiver after a process restart.
        ServiceHelper.startServiceIfNotStarted(context, CounterSquare3R.class, ThemeCheckerService.class);
        if (dateReceiver == null) {
            registerDateReceiver(context);
        }
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions, false, false);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions, false, false);
    }

   /**
    * Rebuilds the views for one widget; increment wins over reset. With a null newOptions no size,
    * margin or count change is applied.
    */
   public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions, boolean increment, boolean reset) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        String KEY_CLASS_ACTIVE = CounterSquare3R.class.getSimpleName();
        boolean isActivated = prefs.getBoolean(KEY_CLASS_ACTIVE, false);

        RemoteViews remoteViews;

        // Without the activation flag only the store link is shown.
        if (!isActivated) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent go = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), go);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, go, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);

        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);

            if (isMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.counter_square3_r_you);

            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.counter_square3_r);
            }

            // Request code is the widget id so each instance keeps its own tap intent.
            PendingIntent tapPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, PrefsAccess.createBroadcastIntent(context, CounterSquare3R.class, TAP_COUNTER_CLICKED, "appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent resetIntent = PrefsAccess.setClickAndCreateIntent(remoteViews, R.id.view_ht, tapPendingIntent, context, CounterSquare3R.class);
            resetIntent.setAction(RESET_COUNTER_CLICKED);
            resetIntent.putExtra("appWidgetId", appWidgetId);
            // The 1000 offset separates the reset request code from the tap one of nearby ids.
            PendingIntent resetPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 1000, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.reset_button, resetPendingIntent);
        }

        if (newOptions != null) {
            // Retrieve widget size
            int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float padding;
            // With defaults, 180x120 dp gives 180 and 180x160 gives 160.
            if (height < minHeightThreshold) {
                padding = Math.min(width, maxWidthForScaling);
            } else {
                padding = Math.min(width, height);
            }

            int margin = Math.max(1, (int)(padding * 0.1f));
            float textSize = padding * 0.28f;

            // Set margin with user adjustment
            int marginScale = prefs.getInt("widget1_margin_scale", 0);
            // The scale is a percentage of the side; 10 on a 160 dp side gives 16 dp above and
            // below. The default 0 leaves no margin.
            float marginPadding = padding * (marginScale / 100.0f);
            remoteViews.setViewLayoutMargin(R.id.view_ht, RemoteViews.MARGIN_TOP, marginPadding, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.view_ht, RemoteViews.MARGIN_BOTTOM, marginPadding, TypedValue.COMPLEX_UNIT_DIP);

            // Retrieve or increment counter
            int count = WidgetPrefs.getPrefixedInt("counter_value_", appWidgetId, prefs, 0);
            // Saved at once so rapid taps build on the stored value.
            if (increment) {
                count++;
                PaintFactory.putPrefixedInt("counter_value_", appWidgetId, prefs.edit(), count);
            } else if (reset) {
                count = 0;
                PaintFactory.putPrefixedInt("counter_value_", appWidgetId, prefs.edit(), 0);
            }

            // Render count dynamically
            Bitmap countBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    String.valueOf(count),
                    textSize,
                    21,
                    2,
                    false
            );

            remoteViews.setImageViewBitmap(R.id.count, countBitmap);
        }
        // Apply all RemoteViews updates to the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
   }
}
