package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.weather.HumidityWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidget;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenter;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidget;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider;
import com.renroza.nothing.widgetspro.componants.weather.SunsetAndSunrise;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenter;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquare;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProvider;

import miretro.WeatherLargeWidget;

/**
 * Refreshes one weather widget after the location has been set, chosen by mode: 0 moon phase, 1
 * location weather center, 2 humidity, 3 wind speed, 4 sun times, 5 sunset and sunrise, 6 location
 * and weather, 7 square, 8 rounded center, and any other value the large widget.
 */
public final class WeatherWidgetUpdater implements Runnable {
    public final int mode;
    public final WeatherConfigActivity activity;
    public final AppWidgetManager appWidgetManager;

    public WeatherWidgetUpdater(WeatherConfigActivity weatherConfigActivity, AppWidgetManager appWidgetManager, int mode) {
        this.mode = mode;
        this.activity = weatherConfigActivity;
        this.appWidgetManager = appWidgetManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WeatherConfigActivity weatherConfigActivity = this.activity;
        AppWidgetManager appWidgetManager = this.appWidgetManager;
        switch (this.mode) {
            case 0:
                int i = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    // Reads the widget's current options so the provider can draw for its current
                    // size.
                    Bundle moonPhaseOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    // First updates the widget directly, then broadcasts LOCATION_UPDATED so the
                    // provider can refresh it again itself.
                    MoonPhaseIconWidget.fetchMoonPhase(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, moonPhaseOptions);
                    Intent moonPhaseIntent = new Intent(weatherConfigActivity, MoonPhaseIconWidget.class);
                    moonPhaseIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    // Only this widget id is sent, so other instances of the same provider are
                    // left alone.
                    moonPhaseIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(moonPhaseIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to moon phase widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for moon phase widget", e);
                }
                break;
            case 1:
                int i2 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle centerOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    LocationWeatherCenter.fetchWeather(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, centerOptions);
                    Intent centerIntent = new Intent(weatherConfigActivity, LocationWeatherCenter.class);
                    centerIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    centerIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(centerIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to location weather center widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e2) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for location weather center widget", e2);
                }
                break;
            case 2:
                int i3 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle humidityOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    HumidityWidget.updateWidget(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, humidityOptions);
                    Intent humidityIntent = new Intent(weatherConfigActivity, HumidityWidget.class);
                    // This action string differs from the one used in modes 0, 1 and 6 to 9. A
                    // provider only reacts if it checks for this exact string.
                    humidityIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    humidityIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(humidityIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to humidity widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e3) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for humidity widget", e3);
                }
                break;
            case 3:
                int i4 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle windSpeedOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    WindSpeedProvider.loadWeather(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, windSpeedOptions);
                    Intent windSpeedIntent = new Intent(weatherConfigActivity, WindSpeedProvider.class);
                    // Uses the same alternate action string as mode 2; it must match what
                    // WindSpeedProvider checks for.
                    windSpeedIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    windSpeedIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(windSpeedIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to wind speed widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e4) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for wind speed widget", e4);
                }
                break;
            case 4:
                int i5 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle sunTimesOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    SunTimesProvider.loadWeather(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, sunTimesOptions);
                    Intent sunTimesIntent = new Intent(weatherConfigActivity, SunTimesProvider.class);
                    // Uses the alternate action string, like modes 2 and 3.
                    sunTimesIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    sunTimesIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(sunTimesIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e5) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e5);
                }
                break;
            case 5:
                int i6 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle sunsetOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    SunsetAndSunrise.fetchWeather(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, sunsetOptions);
                    Intent sunsetIntent = new Intent(weatherConfigActivity, SunsetAndSunrise.class);
                    // Also uses the alternate action string. The log lines are the same as in mode
                    // 4, so the log alone does not tell the two apart.
                    sunsetIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    sunsetIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(sunsetIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e6) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e6);
                }
                break;
            case 6:
                int i7 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle locationWeatherOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    LocationAndWeatherWidget.updateWidget(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, locationWeatherOptions);
                    Intent locationWeatherIntent = new Intent(weatherConfigActivity, LocationAndWeatherWidget.class);
                    locationWeatherIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    locationWeatherIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(locationWeatherIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to location and weather widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e7) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for location and weather widget", e7);
                }
                break;
            case 7:
                int i8 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle squareOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    WeatherSquare.updateWidget(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, squareOptions);
                    Intent squareIntent = new Intent(weatherConfigActivity, WeatherSquare.class);
                    squareIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    squareIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(squareIntent);
                    // The log text is the same as in mode 6 even though this updates
                    // WeatherSquare.
                    Log.d("WeatherConfigActivity", "Sent delayed update to location and weather widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e8) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for location and weather widget", e8);
                }
                break;
            case 8:
                int i9 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle roundedCenterOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    WeatherRoundedCenter.fetchWeatherData(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, roundedCenterOptions);
                    Intent roundedCenterIntent = new Intent(weatherConfigActivity, WeatherRoundedCenter.class);
                    roundedCenterIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    roundedCenterIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(roundedCenterIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to weather rounded center widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e9) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for weather rounded center widget", e9);
                }
                break;
            default:
                int i10 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle largeOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    WeatherLargeWidget.fetchForecast(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, largeOptions);
                    Intent largeIntent = new Intent(weatherConfigActivity, WeatherLargeWidget.class);
                    largeIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    largeIntent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(largeIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to weather large widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e10) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for weather large widget", e10);
                }
                break;
        }
    }
}
