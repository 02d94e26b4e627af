package app.clockwidget;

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
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.text.SimpleDateFormat;
import java.util.Locale;

import widgetids.WidgetUtils;

/**
 * App widget provider that draws the whole time, with its AM/PM marker, as one bitmap.
 */
public final class TimeTextClockWidget extends AppWidgetProvider {
    public static WidgetUpdateReceiver receiver;

    public static void registerTickReceiver(Context context) {
        if (receiver == null) {
            // The argument passed to the receiver differs per provider class; each provider keeps
            // its own instance.
            receiver = new WidgetUpdateReceiver(4);
            IntentFilter intentFilter = WidgetUtils.intentFilterOf(Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(receiver, intentFilter);
            }
        }
    }

    /**
     * With options, the text scales with minWidth; without them, a fixed size of 20 is used and
     * the layout height is left unchanged.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String widgetKey = TimeTextClockWidget.class.getSimpleName();
        // The unlock state is keyed by this class's simple name in the default preferences.
        boolean isUnlocked = sharedPrefs.getBoolean(widgetKey, false);

        RemoteViews remoteViews;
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
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_minimalmaterial);
                ClockIntentHelper.setupClockIntent(context, remoteViews, R.id.timelay);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_minimal);
                ClockIntentHelper.setupClockIntent(context, remoteViews, R.id.timelay);
            }
        }
        String timeText = "";
        String displayer = "";
        SimpleDateFormat sdf;
        if (bundle != null) {
            // Scale the time to the widget's minimum width
            int minWidth = bundle.getInt("appWidgetMinWidth");
            int minHeight = bundle.getInt("appWidgetMinHeight");

            // 43.71% of minWidth; for minWidth 110 this is about 48.1, used directly as the layout
            // height in dp.
            float dynamicTextSize = (float) (minWidth * 43.71 / 100.0);

            Bitmap timeBitmap;
            // The 24-hour pattern still includes "a", so an AM/PM marker is drawn in both modes.
            if (sharedPrefs.getBoolean("enable_24_hour_clock", false)) {
                sdf = new SimpleDateFormat("HH:mm a", Locale.getDefault());
                timeText = WidgetUtils.formatNow(sdf);
            } else {
                sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                timeText = WidgetUtils.formatNow(sdf);
            }

            // Upper-cased so the marker reads the same in every locale that lowercases it.
            displayer = timeText.toUpperCase();
            // The text size is the layout height divided by 3.5, about 13.7 for minWidth 110, so
            // one line fits inside the height.
            timeBitmap = TextBitmapCreator.createTextBitmap(context, displayer, dynamicTextSize / 3.5f, 4, 3, false);

            remoteViews.setImageViewBitmap(R.id.textView, timeBitmap);
            remoteViews.setViewLayoutHeight(R.id.timelay, dynamicTextSize, TypedValue.COMPLEX_UNIT_DIP);

        } else {
            // Default text size
            if (sharedPrefs.getBoolean("enable_24_hour_clock", false)) {
                sdf = new SimpleDateFormat("HH:mm a", Locale.getDefault());
                timeText = WidgetUtils.formatNow(sdf);
            } else {
                sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                timeText = WidgetUtils.formatNow(sdf);
            }

            displayer = timeText.toUpperCase();
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, displayer, 20, 4, 3, false);
            remoteViews.setImageViewBitmap(R.id.textView, timeBitmap);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Clearing the field only after a successful unregister keeps registerTickReceiver able to
     * register again when a widget is next added.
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

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, TimeTextClockWidget.class);
            for (int appWidgetId : appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    /**
     * Starts the theme service on each update and, once per install, starts it again with this
     * class's names as extras.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, TimeTextClockWidget.class, ThemeCheckerService.class);

        // The one-time flag lives in the "WidgetPrefs" file, separate from the default preferences
        // that hold the unlock flag, so the two keys of the same name do not collide.
        SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        boolean isUpdated = sharedPreferences.getBoolean(TimeTextClockWidget.class.getSimpleName(), false);

        if (!isUpdated) {
            // Start the ThemeCheckerService
            Intent serviceIntent = new Intent(context, ThemeCheckerService.class);
            serviceIntent.putExtra("class_to", TimeTextClockWidget.class.getSimpleName());
            serviceIntent.putExtra("class_toup", TimeTextClockWidget.class.getCanonicalName());
            try {
                context.startService(serviceIntent);

                // Update the SharedPreferences to indicate the widget is updated
                sharedPreferences.edit().putBoolean(TimeTextClockWidget.class.getSimpleName(), true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }

        // Re-registers after a process restart, when onEnabled is not called again.
        if (receiver == null) {
            registerTickReceiver(context);
        }
        // Update each widget
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
