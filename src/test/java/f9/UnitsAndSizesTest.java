package f9;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renroza.nothing.widgetspro.componants.personalization.PathHelper;

import graphics.PaintFactory;
import prefs.PrefsAccess;
import widgetids.WidgetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unit conversions and sizes the weather, photo and oval widgets compute. Expected feels-like values
 * are from the published tables: Environment Canada wind chill (T <= 10 degC, V > 4.8 km/h) and the
 * NWS heat index (Rothfusz), converted to Celsius.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitsAndSizesTest {

    @Test
    public void feelsLikeAtTenDegreesOrBelowWithWindIsTheWindChill() {
        // -10 degC, 30 km/h: wind chill -19.5
        assertEquals(-19.52, FeelsLikeCalculator.calculate(-10.0, 50, 30.0), 0.01);
        // the 10 degC edge is included: 10 degC, 5 km/h gives 9.76
        assertEquals(9.76, FeelsLikeCalculator.calculate(10.0, 80, 5.0), 0.01);
    }

    @Test
    public void feelsLikeFromTwentySevenDegreesIsTheHeatIndex() {
        // 35 degC = 95 degF at 50 % humidity: heat index 105.2 degF = 40.68 degC
        assertEquals(40.68, FeelsLikeCalculator.calculate(35.0, 50, 10.0), 0.01);
    }

    @Test
    public void feelsLikeOutsideBothRangesIsTheAirTemperature() {
        // 20 degC is above the wind chill's 10 degC limit and below the heat index's 27, so the
        // air temperature comes back exactly (delta 0).
        assertEquals(20.0, FeelsLikeCalculator.calculate(20.0, 50, 30.0), 0.0);
        // 4.8 km/h is not above the wind chill's lower wind limit
        assertEquals(10.0, FeelsLikeCalculator.calculate(10.0, 80, 4.8), 0.0);
    }

    /** AllinfoWidget.java:417 and WeatherOvalR.java:435 call it with (9, 5, 32) for degF. */
    @Test
    public void mulDivAddWithNineFifthsAndThirtyTwoConvertsCelsiusToFahrenheit() {
        // 100 * 9 / 5 + 32 = 212. At -40 both scales meet, and 37 * 9 / 5 + 32 = 98.6.
        assertEquals(212.0, PaintFactory.mulDivAdd(100.0, 9.0, 5.0, 32.0), 1e-9);
        assertEquals(-40.0, PaintFactory.mulDivAdd(-40.0, 9.0, 5.0, 32.0), 1e-9);
        assertEquals(98.6, PaintFactory.mulDivAdd(37.0, 9.0, 5.0, 32.0), 1e-9);
    }

    /** The photo widgets' rotation interval (PhotoCustom26.java:969): minutes in "intervalc_" + id, default 30. */
    @Test
    public void rotationIntervalStoredInMinutesIsReadInSecondsWithThirtyMinutesDefault() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);
        // The key is the prefix followed by the id: "intervalc_4" holds 5 minutes.
        prefs.edit().putInt("intervalc_" + 4, 5).commit();

        // 5 minutes * 60 = 300 seconds. Id 5 has no key, so the default applies: 30 * 60 = 1800.
        assertEquals(300, PathHelper.getScaledInt("intervalc_", 4, prefs, 30, 60));
        assertEquals(1800, PathHelper.getScaledInt("intervalc_", 5, prefs, 30, 60));
    }

    /** GpayOvalR.java:63 and DigitalClockOval2R.java:163 size the oval from the max-height option. */
    @Test
    public void widgetSizeIsTheMaxHeightOptionOrZeroWithoutIt() {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 180);

        // Only the max-height entry counts: 180 is returned although min width and min height are
        // present. An empty bundle gives 0.
        assertEquals(180, WidgetUtils.readWidgetSize(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        assertEquals(0, WidgetUtils.readWidgetSize(new Bundle(), AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
    }

    /** helper/TextBitmapCreatorM.java:65-66: base 14 at density 3.0, xxhdpi (1.1), 411 dp (0.95), portrait = 43.89 px. */
    @Test
    public void scaledTextSizeMultipliesTheBaseSizeByDensityAndAdjustments() {
        // 14 * 3.0 = 42, * 1.1 = 46.2, * 0.95 = 43.89, and the portrait factor 1.0 leaves it
        // unchanged.
        assertEquals(43.89f, PrefsAccess.calculateScaledTextSize(14f, 3.0f, 1.1f, 0.95f, 1.0f), 0.001f);
    }
}
