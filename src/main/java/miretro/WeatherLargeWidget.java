package miretro;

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
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import intents.WidgetIntents;
import tasks.WidgetLoadTask;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import network.RequestQueueProvider;
import app.ui.main.ApiKeyProvider;
import widgetids.WidgetUtils;

public final class WeatherLargeWidget extends AppWidgetProvider {
    private static final ConcurrentHashMap<Integer, Map<String, String>> forecastCache = new ConcurrentHashMap<>();

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, i, newOptions);
        // A resize triggers a full refetch, because sizes are only computed when forecast data is
        // rendered.
        fetchForecast(context, appWidgetManager, i, newOptions);
    }

    @Override
    public final void onDeleted(Context context, int[] iArr) {
        super.onDeleted(context, iArr);
        // The shared alarm is cancelled only once no instance of this provider remains placed.
        // Deleting one of several widgets keeps the refresh running.
        if (WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WeatherLargeWidget.class).length == 0) {
            Intent intent = WidgetIntents.buildActionIntent(context, WeatherLargeWidget.class, "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE");
            // This PendingIntent must match the one built in scheduleUpdates (same request code,
            // target and action), or the cancel finds nothing.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) context.getSystemService("alarm")).cancel(pendingIntent);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        super.onDisabled(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                WidgetIntents.buildActionIntent(context, WeatherLargeWidget.class, "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Cancel the alarm
        if (alarmManager != null) {
            // onDisabled runs after the last instance is removed, so this cancel repeats the one
            // in onDeleted in case that path did not run.
            alarmManager.cancel(pendingIntent);
            Log.d("WeatherLargeTikdi", "Alarm canceled.");
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] iArr) {
        super.onUpdate(context, appWidgetManager, iArr);
        // The theme service is started before any fetch so it is running while instances are
        // rendered.
        ServiceHelper.startServiceIfNotStarted(context, WeatherLargeWidget.class, ThemeCheckerService.class);
        for (int appWidgetId : iArr) {
            // The current options are passed so the rendered sizes follow the widget's present
            // dimensions.
            fetchForecast(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
        // Each onUpdate re-registers the alarm, which resets the 30-minute countdown.
        scheduleUpdates(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // For the system APPWIDGET_UPDATE action, super.onReceive has already called onUpdate with
        // the ids in the extras. The case below then refreshes every placed instance again.
        super.onReceive(context, intent);
        // This index is shared by both loops. Only one case runs per broadcast, so it always
        // starts at 0.
        int i = 0;
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                // All three location-update actions are handled the same way, and only the ids
                // carried in the broadcast are refreshed.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                case "com.renroza.materialyou.widgetspro.LOCATION_UPDATED":
                case "com.renroza.nothing.widgetspro.LOCATION_UPDATED":
                    int[] updatedIds = intent.getIntArrayExtra("appWidgetIds");
                    // A missing or empty id array refreshes nothing and leaves the alarm as it is.
                    if (updatedIds != null && updatedIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        int length = updatedIds.length;
                        while (i < length) {
                            int appWidgetId = updatedIds[i];
                            fetchForecast(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                            i++;
                        }
                        return;
                    }
                    return;
                case "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE":
                case "android.appwidget.action.APPWIDGET_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // The alarm and update actions refresh every placed instance of this class,
                    // not just ids from the intent.
                    int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, WeatherLargeWidget.class);
                    int count = widgetIds.length;
                    while (i < count) {
                        int appWidgetId = widgetIds[i];
                        Log.d("WeatherLargeTikdi", "Widget is being updated.");
                        fetchForecast(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                        i++;
                    }
                    // Rescheduling after each alarm run keeps a single alarm registered, as
                    // explained at scheduleUpdates.
                    scheduleUpdates(context);
                    return;
                }
            }
        }
    }

    /**
     * Sets the repeating refresh alarm. It uses the same request code 0 and the same action intent
     * as the cancels in onDeleted and onDisabled, and FLAG_UPDATE_CURRENT. Because of that,
     * calling this again replaces the existing alarm instead of adding a second one.
     * ELAPSED_REALTIME does not wake the device; a due alarm is delivered once it wakes.
     */
    public static void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent updateIntent = PendingIntent.getBroadcast(
                context,
                0,
                WidgetIntents.buildActionIntent(context, WeatherLargeWidget.class, "com.renroza.nothing.widgetspro.WEATHER_LARGE_UPDATE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes. The first run is one interval from
        // now, not immediate. Repeating alarms are inexact on current Android, so runs may drift.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + (30 * 60 * 1000),
                (30 * 60 * 1000),
                updateIntent
        );
    }

    /**
     * Queues one forecast request for a single widget instance. The location is read per instance
     * under "location" + id (for example "location12"), falling back to the default weather
     * location. It is percent-encoded so spaces and commas survive in the query, for example "New
     * York" becomes "New%20York". The request is async; rendering happens in the callback, and
     * WidgetLoadTask receives the error path.
     */
    public static void fetchForecast(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        Log.d("TYAsfIYANJKD", WeatherIntentHelper.getDefaultWeatherLocation(context));
        // The default location is looked up again here; the log line above reads it separately.
        String location = Uri.encode(sharedPreferences.getString("location" + appWidgetId, WeatherIntentHelper.getDefaultWeatherLocation(context)));
        String apiKey = ApiKeyProvider.getApiKey();
        // days=6 fetches six forecast days, one for each of the six day slots.
        String forecastUrl = WidgetUtils.buildForecastUrl("https://api.weatherapi.com/v1/forecast.json?key=", apiKey, "&q=", location, "&days=6&aqi=no");
        RequestQueueProvider.getRequestQueue(context).add(new StringRequest(Request.Method.GET,forecastUrl, new WeatherWidgetCallback(appWidgetId, 22, appWidgetManager, context, options), new WidgetLoadTask(context, appWidgetManager, appWidgetId, options)));
    }

    /**
     * Renders one widget instance. The layout depends on two default-preference flags: the key
     * equal to this class's simple name selects the full layout (false by default, which gives the
     * trial layout with a store link), and "material_you" then picks the dynamic-colour variant.
     * All sizing and forecast content is applied only when newOptions is non-null. With null
     * options the instance gets the bare layout with only the progress bar and click target set.
     */
    public static void populateForecastViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String currentTemp, String city, String todayCondition, int todayMinTemp, int todayMaxTemp, int tomorrowMinTemp, int tomorrowMaxTemp, int dayAfterMinTemp, int dayAfterMaxTemp, int threeDaysAfterMinTemp, int threeDaysAfterMaxTemp, int fourDaysAfterMinTemp, int fourDaysAfterMaxTemp, int fiveDaysAfterMinTemp, int fiveDaysAfterMaxTemp, String tomorrowCondition, String dayAfterCondition, String twoDaysAfterCondition, String threeDaysAfterCondition, String fourDaysAfterCondition, String fiveDaysAfterCondition, int isDay, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The same flag key and fallback as in populateForecastViews. Keep the two methods in
        // step.
        if (!sharedPreferences.getBoolean(WeatherLargeWidget.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.loader_trail);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            // Request code 0 with FLAG_UPDATE_CURRENT means an equal intent built elsewhere with
            // code 0 shares and updates this PendingIntent.
            views.setOnClickPendingIntent(R.id.getpro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.weather_large_widget_pro_monet);
        }
        else{
            views = new RemoteViews(context.getPackageName(), R.layout.weather_large_widget_pro);
        }


        views.setViewVisibility(R.id.progressBar, View.VISIBLE);
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.wlwp, appWidgetId, WeatherLargeWidget.class, WeatherIntentHelper.CONFIG_ACTIVITY);
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float baseSize;
            // baseSize is in dp, from the launcher's min size. Short widgets (under 120 dp tall)
            // scale from width capped at 200; others scale from the smaller side. For example,
            // 250x110 gives 200, and 300x180 gives 180. Every size and margin below is a fraction
            // of this, so the layout scales as one piece.
            baseSize = minHeight < 120 ? Math.min(minWidth, 200) : Math.min(minWidth, minHeight);
            int weatherPicSize = (int) (baseSize * 0.50f);
            views.setViewLayoutHeight(R.id.wlwiv, weatherPicSize, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutWidth(R.id.wlwiv, weatherPicSize, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            // The (int) casts truncate toward zero. For example, 180 * 0.045 = 8.1 gives 8 dp, and
            // 180 * 0.71 = 127.8 gives 127 dp. These RemoteViews layout setters need API 31 or
            // higher.
            views.setViewLayoutMargin(R.id.today_forecast_image, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.045f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.today_forecast_image, RemoteViews.MARGIN_START, (int) (baseSize * 0.71f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlwiv, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.17f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlwiv, RemoteViews.MARGIN_START, (int) (baseSize * 0.22f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.today_max_temp, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.055f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.today_max_temp, RemoteViews.MARGIN_START, (int) (baseSize * 1.43f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.today_min_temp, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.29f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.today_min_temp, RemoteViews.MARGIN_START, (int) (baseSize * 1.43f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12wl, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.052f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12wl, RemoteViews.MARGIN_END, (int) (baseSize * 0.19f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12whw, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.28f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12whw, RemoteViews.MARGIN_END, (int) (baseSize * 0.19f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            // A negative top margin pulls the view upward. With baseSize 180 this is -36 dp, since
            // truncation toward zero keeps -36.0 as -36.
            views.setViewLayoutMargin(R.id.wlc, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.20f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12h1j12h, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.80f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            // One icon size is shared by all six day slots. For example, 180 * 0.214 = 38.52 gives
            // 38 dp.
            int wlw12icdu2 = (int) (baseSize * 0.214f);
            views.setViewLayoutHeight(R.id.wlw12icdu2, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutWidth(R.id.wlw12icdu2, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12icdu2, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.05f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            // Slot 1's high-temperature offset is -0.06. Slots 2 to 6 use -0.043 for the same view
            // role.
            views.setViewLayoutMargin(R.id.wlw12j12cdu2, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.06f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12h12cdu2, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.24f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px


            views.setViewLayoutMargin(R.id.wlw12h2j12h, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.80f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutHeight(R.id.wlw12icdu3, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutWidth(R.id.wlw12icdu3, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12icdu3, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.05f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12j22cdu3, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.043f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12h22cdu3, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.24f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12h3j12h, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.80f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutHeight(R.id.wlw12icdu4, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutWidth(R.id.wlw12icdu4, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12icdu4, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.05f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12j32cdu4, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.043f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12h32cdu4, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.24f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12h4j12h, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.80f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutHeight(R.id.wlw12icdu5, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutWidth(R.id.wlw12icdu5, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12icdu5, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.05f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12j42cdu5, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.043f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12h42cdu5, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.24f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12h5j12h, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.80f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutHeight(R.id.wlw12icdu6, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutWidth(R.id.wlw12icdu6, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12icdu6, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.05f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12j52cdu6, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.043f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12h52cdu6, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.24f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12h6j12h, RemoteViews.MARGIN_TOP, (int) (baseSize * 0.80f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutHeight(R.id.wlw12icdu7, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutWidth(R.id.wlw12icdu7, wlw12icdu2, TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12icdu7, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.05f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setViewLayoutMargin(R.id.wlw12j62cdu7, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.043f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px
            views.setViewLayoutMargin(R.id.wlw12h62cdu7, RemoteViews.MARGIN_TOP, (int) (baseSize * -0.24f), TypedValue.COMPLEX_UNIT_DIP); // Convert dp to px

            views.setImageViewResource(R.id.wlwiv, getConditionIcon(context, todayCondition, isDay));
            views.setImageViewBitmap(R.id.today_forecast_image,
                    TextBitmapCreator.createTextBitmap(context, city.toUpperCase(), (int) (baseSize * 0.37f), 7, 3, false));
            // With baseSize 180 the text size is 28, from 180 * 0.16 = 28.8 truncated.
            int temperatureTextSize = (int) (baseSize * 0.16f);
            views.setImageViewBitmap(R.id.wlw12wl,
                    TextBitmapCreator.createTextBitmap(context, currentTemp, temperatureTextSize, 7, 3, false));
            views.setImageViewBitmap(R.id.wlw12whw,
                    TextBitmapCreator.createTextBitmap(context, todayCondition, temperatureTextSize, 7, 3, false));
            views.setImageViewBitmap(R.id.today_max_temp,
                    TextBitmapCreator.createTextBitmap(context, "H " + String.format("%d°", todayMaxTemp), (int) (baseSize * 0.145f), 7, 3, false));
            views.setImageViewBitmap(R.id.today_min_temp,
                    TextBitmapCreator.createTextBitmap(context, "L " + String.format("%d°", todayMinTemp), (int) (baseSize * 0.145f), 7, 3, false));

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
            // The abbreviated day name uses the default locale and is then uppercased, for example
            // "MON" in English.
            String currentDay = dateFormat.format(new Date()).toUpperCase();
            int textSize = (int) (baseSize * 0.145f);
            // Slots 1 to 3 show the day names for today, today + 1 and today + 2. Their icons come
            // from tomorrowCondition, dayAfterCondition and twoDaysAfterCondition, with the three
            // high/low pairs in parameter order.
            views.setImageViewBitmap(R.id.wlw12h1j12h,
                    TextBitmapCreator.createTextBitmap(context, currentDay, textSize, 7, 1, false));
            views.setImageViewResource(R.id.wlw12icdu2, getConditionIcon(context, tomorrowCondition, isDay));
            Bitmap todayMaxBitmap = TextBitmapCreator.createTextBitmap(context, String.format("%d°", todayMaxTemp), textSize, 7, 3, false);
            views.setImageViewBitmap(R.id.wlw12j12cdu2, todayMaxBitmap);
            Bitmap todayMinBitmap = TextBitmapCreator.createTextBitmap(context, String.format("%d°", todayMinTemp), textSize, 7, 3, false);
            views.setImageViewBitmap(R.id.wlw12h12cdu2, todayMinBitmap);

            Calendar calendarTomorrow = Calendar.getInstance();
            // Calendar.add rolls the larger fields, so adding to DAY_OF_YEAR on the last day of a
            // year gives the first day of the next year.
            calendarTomorrow.add(Calendar.DAY_OF_YEAR, 1);
            views.setImageViewBitmap(R.id.wlw12h2j12h,
                    TextBitmapCreator.createTextBitmap(context, WidgetUtils.formatDayName(calendarTomorrow, dateFormat), textSize, 7, 1, false));
            views.setImageViewResource(R.id.wlw12icdu3, getConditionIcon(context, dayAfterCondition, isDay));
            Bitmap tomorrowMaxBitmap = TextBitmapCreator.createTextBitmap(context, String.format("%d°", tomorrowMaxTemp), textSize, 7, 3, false);
            views.setImageViewBitmap(R.id.wlw12j22cdu3, tomorrowMaxBitmap);
            Bitmap tomorrowMinBitmap = TextBitmapCreator.createTextBitmap(context, String.format("%d°", tomorrowMinTemp), textSize, 7, 3, false);
            views.setImageViewBitmap(R.id.wlw12h22cdu3, tomorrowMinBitmap);

            Calendar calendarDayAfter = Calendar.getInstance();
            calendarDayAfter.add(Calendar.DAY_OF_YEAR, 2);
            views.setImageViewBitmap(R.id.wlw12h3j12h,
                    TextBitmapCreator.createTextBitmap(context, WidgetUtils.formatDayName(calendarDayAfter, dateFormat), textSize, 7, 1, false));
            views.setImageViewResource(R.id.wlw12icdu4, getConditionIcon(context, twoDaysAfterCondition, isDay));
            Bitmap dayAfterMaxBitmap = TextBitmapCreator.createTextBitmap(context, String.format("%d°", dayAfterMaxTemp), textSize, 7, 3, false);
            views.setImageViewBitmap(R.id.wlw12j32cdu4, dayAfterMaxBitmap);
            Bitmap dayAfterMinBitmap = TextBitmapCreator.createTextBitmap(context, String.format("%d°", dayAfterMinTemp), textSize, 7, 3, false);
            views.setImageViewBitmap(R.id.wlw12h32cdu4, dayAfterMinBitmap);

            Calendar calendarThreeDayAfter = Calendar.getInstance();
            calendarThreeDayAfter.add(Calendar.DAY_OF_YEAR, 3);
            views.setImageViewBitmap(R.id.wlw12h4j12h,
                    TextBitmapCreator.createTextBitmap(context, WidgetUtils.formatDayName(calendarThreeDayAfter, dateFormat), textSize, 7, 1, false));
            // Slots 4 to 6 show today + 3 to + 5, from the fourth to sixth forecast days.
            views.setImageViewResource(R.id.wlw12icdu5, getConditionIcon(context, threeDaysAfterCondition, isDay));
            views.setImageViewBitmap(R.id.wlw12j42cdu5, TextBitmapCreator.createTextBitmap(context, String.format("%d°", threeDaysAfterMaxTemp), textSize, 7, 3, false));
            views.setImageViewBitmap(R.id.wlw12h42cdu5, TextBitmapCreator.createTextBitmap(context, String.format("%d°", threeDaysAfterMinTemp), textSize, 7, 3, false));

            Calendar calendarFourDayAfter = Calendar.getInstance();
            calendarFourDayAfter.add(Calendar.DAY_OF_YEAR, 4);
            views.setImageViewBitmap(R.id.wlw12h5j12h,
                    TextBitmapCreator.createTextBitmap(context, WidgetUtils.formatDayName(calendarFourDayAfter, dateFormat), textSize, 7, 1, false));
            views.setImageViewResource(R.id.wlw12icdu6, getConditionIcon(context, fourDaysAfterCondition, isDay));
            views.setImageViewBitmap(R.id.wlw12j52cdu6, TextBitmapCreator.createTextBitmap(context, String.format("%d°", fourDaysAfterMaxTemp), textSize, 7, 3, false));
            views.setImageViewBitmap(R.id.wlw12h52cdu6, TextBitmapCreator.createTextBitmap(context, String.format("%d°", fourDaysAfterMinTemp), textSize, 7, 3, false));

            Calendar calendarFiveDayAfter = Calendar.getInstance();
            calendarFiveDayAfter.add(Calendar.DAY_OF_YEAR, 5);
            views.setImageViewBitmap(R.id.wlw12h6j12h,
                    TextBitmapCreator.createTextBitmap(context, WidgetUtils.formatDayName(calendarFiveDayAfter, dateFormat), textSize, 7, 1, false));
            views.setImageViewResource(R.id.wlw12icdu7, getConditionIcon(context, fiveDaysAfterCondition, isDay));
            views.setImageViewBitmap(R.id.wlw12j62cdu7, TextBitmapCreator.createTextBitmap(context, String.format("%d°", fiveDaysAfterMaxTemp), textSize, 7, 3, false));
            views.setImageViewBitmap(R.id.wlw12h62cdu7, TextBitmapCreator.createTextBitmap(context, String.format("%d°", fiveDaysAfterMinTemp), textSize, 7, 3, false));
        }
        // These logs run even when newOptions was null and nothing was drawn.
        Log.d("WeatherLargeTikdi", "Today's forecast: Min Temp: " + todayMinTemp + "° Max Temp: " + todayMaxTemp + "°");
        Log.d("WeatherLargeTikdi", "Tomorrow's forecast: Min Temp: " + tomorrowMinTemp + "° Max Temp: " + tomorrowMaxTemp + "°");
        Log.d("WeatherLargeTikdi", "Day after tomorrow's forecast: Min Temp: " + dayAfterMinTemp + "° Max Temp: " + dayAfterMaxTemp + "°");
        // updateAppWidget replaces the whole view tree for this id, so anything not set above is
        // reset to the layout's defaults.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        Log.d("WeatherLargeTikdi", "Widget Updated: " + currentTemp + ", " + city + ", " + todayCondition);
    }

    /**
     * Draws the same layout choice as populateForecastViews but with no data or sizing, only the
     * click target.
     */
    public static void showFallbackViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (!sharedPreferences.getBoolean(WeatherLargeWidget.class.getSimpleName(), false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.loader_trail);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketUri(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.getpro, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (sharedPreferences.getBoolean("material_you", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.weather_large_widget_pro_monet);
        }
        else{
            views = new RemoteViews(context.getPackageName(), R.layout.weather_large_widget_pro);
        }

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.wlwp, appWidgetId, WeatherLargeWidget.class, WeatherIntentHelper.CONFIG_ACTIVITY);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Maps a condition text to a drawable by exact, whole-string match after lowercasing. Any text
     * not listed falls back to the sunny icon. isDay only matters for "partly cloudy": 1 means
     * day, and any other value means night. A null condition throws when it is lowercased. Only a
     * null context returns 0.
     */
    public static int getConditionIcon(Context context, String condition, int isDay) {
        int iconResId = -1;
        Log.d("BitmapDebug", "Condition: " + condition + ", is_day: " + isDay);
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;  // Avoid proceeding if context is null
        }

        // Lowercasing uses the default locale, and the case labels must stay all-lowercase to
        // match.
        switch (condition.toLowerCase()) {
            case "clear":
                iconResId = R.drawable.clear;
                break;
            case "sunny":
                iconResId = R.drawable.sunny;
                break;
            case "partly cloudy":
                iconResId = isDay == 1 ? R.drawable.partlycloudy : R.drawable.partlyclouddarknight;
                break;
            case "cloudy":
            case "overcast":
                iconResId = R.drawable.cloudy;
                break;
            case "light rain":
            case "light rain shower":
            case "patchy rain possible":
            case "patchy light rain":
            case "moderate rain at times":
            case "moderate rain":
            case "heavy rain at times":
            case "heavy rain":
            case "torrential rain shower":
            case "moderate or heavy rain shower":
            // "mist" deliberately shares the rain icon with the rain conditions above it.
            case "mist":
            case "fog":
            case "freezing fog":
            case "light freezing rain":
            case "moderate or heavy freezing rain":
                iconResId = R.drawable.heavy_rain;
                break;
            case "thundery outbreaks possible":
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
                iconResId = R.drawable.rain_thunders;
                break;
            case "patchy heavy snow":
            case "heavy snow":
            case "patchy moderate snow":
            case "moderate snow":
            case "moderate or heavy snow showers":
            case "patchy light snow":
            case "light snow":
            case "patchy snow possible":
            case "light snow showers":
            case "blowing snow":
                iconResId = R.drawable.light_snow;
                break;
            default:
                iconResId = R.drawable.sunny;  // Unknown conditions fall back to the sunny icon
                break;
        }

        if (iconResId == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + condition);
        }

        return iconResId;
    }

}
