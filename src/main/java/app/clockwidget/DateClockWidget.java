package app.clockwidget;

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
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import widgetids.WidgetUtils;

/**
 * App widget provider that shows the time as bitmaps above a date line, sized from the widget's
 * grid cell.
 */
public final class DateClockWidget extends AppWidgetProvider {
    /**
     * Per-widget size derived from the cell size; updated on every call and never removed.
     */
    public static final ConcurrentHashMap<Integer, Integer> sizeByWidget = new ConcurrentHashMap<>();
    public static WidgetUpdateReceiver receiver;

    public static void registerTickReceiver(Context context) {
        if (receiver == null) {
            receiver = new WidgetUpdateReceiver(10);
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Reads the widget options itself, so callers pass no bundle; without options only the date
     * text is set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String widgetClass = DateClockWidget.class.getSimpleName();
        // Despite its name, this flag is the unlock state stored under this class's simple name.
        boolean isCountDownAppWidgetEnabled = sharedPreferences.getBoolean(widgetClass, false);
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

        RemoteViews views;
        if (!isCountDownAppWidgetEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.unlock_widget_layout);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), storeIntent);
            PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.unlicensedLayout, storePendingIntent);

        } else {
            // Unlocked version of the widget
            boolean isCountdownHeaderDisabled = sharedPreferences.getBoolean("material_you", false);
            if (isCountdownHeaderDisabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.date_clock_widgetmaterial);

                ClockIntentHelper.setupClockIntent(context, views, R.id.rootLayout);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.date_clock_widget);
                ClockIntentHelper.setupClockIntent(context, views, R.id.rootLayout);

            }

        }
        String time;
        if (sharedPreferences.getBoolean("enable_24_hour_clock", false)) {
            // The single-letter hour pattern gives no leading zero, so 9:05 renders as "905" and
            // 21:05 as "2105".
            SimpleDateFormat timeFormat = new SimpleDateFormat("Hmm", Locale.getDefault());
            time = WidgetUtils.formatNow(timeFormat);
        } else {
            SimpleDateFormat timeFormat = new SimpleDateFormat("hmm", Locale.getDefault());
            time = WidgetUtils.formatNow(timeFormat);
        }
        // Day and month names follow the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
        String text = WidgetUtils.formatNow(sdf);
        if (appWidgetOptions != null) {
            int minWidth = appWidgetOptions.getInt("appWidgetMinWidth");
            int minHeight = appWidgetOptions.getInt("appWidgetMinHeight");

            // Integer division happens before floor, so floor has no effect. A 250 dp wide, 110 dp
            // tall widget gives 4 columns and 2 rows; the max with 1 keeps a zero size from
            // dividing by zero.
            int columns = Math.max(1, (int) Math.floor((minWidth + 30) / 70));
            int rows = Math.max(1, (int) Math.floor((minHeight + 30) / 70));

            // The larger cell side minus 4; for the example above max(62, 55) - 4 = 58.
            int size = Math.max(minWidth / columns, minHeight / rows) - 4;

            // Stored doubled (116 in the example) and read back on the next line, so it is never
            // null there.
            sizeByWidget.put(appWidgetId, size * 2);

            int timeUnitSize = sizeByWidget.get(appWidgetId);

            // All offsets scale with the cell size; for size 58 the date margin is 5, the time
            // margins 29 and the date text 19.
            views.setViewLayoutMargin(R.id.DateTextView, RemoteViews.MARGIN_TOP, (int) (0.09f * size), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.Hour, RemoteViews.MARGIN_TOP, (int) (0.5f * size), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.Time, RemoteViews.MARGIN_TOP, (int) (0.5f * size), TypedValue.COMPLEX_UNIT_DIP);
            views.setTextViewTextSize(R.id.DateTextView, TypedValue.COMPLEX_UNIT_DIP, (int) (0.328f * size));

            String hours = time.toUpperCase();

            // Both bitmaps draw the same full time string with different numeric arguments, which
            // the helper interprets; the size is 2.38 times the cell size, 138 for size 58.
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hours, (int) (2.38f * size), 15, 2, false);
            Bitmap timeStringBitmap = TextBitmapCreator.createTextBitmap(context, time.toUpperCase(), (int) (2.38f * size), 16, 4, false);

            views.setImageViewBitmap(R.id.Hour, hourBitmap);
            views.setImageViewBitmap(R.id.Time, timeStringBitmap);

        }

        // The date is set outside the options block, so it shows even when the options are null.
        views.setTextViewText(R.id.DateTextView, text);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Runs when the last instance is removed. The field is cleared only after a successful
     * unregister, so the next add can register again.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        registerTickReceiver(context);
    }

    /**
     * Redraws every instance on tick and on clock, date or timezone changes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, DateClockWidget.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    /**
     * This provider starts the theme service only once, through the flag in "WidgetPrefs", and
     * never calls the helper used by the other providers.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isUpdated = sharedPreferences.getBoolean(DateClockWidget.class.getSimpleName(), false);

        if (!isUpdated) {
            // Start the ThemeCheckerService
            Intent serviceIntent = new Intent(context, ThemeCheckerService.class);
            serviceIntent.putExtra("class_to", DateClockWidget.class.getSimpleName());
            serviceIntent.putExtra("class_toup", DateClockWidget.class.getCanonicalName());
            try {
                context.startService(serviceIntent);

                // Update the SharedPreferences to indicate the widget is updated
                sharedPreferences.edit().putBoolean(DateClockWidget.class.getSimpleName(), true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }
        // Registers the receiver again after a process restart, when onEnabled is not called.
        if (receiver == null) {
            registerTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }


}
