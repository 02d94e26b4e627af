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

import widgetids.WidgetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;


import app.ui.main.ApiKeyProvider;

import miretro.ResponseListener;

import network.RequestQueueProvider;

import com.android.volley.DefaultRetryPolicy;

public class MoonriseOvalR extends AppWidgetProvider {
    public static final int requestCode = 0;

    /**
     * Converts a time such as "07:45 PM" from the astronomy response into "19:45" in 24-hour mode
     * or "7:45" in 12-hour mode; the AM/PM marker is always dropped.
     */
    public static String formatTime(String timeStr, boolean use24Hour) {
        // A null time yields an empty string so the bitmap text is blank rather than failing.
        if (timeStr == null) {
            return "";
        }

        try {
            // Locale.ENGLISH is fixed so the "AM"/"PM" markers parse on devices whose locale uses
            // other day-period names.
            SimpleDateFormat input = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            Date date = input.parse(timeStr);

            if (use24Hour) {
                SimpleDateFormat output24 = new SimpleDateFormat("H:mm", Locale.ENGLISH);
                return output24.format(date);
            } else {
                SimpleDateFormat output12 = new SimpleDateFormat("h:mm", Locale.ENGLISH);
                return output12.format(date);
            }
        } catch (Exception e) {
            Log.e("MoonriseOvalR", "Error formatting time: " + timeStr, e);
            return timeStr.replaceAll("(?i)\\s*(AM|PM)", "").trim();
        }
    }

    /**
     * Draws the widget in its loading state and then queues an astronomy request for the widget's
     * saved location; the response is handled asynchronously by the listeners.
     */
    public static void fetchMoonData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs1.getBoolean("MoonriseOvalR", false)) {
            // Not unlocked: show a layout that opens the store page
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else {
            if (prefs1.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r);
            }
        }
        SharedPreferences prefs = context.getSharedPreferences("MoonWidgetPrefs", Context.MODE_PRIVATE);
        // The location key is per widget id, so each widget instance can track a different place;
        // unset widgets fall back to the shared default location.
        String location = prefs1.getString("location" + appWidgetId, WeatherIntentHelper.getDefaultWeatherLocation(context));



        if (prefs1.getBoolean("MoonriseOvalR", false)) {
            int minWidth = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
            int minHeight = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 0;
            // Unlike the two lines above, this dereferences newOptions without a null check, so a
            // null bundle throws here; the earlier null guards do not protect this path.
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int max_height = prefs1.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(max_height));
            // The height is capped by the "pref_oval_max_height" preference (72 dp if unset), so
            // every size derived below scales from at most that value regardless of how tall the
            // host makes the widget.
            if (maxHeight > max_height ) {
                maxHeight = max_height;
            }
            float maxHeightF = maxHeight;
            views.setViewLayoutHeight(R.id.widget_container, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "loading",
                    maxHeightF * 0.25f,
                    4,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.moon_time1, timeBitmap);

            // All offsets and sizes are fixed fractions of the capped height; at 72 dp this gives
            // 15.48 dp bottom margin, 23.4 dp top margin for the label, 63 dp start margin and a
            // 158.4 dp wide icon.
            float timeBottomMargin = 0.215f * maxHeight;
            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, timeBottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            float labelTopMargin = 0.325f * maxHeight;
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, labelTopMargin, TypedValue.COMPLEX_UNIT_DIP);

            float startMargin = 0.875f * maxHeight;
            // Both the time and the label share the same start margin so they stay left-aligned
            // with each other, inset past the oval icon on the start side.
            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, startMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, startMargin, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap moonText = TextBitmapCreator.createTextBitmap(
                    context,
                    "Moonrise".toUpperCase(),
                    maxHeightF * 0.176f,
                    4,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.moon_text, moonText);
            float iconWidth = 2.2f * maxHeight;
            views.setViewLayoutWidth(R.id.moonset_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moonset_icon, maxHeight, TypedValue.COMPLEX_UNIT_DIP);


            views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);         }
        // The click intent and the push to the host happen before the network request is queued,
        // so the "loading" text is visible while the fetch is in flight.
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonriseOvalR.class);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // The unlock flag is read again rather than reusing the earlier check; a locked widget
        // only gets the store layout and never triggers a network request.
        if (prefs1.getBoolean("MoonriseOvalR", false)) {

            String encodedLocation = Uri.encode(location);
            // The last constructor argument distinguishes the success listener (16) from the error
            // listener (17) built on the next line; swapping them would route responses to the
            // wrong handler.
            ResponseListener listener = new ResponseListener(context, appWidgetManager, appWidgetId, newOptions, 16);
            String apiKey = ApiKeyProvider.getApiKey();
            String url = "https://api.weatherapi.com/v1/astronomy.json?key=" + apiKey + "&q=" + encodedLocation;
            RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
            Request<?> request = new JsonObjectRequest(Request.Method.GET, url, null, listener, new ResponseListener(context, appWidgetManager, appWidgetId, newOptions, 17));

            // 10000 and 2 are passed to the retry policy; each request gets this policy before it
            // is added to the queue, since setting it after queueing may be too late to apply.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(request);
        }
    }

    /**
     * Same layout and sizing as the loading state, with "error" in place of the time; it makes no
     * further request, so the next alarm or resize is what retries.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        RemoteViews views;
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs1.getBoolean("MoonriseOvalR", false)) {
            views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
        } else {
            if (prefs1.getBoolean("material_you", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r_you);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r);
            }
        }

        if (prefs1.getBoolean("MoonriseOvalR", false)) {
            int minWidth = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
            int minHeight = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 0;
            int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            int max_height = prefs1.getInt("pref_oval_max_height", 72);
            Log.d("Check value", String.valueOf(max_height));
            if (maxHeight > max_height ) {
                maxHeight = max_height;
            }
            float maxHeightF = maxHeight;
            views.setViewLayoutHeight(R.id.widget_container, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
            Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                    context,
                    "error",
                    maxHeightF * 0.25f,
                    4,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.moon_time1, timeBitmap);

            float timeBottomMargin = 0.215f * maxHeight;
            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, timeBottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            float labelTopMargin = 0.325f * maxHeight;
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, labelTopMargin, TypedValue.COMPLEX_UNIT_DIP);

            float startMargin = 0.875f * maxHeight;
            views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, startMargin, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, startMargin, TypedValue.COMPLEX_UNIT_DIP);

            Bitmap moonText = TextBitmapCreator.createTextBitmap(
                    context,
                    "Moonrise".toUpperCase(),
                    maxHeightF * 0.176f,
                    4,
                    3,
                    false
            );
            views.setImageViewBitmap(R.id.moon_text, moonText);
            float iconWidth = 2.2f * maxHeight;
            views.setViewLayoutWidth(R.id.moonset_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutHeight(R.id.moonset_icon, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

            views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
        }
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonriseOvalR.class);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Renders the fetched moonrise time. Any missing field in the "astronomy"/"astro" objects
     * throws JSONException and falls through to the error state.
     */
    public static void applyMoonData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, JSONObject response, Bundle newOptions) {
        try {
            RemoteViews views;
            SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
            if (!prefs1.getBoolean("MoonriseOvalR", false)) {
                views = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                PendingIntent marketPendingIntent = PendingIntent.getActivity(context, 0, marketIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.unlicensedLayout, marketPendingIntent);
            } else {
                if (prefs1.getBoolean("material_you", false)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r_you);
                } else {
                    views = new RemoteViews(context.getPackageName(), R.layout.moonset_oval_r);
                }
            }
            // Moon phase and moonset are parsed as well, so a response lacking either one is
            // treated as an error even though only the moonrise time is drawn.
            JSONObject astro = response.getJSONObject("astronomy").getJSONObject("astro");
            String moonPhaseStr = astro.getString("moon_phase");
            String moonRiseStr = astro.getString("moonrise");
            String moonSetStr = astro.getString("moonset");
            boolean use24Hour = prefs1.getBoolean("enable_24_hour_clock", false);
            String formattedMoonRise = formatTime(moonRiseStr, use24Hour);
            String formattedMoonSet = formatTime(moonSetStr, use24Hour);
            if (prefs1.getBoolean("MoonriseOvalR", false)) {
                int minWidth = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
                int minHeight = newOptions != null ? newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) : 0;
                int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                int max_height = prefs1.getInt("pref_oval_max_height", 72);
                Log.d("Check value", String.valueOf(max_height));
                if (maxHeight > max_height ) {
                    maxHeight = max_height;
                }
                float maxHeightF = maxHeight;
                views.setViewLayoutHeight(R.id.widget_container, maxHeight, TypedValue.COMPLEX_UNIT_DIP);
                Bitmap timeBitmap = TextBitmapCreator.createTextBitmap(
                        context,
                        formattedMoonRise,
                        maxHeightF * 0.25f,
                        4,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.moon_time1, timeBitmap);

                float timeBottomMargin = 0.215f * maxHeight;
                views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_BOTTOM, timeBottomMargin, TypedValue.COMPLEX_UNIT_DIP);

                float labelTopMargin = 0.325f * maxHeight;
                views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_TOP, labelTopMargin, TypedValue.COMPLEX_UNIT_DIP);

                float startMargin = 0.875f * maxHeight;
                views.setViewLayoutMargin(R.id.moon_time1, RemoteViews.MARGIN_START, startMargin, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.moon_text, RemoteViews.MARGIN_START, startMargin, TypedValue.COMPLEX_UNIT_DIP);

                Bitmap moonText = TextBitmapCreator.createTextBitmap(
                        context,
                        "Moonrise".toUpperCase(),
                        maxHeightF * 0.176f,
                        4,
                        3,
                        false
                );
                views.setImageViewBitmap(R.id.moon_text, moonText);
                float iconWidth = 2.2f * maxHeight;
                views.setViewLayoutWidth(R.id.moonset_icon, iconWidth, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutHeight(R.id.moonset_icon, maxHeight, TypedValue.COMPLEX_UNIT_DIP);

                views.setViewVisibility(R.id.moon_phase_icon, View.VISIBLE);
            }
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, MoonriseOvalR.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (JSONException e) {
            Log.e("MoonriseOvalR", "Error parsing moon data", e);
            showErrorState(context, appWidgetManager, appWidgetId, newOptions);
        }
    }

    /**
     * Each update re-fetches all given widgets and re-arms the repeating alarm;
     * FLAG_UPDATE_CURRENT with request code 0 replaces the previous alarm instead of stacking a
     * new one.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context, MoonriseOvalR.class, ThemeCheckerService.class);

        for (int appWidgetId : appWidgetIds) {
            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            fetchMoonData(context, appWidgetManager, appWidgetId, newOptions);
        }

        // Refresh every 30 minutes
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = WidgetUtils.createIntent(context, MoonriseOvalR.class, "com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device, so refreshes due during sleep are delivered
        // when it next wakes. 30 * 60 * 1000 = 1,800,000 ms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30 * 60 * 1000, 30 * 60 * 1000, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // similar before the custom actions are checked.
        super.onReceive(context, intent);
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MoonriseOvalR.class);
                    for (int appId : appWidgetIds) {
                        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appId);
                        fetchMoonData(context, appWidgetManager, appId, newOptions);
                    }
                    break;
                }

                case "com.example.moonwidget.LOCATION_UPDATED": {
                    int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    // Only the widget ids carried in the broadcast are refreshed; a missing or
                    // empty array is ignored.
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        for (int appWidgetId : appWidgetIds) {
                            Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                            fetchMoonData(context, appWidgetManager, appWidgetId, newOptions);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] activeWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, MoonriseOvalR.class);
        // The shared alarm is cancelled only once no instance of this widget remains, since one
        // alarm serves all instances.
        if (activeWidgetIds.length == 0) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The intent must match the one used in onUpdate (same class, action and request code
            // 0) for cancel to find the scheduled alarm.
            Intent intent = WidgetUtils.createIntent(
                    context,
                    MoonriseOvalR.class,
                    "com.renroza.nothing.widgetspro.MOON_WIDGET_UPDATE"
            );
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize triggers a full redraw and a new network request, because all element sizes
        // depend on the widget height.
        fetchMoonData(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("MoonriseOvalR", "Widget resized: ID=" + appWidgetId + ", Width=" + minWidth + ", Height=" + minHeight);
    }
}
