package com.renroza.nothing.widgetspro.componants.calender;

import receivers.BatteryStateReceiver;

import tasks.WidgetOptionsUpdateTask;

import helpers.PrefsHelper;

import intents.WidgetIntents;

import widgetids.WidgetUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.services.CalendarWidgetService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Home-screen calendar widget that sizes its layout from the widget's reported dimensions. It
 * keeps one date/time receiver for the whole process so the month view refreshes when the day or
 * the clock changes.
 */
public class CalendarWidgetProvider extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider. Null means no receiver is registered;
     * registerDateReceiver and onDisabled rely on this to avoid registering twice.
     */
    public static BatteryStateReceiver receiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // This flag lives in the "WidgetPrefs" file, not in the default preferences that
        // updateWidget reads.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "CalendarWidgetProvider";

        // The theme checker service is started only the first time; after that the flag stays true
        // and later updates skip it.
        if (!prefs.getBoolean(widgetKey, false)) {
            Intent themeIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", widgetKey);
            WidgetUtils.putClassExtraAndStart(CalendarWidgetProvider.class, themeIntent, "class_toup", context, themeIntent);
            PrefsHelper.putBoolean(prefs, widgetKey, true);
        }

        // Registered on every update as well as in onEnabled, because a new process starts with
        // the static receiver null. The null check makes repeat calls do nothing.
        registerDateReceiver(context);

        // Each widget is sized from its own options bundle, so instances of different sizes get
        // different layouts.
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // If the receiver is already null there is nothing to unregister. On failure the field
        // stays set, so a later registerDateReceiver call will not register again.
        if (receiver != null) {
            try {
                // Uses the application context to match the context registration used, since
                // unregistering through another context would not find it.
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
                Log.d("CalendarWidgetProvider", "Date receiver unregistered");
            } catch (IllegalArgumentException e) {
                Log.w("CalendarWidgetProvider", "Receiver was not registered", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts. Only the three time
        // actions below trigger a full refresh here.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null && (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action))) {
            Log.d("CalendarWidgetProvider", "onReceive triggered with action: " + action);
            refreshAllWidgets(context);
        }
    }

    /**
     * Registers at most once per process, through the application context so the receiver is not
     * tied to a short-lived broadcast context. Registration errors are logged and swallowed, and
     * the field then still holds the unregistered instance.
     */
    public static void registerDateReceiver(Context context) {
        if (receiver == null) {
            receiver = new BatteryStateReceiver(20);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);

            try {
                // From Android 13 an export flag is required for context-registered receivers.
                // These system time broadcasts still arrive under RECEIVER_NOT_EXPORTED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(receiver, filter);
                }
                Log.d("CalendarWidgetProvider", "Date receiver registered successfully");
            } catch (Exception e) {
                Log.e("CalendarWidgetProvider", "Failed to register receiver", e);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, 
                                        int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at once with the new size. The delayed task below then runs again on the main
        // thread 100 ms later.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Run a follow-up task after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(
            new WidgetOptionsUpdateTask(appWidgetManager, appWidgetId, 0),
            100
        );
    }
    
    /**
     * Redraws every placed instance of this provider class. An empty id array only produces the
     * log line.
     */
    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CalendarWidgetProvider.class);
        
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            // Without this the grid's remote adapter would keep showing the previous day's cells,
            // because updateWidget alone does not reload the adapter data.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.calendar_grid);
        }
        
        Log.d("CalendarWidgetProvider", "Widget refresh completed for " + appWidgetIds.length + " widgets");
    }

    /**
     * Builds the full RemoteViews for one widget. If the flag is false, only the warning layout
     * with a store link is shown. If options is null, sizing and colouring are skipped, but the
     * grid adapter and updateAppWidget still run.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        boolean isGooglePlayDetected;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read from the default preferences under the class name. This is a separate store from
        // the "WidgetPrefs" flag set in onUpdate.
        isGooglePlayDetected = prefs.getBoolean("CalendarWidgetProvider", false);

        // Use configurable values from SharedPreferences with defaults
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        if (!isGooglePlayDetected) {
            views = new RemoteViews(context.getPackageName(), R.layout.warning_layout);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            // The click opens the store page of this app's package through the market: scheme.
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(
                    context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.warning_text, playStorePendingIntent);
        } else {
            boolean useMaterialYou = prefs.getBoolean("material_you", false);
            views = new RemoteViews(context.getPackageName(),
                    useMaterialYou ? R.layout.calendar_widget_material_you : R.layout.calendar_widget_configurable);

            // Set up the calendar click intent
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.main_container);
        }

        // The warning layout also goes through this block, so it is assumed to contain the same
        // view ids as the calendar layouts.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Logic for small height widgets
            float size;
            // Short widgets take their size from width, capped at the configured maximum. Example:
            // 180x120 dp with a threshold of 145 gives min(180, 200) = 180.
            if (minHeight < widgetMinHeightThreshold) {
                // Use width capped at the maximum as size
                size = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                // Use smaller dimension as size
                size = Math.min(minWidth, minHeight);
            }

            // NOTHING WIDGET CALCULATIONS
            float monthSize = size * 0.09f;
            // Every dimension below scales with size. Example: size 180 gives month 16.2, text
            // 11.7, padding 4.5, row header 14.4 and top margin 5.4 dp.
            float textSize = size * 0.065f;
            float paddingText = size * 0.025f;
            float rowHeaderHeight = (size * 0.065f) + (size * 0.015f);
            float topMargin = size * 0.03f;

            // Detect required rows with Nothing-specific logic
            Calendar today = Calendar.getInstance();
            // Sunday=0, Monday=1, Tuesday=2, Wednesday=3, Thursday=4, Friday=5, Saturday=6
            int currentWeekDay = today.get(Calendar.DAY_OF_WEEK) - 1;

            // Working on a clone leaves today unchanged for the weekday highlight and the month
            // title.
            Calendar firstDayOfMonth = (Calendar) today.clone();
            firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);
            // Convert to same system: Sunday=0, Monday=1, Tuesday=2, Wednesday=3, Thursday=4, Friday=5, Saturday=6
            int firstDayOfWeek = firstDayOfMonth.get(Calendar.DAY_OF_WEEK) - 1; // Sunday=0, Monday=1, ..., Saturday=6
            if (firstDayOfWeek < 0) {
                firstDayOfWeek += 7;
            }

            // The row count covers the leading blank cells plus the days in the month. Example: a
            // 31-day month starting on Friday needs 5 + 31 = 36 cells, so 6 rows. A 28-day month
            // starting on Sunday needs 28 cells and still gets 5 rows, since 5 is the minimum.
            int daysInMonth = firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            int totalCellsNeeded = firstDayOfWeek + daysInMonth;
            int requiredRows = (totalCellsNeeded > 35) ? 6 : 5;
            int totalDays = requiredRows * 7;

            Log.d("CalendarWidgetProvider", "NOTHING CALCULATION: Month=" + (today.get(Calendar.MONTH) + 1) +
                  ", FirstDay=" + firstDayOfWeek + ", DaysInMonth=" + daysInMonth +
                  ", CellsNeeded=" + totalCellsNeeded + ", RequiredRows=" + requiredRows +
                  ", TotalItems=" + totalDays);

            // CALENDAR TEXT COLORS
            boolean isDarkMode = (context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            boolean useMaterialYou = prefs.getBoolean("material_you", false);
            int highlightColor;
            if (useMaterialYou) {
                highlightColor = isDarkMode ? R.color.matyou_calendar_highlight_color_dark
                        : R.color.matyou_calendar_highlight_color_light;
            } else {
                highlightColor = isDarkMode ? R.color.calendar_highlight_color_dark
                        : R.color.calendar_highlight_color_light;
            }
            int defaultTextColor;
            if (useMaterialYou) {
                defaultTextColor = isDarkMode ? R.color.matyou_calendar_text_color_dark
                        : R.color.matyou_calendar_text_color_light;
            } else {
                defaultTextColor = isDarkMode ? R.color.calendar_text_color_dark
                        : R.color.calendar_text_color_light;
            }
            // Every header is reset to the default colour first, so yesterday's highlight does not
            // stay once the day changes.
            views.setTextColor(R.id.day_sun, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_mon, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_tue, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_wed, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_thu, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_fri, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_sat, context.getResources().getColor(defaultTextColor));

            float adjustedGridHeight;
            // Values 0 to 6 follow from DAY_OF_WEEK minus 1, so exactly one header is highlighted.
            switch (currentWeekDay) {
                case 0: // Sunday
                    views.setTextColor(R.id.day_sun, context.getResources().getColor(highlightColor));
                    break;
                case 1: // Monday
                    views.setTextColor(R.id.day_mon, context.getResources().getColor(highlightColor));
                    break;
                case 2: // Tuesday
                    views.setTextColor(R.id.day_tue, context.getResources().getColor(highlightColor));
                    break;
                case 3: // Wednesday
                    views.setTextColor(R.id.day_wed, context.getResources().getColor(highlightColor));
                    break;
                case 4: // Thursday
                    views.setTextColor(R.id.day_thu, context.getResources().getColor(highlightColor));
                    break;
                case 5: // Friday
                    views.setTextColor(R.id.day_fri, context.getResources().getColor(highlightColor));
                    break;
                case 6: // Saturday
                    views.setTextColor(R.id.day_sat, context.getResources().getColor(highlightColor));
                    break;
            }

            // The container is forced square at size dp, whatever the actual widget aspect ratio
            // is.
            views.setViewLayoutHeight(R.id.main_container, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.main_container, size, TypedValue.COMPLEX_UNIT_DIP);
            
            // Nothing-specific height adjustment
            float headerTopMargin = size * 0.26f;
            float usedHeight = monthSize + paddingText + headerTopMargin + rowHeaderHeight + topMargin;
            float bottomSpace;
            if (requiredRows == 6) {
                bottomSpace = size * 0.02f;
                headerTopMargin = size * 0.24f;
            } else {
                bottomSpace = monthSize;
            }
            // Example with size 200 and 5 rows: used height is 18 + 5 + 52 + 16 + 6 = 97, the
            // bottom space is 18, and the grid gets 85 dp.
            adjustedGridHeight = size - usedHeight - bottomSpace;
            
            if (requiredRows == 6) {
                // For 6 rows, enforce a minimum grid height
                float maxGridHeight = size * 0.45f;
                // With 6 rows the grid is never shorter than 45% of size. Example: size 200 gives
                // 90 dp, but the computed 99 dp is kept.
                if (adjustedGridHeight < maxGridHeight) {
                    adjustedGridHeight = maxGridHeight;
                    Log.d("CalendarWidgetProvider", "NOTHING ADJUSTED: Grid height increased for 6 rows: " + adjustedGridHeight);
                }
            }

            views.setViewLayoutHeight(R.id.calendar_grid, adjustedGridHeight, TypedValue.COMPLEX_UNIT_DIP);
            float margin = size * 0.08f;
            float standardMargin = size * 0.07f;
            views.setViewLayoutMargin(R.id.month_year_image, RemoteViews.MARGIN_START, standardMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.month_year_image, RemoteViews.MARGIN_TOP, paddingText, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_grid, RemoteViews.MARGIN_BOTTOM, 0f, TypedValue.COMPLEX_UNIT_DIP);
            float marginWithSlight = margin * 1.1f;
            views.setViewLayoutMargin(R.id.calendar_header, RemoteViews.MARGIN_START, marginWithSlight, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_header, RemoteViews.MARGIN_TOP, headerTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.calendar_header, RemoteViews.MARGIN_END, marginWithSlight, TypedValue.COMPLEX_UNIT_DIP);

            // Apply text sizes
            views.setTextViewTextSize(R.id.day_sun, TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setTextViewTextSize(R.id.day_mon, TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setTextViewTextSize(R.id.day_tue, TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setTextViewTextSize(R.id.day_wed, TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setTextViewTextSize(R.id.day_thu, TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setTextViewTextSize(R.id.day_fri, TypedValue.COMPLEX_UNIT_DIP, textSize);
            views.setTextViewTextSize(R.id.day_sat, TypedValue.COMPLEX_UNIT_DIP, textSize);

            SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
            DateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            String monthName = WidgetUtils.formatCalendar(today, monthFormat);
            String year = yearFormat.format(today.getTime());

            // The month name is drawn as a bitmap at monthSize rather than set as text. The year
            // is formatted only for the log.
            Bitmap monthBitmap = TextBitmapCreator.createTextBitmap(context, monthName, monthSize, 4, 3, false);
            views.setImageViewBitmap(R.id.month_year_image, monthBitmap);
            Log.d("CalendarWidgetProvider", "NOTHING LAYOUT: " + monthName + " " + year + " with " + requiredRows + " rows completed");
        }

        // The widget id extra lets the service build cells for this instance. This step runs even
        // when options is null.
        Intent calendarIntent = WidgetIntents.createIntentWithIntExtra(context, CalendarWidgetService.class, "appWidgetId", appWidgetId);
        views.setRemoteAdapter(R.id.calendar_grid, calendarIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
