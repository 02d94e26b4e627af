package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import weatherapi.WeatherApiServer;

/** The text bitmaps find their fonts: robot_reg (font 7, WeatherLargeR) and poppins_medium (font 26, UVWidgetR). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWidgetHost.class)
public class TextBitmapFontsTest {

    @Test
    public void noFontFailsToLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestSupport.useKey(WeatherApiServer.KEY);
        WeatherTestSupport.unlock(app, WeatherLargeR.class);
        WeatherTestSupport.unlock(app, UVWidgetR.class);
        WidgetHost host = new WidgetHost(app);
        host.place(WeatherLargeR.class, new int[] {250, 180});
        host.place(UVWidgetR.class, new int[] {110, 110});
        WeatherTestSupport.settle();

        assertEquals(0, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Failed to load font")).count());
    }
}
