package com.renroza.nothing.widgetspro.componants.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The catalogue's date widgets written as twins: each is locked behind its own key, not its sibling's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class CatalogueTwinsTest {

    @Test
    public void eachTwinUnlocksUnderItsOwnNameOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every twin must come up locked even though its siblings' keys are set. A twin that read
        // a sibling's key would be drawn here.
        Class<?>[] twins = {NothingDateTimeWidget.class, NothingDateTimeWidgetR.class, NothingDateTimeWidgetFix.class,
                NothingDateTimeWidgetFixR.class, DateMonthClock.class, Calander02Widget.class, Calander02WidgetR.class,
                ClocknTrans4.class, ClocknTrans4R.class};
        // the test's own call: the siblings unlocked, the twins not
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalenderWidget", true).putBoolean("CalenderWidgetR", true)
                .putBoolean("CalenderWidget2", true).putBoolean("CalenderWidget2R", true).putBoolean("CalenderWidgetOval", true).commit();
        WidgetHost host = new WidgetHost(app);
        for (Class<?> twin : twins) {
            int id = host.place(twin);
            assertNull(twin.getSimpleName(), host.view(id).findViewById(R.id.containert));
            // The locked placement starts a service whose "class_to" extra names the twin. Each
            // pass takes the next started service, so the twins are checked in placement order.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(twin.getSimpleName(), service.getStringExtra("class_to"));

            // The unlock key is the class's simple name. Setting only the twin's own key must be
            // enough.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(twin.getSimpleName(), true).commit();
            // The unlock is checked on a new placement, which reads the preference again.
            int unlocked = host.place(twin);
            assertNotNull(twin.getSimpleName(), host.view(unlocked).findViewById(R.id.containert));
        }
    }
}
