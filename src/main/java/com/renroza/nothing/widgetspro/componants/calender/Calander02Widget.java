/*
 * Keeps a date-only calendar widget current. onEnabled and onUpdate register one process-wide
 * TimeChangeReceiver for ACTION_DATE_CHANGED, and onDisabled unregisters it once the last instance
 * is removed. Every redraw goes through updateOvalWidget with that instance's options bundle,
 * whether it comes from onUpdate, a resize, or a date-change broadcast reaching onReceive.
 * updateOvalWidget chooses a locked, material or plain layout from the default preferences, then
 * derives every size from one capped height and draws the weekday and date as bitmaps. onUpdate
 * also performs a one-time ThemeCheckerService step, keyed by a flag in the WidgetPrefs file.
 */
package com.renroza.nothing.widgetspro.componants.calender;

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
import android.util.Log;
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
 * Home-screen calendar widget with the day name and the full date drawn as bitmaps on an oval
 * background. Its size is taken from the widget options and capped by a preference.
 *
 * Written as a twin of CalenderWidgetOval: the widget catalogues and WidgetUpdater name this
 * widget and no file of it exists; it draws as CalenderWidgetOval does, under its own unlock key
 * and time receiver (TimeChangeReceiver kind 17).
 */
public class Calander02Widget extends AppWidgetProvider {
    /**
     * There is one receiver per process, shared by every instance of this widget. Null means it is
     * not registered, so registering and unregistering both go through this field.
     */
    public static TimeChangeReceiver receiver;
    /**
     * Registers the date-change receiver once, on the application context so it outlives the
     * short-lived provider context. Later calls do nothing while the field is non-null.
     */
    public static void registerDateReceiver(Context context) {
        // The field is assigned before registerReceiver is called, so if registration throws, the
        // field is still non-null and later calls skip registering.
        if (receiver == null) {
            // The 6 is passed to TimeChangeReceiver as given. The other widgets in this package
            // pass their own distinct numbers.
            receiver = new TimeChangeReceiver(17);

            // Only ACTION_DATE_CHANGED is in the filter. ACTION_TIME_CHANGED and
            // ACTION_TIMEZONE_CHANGED are not, so a manual clock or time-zone change does not
            // reach this receiver.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // From Android 13 a runtime receiver must declare whether it is exported.
            // ACTION_DATE_CHANGED is a system broadcast, so NOT_EXPORTED still receives it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used both here and in onDisabled, because
                // unregistering through a different context would not find the receiver.
                context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            }
        }
    }

    /**
     * Rebuilds the whole RemoteViews for one widget id and pushes it. When newOptions is null,
     * only the layout and click intent are set: no sizing and no text bitmaps.
     */
    public static void updateOvalWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        // Every preference this method reads comes from this default store: the unlock flag,
        // material_you, the height cap and the 24-hour setting.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;

        // The "Calander02Widget" flag is read from the default preferences. When it is false, a
        // placeholder layout that opens the store page replaces the calendar.
        if (!prefs.getBoolean("Calander02Widget", false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 with FLAG_UPDATE_CURRENT means every instance shares a single
            // PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
            // later.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {

            boolean showImage = prefs.getBoolean("material_you", false);

            // Both branches bind the calendar tap to R.id.containert, so both layouts must contain
            // that id.
            if (showImage) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget_oval_you);
                CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.calender_widget_oval);
                CalendarIntentHelper.setupCalendarIntent(context, remoteViews, R.id.containert);
            }
        }

        if (newOptions != null) {
            // The returned value is used as the widget height in dp, despite the variable name.
            int width = WidgetUtils.getWidgetSize(newOptions, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH , AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT , AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT );

            // The size is capped by the user preference, which defaults to 72 dp. For example, a
            // widget reporting 110 dp is drawn at 72.
            int valueFromPreferences = prefs.getInt("pref_oval_max_height",72);

            // The cap is logged under the tag "Check value" on every redraw that has options.
            Log.d("Check value",String.valueOf(valueFromPreferences));

              // The cap only limits from above: a reported 60 dp stays 60. There is no lower
              // bound, so a reported 0 sizes every view to 0.
              if (width > valueFromPreferences){
                  width = valueFromPreferences;
              }

            // Every view below is sized from this one value. At 72 dp the oval is 158.4 dp wide
            // (2.2 times), the day and date start 47.16 dp in (0.655 times), and the text is 11.52
            // dp (0.16 times).
            remoteViews.setViewLayoutHeight(R.id.containert, width, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutHeight(R.id.calendar_oval, width, TypedValue.COMPLEX_UNIT_DIP);
            // The width uses a float multiplier while the height takes the int directly; a 50 dp
            // height gives a 50 by 110 dp oval.
            remoteViews.setViewLayoutWidth(R.id.calendar_oval, width * 2.2f, TypedValue.COMPLEX_UNIT_DIP);

            // Day sits above the centre and date below it: 0.26 and 0.24 of the height are about
            // 18.7 dp and 17.3 dp at 72 dp.
            remoteViews.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_START, width * 0.655f, TypedValue.COMPLEX_UNIT_DIP);
            // The bottom margin on the day and the top margin on the date push them apart from the
            // centre. With the cap raised to 100, a 100 dp widget gets 26 dp and 24 dp.
            remoteViews.setViewLayoutMargin(R.id.day, RemoteViews.MARGIN_BOTTOM, width * 0.26f, TypedValue.COMPLEX_UNIT_DIP);

            // Day and date share the same start margin, so their bitmaps line up on one start
            // edge; only the vertical margins differ.
            remoteViews.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_START, width * 0.655f, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.date, RemoteViews.MARGIN_TOP, width * 0.24f, TypedValue.COMPLEX_UNIT_DIP);

            if (prefs.getBoolean("enable_24_hour_clock", false)) {
                PrefsAccess.formatTime(new SimpleDateFormat("HH:mm", Locale.getDefault()));
            } else {
                PrefsAccess.formatTime(new SimpleDateFormat("hh:mm", Locale.getDefault()));
            }

            // Both patterns use the device locale, so day and month names are localised and their
            // length varies by language.
            String day = WidgetUtils.formatNow(new SimpleDateFormat("EEEE", Locale.getDefault()));
            // EEEE is the full weekday name, and dd MMM yyyy gives a two-digit day, the short
            // month name and a four-digit year.
            String date = WidgetUtils.formatNow(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()));

            // At a 50 dp height this is 8 dp.
            float dynamicWidth = width * 0.16f;

            // The text size is passed in dp derived from the height, so the text scales with the
            // widget instead of using a fixed sp size.
            Bitmap dayBitmap = TextBitmapCreator.createTextBitmap(context, day, dynamicWidth, 26, 3, false);
            // Both bitmaps get the same size and the same remaining arguments, so day and date
            // render at one text size whatever their lengths.
            Bitmap dateBitmap = TextBitmapCreator.createTextBitmap(context, date, dynamicWidth, 26, 3, false);

            remoteViews.setImageViewBitmap(R.id.day, dayBitmap);
            remoteViews.setImageViewBitmap(R.id.date, dateBitmap);
        }

        // This is pushed on every path. With a null bundle, the views carry no size or bitmap
        // actions, so the layout's own defaults show until a redraw with options.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Resizing gives fresh options, so the layout is recomputed immediately instead of waiting
        // for the next date change.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateOvalWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Runs when the last instance of this provider is removed.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // If the receiver was already unregistered, IllegalArgumentException is thrown. It is
        // ignored, and in that case the field keeps its value.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                // The field is cleared only after a successful unregister, so the next onEnabled
                // or onUpdate registers a fresh receiver.
                receiver = null;
            } catch (
                    IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance of this provider is added.
        registerDateReceiver(context);
    }

    /**
     * Every broadcast still goes to the superclass first, so the standard widget actions reach
     * onUpdate and the other callbacks.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // The constant is on the left of equals, so a broadcast with a null action falls through
        // without throwing.
        String action = intent.getAction();

        // Only date changes trigger a redraw here. This widget shows no time, so it needs no
        // minute ticks.
        if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed instance is refreshed with its own stored options, so each keeps its
            // own size.
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, Calander02Widget.class)) {
                updateOvalWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    /**
     * The framework passes only the ids being updated, which may be fewer than all placed
     * instances.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // This reads the "WidgetPrefs" file, a separate store from the default preferences that
        // updateOvalWidget reads.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // On the first update only, ThemeCheckerService is started with this class name, and then
        // the flag is set so the start is not repeated.
        if (!prefs.getBoolean("Calander02Widget", false)) {
            Intent intent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "Calander02Widget");
            WidgetUtils.startServiceWithClass(Calander02Widget.class, intent, "class_toup", context, intent);
            // This is written after the start call, so an exception there leaves the flag false
            // and the next onUpdate tries again.
            WidgetPrefs.putBoolean(prefs, "Calander02Widget", true);
        }
        // The receiver is registered again here because a process restart clears the static field,
        // and onEnabled is not called again after that.
        if (receiver == null) {
            // registerDateReceiver repeats this null check itself, so the outer test only saves a
            // call.
            registerDateReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            // Each id's stored options are read here, which gives updateOvalWidget a bundle and so
            // lets the sizing and bitmap block run.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateOvalWidget(context, appWidgetManager, appWidgetId, options);
        }
    }
}
