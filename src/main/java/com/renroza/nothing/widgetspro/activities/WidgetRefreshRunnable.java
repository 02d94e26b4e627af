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
 * Delayed second refresh of WeatherConfigActivity's widget (the twin of DelayedWidgetUpdateTask for
 * the R screen); kind is the one saveLocationAndUpdateWidget posts per widget class: 0 moon phase,
 * 1 location weather center, 2 humidity, 3 wind speed, 4 sun times, 5 sunset and sunrise,
 * 6 location and weather, 7 square, 8 rounded center, 9 large. Each case updates the provider
 * directly, then broadcasts LOCATION_UPDATED to it for activity.appWidgetId only.
 */
public final class WidgetRefreshRunnable implements Runnable {
    public final WeatherConfigActivity activity;
    public final AppWidgetManager appWidgetManager;
    public final int kind;

    public WidgetRefreshRunnable(WeatherConfigActivity activity, AppWidgetManager appWidgetManager, int kind) {
        this.activity = activity;
        this.appWidgetManager = appWidgetManager;
        this.kind = kind;
    }

    @Override
    public void run() {
        WeatherConfigActivity activity = this.activity;
        int appWidgetId = activity.appWidgetId;
        // Failures are logged only, so a failed refresh never crashes the config screen.
        try {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            Class<?> provider;
            String action = "com.renroza.nothing.widgetspro.LOCATION_UPDATED";
            switch (kind) {
                case 0:
                    MoonPhaseIconWidget.fetchMoonPhase(activity, appWidgetManager, appWidgetId, options);
                    provider = MoonPhaseIconWidget.class;
                    break;
                case 1:
                    LocationWeatherCenter.fetchWeather(activity, appWidgetManager, appWidgetId, options);
                    provider = LocationWeatherCenter.class;
                    break;
                case 2:
                    HumidityWidget.updateWidget(activity, appWidgetManager, appWidgetId, options);
                    provider = HumidityWidget.class;
                    action = "com.renroza.materialyou.widgetspro.LOCATION_UPDATED";
                    break;
                case 3:
                    WindSpeedProvider.loadWeather(activity, appWidgetManager, appWidgetId, options);
                    provider = WindSpeedProvider.class;
                    action = "com.renroza.materialyou.widgetspro.LOCATION_UPDATED";
                    break;
                case 4:
                    SunTimesProvider.loadWeather(activity, appWidgetManager, appWidgetId, options);
                    provider = SunTimesProvider.class;
                    action = "com.renroza.materialyou.widgetspro.LOCATION_UPDATED";
                    break;
                case 5:
                    SunsetAndSunrise.fetchWeather(activity, appWidgetManager, appWidgetId, options);
                    provider = SunsetAndSunrise.class;
                    action = "com.renroza.materialyou.widgetspro.LOCATION_UPDATED";
                    break;
                case 6:
                    LocationAndWeatherWidget.updateWidget(activity, appWidgetManager, appWidgetId, options);
                    provider = LocationAndWeatherWidget.class;
                    break;
                case 7:
                    WeatherSquare.updateWidget(activity, appWidgetManager, appWidgetId, options);
                    provider = WeatherSquare.class;
                    break;
                case 8:
                    WeatherRoundedCenter.fetchWeatherData(activity, appWidgetManager, appWidgetId, options);
                    provider = WeatherRoundedCenter.class;
                    break;
                default:
                    WeatherLargeWidget.fetchForecast(activity, appWidgetManager, appWidgetId, options);
                    provider = WeatherLargeWidget.class;
                    break;
            }
            Intent refreshIntent = new Intent(activity, provider);
            refreshIntent.setAction(action);
            refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            activity.sendBroadcast(refreshIntent);
            Log.d("WeatherConfigActivity", "Sent delayed update to " + provider.getSimpleName() + " " + appWidgetId);
        } catch (Exception e) {
            Log.e("WeatherConfigActivity", "Error in delayed update", e);
        }
    }
}
