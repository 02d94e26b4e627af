package com.renroza.nothing.widgetspro.componants.apps_r;

import helpers.PrefsHelper;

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

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import app.widget.WidgetBroadcastReceiver;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * App widget provider for a calendar shortcut that shows today's day of the month and redraws when
 * the date or time zone changes.
 */
public class OpenCalendarR extends AppWidgetProvider {

    static final String TAG = "CalendarWidget";
    /**
     * One receiver for the whole process; null means none is registered. It is shared across all
     * widget instances of this provider.
     */
    public static WidgetBroadcastReceiver dateReceiver;

    /**
     * Registers the date-change receiver at most once per process, guarded by the null check on
     * dateReceiver.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new WidgetBroadcastReceiver(3);
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            // From API 33 on, a runtime receiver must say whether other apps may send to it; it is
            // registered as not exported, so only system and in-app broadcasts reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context is used so the registration is not tied to the
                // short-lived context handed to a provider callback.
                context.getApplicationContext().registerReceiver(
                        dateReceiver,
                        intentFilter,
                        Context.RECEIVER_NOT_EXPORTED);
            } else
                context.getApplicationContext().registerReceiver(dateReceiver, intentFilter);
        }
    }

    /**
     * Builds and pushes the RemoteViews for one widget. When options is null, no sizing or day
     * text is applied and only the base layout is sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;

        // Gate flag read from the default preferences. While it is false, the widget shows the
        // update prompt instead of the calendar.
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("OpenCalendarR", false)) {
            // Initialize RemoteViews with the update_needed layout
            views = new RemoteViews(context.getPackageName(), R.layout.update_needed);

            // Create the necessary pending intent to open the update page
            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageDetailsUri(context, new StringBuilder("market://details?id="), updateIntent);
            PendingIntent updatePendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.update, updatePendingIntent);

        } else {

            // The material_you preference selects the layout, and each layout takes the calendar
            // click on a different view id.
            if (sharedPreferences.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.open_calendar_r_m3_widget);
                CalendarIntentHelper.setupCalendarIntent(context, views, R.id.calendar);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.open_calendar_r_widget);
                CalendarIntentHelper.setupCalendarIntent(context, views, R.id.widget_cal);
            }
        }

        // Sizing runs for whichever layout was chosen above, including the update prompt.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            PrefsHelper.logWidgetDimensions(minWidth, minHeight, "Widget dimensions: ",
                    " x ", TAG);

            // Example: 110 x 100 dp gives 80, since height is under 120. 140 x 150 dp gives 140.
            float newSize;

            // Determine which dimension to use based on available height
            if (minHeight < 120) {
                // Use width if height is too small
                newSize = Math.min(minWidth, 80); // Cap the maximum size
            } else {
                // Use the smaller of the two dimensions
                newSize = Math.min(minWidth, minHeight);
            }

            // A 7% margin on every side. For example, 80 dp gives 5.6 dp and 140 dp gives 9.8 dp.
            float margins = newSize * 0.07f;

            views.setViewLayoutMargin(R.id.day_layout, RemoteViews.MARGIN_START, margins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_layout, RemoteViews.MARGIN_TOP, margins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_layout, RemoteViews.MARGIN_END, margins, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.day_layout, RemoteViews.MARGIN_BOTTOM, margins, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutHeight(R.id.calendar, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.calendar, newSize, TypedValue.COMPLEX_UNIT_DIP);

            // The day text box is 80% of the calendar box. For example, 80 dp gives 64 dp and 140
            // dp gives 112 dp.
            newSize = newSize * 0.8f;

            views.setViewLayoutHeight(R.id.day_text, newSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.day_text, newSize, TypedValue.COMPLEX_UNIT_DIP);

            // Get the day of the month dynamically
            Calendar calendar = Calendar.getInstance();
            // The day is taken when the widget is drawn, so it only changes on the next update,
            // such as the date-change broadcast handled in onReceive.
            calendar.setTimeInMillis(System.currentTimeMillis()); // Current time

            // Two-digit day of the month with a leading zero, so the 5th shows as "05".
            SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.getDefault());

            String dayText = WidgetUtils.formatCalendar(calendar, sdf);

            // Vertical offset passed to the bitmap creator along with the scaled box size and the
            // value 18.
            int shiftY = 3;

            // The day is drawn into a bitmap and set on an ImageView, sized to the 80% box
            // computed above.
            Bitmap textBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    dayText, // Display the day of the month
                    newSize,
                    18,
                    shiftY,
                    false);

            // Set the text bitmap as the content of the ImageView
            views.setImageViewBitmap(R.id.day_text, textBitmap);
        }
        // Replaces the whole widget view, so every call must set all click intents again.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizing recomputes every dimension from the new options bundle.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    /**
     * Passes every broadcast to the superclass and refreshes all widgets of this provider
     * when the date or the time zone changes.
     *
     * @param context The context in which the receiver is running.
     * @param intent  The intent being received.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Handles both date change and time zone change, because either can move the local day.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Retrieve all widget IDs of this provider
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendarR.class);
            // Update each widget
            for (int appWidgetId : appWidgetIds) {
                // Each widget is redrawn with its own stored options so its sizing stays in place.
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag is stored in the "WidgetPrefs" file, which is a different store from the
        // default preferences that updateWidget reads.
        SharedPreferences widgetPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);

        // The theme service is started only the first time, and the flag is then set so later
        // updates skip it.
        if (!widgetPrefs.getBoolean("OpenCalendarR", false)) {
            // Create an Intent for the Service
            Intent serviceIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class,
                    "class_to", "OpenCalendarR");
            //Call the Service
            WidgetUtils.startServiceWithClass(OpenCalendarR.class, serviceIntent, "class_toup",
                    context, serviceIntent);
            // Update the preference
            PrefsHelper.saveBoolean(widgetPrefs, "OpenCalendarR", true);
        }

        // Registers again after the process is restarted, when the static field starts out null
        // even though widgets already exist.
        if (dateReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * Called when the first instance of this provider is added.
     */
    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        // Register the receiver for date changes
        registerDateReceiver(context);
    }


    /**
     * Called when the last instance is removed. The field is cleared only if unregistering
     * succeeds.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
               // Thrown when the receiver was not registered with this application context. The
               // field keeps its value in that case.
               Log.w(TAG, "Receiver was not registered", e);
            }
        }
    }

}
