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
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import intents.WidgetIntents;




import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;

import helpers.PrefsHelper;


import miretro.WeatherWidgetCallback;

import widgetids.WidgetUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunTimesProviderR extends AppWidgetProvider {

    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,SunTimesProviderR.class,ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            loadWeather(context, appWidgetManager, appWidgetId, options);
        }

        // Set up periodic update (every hour)
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and this exact action must match the PendingIntent built in onDeleted, or
        // cancel() there will not find this alarm. FLAG_UPDATE_CURRENT means repeated onUpdate
        // calls reuse one PendingIntent, and setRepeating then replaces the earlier alarm rather
        // than stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                WidgetIntents.createBroadcastIntent(context, SunTimesProviderR.class,
                        "com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Update every hour
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 60 * 60 * 1000, // Start after 1 hour
                60 * 60 * 1000, // Repeat every hour
                pendingIntent);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize triggers a full reload, including a new network request, so the bitmaps and
        // margins are rebuilt for the new size.
        loadWeather(context, appWidgetManager, appWidgetId, newOptions);

        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        PrefsHelper.logMessage(PrefsHelper.formatResize(appWidgetId, minWidth, "Widget resized: ", " - Width: ", ", Height: "), minHeight, "SunTimesProvider");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget actions still reach onUpdate, onDeleted and
        // onAppWidgetOptionsChanged before the custom actions are checked.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d("SunTimesProvider", "Received action: " + action);

        // Broadcasts with no action are dropped after super has already run the standard widget
        // dispatch.
        if (action == null) return;

        // This handles the hourly alarm from onUpdate. It refreshes every live instance, not only
        // the ids from the original onUpdate, because widgets may have been added since.
        if (action.equals("com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] widgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProviderR.class);
            WidgetUtils.logWidgetIds(widgetIds, new StringBuilder("Updating all widgets from periodic update: "), "SunTimesProvider");

            for (int widgetId : widgetIds) {
                Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                loadWeather(context, appWidgetManager, widgetId, options);
            }
        }
        else if (action.equals("com.example.weatherwidget.LOCATION_UPDATED")) {
            int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            if (widgetIds != null && widgetIds.length > 0) {
                Log.d("SunTimesProvider", "Updating widgets from LOCATION_UPDATED broadcast: " +
                        Arrays.toString(widgetIds));
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                for (int widgetId : widgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                    loadWeather(context, appWidgetManager, widgetId, options);
                }
            } else {
                Log.e("SunTimesProvider", "No widget IDs found in LOCATION_UPDATED broadcast");
            }
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, SunTimesProviderR.class);

        // Only the last widget's removal stops the hourly alarm; while any instance remains, the
        // periodic broadcast keeps refreshing all of them.
        if (remainingWidgetIds.length == 0) {
            // Cancel the alarm if no widgets remain
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // This rebuilds the same request code, class and action as onUpdate so the system
            // treats it as equal to the scheduled PendingIntent. Any change to one side must be
            // mirrored here.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    WidgetIntents.createBroadcastIntent(context, SunTimesProviderR.class,
                            "com.renroza.nothing.widgetspro.SUNTIMES_WIDGET_UPDATE"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * This draws a placeholder at once and then queues an async forecast request. Callback codes
     * 18 and 19 are handed to WeatherWidgetCallback with the same options bundle, so the later
     * redraw uses the size known when the request was made.
     */
    public static void loadWeather(final Context context, final AppWidgetManager appWidgetManager,
                                    final int appWidgetId, final Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Premium state is read from a boolean stored under this class's name. When it is false,
        // every path in this class draws the upgrade layout and sends clicks to the store listing.
        boolean isPremiumUser = prefs.getBoolean("SunTimesProviderR", false);

        // Both thresholds are in dp and can be overridden through preferences. The same keys and
        // defaults are repeated in updateSunTimes and showErrorState, so they must be changed
        // together.
        final int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        // Show the upgrade prompt for non-premium users
        RemoteViews views;
        if (!isPremiumUser) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_premium_main);
            Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.premium_container, pendingIntent);
        }  else {
            // Load theme from SharedPreferences
            boolean isMaterialYou = prefs.getBoolean("material_you", false);

            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.suntimes_widget);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.suntimes_widget_light);
            }
        }

        // The click intent is attached to every layout, including the upgrade layout, which
        // already has its own click on premium_container.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.main_layout, appWidgetId, SunTimesProviderR.class);

        // Get the widget size from the options bundle
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // For very small widgets (like 2x1), use either width or height as the base
            // but cap it to provide reasonable text size
            float widgetSize;
            // Example with defaults: a 250x110 widget has a height below 145, so the base size is
            // min(250, 200) = 200. A 180x180 widget uses min(180, 180) = 180. A missing size
            // option reads as 0, which makes every derived size 0.
            if (minHeight < minHeightThreshold) {
                // For very short widgets, use width but with a cap
                widgetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // For standard widgets, use the smaller dimension
                widgetSize = Math.min(minWidth, minHeight);
            }

            // Calculate text size based on the adjusted widget size
            float textSize = widgetSize * 0.14f;

            // Set initial placeholder text
            views.setImageViewBitmap(R.id.sunrise_text, TextBitmapCreator.createTextBitmap(
                    context, "--:-- --", textSize, 4, 3, false));
            views.setImageViewBitmap(R.id.sunset_text, TextBitmapCreator.createTextBitmap(
                    context, "--:-- --", textSize, 4, 3, false));

            // Scale sunrise and sunset icons with the widget size
            float iconSize = widgetSize * 0.20f; // 20% of the widget size
            views.setViewLayoutWidth(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // Text margins match the icon size
            float margin = iconSize;

            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);

            // Icon side margins at 60% of the widget size
            float sideMargin = widgetSize * 0.6f;
            views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_END,
                    sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_START,
                    sideMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Update the widget with initial state
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("SunTimesProvider", "Loading widget " + appWidgetId + " with initial state");

        // Get saved location
        SharedPreferences widgetPrefs = context.getSharedPreferences(
                "WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget id. A widget with no saved location falls back to the
        // app-wide default.
        String location = widgetPrefs.getString(WidgetUtils.locationPrefKey(appWidgetId, "location"),
                WeatherIntentHelper.getDefaultWeatherLocation(context));

        Log.d("SunTimesProvider", "Fetching weather data for location: " + location);

        // URL encode the location
        String encodedLocation;
        // Encoding keeps spaces, commas and similar characters in a place name from breaking the
        // query string.
        encodedLocation = Uri.encode(location);

        // API URL
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey()
                + "&q=" + encodedLocation + "&aqi=no&days=1";

        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);

        // The callbacks capture this widget id and options, so each response redraws only the
        // widget that asked for it.
        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,url, null,
                new WeatherWidgetCallback(appWidgetId, 18, appWidgetManager, context, options),
                new WeatherWidgetCallback(appWidgetId, 19, appWidgetManager, context, options));

        // Add retry policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queue the request
        queue.add(stringRequest);
    }

    /**
     * This is called with the forecast response. Only the first forecastday entry is read, and the
     * sunrise and sunset strings are shown as the API returns them.
     */
    public static void updateSunTimes(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId, JSONObject response, Bundle options) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isPremiumUser = prefs.getBoolean("SunTimesProviderR", false);

            final int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            final int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            RemoteViews views;
            if (!isPremiumUser) {
                // Load free/basic theme for non-premium users
                views = new RemoteViews(context.getPackageName(), R.layout.widget_premium_main);

                Intent playIntent = new Intent(Intent.ACTION_VIEW);
                playIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.premium_container, pendingIntent);
            } else {
                // Load theme from SharedPreferences
                boolean isMaterialYou = prefs.getBoolean("material_you", false);

                if (isMaterialYou) {
                    views = new RemoteViews(context.getPackageName(), R.layout.suntimes_widget);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.suntimes_widget_light);
                }
            }

            // Get today's sun times
            JSONArray forecastdayArray = response.getJSONObject("forecast").getJSONArray("forecastday");
            JSONObject astro = forecastdayArray.getJSONObject(0).getJSONObject("astro");

            String sunrise = astro.getString("sunrise");
            String sunset = astro.getString("sunset");

            // Get the widget size from the options bundle for dynamic font sizing
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // For very small widgets (like 2x1), use either width or height as the base
                // but cap it to provide reasonable text size
                float widgetSize;
                if (minHeight < minHeightThreshold) {
                    // For very short widgets, use width but with a cap
                    widgetSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    // For standard widgets, use the smaller dimension
                    widgetSize = Math.min(minWidth, minHeight);
                }

                // Calculate text size based on the adjusted widget size
                float textSize = widgetSize * 0.11f;


                // Create bitmap for sunrise and sunset times
                Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, sunrise, textSize, 4, 3, false);
                views.setImageViewBitmap(R.id.sunrise_text, sunriseBitmap);
                Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, sunset, textSize, 4, 3, false);
                views.setImageViewBitmap(R.id.sunset_text, sunsetBitmap);


                // Scale sunrise and sunset icons with the widget size
                float iconSize = widgetSize * 0.12f; // 12% of the widget size
                views.setViewLayoutWidth(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                // Text margins at 20% of the widget size
                float margin = widgetSize * 0.2f;

                views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);

                // Icon side margins at 60% of the widget size
                float sideMargin = widgetSize * 0.6f;
                views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_END,
                        sideMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_START,
                        sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            }

            // Configure location click action
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.main_layout, appWidgetId, SunTimesProviderR.class);

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);

            Log.d("SunTimesProvider", "Widget " + appWidgetId + " updated with sunrise: " + sunrise + ", sunset: " + sunset);

        } catch (JSONException e) {
            Log.e("SunTimesProvider", "Error parsing sun data", e);
            showErrorState(context, appWidgetManager, appWidgetId, options);
        }
    }

    /**
     * This redraws the whole widget with "Error" in both time slots. It is reached here on parse
     * failure and may also be used by the request's error callback.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId, Bundle options) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isPremiumUser = prefs.getBoolean("SunTimesProviderR", false);

        final int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;

        if (!isPremiumUser) {
            // Load free/basic theme for non-premium users
            views = new RemoteViews(context.getPackageName(), R.layout.widget_premium_main);

            Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, playIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.premium_container, pendingIntent);

        } else {
            // Load theme from SharedPreferences
            boolean isMaterialYou = prefs.getBoolean("material_you", false);

            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.suntimes_widget);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.suntimes_widget_light);
            }
        }

        // Get the widget size from the options bundle for dynamic font sizing
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // For very small widgets (like 2x1), use either width or height as the base
            // but cap it to provide reasonable text size
            float widgetSize;
            if (minHeight < minHeightThreshold) {
                // For very short widgets, use width but with a cap
                widgetSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                // For standard widgets, use the smaller dimension
                widgetSize = Math.min(minWidth, minHeight);
            }

            // Calculate text size based on the adjusted widget size
            float textSize = widgetSize * 0.14f;

            // Show error text in place of the sunrise and sunset times
            Bitmap sunriseBitmap = TextBitmapCreator.createTextBitmap(context, "Error", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.sunrise_text, sunriseBitmap);
            Bitmap sunsetBitmap = TextBitmapCreator.createTextBitmap(context, "Error", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.sunset_text, sunsetBitmap);

            // Scale sunrise and sunset icons with the widget size
            float iconSize = widgetSize * 0.12f; // 12% of the widget size
            views.setViewLayoutWidth(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunset_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.sunrise_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // Text margins at 20% of the widget size
            float margin = widgetSize * 0.2f;

            views.setViewLayoutMargin(R.id.sunset_text, RemoteViews.MARGIN_START, margin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_text, RemoteViews.MARGIN_END, margin, TypedValue.COMPLEX_UNIT_DIP);

            // Icon side margins at 60% of the widget size
            float sideMargin = widgetSize * 0.6f;
            views.setViewLayoutMargin(R.id.sunset_icon, RemoteViews.MARGIN_END,
                    sideMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.sunrise_icon, RemoteViews.MARGIN_START,
                    sideMargin, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Still allow clicking to set location
        // Configure location click action
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.main_layout, appWidgetId, SunTimesProviderR.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.e("SunTimesProvider", "Widget " + appWidgetId + " updated with error state");
    }
}
