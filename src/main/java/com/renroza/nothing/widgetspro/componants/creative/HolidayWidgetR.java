package com.renroza.nothing.widgetspro.componants.creative;

import helpers.PrefsHelper;

import intents.WidgetIntents;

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
 * A variant of HolidayWidget with a card layout. It uses its own unlock key "HolidayWidgetR" but
 * shares "alarm_already_set_holiday" with HolidayWidget.
 */
public class HolidayWidgetR extends AppWidgetProvider {
    private static final String TAG = "HolidayWidget";

    private static final String REFRESH_ACTION = "android.appwidget.action.APPWIDGET_UPDATE";
    private static final int REQUEST_CODE = 0;

    private static final int REQUEST_CODE_ALARM = 1;

    /**
     * This list is reloaded on each update because provider instances are created per broadcast.
     */
    public final ArrayList<Holiday> holidays = new ArrayList<>();

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        loadHolidays(context);



        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean HolidayWidgetR = prefs.getBoolean("HolidayWidgetR", false);
        boolean alarmAlreadySet = prefs.getBoolean("alarm_already_set_holiday", false);

        // The service start and the unlock flag happen once per enable cycle. onDisabled clears
        // the flag.
        if (!HolidayWidgetR){
            Class<HolidayWidgetR> engineeringClass = HolidayWidgetR.class;
            Intent intent = WidgetUtils.createServiceIntent(context, ThemeCheckerService.class, "class_to", "HolidayWidgetR");
            WidgetUtils.startService(engineeringClass, intent, "class_toup", context, intent);

            PrefsHelper.saveBoolean(prefs, "HolidayWidgetR", true);

        }


        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        if (!alarmAlreadySet) {
            // The refresh intent and the next noon are computed and a daily alarm is set with them
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            Intent intent = WidgetIntents.createIntent(context, HolidayWidgetR.class, REFRESH_ACTION);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager
                    .getAppWidgetIds(new ComponentName(context, HolidayWidgetR.class)));
            PendingIntent refreshIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                    intent, flags);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            if (alarmManager != null) {
                alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, refreshIntent);
            }

            // The shared flag is marked as set here. This also stops HolidayWidget's onUpdate from
            // scheduling its noon alarm while the flag stays true.
            PrefsHelper.saveBoolean(prefs, "alarm_already_set_holiday", true);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Clears the shared flag after super has already run onUpdate for this broadcast.
        if (action != null && action.equals(REFRESH_ACTION)) {

            context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit().putBoolean("alarm_already_set_holiday", false).apply();

        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_ALARM, WidgetIntents.createIntent(
                context, HolidayWidgetR.class, "alarm_already_set_holiday"), flags);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }

        // This resets the shared alarm flag as well, which affects HolidayWidget too.
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("HolidayWidgetR", false)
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

    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        if (context == null || appWidgetManager == null) {
            Log.e(TAG, "Context or AppWidgetManager is null");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int allowedMinHeight = prefs.getInt("widget_min_height_threshold", 145);
        int allowedMaxWidth = prefs.getInt("widget_max_width_for_scaling", 200);

        // The unlock flag is read from the default SharedPreferences, not the "WidgetPrefs" file
        // that onUpdate writes.
        boolean convert = prefs.getBoolean("HolidayWidgetR", false);

        RemoteViews views;

        // Widget not unlocked: show the store page layout instead
        if (!convert) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_proo_layout);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context,new StringBuilder("market://details?id="),storeIntent);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            views.setOnClickPendingIntent(R.id.widget_pro_latout, PendingIntent.getActivity(context, 0, storeIntent, flags));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        boolean materialYou = prefs.getBoolean("material_you", false);
        views = materialYou
                ? new RemoteViews(context.getPackageName(), R.layout.holidaywidgetmaterialr)
                : new RemoteViews(context.getPackageName(), R.layout.holidaywidgetr);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // For short widgets, width capped at allowedMaxWidth is used; otherwise the smaller
            // side. Example: 250x100 gives 200, and 180x160 gives 160.
            float defSize = minHeight < allowedMinHeight
                    ? Math.min(minWidth, allowedMaxWidth)
                    : Math.min(minWidth, minHeight);

            // The card is a square at 37% of the size. Example: size 200 gives 74 dp.
            views.setViewLayoutWidth(R.id.awidget_txtCard, defSize * 0.37f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.awidget_txtCard, defSize * 0.37f, TypedValue.COMPLEX_UNIT_DIP);
            float defMarginT2 = 0.23f * defSize;
            views.setViewLayoutMargin(R.id.awidget_txtDayNo, RemoteViews.MARGIN_BOTTOM, defMarginT2, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.awidget_txtDayNo, RemoteViews.MARGIN_END, 0.05f * defSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.awidget_txtDayNo, RemoteViews.MARGIN_START, defSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.awidget_txtDayName, RemoteViews.MARGIN_START, defSize * 0.052f, TypedValue.COMPLEX_UNIT_DIP);
            // A negative bottom margin pulls the card down by 3% of the size. Example: size 200
            // gives -6 dp.
            views.setViewLayoutMargin(R.id.awidget_txtCard, RemoteViews.MARGIN_BOTTOM, -(defSize * 0.03f), TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.awidget_txtCard, RemoteViews.MARGIN_START, defSize * 0.1f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.awidget_txtDayName, RemoteViews.MARGIN_TOP, defSize * 0.035f, TypedValue.COMPLEX_UNIT_DIP);


            views.setTextViewTextSize(R.id.awidget_txtDayNo, TypedValue.COMPLEX_UNIT_DIP, defSize * 0.07f);

            Holiday nextHoliday = null;
            Calendar closestDate = null;
            if (holidays.isEmpty()) {
                Log.d(TAG, "No holidays loaded");
            } else {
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
                            // The parsed date starts in 1970. It is moved to this year, then to
                            // next year if already past, so the nearest future occurrence wins.
                            cal.set(Calendar.YEAR, now.get(Calendar.YEAR));

                            // The parsed time is midnight and now is set to today's midnight, so
                            // a holiday falling today still counts as upcoming.
                            if (cal.before(now)) {
                                cal.add(Calendar.YEAR, 1);
                            }

                            // The comparison is strict, so the first entry with the earliest date
                            // is kept.
                            if (closestDate == null || cal.before(closestDate)) {
                                closestDate = cal;
                                nextHoliday = holiday;
                            }
                        }
                    } catch (ParseException e) {
                        Log.e(TAG, "Error parsing date: " + holiday.getDate(), e);
                    }
                }
            }

            // This placeholder bitmap is always overwritten by one of the two branches below.
            views.setImageViewBitmap(R.id.awidget_txtDayName,
                    TextBitmapCreator.createTextBitmap(
                            context,
                            "HOLIDAYS",
                            defSize * 0.09f,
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
                                defSize * 0.09f,
                                4,
                                3,
                                false
                        )
                );


                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra("query", nextHoliday.getDayName());
                // appWidgetId is the request code, so each widget keeps its own search query.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        appWidgetId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                views.setOnClickPendingIntent(R.id.iv_calender, pendingIntent);
            } else {
                views.setTextViewText(R.id.awidget_txtDayNo, "No upcoming holidays");
                views.setImageViewBitmap(R.id.awidget_txtDayName,
                        TextBitmapCreator.createTextBitmap(
                                context,
                                "--",
                                defSize * 0.09f,
                                4,
                                3,
                                false
                        )
                );
            }
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public final void loadHolidays(Context context) {
        if (context == null) {
            Log.e(TAG, "Context is null in loadHolidays");
            return;
        }

        try {
            String json = null;
            try {
                InputStream is = context.getAssets().open("holidays.json");
                // The asset is assumed to be fully available, so one read() fills the buffer.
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

                // The list is cleared only after the asset was read, so an I/O failure leaves the
                // earlier data in place.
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
            // On a JSON error the list is left empty, never half-filled.
            holidays.clear();
        }
    }
}
