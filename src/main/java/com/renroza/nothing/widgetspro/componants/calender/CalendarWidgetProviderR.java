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
import com.renroza.nothing.widgetspro.services.CalendarWidgetServiceR;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Variant of the calendar widget with its own preference keys, receiver and grid service,
 * CalendarWidgetServiceR. Its layout maths matches CalendarWidgetProvider except for the month
 * title's start margin.
 */
public class CalendarWidgetProviderR extends AppWidgetProvider {

    /**
     * Kept separate from CalendarWidgetProvider.receiver, so each provider class registers and
     * unregisters its own receiver.
     */
    public static BatteryStateReceiver receiver;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        String widgetKey = "CalendarWidgetProviderR";

        // The flag key is this class's name in "WidgetPrefs". The service is started once, then
        // the flag stays true.
        if (!prefs.getBoolean(widgetKey, false)) {
            Intent themeIntent = WidgetUtils.createIntentWithExtra(context, ThemeCheckerService.class, "class_to", widgetKey);
            WidgetUtils.putClassExtraAndStart(CalendarWidgetProviderR.class, themeIntent, "class_toup", context, themeIntent);
            PrefsHelper.putBoolean(prefs, widgetKey, true);
        }

        // Called on every update because the static field is null in a new process. The null check
        // stops double registration.
        registerDateReceiver(context);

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
        // If unregistering throws, the field is left set, so a later registerDateReceiver call
        // will not register again.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
                Log.d("CalendarWidgetProviderR", "Date receiver unregistered");
            } catch (IllegalArgumentException e) {
                Log.w("CalendarWidgetProviderR", "Receiver was not registered", e);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only the date, time-zone and clock-change actions force a refresh. Other broadcasts are
        // handled by the base class.
        if (action != null && (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action))) {
            Log.d("CalendarWidgetProviderR", "onReceive triggered with action: " + action);
            refreshAllWidgets(context);
        }
    }

    /**
     * Registers at most once per process through the application context. Errors are logged, and
     * the unregistered instance is kept in the field.
     */
    public static void registerDateReceiver(Context context) {
        if (receiver == null) {
            receiver = new BatteryStateReceiver(21);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);

            try {
                // Android 13 and later require an export flag. System time broadcasts still arrive
                // under RECEIVER_NOT_EXPORTED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.getApplicationContext().registerReceiver(receiver, filter);
                }
                Log.d("CalendarWidgetProviderR", "Date receiver registered successfully");
            } catch (Exception e) {
                Log.e("CalendarWidgetProviderR", "Failed to register receiver", e);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Redraws at once, then the delayed task runs again on the main thread after 100 ms.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Run a follow-up task after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(
            new WidgetOptionsUpdateTask(appWidgetManager, appWidgetId, 1),
            100
        );
    }

    public static void refreshAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, CalendarWidgetProviderR.class);
        
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
            // Reloads the grid adapter so the day cells match the new date. updateWidget does not
            // do this on its own.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.calendar_grid);
        }
        
        Log.d("CalendarWidgetProviderR", "Widget refresh completed for " + appWidgetIds.length + " widgets");
    }

    /**
     * Shows the warning layout with a store link when the flag is false. If options is null,
     * sizing is skipped but the adapter and update still run.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read from the default preferences, not from the "WidgetPrefs" file that onUpdate writes.
        boolean isGooglePlayDetected = prefs.getBoolean("CalendarWidgetProviderR", false);

        // Use configurable values from SharedPreferences with defaults
        int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        if (!isGooglePlayDetected) {
            views = new RemoteViews(context.getPackageName(), R.layout.warning_layout);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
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

        // This block runs for the warning layout too, so that layout is assumed to share these
        // view ids.
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Logic for small height widgets
            float size;
            // Example: 180x120 dp with a threshold of 145 is treated as short, so size = min(180,
            // 200) = 180.
            if (minHeight < widgetMinHeightThreshold) {
                // Use width capped at the maximum as size
                size = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {
                // Use smaller dimension as size
                size = Math.min(minWidth, minHeight);
            }

            // NOTHING WIDGET CALCULATIONS
            float monthSize = size * 0.09f;
            float textSize = size * 0.065f;
            float paddingText = size * 0.025f;
            float rowHeaderHeight = (size * 0.065f) + (size * 0.015f);
            float topMargin = size * 0.03f;

            // Detect required rows with Nothing-specific logic
            Calendar today = Calendar.getInstance();
            // Sunday=0, Monday=1, Tuesday=2, Wednesday=3, Thursday=4, Friday=5, Saturday=6
            int currentWeekDay = today.get(Calendar.DAY_OF_WEEK) - 1;

            // The clone keeps today intact for the weekday highlight and the title.
            Calendar firstDayOfMonth = (Calendar) today.clone();
            firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);
            // Convert to same system: Sunday=0, Monday=1, Tuesday=2, Wednesday=3, Thursday=4, Friday=5, Saturday=6
            int firstDayOfWeek = firstDayOfMonth.get(Calendar.DAY_OF_WEEK) - 1; // Sunday=0, Monday=1, ..., Saturday=6
            if (firstDayOfWeek < 0) {
                firstDayOfWeek += 7;
            }

            // Example: 5 leading blanks plus 31 days gives 36 cells, which is more than 35, so 6
            // rows. Five rows is the minimum.
            int daysInMonth = firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            int totalCellsNeeded = firstDayOfWeek + daysInMonth;
            int requiredRows = (totalCellsNeeded > 35) ? 6 : 5;
            int totalDays = requiredRows * 7;

            Log.d("CalendarWidgetProviderR", "NOTHING CALCULATION: Month=" + (today.get(Calendar.MONTH) + 1) +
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
            // All headers are reset before today's is highlighted, so the previous day's colour is
            // cleared.
            views.setTextColor(R.id.day_sun, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_mon, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_tue, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_wed, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_thu, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_fri, context.getResources().getColor(defaultTextColor));
            views.setTextColor(R.id.day_sat, context.getResources().getColor(defaultTextColor));

            float adjustedGridHeight;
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
            // Example with size 200 and 5 rows: 200 - 97 - 18 leaves an 85 dp grid.
            adjustedGridHeight = size - usedHeight - bottomSpace;
            
            if (requiredRows == 6) {
                // For 6 rows, enforce a minimum grid height
                float maxGridHeight = size * 0.45f;
                // With 6 rows the grid height has a floor of 45% of size, for example 90 dp at
                // size 200.
                if (adjustedGridHeight < maxGridHeight) {
                    adjustedGridHeight = maxGridHeight;
                    Log.d("CalendarWidgetProviderR", "NOTHING ADJUSTED: Grid height increased for 6 rows: " + adjustedGridHeight);
                }
            }

            views.setViewLayoutHeight(R.id.calendar_grid, adjustedGridHeight, TypedValue.COMPLEX_UNIT_DIP);
            float margin = size * 0.08f;
            // Unlike CalendarWidgetProvider, this derives from margin: size 200 gives 16 * 0.8125
            // = 13 dp.
            float standardMargin = margin * 0.8125f;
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

            // The month name is rendered as a bitmap at monthSize. The year string is used only
            // for logging.
            Bitmap monthBitmap = TextBitmapCreator.createTextBitmap(context, monthName, monthSize, 4, 3, false);
            views.setImageViewBitmap(R.id.month_year_image, monthBitmap);
            Log.d("CalendarWidgetProviderR", "NOTHING LAYOUT: " + monthName + " " + year + " with " + requiredRows + " rows completed");
        }

        // Points the grid at this variant's service, tagged with the widget id.
        Intent calendarIntent = WidgetIntents.createIntentWithIntExtra(context, CalendarWidgetServiceR.class, "appWidgetId", appWidgetId);
        views.setRemoteAdapter(R.id.calendar_grid, calendarIntent);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
