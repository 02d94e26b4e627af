package com.renroza.nothing.widgetspro.componants.creative;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import f9.FeelsLikeCalculator;
import weatherapi.WeatherApiServer;

/** The all-in-one widget fetches the forecast of its saved place; a refused key leaves "Tap To Retry". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class AllinfoWidgetTest {
    /**
     * 178 * 0.082f = 14.596 px, the text size the widget draws at in this setup.
     */
    private static final float TEXT = 178 * 0.082f;

    private View placeAt(String key, String place) throws Exception {
        WeatherApiServer server = WeatherApiServer.start();
        // The key is read from a system property, so it must be set before the widget first
        // fetches.
        System.setProperty("weather.api.key", key);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("AllinfoWidget", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(AllinfoWidget.class);
        // settle idles the main looper until the server's requests have been answered, so the
        // placement's own fetch finishes before the place is saved.
        server.settle(() -> shadowOf(Looper.getMainLooper()).idle());
        // The place is keyed by widget id, which is known only after placement.
        app.getSharedPreferences("WeatherWidgetPrefs", 0).edit().putString("location" + id, place).commit();
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 200);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 200);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // The update action is delivered by calling onReceive directly, which makes the widget
        // fetch for the saved place.
        new AllinfoWidget().onReceive(app, new Intent("com.renroza.darknothing.widgetspro.WIDGET_UPDATE").setClass(app, AllinfoWidget.class));
        server.settle(() -> shadowOf(Looper.getMainLooper()).idle());
        return host.view(id);
    }

    private static boolean shows(View root, int viewId, String text, int color) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) root.findViewById(viewId)).getDrawable()).getBitmap();
        // The size, 26 and colour must match the widget's own call, or sameAs fails on a pixel
        // difference.
        return shown.sameAs(TextBitmapCreator.createTextBitmap(root.getContext(), text, TEXT, 26, color, false));
    }

    @Test
    public void showsThePlaceAndItsWeather() throws Exception {
        View widget = placeAt(WeatherApiServer.KEY, "Sydney, New South Wales, Australia");

        // observations.csv: Sydney 24.1 °C, humidity 60, wind 17.6 km/h, sunny
        long feelsLike = Math.round(FeelsLikeCalculator.calculate(24.1, 60, 17.6));
        // Only the first comma-separated part of the saved place is shown.
        assertTrue(shows(widget, R.id.city_name, "Sydney", 3));
        assertTrue(shows(widget, R.id.weather, "Sunny, Feels like " + feelsLike + "°", 4));
    }

    @Test
    public void aRefusedKeyAsksForARetry() throws Exception {
        // With a refused key, the fetch ends in the retry text rather than weather.
        View widget = placeAt("not-the-key", "Sydney");

        assertTrue(shows(widget, R.id.weather, "Tap To Retry", 4));
    }
}
