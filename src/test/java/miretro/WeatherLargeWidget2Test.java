package miretro;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import weatherapi.WeatherApiServer;

/** The large forecast widget fed by WeatherWidgetCallback (code 25) at its launcher size (cells of 56 dp). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class WeatherLargeWidget2Test {

    private static boolean shows(View root, int viewId, String text, float size) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) root.findViewById(viewId)).getDrawable()).getBitmap();
        return shown.sameAs(TextBitmapCreator.createTextBitmap(root.getContext(), text, size, 7, 3, false));
    }

    @Test
    public void showsTemperaturePlaceAndCondition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherApiServer.start();
        System.setProperty("weather.api.key", WeatherApiServer.KEY);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("WeatherLargeWidget2", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(WeatherLargeWidget2.class, new int[] {250, 180});
        Runnable idle = () -> org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        WeatherApiServer.start().settle(idle);
        app.getSharedPreferences("WeatherWidgetPrefs", 0).edit().putString("location" + id, "New York").commit();
        new WeatherLargeWidget2().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        WeatherApiServer.start().settle(idle);
        View widget = host.view(id);

        // observations.csv: New York 8.6 °C, sunny
        assertTrue(shows(widget, R.id.currentTemp, "9°", 20));
        assertTrue(shows(widget, R.id.todayDate, "New York", 8));
        assertTrue(shows(widget, R.id.locationName, "Sunny", 8));
    }
}
