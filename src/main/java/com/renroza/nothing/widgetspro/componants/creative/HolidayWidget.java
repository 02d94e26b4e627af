package com.renroza.nothing.widgetspro.componants.creative;

import intents.WidgetIntents;

import helpers.PrefsHelper;

import widgetids.WidgetUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.Holiday;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App widget provider that shows the nearest upcoming holiday, read from the bundled
 * holidays.json, and asks for a refresh broadcast around noon.
 */
public class HolidayWidget extends AppWidgetProvider {

    private static final String TAG = "HolidayWidget";

    /**
     * This is the standard widget update action, so the noon alarm broadcast goes through
     * AppWidgetProvider's normal update dispatch and onUpdate runs again.
     */
    private static final String REFRESH_ACTION = "android.appwidget.action.APPWIDGET_UPDATE";
    private static final int REQUEST_CODE = 0;
    private static final int REQUEST_CODE_ALARM = 1;

    /**
     * This list is rebuilt on each onUpdate and options change, because the system can create a
     * new provider instance for each broadcast.
     */
    public final ArrayList<Holiday> holidays = new ArrayList<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Holidays must be loaded before updateWidget runs. Otherwise the list is empty and every
        // widget shows "No upcoming holidays".
        loadHolidays(context);

        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean widgetType = prefs.getBoolean("HolidayWidget", false);
        boolean alarmAlreadySet = prefs.getBoolean("alarm_already_set_holiday", false);

        // The ThemeCheckerService start and the unlock flag happen only once, until onDisabled
        // clears the flag.
        if (!widgetType) {
            Class<HolidayWidget> engineeringClass = HolidayWidget.class;
            Intent intent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "HolidayWidget");
            WidgetUtils.startService(engineeringClass, intent, "class_toup", context, intent);

            PrefsHelper.saveBoolean(prefs, "HolidayWidget", true);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        // The flag keeps repeated onUpdate calls from rescheduling. onReceive clears it when a
        // refresh arrives, so the next onUpdate sets the following noon alarm.
        if (!alarmAlreadySet) {
            scheduleNoonAlarm(context);
            prefs.edit().putBoolean("alarm_already_set_holiday", true).apply();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the update action to onUpdate before the flag is cleared below. That
        // onUpdate therefore still sees the flag as set and schedules nothing.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (action != null && action.equals(REFRESH_ACTION)) {
            context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("alarm_already_set_holiday", false).apply();
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // This uses request code 1 and a different action from the alarm scheduled in
        // scheduleNoonAlarm (request code 0, REFRESH_ACTION). The two PendingIntents therefore do
        // not match each other for cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_ALARM,
                WidgetIntents.createIntent(context, HolidayWidget.class, "alarm_already_set_holiday"), flags);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

        // Both flags are reset so that adding the widget again restarts the service and
        // reschedules.
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("HolidayWidget", false)
                .putBoolean("alarm_already_set_holiday", false)
                .apply();
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        loadHolidays(context);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Renders one widget instance. Sizes are scaled from a base "size" in dp, and the next holiday
     * is chosen from the loaded list.
     */
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId, Bundle options) {
        if (context == null || appWidgetManager == null) {
            Log.e(TAG, "Context or AppWidgetManager is null");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These are user-tunable thresholds with defaults of 145 dp height and 200 dp width.
        int allowedMinHeight = prefs.getInt("widget_min_height_threshold", 145);
        int allowedMaxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        // onUpdate sets this key in "WidgetPrefs", but it is read here from the default
        // SharedPreferences.
        boolean convert = prefs.getBoolean("HolidayWidget", false);

        RemoteViews views;

        // Widget not unlocked: show the store page layout instead
        if (!convert) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_proo_layout);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), intent);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            views.setOnClickPendingIntent(R.id.widget_pro_latout,
                    PendingIntent.getActivity(context, 0, intent, flags));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        boolean materialYou = prefs.getBoolean("material_you", false);
        views = materialYou
                ? new RemoteViews(context.getPackageName(), R.layout.holidaywidgetmaterial)
                : new RemoteViews(context.getPackageName(), R.layout.holidaywidget);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets are sized by their width, capped at allowedMaxWidth. Example: a
            // 250x100 widget gives min(250,200)=200. A 180x160 widget gives min(180,160)=160.
            float size = minHeight < allowedMinHeight
                    ? Math.min(minWidth, allowedMaxWidth)
                    : Math.min(minWidth, minHeight);
            float def = size * 0.1f;
            // The padding is at least 1 px, because a tiny size would truncate to 0. Example: size
            // 160 gives pad 16.
            int pad = Math.max(1, (int) def);
            views.setViewPadding(R.id.awidget_txtDayNo, 0, pad, pad, 0);
            views.setViewLayoutHeight(R.id.iv_calender, size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.iv_calender, size, TypedValue.COMPLEX_UNIT_DIP);
            float defMarginT2 = 0.25f * size;
            views.setViewLayoutMargin(R.id.awidget_txtDayNo,
                    RemoteViews.MARGIN_BOTTOM, defMarginT2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.awidget_txtDayNo,
                    RemoteViews.MARGIN_END, 0.05f * size, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.awidget_txtDayNo,
                    RemoteViews.MARGIN_START, def, TypedValue.COMPLEX_UNIT_DIP);
            float defMarginT = 0.07f * size;
            views.setViewLayoutMargin(R.id.awidget_txtDayName,
                    RemoteViews.MARGIN_START, defMarginT, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.awidget_txtDayName,
                    RemoteViews.MARGIN_TOP, 0.03f * size, TypedValue.COMPLEX_UNIT_DIP);
            // The day-number text size reuses the 7% margin value. Example: size 160 gives 11.2
            // dp.
            views.setTextViewTextSize(R.id.awidget_txtDayNo, TypedValue.COMPLEX_UNIT_DIP, defMarginT);
            Holiday nextHoliday = null;
            Calendar closestDate = null;
            if (holidays.isEmpty()) {
                Log.d(TAG, "No holidays loaded");
            } else {
                // Dates like "25 December" are parsed in English regardless of device locale. The
                // parsed year defaults to 1970 and is replaced below.
                DateFormat sdf = new SimpleDateFormat("d MMMM", Locale.ENGLISH);
                Calendar now = Calendar.getInstance();
                now.getTime();
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                for (Holiday holiday : holidays) {
                    try {
                        Date date = sdf.parse(holiday.getDate());
                        if (date != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            // The date is moved into the current year. If it has already passed,
                            // it rolls into next year, so the earliest future date wins across a
                            // year boundary.
                            cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                            // cal keeps the parse's midnight time and now is set to today's
                            // midnight, so a holiday falling today still counts as upcoming.
                            if (cal.before(now)) {
                                cal.add(Calendar.YEAR, 1);
                            }

                            // On equal dates the earlier list entry is kept, because before() is
                            // strict.
                            if (closestDate == null || cal.before(closestDate)) {
                                closestDate = cal;
                                nextHoliday = holiday;
                            }
                        }
                    } catch (ParseException e) {
                        // An unparseable entry is skipped, and the remaining entries are still
                        // considered.
                        Log.e(TAG, "Error parsing date: " + holiday.getDate(), e);
                    }
                }
            }
            float nameTextSize = size * 0.09f;
            // The "HOLIDAYS" bitmap is drawn first and is replaced below in both branches.
            views.setImageViewBitmap(R.id.awidget_txtDayName,
                    TextBitmapCreator.createTextBitmap(
                            context,
                            "HOLIDAYS",
                            nameTextSize,
                            4,
                            3,
                            false
                    )
            );
            if (nextHoliday != null) {
                views.setTextViewText(R.id.awidget_txtDayNo, nextHoliday.getDayName());
                views.setImageViewBitmap(R.id.awidget_txtDayName,
                        TextBitmapCreator.createTextBitmap(
                                context,
                                nextHoliday.getDate().toUpperCase(),
                                nameTextSize,
                                4,
                                3,
                                false
                        )
                );
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra("query", nextHoliday.getDayName());
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                // Using appWidgetId as the request code keeps each widget's search PendingIntent
                // separate, so one widget does not overwrite another's query.
                views.setOnClickPendingIntent(R.id.iv_calender,
                        PendingIntent.getActivity(context, appWidgetId, intent, flags));
            } else {
                views.setTextViewText(R.id.awidget_txtDayNo, "No upcoming holidays");
                views.setImageViewBitmap(R.id.awidget_txtDayName,
                        TextBitmapCreator.createTextBitmap(
                                context,
                                "--",
                                nameTextSize,
                                4,
                                3,
                                false
                        )
                );
            }
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Load holidays from assets
     */
    public final void loadHolidays(Context context) {
        if (context == null) {
            Log.e(TAG, "Context is null in loadHolidays");
            return;
        }

        try {
            String json = null;
            try {
                InputStream is = context.getAssets().open("holidays.json");
                // available() is treated as the full asset length, and a single read() fills the
                // buffer.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException e) {
                Log.e(TAG, "Error reading holidays.json from assets", e);
            }

            if (json != null) {
                JSONObject root = new JSONObject(json);
                JSONArray array = root.getJSONArray("holidays");

                // The list is cleared only after a successful read. A read failure keeps the
                // previous list.
                holidays.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject holidayObj = array.getJSONObject(i);

                    int id = holidayObj.getInt("id");
                    String date = holidayObj.getString("date");
                    String dayName = holidayObj.getString("day_name");

                    Holiday holiday = new Holiday(id, date, dayName);
                    holidays.add(holiday);
                }

                Log.d(TAG, "Successfully loaded " + holidays.size() + " holidays");
            } else {
                Log.e(TAG, "Failed to load holidays.json - file content is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading holidays", e);
            // If the JSON is malformed or a field is missing, the list is emptied rather than left
            // partially filled.
            holidays.clear();
        }
    }

    /**
     * Schedule alarm for 12 PM noon
     */
    public static void scheduleNoonAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = WidgetIntents.createIntent(
                context, HolidayWidget.class, REFRESH_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, HolidayWidget.class)));
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, REQUEST_CODE, intent, flags);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // If noon has already passed today, the alarm is set for tomorrow's noon instead. Example:
        // 15:00 moves the alarm to 12:00 the next day.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }
}
