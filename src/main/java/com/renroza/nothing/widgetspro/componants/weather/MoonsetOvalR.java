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
import android.view.View;
import android.widget.RemoteViews;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.ServiceHelper;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.ThemeCheckerService;
import com.renroza.nothing.widgetspro.helper.WeatherIntentHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;

import app.ui.main.ApiKeyProvider;

public class MoonsetOvalR extends AppWidgetProvider {

    public static final int defaultRequestCode = 0;

    /**
     * This turns an API time such as "5:45 PM" into "17:45" when the 24-hour clock is on, or
     * "5:45" when it is off. A null time becomes an empty string.
     */
    public static String formatTime(String time, boolean use24HourFormat) {
        if (time == null) {
            return "";
        }
        try {
            // Parse the time (assuming it's in a format like "5:45 AM" or "5:45 PM")
            SimpleDateFormat inputFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            // The input is parsed with Locale.ENGLISH so that the AM/PM marker is recognised
            // whatever the device language is.
            Date date = inputFormat.parse(time);
            
            // Format based on the user preference
            SimpleDateFormat outputFormat;
            if (use24HourFormat) {
                // Use 24-hour format without AM/PM
                outputFormat = new SimpleDateFormat("H:mm", Locale.ENGLISH);
            } else {
                // Use 12-hour format without AM/PM
                outputFormat = new SimpleDateFormat("h:mm", Locale.ENGLISH);
            }
            return outputFormat.format(date);
        } catch (Exception e) {
            // If parsing fails, any AM/PM marker is stripped, with any spaces before it and in any
            // letter case, and the rest of the text is returned unchanged.
            Log.e("MoonsetOvalR", "Error formatting time: " + time, e);
            // If parsing fails, remove AM/PM if present and return the time without it
            return time.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }

    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager,
                                     int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean unlicensed = sharedPreferences.getBoolean("MoonsetOvalR", false);

        RemoteViews views;

        // The store-link layout is shown whenever the "MoonsetOvalR" preference is false or was
        // never set. In that case none of the sizing or network steps below run.
        if (!unlicensed) {
            // Show unlicensed message layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            // Set click intent to open Play Store
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The link opens this app's own store page, built from the package name.
            // FLAG_IMMUTABLE is used because the intent never needs to be filled in later.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            // Show normal widget
            boolean materialYouEnabled = sharedPreferences.getBoolean("material_you", false);
            views = materialYouEnabled ?
                    new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r_you) :
                    new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r);
        }

        // Get location from SharedPreferences
        SharedPreferences prefs = context.getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE);
        // Each widget instance keeps its own location under "location" plus its widget id. If none
        // was saved, the helper's default location is used.
        String location = sharedPreferences.getString(
                "location" + appWidgetId,
                WeatherIntentHelper.getDefaultWeatherLocation(context)
        );


        if (unlicensed) {
            int minWidth = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
            int minHeight = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 0;
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            float cappedHeight = maxHeight;
            int maxHeightPref = sharedPreferences.getInt("pref_oval_max_height", 72); // Default to 72 if not set
            Log.d("Check value", String.valueOf(maxHeightPref));
            // The height the launcher allows is capped by the user's "pref_oval_max_height"
            // setting, which defaults to 72. A 120 dp slot therefore renders at 72 dp, while a 60
            // dp slot stays at 60.
            if (cappedHeight > (float) maxHeightPref) {
                // Apply the limit imposed by the user's preference
                cappedHeight = (float) maxHeightPref;
            }
            float currentHeight = cappedHeight;
            // The moonset icon is kept 2.2 times wider than it is tall. At a 72 dp height that
            // gives 158.4 dp of width.
            float currentWidth = 2.2f * currentHeight;
            views.setViewLayoutHeight(R.id.widget_container, currentHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Every size below is a fixed fraction of the capped height, so the layout keeps its
            // proportions at any widget size. At the default cap of 72 dp the "loading" text is
            // 0.25 × 72 = 18.
            Bitmap timebitmap = TextBitmapCreator.createTextBitmap(context, "loading", currentHeight * 0.25f, 4, 3, false);
            views.setImageViewBitmap(R.id.moon_time1, timebitmap);
            // The margins place the time and the label on the oval. At 72 dp they come to 15.48 dp
            // below the time, 23.4 dp above the label, and 63 dp (0.875 × 72) in from the start
            // edge for both.
            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, currentHeight * 0.215f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, currentHeight * 0.325f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, currentHeight * 0.875f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, currentHeight * 0.875f, TypedValue.COMPLEX_UNIT_DIP);

            // The "MOONSET" label is drawn at 0.176 of the height, which is about 12.7 at 72 dp.
            // That keeps it smaller than the time drawn at 0.25.
            Bitmap moontimebitmap = TextBitmapCreator.createTextBitmap(context, "Moonset".toUpperCase(), currentHeight * 0.176f, 4, 3, false);
            views.setImageViewBitmap(R.id.moon_text, moontimebitmap);


            // Update the width and height of the moonset icon
            views.setViewLayoutWidth(R.id.moonset_icon, currentWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moonset_icon, currentHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Show the moon phase icon
            views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);

        }

        // Set up the click intent for the widget
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonsetOvalR.class);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        if (unlicensed) {
            // The location is URL-encoded because it goes into the query string. Spaces or commas
            // in a place name would otherwise break the request.
            String encodedLocation = Uri.encode(location);
            String url = "https://api.weatherapi.com/v1/astronomy.json?key="
                    + ApiKeyProvider.getApiKey() + "&q=" + encodedLocation;

            RequestQueue queue = RequestQueueProvider.getRequestQueue(context);

            // On success the response is rendered with the same widget id and options; on failure
            // the error view is drawn instead.
            Request<?> request = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    response -> renderMoonData(context, appWidgetManager, appWidgetId, response, newOptions),
                    error -> showError(context, appWidgetManager, appWidgetId, newOptions)
            );

            // Set retry policy
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add request to queue
            queue.add(request);
        }
    }

    /**
     * This method rebuilds the view from scratch with the same layout choice and sizing as
     * refreshWidget. The only difference is that the time slot reads "error".
     */
    public static void showError(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId, Bundle newOptions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean unlicensed = sharedPreferences.getBoolean("MoonsetOvalR", false);

        RemoteViews views;

        if (!unlicensed) {
            // Show unlicensed message layout
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
        } else {
            // Show normal widget
            boolean materialYouEnabled = sharedPreferences.getBoolean("material_you", false);
            views = materialYouEnabled ?
                    new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r_you) :
                    new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r);
        }


        if (unlicensed) {

            int minWidth = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
            int minHeight = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 0;
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            float cappedHeight = maxHeight;
            int maxHeightPref = sharedPreferences.getInt("pref_oval_max_height", 72); // Default to 72 if not set
            Log.d("Check value", String.valueOf(maxHeightPref));
            if (cappedHeight > (float) maxHeightPref) {
                // Apply the limit imposed by the user's preference
                cappedHeight = (float) maxHeightPref;
            }
            float currentHeight = cappedHeight;
            float currentWidth = 2.2f * currentHeight;
            views.setViewLayoutHeight(R.id.widget_container, currentHeight, TypedValue.COMPLEX_UNIT_DIP);

            // The sizing here must stay in step with refreshWidget and renderMoonData, so the
            // widget does not jump in size when it switches to the error view.
            Bitmap timebitmap = TextBitmapCreator.createTextBitmap(context, "error", currentHeight * 0.25f, 4, 3, false);
            views.setImageViewBitmap(R.id.moon_time1, timebitmap);
            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, currentHeight * 0.215f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, currentHeight * 0.325f, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, currentHeight * 0.875f, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, currentHeight * 0.875f, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap moontimebitmap = TextBitmapCreator.createTextBitmap(context, "Moonset".toUpperCase(), currentHeight * 0.176f, 4, 3, false);
            views.setImageViewBitmap(R.id.moon_text, moontimebitmap);


            // Update the width and height of the moonset icon
            views.setViewLayoutWidth(R.id.moonset_icon, currentWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moonset_icon, currentHeight, TypedValue.COMPLEX_UNIT_DIP);

            // Show the moon phase icon
            views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);

        }

        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonsetOvalR.class);

        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * This draws the moonset time from the astronomy response. Only JSONException is caught; a
     * missing "astronomy", "astro" or time field lands in the catch block and falls back to the
     * error view.
     */
    public static void renderMoonData(Context context, AppWidgetManager appWidgetManager,
                                      int appWidgetId, JSONObject json, Bundle newOptions) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean unlicensed = sharedPreferences.getBoolean("MoonsetOvalR", false);

            RemoteViews views;

            if (!unlicensed) {
                // Show unlicensed message layout
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                // Set click intent to open Play Store
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);
            } else {
                // Show normal widget
                boolean materialYouEnabled = sharedPreferences.getBoolean("material_you", false);
                views = materialYouEnabled ?
                        new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r_you) :
                        new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r);
            }

            // The response is expected to have the shape {"astronomy":{"astro":{...}}}. The moon
            // phase and moonrise values are read but only moonset is drawn.
            JSONObject astronomy = json.getJSONObject("astronomy").getJSONObject("astro");

            String moonPhase = astronomy.getString("moon_phase");
            String moonrise = astronomy.getString("moonrise");
            String moonset = astronomy.getString("moonset");
            
            // Get 24-hour format preference
            boolean use24HourFormat = sharedPreferences.getBoolean("enable_24_hour_clock", false);

            

            // Times are formatted before the layout is built, so the bitmap below receives the
            // final text.
            moonrise = formatTime(moonrise, use24HourFormat);
            moonset = formatTime(moonset, use24HourFormat);

            if (unlicensed) {
                
                int minWidth = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
                int minHeight = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 0;
                int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                float cappedHeight = maxHeight;
                int maxHeightPref = sharedPreferences.getInt("pref_oval_max_height", 72); // Default to 72 if not set
                Log.d("Check value", String.valueOf(maxHeightPref));
                if (cappedHeight > (float) maxHeightPref) {
                    // Apply the limit imposed by the user's preference
                    cappedHeight = (float) maxHeightPref;
                }
                float currentHeight = cappedHeight;
                float currentWidth = 2.2f * currentHeight;
                views.setViewLayoutHeight(R.id.widget_container, currentHeight, TypedValue.COMPLEX_UNIT_DIP);


                Bitmap timebitmap = TextBitmapCreator.createTextBitmap(context, moonset, currentHeight * 0.25f, 4, 3, false);
                views.setImageViewBitmap(R.id.moon_time1, timebitmap);
                views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, currentHeight * 0.215f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, currentHeight * 0.325f, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, currentHeight * 0.875f, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, currentHeight * 0.875f, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap moontimebitmap = TextBitmapCreator.createTextBitmap(context, "Moonset".toUpperCase(), currentHeight * 0.176f, 4, 3, false);
                views.setImageViewBitmap(R.id.moon_text, moontimebitmap);


                // Update the width and height of the moonset icon
                views.setViewLayoutWidth(R.id.moonset_icon, currentWidth, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.moonset_icon, currentHeight, TypedValue.COMPLEX_UNIT_DIP);

                // Show the moon phase icon
                views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);

            }

            // Set up the weather intent for the widget
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonsetOvalR.class);

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            Log.e("MoonsetOvalR", "Error parsing moon data", e);
            // Any parse failure ends in the same error view that a failed request produces.
            showError(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId, Bundle newOptions) {
        // The options bundle here already holds the new size, so the widget is rebuilt straight
        // away at that size.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        refreshWidget(context, appWidgetManager, appWidgetId, newOptions);

        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        String logMessage = "Widget resized: ID=" + appWidgetId + ", Width=" + minWidth + ", Height=" + minHeight;
        Log.d("MoonsetOvalR", logMessage);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, MoonsetOvalR.class);
        // The ids are read after the base class has run, so the deleted widgets are no longer
        // counted.
        int[] ids = manager.getAppWidgetIds(componentName);

        // If no other widgets exist, cancel alarm
        if (ids.length == 0) {
            // This intent must match the one in onUpdate in component, action and request code 0.
            // Otherwise cancel would not find the scheduled alarm.
            Intent intent = new Intent(context, MoonsetOvalR.class);
            intent.setAction("com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts and routes them to onUpdate and
        // the other callbacks. The custom actions below are handled in addition to that.
        super.onReceive(context, intent);

        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                // The periodic alarm refreshes every widget of this provider, each with its
                // current options so the sizing stays right.
                case "com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE":
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    ComponentName componentName = new ComponentName(context, MoonsetOvalR.class);
                    for (int appWidgetId : manager.getAppWidgetIds(componentName)) {
                        Bundle newOptions = manager.getAppWidgetOptions(appWidgetId);
                        refreshWidget(context, manager, appWidgetId, newOptions);
                    }
                    break;
                // Only the widget ids listed in the broadcast are refreshed. A missing or empty
                // list does nothing.
                case "com.example.moonwidget.LOCATION_UPDATED":
                    int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds) {
                            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds) {
        // Start ThemeCheckerService when widgets are updated
        ServiceHelper.startServiceIfNotStarted(context, MoonsetOvalR.class, ThemeCheckerService.class);

        // Update each widget
        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            refreshWidget(context, appWidgetManager, appWidgetId, newOptions);
        }

        // Set up periodic updates (every 30 minutes)
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MoonsetOvalR.class);
        intent.setAction("com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE");
        // FLAG_UPDATE_CURRENT, together with a fixed request code, means each onUpdate replaces
        // the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, defaultRequestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 30 minutes in milliseconds
        long updateInterval = 30 * 60 * 1000;
        // ELAPSED_REALTIME does not wake the device. An alarm that comes due while the device
        // sleeps is delivered when it next wakes. The first run comes one interval after
        // scheduling, that is 30 × 60 × 1000 = 1,800,000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + updateInterval,
                updateInterval,
                pendingIntent);
    }
}
