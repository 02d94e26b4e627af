/*
 * Keeps each widget's age current. onEnabled and onUpdate register one static receiver for date,
 * time and zone broadcasts, and onReceive redraws every placed widget when one arrives.
 * updateWidget checks the licence flag and draws either the locked layout or the age. The age
 * comes from setAgeTexts, which uses age, midnight and plusMonths. onDeleted removes each widget's
 * stored birth date, so an id that is reused starts from the prompt.
 */
package com.renroza.nothing.widgetspro.componants.tap_counter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.activities.AgeTrackerConfigActivity;

import java.util.Calendar;

import androidx.core.content.ContextCompat;
import widgetids.WidgetUtils;

/**
 * Age tracker widget: shows the age, from the birth date AgeTrackerConfigActivity stores in
 * "AgeTrackerWidgetPrefs" under "widget_birthdate_" plus the widget id, in years, months and days.
 * A tap opens that screen for the widget. The age moves on with the date: the provider registers
 * itself for the date, time and time zone broadcasts, which a manifest entry does not get.
 */
public class AgeTrackerWidgetProvider extends AppWidgetProvider {
    /** Shared by every instance; null means nothing is registered. */
    public static AgeTrackerWidgetProvider dateReceiver;

    /**
     * Registers with the application context so the receiver is not tied to the caller's lifetime.
     * The null check keeps the receiver from being registered twice. The registered object is
     * itself a provider, so its own onReceive handles the broadcasts.
     */
    public static void registerDateReceiver(Context context) {
        if (dateReceiver == null) {
            dateReceiver = new AgeTrackerWidgetProvider();
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED);
            ContextCompat.registerReceiver(context.getApplicationContext(), dateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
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
        // The field is cleared only after the receiver is unregistered, which lets a later
        // onEnabled register a fresh one.
        if (dateReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(dateReceiver);
                dateReceiver = null;
            } catch (IllegalArgumentException e) {
                // Receiver not registered
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // After a process restart the static field is empty again.
        registerDateReceiver(context);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(appWidgetId, appWidgetManager, context, appWidgetManager.getAppWidgetOptions(appWidgetId), false);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(appWidgetId, appWidgetManager, context, newOptions, false);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // This is the same file and key prefix that updateWidget reads. apply() writes the change
        // in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("AgeTrackerWidgetPrefs", Context.MODE_PRIVATE).edit();
        for (int appWidgetId : appWidgetIds) {
            editor.remove("widget_birthdate_" + appWidgetId);
        }
        editor.apply();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget actions. The date, time and zone actions
        // are not among them, so they are handled below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Redraws every placed widget of this provider, not only one id, because a date change
            // affects all of them.
            for (int appWidgetId : WidgetUtils.getWidgetIds(appWidgetManager, context, AgeTrackerWidgetProvider.class)) {
                updateWidget(appWidgetId, appWidgetManager, context, appWidgetManager.getAppWidgetOptions(appWidgetId), true);
            }
        }
    }

    /**
     * Draws one widget: the locked layout, or the age with a tap that opens the config screen.
     * dateChanged tells a date broadcast (true) from the other callers (false); both draw the
     * whole widget, so a widget still showing another layout gets the age too.
     */
    public static void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context, Bundle options,
                                    boolean dateChanged) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // A missing key counts as locked.
        if (!prefs.getBoolean("AgeTrackerWidgetProvider", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent go = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), go);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, go,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            // The early return leaves the locked view without the config tap.
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }

        views = new RemoteViews(context.getPackageName(), R.layout.age_tracker_widget);
        // The default of 0 means no birth date has been stored, and setAgeTexts then shows the
        // prompt.
        long birthdateMillis = context.getSharedPreferences("AgeTrackerWidgetPrefs", Context.MODE_PRIVATE)
                .getLong("widget_birthdate_" + appWidgetId, 0);
        setAgeTexts(context, views, birthdateMillis);

        Intent configure = new Intent(context, AgeTrackerConfigActivity.class);
        configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the widget id as the request code gives each widget its own PendingIntent. Extras
        // do not make PendingIntents distinct, so with a shared code every widget would open the
        // config screen for the same id.
        views.setOnClickPendingIntent(R.id.age_root, PendingIntent.getActivity(context, appWidgetId, configure,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /** Puts the age (or, before a birth date is set, the prompt) into the two text views. */
    public static void setAgeTexts(Context context, RemoteViews views, long birthdateMillis) {
        // Any value of 0 or less shows the prompt, including a birth date whose millis are
        // negative.
        if (birthdateMillis <= 0) {
            views.setTextViewText(R.id.age_years, "--");
            views.setTextViewText(R.id.age_detail, context.getString(R.string.age_tracker_set_birthdate));
            return;
        }
        // Both Calendars use the device's default time zone, so the age follows the local date.
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthdateMillis);
        int[] age = age(birth, Calendar.getInstance());
        // getQuantityString picks the plural form from the year count and also fills it in as the
        // number.
        views.setTextViewText(R.id.age_years, context.getResources().getQuantityString(R.plurals.age_tracker_years, age[0], age[0]));
        views.setTextViewText(R.id.age_detail, context.getString(R.string.age_tracker_months_days, age[1], age[2]));
    }

    /**
     * Completed years, months and days from birth to today, as a calendar counts them: a month is
     * complete on the same day number of the next month (or on its last day, for a shorter month).
     * A birth date after today counts as age 0.
     */
    public static int[] age(Calendar birth, Calendar today) {
        // Both ends are moved to midnight so the time of day never adds or removes a day.
        Calendar from = midnight(birth);
        Calendar to = midnight(today);
        if (from.after(to)) {
            return new int[] {0, 0, 0};
        }
        // This first guess counts calendar months and ignores the day. Example: birth on day 20,
        // today on day 10 of the same month 24 years later, gives 24 × 12 + 0 = 288.
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        // Adding 288 months lands on day 20, which is after today, so the count drops to 287
        // completed months.
        if (plusMonths(from, months).after(to)) {
            months--;
        }
        Calendar base = plusMonths(from, months);
        // base is day 20 of the month before. If that month has 30 days, the gap is 20 days,
        // giving 23 years, 11 months and 20 days. Rounding absorbs 23- or 25-hour days across a
        // daylight-saving change, which would otherwise truncate to one day less.
        int days = (int) Math.round((to.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
        return new int[] {months / 12, months % 12, days};
    }

    private static Calendar midnight(Calendar day) {
        // Working on a clone means the caller's Calendar is never changed.
        Calendar copy = (Calendar) day.clone();
        copy.set(Calendar.HOUR_OF_DAY, 0);
        copy.set(Calendar.MINUTE, 0);
        copy.set(Calendar.SECOND, 0);
        copy.set(Calendar.MILLISECOND, 0);
        return copy;
    }

    private static Calendar plusMonths(Calendar from, int months) {
        // Calendar.add on MONTH clamps the day to the last day of a shorter month. This gives the
        // last-day rule used in age.
        Calendar copy = (Calendar) from.clone();
        copy.add(Calendar.MONTH, months);
        return copy;
    }
}
