package com.renroza.nothing.widgetspro.helper;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * WeatherIntentHelper for the widgets that WeatherConfigActivity serves (WindSpeedProvider,
 * HumidityWidget, SunTimesProvider, WeatherSquare, ...): the same tap rules, but the config
 * screen is WeatherConfigActivity, whose "provider_class" switch and refresh code know these
 * providers, where WeatherConfigActivityR knows the rounded ones.
 */
public final class WeatherIntentHelp {

    private WeatherIntentHelp() {
    }

    public static String getDefaultWeatherLocation(Context context) {
        return WeatherIntentHelper.getDefaultWeatherLocation(context);
    }

    /**
     * Same tap rules as WeatherIntentHelper, but the config screen is WeatherConfigActivity
     * instead of the rounded default.
     */
    public static void setupWeatherIntent(Context context, RemoteViews views, int viewId,
                                          int appWidgetId, Class<?> widgetClass) {
        WeatherIntentHelper.setupWeatherIntent(context, views, viewId, appWidgetId, widgetClass,
                WeatherIntentHelper.CONFIG_ACTIVITY);
    }
}
