package com.renroza.nothing.widgetspro.componants.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelp;


import widgetids.WidgetUtils;

import intents.WidgetIntents;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;



import miretro.WeatherWidgetCallback;

/**
 * Widget that shows the moon phase for a per-widget location, using the weather API's astronomy
 * endpoint.
 */
public class MoonPhaseIconWidget extends AppWidgetProvider {

    /**
     * The request code and action must match between onUpdate and onDeleted, or the cancel will
     * not find the alarm.
     */
    public static final int REQUEST_CODE = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MoonPhaseIconWidget.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchMoonPhase(context, appWidgetManager, appWidgetId, options);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 30 * 60 * 1000 = 1,800,000 ms, so refreshes run every 30 minutes. The alarm is re-armed
        // on each onUpdate.
        long interval = 30 * 60 * 1000;
        Intent intent = WidgetIntents.createActionIntent(context,
                MoonPhaseIconWidget.class, "com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                interval, pendingIntent);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        fetchMoonPhase(context, appWidgetManager, appWidgetId, newOptions);
        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        String logMessage = "Widget resized: " + appWidgetId + " - Width: " + width + ", Height: " + height;
        Log.d("MoonPhaseIconWidget", logMessage);
    }

    /**
     * Draws a placeholder moon first so the widget is never blank while the request is in flight.
     * The callbacks later redraw it through applyMoonPhase or the default layout.
     */
    public static void fetchMoonPhase(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean licenseVerified = prefs.getBoolean("MoonPhaseIconWidget", false);
        final int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!licenseVerified) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_unsupported);

            final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            final PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.page, playStorePendingIntent);

        } else {
            final boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);
            if (isMaterialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_moon_local_r_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_moon_local_r);
            }
        }

        // Locations are kept in "MoonWidgetPrefs", separate from the weather widgets, and are
        // keyed by widget id.
        final SharedPreferences moonPrefs = context.getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE);
        String savedLocation = moonPrefs.getString(WidgetUtils.buildKey(appWidgetId, "location"),
                WeatherIntentHelp.getDefaultWeatherLocation(context));

        float actualLayoutMinDimension = 0;

        if (options != null) {
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Example: at 300x100 below the 145 threshold, min(300, 200) = 200. At 160x190,
            // min(160, 190) = 160. The icon is square at this size.
            if (height < widgetMinHeightThreshold) {
                actualLayoutMinDimension = Math.min(width, widgetMaxWidthForScaling);
            } else {
                actualLayoutMinDimension = Math.min(width, height);
            }

            views.setViewLayoutHeight(R.id.widget_icon, actualLayoutMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_icon, actualLayoutMinDimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        views.setImageViewResource(R.id.imgMoonIcon, R.drawable.ic_moon_0);

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_icon, appWidgetId, MoonPhaseIconWidget.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);

        String encodedLocation = Uri.encode(savedLocation);
        String url = "https://api.weatherapi.com/v1/astronomy.json?key=" + ApiKeyProvider.getApiKey() +
                "&q=" + encodedLocation;
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        // Codes 10 and 11 select the callback's branches, and both carry this widget's id and
        // options.
        Request<?> stringRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new WeatherWidgetCallback(
                        appWidgetId,
                        10, appWidgetManager, context, options),
                new WeatherWidgetCallback(
                        appWidgetId,
                        11, appWidgetManager, context, options));

        // Replaces the request's retry setting with values 10000 and 2 before the request is
        // queued.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Fallback rendering with the placeholder moon icon. It is used when the response cannot be
     * parsed.
     */
    public static void applyDefaultLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean licenseVerified = prefs.getBoolean("MoonPhaseIconWidget", false);
        final int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
        final int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

        RemoteViews views;

        if (!licenseVerified) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_unsupported);

            final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
            playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            final PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.page, playStorePendingIntent);
        } else {
            final boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);
            if (isMaterialYouEnabled) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_moon_local_r_material);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_moon_local_r);
            }
        }

        views.setImageViewResource(R.id.imgMoonIcon, R.drawable.ic_moon_0);

        if (options != null) {

            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            float actualLayoutMinDimension;

            if (height < widgetMinHeightThreshold) {
                actualLayoutMinDimension = Math.min(width, widgetMaxWidthForScaling);

            } else {
                actualLayoutMinDimension = Math.min(width, height);
            }

            views.setViewLayoutHeight(R.id.widget_icon, actualLayoutMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.widget_icon, actualLayoutMinDimension, TypedValue.COMPLEX_UNIT_DIP);
        }

        WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_icon, appWidgetId, MoonPhaseIconWidget.class);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Expects astronomy.astro.moon_phase in the response. A missing key throws JSONException and
     * falls back to the default layout.
     */
    public static void applyMoonPhase(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle options) {
        RemoteViews views;
        try {

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            final boolean licenseVerified = prefs.getBoolean("MoonPhaseIconWidget", false);
            final int widgetMinHeightThreshold = prefs.getInt("widget_min_height_threshold", 145);
            final int widgetMaxWidthForScaling = prefs.getInt("widget_max_width_for_scaling", 200);

            if (!licenseVerified) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_unsupported);

                final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                playStoreIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                final PendingIntent playStorePendingIntent = PendingIntent.getActivity(context, 0, playStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.page, playStorePendingIntent);

            } else {

                final boolean isMaterialYouEnabled = prefs.getBoolean("material_you", false);
                if (isMaterialYouEnabled) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_moon_local_r_material);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget_moon_local_r);
                }
            }

            String moonPhase = response.getJSONObject("astronomy")
                    .getJSONObject("astro")
                    .getString("moon_phase");

            int moonDrawable = R.drawable.ic_moon_0;

            if (context != null) {
                // Matching is case-insensitive because the phase is lowercased. An unlisted phase
                // keeps the placeholder icon.
                switch (moonPhase.toLowerCase()) {
                    case "new moon":
                        moonDrawable = R.drawable.ic_moon_new;
                        break;
                    case "waxing crescent":
                        moonDrawable = R.drawable.ic_moon_5;
                        break;
                    case "first quarter":
                        moonDrawable = R.drawable.ic_moon_6;
                        break;
                    case "waxing gibbous":
                        moonDrawable = R.drawable.ic_moon_7;
                        break;
                    case "waning gibbous":
                        moonDrawable = R.drawable.ic_moon_8;
                        break;
                    case "last quarter":
                        moonDrawable = R.drawable.ic_moon_9;
                        break;
                    case "waning crescent":
                        moonDrawable = R.drawable.ic_moon_4;
                        break;
                }
            }
            views.setImageViewResource(R.id.imgMoonIcon, moonDrawable);

            if (options != null) {

                int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                float actualLayoutMinDimension;

                if (height < widgetMinHeightThreshold) {
                    actualLayoutMinDimension = Math.min(width, widgetMaxWidthForScaling);
                } else {
                    actualLayoutMinDimension = Math.min(width, height);
                }

                views.setViewLayoutHeight(R.id.widget_icon, actualLayoutMinDimension, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.widget_icon, actualLayoutMinDimension, TypedValue.COMPLEX_UNIT_DIP);
            }

            WeatherIntentHelp.setupWeatherIntent(context, views, R.id.widget_icon, appWidgetId, MoonPhaseIconWidget.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e("MoonPhaseIconWidget", "Error parsing moon data", e);
            applyDefaultLayout(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] remainingWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MoonPhaseIconWidget.class);

        // The shared alarm is cancelled only when no instance of this provider remains.
        if (remainingWidgetIds.length == 0) {
            Intent intent = WidgetIntents.createActionIntent(context,
                    MoonPhaseIconWidget.class, "com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Action-less broadcasts are left to the base class only.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MoonPhaseIconWidget.class);
                    for (int appWidgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        fetchMoonPhase(context, appWidgetManager, appWidgetId, options);
                    }
                    break;

                // Only the ids carried in the extra are refreshed, and a null or empty array does
                // nothing.
                case "com.example.moonwidget.LOCATION_UPDATED":
                    int[] appWidgetIds1 = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (appWidgetIds1 != null && appWidgetIds1.length > 0) {
                        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds1) {
                            Bundle options = appWidgetManager1.getAppWidgetOptions(appWidgetId);
                            fetchMoonPhase(context, appWidgetManager1, appWidgetId, options);
                        }
                    }
                    break;
            }
        }
    }
}
