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

import miretro.WeatherResponseListener;

import intents.WidgetIntents;

import java.util.Locale;

import network.RequestQueueProvider;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;



import widgetids.WidgetUtils;

import app.ui.main.ApiKeyProvider;

/**
 * App widget that shows current visibility in km. Every render path rebuilds the whole RemoteViews
 * from prefs, so updateWidget, applyVisibilityData and showErrorState must stay in step on layout
 * choice, sizing and margins.
 */
public class VisibilityWidget extends AppWidgetProvider {

    /**
     * Must match between the scheduling in onUpdate and the cancel in onDeleted. Both build the
     * PendingIntent with request code 0 and this action, so a change in one place leaves an alarm
     * that can no longer be cancelled.
     */
    private static final String PERIODIC_UPDATE_ACTION = "com.renroza.nothing.widgetspro.VISIBILITY_WIDGET_UPDATE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks. The switch below handles only this widget's own actions and ignores the rest.
        super.onReceive(context, intent);

        String action = intent.getAction();
        Log.d("VisibilityWidget", "onReceive called with action: " + action);

        if (action != null) {
            switch (action) {
                case PERIODIC_UPDATE_ACTION:
                    Log.d("VisibilityWidget", "Periodic update received");
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidget.class);
                    for (int appWidgetId : ids) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        updateWidget(context, appWidgetManager, appWidgetId, options);
                    }
                    break;

                case "com.example.weatherwidget.LOCATION_UPDATED":
                // Both action strings are accepted, so a sender using either name still triggers a
                // refresh.
                case "com.renroza.nothing.widgetspro.LOCATION_UPDATED":
                    Log.d("VisibilityWidget", "Location update received");
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    // A missing or empty id list falls back to refreshing every placed instance
                    // rather than doing nothing.
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager awm = AppWidgetManager.getInstance(context);
                        for (int widgetId : appWidgetIds) {
                            Log.d("VisibilityWidget", "Updating widget ID: " + widgetId + " with new location");
                            Bundle opts = awm.getAppWidgetOptions(widgetId);
                            updateWidget(context, awm, widgetId, opts);
                        }
                    } else {
                        Log.d("VisibilityWidget", "No widget IDs in intent, updating all widgets");
                        AppWidgetManager awm = AppWidgetManager.getInstance(context);
                        int[] allIds = WidgetUtils.getWidgetIds(awm, context, VisibilityWidget.class);
                        for (int widgetId : allIds) {
                            Bundle opts = awm.getAppWidgetOptions(widgetId);
                            updateWidget(context, awm, widgetId, opts);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("VisibilityWidget", "onUpdate called for " + appWidgetIds.length + " widgets");

        // Starts the theme watcher before the first render, which presumably lets the material_you
        // choice be applied.
        ServiceHelper.startServiceIfNotStarted(context, VisibilityWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = WidgetIntents.createActionIntent(context, VisibilityWidget.class, PERIODIC_UPDATE_ACTION);
        // FLAG_UPDATE_CURRENT with the same request code reuses one PendingIntent. Each onUpdate
        // therefore replaces the repeating alarm instead of stacking another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Refresh every 30 minutes
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * 60 * 1000, 30 * 60 * 1000, pendingIntent);
        // ELAPSED_REALTIME does not wake the device, so refreshes wait until it is awake. The
        // first tick fires 30 minutes from now, because onUpdate has just rendered every widget.
        Log.d("VisibilityWidget", "Scheduled periodic updates for visibility widgets");
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rerenders with the new size bundle so the square sizing and text scale follow the
        // resize.
        VisibilityWidget.updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        int minWidth = newOptions.getInt("appWidgetMinWidth");
        int minHeight = newOptions.getInt("appWidgetMinHeight");
        Log.d("VisibilityWidget", "Widget resized: " + appWidgetId + " - Width: " + minWidth + ", Height: " + minHeight);
    }

    public static final int ZERO = 0;

    /**
     * Draws a placeholder right away, then queues a network fetch. The fetch's callbacks redraw
     * with data or with the error state. The placeholder must be pushed before the request is
     * queued, so a fast response cannot be overwritten by "Loading...!".
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("VisibilityWidget", "updateAppWidget called for widget ID: " + appWidgetId);

        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When this flag is off, the locked layout is shown and tapping it opens the app's store
        // page. The size-dependent calls below still run against that layout.
        boolean isEnabled = prefs.getBoolean("VisibilityWidget", false);
        // Sizing rule: short widgets (min height below 145 dp by default) take min(width, 200).
        // Taller ones take min(width, height), and the result is used for both sides. For example,
        // width 250 with height 110 gives 200, while width 250 with height 180 gives 180.
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        if (!isEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent appStoreIntent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), appStoreIntent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, appStoreIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_square_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_square);
            }
        }

        SharedPreferences widgetPrefs = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        // The location is stored per widget id. Widgets without their own entry use the app-wide
        // default.
        String location = widgetPrefs.getString(WidgetUtils.widgetKey(appWidgetId, "location"),
                WeatherIntentHelp.getDefaultWeatherLocation(context));

        Log.d("VisibilityWidget", "Using location: " + location + " for widget ID: " + appWidgetId);

        // With no options bundle, the sizing and bitmap text steps are skipped and the layout
        // keeps its default dimensions.
        if (newOptions != null) {
            int minWidth = newOptions.getInt("appWidgetMinWidth");
            int minHeight = newOptions.getInt("appWidgetMinHeight");

            float finalSize;

            if (minHeight < minHeightThreshold) {
                finalSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                finalSize = Math.min(minWidth, minHeight);
            }

            views.setViewLayoutHeight(R.id.widget_layout, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_layout, finalSize, TypedValue.COMPLEX_UNIT_DIP);

            // All text and spacing scale with finalSize. At 180 dp the title is about 16.2, the
            // value about 14.4, the title top margin 72 dp and the value top margin 126 dp.
            float titleBitmapSize = finalSize * 0.09f;
            int titleBitmapColor = 4;
            int titleBitmapGravity = 3;
            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", titleBitmapSize, titleBitmapColor, titleBitmapGravity, false);

            float titleMargin = finalSize * 0.4f;
            int titleMarginUnit = TypedValue.COMPLEX_UNIT_DIP;
            views.setViewLayoutMargin(R.id.weather_title, RemoteViews.MARGIN_TOP, titleMargin, titleMarginUnit);

            views.setImageViewBitmap(R.id.weather_title, titleBitmap);

            float temperatureBitmapSize = finalSize * 0.08f;
            int temperatureBitmapColor = 4;
            int temperatureBitmapGravity = 3;
            Bitmap temperatureBitmap = TextBitmapCreator.createTextBitmap(context, "Loading...!", temperatureBitmapSize, temperatureBitmapColor, temperatureBitmapGravity, false);

            float temperatureMargin = finalSize * 0.7f;
            int temperatureMarginUnit = TypedValue.COMPLEX_UNIT_DIP;
            views.setViewLayoutMargin(R.id.weather_temperature, RemoteViews.MARGIN_TOP, temperatureMargin, temperatureMarginUnit);

            views.setImageViewBitmap(R.id.weather_temperature, temperatureBitmap);
        }

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_layout, appWidgetId, VisibilityWidget.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("VisibilityWidget", "Fetching weather data for location: " + location);

        // Encodes the location so spaces or symbols in a place name cannot break the query string.
        String encodedLocation = Uri.encode(location);
        String url = WidgetUtils.concat("https://api.weatherapi.com/v1/current.json?key=", ApiKeyProvider.getApiKey(), "&q=", encodedLocation, "&aqi=no");
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);

        // The last argument selects the callback: 0 handles the response, 1 handles the error
        Request<?> request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new WeatherResponseListener(context, appWidgetManager, appWidgetId, newOptions, location, 0),
                new WeatherResponseListener(context, appWidgetManager, appWidgetId, location, newOptions, 1)
        );

        // Allows a 10 s timeout with 2 retries before the error callback runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

        Log.d("VisibilityWidget", "Weather API request queued");
    }

    /**
     * Called with a successful response. A missing "location" or "current" object, or a missing or
     * non-integer "vis_km", sends the widget to the error state.
     */
    public static void applyVisibilityData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject jsonResponse, Bundle newOptions) {
        Log.d("VisibilityWidget", "Updating widget with visibility data");
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        boolean isEnabled = prefs.getBoolean("VisibilityWidget", false);
        if (!isEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_square_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_square);
            }
        }

        try {
            JSONObject location = jsonResponse.getJSONObject("location");
            JSONObject current = jsonResponse.getJSONObject("current");

            String locationName = location.getString("name");
            // getInt truncates a fractional visibility, so 9.7 km is shown as "9 Km".
            int visibilityKm = current.getInt("vis_km");

            Log.d("VisibilityWidget", "Got visibility: " + visibilityKm + " km for " + locationName);

            if (newOptions != null) {
                int minWidth = newOptions.getInt("appWidgetMinWidth");
                int minHeight = newOptions.getInt("appWidgetMinHeight");

                float finalSize;
                if (minHeight < minHeightThreshold) {
                    finalSize = Math.min(minWidth, maxWidthForScaling);
                } else {
                    finalSize = Math.min(minWidth, minHeight);
                }

                views.setViewLayoutHeight(R.id.widget_layout, finalSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_layout, finalSize, TypedValue.COMPLEX_UNIT_DIP);

                float textSize = finalSize * 0.09f;
                Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", textSize, 4, 3, false);

                views.setViewLayoutMargin(R.id.weather_title, RemoteViews.MARGIN_TOP, finalSize * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewBitmap(R.id.weather_title, titleBitmap);

                // Uses the default locale, so the digits follow the device's numbering system.
                Bitmap valueBitmap = TextBitmapCreator.createTextBitmap(context, String.format(Locale.getDefault(), "%d Km", visibilityKm), finalSize * 0.08f, 4, 3, false);

                views.setViewLayoutMargin(R.id.weather_temperature, RemoteViews.MARGIN_TOP, finalSize * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
                views.setImageViewBitmap(R.id.weather_temperature, valueBitmap);
            }

            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_layout, appWidgetId, VisibilityWidget.class);

            appWidgetManager.updateAppWidget(appWidgetId, views);
            Log.d("VisibilityWidget", "Widget updated successfully with visibility data");

        } catch (JSONException e) {
            Log.e("VisibilityWidget", "Error parsing weather data", e);
            // The parse error path passes "Unknown" because the location name may be exactly what
            // failed to parse. The value is only used in the log line.
            showErrorState(context, appWidgetManager, appWidgetId, newOptions, "Unknown");
        }
    }

    /**
     * Same layout and sizing as the other render paths, showing "Tap to retry...!" instead of a
     * value. The click intent from setupWeatherIntent is what makes the tap do something.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions, String location) {
        Log.d("VisibilityWidget", "Updating widget with error state for location: " + location);
        RemoteViews views;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isEnabled = prefs.getBoolean("VisibilityWidget", false);
        int minHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        int maxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        if (!isEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent("android.intent.action.VIEW");
            WidgetUtils.setStoreUri(context, new StringBuilder("market://details?id="), intent);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            boolean isMaterialYou = prefs.getBoolean("material_you", false);
            if (isMaterialYou) {
                views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_square_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.visibility_widget_square);
            }
        }

        if (newOptions != null) {
            int minWidth = newOptions.getInt("appWidgetMinWidth");
            int minHeight = newOptions.getInt("appWidgetMinHeight");

            float finalSize;
            if (minHeight < minHeightThreshold) {
                finalSize = Math.min(minWidth, maxWidthForScaling);
            } else {
                finalSize = Math.min(minWidth, minHeight);
            }

            views.setViewLayoutHeight(R.id.widget_layout, finalSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_layout, finalSize, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap titleBitmap = TextBitmapCreator.createTextBitmap(context, "Visibility", finalSize * 0.09f, 4, 3, false);

            views.setViewLayoutMargin(R.id.weather_title, RemoteViews.MARGIN_TOP, finalSize * 0.4f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.weather_title, titleBitmap);

            Bitmap retryBitmap = TextBitmapCreator.createTextBitmap(context, "Tap to retry...!", finalSize * 0.08f, 4, 3, false);

            views.setViewLayoutMargin(R.id.weather_temperature, RemoteViews.MARGIN_TOP, finalSize * 0.7f, TypedValue.COMPLEX_UNIT_DIP);
            views.setImageViewBitmap(R.id.weather_temperature, retryBitmap);
        }

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_layout, appWidgetId, VisibilityWidget.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("VisibilityWidget", "Widget updated with error state");
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The id list is read after the base class has handled the deletion. The alarm is
        // cancelled only once no instance of this widget remains, so the other instances keep
        // refreshing.
        int[] remainingWidgets = WidgetUtils.getWidgetIds(appWidgetManager, context, VisibilityWidget.class);

        if (remainingWidgets.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent updateIntent = WidgetIntents.createActionIntent(context, VisibilityWidget.class, PERIODIC_UPDATE_ACTION);
            // This PendingIntent has to equal the one scheduled in onUpdate (same action, request
            // code 0), or cancel will not match the alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            Log.d("VisibilityWidget", "Cancelled all periodic updates - no widgets remaining");
        }
    }
}
