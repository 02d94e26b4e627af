package com.renroza.nothing.widgetspro.componants.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Yesterday, today and tomorrow: drawn once the size is known, after a date change reaches the widget's receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class ThreeDateCalenderTest {

    @Test
    public void dateChangeRedrawsTheThreeDaysAtTheWidgetsSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static receiver is cleared so placement registers a new one, as in a new process.
        ThreeDateCalender.receiver = null;
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ThreeDateCalender", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(ThreeDateCalender.class);
        // Placement creates the receiver. The date-change broadcast below reaches the widget only
        // through it.
        assertNotNull(ThreeDateCalender.receiver);
        // This width is the baseline. After the resize to 300 dp it must grow.
        int placedWidth = host.view(id).findViewById(R.id.left_text).getLayoutParams().width; // at its minimum size

        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300); // resized on the home screen
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 300);
        // The options are stored before the broadcast, so the redraw reads the new size.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, size);
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // The broadcast is delivered on the main looper, so idling lets the receiver redraw before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        View widget = host.view(id);
        ImageView yesterday = widget.findViewById(R.id.before_img);
        ImageView today = widget.findViewById(R.id.first_text);
        ImageView tomorrow = widget.findViewById(R.id.after_img);
        assertNotNull(yesterday.getDrawable());
        assertNotNull(tomorrow.getDrawable());
        assertNotNull(today.getDrawable());
        assertTrue(widget.findViewById(R.id.left_text).getLayoutParams().width > placedWidth); // the day markers sized from the widget
    }

    @Test
    public void lockedWidgetShowsOnlyTheStoreButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static receiver is cleared so this test starts as a new process would.
        ThreeDateCalender.receiver = null;
        WidgetHost host = new WidgetHost(app);
        int id = host.place(ThreeDateCalender.class);
        // No unlock preference is set, so the view is the locked layout, and its update_button
        // carries the store link.
        host.view(id).findViewById(R.id.update_button).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        // The locked layout has no today image, so no date is drawn.
        assertNull(host.view(id).findViewById(R.id.first_text));
    }
}
