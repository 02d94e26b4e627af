package com.renroza.nothing.widgetspro.componants.clock_r;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.photos.UnlockReceiver;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import widgetids.WidgetUtils;

public class AlarmClock2R extends AppWidgetProvider {

    public static UnlockReceiver timeReceiver;

    /**
     * Registers one process-wide receiver through the application context so it outlives any
     * single widget update; the null check keeps a second call from registering a duplicate.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new UnlockReceiver(29);

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 on a runtime receiver must declare its export flag; NOT_EXPORTED
                // limits it to broadcasts from the system and this app.
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }
    /**
     * Rebuilds the whole widget for one id and pushes it; with null options only the chosen layout
     * and its click intent are applied, and no sizing, alarm text or day marks.
     */
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both thresholds are in dp and user-tunable; the defaults apply when the keys were never
        // written.
        int newMinHeight = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int newScalingWidth = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // Initialize RemoteViews object
        RemoteViews views;
        // The unlock flag is read from the default preferences, a different file from the
        // "WidgetPrefs" file that onUpdate writes a key of the same name into.
        boolean isUltimateUnlocked = sharedPreferences.getBoolean("AlarmClock2R", false);
        if (!isUltimateUnlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget of this app sharing that
            // code reuses one PendingIntent; IMMUTABLE is required from Android 12.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            boolean materialyYou = sharedPreferences.getBoolean("material_you", false);
            if(materialyYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock2_r_you);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_root);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.alarm_clock2_r);
                ClockIntentHelper.setupClockIntent(context, views, R.id.widget_root);
            }
        }
        if (newOptions != null) {
            // Get minimum width and height in dp
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int cellSize = 0;
            // Below the height threshold the widget is treated as a single row, so width alone
            // drives the size, capped at the scaling width: minWidth 250, threshold 200 gives
            // cellSize 200.
            if (minHeight < newMinHeight) {
                cellSize = Math.min(minWidth, newScalingWidth);
            } else {
                // If minHeight reaches the threshold, select the smaller value between min_width and min_height
                cellSize = Math.min(minWidth, minHeight);
            }

            // The margin scale is a percentage of cellSize: scale 10 on a cellSize of 180 gives 18
            // dp top and bottom; the default 0 means no margin.
            int marginScale = sharedPreferences.getInt("widget1_margin_scale", 0);
            float scale = marginScale / 100f;
            float scaledMarginValue = scale * cellSize;

            views.setViewLayoutMargin(R.id.widget_root, RemoteViews.MARGIN_TOP, scaledMarginValue, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_root, RemoteViews.MARGIN_BOTTOM, scaledMarginValue, TypedValue.COMPLEX_UNIT_DIP);



            // Check user's 24-hour format preference
            boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
            SimpleDateFormat timeFormat;

            if (is24HourFormat) {
                // 24-hour format (HH)
                timeFormat = new SimpleDateFormat("HH:", Locale.getDefault());
            } else {
                // 12-hour format (hh)
                timeFormat = new SimpleDateFormat("hh:", Locale.getDefault());
            }

            // Get current time
            String currentTime = timeFormat.format(new Date());

            // Get today's day of the week
            String dayOfWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());


            String minutesFormat = new SimpleDateFormat("mm", Locale.getDefault()).format(new Date());

            // Get the current date (day number and month)
            String currentDate = new SimpleDateFormat("d MMMM", Locale.getDefault()).format(new Date());

            // Despite the Px suffix this value is applied in dp, like every size derived from
            // cellSize.
            int dayDrawableSizePx = cellSize;


            views.setViewLayoutWidth(R.id.day_sun, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sun, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_mon, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_mon, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_tue, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_tue, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_wed, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_wed, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_thu, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_thu, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_fri, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_fri, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_sat, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_sat, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutWidth(R.id.day_bg, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.day_bg, dayDrawableSizePx, TypedValue.COMPLEX_UNIT_DIP);


            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The next alarm comes from the system alarm clock API, so it reflects whichever app
            // set it, not only the stock clock.
            AlarmManager.AlarmClockInfo alarmClockInfo = alarmManager.getNextAlarmClock();

            String nextAlarmTime = ""; // Default if no alarm is set
            if (alarmClockInfo != null) {
                long alarmTime = alarmClockInfo.getTriggerTime();
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.setTimeInMillis(alarmTime);

                SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                SimpleDateFormat alarmTimeFormat = is24HourFormat
                        ? new SimpleDateFormat("HH:mm a", Locale.getDefault())
                        : new SimpleDateFormat("hh:mm a", Locale.getDefault());

                // In 24-hour mode the pattern still appends the AM/PM marker, so the text reads
                // like "18:30 PM".
                nextAlarmTime = WidgetUtils.formatCalendar(alarmCalendar, alarmTimeFormat);
            }

            // An empty result means no alarm is scheduled, and the widget shows the placeholder
            // instead of hiding the view.
            if (nextAlarmTime != null && !nextAlarmTime.isEmpty()) {
                // Text height and top margin scale with cellSize, so a cellSize of 200 gives about
                // 21.8 dp text and a 9 dp margin.
                Bitmap nextAlarmBitmap = TextBitmapCreator.createTextBitmap(context, nextAlarmTime, cellSize * 0.109f, 4, 3, false);
                views.setImageViewBitmap(R.id.next_alarm, nextAlarmBitmap);
                views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
                float x = cellSize * 0.045f;
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_TOP, x, TypedValue.COMPLEX_UNIT_DIP);
            } else {
                nextAlarmTime = "No Alarm";
                Bitmap nextAlarmBitmap = TextBitmapCreator.createTextBitmap(context, nextAlarmTime.toUpperCase(), cellSize * 0.109f, 4, 3, false);
                views.setImageViewBitmap(R.id.next_alarm, nextAlarmBitmap);
                views.setViewVisibility(R.id.next_alarm, View.VISIBLE);
                float x = cellSize * 0.045f;
                views.setViewLayoutMargin(R.id.next_alarm, RemoteViews.MARGIN_TOP, x, TypedValue.COMPLEX_UNIT_DIP);

            }

            Set<Integer> uniqueDaysOfWeek = new HashSet<>();

            // The providers are tried in order and the first one that yields any enabled repeat
            // day wins; providers that are absent or deny access throw and are logged, then the
            // next is tried.
            String[] possibleUris = {
                    "content://com.android.deskclock/alarm",
                    "content://com.google.android.deskclock/alarm",
                    "content://com.android.alarmclock/alarm"
            };

            for (String uriStr : possibleUris) {
                try {
                    Uri uri = Uri.parse(uriStr);
                    // All columns are requested because the column names vary between clock apps;
                    // missing columns resolve to index -1.
                    try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {

                    // The cursor is closed on every path when this block exits.
                    if (cursor != null && cursor.getCount() > 0) {
                        int daysIndex = cursor.getColumnIndex("daysofweek");
                        int enabledIndex = cursor.getColumnIndex("enabled");

                        while (cursor.moveToNext()) {
                            // Without an enabled column every row counts as enabled.
                            boolean isEnabled = (enabledIndex == -1) || (cursor.getInt(enabledIndex) == 1);
                            if (!isEnabled) continue;

                            if (daysIndex != -1) {
                                int daysMask = cursor.getInt(daysIndex);
                                if (daysMask > 0) {
                                    boolean foundDays = false;
                                    for(int i = 0; i < 7; i++) {
                                        // Bits are Monday first, so bit 0 is Monday and bit 6 is
                                        // Sunday; mask 0b0000010 marks Tuesday.
                                        if ((daysMask & (1 << i)) != 0) {
                                            uniqueDaysOfWeek.add((i == 6) ? 1 : (i + 2));
                                            foundDays = true;
                                        }
                                    }

                                    // Any positive mask sets at least one of bits 0 to 6 or a
                                    // higher bit; when only higher bits are set, this second
                                    // Monday-first pass also finds nothing.
                                    if (!foundDays) {
                                        for(int i = 0; i < 7; i++) {
                                            if ((daysMask & (1 << i)) != 0) {
                                                int day = (i == 6) ? 1 : (i + 2);
                                                uniqueDaysOfWeek.add(day);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        cursor.close();

                        // Days collected from a provider are kept even when that provider threw
                        // later, because the set is shared across iterations.
                        if (!uniqueDaysOfWeek.isEmpty()) break;
                    }
                    }
                } catch (Exception e) {
                    WidgetUtils.logError(e, "Error reading from " + uriStr + ": ", "AlarmWidget");
                }
            }

            Log.d("AlarmWidget", "Found alarm days: " + uniqueDaysOfWeek.toString());

            // Without repeat data, only the day of the single next alarm is marked, using
            // Calendar's 1 = Sunday numbering.
            if (uniqueDaysOfWeek.isEmpty()) {
                AlarmManager altManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (altManager != null) {
                    AlarmManager.AlarmClockInfo nextInfo = altManager.getNextAlarmClock();
                    if (nextInfo != null) {
                        long triggerTime = nextInfo.getTriggerTime();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(triggerTime);
                        int nextDay = cal.get(Calendar.DAY_OF_WEEK);
                        uniqueDaysOfWeek.add(nextDay);
                        Log.d("AlarmWidget", "Using next alarm day: " + nextDay);
                    }
                }
            }

            // These three arrays are indexed together by day, Sunday first, so index i must match
            // Calendar day i + 1.
            int[] dayViews = {
                    R.id.day_sun, R.id.day_mon, R.id.day_tue, R.id.day_wed,
                    R.id.day_thu, R.id.day_fri, R.id.day_sat
            };

            int[] defaultDrawables = {
                    R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal,
                    R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal, R.drawable.s_normal
            };

            int[] redDrawables = {
                    R.drawable.sunday_red, R.drawable.monday_red, R.drawable.tuesday_red,
                    R.drawable.wednesday_red, R.drawable.thursday_red, R.drawable.friday_red, R.drawable.saturday_red
            };

            // All seven day views are set on every refresh, so a day that loses its alarm returns
            // to the normal drawable.
            for (int i = 0; i < 7; i++) {
                int dayOfWeekIndex = i + 1;
                int resourceId;

                if (uniqueDaysOfWeek.contains(dayOfWeekIndex)) {
                    resourceId = redDrawables[i];
                } else {
                    resourceId = defaultDrawables[i];
                }

                views.setImageViewResource(dayViews[i], resourceId);
                views.setViewVisibility(dayViews[i], View.VISIBLE);
            }

        }

        // Apply changes to the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize triggers a full rebuild with the new size bundle.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Handle the logic for when widget options change (resize)
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Register this widget with the theme checker once
        SharedPreferences sharedPrefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // The theme checker is told about this widget only the first time; the flag stays set
        // across later updates and is never cleared here.
        if (!sharedPrefs.getBoolean("AlarmClock2R", false)) {
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "AlarmClock2R");
            WidgetUtils.dispatchIntent(AlarmClock2R.class, intent, "class_toup", context, intent);
            WidgetPrefs.setFlag(sharedPrefs, "AlarmClock2R", true);
        }

        // The static receiver is lost when the process dies, so each update re-registers it if
        // needed.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        // Tick, clock, date, zone and alarm changes all redraw every instance of this widget from
        // its stored options.
        if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_TICK.equals(action) || AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AlarmClock2R.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                refreshWidget(context, appWidgetManager, appWidgetId, options);
            }
        }

    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Clearing the field only after a successful unregister lets a later onEnabled register
        // again.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver was already unregistered
            }
        }
    }
}
