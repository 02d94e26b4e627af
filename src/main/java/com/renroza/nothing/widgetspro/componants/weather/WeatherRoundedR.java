/*
 * Renders a home-screen weather widget that shows a condition icon, the current temperature and
 * today's high and low. Every refresh path funnels into updateWidget: system updates, resizes, the
 * periodic alarm broadcast and the location-changed broadcast all call it. updateWidget pushes a
 * sized placeholder layout, then queues a Volley forecast request. That request's callback either
 * re-renders with updateWeatherData or falls back to showErrorState. All three render methods
 * build a fresh RemoteViews from createRemoteViews and repeat the same size-driven geometry, so a
 * change to the scaling constants must be made in each. Shared state lives in default
 * SharedPreferences (unlock flag, theme, sizing, units) and in a private store holding one
 * location per widget id.
 */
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

import f9.FeelsLikeCalculator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import network.RequestQueueProvider;
import com.android.volley.DefaultRetryPolicy;
import app.ui.main.ApiKeyProvider;

import java.util.Locale;

import widgetids.WidgetUtils;

import org.json.JSONException;
import org.json.JSONObject;





/**
 * Keeps no instance state; as a broadcast receiver it may be created anew per broadcast, so
 * everything between calls is read back from preferences, the options bundle or the scheduled
 * alarm.
 */
public class WeatherRoundedR extends AppWidgetProvider {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Chooses the layout for every render. The boolean stored under the "WeatherRoundedR" key
     * gates it: when false (the default) the upgrade layout is returned whatever the theme. Only
     * when it is true does the "material_you" setting pick between the dynamic-colour layout and
     * the plain rounded one. Callers then set ids such as weather_icon and temperature on
     * whichever layout comes back.
     */
    public static RemoteViews createRemoteViews(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isMaterialYou = sharedPreferences.getBoolean("WeatherRoundedR", false);
        boolean useMaterialYou = sharedPreferences.getBoolean("material_you", false);

        Log.d("WeatherWidgetProvider", "isMaterialYou: " + isMaterialYou);

        // Widget not unlocked: show the upgrade layout
        if (!isMaterialYou) {
            RemoteViews errorViews = new RemoteViews(context.getPackageName(), R.layout.material_you_for_2);

            // Set click action for the Upgrade Now button
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Tapping the unlicensedLayout container opens the store listing for this app's own
            // package.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // FLAG_IMMUTABLE satisfies the mutability requirement of newer Android releases, and
            // FLAG_UPDATE_CURRENT with request code 0 means a rebuilt intent updates the existing
            // PendingIntent instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            // Set the pending intent to the Upgrade Now button
            errorViews.setOnClickPendingIntent(R.id.unlicensedLayout, pendingIntent);

            return errorViews;
        }

        if (useMaterialYou){
            return new RemoteViews(context.getPackageName(), R.layout.weather_rounded_you);

        }
        else{
            return new RemoteViews(context.getPackageName(), R.layout.weather_rounded);

        }
    }

    /**
     * Renders the failure view after a network error. It starts from a fresh layout, so the icon
     * size, margins and texts have to be set again here. When options is null only the click
     * intent is applied, and the widget is still updated with the layout's own default content.
     */
    public static void showErrorState(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        // Reuse createRemoteViews for consistency
        RemoteViews views = createRemoteViews(context);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // These keys and defaults (145 and 200 dp) are repeated in updateWidget and
        // updateWeatherData; keeping them identical stops a widget from changing size between its
        // loading, data and error states.
        int threshold = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
        int fixedWidth = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
        // Setup click intent
        WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherRoundedR.class);

        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Use consistent scaling logic
            int scaleDimension;
            // Short widgets are scaled by width capped at fixedWidth, taller ones by their smaller
            // side. With the defaults, a 250×110 dp widget gives min(250, 200) = 200, and a
            // 180×180 dp widget gives 180.
            if (minHeight < threshold) {
                scaleDimension = Math.min(minWidth, fixedWidth);
            } else {
                scaleDimension = Math.min(minWidth, minHeight);
            }
            Log.d("WeatherWidgetProvider", "Scaling dimension: " + scaleDimension);

            // Calculate scales using 0 as default
            float marginScale = defaultSharedPreferences.getInt("widget1_margin_scale", 0) / 100f;

            // Apply margins
            float marginPixels = scaleDimension * marginScale;
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP, marginPixels, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_BOTTOM, marginPixels, TypedValue.COMPLEX_UNIT_DIP);

            // Set icon dimensions
            float iconSize = scaleDimension * 0.36f *  1;
            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

            // Temperature text positioning
            float tempMarginTop = scaleDimension * 0.095f * 1;
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, tempMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            // Temperature range positioning
            float bottomMargin = scaleDimension * 0.097f * 1;
            views.setViewLayoutMargin(R.id.high_temp_low_temp,  RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Font size and style
            float textSizePx = scaleDimension * 0.08f * 1;
            int textStyle = 26;
            int maxCharacters = 3;

            // Text is drawn into bitmaps by TextBitmapCreator rather than set on a TextView, so
            // changing the wording or size means regenerating the bitmap.
            views.setImageViewBitmap(R.id.high_temp_low_temp,
                    TextBitmapCreator.createTextBitmap(context, "__   __",
                            textSizePx, textStyle, maxCharacters, false));

            views.setImageViewBitmap(R.id.temperature,
                    TextBitmapCreator.createTextBitmap(context, "Error",
                            textSizePx, textStyle, maxCharacters, false));
        }

        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.d("WeatherWidgetProvider", "Widget " + appWidgetId + " updated with error state");
    }

    /**
     * Maps a condition description to an icon resource. Matching is exact after lowercasing, so
     * the wording must equal one of the listed phrases. Anything else becomes type -1, which no
     * case in the second switch handles, leaving the sunny fallback. A null context returns 0, and
     * a null conditionText throws from toLowerCase. isDay only matters for partly cloudy, where 1
     * selects the day icon and any other value the night one.
     */
    public static int getConditionDrawable(Context context, String conditionText, int isDay) {
        // Log inputs for debugging
        Log.d("BitmapDebug", "Condition: " + conditionText + ", is_day: " + isDay);

        // Validate context
        if (context == null) {
            Log.e("BitmapError", "Context is null");
            return 0;
        }

        // Map conditions
        String normalizedCondition = conditionText.toLowerCase();
        // Mapping runs in two steps, text to numeric type and type to drawable, so a new phrase is
        // added to the first switch and a new icon to the second.
        int conditionType;
        switch (normalizedCondition) {
            // Rain-related conditions
            case "patchy rain possible":
            case "light rain":
            case "light rain shower":
            case "patchy light rain":
            case "patchy light drizzle":
            case "heavy rain":
            case "heavy rain at times":
            case "moderate rain at times":
            case "moderate or heavy rain shower":
            case "moderate rain":
                conditionType = 0;
                break;

            // Snow-related conditions
            case "light sleet":
            case "light sleet showers":
            case "moderate or heavy sleet":
            case "moderate or heavy sleet showers":
            case "light snow":
            case "patchy light snow":
            case "light showers of ice pellets":
            case "moderate or heavy showers of ice pellets":
            case "light snow showers":
            case "heavy snow":
            case "patchy heavy snow":
            case "moderate snow":
            case "patchy moderate snow":
            case "moderate or heavy snow showers":
            case "patchy snow possible":
            case "blowing snow":
            case "blizzard":
            case "ice pellets":
            case "patchy sleet possible":
                conditionType = 1;
                break;

            // Other conditions
            case "light freezing rain":
            case "moderate or heavy freezing rain":
            case "light drizzle":
            case "freezing drizzle":
            case "patchy freezing drizzle possible":
            case "heavy freezing drizzle":
            case "torrential rain shower":
            case "fog":
            case "freezing fog":
            case "mist":
                conditionType = 2;
                break;

            case "cloudy":
            case "overcast":
                conditionType = 3;
                break;

            case "clear":
                conditionType = 4;
                break;

            case "sunny":
                conditionType = 5;
                break;

            case "partly cloudy":
                conditionType = 6;
                break;

            // Thunder-related conditions
            case "patchy light rain with thunder":
            case "moderate or heavy rain with thunder":
            case "patchy light snow with thunder":
            case "moderate or heavy snow with thunder":
            case "thundery outbreaks possible":
                conditionType = 7;
                break;

            // Default case
            default:
                conditionType = -1;
        }

        // Assign drawable based on type
        int drawable = R.drawable.sunny_r; // Fallback value
        switch (conditionType) {
            case 0: // Rain
                drawable = R.drawable.rain_or_mist_r;
                break;
            case 1: // Snow
                drawable = R.drawable.snow_fall_r;
                break;
            // Types 0 and 2 resolve to the same drawable; they differ only in which phrases reach
            // them.
            case 2: // Others
                drawable = R.drawable.rain_or_mist_r;
                break;
            case 3: // Cloudy
                drawable = R.drawable.cloudy_r;
                break;
            case 4: // Clear
                drawable = R.drawable.clear_r;
                break;
            case 5: // Sunny
                drawable = R.drawable.sunny_r;
                break;
            case 6: // Partly Cloudy
                drawable = (isDay == 1) ? R.drawable.partly_cloudy_day_r : R.drawable.partly_cloudy_night_r;
                break;
            case 7: // Thunder
                drawable = R.drawable.thunder_r;
                break;
        }

        // Validate result
        if (drawable == 0) {
            Log.e("BitmapError", "Invalid drawable ID for condition: " + conditionText);
        }
        return drawable;
    }

    /**
     * Renders a successful forecast response. A missing key throws JSONException, which is caught
     * and logged without calling updateAppWidget, so the widget keeps what was last pushed,
     * normally the loading placeholders from updateWidget. The icon and click intent are set on
     * every successful parse, but the temperature texts are drawn only when options is non-null.
     */
    public static void updateWeatherData(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, JSONObject response, Bundle options) {
        try {
            RemoteViews views = createRemoteViews(context);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int threshold = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
            int fixedWidth = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
            // Parse response
            JSONObject location = response.getJSONObject("location");
            JSONObject current = response.getJSONObject("current");
            JSONObject condition = current.getJSONObject("condition");
            // Entry 0 of forecastday supplies today's high and low; the later days in the response
            // are not read.
            JSONObject forecastDay = response.getJSONObject("forecast")
                    .getJSONArray("forecastday")
                    .getJSONObject(0)
                    .getJSONObject("day");

            location.getString("name");
            // Units are resolved on every render from this preference, and the current, high and
            // low values all pass through the same conversion.
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("show_temp_fahrenheit", false);

            // Current temperature
            double tempCelsius = current.getDouble("temp_c");
            // Celsius×9/5+32 is computed in double before rounding: 21.4 °C becomes 70.52 and
            // shows as 71, while in Celsius mode 21.4 shows as 21. Math.round returns a long here,
            // hence the int cast.
            int currentTemp = (int) (useFahrenheit ? Math.round((tempCelsius * 9/5) + 32) : Math.round(tempCelsius));

            // Weather condition and icon
            String conditionText = condition.getString("text");
            int isDay = current.getInt("is_day");
            int iconResource = getConditionDrawable(context, conditionText, isDay);
            views.setImageViewResource(R.id.weather_icon, iconResource);

            // High and Low temperatures
            double highTempCelsius = forecastDay.getDouble("maxtemp_c");
            double lowTempCelsius = forecastDay.getDouble("mintemp_c");
            // With Fahrenheit on, a 30.0 °C maximum shows 86 and an 18.3 °C minimum shows 65
            // (64.94 rounded).
            int highTemp = (int) (useFahrenheit ? Math.round((highTempCelsius * 9/5) + 32) : Math.round(highTempCelsius));
            int lowTemp = (int) (useFahrenheit ? Math.round((lowTempCelsius * 9/5) + 32) : Math.round(lowTempCelsius));

            current.getDouble("precip_mm");

            // Calculate feels like temperature
            double feelsLikeCelsius = FeelsLikeCalculator.calculateFeelsLike(
                    tempCelsius,
                    current.getInt("humidity"),
                    current.getDouble("wind_kph")
            );
            int feelsLikeTemp = (int) (useFahrenheit ? Math.round((feelsLikeCelsius * 9/5) + 32) : Math.round(feelsLikeCelsius));

            if (options != null) {
                int widgetWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int widgetHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                // Use consistent scaling logic
                int scaleDimension;
                if (widgetHeight < threshold) {
                    scaleDimension = Math.min(widgetWidth, fixedWidth);
                } else {
                    scaleDimension = Math.min(widgetWidth, widgetHeight);
                }
                Log.d("WeatherWidgetProvider", "Scaling dimension: " + scaleDimension);

                // Calculate scales using 0 as default
                float marginScale = defaultSharedPreferences.getInt("widget1_margin_scale", 0) / 100f;

                // Apply margins
                float marginPixels = scaleDimension * marginScale;
                views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP, marginPixels, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_BOTTOM, marginPixels, TypedValue.COMPLEX_UNIT_DIP);

                // Set icon dimensions
                float iconSize = scaleDimension * 0.36f * 1;
                views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);

                // Temperature text positioning
                float tempMarginTop = scaleDimension * 0.095f * 1;
                views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, tempMarginTop, TypedValue.COMPLEX_UNIT_DIP);

                // Temperature range positioning
                float bottomMargin = scaleDimension * 0.097f * 1;
                views.setViewLayoutMargin(R.id.high_temp_low_temp,  RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);

                // Font size and style
                float textSizePx = scaleDimension * 0.08f * 1;
                int textStyle = 26;
                int maxCharacters = 3;

                // Temperature texts
                String tempText = String.format(Locale.getDefault(), "%d°", currentTemp);
                views.setImageViewBitmap(R.id.temperature,
                        TextBitmapCreator.createTextBitmap(context, tempText,
                                textSizePx, textStyle, maxCharacters, false));

                views.setImageViewBitmap(R.id.high_temp_low_temp,
                        TextBitmapCreator.createTextBitmap(context,
                                String.format(Locale.getDefault(), "H:%d°   L:%d°", highTemp, lowTemp),
                                textSizePx, textStyle, maxCharacters, false));
            }

            // The click intent is attached after parsing, so a JSONException skips it along with
            // the update.
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherRoundedR.class);
            appWidgetManager.updateAppWidget(appWidgetId, views);

        } catch (JSONException e) {
            Log.e("WeatherWidgetProvider", "Error parsing weather data", e);
        }
    }

    /**
     * Sizes are baked into the RemoteViews, so a resize re-runs the whole updateWidget, including
     * a new network request, to re-render at the new scale.
     */
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // newOptions is passed straight through so the new size, not a previously stored one,
        // drives the scaling.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);

        // Log the new widget dimensions
        int width = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        Log.d("WeatherWidgetProvider", "Widget resized: " + appWidgetId +
                " - Width: " + width + ", Height: " + height);
    }

    /**
     * Handles the system update broadcast. It starts the theme service through ServiceHelper,
     * refreshes each id, then registers the repeating refresh alarm.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ServiceHelper.startServiceIfNotStarted(context,
                WeatherRoundedR.class,
                ThemeCheckerService.class);
        // Options are read per id because each instance can be sized differently.
        for (int appWidgetId : appWidgetIds) {
            // Retrieve widget options (size information)
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // onDeleted rebuilds this PendingIntent identically (request code 0, same action from
        // WidgetUtils.createActionIntent) so its cancel matches. Because an equal PendingIntent
        // replaces an existing alarm, repeated onUpdate calls reschedule one alarm instead of
        // stacking several.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                WidgetUtils.createActionIntent(
                        context,
                        WeatherRoundedR.class,
                        "com.renroza.materialyou.widgetspro.WIDGET_UPDATE"
                ),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Set the alarm to trigger periodically (every 30 minutes)
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent
        );

    }

    /**
     * Central refresh path. Each widget's location is stored under "location"+id in the private
     * "WeatherWidgetPrefs" file, with the helper's default location as fallback. If the unlock
     * flag is false and no custom location is saved, it shows a configure prompt and stops without
     * a network call. Otherwise it pushes a sized loading state, then queues the forecast request,
     * whose callbacks later reuse the same options bundle.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        RemoteViews views = createRemoteViews(context);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int threshold = defaultSharedPreferences.getInt("widget_min_height_threshold", 145);
        int fixedWidth = defaultSharedPreferences.getInt("widget_max_width_for_scaling", 200);
        boolean isMaterialYou = defaultSharedPreferences.getBoolean("WeatherRoundedR", false);
        SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherWidgetPrefs", Context.MODE_PRIVATE);
        String city = sharedPreferences.getString("location" + appWidgetId, WeatherIntentHelper.getDefaultWeatherLocation(context));
        // Both conditions must hold for the prompt: a widget with a saved custom location goes on
        // to fetch even while the flag is false, and createRemoteViews then hands back the upgrade
        // layout.
        if (!isMaterialYou && city.equals(WeatherIntentHelper.getDefaultWeatherLocation(context))) {
            // Show "Tap to Configure" message
            String textToDisplay = "Tap to Configure";

            // Calculate text size based on minimum widget dimension (18% of it)
            float widgetSize = options != null ?
                    Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)) : 200; // Default size
            float textSizePixels = widgetSize * 0.18f;

            // Configure text appearance
            int textStyle = 23;
            int letterSpacing = 2;
            boolean isSingleLine = false;

            // Create text bitmap with calculated size
            Bitmap configBitmap = TextBitmapCreator.createTextBitmap(context, textToDisplay, textSizePixels,textStyle,letterSpacing, isSingleLine);

            // Set the configuration text bitmap to temperature view
            views.setImageViewBitmap(R.id.temperature, configBitmap);

            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherRoundedR.class);

            // Update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Returning here skips both the loading state and the request, so a prompt widget
            // changes only when a later call finds a saved location or the flag set.
            return; // Exit the method

        } else {
            // The click intent is attached before the loading state is pushed, so the widget is
            // tappable while the request is outstanding.
            WeatherIntentHelper.setupWeatherIntent(context, views, R.id.widget_container, appWidgetId, WeatherRoundedR.class);
        }

        // Adjust styles based on widget size if available
        if (options != null) {
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

            // Use consistent scaling logic
            int scaleDimension;
            if (minHeight < threshold) {
                scaleDimension = Math.min(minWidth, fixedWidth);
            } else {
                scaleDimension = Math.min(minWidth, minHeight);
            }
            Log.d("WeatherWidgetProvider", "Scaling dimension: " + scaleDimension);

            // Calculate scales using 0 as default
            float marginScale = defaultSharedPreferences.getInt("widget1_margin_scale", 0) / 100f;


            // Apply margins
            float marginPixels = scaleDimension * marginScale;
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_TOP, marginPixels, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutMargin(R.id.widget_container, RemoteViews.MARGIN_BOTTOM, marginPixels, TypedValue.COMPLEX_UNIT_DIP);

            // Set icon dimensions
            float iconSize = scaleDimension * 0.36f * 1;
            views.setViewLayoutHeight(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            views.setViewLayoutWidth(R.id.weather_icon, iconSize, TypedValue.COMPLEX_UNIT_DIP);
            // The sunny icon is a placeholder until updateWeatherData picks the real one from the
            // condition text.
            views.setImageViewResource(R.id.weather_icon, R.drawable.sunny_r);


            // Temperature text positioning
            float tempMarginTop = scaleDimension * 0.095f * 1;
            views.setViewLayoutMargin(R.id.temperature, RemoteViews.MARGIN_TOP, tempMarginTop, TypedValue.COMPLEX_UNIT_DIP);

            // Temperature range positioning
            float bottomMargin = scaleDimension * 0.097f * 1;
            views.setViewLayoutMargin(R.id.high_temp_low_temp,  RemoteViews.MARGIN_BOTTOM, bottomMargin, TypedValue.COMPLEX_UNIT_DIP);

            // Font size and style
            float textSizePx = scaleDimension * 0.08f * 1;
            int textStyle = 26;
            int maxCharacters = 3;

            // Temperature texts

            views.setImageViewBitmap(R.id.high_temp_low_temp,
                    TextBitmapCreator.createTextBitmap(context, "__°   __°",
                            textSizePx, textStyle, maxCharacters, false));

            views.setImageViewBitmap(R.id.temperature,
                    TextBitmapCreator.createTextBitmap(context, "Loading...",
                            textSizePx, textStyle, maxCharacters, false));

        }

        // Set loading state
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Construct URL
        String encodedCity = android.net.Uri.encode(city);
        String url = "https://api.weatherapi.com/v1/forecast.json?key=" + ApiKeyProvider.getApiKey() +
                "&q=" + encodedCity + "&aqi=no&days=3";

        // Make request
        RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> updateWeatherData(context, appWidgetManager, appWidgetId, response, options),
                error -> {
                    Log.e("WeatherWidgetProvider", "Error fetching weather for " + city, error);
                    showErrorState(context, appWidgetManager, appWidgetId, options);
                }
        );
        // Each attempt waits up to 10 000 ms, with 2 retries and the default backoff multiplier;
        // the error callback runs only after the retries are used up.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds); // Call the superclass method

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // No widgets of this type remain
        if (WidgetUtils.getAppWidgetIds(appWidgetManager, context, WeatherRoundedR.class).length == 0) {
            // Cancel the alarm if all widgets are deleted
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    WidgetUtils.createActionIntent(
                            context,
                            WeatherRoundedR.class,
                            "com.renroza.materialyou.widgetspro.WIDGET_UPDATE"
                    ),
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * super.onReceive runs first so standard widget broadcasts still reach onUpdate, onDeleted and
     * onAppWidgetOptionsChanged; the custom actions are handled after it, and a null action is
     * ignored.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                // Sent by the repeating alarm; every current instance is refreshed with its own
                // options, each starting its own request.
                case "com.renroza.materialyou.widgetspro.WIDGET_UPDATE":
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getAppWidgetIds(appWidgetManager, context, WeatherRoundedR.class);
                    for (int widgetId : appWidgetIds) {
                        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
                        updateWidget(context, appWidgetManager, widgetId, options);
                    }
                    break;

                // Only the ids carried in the extra are refreshed, and a missing or empty extra
                // does nothing. Before refreshing, it sets the "WeatherRoundedR" flag to true, so
                // those ids take the full layout and the fetch path instead of the configure
                // prompt.
                case "com.example.weatherwidget.LOCATION_UPDATED":
                    int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                    if (widgetIds != null && widgetIds.length > 0) {
                        AppWidgetManager fetch = AppWidgetManager.getInstance(context);
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putBoolean("WeatherRoundedR", true)
                                .apply();
                        for (int widgetId : widgetIds) {
                            Bundle options = fetch.getAppWidgetOptions(widgetId);
                            updateWidget(context, fetch, widgetId, options);
                        }
                    }
                    break;
            }
        }
    }

}
