package miretro;

import app.ui.main.ApiKeyProvider;
import intents.WidgetIntents;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import widgetids.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;

/**
 * App widget provider for the large weather widget. It refreshes on the framework update
 * broadcast, on its own 30-minute alarm action and on three location-updated actions. Each refresh
 * sends a forecast request per widget id, and the callbacks later draw either the forecast or the
 * error layout.
 */
public final class WeatherLargeWidget2 extends AppWidgetProvider {
    /**
     * Twice the computed cell size in dp, keyed by widget id. Both updateWidgetViews and
     * showFallbackWidget write it, so it is set whether the request succeeded or failed. The map
     * is static and concurrent because those writes happen from callbacks, not only from the
     * broadcast thread.
     */
    public static final ConcurrentHashMap<Integer, Integer> fixedHeights = new ConcurrentHashMap<>();

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions (update, deleted, disabled, options
        // changed) to the matching callbacks before the switch below runs.
        super.onReceive(context, intent);

        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {

                // The alarm action and the framework update both refresh every instance of this
                // provider, then re-arm the alarm.
                case "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE":
                case "android.appwidget.action.APPWIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLargeWidget2.class);
                    for (int appWidgetId : appWidgetIds) {
                        Log.d("WeatherLargeTikdi", "Widget is being updated.");
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        fetchWeatherForWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    scheduleWeatherAlarm(context);
                    break;

                // Location broadcasts refresh only the ids carried in the "appWidgetIds" extra. A
                // missing or empty extra does nothing, and the alarm is not re-armed here.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.nothing.widgetspro.LOCATION_UPDATED":
                case "com.renroza.materialyou.widgetspro.LOCATION_UPDATED":
                    int[] widgetIds = intent.getIntArrayExtra("appWidgetIds");
                    if (widgetIds != null && widgetIds.length > 0) {
                        appWidgetManager = AppWidgetManager.getInstance(context);

                        // Update each widget individually
                        for (int widgetId : widgetIds) {
                            fetchWeatherForWidget(context, appWidgetManager, widgetId, appWidgetManager.getAppWidgetOptions(widgetId));
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Starts the theme checker service before the per-widget fetches.
        ServiceHelper.startServiceIfNotStarted(context, WeatherLargeWidget2.class, ThemeCheckerService.class);
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchWeatherForWidget(context, appWidgetManager, appWidgetId, options);
        }

        scheduleWeatherAlarm(context);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        fetchWeatherForWidget(context, appWidgetManager, appWidgetId, newOptions);

    }

    /**
     * Arms the repeating refresh alarm. Request code 0, this action and these flags must stay
     * identical in onDisabled and onDeleted, or their cancel will not match this PendingIntent.
     * FLAG_UPDATE_CURRENT reuses the existing PendingIntent, so repeated calls keep a single
     * alarm. Each call restarts the countdown, so the first fire is always one full interval after
     * the latest update.
     */
    public static void scheduleWeatherAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createActionIntent(context, WeatherLargeWidget2.class, "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 30 × 60 × 1000 = 1,800,000 ms.
        long interval = 30 * 60 * 1000L; // 30 minutes in milliseconds
        long triggerTime = SystemClock.elapsedRealtime() + interval;

        // ELAPSED_REALTIME does not wake the device; a missed alarm is delivered at the next wake.
        // Repeating alarms are inexact, so the period is approximate.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerTime, interval, pendingIntent);
    }

    /**
     * Called when the last instance of this provider is removed. It cancels the alarm with the
     * same intent and request code used in scheduleWeatherAlarm.
     */
    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createActionIntent(context, WeatherLargeWidget2.class, "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            Log.d("WeatherLargeTikdi", "Alarm canceled.");
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLargeWidget2.class);

        // Cancels the alarm only when no instance of this provider remains.
        if (remainingWidgetIds.length == 0) {
            Intent intent = WidgetIntents.createActionIntent(context, WeatherLargeWidget2.class, "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Starts an asynchronous forecast request for one widget. Each widget has its own location
     * preference key. With no saved location, the default weather location is used. Both callbacks
     * carry the id, manager and options, so the result is drawn into this widget only.
     */
    public static void fetchWeatherForWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String location = WidgetUtils.prefKey(appWidgetId, "location");
        String savedLocation = sharedPreferences.getString(location, WeatherIntentHelper.getDefaultWeatherLocation(context));
        // Encoding keeps spaces, commas and similar characters in a place name from breaking the
        // query string.
        String encodedLocation = Uri.encode(savedLocation);
        // days=6 supplies the six forecast days that updateWidgetViews receives (today to five
        // days ahead).
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + encodedLocation + "&days=6&aqi=no";

        // 25 handles the response, 26 handles the error
        RequestQueueProvider.getRequestQueue(context).add(new StringRequest(Request.Method.GET,url,
                new WeatherWidgetCallback(appWidgetId, 25, appWidgetManager, context, options),
                new WeatherWidgetCallback(appWidgetId, 26, appWidgetManager, context, options)));
    }

    /**
     * Builds and pushes the forecast views for one widget. When the boolean preference named after
     * this class is false or absent, the blocker layout is used instead, and tapping it opens the
     * store listing. All sizing and text drawing happen only when options is non-null. With null
     * options, only the visibility and click intent are applied.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String location, String date, String condition, int todayMinC, int todayMaxC, int tomorrowMinC, int tomorrowMaxC, int dayAfterMinC, int dayAfterMaxC, int day4MinC, int day4MaxC, int day5MinC, int day5MaxC, int day6MinC, int day6MaxC, String todayIcon, String tomorrowIcon, String dayAfterIcon, String day4Icon, String day5Icon, String day6Icon, int isDay, Bundle options) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;
        if (!sharedPreferences.getBoolean(WeatherLargeWidget2.class.getSimpleName(), false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.time_widget_uiblocker);
            Intent browserIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), browserIntent);
            remoteViews.setOnClickPendingIntent(R.id.itemLayout, PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_large_widget_2_material_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_large_widget_2);
            }
        }

        // Shows the forecast and hides the error panel, which showFallbackWidget does the reverse
        // of.
        remoteViews.setViewVisibility(R.id.errorLayout, View.GONE);
        remoteViews.setViewVisibility(R.id.weatherLayout, View.VISIBLE);
        WeatherIntentHelper.setupWeatherIntent(context, remoteViews, R.id.widgetContainer, appWidgetId, WeatherLargeWidget2.class);

        if (options != null && options.containsKey("appWidgetMinWidth")) {
            // Missing keys read as 0.
            int width = options.getInt("appWidgetMinWidth");
            int height = options.getInt("appWidgetMinHeight");


            int minWidth = 70;
            int minHeight = 70;
            int minDim = java.lang.Math.min(width, height);
            // Integer division has already truncated, so floor changes nothing. Both divisors are
            // 70, so maxW always equals maxH. Example: 250 × 110 dp gives minDim 110, (110 + 30) /
            // 70 = 2, 110 / 2 = 55, minus 4 = 51, and a fixed height of 102. If minDim is below 40,
            // maxW is 0 and the division on the next line throws
            // ArithmeticException.
            int maxW = (int) java.lang.Math.floor((minDim + 30) / minWidth);
            int maxH = (int) java.lang.Math.floor((minDim + 30) / minHeight);

            int maxCellSize = java.lang.Math.min((minDim / maxW), (minDim / maxH));

            // Add padding/margin of -4dp to the calculated size
            maxCellSize -= 4;

            // Debugging
            Log.d("WeatherLargeTikdi", "2x2 Min Dimensions - Width: " + width + ", Height: " + height);
            Log.d("WeatherLargeTikdi", "Max Cell Size: " + maxCellSize);

            fixedHeights.put(appWidgetId, maxCellSize * 2);
            Log.d("WeatherLargeTikdi", "Fixed Height for Widget " + appWidgetId + ": " + fixedHeights.get(appWidgetId));

            // --- Day 0
            remoteViews.setViewLayoutHeight(R.id.weatherIconView, (int) (0.50f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weatherIconView, (int) (0.50f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.currentTemp, RemoteViews.MARGIN_TOP, (int) (0.045f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.currentTemp, RemoteViews.MARGIN_START, (int) (0.71f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weatherIconView, RemoteViews.MARGIN_TOP, (int) (0.17f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weatherIconView, RemoteViews.MARGIN_START, (int) (0.22f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maxTemp, RemoteViews.MARGIN_TOP, (int) (0.055f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maxTemp, RemoteViews.MARGIN_START, (int) (1.43f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minTemp, RemoteViews.MARGIN_TOP, (int) (0.29f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minTemp, RemoteViews.MARGIN_START, (int) (1.43f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.todayDate, RemoteViews.MARGIN_TOP, (int) (0.052f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.todayDate, RemoteViews.MARGIN_END, (int) (0.19f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.locationName, RemoteViews.MARGIN_TOP, (int) (0.28f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.locationName, RemoteViews.MARGIN_END, (int) (0.19f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);

            remoteViews.setViewLayoutMargin(R.id.textDate, RemoteViews.MARGIN_TOP, (int) (-0.20f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);


            // --- Day 1
            remoteViews.setViewLayoutMargin(R.id.textDate1, RemoteViews.MARGIN_TOP, (int) (0.8f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.weatherIconView1, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weatherIconView1, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weatherIconView1, RemoteViews.MARGIN_TOP, (int) (-0.05f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maxTemp1, RemoteViews.MARGIN_TOP, (int) (-0.06f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minTemp1, RemoteViews.MARGIN_TOP, (int) (-0.25f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);

            // --- Day 2
            remoteViews.setViewLayoutMargin(R.id.textDate2, RemoteViews.MARGIN_TOP, (int) (0.8f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.weatherIconView2, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weatherIconView2, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weatherIconView2, RemoteViews.MARGIN_TOP, (int) (-0.05f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maxTemp2, RemoteViews.MARGIN_TOP, (int) (-0.043f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minTemp2, RemoteViews.MARGIN_TOP, (int) (-0.25f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);

            // --- Day 3
            remoteViews.setViewLayoutMargin(R.id.textDate3, RemoteViews.MARGIN_TOP, (int) (0.8f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.weatherIconView3, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weatherIconView3, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weatherIconView3, RemoteViews.MARGIN_TOP, (int) (-0.05f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maxTemp3, RemoteViews.MARGIN_TOP, (int) (-0.043f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minTemp3, RemoteViews.MARGIN_TOP, (int) (-0.25f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);

            // --- Day 4
            remoteViews.setViewLayoutMargin(R.id.textDate4, RemoteViews.MARGIN_TOP, (int) (0.8f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.weatherIconView4, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weatherIconView4, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weatherIconView4, RemoteViews.MARGIN_TOP, (int) (-0.05f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maxTemp4, RemoteViews.MARGIN_TOP, (int) (-0.043f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minTemp4, RemoteViews.MARGIN_TOP, (int) (-0.25f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);


            // --- Day 5
            remoteViews.setViewLayoutMargin(R.id.textDate5, RemoteViews.MARGIN_TOP, (int) (0.8f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.weatherIconView5, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weatherIconView5, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weatherIconView5, RemoteViews.MARGIN_TOP, (int) (-0.05f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maxTemp5, RemoteViews.MARGIN_TOP, (int) (-0.043f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minTemp5, RemoteViews.MARGIN_TOP, (int) (-0.25f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);

            // --- Day 6
            remoteViews.setViewLayoutMargin(R.id.textDate6, RemoteViews.MARGIN_TOP, (int) (0.8f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutHeight(R.id.weatherIconView6, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutWidth(R.id.weatherIconView6, (int) (0.214f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.weatherIconView6, RemoteViews.MARGIN_TOP, (int) (-0.05f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.maxTemp6, RemoteViews.MARGIN_TOP, (int) (-0.043f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);
            remoteViews.setViewLayoutMargin(R.id.minTemp6, RemoteViews.MARGIN_TOP, (int) (-0.25f * maxCellSize), android.util.TypedValue.COMPLEX_UNIT_DIP);

            // Today's main icon follows the current condition text, not the forecast-day icon
            // argument.
            remoteViews.setImageViewResource(R.id.weatherIconView, getConditionIcon(context, condition, isDay));
            // Text is drawn into bitmaps, with font size as a fraction of the cell. Each string
            // goes to the view by argument position, not by view id name: currentTemp shows the
            // date upper-cased, todayDate shows the location, and locationName shows the
            // condition.
            remoteViews.setImageViewBitmap(R.id.currentTemp, TextBitmapCreator.createTextBitmap(context, date.toUpperCase(), (int) (maxCellSize * 0.37f), 7, 3, false));

            remoteViews.setImageViewBitmap(R.id.todayDate,
                    TextBitmapCreator.createTextBitmap(context, location, (int) (maxCellSize * 0.16f), 7, 3, false));

            remoteViews.setImageViewBitmap(R.id.locationName,
                    TextBitmapCreator.createTextBitmap(context, condition, (int) (maxCellSize * 0.16f), 7, 3, false));

            remoteViews.setImageViewBitmap(R.id.maxTemp, TextBitmapCreator.createTextBitmap(context, "H " + String.format("%d°", todayMaxC), (int) (maxCellSize * 0.145f), 7, 3, false));
            remoteViews.setImageViewBitmap(R.id.minTemp, TextBitmapCreator.createTextBitmap(context, "L " + String.format("%d°", todayMinC), (int) (maxCellSize * 0.145f), 7, 3, false));


            // Display date for today (Day 0)
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(System.currentTimeMillis());
            // Short day names in the device locale, such as "Mon". They are upper-cased with the
            // default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
            String textDate0 = sdf.format(new Date()).toUpperCase();
            // Column views are numbered one past the day offset: textDate1 is today, textDate2
            // tomorrow, textDate3 the day after.
            remoteViews.setImageViewBitmap(R.id.textDate1, TextBitmapCreator.createTextBitmap(context, textDate0, (int) (maxCellSize * 0.145f), 7, 1, false));

            remoteViews.setImageViewResource(R.id.weatherIconView1, getConditionIcon(context, todayIcon, isDay));
            Bitmap maxTemp1 = TextBitmapCreator.createTextBitmap(context, String.format("%d°", todayMaxC), (int) (maxCellSize * 0.145f), 7, 3, false);
            remoteViews.setImageViewBitmap(R.id.maxTemp1, maxTemp1);

            Bitmap minTemp1 = TextBitmapCreator.createTextBitmap(context, String.format("%d°", todayMinC), (int) (maxCellSize * 0.145f), 7, 3, false);
            remoteViews.setImageViewBitmap(R.id.minTemp1, minTemp1);

            // Display date for tomorrow (Day 1)
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            String textDate1 = WidgetUtils.formatDayName(tomorrow, sdf);
            remoteViews.setImageViewBitmap(R.id.textDate2, TextBitmapCreator.createTextBitmap(context, textDate1, (int) (maxCellSize * 0.145f), 7, 1, false));

            remoteViews.setImageViewResource(R.id.weatherIconView2, getConditionIcon(context, tomorrowIcon, isDay));
            Bitmap maxTemp2 = TextBitmapCreator.createTextBitmap(context, String.format("%d°", tomorrowMaxC), (int) (maxCellSize * 0.145f), 7, 3, false);
            remoteViews.setImageViewBitmap(R.id.maxTemp2, maxTemp2);

            Bitmap minTemp2 = TextBitmapCreator.createTextBitmap(context, String.format("%d°", tomorrowMinC), (int) (maxCellSize * 0.145f), 7, 3, false);
            remoteViews.setImageViewBitmap(R.id.minTemp2, minTemp2);

            // Display date for day after tomorrow (Day 2)
            Calendar dayAfter = Calendar.getInstance();
            dayAfter.add(Calendar.DAY_OF_MONTH, 2);
            String textDate2 = WidgetUtils.formatDayName(dayAfter, sdf);
            remoteViews.setImageViewBitmap(R.id.textDate3, TextBitmapCreator.createTextBitmap(context, textDate2, (int) (maxCellSize * 0.145f), 7, 1, false));

            remoteViews.setImageViewResource(R.id.weatherIconView3, getConditionIcon(context, dayAfterIcon, isDay));
            Bitmap maxTemp3 = TextBitmapCreator.createTextBitmap(context, String.format("%d°", dayAfterMaxC), (int) (maxCellSize * 0.145f), 7, 3, false);
            remoteViews.setImageViewBitmap(R.id.maxTemp3, maxTemp3);

            Bitmap minTemp3 = TextBitmapCreator.createTextBitmap(context, String.format("%d°", dayAfterMinC), (int) (maxCellSize * 0.145f), 7, 3, false);
            remoteViews.setImageViewBitmap(R.id.minTemp3, minTemp3);

            // Day 4
            Calendar day4 = Calendar.getInstance();
            day4.add(Calendar.DAY_OF_MONTH, 3);
            String textDate4 = WidgetUtils.formatDayName(day4, sdf);
            remoteViews.setImageViewBitmap(R.id.textDate4, TextBitmapCreator.createTextBitmap(context, textDate4, (int) (maxCellSize * 0.145f), 7, 1, false));
            remoteViews.setImageViewResource(R.id.weatherIconView4, getConditionIcon(context, day4Icon, isDay));
            remoteViews.setImageViewBitmap(R.id.maxTemp4, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day4MaxC), (int) (maxCellSize * 0.145f), 7, 3, false));
            remoteViews.setImageViewBitmap(R.id.minTemp4, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day4MinC), (int) (maxCellSize * 0.145f), 7, 3, false));

            // Day 5
            Calendar day5 = Calendar.getInstance();
            day5.add(Calendar.DAY_OF_MONTH, 4);
            String textDate5 = WidgetUtils.formatDayName(day5, sdf);
            remoteViews.setImageViewBitmap(R.id.textDate5, TextBitmapCreator.createTextBitmap(context, textDate5, (int) (maxCellSize * 0.145f), 7, 1, false));
            remoteViews.setImageViewResource(R.id.weatherIconView5, getConditionIcon(context, day5Icon, isDay));
            remoteViews.setImageViewBitmap(R.id.maxTemp5, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day5MaxC), (int) (maxCellSize * 0.145f), 7, 3, false));
            remoteViews.setImageViewBitmap(R.id.minTemp5, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day5MinC), (int) (maxCellSize * 0.145f), 7, 3, false));

            // Day 6
            Calendar day6 = Calendar.getInstance();
            day6.add(Calendar.DAY_OF_MONTH, 5);
            String textDate6 = WidgetUtils.formatDayName(day6, sdf);
            remoteViews.setImageViewBitmap(R.id.textDate6, TextBitmapCreator.createTextBitmap(context, textDate6, (int) (maxCellSize * 0.145f), 7, 1, false));
            remoteViews.setImageViewResource(R.id.weatherIconView6, getConditionIcon(context, day6Icon, isDay));
            remoteViews.setImageViewBitmap(R.id.maxTemp6, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day6MaxC), (int) (maxCellSize * 0.145f), 7, 3, false));
            remoteViews.setImageViewBitmap(R.id.minTemp6, TextBitmapCreator.createTextBitmap(context, String.format("%d°", day6MinC), (int) (maxCellSize * 0.145f), 7, 3, false));

        }

        // These logs run even when options was null and nothing was drawn.
        Log.d("WeatherLargeTikdi", "Today's forecast: Min Temp: " + todayMinC + "° Max Temp: " + todayMaxC + "°");
        Log.d("WeatherLargeTikdi", "Tomorrow's forecast: Min Temp: " + tomorrowMinC + "° Max Temp: " + tomorrowMaxC + "°");
        Log.d("WeatherLargeTikdi", "Day after tomorrow's forecast: Min Temp: " + dayAfterMinC + "° Max Temp: " + dayAfterMaxC + "°");

        // Replaces the widget's whole view hierarchy with this RemoteViews.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        Log.d("WeatherLargeTikdi", "Widget Updated: " + location + ", " + date + ", " + condition);
    }



    /**
     * Error variant of the widget. It uses the same blocker or theme layout choice as
     * updateWidgetViews, shows errorLayout and hides weatherLayout. The cell size is computed only
     * to record fixedHeights; no view is resized. A minimum dimension below 40 dp throws here the
     * same way it does in updateWidgetViews.
     */
    public static void showFallbackWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        RemoteViews remoteViews;

        if (!sharedPreferences.getBoolean(WeatherLargeWidget2.class.getSimpleName(), false)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.time_widget_uiblocker);
            Intent browserIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), browserIntent);
            remoteViews.setOnClickPendingIntent(R.id.itemLayout, PendingIntent.getActivity(context, 0, browserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            if (sharedPreferences.getBoolean("material_you", false)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_large_widget_2_material_you);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_large_widget_2);
            }
        }

        if (options != null && options.containsKey("appWidgetMinWidth")) {
            int width = options.getInt("appWidgetMinWidth");
            int height = options.getInt("appWidgetMinHeight");


            int minWidth = 70;
            int minHeight = 70;
            int minDim = java.lang.Math.min(width, height);
            int maxW = (int) java.lang.Math.floor((minDim + 30) / minWidth);
            int maxH = (int) java.lang.Math.floor((minDim + 30) / minHeight);

            int maxCellSize = java.lang.Math.min((minDim / maxW), (minDim / maxH));

            // Add padding/margin of -4dp to the calculated size
            maxCellSize -= 4;

            // Debugging
            Log.d("WeatherLargeTikdi", "2x2 Min Dimensions (Error) - Width: " + width + ", Height: " + height);

            fixedHeights.put(appWidgetId, maxCellSize * 2);
            Log.d("WeatherLargeTikdi", "Fixed Height for Widget (Error) " + appWidgetId + ": " + fixedHeights.get(appWidgetId));

        }

        remoteViews.setViewVisibility(R.id.errorLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.weatherLayout, View.GONE);
        WeatherIntentHelper.setupWeatherIntent(context, remoteViews, R.id.widgetContainer, appWidgetId, WeatherLargeWidget2.class);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Maps condition text, compared in lower case, to a drawable. isDay matters only for "partly
     * cloudy", where 1 selects the day icon. "clear" always gets the day icon. A null condition
     * throws NullPointerException at toLowerCase. Returns 0 only for a null context.
     */
    public static int getConditionIcon(Context context, String condition, int isDay) {

        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);

        int drawable = 0;
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        // Normalize the condition string to lowercase for consistency
        String normalizedCondition = condition.toLowerCase();

        // Switch based on the weather condition to return the appropriate icon
        switch (normalizedCondition) {
            case "clear":
                drawable = R.drawable.weather_icon_clear_day;
                break;
            case "sunny":
                drawable = R.drawable.weather_icon_sunny;
                break;
            case "partly cloudy":
                // If "partly cloudy" and it's night, show the partly cloudy night icon
                if (isDay == 1) {
                    drawable = R.drawable.weather_icon_partly_cloudy_day;
                } else {
                    drawable = R.drawable.weather_icon_partly_cloudy_night;
                }
                break;
            case "cloudy":
            case "overcast":
                drawable = R.drawable.weather_icon_cloudy;
                break;
            // "mist" shares the rain icon with the rain conditions.
            case "mist":
            case "fog":
            case "freezing fog":
            case "patchy rain possible":
            case "light rain":
            case "patchy light rain":
            case "moderate rain":
            case "heavy rain at times":
            case "moderate rain at times":
            case "light rain shower":
            case "moderate or heavy rain shower":
            case "torrential rain shower":
            case "moderate or heavy freezing rain":
            case "heavy rain":
            case "light freezing rain":
                drawable = R.drawable.weather_icon_normal_rain;
                break;
            case "patchy light rain with thunder":
            case "thundery outbreaks possible":
            case "moderate or heavy rain with thunder":
            // Snow with thunder maps to the thunderstorm icon, not the snow icon.
            case "moderate or heavy snow with thunder":
            case "patchy light snow with thunder":
                drawable = R.drawable.weather_icon_thunder_storm;
                break;
            case "patchy snow possible":
            case "light snow":
            case "patchy light snow":
            case "moderate snow":
            case "patchy moderate snow":
            case "heavy snow":
            case "patchy heavy snow":
            case "blowing snow":
            case "light snow showers":
            case "moderate or heavy snow showers":
                drawable = R.drawable.weather_icon_normal_snow;
                break;
            default:
                // Unknown conditions fall back to the sunny icon
                drawable = R.drawable.weather_icon_sunny;
                break;
        }

        // Log an error if no drawable was resolved
        if (drawable == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }

        return drawable;
    }
}
