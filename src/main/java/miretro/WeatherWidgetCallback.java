package miretro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import intents.WidgetIntents;

import com.renroza.nothing.widgetspro.componants.weather.HumidityWidget;
import com.renroza.nothing.widgetspro.componants.weather.HumidityWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenter;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenterR;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidget;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider2R;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProviderR;
import com.renroza.nothing.widgetspro.componants.weather.SunsetAndSunrise;
import com.renroza.nothing.widgetspro.componants.weather.WeatherLarge2R;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenter;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenterR;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both the success and the failure callback of one weather request for one widget
 * instance and routes the result to the widget class chosen by callbackType. Each instance keeps
 * the widget id, manager, context and options bundle it was built with, and every handler passes
 * those same values on, so one callback always targets exactly one widget.
 */
public final class WeatherWidgetCallback implements Response.Listener, Response.ErrorListener {
    // Selects which widget's response or error handling this instance performs.
    public final int callbackType;
    public final AppWidgetManager appWidgetManager;
    public final Context context;
    public final int appWidgetId;
    public final Bundle options;

    /**
     * The bundle is kept as the widget options and handed unchanged to every render and
     * error-state call.
     */
    public WeatherWidgetCallback(int appWidgetId, int callbackType, AppWidgetManager appWidgetManager, Context context, Bundle bundle) {
        this.callbackType = callbackType;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = bundle;
    }

    /**
     * Expects the raw response body as a String. It parses it here instead of receiving a
     * JSONObject, so a non-String response throws ClassCastException before the try block is
     * entered.
     */
    private void handleRoundedCenterResponse(Object response) {
        Context context = this.context;
        AppWidgetManager appWidgetManager = this.appWidgetManager;
        int appWidgetId = this.appWidgetId;
        Bundle options = this.options;
        String body = (String) response;
        try {
            JSONObject root = new JSONObject(body);
            JSONObject location = root.getJSONObject("location");
            JSONObject current = root.getJSONObject("current");
            String locationName = location.getString("name");
            int isDay = current.getInt("is_day");
            String condition = current.getJSONObject("condition").getString("text");
            // The preference is read on every response, so a unit change takes effect at the next
            // fetch without rebuilding the callback. It is false when the key is unset, which
            // means Celsius.
            boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_temp_fahrenheit", false);
            double tempCelsius = current.getDouble("temp_c");
            // The helper is given 9, 5 and 32 to turn Celsius into Fahrenheit. For example, 20.0
            // °C becomes 68.0 °F.
            double temperature = useFahrenheit ? WidgetIntents.scaleAndOffset(tempCelsius, 9.0d, 5.0d, 32.0d) : tempCelsius;
            // Math.round rounds halves upward before the int cast. For example, 21.5 gives "22°"
            // and -0.5 gives "0°".
            WeatherRoundedCenter.applyWeatherToViews(context, appWidgetManager, appWidgetId, locationName, ((int) Math.round(temperature)) + "°", condition, isDay, options);
        } catch (JSONException e) {
            Log.e("WeatherRoundedCenterTikdi", "Error parsing JSON", e);
            WeatherRoundedCenter.resizeWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    @Override
    public void onResponse(Object response) {
        Bundle bundle = this.options;
        int appWidgetId = this.appWidgetId;
        AppWidgetManager appWidgetManager = this.appWidgetManager;
        Context context = this.context;
        switch (callbackType) {
            case 0: {
                JSONObject data = (JSONObject) response;
                try {
                    Log.d("HumidityWidget", "Weather data received successfully");
                    HumidityWidget.updateWidgetWithData(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("HumidityWidget", "Error processing weather data", e);
                    return;
                }
            }
            case 1: {
                JSONObject data = (JSONObject) response;
                try {
                    Log.d("HumidityWidget", "Weather data received successfully");
                    HumidityWidgetR.renderWeather(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("HumidityWidget", "Error processing weather data", e);
                    return;
                }
            }
            case 2: {
                JSONObject data = (JSONObject) response;
                try {
                    Log.d("Weather3dayForecast", "Weather data received successfully for widget " + appWidgetId);
                    LocationAndWeatherWidget.applyWeatherJson(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("Weather3dayForecast", "Error processing weather data for widget " + appWidgetId, e);
                    LocationAndWeatherWidget.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 4: {
                JSONObject data = (JSONObject) response;
                try {
                    Log.d("Weather3dayForecast", "Weather data received successfully for widget " + appWidgetId);
                    LocationAndWeatherWidgetR.bindWeatherData(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("Weather3dayForecast", "Error processing weather data for widget " + appWidgetId, e);
                    LocationAndWeatherWidgetR.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 6: {
                Context widgetContext = this.context;
                AppWidgetManager widgetManager = this.appWidgetManager;
                int widgetId = this.appWidgetId;
                Bundle widgetOptions = this.options;
                // Codes 6 and 8 parse the same fields. They differ only in which widget class
                // receives the values and which fallback runs on a parse error.
                String body = (String) response;
                try {
                    JSONObject root = new JSONObject(body);
                    JSONObject location = root.getJSONObject("location");
                    JSONObject current = root.getJSONObject("current");
                    String locationName = location.getString("name");
                    String condition = current.getJSONObject("condition").getString("text");
                    int isDay = current.getInt("is_day");
                    boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(widgetContext).getBoolean("show_temp_fahrenheit", false);
                    double tempCelsius = current.getDouble("temp_c");
                    double temperature = useFahrenheit ? WidgetIntents.scaleAndOffset(tempCelsius, 9.0d, 5.0d, 32.0d) : tempCelsius;
                    LocationWeatherCenter.renderWidget(widgetContext, widgetManager, widgetId, locationName, ((int) Math.round(temperature)) + "°", condition, isDay, widgetOptions);
                    return;
                } catch (JSONException e) {
                    Log.e("LocationWeatherCenterTikdi", "Error parsing JSON", e);
                    // On a parse error this widget only recomputes its layout for the current
                    // options and shows no error view, just as code 7 does for a network failure.
                    LocationWeatherCenter.updateLayoutSizes(widgetContext, widgetManager, widgetId, widgetOptions);
                    return;
                }
            }
            case 8: {
                Context widgetContext = this.context;
                AppWidgetManager widgetManager = this.appWidgetManager;
                int widgetId = this.appWidgetId;
                Bundle widgetOptions = this.options;
                String body = (String) response;
                try {
                    JSONObject root = new JSONObject(body);
                    JSONObject location = root.getJSONObject("location");
                    JSONObject current = root.getJSONObject("current");
                    String locationName = location.getString("name");
                    String condition = current.getJSONObject("condition").getString("text");
                    int isDay = current.getInt("is_day");
                    boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(widgetContext).getBoolean("show_temp_fahrenheit", false);
                    double tempCelsius = current.getDouble("temp_c");
                    double temperature = useFahrenheit ? WidgetIntents.scaleAndOffset(tempCelsius, 9.0d, 5.0d, 32.0d) : tempCelsius;
                    LocationWeatherCenterR.updateWidget(widgetContext, widgetManager, widgetId, locationName, ((int) Math.round(temperature)) + "°", condition, isDay, widgetOptions);
                    return;
                } catch (JSONException e) {
                    Log.e("LocationWeatherCenterTikdi", "Error parsing JSON", e);
                    LocationWeatherCenterR.showErrorState(widgetContext, widgetManager, widgetId, widgetOptions);
                    return;
                }
            }
            case 10: {
                JSONObject data = (JSONObject) response;
                try {
                    MoonPhaseIconWidget.applyMoonPhase(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("MoonPhaseIconWidget", "Error processing moon data", e);
                    MoonPhaseIconWidget.applyDefaultLayout(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 12: {
                JSONObject data = (JSONObject) response;
                try {
                    MoonPhaseIconWidgetR.updateWidgetFromJson(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("MoonPhaseIconWidget", "Error processing moon data", e);
                    MoonPhaseIconWidgetR.updateWidgetFallback(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 14: {
                JSONObject data = (JSONObject) response;
                try {
                    SunTimesProvider.updateSunTimes(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("SunTimesProvider", "Error processing weather data", e);
                    SunTimesProvider.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 16: {
                JSONObject data = (JSONObject) response;
                try {
                    SunTimesProvider2R.applySunTimes(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("SunTimesProvider", "Error processing weather data", e);
                    SunTimesProvider2R.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 18: {
                JSONObject data = (JSONObject) response;
                try {
                    SunTimesProviderR.updateSunTimes(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("SunTimesProvider", "Error processing weather data", e);
                    SunTimesProviderR.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 20: {
                JSONObject data = (JSONObject) response;
                try {
                    SunsetAndSunrise.renderSunTimes(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("SunTimesProvider", "Error processing weather data", e);
                    SunsetAndSunrise.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 22: {
                Context widgetContext = this.context;
                AppWidgetManager widgetManager = this.appWidgetManager;
                int widgetId = this.appWidgetId;
                Bundle widgetOptions = this.options;
                String body = (String) response;
                try {
                    JSONObject root = new JSONObject(body);
                    JSONObject location = root.getJSONObject("location");
                    JSONObject current = root.getJSONObject("current");
                    // The forecast array has to hold at least six days. If an index from 1 to 5 is
                    // missing, getJSONObject throws JSONException and the widget switches to its
                    // error state.
                    JSONArray forecastDays = root.getJSONObject("forecast").getJSONArray("forecastday");
                    String locationName = location.getString("name");
                    String condition = current.getJSONObject("condition").getString("text");
                    int isDay = current.getInt("is_day");
                    boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(widgetContext).getBoolean("show_temp_fahrenheit", false);
                    double tempCelsius = current.getDouble("temp_c");
                    // The current temperature is rounded once here. Both the log lines and the
                    // displayed text use this same integer.
                    int currentTemp = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(tempCelsius, 9.0d, 5.0d, 32.0d) : tempCelsius);
                    if (useFahrenheit) {
                        Log.d("WeatherLargeTikdi", "Current Temp (Fahrenheit): " + currentTemp);
                    } else {
                        Log.d("WeatherLargeTikdi", "Current Temp (Celsius): " + currentTemp);
                    }
                    String currentTempText = currentTemp + "°";
                    // Index 0 is treated as today, 1 as tomorrow and 2 as the day after, so the
                    // order of the array decides which label each value gets.
                    JSONObject today = forecastDays.getJSONObject(0);
                    double todayMinCelsius = today.getJSONObject("day").getDouble("mintemp_c");
                    double todayMaxCelsius = today.getJSONObject("day").getDouble("maxtemp_c");
                    String todayCondition = today.getJSONObject("day").getJSONObject("condition").getString("text");
                    // Each daily minimum and maximum is converted and rounded separately. For
                    // example, a minimum of 10.3 °C gives 51 °F (50.54 rounds up), and a maximum
                    // of 15.0 °C gives 59 °F.
                    int todayMin = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(todayMinCelsius, 9.0d, 5.0d, 32.0d) : todayMinCelsius);
                    int todayMax = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(todayMaxCelsius, 9.0d, 5.0d, 32.0d) : todayMaxCelsius);
                    if (useFahrenheit) {
                        Log.d("WeatherLargeTikdi", "Today Min Temp (Fahrenheit): " + todayMin + ", Max Temp: " + todayMax);
                    } else {
                        Log.d("WeatherLargeTikdi", "Today Min Temp (Celsius): " + todayMin + ", Max Temp: " + todayMax);
                    }
                    JSONObject tomorrow = forecastDays.getJSONObject(1);
                    double tomorrowMinCelsius = tomorrow.getJSONObject("day").getDouble("mintemp_c");
                    double tomorrowMaxCelsius = tomorrow.getJSONObject("day").getDouble("maxtemp_c");
                    String tomorrowCondition = tomorrow.getJSONObject("day").getJSONObject("condition").getString("text");
                    int tomorrowMin = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(tomorrowMinCelsius, 9.0d, 5.0d, 32.0d) : tomorrowMinCelsius);
                    int tomorrowMax = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(tomorrowMaxCelsius, 9.0d, 5.0d, 32.0d) : tomorrowMaxCelsius);
                    if (useFahrenheit) {
                        Log.d("WeatherLargeTikdi", "Tomorrow Min Temp (Fahrenheit): " + tomorrowMin + ", Max Temp: " + tomorrowMax);
                    } else {
                        Log.d("WeatherLargeTikdi", "Tomorrow Min Temp (Celsius): " + tomorrowMin + ", Max Temp: " + tomorrowMax);
                    }
                    JSONObject dayAfter = forecastDays.getJSONObject(2);
                    double dayAfterMinCelsius = dayAfter.getJSONObject("day").getDouble("mintemp_c");
                    double dayAfterMaxCelsius = dayAfter.getJSONObject("day").getDouble("maxtemp_c");
                    String dayAfterCondition = dayAfter.getJSONObject("day").getJSONObject("condition").getString("text");
                    int dayAfterMin = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(dayAfterMinCelsius, 9.0d, 5.0d, 32.0d) : dayAfterMinCelsius);
                    int dayAfterMax = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(dayAfterMaxCelsius, 9.0d, 5.0d, 32.0d) : dayAfterMaxCelsius);
                    if (useFahrenheit) {
                        Log.d("WeatherLargeTikdi", "Day After Tomorrow Min Temp (Fahrenheit): " + dayAfterMin + ", Max Temp: " + dayAfterMax);
                    } else {
                        Log.d("WeatherLargeTikdi", "Day After Tomorrow Min Temp (Celsius): " + dayAfterMin + ", Max Temp: " + dayAfterMax);
                    }
                    // Days 3 to 5 fill the last three columns, converted and rounded the same way.
                    int[] laterMinMax = new int[6];
                    String[] laterConditions = new String[3];
                    readLaterDays(forecastDays, useFahrenheit, laterMinMax, laterConditions);
                    Log.d("WeatherLargeTikdi", "Location: " + locationName);
                    Log.d("WeatherLargeTikdi", "Current Condition: " + condition);
                    // The arguments are positional: the current values come first, then the
                    // min/max pairs for days 0 to 5, then those days' conditions, then isDay and
                    // the options bundle.
                    WeatherLargeWidget.populateForecastViews(widgetContext, widgetManager, widgetId, locationName, currentTempText, condition, todayMin, todayMax, tomorrowMin, tomorrowMax, dayAfterMin, dayAfterMax, laterMinMax[0], laterMinMax[1], laterMinMax[2], laterMinMax[3], laterMinMax[4], laterMinMax[5], todayCondition, tomorrowCondition, dayAfterCondition, laterConditions[0], laterConditions[1], laterConditions[2], isDay, widgetOptions);
                    return;
                } catch (JSONException e) {
                    Log.e("WeatherLargeTikdi", "Error parsing JSON", e);
                    // This error call, unlike code 25's, passes no options bundle.
                    WeatherLargeWidget.showFallbackViews(widgetContext, widgetManager, widgetId);
                    return;
                }
            }
            case 23: {
                JSONObject data = (JSONObject) response;
                try {
                    WeatherLarge2R.bindWeatherData(context, appWidgetManager, appWidgetId, data, bundle);
                    return;
                } catch (Exception e) {
                    Log.e("WeatherWidgetProvider", "Error processing weather data", e);
                    WeatherLarge2R.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                    return;
                }
            }
            case 25: {
                Context widgetContext = this.context;
                AppWidgetManager widgetManager = this.appWidgetManager;
                int widgetId = this.appWidgetId;
                Bundle widgetOptions = this.options;
                String body = (String) response;
                try {
                    // Parses the same structure as code 22, including the six-day minimum. Only
                    // the target widget class differs.
                    JSONObject root = new JSONObject(body);
                    JSONObject location = root.getJSONObject("location");
                    JSONObject current = root.getJSONObject("current");
                    JSONArray forecastDays = root.getJSONObject("forecast").getJSONArray("forecastday");
                    String locationName = location.getString("name");
                    String condition = current.getJSONObject("condition").getString("text");
                    int isDay = current.getInt("is_day");
                    boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(widgetContext).getBoolean("show_temp_fahrenheit", false);
                    double tempCelsius = current.getDouble("temp_c");
                    int currentTemp = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(tempCelsius, 9.0d, 5.0d, 32.0d) : tempCelsius);
                    if (useFahrenheit) {
                        Log.d("WeatherLargeTikdi", "Current Temp (Fahrenheit): " + currentTemp);
                    } else {
                        Log.d("WeatherLargeTikdi", "Current Temp (Celsius): " + currentTemp);
                    }
                    String currentTempText = currentTemp + "°";
                    JSONObject today = forecastDays.getJSONObject(0);
                    double todayMinCelsius = today.getJSONObject("day").getDouble("mintemp_c");
                    double todayMaxCelsius = today.getJSONObject("day").getDouble("maxtemp_c");
                    String todayCondition = today.getJSONObject("day").getJSONObject("condition").getString("text");
                    int todayMin = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(todayMinCelsius, 9.0d, 5.0d, 32.0d) : todayMinCelsius);
                    int todayMax = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(todayMaxCelsius, 9.0d, 5.0d, 32.0d) : todayMaxCelsius);
                    if (useFahrenheit) {
                        Log.d("WeatherLargeTikdi", "Today Min Temp (Fahrenheit): " + todayMin + ", Max Temp: " + todayMax);
                    } else {
                        Log.d("WeatherLargeTikdi", "Today Min Temp (Celsius): " + todayMin + ", Max Temp: " + todayMax);
                    }
                    JSONObject tomorrow = forecastDays.getJSONObject(1);
                    double tomorrowMinCelsius = tomorrow.getJSONObject("day").getDouble("mintemp_c");
                    double tomorrowMaxCelsius = tomorrow.getJSONObject("day").getDouble("maxtemp_c");
                    String tomorrowCondition = tomorrow.getJSONObject("day").getJSONObject("condition").getString("text");
                    int tomorrowMin = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(tomorrowMinCelsius, 9.0d, 5.0d, 32.0d) : tomorrowMinCelsius);
                    int tomorrowMax = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(tomorrowMaxCelsius, 9.0d, 5.0d, 32.0d) : tomorrowMaxCelsius);
                    if (useFahrenheit) {
                        Log.d("WeatherLargeTikdi", "Tomorrow Min Temp (Fahrenheit): " + tomorrowMin + ", Max Temp: " + tomorrowMax);
                    } else {
                        Log.d("WeatherLargeTikdi", "Tomorrow Min Temp (Celsius): " + tomorrowMin + ", Max Temp: " + tomorrowMax);
                    }
                    JSONObject dayAfter = forecastDays.getJSONObject(2);
                    double dayAfterMinCelsius = dayAfter.getJSONObject("day").getDouble("mintemp_c");
                    double dayAfterMaxCelsius = dayAfter.getJSONObject("day").getDouble("maxtemp_c");
                    String dayAfterCondition = dayAfter.getJSONObject("day").getJSONObject("condition").getString("text");
                    int dayAfterMin = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(dayAfterMinCelsius, 9.0d, 5.0d, 32.0d) : dayAfterMinCelsius);
                    int dayAfterMax = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(dayAfterMaxCelsius, 9.0d, 5.0d, 32.0d) : dayAfterMaxCelsius);
                    if (useFahrenheit) {
                        Log.d("WeatherLargeTikdi", "Day After Tomorrow Min Temp (Fahrenheit): " + dayAfterMin + ", Max Temp: " + dayAfterMax);
                    } else {
                        Log.d("WeatherLargeTikdi", "Day After Tomorrow Min Temp (Celsius): " + dayAfterMin + ", Max Temp: " + dayAfterMax);
                    }
                    // Days 3 to 5 fill the last three columns, converted and rounded the same way.
                    int[] laterMinMax = new int[6];
                    String[] laterConditions = new String[3];
                    readLaterDays(forecastDays, useFahrenheit, laterMinMax, laterConditions);
                    Log.d("WeatherLargeTikdi", "Location: " + locationName);
                    Log.d("WeatherLargeTikdi", "Current Condition: " + condition);
                    WeatherLargeWidget2.updateWidgetViews(widgetContext, widgetManager, widgetId, locationName, currentTempText, condition, todayMin, todayMax, tomorrowMin, tomorrowMax, dayAfterMin, dayAfterMax, laterMinMax[0], laterMinMax[1], laterMinMax[2], laterMinMax[3], laterMinMax[4], laterMinMax[5], todayCondition, tomorrowCondition, dayAfterCondition, laterConditions[0], laterConditions[1], laterConditions[2], isDay, widgetOptions);
                    return;
                } catch (JSONException e) {
                    Log.e("WeatherLargeTikdi", "Error parsing JSON", e);
                    WeatherLargeWidget2.showFallbackWidget(widgetContext, widgetManager, widgetId, widgetOptions);
                    return;
                }
            }
            // Code 27 has its own helper that duplicates the default branch's parsing but renders
            // into WeatherRoundedCenter instead of WeatherRoundedCenterR.
            case 27:
                handleRoundedCenterResponse(response);
                return;
            // Every code not listed above, including any odd error code and anything above 27, is
            // treated as a String response for WeatherRoundedCenterR.
            default: {
                Context widgetContext = this.context;
                AppWidgetManager widgetManager = this.appWidgetManager;
                int widgetId = this.appWidgetId;
                Bundle widgetOptions = this.options;
                String body = (String) response;
                try {
                    JSONObject root = new JSONObject(body);
                    JSONObject location = root.getJSONObject("location");
                    JSONObject current = root.getJSONObject("current");
                    String locationName = location.getString("name");
                    int isDay = current.getInt("is_day");
                    String condition = current.getJSONObject("condition").getString("text");
                    boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(widgetContext).getBoolean("show_temp_fahrenheit", false);
                    double tempCelsius = current.getDouble("temp_c");
                    double temperature = useFahrenheit ? WidgetIntents.scaleAndOffset(tempCelsius, 9.0d, 5.0d, 32.0d) : tempCelsius;
                    WeatherRoundedCenterR.updateWidget(widgetContext, widgetManager, widgetId, locationName, ((int) Math.round(temperature)) + "°", condition, isDay, widgetOptions);
                    return;
                } catch (JSONException e) {
                    Log.e("WeatherRoundedCenterTikdi", "Error parsing JSON", e);
                    WeatherRoundedCenterR.showErrorState(widgetContext, widgetManager, widgetId, widgetOptions);
                    return;
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppWidgetManager appWidgetManager = this.appWidgetManager;
        Context context = this.context;
        Bundle bundle = this.options;
        int appWidgetId = this.appWidgetId;
        switch (callbackType) {
            case 3:
                Log.e("Weather3dayForecast", "Volley error for widget " + appWidgetId + ": " + error.toString());
                LocationAndWeatherWidget.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 5:
                Log.e("Weather3dayForecast", "Volley error for widget " + appWidgetId + ": " + error.toString());
                LocationAndWeatherWidgetR.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 7:
                // The log uses getMessage() and passes the error itself, so the stack trace is
                // logged too. The toString()-based branches log only a single line.
                Log.e("LocationWeatherCenterTikdi", "Error fetching weather data " + error.getMessage(), error);
                LocationWeatherCenter.updateLayoutSizes(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 9:
                Log.e("LocationWeatherCenterTikdi", "Error fetching weather data " + error.getMessage(), error);
                LocationWeatherCenterR.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 11:
                Log.e("MoonPhaseIconWidget", "Volley error: " + error.toString());
                MoonPhaseIconWidget.applyDefaultLayout(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 13:
                Log.e("MoonPhaseIconWidget", "Volley error: " + error.toString());
                MoonPhaseIconWidgetR.updateWidgetFallback(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 15:
                Log.e("SunTimesProvider", "Volley error: " + error.toString());
                SunTimesProvider.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 17:
                Log.e("SunTimesProvider", "Volley error: " + error.toString());
                SunTimesProvider2R.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 19:
                Log.e("SunTimesProvider", "Volley error: " + error.toString());
                SunTimesProviderR.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 21:
                Log.e("SunTimesProvider", "Volley error: " + error.toString());
                SunsetAndSunrise.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 24:
                Log.e("WeatherWidgetProvider", "Volley error: " + error.toString());
                WeatherLarge2R.showErrorState(context, appWidgetManager, appWidgetId, bundle);
                return;
            case 26:
                Log.e("WeatherLargeTikdi", "Error fetching weather data: " + error.getMessage(), error);
                WeatherLargeWidget2.showFallbackWidget(context, appWidgetManager, appWidgetId, bundle);
                return;
            // Any code without an explicit case, including 22 and 27 and every success code, falls
            // here and resizes WeatherRoundedCenter, whatever widget the id belongs to.
            default:
                Log.e("WeatherRoundedCenterTikdi", "Error fetching weather data " + error.getMessage(), error);
                WeatherRoundedCenter.resizeWidget(context, appWidgetManager, appWidgetId, bundle);
                return;
        }
    }

    /**
     * The String parameter is never stored. It only makes this signature distinct from the other
     * constructors.
     */
    public WeatherWidgetCallback(int appWidgetId, Context context, AppWidgetManager appWidgetManager, Bundle bundle, String ignored, int callbackType) {
        this.callbackType = callbackType;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.options = bundle;
    }

    /**
     * Same fields as the constructor above. Only the parameter order differs, and the String again
     * goes unused.
     */
    public WeatherWidgetCallback(int appWidgetId, Context context, AppWidgetManager appWidgetManager, String ignored, Bundle bundle, int callbackType) {
        this.callbackType = callbackType;
        this.appWidgetId = appWidgetId;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.options = bundle;
    }

    /**
     * Always builds a success callback for WeatherLarge2R (code 23). Its failures then go to the
     * default error branch.
     */
    public WeatherWidgetCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle bundle, String ignored) {
        this.callbackType = 23;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = bundle;
    }

    /**
     * Always builds an error callback for WeatherLarge2R (code 24). A success routed through it
     * ends up in the String-based default branch of onResponse.
     */
    public WeatherWidgetCallback(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String ignored, Bundle bundle) {
        this.callbackType = 24;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = bundle;
    }

    /** Reads forecast days 3 to 5 into min/max pairs and conditions, converted and rounded as days 0 to 2. */
    private static void readLaterDays(JSONArray forecastDays, boolean useFahrenheit, int[] minMax, String[] conditions) throws JSONException {
        for (int i = 0; i < 3; i++) {
            JSONObject laterDay = forecastDays.getJSONObject(3 + i).getJSONObject("day");
            minMax[2 * i] = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(laterDay.getDouble("mintemp_c"), 9.0d, 5.0d, 32.0d) : laterDay.getDouble("mintemp_c"));
            minMax[2 * i + 1] = (int) Math.round(useFahrenheit ? WidgetIntents.scaleAndOffset(laterDay.getDouble("maxtemp_c"), 9.0d, 5.0d, 32.0d) : laterDay.getDouble("maxtemp_c"));
            conditions[i] = laterDay.getJSONObject("condition").getString("text");
        }
    }
}
