package app.clockwidget;

import helpers.PrefsHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import widgetids.WidgetUtils;

/**
 * App widget provider that draws the hour and minute as separate bitmaps scaled to the widget's
 * minimum width, refreshed every minute by a shared tick receiver.
 */
public final class DigitalOvalClockWidget extends AppWidgetProvider {
    /**
     * Last reported minimum width per widget id; entries are written on each sized update and
     * never removed here.
     */
    public static final ConcurrentHashMap<Integer, Integer> minWidths = new ConcurrentHashMap<>();
    /**
     * One receiver per provider class, shared by all its widget instances; null means not
     * registered.
     */
    public static WidgetUpdateReceiver receiver;

    /**
     * Registers for tick and clock-change broadcasts on the application context so the
     * registration outlives this provider's short-lived context. Calling it twice registers only
     * once because of the null check.
     */
    public static void registerTickReceiver(Context context) {
        if (receiver == null) {
            receiver = new WidgetUpdateReceiver(3);
            IntentFilter intentFilter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            // From Android 13 a runtime receiver must declare whether it is exported; these are
            // system broadcasts, so it is registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            }
        }
    }

    /**
     * Rebuilds the whole view for one widget. With a null bundle only the layout and click target
     * are set, so no time is drawn.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String widgetKey = DigitalOvalClockWidget.class.getSimpleName();
        boolean isUnlocked = sharedPrefs.getBoolean(widgetKey, false);
        RemoteViews remoteViews;
        // The unlock flag is stored under this class's simple name; renaming the class resets it
        // to locked.
        if (!isUnlocked) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.unlock_widget_layout);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), playStoreIntent);
            PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.unlicensedLayout, playStorePendingIntent);

        } else {

            // Unlocked version of the widget
            boolean disableMaterialYou = sharedPrefs.getBoolean("material_you", false);
            if (disableMaterialYou) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_ovalsmaterial);

                ClockIntentHelper.setupClockIntent(context, remoteViews, R.id.llay);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_ovalsdigital);
                ClockIntentHelper.setupClockIntent(context, remoteViews, R.id.llay);
            }
        }
        // The 12/24-hour format is chosen before rendering on every call, so changing the
        // preference takes effect on the next tick.
        if (bundle != null) {
            // Scale the clock to the widget's minimum width
            int minWidth = bundle.getInt("appWidgetMinWidth");
            int minHeight = bundle.getInt("appWidgetMinHeight");
            PrefsHelper.logDimensions(minWidth, minHeight, "2x2 Min Dimensions - Width: ", ", Height: ", "DigitalOvalClockWidget");
            minWidths.put(appWidgetId, minWidth);
            // Sizes follow minWidth in dp; for minWidth 110 the text is 42.9, the hour margin 55,
            // the minute margin 44 and the colon margin 4.4. A width of 0 gives zero-sized text.
            float dynamicTextSize = ((float) 39 / 100) * minWidth;
            float dynamicHourMargin = ((float) 50 / 100) * minWidth;
            float dynamicMinuteMargin = ((float) 40 / 100) * minWidth;
            float dynamicColonMargin = ((float) 4 / 100) * minWidth;

            // Reads back the value stored just above, so it is never null here; the height is 2.2
            // times the width, e.g. 242 for 110.
            float layoutheight = minWidths.get(appWidgetId) * ((float) 22 / 10);

            remoteViews.setViewLayoutHeight(R.id.llay, layoutheight, TypedValue.COMPLEX_UNIT_DIP);

            String hour;

            if (sharedPrefs.getBoolean("enable_24_hour_clock", false)) {
                SimpleDateFormat sdfHour = new SimpleDateFormat("HH", Locale.getDefault());
                hour = sdfHour.format(new Date());
                Log.d("Zarvoqlimendajfx", "aa 24 valu thayu");
            } else {
                SimpleDateFormat sdfHour = new SimpleDateFormat("hh", Locale.getDefault());
                hour = sdfHour.format(new Date());
                Log.d("Zarvoqlimendajfx", "aa 12 valu thayu");
            }
            // The hour comes from new Date() and the minute from formatNow, two separate reads, so
            // near a minute boundary they can come from different minutes.
            SimpleDateFormat sdfMinute = new SimpleDateFormat("mm", Locale.getDefault());

            String minute = WidgetUtils.formatNow(sdfMinute);
            Bitmap hourBitmap = TextBitmapCreator.createTextBitmap(context, hour, dynamicTextSize, 4, 3, false);
            Bitmap minuteBitmap = TextBitmapCreator.createTextBitmap(context, minute, dynamicTextSize, 4, 3, false);

            remoteViews.setViewLayoutMargin(R.id.hourTextView, RemoteViews.MARGIN_TOP, dynamicHourMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minuteTextView, RemoteViews.MARGIN_BOTTOM, dynamicMinuteMargin, TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.colonImageView, RemoteViews.MARGIN_START, dynamicColonMargin, TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setImageViewBitmap(R.id.hourTextView, hourBitmap);
            remoteViews.setImageViewBitmap(R.id.minuteTextView, minuteBitmap);


        }

        // Update the app widget with the remote views
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Runs when the last instance is removed. Clearing the field only after a successful
     * unregister keeps a later register from being skipped; an unregister of a receiver that is
     * not registered is ignored.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        registerTickReceiver(context);
    }

    /**
     * Handles the broadcasts the tick receiver listens for and redraws every instance of this
     * provider with its current options.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, DigitalOvalClockWidget.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    /**
     * Also registers the receiver here, because onEnabled is not called again after a process
     * restart while widgets still exist.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, DigitalOvalClockWidget.class, ThemeCheckerService.class);

        if (receiver == null) {
            registerTickReceiver(context);
        }
        // Update each widget
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));        }
    }
}
