package com.renroza.nothing.widgetspro.componants.clock_r;

import calendarwidgets.ClockTickReceiver;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.util.Locale;

/**
 * Provider that shows the current time beside an AM or PM image, both sized from the widget's
 * dimensions.
 */
public class AmPmWidgetR extends AppWidgetProvider {

    /**
     * Shared across instances; null means the tick receiver is not registered in this process.
     */
    public static ClockTickReceiver receiver;

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // One-time start of ThemeCheckerService for this provider, guarded by a flag in
        // "WidgetPrefs".
        if (!prefs.getBoolean("AmPmWidgetR", false)){
            Intent intent = WidgetUtils.createIntent(context, ThemeCheckerService.class, "class_to", "AmPmWidgetR");
            WidgetUtils.putClassAndStart(AmPmWidgetR.class, intent, "class_toup", context, intent);
            PrefsHelper.putBoolean(prefs, "AmPmWidgetR", true);
        }
        // Re-registers after process death, since the static field does not survive it.
        if (receiver == null) {
            registerReceiver4(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerReceiver4(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // An unregister failure is ignored; the field is then left non-null.
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        super.onReceive(context, intent);
        // ACTION_TIME_TICK is included so the minute display refreshes each minute.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())
        ) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AmPmWidgetR.class);
            for (int appWidgetId : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, options);
            }
        }
    }

    /**
     * Registers on the application context for all four time actions; repeat calls do nothing
     * while one is registered.
     */
    public static void registerReceiver4(Context context) {
        if (receiver == null) {
            receiver = new ClockTickReceiver(6);
            IntentFilter filter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Builds and pushes one widget's view; with null options only the base layout is sent.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean sharedPreferenceaaa = sharedPreferences.getBoolean("AmPmWidgetR", false);

        // A false flag in the default preferences shows the store-link layout instead of the
        // clock.
        if (!sharedPreferenceaaa) {
            views = new RemoteViews(context.getPackageName(), R.layout.google_bar);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.appendPackageAndSetData(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.update_button, pendingIntent);
        } else {
            SharedPreferences themePrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isMaterialYouEnabled = themePrefs.getBoolean("material_you", false);
            if (isMaterialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.am_pm_widget_r_m);
                // Setup clock intent for the small widget
                ClockIntentHelper.setupClockIntent(context, views, R.id.ampm_root);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.am_pm_widget_r);
                ClockIntentHelper.setupClockIntent(context, views, R.id.ampm_root);
            }
        }


        if (options != null) {
            // Get widget options
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int size;

            // Default mode: Apply thresholds
            if (minHeight < 120) {
                size = Math.min(minWidth, 80); // Cap size at 80
            } else {
                size = Math.min(minWidth, minHeight); // Use smaller dimension
            }


            Log.d("Taoiyokmnoijqashdfikjqae", String.valueOf(size));

            // The AM/PM image is square at half of size, e.g. 40 dp at size 80, with an end margin
            // of 8 dp.
            views.setViewLayoutHeight(R.id.baby_img, size * 0.5f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.baby_img, size * 0.5f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.baby_img, RemoteViews.MARGIN_END, size * 0.1f, TypedValue.COMPLEX_UNIT_DIP);

                // Both branches build the same time text; only the image name differs between
                // am_drawable and pm_drawable.
                if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM) {
                    boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
                    String currentTime;
                    Calendar now = Calendar.getInstance();
                    int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
                    int minute = now.get(Calendar.MINUTE);

                    if (is24HourFormat) {
                        // 24-hour format
                        currentTime = String.format(Locale.getDefault(), "%d:%02d", hourOfDay, minute); // Don't pad hour
                        Log.d("ClockFormatLog", "aa 24 valu thayu");
                    } else {
                        // 12-hour format
                        int hour = hourOfDay % 12;
                        hour = (hour == 0) ? 12 : hour; // Handle midnight (0) and noon (12)
                        currentTime = String.format(Locale.getDefault(), "%d:%02d", hour, minute); // Don't pad hour
                        Log.d("ClockFormatLog", "aa 12 valu thayu");
                    }


                    // getIdentifier returns 0 when the name is not found; the resource is looked
                    // up by name at run time.
                    int drawableId = context.getResources().getIdentifier(
                            "am_drawable", "drawable", context.getPackageName()
                    );

                    views.setImageViewResource(R.id.baby_img, drawableId);
                    views.setViewVisibility(R.id.baby_img, View.VISIBLE);

                    // Time text height is half of size, matching the image, e.g. 40 at size 80.
                    Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, currentTime, size * 0.5f, 4, 4, false);
                    views.setImageViewBitmap(R.id.time_ampm_r, bitmap);
                } else {
                    boolean is24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);
                    String currentTime;
                    Calendar now = Calendar.getInstance();
                    int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
                    int minute = now.get(Calendar.MINUTE);

                    if (is24HourFormat) {
                        // 24-hour format
                        currentTime = String.format(Locale.getDefault(), "%d:%02d", hourOfDay, minute); // Don't pad hour
                        Log.d("ClockFormatLog", "aa 24 valu thayu");
                    } else {
                        // 12-hour format
                        int hour = hourOfDay % 12;
                        hour = (hour == 0) ? 12 : hour; // Handle midnight (0) and noon (12)
                        currentTime = String.format(Locale.getDefault(), "%d:%02d", hour, minute); // Don't pad hour
                        Log.d("ClockFormatLog", "aa 12 valu thayu");
                    }

                    int drawableId = context.getResources().getIdentifier(
                            "pm_drawable", "drawable", context.getPackageName()
                    );

                    views.setImageViewResource(R.id.baby_img, drawableId);
                    views.setViewVisibility(R.id.baby_img, View.VISIBLE);



                    Bitmap bitmap = TextBitmapCreator.createTextBitmap(context, currentTime, size * 0.5f, 4, 4, false);
                    views.setImageViewBitmap(R.id.time_ampm_r, bitmap);
                }

        }

        // Sent even when options are null, replacing the widget's whole view tree.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }
}
