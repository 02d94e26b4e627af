package com.renroza.nothing.widgetspro.componants.apps;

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
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.widget.WidgetBroadcastReceiver;

/**
 * Calendar tile that draws today's day number as a bitmap, sized from the widget options. It
 * refreshes on date and time zone changes.
 */
public class OpenCalendar extends AppWidgetProvider {
    private static final String TAG = "CalendarWidget";
    /**
     * This static field is shared by all instances in the process. It is lost when the process
     * dies, which is why onUpdate registers again when it is null.
     */
    public static WidgetBroadcastReceiver dateReceiver = null; // Receiver for date changes

    // Called when the first widget is created
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Registration uses the application context, so the receiver outlives this short-lived
        // provider call.
        registerDateReceiver(context);
    }



    // Called to update the widget
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Check whether this widget was already handed to the theme checker
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // This uses the private "WidgetPrefs" file, separate from the switch in updateWidget. It
        // only tracks the one-time theme checker start.
        boolean switchState = sharedPrefs.getBoolean("OpenCalendar", false); // Default is OFF

        // On the first update, hand this widget class to the theme checker service
        if (!switchState) {
            Intent widgetUpdate = new Intent(context, ThemeCheckerService.class);
            widgetUpdate.putExtra("class_to", "OpenCalendar");
            WidgetUtils.startWithClassExtra(OpenCalendar.class, widgetUpdate, "class_toup", context, widgetUpdate);
            PrefsHelper.saveBoolean(sharedPrefs, "OpenCalendar", true);
        }

        // After a process restart the static receiver is null, so it is registered again here.
        // onEnabled alone would not run again in that case.
        if (dateReceiver == null) {
            registerDateReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // The options are passed through so the icon and date bitmap are sized per instance.
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * When options is null, the icon keeps its layout size and no date bitmap is drawn.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, @Nullable Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This reads the same default preferences as sharedPreferences above. Only the switch
        // comes from here.
        boolean switchState = sharedPrefs.getBoolean("OpenCalendar", false); // Default is OFF
        if (!switchState) {
            // Initially, set a default layout if the switch is off
            views = new RemoteViews(context.getPackageName(), R.layout.off_switch_widget);

            // Create an Intent to open the Play Store page of the app
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with UPDATE_CURRENT shares this PendingIntent with every other
            // provider's store prompt.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.storeIcon, pendingIntent);
        } else {
            // Check the "material_you" preference to select the layout
            boolean enableTransparency = sharedPreferences.getBoolean("material_you", false);
            // Load the corresponding layout based on the preference
            if (enableTransparency) {
                // Use the Material You layout
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_calendar_widget_material_box);
                // Both calendar layouts must contain R.id.calendar_icon, R.id.relative and
                // R.id.date_text. The sizing block below also runs on the off layout.
                CalendarIntentHelper.setupCalendarIntent(context,views, R.id.calendar_icon);

            } else {
                // Use the regular layout
                views = new RemoteViews(context.getPackageName(), R.layout.nothing_calendar_widget_box);
                CalendarIntentHelper.setupCalendarIntent(context, views, R.id.calendar_icon);
            }
        }

        // The sizing and date drawing run whenever options exist, even when the off layout is
        // shown.
        if (options != null) {
            // Get the widget dimensions
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            Log.d(TAG, "Widget dimensions: " + minWidth + " x " + minHeight);

            // Icon size follows the smaller dimension; short widgets are capped at 80dp
            float size = ((minHeight >= 120) ? Math.min(minWidth, minHeight) : Math.min(minWidth, 80));

            float marginSize = size * 0.07f;
            // Adjust margins for all edges
            views.setViewLayoutMargin(R.id.relative,4, marginSize, TypedValue.COMPLEX_UNIT_DIP); // Start
            // The margin types passed are the ones that pair with the edge labels on each line.
            // Changing a number changes which edge is set.
            views.setViewLayoutMargin(R.id.relative,1, marginSize, TypedValue.COMPLEX_UNIT_DIP); // Top
            views.setViewLayoutMargin(R.id.relative,5, marginSize, TypedValue.COMPLEX_UNIT_DIP); // End
            views.setViewLayoutMargin(R.id.relative,3, marginSize, TypedValue.COMPLEX_UNIT_DIP); // Bottom
            // Set dynamic size for the calendar icon
            views.setViewLayoutHeight(R.id.calendar_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.calendar_icon, size, TypedValue.COMPLEX_UNIT_DIP);
            float dateNumberSize = size * 0.8f;
            // Adjust date number size proportionally
            views.setViewLayoutHeight(R.id.date_text, dateNumberSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.date_text, dateNumberSize, TypedValue.COMPLEX_UNIT_DIP);
            // Update date text
            Calendar calendar = Calendar.getInstance();
            // The current time and default zone are used, so a time zone change must trigger a
            // rebuild to show the right day.
            calendar.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());
            String currentDate = WidgetUtils.formatCalendar(calendar,dateFormat); // Get the day of the month (e.g., "21" or "05")
            // Get the day number and convert it to a Bitmap
            Bitmap dayNumberBitmap = TextBitmapCreator.createTextBitmap(context, currentDate, dateNumberSize, 18, 3, false);
            // The day is sent as a bitmap, so its size follows dateNumberSize instead of text
            // scaling.
            views.setImageViewBitmap(R.id.date_text, dayNumberBitmap); // Set the Bitmap to the widget's ImageView
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,int appWidgetId, Bundle newOptions){
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rebuilding with newOptions keeps the icon and day number in step with the new size.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    // Called when all widgets are removed
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (dateReceiver != null) {
            try {
                // It must be the same application context used to register. Unregistering an
                // unknown receiver throws IllegalArgumentException, caught below.
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                // The field is cleared only after a successful unregister. After the exception it
                // stays non-null, so no new registration happens in this process.
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Receiver was not registered", e);
            }
        }
    }

    // Register the broadcast receiver for date changes
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            // Receivers registered at runtime do not survive process death; see the null check in
            // onUpdate.
            dateReceiver = new WidgetBroadcastReceiver(2);
            IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);

            // Requires API level 33 (Tiramisu) for flagged registration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Not exported, so only the system and this app can deliver to it. On API 33 and
                // above a flag is required for runtime registration.
                context.getApplicationContext().registerReceiver(dateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(dateReceiver, filter);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // ACTION_TIMEZONE_CHANGED is only handled if it reaches this provider through its manifest
        // entry. The runtime filter above only covers DATE_CHANGED.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // All instances of this provider are redrawn with their own options, so each keeps its
            // size.
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendar.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }
}
