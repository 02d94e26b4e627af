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

    public WeatherWidgetUpdater(WeatherConfigActivity weatherConfigActivity, AppWidgetManager appWidgetManager, int i) {
        this.mode = i;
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
                    Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    // First updates the widget directly, then broadcasts LOCATION_UPDATED so the
                    // provider can refresh it again itself.
                    MoonPhaseIconWidget.fetchMoonPhase(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions);
                    Intent intent = new Intent(weatherConfigActivity, MoonPhaseIconWidget.class);
                    intent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    // Only this widget id is sent, so other instances of the same provider are
                    // left alone.
                    intent.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to moon phase widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for moon phase widget", e);
                }
                break;
            case 1:
                int i2 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle appWidgetOptions2 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    LocationWeatherCenter.fetchWeather(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions2);
                    Intent intent2 = new Intent(weatherConfigActivity, LocationWeatherCenter.class);
                    intent2.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent2.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent2);
                    Log.d("WeatherConfigActivity", "Sent delayed update to location weather center widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e2) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for location weather center widget", e2);
                }
                break;
            case 2:
                int i3 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle appWidgetOptions3 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    HumidityWidget.updateWidget(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions3);
                    Intent intent3 = new Intent(weatherConfigActivity, HumidityWidget.class);
                    // This action string differs from the one used in modes 0, 1 and 6 to 9. A
                    // provider only reacts if it checks for this exact string.
                    intent3.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent3.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent3);
                    Log.d("WeatherConfigActivity", "Sent delayed update to humidity widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e3) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for humidity widget", e3);
                }
                break;
            case 3:
                int i4 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle appWidgetOptions4 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    WindSpeedProvider.loadWeather(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions4);
                    Intent intent4 = new Intent(weatherConfigActivity, WindSpeedProvider.class);
                    // Uses the same alternate action string as mode 2; it must match what
                    // WindSpeedProvider checks for.
                    intent4.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent4.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent4);
                    Log.d("WeatherConfigActivity", "Sent delayed update to wind speed widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e4) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for wind speed widget", e4);
                }
                break;
            case 4:
                int i5 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle appWidgetOptions5 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    SunTimesProvider.loadWeather(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions5);
                    Intent intent5 = new Intent(weatherConfigActivity, SunTimesProvider.class);
                    // Uses the alternate action string, like modes 2 and 3.
                    intent5.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent5.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent5);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e5) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e5);
                }
                break;
            case 5:
                int i6 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle appWidgetOptions6 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    SunsetAndSunrise.fetchWeather(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions6);
                    Intent intent6 = new Intent(weatherConfigActivity, SunsetAndSunrise.class);
                    // Also uses the alternate action string. The log lines are the same as in mode
                    // 4, so the log alone does not tell the two apart.
                    intent6.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    intent6.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent6);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e6) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e6);
                }
                break;
            case 6:
                int i7 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle appWidgetOptions7 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    LocationAndWeatherWidget.updateWidget(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions7);
                    Intent intent7 = new Intent(weatherConfigActivity, LocationAndWeatherWidget.class);
                    intent7.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent7.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent7);
                    Log.d("WeatherConfigActivity", "Sent delayed update to location and weather widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e7) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for location and weather widget", e7);
                }
                break;
            case 7:
                int i8 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle appWidgetOptions8 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    WeatherSquare.updateWidget(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions8);
                    Intent intent8 = new Intent(weatherConfigActivity, WeatherSquare.class);
                    intent8.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent8.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent8);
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
                    Bundle appWidgetOptions9 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    WeatherRoundedCenter.fetchWeatherData(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions9);
                    Intent intent9 = new Intent(weatherConfigActivity, WeatherRoundedCenter.class);
                    intent9.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent9.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent9);
                    Log.d("WeatherConfigActivity", "Sent delayed update to weather rounded center widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e9) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for weather rounded center widget", e9);
                }
                break;
            default:
                int i10 = WeatherConfigActivity.UNSET_TYPE;
                weatherConfigActivity.getClass();
                try {
                    Bundle appWidgetOptions10 = appWidgetManager.getAppWidgetOptions(weatherConfigActivity.appWidgetId);
                    WeatherLargeWidget.fetchForecast(weatherConfigActivity, appWidgetManager, weatherConfigActivity.appWidgetId, appWidgetOptions10);
                    Intent intent10 = new Intent(weatherConfigActivity, WeatherLargeWidget.class);
                    intent10.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    intent10.putExtra("appWidgetIds", new int[]{weatherConfigActivity.appWidgetId});
                    weatherConfigActivity.sendBroadcast(intent10);
                    Log.d("WeatherConfigActivity", "Sent delayed update to weather large widget " + weatherConfigActivity.appWidgetId);
                } catch (Exception e10) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for weather large widget", e10);
                }
                break;
        }
    }
}
