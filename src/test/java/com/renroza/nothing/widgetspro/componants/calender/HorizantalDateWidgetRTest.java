package com.renroza.nothing.widgetspro.componants.calender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The one-line date: on resize its strip follows the widget's height, never above 72dp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class HorizantalDateWidgetRTest {

    /**
     * Sets the widget's max height in dp and hands the provider the options-changed intent.
     * Returns the date strip's height in px.
     */
    private int resizeTo(Application app, WidgetHost host, int id, int maxHeightDp) {
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeightDp);
        // The same size is stored with the manager, so a read of the widget's options there agrees
        // with the extra.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, size);
        // what Android sends the provider's manifest receiver after a resize
        new HorizantalDateWidgetR().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
        // The date must still be drawn after the resize, not only the strip resized.
        assertNotNull(((ImageView) host.view(id).findViewById(R.id.date_text)).getDrawable());
        return host.view(id).findViewById(R.id.date_container).getLayoutParams().height;
    }

    @Test
    public void dateStripFollowsTheHeightUpTo72dp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static receiver is cleared so this test starts as a new process would.
        HorizantalDateWidgetR.dateChangeReceiver = null;
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("HorizantalDateWidgetR", true).commit();
        WidgetHost host = new WidgetHost(app);
        int id = host.place(HorizantalDateWidgetR.class);
        float density = app.getResources().getDisplayMetrics().density;

        // 50 dp is under the cap, so the strip is 50 dp in px. 200 dp is over it, so the strip
        // stops at 72 dp.
        assertEquals(Math.round(50 * density), resizeTo(app, host, id, 50));
        assertEquals(Math.round(72 * density), resizeTo(app, host, id, 200));
    }
}
