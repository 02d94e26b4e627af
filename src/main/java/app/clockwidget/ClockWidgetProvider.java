package app.clockwidget;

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

import calendarwidgets.ClockTickReceiver;
import widgetids.WidgetUtils;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ClockIntentHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import java.util.Locale;

/**
 * Home-screen clock widget; redraws every widget of this class on system time broadcasts through
 * one static receiver shared by all instances.
 */
public final class ClockWidgetProvider extends AppWidgetProvider {

    public static ClockTickReceiver timeReceiver;

    /**
     * Registers at most once per process, on the application context so the receiver outlives the
     * caller. On Android 13 and later it is marked not exported, so only system broadcasts reach
     * it.
     */
    public static void registerTimeReceiver(Context context) {
        if (timeReceiver == null) {
            timeReceiver = new ClockTickReceiver(27);
            IntentFilter filter = WidgetUtils.createIntentFilter(Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(timeReceiver, filter);
            }
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Unlocked state is read from the default preferences, while onUpdate writes the same key
        // into "WidgetPrefs", so the two flags are separate and only the default one decides the
        // layout.
        if (!prefs.getBoolean(ClockWidgetProvider.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_cotinue);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), playStoreIntent);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.open_app, pendingIntent);
        } else {
            if (prefs.getBoolean("material_you", false)){
                views = new RemoteViews(context.getPackageName(), R.layout.clock_widget_layout_material);
                ClockIntentHelper.setupClockIntent(context,views,R.id.main);

            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.clock_widget_layout);
                ClockIntentHelper.setupClockIntent(context,views,R.id.main);

            }
        }
        // Without options no size is known, so the layout is pushed without the time bitmap or
        // am/pm image.
        if (newOptions != null) {
            int appWidgetMinWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int appWidgetMinHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Clock height scales with the widget's minimum width
            double scaleFactor = 43.71;
            // Text height is 43.71% of the minimum width in dp, e.g. a 200 dp wide widget gives
            // 87.42 dp.
            float calculatedTextSize = (float) (appWidgetMinWidth * scaleFactor / 100.0);
            views.setViewLayoutHeight(R.id.main,calculatedTextSize,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.ampm, calculatedTextSize, TypedValue.COMPLEX_UNIT_DIP);

            Log.d("Taoiyokmnoijqashdfikjqae", String.valueOf(calculatedTextSize));
            // The square am/pm image is half the row height and pushed down by a fifth of it, e.g.
            // 43.71 dp square with 17.48 dp top margin for 87.42 dp.
            float ampmHeight = calculatedTextSize * 0.5f;
            views.setViewLayoutHeight(R.id.ampm_image,ampmHeight,TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.ampm_image,ampmHeight,TypedValue.COMPLEX_UNIT_DIP);
            float start = calculatedTextSize * 0.2f;
            views.setViewLayoutMargin(R.id.ampm_image,RemoteViews.MARGIN_TOP,start,TypedValue.COMPLEX_UNIT_DIP);


            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // AM/PM is taken from the calendar before the hour is altered, so the indicator stays
            // correct in both 12- and 24-hour modes.
            boolean isAM = calendar.get(Calendar.AM_PM) == Calendar.AM;

            String formattedTime;

            if (prefs.getBoolean("enable_24_hour_clock", false)) {
                formattedTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
                Log.d("Taiyabajhokajfjba","aa 24 valu thayu");

            } else {
                // Converts to a 12-hour dial where midnight and noon show as 12, e.g. 0 becomes 12
                // and 13 becomes 1.
                hour = hour % 12;
                if (hour == 0) {
                    hour = 12;
                }
                formattedTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
                Log.d("Taiyabajhokajfjba","aa 12 valu thayu");
            }

            int ampmimage;

            // The image is looked up by name at runtime; if the drawable is absent the id is 0.
            if (isAM) {
                ampmimage = context.getResources().getIdentifier("am_drawable", "drawable", context.getPackageName());
            } else {
                ampmimage = context.getResources().getIdentifier("pm_drawable", "drawable", context.getPackageName());
            }

            views.setImageViewResource(R.id.ampm_image, ampmimage);
            views.setViewVisibility(R.id.ampm_image, View.VISIBLE);

            // Digits use 55% of the row height, e.g. 87.42 dp gives about 48.1 dp text.
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(context, formattedTime, calculatedTextSize * 0.55F, 4, 4,false);

            views.setImageViewBitmap(R.id.main, timeBitmap);


        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        // Clearing the field only after a successful unregister lets a later onEnabled register
        // afresh; an IllegalArgumentException means it was not registered and is ignored.
        if (timeReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(timeReceiver);
                timeReceiver = null;
            } catch (IllegalArgumentException iae) {
            }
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
        // The receiver also forwards these time actions here, so every placed clock is redrawn
        // each minute and on clock, date or zone changes.
        if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_TICK.equals(intent.getAction())) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            for (int appWidgetId : WidgetUtils.getAppWidgetIds(appWidgetManager, context, ClockWidgetProvider.class)) {
                updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The theme service is started only the first time; the flag is then set so later updates
        // skip it.
        SharedPreferences preferences = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        if (!preferences.getBoolean(ClockWidgetProvider.class.getSimpleName(), false)) {
            Intent intent = new Intent(context, ThemeCheckerService.class);
            intent.putExtra("class_to", ClockWidgetProvider.class.getSimpleName());
            intent.putExtra("class_toup", ClockWidgetProvider.class.getCanonicalName());
            try {
                context.startService(intent);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(ClockWidgetProvider.class.getSimpleName(), true).apply();
            } catch (IllegalStateException ignored) {
                // Background start not allowed right now; try again on a later update.
            }
        }

        // Re-registers after process death, since the static receiver does not survive it.
        if (timeReceiver == null) {
            registerTimeReceiver(context);
        }

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
