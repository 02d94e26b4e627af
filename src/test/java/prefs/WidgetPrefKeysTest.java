package prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.renroza.nothing.widgetspro.activities.WidgetPrefs;
import com.renroza.nothing.widgetspro.componants.small_system.DNDWidget;

import graphics.PaintFactory;
import helpers.PrefsHelper;
import intents.WidgetIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Per-widget preference keys that one class writes and another reads must be the same string. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPrefKeysTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The photo widgets' rotation (e.g. PhotoCustom2.java:885-886, PhotoCustom4.java:1630-1634, 1750). */
    @Test
    public void imageIndexWrittenByPaintFactoryIsReadByPrefsAccessAndWidgetPrefs() {
        SharedPreferences prefs = app.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE);

        // Arguments run prefix, id, editor, value: 3 is stored under "current_image_index_12".
        PaintFactory.putInt("current_image_index_", 12, prefs.edit(), 3);

        assertEquals(3, prefs.getInt("current_image_index_12", -1));
        // getIntPlus returns the stored value plus the step: 3 + 1 = 4.
        assertEquals(4, PrefsAccess.getIntPlus("current_image_index_", 12, prefs, 0, 1));
        // WidgetPrefs.getInt reads the same key unchanged: 3.
        assertEquals(3, WidgetPrefs.getInt("current_image_index_", 12, prefs, 0));
        // another widget has no index yet: the default plus the step
        assertEquals(1, PrefsAccess.getIntPlus("current_image_index_", 13, prefs, 0, 1));
    }

    /** PhotoCustom.java:205 reads PhotoCustom.class.getName() + "_background_" + appWidgetId inline. */
    @Test
    public void backgroundKeyOfWidgetPrefsIsTheKeyThePhotoWidgetsBuildInline() {
        // The key is the class's full name, then the suffix, then the id. The StringBuilder passed
        // in starts empty.
        String key = WidgetPrefs.buildKey(DNDWidget.class, new StringBuilder(), "_background_", 7);

        assertEquals("com.renroza.nothing.widgetspro.componants.small_system.DNDWidget_background_7", key);
    }

    /**
     * The name screens write "nametext_" + id into "NameWidgetPrefs" (app/ripple/IndexedClickListener.java:196,220);
     * NameWidget.java:43 and PersonalizeNameActivity.java:53 read it back through PrefsHelper.
     */
    @Test
    public void nameWrittenByTheNameScreenIsReadByNameWidgetAndItsScreen() {
        SharedPreferences prefs = app.getSharedPreferences("NameWidgetPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("nametext_" + 5, "Ada").commit();

        assertEquals("Ada", PrefsHelper.getStringForId("nametext_", 5, prefs, "Your Name"));
        // The prefix passed as a StringBuilder must build the same key as the String form.
        assertEquals("Ada", PrefsHelper.getPrefString(new StringBuilder("nametext_"), 5, prefs, "Your Name"));
        // Id 6 has no entry, so the given default comes back.
        assertEquals("Your Name", PrefsHelper.getStringForId("nametext_", 6, prefs, "Your Name"));
    }

    /**
     * CustomQuotesConfigActivityR.java:157,160 writes the quotes; CustomQuotesWidgetR.java:270-271 reads
     * "customquoteswidget_quote_" + appWidgetId + "_" + currentIndex (and the same for the author).
     */
    @Test
    public void quoteKeysOfWidgetIntentsAreTheKeysCustomQuotesWidgetRReads() {
        // The parts join as prefix + id + separator + index: "customquoteswidget_quote_" + 12 +
        // "_" + 3.
        assertEquals("customquoteswidget_quote_12_3",
                WidgetIntents.buildKey("customquoteswidget_quote_", "_", 12, 3));
        assertEquals("customquoteswidget_author_12_3",
                WidgetIntents.buildKey("customquoteswidget_author_", "_", 12, 3));
    }
}
