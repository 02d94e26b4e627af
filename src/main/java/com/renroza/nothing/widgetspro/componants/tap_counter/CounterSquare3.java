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
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import graphics.PaintFactory;

import widgetids.WidgetUtils;

import receivers.TimeChangeReceiver;

/**
 * App widget provider for a tap counter: each widget instance keeps its own count in default
 * shared preferences under "counter_value_" plus its widget id, and taps on the counter area raise
 * it while the reset button sets it back to zero.
 */
public class CounterSquare3 extends AppWidgetProvider {
    /**
     * Shared by every instance of this provider in the process, so the date receiver is registered
     * once, not once per widget.
     */
    public static TimeChangeReceiver dateReceiver;

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    /**
     * The null check makes repeated calls harmless; registration goes through the application
     * context so the receiver is not bound to the short-lived context a broadcast callback
     * receives.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new TimeChangeReceiver(9);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // From Android 13 a runtime receiver must declare whether it is exported; other apps
            // cannot deliver to this one.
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
        // The field is cleared only after a successful unregister; if unregister throws, the stale
        // reference stays and the next registerDateReceiver call will not register again.
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    private static final String TAP_COUNTER_CLICKED = "com.renroza.glass.widgets.TAP_COUNTER_CLICKED";
    private static final String RESET_COUNTER_CLICKED = "com.renroza.glass.widgets.RESET_COUNTER_CLICKED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Date and timezone changes only redraw every instance; the stored counts are left
        // untouched.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            // Update all instances of this widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CounterSquare3.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions, false, false); // Don't increment or reset on date change
            }
        } else if (TAP_COUNTER_CLICKED.equals(intent.getAction())) {
            // Zero doubles as "no id in the intent", so a broadcast without the extra is ignored
            // instead of updating a widget with id 0.
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            if (appWidgetId != 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions, true, false); // Increment
            }
        } else if (RESET_COUNTER_CLICKED.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            if (appWidgetId != 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions, false, true); // Reset
            }
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CounterSquare3.class);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // onUpdate is the entry point after a reboot or process restart, so the theme service and
        // date receiver are brought back here as well as in onEnabled.
        ServiceHelper.startServiceIfNotStarted(context, CounterSquare3.class, ThemeCheckerService.class);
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
     * Rebuilds the whole RemoteViews for one widget; increment takes priority over reset if both
     * are true. Counts change only when newOptions is non-null, so a tap arriving with no options
     * bundle is lost.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions, boolean increment, boolean reset) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        String KEY_CLASS_ACTIVE = CounterSquare3.class.getSimpleName();
        boolean isActivated = prefs.getBoolean(KEY_CLASS_ACTIVE, false);

        RemoteViews remoteViews;

        // Until the activation flag named after this class is set, the widget shows only a link to
        // the store page and no counter.
        if (!isActivated) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent go = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), go);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, go, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);

        } else {

            // Construct the RemoteViews object
            boolean isMaterialYou = prefs.getBoolean("material_you", false);

            if (isMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.counter_square3_r_you);

            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.counter_square3_r);
            }

            // Create a PendingIntent to handle taps on the widget
            PendingIntent tapPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, PrefsAccess.createBroadcastIntent(context, CounterSquare3.class, TAP_COUNTER_CLICKED, "appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Intent resetIntent = PrefsAccess.setClickAndCreateIntent(remoteViews, R.id.view_ht, tapPendingIntent, context, CounterSquare3.class);
            resetIntent.setAction(RESET_COUNTER_CLICKED);
            resetIntent.putExtra("appWidgetId", appWidgetId);
            // Adding 1000 keeps the reset request code apart from tap request codes, assuming
            // widget ids differ by less than 1000.
            PendingIntent resetPendingIntent = PendingIntent.getBroadcast(context, appWidgetId + 1000, resetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.reset_button, resetPendingIntent);
        }

        if (newOptions != null) {
            // Retrieve widget size
            int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float padding;
            // Short widgets are sized from width, capped at maxWidthForScaling; taller ones use
            // the smaller side so the square fits. With defaults, 180x120 gives 180, and 180x160
            // gives 160.
            if (height < minHeightThreshold) {
                padding = Math.min(width, maxWidthForScaling);
            } else {
                padding = Math.min(width, height);
            }

            int margin = Math.max(1, (int)(padding * 0.1f));
            // For a side of 160 dp the text is 44.8 dp.
            float textSize = padding * 0.28f; // Keep 28% scaling

            // Retrieve or increment counter
            int count = prefs.getInt("counter_value_" + appWidgetId, 0);
            // The new value is written immediately so the next tap starts from it even if the view
            // update fails.
            if (increment) {
                count++;
                PaintFactory.putPrefixedInt("counter_value_", appWidgetId, prefs.edit(), count);
            } else if (reset) {
                count = 0;
                PaintFactory.putPrefixedInt("counter_value_", appWidgetId, prefs.edit(), 0);
            }

            remoteViews.setViewLayoutHeight(R.id.view_ht, padding, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.view_ht, padding, TypedValue.COMPLEX_UNIT_DIP);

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
