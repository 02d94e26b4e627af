/*
 * Draws a square clock widget with a day-and-month label, hour, minute and a tinted day
 * background, plus top and bottom margins scaled from the widget size. updateWidget does all the
 * drawing from the default preferences and the host's bounds, then pushes fresh RemoteViews for
 * one id. onUpdate, resize and the time broadcasts in onReceive call it. The static timeReceiver
 * is one per process for this provider: onEnabled or onUpdate registers it, and onDisabled
 * releases it.
 */
package com.renroza.nothing.widgetspro.componants.calender;


import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import receivers.TimeChangeReceiver;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.text.SimpleDateFormat;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * Same layouts and day tint as CalenderWidget2, plus a configurable vertical margin. It is gated
 * by the "NothingDateTimeWidgetFixR" key.
 *
 * Written as a twin of CalenderWidget2R: the widget catalogues and WidgetUpdater name this
 * widget and no file of it exists; it draws as CalenderWidget2R does, under its own unlock key
 * and time receiver (TimeChangeReceiver kind 14).
 */
public class NothingDateTimeWidgetFixR extends AppWidgetProvider {
    /**
     * Fallback for "widget_red_color" when that key has never been stored.
     */
    public static final int defaultRedColor = Color.parseColor("#ff2c4b");
    /**
     * Null until registerTimeReceiver runs, and set back to null only after a successful
     * unregister in onDisabled.
     */
    public static TimeChangeReceiver timeReceiver;

    /**
     * Registers on the application context so the receiver is not bound to the context of one
     * callback; a non-null field makes this a no-op.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            // Has a separate static receiver, so removing this widget does not unregister the
            // receivers of the other variants.
            timeReceiver = new TimeChangeReceiver(14);
            // The same four actions that onReceive checks for.
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The exported flag is mandatory from API 33. The return prevents a second
                // registration.
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                return;
            }
            // Below API 33, the overload without flags is used.
            context.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
        }
    }

    /**
     * Rebuilds the views in full every time. Without options only the layout, click intent and
     * tint are set.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Everything is read again on each call, so preference changes appear at the next redraw.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is read from the default preferences. onUpdate writes the flag to "WidgetPrefs"
        // instead.
        boolean showCalendarWidget2r = preferences.getBoolean("NothingDateTimeWidgetFixR", false);
        // Chooses between the "_you" and plain calendar layouts and has no effect on the store
        // prompt.
        boolean materialYou = preferences.getBoolean("material_you", false);
        RemoteViews remoteViews;
        // A false flag shows the store prompt instead of the clock.
        if (!showCalendarWidget2r) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), appIntent);
            // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent with the same
            // request code and intent is reused and its extras replaced; FLAG_IMMUTABLE keeps the
            // host from changing it.
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, appPendingIntent);
        } else if (materialYou) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget2_r_you);
            // containert becomes the calendar tap target and is also the view whose margins are
            // set below.
            CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget2_r);
            CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
        }
        // Channels are taken from the stored int; 0x40AABBCC yields red 0xAA, green 0xBB and blue
        // 0xCC.
        int selectedColor = preferences.getInt("widget_red_color", defaultRedColor);
        int red = Color.red(selectedColor);
        int green = Color.green(selectedColor);
        int blue = Color.blue(selectedColor);
        // Alpha is forced to 255, so the saved alpha has no effect.
        int argb = Color.argb(255, red, green, blue);
        // The filter goes onto day_bg on every layout branch, before any size is known.
        remoteViews.setInt(R.id.day_bg, "setColorFilter", argb);
        // Without a bundle, the margins stay as the layout defines them and no text bitmaps are
        // set.
        if (options != null) {
            // A missing key reads as 0; the base is then min(0, cap) = 0, which gives zero margins
            // and zero text size.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets scale from their width (capped); taller ones from their smaller side
            int maxWidth= preferences.getInt("widget_max_width_for_scaling",200);
            int minHeightthresold= preferences.getInt("widget_min_height_threshold",145);
            int baseSize;
            // A short widget uses its width capped at 200. A taller one uses its smaller side.
            if (minHeight< minHeightthresold){
                // For example, 300 x 120 dp is below the threshold and gives min(300, 200) = 200,
                // while 170 x 190 dp gives min(170, 190) = 170.
                baseSize = Math.min(minWidth, maxWidth);
            }else {
                baseSize = Math.min(minWidth, minHeight); //To Handle the complete square situation
            }
            // "widget1_margin_scale" is a percentage of baseSize. With 10 and a base of 180, the
            // top and bottom margins are each 18 dp. The default of 0 adds no margin.
            int margin = preferences.getInt("widget1_margin_scale", 0);
            // The division is done in float, so a setting of 5 gives 0.05 rather than truncating
            // to 0.
            float marginScale = margin / 100.0f;
            float scaledMargin = baseSize * marginScale;
            // Only the top and bottom margins are set, so the horizontal position is left to the
            // layout.
            remoteViews.setViewLayoutMargin(R.id.containert, RemoteViews.MARGIN_TOP, scaledMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.containert, RemoteViews.MARGIN_BOTTOM, scaledMargin, TypedValue.COMPLEX_UNIT_DIP);
            // "HH" yields 00 to 23; "hh" yields 01 to 12 without an AM/PM marker.
            boolean is24HourFormat = preferences.getBoolean("enable_24_hour_clock", false);
            SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            // The label joins the day of month and the short month name in the default locale, and
            // is upper-cased before drawing.
            String formattedDay = WidgetUtils.formatDate(dayMonthFormat);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
            // The returned value is not used.
            WidgetUtils.formatDate(dateFormat);
            SimpleDateFormat hourFormat = new SimpleDateFormat(is24HourFormat ? "HH" : "hh", Locale.getDefault());
            String formattedHour = WidgetUtils.formatDate(hourFormat);
            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String formattedMinute = WidgetUtils.formatDate(minuteFormat);
            // The day, hour and minute all use 0.15 of the base, so a base of 180 gives 27.
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, formattedDay.toUpperCase(), baseSize * 0.15f, 4, 4, false);
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, formattedHour, baseSize * 0.15f, 4, 3, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, formattedMinute, baseSize * 0.15f, 4, 3, false);
            // The layout places the three images; only their content changes here.
            remoteViews.setImageViewBitmap(R.id.day, dayBitmap);
            remoteViews.setImageViewBitmap(R.id.hour, hourBitmap);
            remoteViews.setImageViewBitmap(R.id.minute, minuteBitmap);
        }
        // Replaces everything the host showed for this id with the views built above.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Handles the first-run step, restores the receiver if needed, then redraws the given ids.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences preferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The first update while this flag is false builds the prompt intent and then stores true.
        boolean showCalendarWidget2R = preferences.getBoolean("NothingDateTimeWidgetFixR", false);

        if (!showCalendarWidget2R) {
            // The intent targets ThemeCheckerService and carries "NothingDateTimeWidgetFixR" under
            // "class_to"; addClassExtra receives it with this class and "class_toup".
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "NothingDateTimeWidgetFixR");
            WidgetUtils.addClassExtra(NothingDateTimeWidgetFixR.class, intent, "class_toup", context, intent);
            // Later updates find true and skip this block.
            WidgetPrefs.putBoolean(preferences, "NothingDateTimeWidgetFixR", true);
        }
        // Covers the case where the process restarted after onEnabled had run.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        // Each id is drawn with the bounds the host reports for it now.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Runs when the first instance is placed, and registers the receiver.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super routes the standard widget broadcasts to onUpdate, onEnabled, onDisabled and
        // onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
        // Time broadcasts redraw every NothingDateTimeWidgetFixR instance. Everything else is left to
        // super.onReceive.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Ids come from WidgetUtils for this class only, so other variants are not redrawn by
            // this broadcast.
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NothingDateTimeWidgetFixR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }

    }

    /**
     * Called when the last instance is removed.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // This runs after the last instance is removed. An IllegalArgumentException leaves the
        // field set.
        if (timeReceiver != null) {
            try {
                // Must use the application context that registered the receiver; a mismatch raises
                // the exception caught below.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * The fresh bundle is used directly instead of being looked up again.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // New bounds change the base size, the margins and the text sizes.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
