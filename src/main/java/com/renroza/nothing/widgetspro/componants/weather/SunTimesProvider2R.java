package com.renroza.nothing.widgetspro.componants.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;



import miretro.WeatherWidgetCallback;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;



import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SunTimesProvider2R extends AppWidgetProvider {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Renders the widget at once with placeholder times, then queues a forecast request for its
     * stored location. The reply later redraws the widget with the result. When newOptions is
     * null, no text or sizing is applied and only the bare layout is pushed.
     */
    public static void loadInitialState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isUnlocked = sharedPreferences.getBoolean("SunTimesProvider2R", false);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        // The locked free layout sends any tap on the root view to the store page for this
        // package. This choice of layout is repeated identically in all three render paths, so
        // changes must be made in all of them.
        if (!isUnlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.free_widget_suntimes);
            Intent buyProIntent = new Intent(Intent.ACTION_VIEW);
            buyProIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent buyProPendingIntent = PendingIntent.getActivity(context, 0, buyProIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.layout, buyProPendingIntent);
        } else {
            // Check Material You preference
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            views = materialYou ?
                    new RemoteViews(context.getPackageName(), R.layout.suntime_widget2_material) :
                    new RemoteViews(context.getPackageName(), R.layout.suntime_widget2);
        }

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weatherWidget, appWidgetId, SunTimesProvider2R.class);

        if (newOptions != null) {
            int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Short widgets are sized by width, capped at maxWidthForScaling, so a wide, flat
            // widget does not get huge text. Otherwise the smaller side is used. For example,
            // 180x120 with the defaults gives min(180, 200) = 180, and 250x200 gives min(250, 200)
            // = 200. A missing size key reads as 0, which collapses every derived size to 0.
            float sizeBaseline = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);

            // Every size scales from the same baseline. At a baseline of 180 the text is 18, the
            // icons are 75.6 dp, the sunrise bottom margin is 48.6 dp and the sunset top margin is
            // 52.2 dp.
            float textSize = sizeBaseline * 0.1f;
            // The placeholder stays visible until the asynchronous fetch below redraws the widget
            // with real times or with the error state.
            Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, "--:-- --", textSize, 4, 3, false);
            Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, "--:-- --", textSize, 4, 2, false);
            views.setImageViewBitmap(R.id.sunRiseText, sunriseBitmap);
            views.setImageViewBitmap(R.id.sunSetText, sunsetBitmap);

            float iconSize = sizeBaseline * 0.42f;
            views.setViewLayoutWidth(R.id.sunriseIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunriseIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunsetIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunsetIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            float sunriseMargin = sizeBaseline * 0.27f;
            float sunsetMargin = sizeBaseline * 0.29f;
            views.setViewLayoutMargin(R.id.sunRiseText, RemoteViews.MARGIN_BOTTOM, sunriseMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunSetText, RemoteViews.MARGIN_TOP, sunsetMargin, TypedValue.COMPLEX_UNIT_DIP);
        }
        // The widget is pushed once here with placeholders, so the user sees the layout and sizes
        // before the network reply arrives.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("SunTimesProvider", "Loading widget " + appWidgetId + " with initial state");

        SharedPreferences prefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget id. When none has been saved, the helper's default
        // location is used.
        String location = prefs.getString("location" + appWidgetId,
                WeatherIntentHelper.getDefaultWeatherLocation(context));
        Log.d("SunTimesProvider", "Fetching weather data for location: " + location);

        // The location is encoded so that spaces, commas and similar characters in place names do
        // not break the query string.
        String encodedLocation = Uri.encode(location);
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey() + "&q=" + encodedLocation + "&aqi=no&days=1";

        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        Request<?> jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new WeatherWidgetCallback(appWidgetId, 16, appWidgetManager, context, newOptions),
                new WeatherWidgetCallback(appWidgetId, 17, appWidgetManager, context, newOptions));
        // Set before the request is queued so the policy applies from the first attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Redraws the widget with "Error" in place of both times. The layout choice and sizing match
     * the other render paths so the widget does not jump in size.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isUnlocked = sharedPreferences.getBoolean("SunTimesProvider2R", false);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        if (!isUnlocked) {
            views = new RemoteViews(context.getPackageName(), R.layout.free_widget_suntimes);
            Intent buyProIntent = new Intent(Intent.ACTION_VIEW);
            buyProIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent buyProPendingIntent = PendingIntent.getActivity(context, 0, buyProIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.layout, buyProPendingIntent);
        } else {
            // Check Material You preference
            boolean materialYou = sharedPreferences.getBoolean("material_you", false);
            // When Material You is off, the error state uses the offline layout rather than the
            // normal one.
            views = materialYou ?
                    new RemoteViews(context.getPackageName(), R.layout.suntime_widget2_material) :
                    new RemoteViews(context.getPackageName(), R.layout.suntimewidgetoffline);
        }
        if (newOptions != null) {
            int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            float sizeBaseline = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);
            float textSize = sizeBaseline * 0.1f;
            Bitmap errorBitmap = TextBitmapCreator.createTextBitmap(context, "Error", textSize, 4, 3,false);
            views.setImageViewBitmap(R.id.sunRiseText, errorBitmap);

            Bitmap sunsetErrorBitmap = TextBitmapCreator.createTextBitmap(context, "Error", textSize, 4, 2,false);
            views.setImageViewBitmap(R.id.sunSetText, sunsetErrorBitmap);

            float iconSize = sizeBaseline * 0.42f;
            views.setViewLayoutWidth(R.id.sunriseIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunriseIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunsetIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunsetIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            float sunriseMargin = sizeBaseline * 0.27f;
            float sunsetMargin = sizeBaseline * 0.29f;
            views.setViewLayoutMargin(R.id.sunRiseText, RemoteViews.MARGIN_BOTTOM, sunriseMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunSetText, RemoteViews.MARGIN_TOP, sunsetMargin, TypedValue.COMPLEX_UNIT_DIP);
        }
        // This must run before updateAppWidget, because the RemoteViews are only sent to the host
        // at that call.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weatherWidget, appWidgetId, SunTimesProvider2R.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.e("SunTimesProvider", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * Reads sunrise and sunset from a forecast response and renders them as text bitmaps. Any
     * parse failure falls back to the error state, so the widget never keeps stale placeholders.
     */
    public static void applySunTimes(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject data, Bundle newOptions) {
        try {
            RemoteViews views;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isUnlocked = sharedPreferences.getBoolean("SunTimesProvider2R", false);
            int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

            if (!isUnlocked) {
                views = new RemoteViews(context.getPackageName(), R.layout.free_widget_suntimes);
                Intent buyProIntent = new Intent(Intent.ACTION_VIEW);
                buyProIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent buyProPendingIntent = PendingIntent.getActivity(context, 0, buyProIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.layout, buyProPendingIntent);
            } else {
                // Check Material You preference
                boolean materialYou = sharedPreferences.getBoolean("material_you", false);
                views = materialYou ?
                        new RemoteViews(context.getPackageName(), R.layout.suntime_widget2_material) :
                        new RemoteViews(context.getPackageName(), R.layout.suntime_widget2);
            }

            // Only the first forecast day is read, because the request asks for days=1. An empty
            // "forecastday" array or a missing key throws JSONException, which routes to the error
            // state below instead of leaving the placeholder text on screen.
            JSONObject astro = data.getJSONObject("forecast")
                    .getJSONArray("forecastday")
                    .getJSONObject(0)
                    .getJSONObject("astro");

            String sunrise = astro.getString("sunrise");
            String sunset = astro.getString("sunset");

            if (newOptions != null) {
                int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                float sizeBaseline = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);

                float textSize = sizeBaseline * 0.1f;
                Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, sunrise, textSize, 4, 3, false);
                views.setImageViewBitmap(R.id.sunRiseText, sunriseBitmap);

                Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, sunset, textSize, 4, 2, false);
                views.setImageViewBitmap(R.id.sunSetText, sunsetBitmap);

                float iconSize = sizeBaseline * 0.42f;
                views.setViewLayoutWidth(R.id.sunriseIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunriseIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunsetIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunsetIcon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                float sunriseMargin = sizeBaseline * 0.27f;
                float sunsetMargin = sizeBaseline * 0.29f;
                views.setViewLayoutMargin(R.id.sunRiseText, RemoteViews.MARGIN_BOTTOM, sunriseMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunSetText, RemoteViews.MARGIN_TOP, sunsetMargin, TypedValue.COMPLEX_UNIT_DIP);
            }
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.weatherWidget, appWidgetId, SunTimesProvider2R.class);

            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("SunTimesProvider", "Widget " + appWidgetId + " updated with sunrise: " + sunrise + ", sunset: " + sunset);
        } catch (JSONException e) {
            Log.e("SunTimesProvider", "Error parsing sun data", e);
            // The same newOptions are passed on so the error view is sized like the normal one.
            showErrorState(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Start the theme checker service if not already running
        ServiceHelper.startServiceIfNotStarted(context, SunTimesProvider2R.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            // Current options are read from the manager because onUpdate receives no size bundle.
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            loadInitialState(context, appWidgetManager, appWidgetId, newOptions);
        }

        // Schedule periodic updates (every 60 minutes = 3600000ms)
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0, this class and this action must match the PendingIntent built in
        // onDeleted exactly. Otherwise cancel() will not find this alarm. Because the
        // PendingIntent is the same on every call, calling setRepeating again replaces the
        // existing alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, new Intent(context, SunTimesProvider2R.class).setAction("com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // ELAPSED_REALTIME does not wake the device, so an hour that passes while the device
        // sleeps is delivered on the next wake. The first run comes one hour from now because each
        // widget was just refreshed in the loop above.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3600000, 3600000, pendingIntent
        );
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // This refetches data on every resize because the full render path, including the network
        // request, runs again.
        loadInitialState(context, appWidgetManager, appWidgetId, newOptions);
        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("SunTimesProvider", "Widget resized: " + appWidgetId + " - Width: " + width + ", Height: " + height);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SunTimesProvider2R.class));
        // The alarm is shared by all instances of this widget, so it is cancelled only once the
        // last one is removed.
        if (remainingIds.length == 0) {
            // No more widgets of this type remain, cancel the alarm
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, new Intent(context, SunTimesProvider2R.class).setAction("com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling super first lets the base class dispatch the standard widget broadcasts, such as
        // update and delete, to the callbacks above.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d("SunTimesProvider", "Received action: " + action);
        if (action != null) {
            switch (action) {
                // The ids come from the broadcast extra. Only the widgets listed there are
                // refreshed, and an empty or missing list is logged and ignored.
                case "com.example.weatherwidget.LOCATION_UPDATED": {
                    int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (widgetIds != null && widgetIds.length > 0) {
                        Log.d("SunTimesProvider", "Updating widgets from LOCATION_UPDATED broadcast: "
                                + Arrays.toString(widgetIds));
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : widgetIds) {
                            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            loadInitialState(context, appWidgetManager, appWidgetId, newOptions);
                        }
                    } else {
                        Log.e("SunTimesProvider", "No widget IDs found in LOCATION_UPDATED broadcast");
                    }
                    break;
                }
                case "com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // The periodic alarm carries no ids, so every current instance of this
                    // provider is looked up and refreshed.
                    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SunTimesProvider2R.class));
                    Log.d("SunTimesProvider", "Updating all widgets from periodic update: "
                            + Arrays.toString(allWidgetIds));
                    for (int appWidgetId : allWidgetIds) {
                        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        loadInitialState(context, appWidgetManager, appWidgetId, newOptions);
                    }
                    break;
                }
            }
        }
    }


}
