package com.renroza.nothing.widgetspro.componants.creative;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.EventListActivityR;
import com.renroza.nothing.widgetspro.helper.Event;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import data.EventRepository;
import intents.WidgetIntents;
import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The R catalogue's "Events" widget: the next event kept by EventListActivityR (data.EventRepository),
 * with its date and the days left; a tap opens the list. A daily check (set by the first update,
 * again after a reboot by BootReceiver) redraws it at midnight and posts a notification for each
 * event that falls on that day.
 *
 * Written as a twin of EventWidget for EventListActivityR: the R catalogue and both WidgetUpdaters
 * name it and no file of it exists. Its own unlock key, alarm flag and check action.
 */
public class EventWidgetR extends AppWidgetProvider {

    /**
     * EventWidget uses a different action string, so each provider's onReceive reacts only to its
     * own daily check.
     */
    public static final String ACTION_DAILY_CHECK = "com.renroza.nothing.widgetspro.EVENT_DAILY_CHECK_R";
    /**
     * EventWidget uses the same channel id, so both providers post into one user-visible channel.
     */
    private static final String CHANNEL_ID = "event_reminders";

    /**
     * Redraws every given widget, then sets the daily check only while the
     * "alarm_already_set_eventR" flag is clear. After that, onReceive keeps the chain going.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, EventWidgetR.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("alarm_already_set_eventR", false)) {
            scheduleDailyCheck(context);
            // onDisabled clears this flag. When the last widget is removed and a new one is placed
            // later, a fresh alarm is set.
            prefs.edit().putBoolean("alarm_already_set_eventR", true).apply();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so the base class still dispatches the standard widget broadcasts. Only
        // the custom action reaches the block below.
        super.onReceive(context, intent);
        if (ACTION_DAILY_CHECK.equals(intent.getAction())) {
            notifyTodaysEvents(context);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            for (int id : WidgetUtils.getWidgetIds(manager, context, EventWidgetR.class)) {
                updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
            }
            // The alarm fires once, so each check must set the next one or the chain stops.
            scheduleDailyCheck(context);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // checkIntent rebuilds the same request code, intent and flags, so this cancel matches
            // the alarm set by scheduleDailyCheck.
            alarmManager.cancel(checkIntent(context));
        }
        context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("alarm_already_set_eventR", false).apply();
    }

    /** Sets the next daily check for the coming midnight. */
    public static void scheduleDailyCheck(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Calendar midnight = Calendar.getInstance();
        // The day is added before the time is zeroed. A call at 23:59 on Dec 31 yields 00:00 on
        // Jan 1, because add rolls the year.
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // RTC does not wake the device and set may be deferred, so the check can run some time
        // after midnight.
        alarmManager.set(AlarmManager.RTC, midnight.getTimeInMillis(), checkIntent(context));
    }

    private static PendingIntent checkIntent(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for this action.
        return PendingIntent.getBroadcast(context, 0,
                WidgetIntents.createIntent(context, EventWidgetR.class, ACTION_DAILY_CHECK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Today at 00:00, or the event's next date (a yearly event moves to its next anniversary). */
    static Calendar nextOccurrence(Event event, Calendar today) {
        Calendar next = Calendar.getInstance();
        next.setTime(event.getDate());
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (event.isRecurringYearly()) {
            // The lenient Calendar moves Feb 29 to Mar 1 in a non-leap year. An event dated today
            // is not before today, so it stays in this year.
            next.set(Calendar.YEAR, today.get(Calendar.YEAR));
            if (next.before(today)) {
                next.add(Calendar.YEAR, 1);
            }
        }
        // A one-time event is returned unchanged even if it lies before today; callers skip those
        // through isPastEvent.
        return next;
    }

    static Calendar today() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    public static void notifyTodaysEvents(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // The channel is created on every check; re-creating an existing id leaves the user's
        // channel settings in place.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Event reminders", NotificationManager.IMPORTANCE_DEFAULT));
        Calendar today = today();
        for (Event event : EventRepository.getInstance(context).getAllEvents()) {
            // equals also compares Calendar settings. Both sides come from Calendar.getInstance,
            // so only the date decides.
            if (!event.isPastEvent() && nextOccurrence(event, today).equals(today)) {
                // The event id narrowed to int is the notification id. If EventWidget posts for
                // the same id, one notification replaces the other.
                manager.notify((int) event.getId(), new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.ic_menu_my_calendar)
                        .setContentTitle(event.getTitle())
                        .setContentText("Today")
                        .setAutoCancel(true)
                        .build());
            }
        }
    }

    /**
     * The store link while the "EventWidgetR" preference is off; else the nearest coming event
     * ("No upcoming events" when there is none), and a tap opens the event list.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The unlock key is read from the default preferences, not from "WidgetPrefs".
        if (!p.getBoolean("EventWidgetR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        views = new RemoteViews(context.getPackageName(), R.layout.event_widget);
        Calendar today = today();
        Event next = null;
        Calendar nextDate = null;
        // An empty list leaves next null, so the widget shows "No upcoming events".
        ArrayList<Event> events = EventRepository.getInstance(context).getAllEvents();
        for (Event event : events) {
            if (event.isPastEvent()) {
                continue;
            }
            Calendar date = nextOccurrence(event, today);
            // Strict before keeps the earlier event in list order when two fall on the same day.
            if (nextDate == null || date.before(nextDate)) {
                next = event;
                nextDate = date;
            }
        }
        if (next == null) {
            views.setTextViewText(R.id.event_title, "No upcoming events");
            views.setTextViewText(R.id.event_date, "");
            views.setTextViewText(R.id.event_days, "");
        } else {
            // Adding 12 hours absorbs 23- or 25-hour days at daylight saving changes before toDays
            // truncates. A 3-day span of 71 hours becomes 83 hours, which is still 3 days.
            long days = TimeUnit.MILLISECONDS.toDays(nextDate.getTimeInMillis() - today.getTimeInMillis() + TimeUnit.HOURS.toMillis(12));
            views.setTextViewText(R.id.event_title, next.getTitle());
            views.setTextViewText(R.id.event_date, new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(nextDate.getTime()));
            views.setTextViewText(R.id.event_days, days == 0 ? "Today" : days == 1 ? "1 day" : days + " days");
        }
        Intent listIntent = new Intent(context, EventListActivityR.class);
        // The widget id as request code gives each widget its own PendingIntent.
        views.setOnClickPendingIntent(R.id.event_root, PendingIntent.getActivity(context, appWidgetId, listIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
