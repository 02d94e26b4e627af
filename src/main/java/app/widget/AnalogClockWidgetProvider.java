package app.widget;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import widgetids.WidgetUtils;

public final class AnalogClockWidgetProvider extends AppWidgetProvider {

    /**
     * Held statically so a single registration lives for the whole process; the null check keeps
     * it from registering twice.
     */
    public static WidgetBroadcastReceiver timeReceiver;

    /**
     * ACTION_TIME_TICK is only sent to receivers registered at runtime, which is why this is
     * registered in code rather than in the manifest.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new WidgetBroadcastReceiver(1);
            IntentFilter filter = WidgetUtils.intentFilterOf(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );

            // Android ফ্ল্যাগ হ্যান্ডলিং (API 33+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The application context keeps the receiver from being tied to the short-lived
                // widget context; API 33+ requires an explicit export flag.
                context.getApplicationContext().registerReceiver(
                        timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    /**
     * Builds one instance's views; when options are null the layout is pushed without any size
     * scaling, hand angles or time text.
     */
    public static void updateClockWidget(Context context,
                                         AppWidgetManager appWidgetManager,
                                         int appWidgetId,
                                         Bundle options) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        RemoteViews views;

        // Without the licence flag the store-prompt layout is shown, though the scaling below
        // still targets ids from the clock layout.
        if (!prefs.getBoolean(AnalogClockWidgetProvider.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.license_flip_widget);
            Intent openPlayStore = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setPackageUri(context, new StringBuilder("market://details?id="), openPlayStore);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openPlayStore,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.findPlayStore, pendingIntent);
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);

            views = isMaterialYou
                    ? new RemoteViews(context.getPackageName(), R.layout.widget_design_e) :
                    new RemoteViews(context.getPackageName(), R.layout.widget_design_x);

            ClockIntentHelper.setupClockIntent(context, views, R.id.widget_date);
        }
        // Scale the clock face, hands and text to the widget's current size
        if (options != null) {
            int widthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int heightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            int baseSizeDp;

            // Short widgets cap the base at 80 dp so a wide single-row widget doesn't blow up the
            // face; taller ones use the smaller side.
            if (heightDp < 120) {
                baseSizeDp = Math.min(widthDp, 80); // Prevent growing too big
            } else {
                baseSizeDp = Math.min(widthDp, heightDp); // Use smaller value
                PrefsHelper.logValue(baseSizeDp, "Height too small - using capped width for scaling: ", "sdfsdfsdfsdf");
            }
            // About 43.71% of the base size; for example a 120 dp base gives about 52.5 dp, and a
            // text size of about 8.7.
            float baseSizeDpdd = (float) (baseSizeDp * 43.71 / 100);
            float resizeScale = baseSizeDpdd / 6.0f;
            views.setViewLayoutHeight(R.id.widget_date, baseSizeDpdd, TypedValue.COMPLEX_UNIT_DIP);

            float hourHandSizeDp = baseSizeDpdd * 0.70f;
            views.setViewLayoutHeight(R.id.hourImageView, hourHandSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.hourImageView, hourHandSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            float minuteHandSizeDp = baseSizeDpdd * 0.70f;
            views.setViewLayoutHeight(R.id.minuteImageView, minuteHandSizeDp, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.minuteImageView, minuteHandSizeDp, TypedValue.COMPLEX_UNIT_DIP);

            float topMarginoftop = baseSizeDpdd * 0.19f;
            views.setViewLayoutMargin(R.id.hourImageView, RemoteViews.MARGIN_START, topMarginoftop, TypedValue.COMPLEX_UNIT_DIP);

            float topMarginoftopsse = baseSizeDpdd * 1.00f;
            views.setViewLayoutMargin(R.id.minuteImageView, RemoteViews.MARGIN_START, topMarginoftopsse, TypedValue.COMPLEX_UNIT_DIP);

            float topMarginoftopss = baseSizeDpdd * 0.25f;
            views.setViewLayoutMargin(R.id.centerDot, RemoteViews.MARGIN_END, topMarginoftopss, TypedValue.COMPLEX_UNIT_DIP);

            Calendar c = Calendar.getInstance();
            // HOUR is 0 to 11, so multiplying by 30 covers a full turn; the minute term adds half
            // a degree per minute.
            int hour = c.get(Calendar.HOUR);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);

            // At 3:30 this gives 3*30 + 30*0.5 = 105 degrees.
            float hourAngle = (hour * 30) + (minute * 0.5f);
            views.setFloat(R.id.hourImageView, "setRotation", hourAngle);

            // 6 degrees per minute; seconds are read but not used, so the hand moves only per
            // minute.
            float minuteAngle = minute * 6;
            views.setFloat(R.id.minuteImageView, "setRotation", minuteAngle);

            String formattedHour;
            boolean is24Hour = prefs.getBoolean("enable_24_hour_clock", false);

            if (is24Hour) {
                // ➤ 24-ঘণ্টার ফরম্যাট: 00–23
                formattedHour = WidgetUtils.formatNow(new SimpleDateFormat("HH", Locale.getDefault()));
            } else {
                // ➤ 12-ঘণ্টার ফরম্যাট: 01–12
                formattedHour = WidgetUtils.formatNow(new SimpleDateFormat("hh", Locale.getDefault()));
            }
            // The time is read separately from Calendar and from new Date() calls, so near a
            // minute boundary the text and hands can differ by a minute.
            SimpleDateFormat sdminute = new SimpleDateFormat("mm", Locale.getDefault());
            String formattedMin = sdminute.format(new Date());
            views.setTextViewText(R.id.tv_hrs, formattedHour);
            views.setTextViewText(R.id.tv_minut, formattedMin);

            // The value goes to the text size in dp, not sp, so text does not follow the user's
            // font scale.
            float fixedFontSizeSp = resizeScale;
            views.setTextViewTextSize(R.id.tv_hrs, TypedValue.COMPLEX_UNIT_DIP, fixedFontSizeSp);
            views.setTextViewTextSize(R.id.tv_minut, TypedValue.COMPLEX_UNIT_DIP, fixedFontSizeSp);

        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        registerTimeReceiver(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Unregistering throws IllegalArgumentException if the receiver was already removed; that
        // is ignored, but the field then stays set.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(AnalogClockWidgetProvider.class.getSimpleName(), false)) {
            Intent intent = new Intent(context, ThemeCheckerService.class);
            intent.putExtra("class_to", AnalogClockWidgetProvider.class.getSimpleName()); // Simple name pass করুন
            intent.putExtra("class_toup", AnalogClockWidgetProvider.class.getCanonicalName()); // Canonical name pass করুন
            try {
                context.startService(intent);
                sharedPreferences.edit().putBoolean(AnalogClockWidgetProvider.class.getSimpleName(), true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }

        // Re-registers after the process was killed, since the static receiver is lost with the
        // process while widgets remain placed.
        if (timeReceiver == null) registerTimeReceiver(context);

        for (int widgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            updateClockWidget(context, appWidgetManager, widgetId, options);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizing passes the new options straight in so the face rescales immediately rather than
        // waiting for the next tick.
        updateClockWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs the normal widget dispatch first; time broadcasts reaching the provider itself then
        // refresh every instance as well.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_TICK.equals(action)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AnalogClockWidgetProvider.class);

            for (int id : appWidgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(id);
                updateClockWidget(context, appWidgetManager, id, options);
            }
        }
    }
}
