package com.renroza.nothing.widgetspro.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.calender.CalendarWidgetProvider;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start's size= and night options (README, Start). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = ShadowWidgetHost.class)
public class LauncherStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sizeDrawsTheWidgetAtThatSize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FactsWidget", true).commit();
        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        View root = host.view(host.place(FactsWidget.class, new int[] {300, 300}));
        Launcher.save(root, "target/screenshots/FactsWidget-300.png");

        assertEquals(900, BitmapFactory.decodeFile("target/screenshots/FactsWidget-300.png").getWidth());
        assertEquals(900, root.getHeight());
        View fact = root.findViewById(R.id.widget_content_text);
        assertTrue(fact.getVisibility() == View.VISIBLE && fact.getHeight() > 0 && fact.getBottom() <= root.getHeight());
    }

    @Test
    public void nightPlacesTheWidgetInDarkTheme() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalendarWidgetProvider", true).commit();
        System.setProperty("host.args", "componants.calender.CalendarWidgetProvider\u0001night\u0001png=target/screenshots/Calendar-night.png");
        new Launcher().launch();

        Launcher.WidgetHost host = new Launcher.WidgetHost(app);
        View root = host.view(host.place(CalendarWidgetProvider.class));
        // Sunday's letter, or Monday's on a Sunday (today's letter takes the highlight colour)
        boolean sunday = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY;
        TextView letter = root.findViewById(sunday ? R.id.day_mon : R.id.day_sun);
        assertEquals(app.getColor(R.color.calendar_text_color_dark), letter.getCurrentTextColor());
    }
}
