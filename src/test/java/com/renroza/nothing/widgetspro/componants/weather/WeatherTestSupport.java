package com.renroza.nothing.widgetspro.componants.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.host.Launcher;

import weatherapi.WeatherApiServer;

/** What the weather widget tests share: the API stand-in, a saved place, unlocking, and reading drawn text. */
final class WeatherTestSupport {
    private WeatherTestSupport() {
    }

    static WeatherApiServer server() throws Exception {
        // Each helper goes through this call to reach the server.
        return WeatherApiServer.start();
    }

    /** The key setting: the stand-in's own, or another one it refuses. */
    static void useKey(String key) throws Exception {
        // The server is started before the key is set. The property then holds for the rest of the
        // JVM, across test classes, until changed.
        server();
        System.setProperty("weather.api.key", key);
    }

    /** Runs the app's main-thread work until the stand-in has answered every request. */
    static void settle() throws Exception {
        // Main-looper idling is the step the server repeats while it still has requests to answer.
        server().settle(() -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** The test's own call: what a purchase would have set. */
    static void unlock(Application app, Class<?> widget) {
        // The flag key is the class's simple name, so classes with the same simple name share one
        // flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget.getSimpleName(), true).commit();
    }

    /** The unit choice of the app's settings. */
    static void useFahrenheit(Application app) {
        // Written to the default preferences, like the unlock flags.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_temp_fahrenheit", true).commit();
    }

    /** What the config screen saves for a widget. */
    static void saveLocation(Application app, int appWidgetId, String location) {
        // Mode 0 is MODE_PRIVATE. The key is "location" plus the id, for example location7 for id
        // 7.
        app.getSharedPreferences("WeatherWidgetPrefs", 0).edit().putString("location" + appWidgetId, location).commit();
    }

    /** The launcher's size for the widget, then the widget's own refresh broadcast. */
    static void resizeAndRefresh(Application app, int appWidgetId, int sizeDp, BroadcastReceiver receiver, String action) {
        Bundle options = new Bundle();
        // Width and height are both set to sizeDp, so the widget sees a square.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, sizeDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, sizeDp);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(appWidgetId, options);
        // The intent names the receiver class but no widget ids. The widget decides which
        // instances to refresh.
        receiver.onReceive(app, new Intent(action).setClass(app, receiver.getClass()));
    }

    /** What the config screen broadcasts after saving a place for these widgets. */
    static void locationUpdated(Application app, int appWidgetId, int sizeDp, BroadcastReceiver receiver, String action) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, sizeDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, sizeDp);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(appWidgetId, options);
        // Unlike resizeAndRefresh, the ids are attached, so only this widget is updated.
        receiver.onReceive(app, new Intent(action).setClass(app, receiver.getClass())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId}));
    }

    /** True when the image view shows the text TextBitmapCreator draws for these arguments. */
    static boolean showsText(View root, int viewId, String text, float size, int font, int color) {
        ImageView view = root.findViewById(viewId);
        // Throws ClassCastException if the view holds anything but a BitmapDrawable, for example a
        // vector or a missing image.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // sameAs compares size and every pixel. Text, size, font and colour must all match what
        // the widget used.
        return shown.sameAs(TextBitmapCreator.createTextBitmap(view.getContext(), text, size, font, color, false));
    }

    /** Places the widget unlocked at sizeDp, saves the place for its id and lets it fetch (its own update). */
    static View placeFetched(Application app, Class<? extends BroadcastReceiver> widget, int[] sizeDp, String place) throws Exception {
        unlock(app, widget);
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        // sizeDp is width, then height, in dp.
        int id = host.place(widget, sizeDp);
        settle();
        saveLocation(app, id, place);
        // The explicit class and the id list make this exactly the update the launcher would send
        // to this widget.
        widget.getDeclaredConstructor().newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app, widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        settle();
        return host.view(id);
    }
}
