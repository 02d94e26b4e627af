/*
 * Draws a square clock widget whose day-and-month label, hour and minute are rendered to bitmaps,
 * with a colour filter on the day background. All drawing goes through updateWidget. It reads the
 * default preferences, picks a layout, sizes the container from the host's bounds and pushes fresh
 * RemoteViews for one id. onUpdate, onAppWidgetOptionsChanged and onReceive (for the four time
 * actions) are its callers. The static timeReceiver is shared by every instance in the process:
 * onEnabled or onUpdate registers it on the application context, and onDisabled releases it.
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
 * Variant of the calendar widget with a tinted day background and a combined "dd MMM" day label.
 * It is gated by the "NothingDateTimeWidgetFix" preference.
 *
 * Written as a twin of CalenderWidget2: the widget catalogues and WidgetUpdater name this
 * widget and no file of it exists; it draws as CalenderWidget2 does, under its own unlock key
 * and time receiver (TimeChangeReceiver kind 13).
 */
public class NothingDateTimeWidgetFix extends AppWidgetProvider {
    /**
     * This colour is used only when "widget_red_color" has never been stored.
     */
    public static final int defaultRedColor = Color.parseColor("#ff2c4b");
    /**
     * This static field is separate from the receivers of the other widget classes. Each provider
     * registers its own instance, created with a different constructor argument.
     */
    public static TimeChangeReceiver timeReceiver;

    /**
     * Creates the shared receiver and registers it on the application context, so the registration
     * is not tied to the short-lived context of a single callback.
     */
    public static void registerTimeReceiver(Context context) {
        // Guards against registering twice when both onEnabled and onUpdate call this.
        if (timeReceiver == null) {
            timeReceiver = new TimeChangeReceiver(13);
            // The filter lists the same four actions that onReceive tests for.
            IntentFilter intentFilter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and later require the exported flag. The early return stops a second
                // registration through the legacy overload.
                context.getApplicationContext().registerReceiver(timeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                return;
            }
            // Reached only below API 33, where the overload without flags is used.
            context.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
        }
    }

    /**
     * Rebuilds the views in full on every call. A null options bundle leaves the text bitmaps
     * unset.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Every value is read afresh on each call, so a changed preference shows on the next tick,
        // resize or update.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This is read from the default preferences, which are not the "WidgetPrefs" file that
        // onUpdate writes.
        boolean showCalendarWidget2 = preferences.getBoolean("NothingDateTimeWidgetFix", false);
        // Only decides between the two calendar layouts; the store prompt ignores it.
        boolean materialYou = preferences.getBoolean("material_you", false);
        RemoteViews remoteViews;
        if (!showCalendarWidget2) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), appIntent);
            // Uses request code 0 with FLAG_UPDATE_CURRENT, so this widget and the other variants
            // share one PendingIntent. Each call overwrites its extras.
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The whole prompt area is the tap target.
            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, appPendingIntent);
        } else if (materialYou) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget2_r_you);
            // Both calendar layouts give containert the calendar tap target, and it is the same
            // view that is sized to baseSize below.
            CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget2_r);
            CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
        }
        // The stored int is split into channels. For example, 0x80112233 gives red 0x11, green
        // 0x22 and blue 0x33, and the 0x80 alpha is not carried over.
        int selectedColor = preferences.getInt("widget_red_color", defaultRedColor);
        int red = Color.red(selectedColor);
        int green = Color.green(selectedColor);
        int blue = Color.blue(selectedColor);
        // The stored alpha is discarded and full opacity is forced, so a translucent saved colour
        // is drawn opaque.
        int argb = Color.argb(255, red, green, blue);
        // The tint is applied on every layout path, including the store prompt.
        remoteViews.setInt(R.id.day_bg, "setColorFilter", argb);

        // Container size, text and bitmaps all depend on the host's bounds, so without options the
        // container keeps the size set in the layout.
        if (options != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without bounds gives a base
            // of min(0, 200) = 0 and text sized 0.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets scale from their width (capped); taller ones from their smaller side
            int maxWidth= preferences.getInt("widget_max_width_for_scaling",200);
            int minHeightthresold= preferences.getInt("widget_min_height_threshold",145);
            int baseSize;
            // With a height below the threshold, the base is the width capped at 200 (e.g. 300x120
            // gives 200). Otherwise the base is the smaller side (e.g. 160x220 gives 160).
            if (minHeight< minHeightthresold){
                baseSize = Math.min(minWidth, maxWidth);
            }else {
                baseSize = Math.min(minWidth, minHeight); //To Handle the complete square situation
            }
            // Width and height both get baseSize, so the container is square in dp whatever the
            // widget's aspect ratio.
            remoteViews.setViewLayoutHeight(R.id.containert, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.containert, baseSize, TypedValue.COMPLEX_UNIT_DIP);
            // "HH" gives 00 to 23; "hh" gives 01 to 12 with no AM/PM marker.
            boolean is24HourFormat = preferences.getBoolean("enable_24_hour_clock", false);
            // Day and month form a single string, upper-cased before it is drawn. An example is
            // "05 MAR" in an English locale.
            SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());
            // The returned strings are drawn as they are, and the widget keeps showing them until
            // its next redraw.
            String formattedDay = WidgetUtils.formatDate(dayMonthFormat);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
            // The result of this call is discarded, so there is no separate date view here.
            WidgetUtils.formatDate(dateFormat);
            SimpleDateFormat hourFormat = new SimpleDateFormat(is24HourFormat ? "HH" : "hh", Locale.getDefault());
            String formattedHour = WidgetUtils.formatDate(hourFormat);
            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            String formattedMinute = WidgetUtils.formatDate(minuteFormat);
            // All three texts share the factor 0.15, so a 200 dp base gives size 30.
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, formattedDay.toUpperCase(), baseSize * 0.15f, 4, 4, false);
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, formattedHour, baseSize * 0.15f, 4, 3, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, formattedMinute, baseSize * 0.15f, 4, 3, false);
            // The three bitmaps replace the images of day, hour and minute; where they sit comes
            // from the layout.
            remoteViews.setImageViewBitmap(R.id.day, dayBitmap);
            remoteViews.setImageViewBitmap(R.id.hour, hourBitmap);
            remoteViews.setImageViewBitmap(R.id.minute, minuteBitmap);
        }
        // Pushes the full view set for this id, replacing what the host showed before.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Refreshes the ids the system passes in, after the first-run step and after making sure the
     * shared receiver exists.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences preferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Uses its own key in "WidgetPrefs", so the prompt state is kept apart from the other
        // calendar widgets.
        boolean showCalendarWidget = preferences.getBoolean("NothingDateTimeWidgetFix", false);

        if (!showCalendarWidget) {
            // The intent is aimed at ThemeCheckerService with this widget's key under "class_to";
            // addClassExtra then receives it together with this class and "class_toup".
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "NothingDateTimeWidgetFix");
            WidgetUtils.addClassExtra(NothingDateTimeWidgetFix.class, intent, "class_toup", context, intent);
            // Once true is stored, later updates skip this block, so the intent is built only on
            // an update that finds the flag false.
            WidgetPrefs.putBoolean(preferences, "NothingDateTimeWidgetFix", true);
        }
        // Registers again after a process restart, when the static field has been lost.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }
        // Each id is drawn with the bounds the host currently holds for it.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Called when the first instance of this provider is placed.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as update, options change, enable
        // and disable, to the matching callbacks.
        super.onReceive(context, intent);
        // Only the four time actions trigger a redraw of every NothingDateTimeWidgetFix instance.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The ids come from WidgetUtils for this class only, so other widget variants are not
            // redrawn by this broadcast.
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, NothingDateTimeWidgetFix.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * Called when the last instance of this provider is removed.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // If unregister throws, the field keeps its reference, so later calls still see a receiver
        // as present.
        if (timeReceiver != null) {
            try {
                // Uses the application context, matching the registration; unregistering through a
                // context that did not register the receiver raises the exception caught below.
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }


    /**
     * Called after a resize; the new bundle is passed straight on instead of being fetched again.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize delivers new bounds, which drive the square size and text sizes.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }
}
