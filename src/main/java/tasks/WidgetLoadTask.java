package tasks;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import miretro.WeatherLargeWidget;

/**
 * Failure callback of WeatherLargeWidget's forecast request: logs the error and draws the
 * widget's fallback views for that id.
 */
public final class WidgetLoadTask implements Response.ErrorListener {
    public final Context context;
    public final AppWidgetManager appWidgetManager;
    public final int appWidgetId;
    public final Bundle options;

    public WidgetLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle options) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.appWidgetId = appWidgetId;
        this.options = options;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Passing the throwable also logs its stack trace; a null getMessage prints as "null".
        Log.e("WeatherLargeTikdi", "Error fetching weather data: " + error.getMessage(), error);
        // Runs on Volley's delivery thread, the main thread by default, and redraws only the
        // widget id this listener was built with.
        WeatherLargeWidget.showFallbackViews(context, appWidgetManager, appWidgetId);
    }
}
