package com.renroza.nothing.widgetspro.componants.tap_counter;

import prefs.PrefsAccess;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.CounterTargetSettingsActivity4;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.concurrent.ConcurrentHashMap;

import widgetids.WidgetUtils;

/**
 * Counter widget with a ring progress display. Counts are stored per widget under
 * "counter_widget_" plus its id, and all instances share one target, "counter_target_value_rh",
 * default 100.
 */
public class CounterSquare4 extends AppWidgetProvider {
    public static final String ACTION_OPEN_COUNTER_SETTINGS = "com.renroza.nothing.widgetspro.ACTION_OPEN_COUNTER_SETTINGS";
    private static final String ACTION_INCREMENT_COUNTER = "com.renroza.nothing.widgetspro.ACTION_INCREMENT_COUNTER";
    public static final String COUNTER_WIDGET_PREFIX = "counter_widget_";

    static {
        // The map is created and dropped at once; nothing holds it.
        new ConcurrentHashMap<>();
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, CounterSquare4.class, ThemeCheckerService.class);
        // Unlike the square counters, no date receiver is kept here; only taps and size or update
        // events redraw.
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    /**
     * Deletes the stored counts of removed widgets so a reused id starts from zero.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        int length = appWidgetIds.length;
        for (int i = 0; i < length; ) {
            // Removes the counter of this widget and returns the next index
            i = PrefsAccess.removeAndAdvance(COUNTER_WIDGET_PREFIX, appWidgetIds[i], editor, i, 1);
        }
        // All removals are committed in one asynchronous write.
        editor.apply();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_INCREMENT_COUNTER.equals(intent.getAction())) {
            // The id is read under the standard widget id key; the intent built in updateWidget
            // carries it under "appWidgetId". Zero counts as missing.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            if (appWidgetId != 0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int count = WidgetPrefs.getPrefixedInt(COUNTER_WIDGET_PREFIX, appWidgetId, prefs, 0);
                int target = prefs.getInt("counter_target_value_rh", 100);

                // Starts again from zero once the target is reached
                int newValue = count < target ? count + 1 : 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(COUNTER_WIDGET_PREFIX + appWidgetId, newValue);
                editor.apply();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        } else if (ACTION_OPEN_COUNTER_SETTINGS.equals(intent.getAction())) {
            // NEW_TASK is needed because a receiver's context has no activity task to start in.
            Intent settingsIntent = new Intent(context, CounterTargetSettingsActivity4.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);
        }
    }

    /**
     * Rebuilds the views for one widget; the tap handler is attached even when newOptions is null.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        String KEY_CLASS_ACTIVE = CounterSquare4.class.getSimpleName();
        boolean isActivated = prefs.getBoolean(KEY_CLASS_ACTIVE, false);

        RemoteViews views;

        // Without the activation flag only the store link is drawn.
        if (!isActivated) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent go = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), go);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, go, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);

        } else {

            boolean isMaterialYou = prefs.getBoolean("material_you", false);

            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.counter_square4_you);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.counter_square4);
            }
        }
        if (newOptions != null) {
            int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float imageSizeDp;
            // With defaults, 180x120 dp gives 180 and 180x160 gives 160.
            if (height < minHeightThreshold) {
                imageSizeDp = Math.min(width, maxWidthForScaling);
            } else {
                imageSizeDp = Math.min(width, height);
            }

            // Setting dimensions and margins
            views.setViewLayoutHeight(R.id.battery_t, imageSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.battery_t, imageSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.betterypercentage, RemoteViews.MARGIN_TOP, imageSizeDp * 0.15f, TypedValue.COMPLEX_UNIT_DIP);

            // Scale progress bars by 0.74f and get target values
            float progressBarSizeDp = imageSizeDp * 0.74f;
            int targetValue = prefs.getInt("counter_target_value_rh", 100);
            views.setViewLayoutHeight(R.id.circularProgressBar, progressBarSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.circularProgressBar, progressBarSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rounded_this1, progressBarSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rounded_this1, progressBarSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.rotate_this, progressBarSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.rotate_this, progressBarSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            // Get current value for this widget
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int currentValue = WidgetPrefs.getPrefixedInt(COUNTER_WIDGET_PREFIX, appWidgetId, sp, 0);

            // At a 160 dp side the text is 12.8 dp.
            final float textSizeDp = imageSizeDp * 0.08f;

            // Update text bitmap
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    String.valueOf(currentValue),
                    textSizeDp,
                    4,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.betterypercentage, textBitmap);

            // Update progress bars
            views.setProgressBar(R.id.progress_bar, targetValue, currentValue, false);

            // Set rotation for rotating view
            float rotationAngle = currentValue / (float) targetValue * 360f;
            int rotateViewId = R.id.rotate_this;

            views.setFloat(rotateViewId, "setRotation", rotationAngle);

            // Set the circular progress bar
            views.setProgressBar(R.id.circularProgressBar, targetValue, currentValue, false);
        }
        // Update widget
        views.setOnClickPendingIntent(R.id.battery_t, PendingIntent.getBroadcast(context, appWidgetId, PrefsAccess.createBroadcastIntent(context, CounterSquare4.class, ACTION_INCREMENT_COUNTER, "appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
