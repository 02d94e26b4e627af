package com.renroza.nothing.widgetspro.activities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.weather.HumidityWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationAndWeatherWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.LocationWeatherCenterR;
import com.renroza.nothing.widgetspro.componants.weather.MoonPhaseIconWidgetR;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProvider2R;
import com.renroza.nothing.widgetspro.componants.weather.SunTimesProviderR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherBigL3;
import com.renroza.nothing.widgetspro.componants.weather.WeatherLarge2R;
import com.renroza.nothing.widgetspro.componants.weather.WeatherRoundedCenterR;
import com.renroza.nothing.widgetspro.componants.weather.WeatherSquareR;
import com.renroza.nothing.widgetspro.componants.weather.WindSpeedProviderR;

import miretro.WeatherLargeWidget2;

/**
 * Updates one weather widget after a delay; kind picks the widget class. Each case calls that
 * provider's update method directly, then broadcasts LOCATION_UPDATED to it for
 * activity.appWidgetId.
 */
public final class DelayedWidgetUpdateTask implements Runnable {
    public final int kind;
    public final WeatherConfigActivityR activity;
    public final AppWidgetManager appWidgetManager;

    public DelayedWidgetUpdateTask(WeatherConfigActivityR activity, AppWidgetManager appWidgetManager, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void run() {
        WeatherConfigActivityR activity = this.activity;
        AppWidgetManager appWidgetManager = this.appWidgetManager;
        switch (kind) {
            case 0: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                // Each case catches any exception and only logs it, so a failed widget update
                // never crashes the config screen.
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    MoonPhaseIconWidgetR.updateWidget(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, MoonPhaseIconWidgetR.class);
                    refreshIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    // The extra holds only this widget's id, so other instances of the same
                    // provider are not refreshed.
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to moon phase widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for moon phase widget", e);
                }
                return;
            }
            case 1: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    WeatherRoundedCenterR.fetchWeather(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, WeatherRoundedCenterR.class);
                    refreshIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to weather rounded center widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for weather rounded center widget", e);
                }
                return;
            }
            case 2: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    ComponentName provider = WeatherConfigActivityR.fetchLargeWeather(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent().setComponent(provider);
                    refreshIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to weather large widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for weather large widget", e);
                }
                return;
            }
            case 3: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    LocationWeatherCenterR.fetchWeather(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, LocationWeatherCenterR.class);
                    refreshIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to location weather center widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for location weather center widget", e);
                }
                return;
            }
            case 4: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    HumidityWidgetR.fetchWeather(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, HumidityWidgetR.class);
                    // Cases 4 to 10 use the materialyou action prefix, while the others use the
                    // nothing prefix. The receiver only reacts if its filter lists the same
                    // string.
                    refreshIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to humidity widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for humidity widget", e);
                }
                return;
            }
            case 5: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    WindSpeedProviderR.loadWeather(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, WindSpeedProviderR.class);
                    refreshIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to wind speed widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for wind speed widget", e);
                }
                return;
            }
            case 6: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    SunTimesProviderR.loadWeather(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, SunTimesProviderR.class);
                    refreshIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e);
                }
                return;
            }
            case 7: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    // This provider is refreshed through loadInitialState instead of a load or
                    // fetch call.
                    SunTimesProvider2R.loadInitialState(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, SunTimesProvider2R.class);
                    refreshIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e);
                }
                return;
            }
            case 8: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    WeatherSquareR.updateWidget(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, WeatherSquareR.class);
                    refreshIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e);
                }
                return;
            }
            case 9: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    WeatherLarge2R.refreshWeather(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, WeatherLarge2R.class);
                    refreshIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e);
                }
                return;
            }
            case 10: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    WeatherBigL3.updateWidget(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, WeatherBigL3.class);
                    refreshIntent.setAction("com.renroza.materialyou.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to sun times widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for sun times widget", e);
                }
                return;
            }
            // Any kind above 10 refreshes the location and weather widget.
            default: {
                int defaultType = WeatherConfigActivityR.DEFAULT_WIDGET_TYPE;
                activity.getClass();
                try {
                    Bundle options = appWidgetManager.getAppWidgetOptions(activity.appWidgetId);
                    LocationAndWeatherWidgetR.fetchWeatherForWidget(activity, appWidgetManager, activity.appWidgetId, options);
                    Intent refreshIntent = new Intent(activity, LocationAndWeatherWidgetR.class);
                    refreshIntent.setAction("com.renroza.nothing.widgetspro.LOCATION_UPDATED");
                    refreshIntent.putExtra("appWidgetIds", new int[]{activity.appWidgetId});
                    activity.sendBroadcast(refreshIntent);
                    Log.d("WeatherConfigActivity", "Sent delayed update to location and weather widget " + activity.appWidgetId);
                } catch (Exception e) {
                    Log.e("WeatherConfigActivity", "Error in delayed update for location and weather widget", e);
                }
            }
        }
    }
}
