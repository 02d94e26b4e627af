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

import app.ui.main.ApiKeyProvider;

import com.android.volley.DefaultRetryPolicy;

import network.RequestQueueProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.JsonObjectRequest;

import miretro.WeatherResponseListener;

import widgetids.WidgetUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibilityWidgetR extends AppWidgetProvider {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass call runs first, so standard widget broadcasts still reach onUpdate,
        // onDeleted and onAppWidgetOptionsChanged. The custom actions are handled afterward.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d("VisibilityWidget", "onReceive called with action: " + action);

        if (action != null) {
            // Both the example-namespace action and the app's own LOCATION_UPDATED action are
            // accepted as location updates.
            if ("com.example.weatherwidget.LOCATION_UPDATED".equals(action) ||
                    "com.renroza.nothing.widgetspro.LOCATION_UPDATED".equals(action)) {

                Log.d("VisibilityWidget", "Location update received");

                // Get the widget IDs from the intent
                int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");

                // A broadcast that carries explicit IDs refreshes only those widgets. A missing or
                // empty array falls back to every instance of this provider.
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    // Update only the specific widget IDs from the broadcast
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    for (int appWidgetId : appWidgetIds) {
                        Log.d("VisibilityWidget", "Updating widget ID: " + appWidgetId + " with new location");
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                } else {
                    // Fallback: update all widgets if no specific IDs provided
                    Log.d("VisibilityWidget", "No widget IDs in intent, updating all widgets");
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] allWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidgetR.class);
                    for (int appWidgetId : allWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                }

            } else if ("com.renroza.nothing.widgetspro.VISIBILITY_WIDGET_UPDATE".equals(action)) {
                Log.d("VisibilityWidget", "Periodic update received");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidgetR.class);

                for (int appWidgetId : appWidgetIds) {
                    Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                    updateWidget(context, appWidgetManager, appWidgetId, options);
                }
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("VisibilityWidget", "onUpdate called for " + appWidgetIds.length + " widgets");

        ServiceHelper.startServiceIfNotStarted(context, VisibilityWidgetR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = WidgetIntents.buildIntent(context,
                VisibilityWidgetR.class,
                "com.renroza.nothing.widgetspro.VISIBILITY_WIDGET_UPDATE");

        // Request code 0, the same intent action and FLAG_UPDATE_CURRENT make every onUpdate
        // replace the one existing alarm instead of stacking a new one. onDeleted relies on
        // building an identical PendingIntent so that cancel matches it.
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
                context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // ELAPSED_REALTIME is not a wakeup alarm, so a sleeping device delivers it late, when it
        // next wakes, rather than waking for it. The first alarm fires 30 minutes from now and
        // repeats every 1,800,000 ms.
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 30 * 60 * 1000,
                30 * 60 * 1000,
                updatePendingIntent);

        Log.d("VisibilityWidget", "Scheduled periodic updates for visibility widgets");
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The widget is re-rendered with newOptions so that the sizes follow the resize. This also
        // starts a new weather request.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("VisibilityWidget", "Widget resized: " + appWidgetId + " - Width: " + minWidth + ", Height: " + minHeight);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidgetR.class);

        // The alarm is cancelled only when no VisibilityWidgetR instances are left. While any
        // widget remains, the shared periodic update keeps running.
        if (remainingWidgets.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = WidgetIntents.buildIntent(context,
                    VisibilityWidgetR.class,
                    "com.renroza.nothing.widgetspro.VISIBILITY_WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);

            Log.d("VisibilityWidget", "Cancelled all periodic updates - no widgets remaining");
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId, Bundle options) {

        Log.d("VisibilityWidget", "updateAppWidget called for widget ID: " + appWidgetId);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Every render method reads this flag again. If it is false, the restricted layout is
        // used, and tapping it opens the app's store page.
        boolean isProVersion = sharedPreferences.getBoolean("VisibilityWidgetR", false);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);
        RemoteViews views;
        // The sizing code below still targets view IDs such as weather_imageView even when the
        // restricted layout is used.
        if (!isProVersion) {
            views = new RemoteViews(context.getPackageName(), R.layout.restricted_widget);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_clock_retricted, pendingIntent);
        } else {
            boolean material_you = sharedPreferences.getBoolean("material_you", false);
            views = material_you
                    ? new RemoteViews(context.getPackageName(), R.layout.visibility_widget_monet)
                    : new RemoteViews(context.getPackageName(), R.layout.visibility_widget);

        }

        // The location is stored per widget under a key built from appWidgetId. Widgets with no
        // saved location use the helper's default.
        SharedPreferences widgetPrefs = context.getSharedPreferences(
                "WeatherWidgetPrefs", Context.MODE_PRIVATE);

        String location = widgetPrefs.getString(
                WidgetUtils.buildKey(appWidgetId, "location"),
                WeatherIntentHelper.getDefaultWeatherLocation(context));

        Log.d("VisibilityWidget", "Using location: " + location + " for widget ID: " + appWidgetId);

        // If options is null, the size-dependent layout and the text bitmaps are skipped, and only
        // the refresh intent is attached.
        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Short widgets, under minHeightThreshold (145 dp by default), size from width capped
            // at maxWidthForScaling (200 dp by default), and ignore height. Other widgets use the
            // smaller of width and height. For example, 300x110 gives 200, and 180x250 gives 180.
            float minDimension = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);

            // With minDimension 200, padding is 20 dp, text is 16, and the title's bottom margin
            // is 34 dp.
            float padding = minDimension * 0.10f;
            float textSize = minDimension * 0.08f;

            // The background image is 130% of minDimension, so it deliberately overflows the base
            // size. At 200 it is 260 dp square.
            float imageSize = minDimension * 1.30f;
            views.setViewLayoutHeight(R.id.weather_imageView, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_imageView, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewResource(R.id.weather_imageView, R.drawable.ic_radial_gradient);

            // Scaled sizes, currently unused
            int scaledSize = (int) (minDimension * 0.1916f);
            int imageHeight = Math.max(1, scaledSize);
            int imageWidth = Math.max(1, scaledSize);

            float bottomMargin = minDimension * 0.17f;
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Visibility", textSize, 4, 3, false);

            views.setImageViewBitmap(R.id.weather_aqi_title, titleBitmap);

            views.setViewLayoutMargin(R.id.weather_aqi_title, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap loadingBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Loading...!", textSize, 4, 3, false);

            views.setImageViewBitmap(R.id.weather_aqi_value, loadingBitmap);
            views.setViewLayoutMargin(R.id.weather_aqi_value, RemoteViews.MARGIN_TOP, padding, TypedValue.COMPLEX_UNIT_DIP);
        }

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_refresh, appWidgetId, VisibilityWidgetR.class);

        // The placeholder layout is pushed before the network request starts, so the widget shows
        // "Loading...!" at once. The response listeners then replace it with either the data view
        // or the error view.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        Log.d("VisibilityWidget", "Fetching weather data for location: " + location);

        // Once the request is queued, this method returns without waiting for the response.
        String encodedLocation = Uri.encode(location);
        // The location is URL-encoded first, so spaces, commas or '&' in a saved place name cannot
        // split the query string. The aqi=no parameter leaves out air-quality data, because only
        // visibility is read from the response.
        String WEATHER_URL = "https://api.weatherapi.com/v1/current.json?key=" +
                ApiKeyProvider.getApiKey() + "&q=" + encodedLocation + "&aqi=no";

        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // Both listeners are WeatherResponseListener, but the success listener takes (options,
        // location, 2) while the error listener takes (location, options, 3). Keep this argument
        // order, since the two constructors differ.
        Request<?> request = new JsonObjectRequest(Request.Method.GET,
                WEATHER_URL, null,
                new WeatherResponseListener(context, appWidgetManager, appWidgetId, options, location, 2),
                new WeatherResponseListener(context, appWidgetManager, appWidgetId, location, options, 3)
        );
        // The retry policy is assigned after construction and before queue.add, so the request
        // already carries it when it is queued.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        Log.d("VisibilityWidget", "Weather API request queued");
    }

    public static void showVisibilityData(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, JSONObject weatherData, Bundle options) {
        try {
            Log.d("VisibilityWidget", "Updating widget with visibility data");

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isProVersion = sharedPreferences.getBoolean("VisibilityWidgetR", false);
            int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

            RemoteViews views;
            if (!isProVersion) {
                views = new RemoteViews(context.getPackageName(), R.layout.restricted_widget);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                views.setOnClickPendingIntent(R.id.widget_clock_retricted, pendingIntent);
            } else {
                boolean material_you = sharedPreferences.getBoolean("material_you", false);
                views = material_you
                        ? new RemoteViews(context.getPackageName(), R.layout.visibility_widget_monet)
                        : new RemoteViews(context.getPackageName(), R.layout.visibility_widget);

            }

            JSONObject location = weatherData.getJSONObject("location");
            JSONObject current = weatherData.getJSONObject("current");

            String city = location.getString("name");

            // getInt on "vis_km" turns a fractional value into an int, so 9.5 km shows as "9 Km".
            // If the key is missing, a JSONException is thrown and the widget goes to the error
            // state.
            int visibility = current.getInt("vis_km");

            Log.d("VisibilityWidget", "Got visibility: " + visibility + " km for " + city);

            if (options != null) {
                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // The same sizing rule as updateWidget applies, so the data view keeps the
                // placeholder's proportions.
                float minDimension = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);

                float textSize = minDimension * 0.08f;

                float titleBottomMargin = minDimension * 0.19f;
                float bottomMargin = minDimension * 0.05f;
                float imageSize = minDimension * 1.30f;

                views.setViewLayoutHeight(R.id.weather_imageView, imageSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_imageView, imageSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewResource(R.id.weather_imageView, R.drawable.ic_radial_gradient);

                // Scaled sizes, currently unused
                int scaledSize = (int) (minDimension * 0.1916f);
                int imageHeight = Math.max(1, scaledSize);
                int imageWidth = Math.max(1, scaledSize);

                Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(
                        context, "Visibility", minDimension * 0.09f, 4, 3, false);
                views.setImageViewBitmap(R.id.weather_aqi_title, titleBitmap);
                views.setViewLayoutMargin(R.id.weather_aqi_title, RemoteViews.MARGIN_BOTTOM, titleBottomMargin, TypedValue.COMPLEX_UNIT_DIP);

                // The default locale is used to format the number, so digits may not be ASCII.
                // Only the "Km" unit is fixed.
                String visibilityText = String.format(Locale.getDefault(), "%d Km", visibility);
                Bitmap visibilityBitmap = TextBitmapCreator.createTextBitmap(
                        context, visibilityText, textSize, 4, 3, false);
                views.setImageViewBitmap(R.id.weather_aqi_value, visibilityBitmap);
                views.setViewLayoutMargin(R.id.weather_aqi_value, RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);
                // A top margin of 0.18% of minDimension is 0.36 dp at 200, which is almost
                // nothing.
                float topMargin = minDimension * 0.0018f;
                views.setViewLayoutMargin(R.id.weather_imageView, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);
            }


            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_refresh, appWidgetId, VisibilityWidgetR.class);

            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("VisibilityWidget", "Widget updated successfully with visibility data");

        } catch (JSONException e) {
            Log.e("VisibilityWidget", "Error parsing weather data", e);
            // A parse failure passes the literal "Unknown" as the location, and showErrorState
            // uses that value only in its log line.
            showErrorState(context, appWidgetManager, appWidgetId, options, "Unknown");
        }
    }

    /**
     * This builds the full view again from preferences, independently of the other states, so it
     * still works after the data view has failed.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId, Bundle options, String location) {

        Log.d("VisibilityWidget", "Updating widget with error state for location: " + location);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isProVersion = sharedPreferences.getBoolean("VisibilityWidgetR", false);
        int minHeightThreshold = sharedPreferences.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = sharedPreferences.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;
        if (!isProVersion) {
            views = new RemoteViews(context.getPackageName(), R.layout.restricted_widget);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            views.setOnClickPendingIntent(R.id.widget_clock_retricted, pendingIntent);
        } else {
            boolean material_you = sharedPreferences.getBoolean("material_you", false);
            views = material_you ? new RemoteViews(context.getPackageName(), R.layout.visibility_widget_monet) :
                    new RemoteViews(context.getPackageName(), R.layout.visibility_widget);

        }

        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float minDimension = height < minHeightThreshold ? Math.min(width, maxWidthForScaling) : Math.min(width, height);

            float textSize = minDimension * 0.08f;

            float imageSize = minDimension * 1.30f;

            views.setViewLayoutHeight(R.id.weather_imageView, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_imageView, imageSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewResource(R.id.weather_imageView, R.drawable.ic_radial_gradient);

            // Scaled sizes, currently unused
            int scaledSize = (int) (minDimension * 0.1916f);
            int imageHeight = Math.max(1, scaledSize);
            int imageWidth = Math.max(1, scaledSize);

            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Visibility", textSize, 4, 3, false);
            views.setImageViewBitmap(R.id.weather_aqi_title, titleBitmap);

            // Both the title and the retry text get a top margin equal to minDimension in full,
            // which pushes them well down compared with the other states.
            views.setViewLayoutMargin(R.id.weather_aqi_title, RemoteViews.MARGIN_TOP, minDimension, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap loadingBitmap = TextBitmapCreator.createTextBitmap(
                    context, "Tap to retry...!", minDimension * 0.09f, 4, 3, false);
            views.setImageViewBitmap(R.id.weather_aqi_value, loadingBitmap);
            views.setViewLayoutMargin(R.id.weather_aqi_value, RemoteViews.MARGIN_TOP, minDimension, TypedValue.COMPLEX_UNIT_DIP);
            float topMargin = minDimension * 0.0018f;
            views.setViewLayoutMargin(R.id.weather_imageView, RemoteViews.MARGIN_TOP, topMargin, TypedValue.COMPLEX_UNIT_DIP);

        }

        // The refresh intent is attached here as in the other states, so tapping widget_refresh
        // starts a retry.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_refresh, appWidgetId, VisibilityWidgetR.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("VisibilityWidget", "Widget updated with error state");
    }
}
