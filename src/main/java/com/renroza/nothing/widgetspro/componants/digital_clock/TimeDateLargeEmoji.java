package com.renroza.nothing.widgetspro.componants.digital_clock;

import app.clockwidget.WidgetUpdateReceiver;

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
import com.renroza.nothing.widgetspro.helper.CalendarIntentHelper;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeDateLargeEmoji extends AppWidgetProvider {
    public static WidgetUpdateReceiver tickReceiver;



    public static void registerTickReceiver(Context context) {
        // Registers at most once per process. The static field is what stops onEnabled and
        // onUpdate from adding duplicate receivers.
        if (tickReceiver == null) {
            tickReceiver = new WidgetUpdateReceiver(14);
            IntentFilter filter = WidgetUtils.createIntentFilter(
                    Intent.ACTION_TIME_TICK,
                    Intent.ACTION_TIME_CHANGED,
                    Intent.ACTION_DATE_CHANGED,
                    Intent.ACTION_TIMEZONE_CHANGED
            );
            // From Android 13 on, a runtime receiver must declare whether it is exported. These
            // are system broadcasts, so not exported is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                context.getApplicationContext().registerReceiver(tickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                context.getApplicationContext().registerReceiver(tickReceiver, filter);
        }
    }

    @Override
    public final void onEnabled(Context context) {
        super.onEnabled(context);
        registerTickReceiver(context);
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        if (tickReceiver != null) {
            try {
                // If the receiver was never registered in this process, the
                // IllegalArgumentException is swallowed and the field stays set.
                context.getApplicationContext().unregisterReceiver(tickReceiver);
                tickReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Only clock-related broadcasts redraw. Every instance of this widget is refreshed, each
        // with its own size options.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())){
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, TimeDateLargeEmoji.class);

            for (int appWidgetId : appWidgetIds) {
                Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                updateWidget(context, appWidgetManager, appWidgetId, newOptions);
            }
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Update the widget if its size changes
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }


    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Unless this flag is set, the widget shows the upgrade layout and every time, date and
        // emoji view below is skipped.
        boolean timeDateLargeEmoji = defaultSharedPreferences.getBoolean("TimeDateLargeEmoji", false);
        int widgetMinHeightThreshold = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
        int widgetMaxWidthForScaling = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews updatePop;

        if (!timeDateLargeEmoji) {
            updatePop = new RemoteViews(context.getPackageName(), R.layout.widget_pro);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setStoreLink(context, new StringBuilder("market://details?id="), intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            updatePop.setOnClickPendingIntent(R.id.upgradeToPro, pendingIntent);
        } else {
            boolean material_you = defaultSharedPreferences.getBoolean("material_you", false);
            if (material_you){
                updatePop = new RemoteViews(context.getPackageName(), R.layout.widget_time_date_large_with_emoji_wallpaper_color);
            }else{
                updatePop = new RemoteViews(context.getPackageName(), R.layout.widget_time_date_large_with_emoji);
            }
            CalendarIntentHelper.setupCalendarIntent(context, updatePop, R.id.time_date_large_parent);

        }

        // A null options bundle leaves the layout unsized and without text or emoji, yet it is
        // still pushed below.
        if (newOptions != null) {

            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float sizeDp;

            // A short widget (under the threshold, 145 dp by default) is sized by width, capped at
            // 200 dp by default. For example, 300x100 gives 200 dp and 180x200 gives 180 dp.
            if (minHeight < widgetMinHeightThreshold) {

                sizeDp = Math.min(minWidth, widgetMaxWidthForScaling);
            } else {

                sizeDp = Math.min(minWidth, minHeight);
            }

            // The parent is forced square at sizeDp, so every other size below is a fraction of
            // that one number.
            updatePop.setViewLayoutHeight(R.id.time_date_large_parent, sizeDp, TypedValue.COMPLEX_UNIT_DIP);
            updatePop.setViewLayoutWidth(R.id.time_date_large_parent, sizeDp, TypedValue.COMPLEX_UNIT_DIP);

            // These ratios hold the emoji proportions at any size: at sizeDp 200 the cut is about
            // 54 dp and the container about 143 dp square.
            updatePop.setViewLayoutHeight(R.id.cutUpperEmoji, sizeDp / 3.7f, TypedValue.COMPLEX_UNIT_DIP);
            updatePop.setViewLayoutWidth(R.id.emojiContainer, sizeDp / 1.4f, TypedValue.COMPLEX_UNIT_DIP);
            updatePop.setViewLayoutHeight(R.id.emojiContainer, sizeDp / 1.4f, TypedValue.COMPLEX_UNIT_DIP);


            String timeDate;
            boolean is24HourFormat = defaultSharedPreferences.getBoolean("enable_24_hour_clock", false);
            if (is24HourFormat) {
                // Digits only, without a colon, so at 09:05 the text reads "0905". The 12-hour
                // form "hhmm" shows 21:05 as "0905" with no AM/PM.
                SimpleDateFormat sdfTime = new SimpleDateFormat("HHmm", Locale.getDefault());
                timeDate = sdfTime.format(new Date());
                Log.d("Orlenajhokajfjba", "aa 24 valu thayu");
            } else {
                SimpleDateFormat sdfHours = new SimpleDateFormat("hhmm", Locale.getDefault());
                timeDate = sdfHours.format(new Date());
                Log.d("Orlenajhokajfjba", "aa 12 valu thayu");
            }

            SimpleDateFormat sdfDate = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
            String formattedDate = WidgetUtils.formatNow(sdfDate);

            // The text height is 55% of sizeDp, so at 200 dp the time bitmap is drawn about 110 dp
            // tall.
            Bitmap timeDateBitmap = TextBitmapCreator.createTextBitmap(context, timeDate, sizeDp * 0.55f, 12, 2, false);

            //  Time Cutout Bitmap
            Bitmap timeCutoutBitmap = timeDateBitmap;

            float timeCutoutMargin = sizeDp * 0.05f;

            updatePop.setViewLayoutMargin(R.id.timeCutoutTextView, RemoteViews.MARGIN_TOP, timeCutoutMargin, TypedValue.COMPLEX_UNIT_DIP);
            updatePop.setViewLayoutMargin(R.id.timeCutoutTextView, RemoteViews.MARGIN_START, timeCutoutMargin, TypedValue.COMPLEX_UNIT_DIP);

            //  Date Bitmap
            Bitmap dateTextBitmap = TextBitmapCreator.createTextBitmap(context, formattedDate.toUpperCase(), sizeDp * 0.07f, 4, 3, false);

            float dateTextViewMargin = sizeDp * 0.09f;
            float dateTextViewBottom = sizeDp * 0.07f;

            updatePop.setViewLayoutMargin(R.id.dateTextView, RemoteViews.MARGIN_BOTTOM, dateTextViewBottom, TypedValue.COMPLEX_UNIT_DIP);
            updatePop.setViewLayoutMargin(R.id.dateTextView, RemoteViews.MARGIN_START, dateTextViewMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Set the Time Cutout Bitmap
            updatePop.setImageViewBitmap(R.id.timeCutoutTextView, timeCutoutBitmap);

            // Set the Date Bitmap
            updatePop.setImageViewBitmap(R.id.dateTextView, dateTextBitmap);

            // The emoji lookup is an instance method, so a throwaway provider instance is built
            // just to call it.
            TimeDateLargeEmoji emojiProvider = new TimeDateLargeEmoji();
            int resourceId = emojiProvider.getEmojiResourceIdBasedOnTime();

            updatePop.setImageViewResource(R.id.emojiLarge, resourceId);
        }
        // This is the only push to the host, and it happens on both the upgrade path and the clock
        // path.
        appWidgetManager.updateAppWidget(appWidgetId, updatePop);
    }


    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, TimeDateLargeEmoji.class, ThemeCheckerService.class);

        if (tickReceiver == null) {
            registerTickReceiver(context);
        }
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, newOptions);
        }

    }

    /**
     * The hour is split into eight 3-hour bands, and the cycle of four drawables repeats after
     * noon. For example, 13:00 and 01:00 both map to the full image.
     */
    private int getEmojiResourceIdBasedOnTime() {

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        int resourceId;
        if (hour >= 0 && hour < 3) {
            resourceId = R.drawable.moon_neao_sun_full;
        } else if (hour >= 3 && hour < 6) {
            resourceId = R.drawable.moon_neao_sun_three_fourth;
        } else if (hour >= 6 && hour < 9) {
            resourceId = R.drawable.moon_neao_sun_half;
        } else if (hour >= 9 && hour < 12) {
            resourceId = R.drawable.moon_neao_sun_one_fourth;
        } else if (hour >= 12 && hour < 15) {
            resourceId = R.drawable.moon_neao_sun_full;
        } else if (hour >= 15 && hour < 18) {
            resourceId = R.drawable.moon_neao_sun_three_fourth;
        } else if (hour >= 18 && hour < 21) {
            resourceId = R.drawable.moon_neao_sun_half;
        } else { // 21 - 23
            resourceId = R.drawable.moon_neao_sun_one_fourth;
        }

        return resourceId;
    }
}
