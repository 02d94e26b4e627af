package calendarwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

import receivers.TimeChangeReceiver;
import widgetids.WidgetUtils;

/**
 * Plain month/date calendar widget ("Calender 2" in the catalogue): the month, the day of the month
 * and the weekday of today; a tap opens the calendar app. Redrawn on date change (TimeChangeReceiver
 * kind 30) and by WidgetUpdater. Written from the catalogue entry and WidgetUpdater's call (no file or
 * twin of it exists), in the manner of the calendar widgets beside it (Calander02Widget), under its
 * own unlock key.
 */
public class Calendar01Widget extends AppWidgetProvider {
    /** One date-change receiver per process, shared by every instance; null when not registered. */
    public static TimeChangeReceiver receiver;

    /**
     * Registers on the application context, so the receiver outlives the provider object, which
     * serves a single broadcast. The null check keeps one registration per process. From Android
     * 13 the export flag is passed; a not-exported receiver still gets system broadcasts such as
     * the date change.
     */
    public static void registerDateReceiver(Context context) {
        if (receiver == null) {
            receiver = new TimeChangeReceiver(30);
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews views;
        // The unlock flag is false when absent, so a fresh install shows the locked layout. A tap
        // on it opens the store page that WidgetUtils.applyPackageUri builds on the market prefix.
        if (!prefs.getBoolean("Calendar01Widget", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.applyPackageUri(context, new StringBuilder("market://details?id="), intent);
            // Every locked instance uses request code 0 with an equal intent, so they all share
            // one PendingIntent. Android 12 and later require a mutability flag.
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.calendar01_widget);
            // The month name is upper-cased with the default locale, for example "MARCH" in
            // English.
            views.setTextViewText(R.id.calendar01Month, WidgetUtils.formatNow(new SimpleDateFormat("MMMM", Locale.getDefault())).toUpperCase(Locale.getDefault()));
            views.setTextViewText(R.id.calendar01Day, WidgetUtils.formatNow(new SimpleDateFormat("d", Locale.getDefault())));
            views.setTextViewText(R.id.calendar01Weekday, WidgetUtils.formatNow(new SimpleDateFormat("EEEE", Locale.getDefault())));
            CalendarIntentHelper.setupCalendarIntent(context, views, R.id.calendar01Root);
        }
        // updateAppWidget replaces the whole view tree, so switching between the locked and
        // unlocked layouts leaves nothing of the other behind.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerDateReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // unregisterReceiver throws IllegalArgumentException for a receiver this context does not
        // hold; that case is ignored.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A process restart clears the static field and onEnabled is not called again.
        registerDateReceiver(context);
        // Every placed instance is redrawn the same way; an empty array redraws nothing.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
