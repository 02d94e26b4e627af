package com.renroza.nothing.widgetspro.componants.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.renroza.nothing.widgetspro.helper.TextBitmapCreator;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorB;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorCalc;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorDot;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorM;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorMultiWordLine;
import com.renroza.nothing.widgetspro.helper.TextBitmapCreatorT;
import com.renroza.nothing.widgetspro.helper.TextCircleBitmapCreator;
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

/** The text bitmaps find their fonts: robot_reg (font 7, WeatherLargeR), poppins_medium (font 26, UVWidgetR) and every table entry. */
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
        // Both are placed so that their own drawing goes through robot_reg and poppins_medium.
        host.place(WeatherLargeR.class, new int[] {250, 180});
        host.place(UVWidgetR.class, new int[] {110, 110});
        WeatherTestSupport.settle();

        // ShadowLog keeps every message of the test, so this counts font failures from both
        // placements and their fetches.
        assertEquals(0, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Failed to load font")).count());
    }

    /** Every index of every helper's font table loads its asset (B, M, T and Calc throw on a missing one). */
    @Test
    public void everyTableFontLoads() {
        Application app = RuntimeEnvironment.getApplication();
        // Calc takes no font index, so it is called once outside the loop.
        TextBitmapCreatorCalc.createTextBitmap(app, "12", 20);
        // Indexes 0 to 30 inclusive: every slot of the font tables is tried with every helper.
        for (int font = 0; font <= 30; font++) {
            TextBitmapCreator.createTextBitmap(app, "12", 20, font, 50, false);
            TextBitmapCreatorB.createTextBitmap(app, "12", 20, font, 50, false);
            // M, Dot, MultiWordLine and the circle helper are given 0 where the first two are
            // given 50.
            TextBitmapCreatorM.createTextBitmap(app, "12", 20, font, 0, false);
            TextBitmapCreatorT.createTextBitmap(app, "12", 20, font, new int[] {0, 0}, false);
            TextBitmapCreatorDot.createTextBitmap(app, "12", 20, font, 0, false);
            TextBitmapCreatorMultiWordLine.createTextBitmap(app, "12", 20, font, 0, false);
            TextCircleBitmapCreator.createTextBitmap(app, "12", 20, font, 0, false);
        }

        // B, M, T and Calc throw instead of logging. A missing font there fails the test before
        // this count is reached.
        assertEquals(0, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Failed to load font")).count());
    }
}
