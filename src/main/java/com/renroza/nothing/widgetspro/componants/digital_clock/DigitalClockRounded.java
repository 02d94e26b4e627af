package com.renroza.nothing.widgetspro.componants.digital_clock;

import app.clockwidget.WidgetUpdateReceiver;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App widget provider that draws a rounded digital clock: hour and minute digits, day of month and
 * weekday, all rendered as bitmaps and scaled to the widget's reported size.
 */
public class DigitalClockRounded extends AppWidgetProvider {

    /**
     * Shared across every instance of this widget, and kept alive by the application context. It
     * stays non-null until onDisabled unregisters it, which guards against registering twice.
     */
    public static WidgetUpdateReceiver timeReceiver;

    /**
     * Rebuilds one widget instance. Without activation it shows the error layout that links to the
     * store listing. With a null options bundle, the layout is pushed with no sizing or clock text
     * at all.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This key is read from the default preferences, while onUpdate writes a key of the same
        // name into "WidgetPrefs". The two stores are separate.
        boolean isActivated = prefs.getBoolean("DigitalClockRounded", false);
        final int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        // Chek Activatino
        if (!isActivated) {
            // Show a different layout/message for inactive usage
            views = new RemoteViews(context.getPackageName(), R.layout.widget_error_message);

            // Play Store Intent
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            // The market: scheme resolves only where a store app handles it. Without one, the tap
            // has no target.
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 and FLAG_UPDATE_CURRENT mean every instance shares one PendingIntent.
            // This is harmless here because the target is identical for all of them.
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.readMore, playStorePendingIntent);
        } else {
            // Chek Material You
            boolean materialYouEnabled = prefs.getBoolean("material_you", false);
            // Both layouts must contain the same view ids (mainClock, hour, minute, hourImage,
            // minuteImage, day, date), because the sizing code below addresses them without
            // checking which layout was chosen.
            if (materialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_digitlaclock_rounded_material);
                ClockIntentHelper.setupClockIntent(context, views, R.id.mainClock);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_digitlaclock_rounded);
                ClockIntentHelper.setupClockIntent(context, views, R.id.mainClock);

            }
        }
        // Every id touched inside this block exists only in the clock layouts. The error layout
        // also reaches this block when options are present.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);


            // Short widgets size by width, capped by the preference: minHeight 100, minWidth 250,
            // threshold 145 and cap 200 give 200. Taller ones take the smaller side, so 180x300
            // gives 180.
            float size = (minHeight < widgetMinHeightThreshold) ? Math.min(minWidth, widgetMaxWidthForScaling) : Math.min(minWidth, minHeight);
            // The clock is kept square, and every margin and text size below is a fraction of this
            // one value.
            views.setViewLayoutHeight(R.id.mainClock, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.mainClock, size, TypedValue.COMPLEX_UNIT_DIP);
            SimpleDateFormat dateFormatHours;
            if (prefs.getBoolean("enable_24_hour_clock", false)) {
                dateFormatHours = new SimpleDateFormat("HH", Locale.getDefault());
            } else {
                dateFormatHours = new SimpleDateFormat("hh", Locale.getDefault());
            }
            // Each field is formatted separately, so a minute rollover between the calls can pair
            // an old hour with a new minute.
            String formattedHours = WidgetUtils.formatNow(dateFormatHours);
            String formattedMinutes = WidgetUtils.formatNow(new SimpleDateFormat("mm", Locale.getDefault()));
            String day = WidgetUtils.formatNow(new SimpleDateFormat("dd", Locale.getDefault()));
            String date = WidgetUtils.formatNow(new SimpleDateFormat("EEE", Locale.getDefault()));

            // At size 200 this gives 28 for the digits. The date text, at 0.074, gets 14.8.
            float textSize = size * 0.14f;

            int textColorClockId = 9;
            int textColorDateId = 23;

            // The colour ids and the final int argument are passed straight to TextBitmapCreator.
            // Their meaning is defined there.
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, formattedHours, textSize, textColorClockId, 3, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, formattedMinutes, textSize, textColorClockId, 3, false);

            float textSizeDate = size * 0.074f;
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, day, textSizeDate, textColorDateId, 3, true);
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, date, textSizeDate, textColorDateId, 3, true);

            // The minute sits higher than the hour (0.52 against 0.17 of size), which stacks the
            // two digit bitmaps vertically. At size 200 that is 104 dp and 34 dp.
            views.setViewLayoutMargin(R.id.minute, RemoteViews.MARGIN_BOTTOM, size * 0.52f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.hour, RemoteViews.MARGIN_BOTTOM, size * 0.17f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.minute, RemoteViews.MARGIN_END, size * 0.23f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.hour, RemoteViews.MARGIN_END, size * 0.23f, TypedValue.COMPLEX_UNIT_DIP);

            // The weekday and day-of-month are offset 0.36 and 0.52 of size from the top, both at
            // the same start inset.
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_TOP, size * 0.36f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, size * 0.52f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_START, size * 0.43f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, size * 0.43f, TypedValue.COMPLEX_UNIT_DIP);

            views.setImageViewBitmap(R.id.hourImage, hourBitmap);
            views.setImageViewBitmap(R.id.minuteImage, minuteBitmap);
            // The day-of-month bitmap goes into R.id.date and the weekday into R.id.day. The names
            // are swapped relative to their content.
            views.setImageViewBitmap(R.id.date, dateBitmap);
            views.setImageViewBitmap(R.id.day, dayBitmap);
        }

        // Apply the updates to the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Idempotent while timeReceiver is non-null. Registration uses the application context so the
     * receiver outlives this short-lived provider call.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetUpdateReceiver(2);
            // TIME_TICK is delivered only to receivers registered at runtime, which is why this is
            // not declared in the manifest.
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From API 33 a runtime receiver must declare its export flag. NOT_EXPORTED is enough
            // because the actions are system broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * On first run this starts the theme-check service once and sets the flag so it is not started
     * again. It then ensures the tick receiver exists and redraws every id it was given.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences apConPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isActivated = apConPrefs.getBoolean("DigitalClockRounded", false);
        if (!isActivated) {
            Intent checkIntent = WidgetUtils.serviceIntentWithExtra(context, ThemeCheckerService.class, "class_to", "DigitalClockRounded");
            WidgetUtils.putClassAndStartService(DigitalClockRounded.class, checkIntent, "class_toup", context, checkIntent);
            PrefsHelper.putBoolean(apConPrefs, "DigitalClockRounded", true);
        }

        // After the process is killed the static field resets to null, so this re-registers on the
        // next update.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        // Update each widget instance
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * Runs when the first instance is added. registerTimeReceiver's own null check prevents a
     * duplicate if onUpdate also registers.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    /**
     * Resizing delivers new min/max dimensions, so the clock is redrawn to rescale.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Runs when the last instance is removed. The field is cleared only after a successful
     * unregister. If the receiver was already gone, for example after a process restart, the
     * exception is swallowed.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Also handles time broadcasts that reach the provider itself, and redraws every placed
     * instance rather than only the ids in the intent.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DigitalClockRounded.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }
}
