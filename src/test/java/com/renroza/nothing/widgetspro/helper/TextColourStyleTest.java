package com.renroza.nothing.widgetspro.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Colour style 2 of TextBitmapCreator and TextBitmapCreatorB (AlarmClock's "NO ALARM", WeatherBigL3's
 * temperature, ...) draws in its declared colour, in light mode and at night, Material You or not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextColourStyleTest {

    /** The colour of the most opaque pixel the text left. */
    private static int ink(Bitmap bitmap) {
        // Starting at 0, which is fully transparent, any pixel with some alpha replaces it. A
        // blank bitmap yields opaque black.
        int best = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Strictly greater keeps the first pixel found at the highest alpha.
                if (Color.alpha(bitmap.getPixel(x, y)) > Color.alpha(best)) {
                    best = bitmap.getPixel(x, y);
                }
            }
        }
        // Forcing full alpha compares only the colour, e.g. 0x80FF0000 becomes 0xFFFF0000.
        return best | 0xFF000000;
    }

    @Test
    public void styleTwoDrawsItsDeclaredColour() {
        Application app = RuntimeEnvironment.getApplication();
        for (String mode : new String[] {"notnight", "night"}) {
            // The "+" adds night or notnight to the current qualifiers instead of replacing them.
            RuntimeEnvironment.setQualifiers("+" + mode);
            for (boolean you : new boolean[] {false, true}) {
                // Written before drawing, so both creators see this Material You setting.
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("material_you", you).commit();
                int declared = app.getColor(mode.equals("night") ? (you ? R.color.red_dark_you : R.color.red_dark)
                        : (you ? R.color.red_light_you : R.color.red_light));
                // The 2 is the colour style under test.
                assertEquals(mode + " " + you, declared, ink(TextBitmapCreator.createTextBitmap(app, "NO ALARM", 40, 4, 2, false)));
                assertEquals(mode + " " + you, declared, ink(TextBitmapCreatorB.createTextBitmap(app, "NO ALARM", 40, 4, 2, false)));
            }
        }
        // A colour that fails to load shows up only in the log, so none of the four runs may have
        // logged one.
        assertEquals(0, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Failed to load color")).count());
    }
}
