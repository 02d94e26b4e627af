package com.renroza.nothing.widgetspro.componants.weather;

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
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;

import intents.WidgetIntents;





import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;

import miretro.WeatherWidgetCallback;

import widgetids.WidgetUtils;

import helpers.PrefsHelper;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunTimesProvider extends AppWidgetProvider {

    public static final int INITIAL_STATE = 0;

    /**
     * Draws the widget at once with "--:-- --" placeholders, then queues a forecast request whose
     * callbacks fill in or fail the real times. The placeholder update comes first so a slow or
     * failed request never leaves the widget blank. Every resize, location change, hourly alarm
     * and onUpdate ends up here.
     */
    public static void loadWeather(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The unlock flag lives under the class name as key and defaults to false, so a fresh
        // install shows the buy-pro layout until something sets it.
        boolean isPurchased = sharedPrefs.getBoolean("SunTimesProvider", false);

        // Both sizing limits can be overridden in preferences; 145 and 200 dp apply only when
        // nothing is stored.
        int heightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int widthThreshold = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views = null;
        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_buypro);
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), clickIntent);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; request code
            // 0 means every widget of this provider shares one market PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.buy_pro_text, pendingIntent);
        } else {

            boolean useMaterialYou = sharedPrefs.getBoolean("material_you", false);
            if (useMaterialYou) {

                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_sun_times_8);

            } else {

                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_sun_times);

            }

        }

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, SunTimesProvider.class);

        // With no size options the layout keeps its XML dimensions and the placeholder bitmaps are
        // not drawn.
        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int contentSize;

            // The container is forced square. A short widget is sized from its width capped at the
            // width limit, otherwise from its smaller side. For example, 300x120 gives min(300,
            // 200) = 200, and 250x180 gives min(250, 180) = 180.
            boolean isSmallHeight = minHeight < heightThreshold;

            if (isSmallHeight) {
                contentSize = Math.min(minWidth, widthThreshold);
            } else {
                contentSize = Math.min(minWidth, minHeight);
            }

            views.setViewLayoutHeight(R.id.widget_container, contentSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, contentSize, TypedValue.COMPLEX_UNIT_DIP);

            // Text and margins scale with the square side. At 180 dp the text is 14.4, the sunrise
            // bottom margin 108, the sunset top margin 117 and the side margins 39.6 dp.
            float textSize = contentSize * 0.08f;

            Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, "--:-- --", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.sunrise_icon, sunriseBitmap);
            Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, "--:-- --", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.sunset_icon, sunsetBitmap);
            float margin = contentSize * 0.6f;
            views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);

            float sunsetTopMargin = contentSize * 0.65f;
            views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_TOP, sunsetTopMargin, TypedValue.COMPLEX_UNIT_DIP);

            float sideMargin = contentSize * 0.22f;
            views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            // The sunset start margin and the sunrise end margin share one value so the two labels
            // sit mirrored about the centre.
            views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);


        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("SunTimesProvider", "Loading widget " + appWidgetId + " with initial state");


        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String defaultWeatherLocation = WeatherIntentHelp.getDefaultWeatherLocation(context);
        String weatherLocation = prefs.getString(WidgetUtils.widgetKey(appWidgetId, "location"), defaultWeatherLocation);

        Log.d("SunTimesProvider", "Fetching weather data for location: " + weatherLocation);

        // The location may contain spaces or commas, so it is encoded before it goes into the
        // query string.
        String encodedLocation = Uri.encode(weatherLocation);
        String url = WidgetUtils.buildUrl(
                "https://api.weatherapi.com/v1/forecast.json?key=",
                ApiKeyProvider.getApiKey(),
                "&q=",
                encodedLocation,
                "&aqi=no&days=1"
        );
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);

        // One callback class serves both success and failure, told apart by the int code; both
        // keep newOptions so the result is laid out at the same size.
        WeatherWidgetCallback responseListener = new WeatherWidgetCallback(appWidgetId, 14, appWidgetManager, context, newOptions);
        WeatherWidgetCallback errorListener = new WeatherWidgetCallback(appWidgetId, 15, appWidgetManager, context, newOptions);
        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,url, null, responseListener, errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Same layout and sizing as loadWeather, with "Error" in place of both times. updateSunTimes
     * calls it when the response cannot be parsed.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPurchased = sharedPrefs.getBoolean("SunTimesProvider", false);

        int heightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
        int widthThreshold = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views = null;
        if (!isPurchased) {
            views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_buypro);
            Intent clickIntent = new Intent(Intent.ACTION_VIEW);
            WidgetUtils.setMarketData(context, new StringBuilder("market://details?id="), clickIntent);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.buy_pro_text, pendingIntent);
        } else {

            boolean useMaterialYou = sharedPrefs.getBoolean("material_you", false);
            if (useMaterialYou) {

                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_sun_times_8);

            } else {

                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_sun_times);

            }

        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int contentSize;

            boolean isSmallHeight = minHeight < heightThreshold;

            if (isSmallHeight) {
                contentSize = Math.min(minWidth, widthThreshold);
            } else {
                contentSize = Math.min(minWidth, minHeight);
            }

            views.setViewLayoutHeight(R.id.widget_container, contentSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_container, contentSize, TypedValue.COMPLEX_UNIT_DIP);

            float textSize = contentSize * 0.08f;

            Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, "Error", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.sunrise_icon, sunriseBitmap);
            Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, "Error", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.sunset_icon, sunsetBitmap);
            float margin = contentSize * 0.6f;
            views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);
            float sideMargin = contentSize * 0.22f;
            views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            float sunsetTopMargin = contentSize * 0.65f;
            views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_TOP, sunsetTopMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);

        }

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, SunTimesProvider.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.e("SunTimesProvider", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * Reads forecast.forecastday[0].astro.sunrise and .sunset. Any missing key or an empty
     * forecastday array throws JSONException, which falls through to the error state rather than
     * leaving stale text.
     */
    public static void updateSunTimes(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject jsonResponse, Bundle newOptions) {

        try {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isPurchased = sharedPrefs.getBoolean("SunTimesProvider", false);

            int heightThreshold = sharedPrefs.getInt("widget_min_height_threshold", 145);
            int widthThreshold = sharedPrefs.getInt("widget_max_width_for_scaling", 200);

            RemoteViews views = null;
            if (!isPurchased) {
                views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_buypro);
                Intent clickIntent = new Intent(Intent.ACTION_VIEW);
                // This branch builds the market link inline from the package name instead of
                // calling the helper the other two methods use.
                clickIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.buy_pro_text, pendingIntent);
            } else {

                boolean useMaterialYou = sharedPrefs.getBoolean("material_you", false);
                if (useMaterialYou) {

                    views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_sun_times_8);

                } else {

                    views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_sun_times);

                }
            }

            // Parsing happens before any size-dependent drawing, so a bad response never gets a
            // half-drawn widget pushed.
            JSONObject forecastData = jsonResponse.getJSONObject("forecast");
            JSONArray forecastDay = forecastData.getJSONArray("forecastday");
            JSONObject astroData = forecastDay.getJSONObject(0).getJSONObject("astro");

            String sunrise = astroData.getString("sunrise");
            String sunset = astroData.getString("sunset");

            if (newOptions != null) {
                int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                int contentSize;

                boolean isSmallHeight = minHeight < heightThreshold;

                if (isSmallHeight) {
                    contentSize = Math.min(minWidth, widthThreshold);
                } else {
                    contentSize = Math.min(minWidth, minHeight);
                }

                views.setViewLayoutHeight(R.id.widget_container, contentSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_container, contentSize, TypedValue.COMPLEX_UNIT_DIP);

                float textSize = contentSize * 0.08f;

                Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, sunrise, textSize, 4, 3, false);
                views.setImageViewBitmap(R.id.sunrise_icon, sunriseBitmap);
                Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, sunset, textSize, 4, 3, false);
                views.setImageViewBitmap(R.id.sunset_icon, sunsetBitmap);

                float margin = contentSize * 0.6f;
                views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_BOTTOM, margin, TypedValue.COMPLEX_UNIT_DIP);

                float sunsetTopMargin = contentSize * 0.65f;
                views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_TOP, sunsetTopMargin, TypedValue.COMPLEX_UNIT_DIP);

                float sideMargin = contentSize * 0.22f;
                views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_START, sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_END, sideMargin, TypedValue.COMPLEX_UNIT_DIP);

            }

            // The tap intent is attached after sizing but before updateAppWidget, so every pushed
            // RemoteViews carries it.
            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, SunTimesProvider.class);

            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("SunTimesProvider", "Widget " + appWidgetId + " updated with sunrise: " + sunrise + ", sunset: " + sunset);

        } catch (JSONException e) {
            Log.e("SunTimesProvider", "Error parsing sun data", e);
            showErrorState(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * A resize re-runs the full load, which means it also makes a new network request, not only a
     * relayout.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Update widget layout for new size
        loadWeather(context, appWidgetManager, appWidgetId, newOptions);

        // Log the new dimensions
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // Unlike loadWeather, this logging reads newOptions without a null check, so it relies on
        // the system always passing a bundle here.
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        PrefsHelper.logResize(PrefsHelper.buildResizeMessage(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "), minHeight, "SunTimesProvider");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super must run first so the standard widget broadcasts still reach onUpdate, onDeleted
        // and onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("SunTimesProvider", "Received action: " + action);

        // A switch on a null String throws NullPointerException, so a missing action is mapped to
        // "" and matches no case.
        switch (action != null ? action : "") {
            // This broadcast names only the widgets whose location changed; other instances are
            // left alone.
            case "com.example.weatherwidget.LOCATION_UPDATED": {
                int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (widgetIds != null && widgetIds.length > 0) {
                    Log.d("SunTimesProvider", "Updating widgets from LOCATION_UPDATED broadcast: " + Arrays.toString(widgetIds));
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : widgetIds) {
                        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        loadWeather(context, appWidgetManager, appWidgetId, newOptions);
                    }
                } else {
                    Log.e("SunTimesProvider", "No widget IDs found in LOCATION_UPDATED broadcast");
                }
                break;
            }
            // The hourly alarm carries no ids, so every placed instance of this provider is
            // refreshed.
            case "com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE": {
                // Handle periodic updates from the repeating alarm
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProvider.class);
                WidgetUtils.logWidgetIds(allWidgetIds, new StringBuilder("Updating all widgets from periodic update: "), "SunTimesProvider");
                for (int appWidgetId : allWidgetIds) {
                    Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    loadWeather(context, appWidgetManager, appWidgetId, newOptions);
                }
                break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The theme service is started on each update request, so it comes back after process
        // death without a separate start point.
        ServiceHelper.startServiceIfNotStarted(context, SunTimesProvider.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            loadWeather(context, appWidgetManager, appWidgetId, newOptions);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = WidgetIntents.createBroadcastIntent(context, SunTimesProvider.class, "com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE");
        // Request code 0 with FLAG_UPDATE_CURRENT makes this the single shared alarm intent;
        // onDeleted must build an identical one or cancel will not match it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Registering again replaces the previous alarm for the same PendingIntent, so repeated
        // onUpdate calls do not stack alarms. ELAPSED_REALTIME does not wake a sleeping device,
        // and the first run comes one hour after the latest onUpdate.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR,
                pendingIntent
        );

    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Check if all widgets are deleted
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The ids are read after the deletion, so the array holds only the widgets that remain.
        int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProvider.class);

        // While any instance remains, the shared hourly alarm must stay because it refreshes all
        // of them.
        if (widgetIds.length == 0) {
            // Cancel the alarm only when all widgets are deleted
            Intent intent = WidgetIntents.createBroadcastIntent(context, SunTimesProvider.class, "com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE");
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

}
