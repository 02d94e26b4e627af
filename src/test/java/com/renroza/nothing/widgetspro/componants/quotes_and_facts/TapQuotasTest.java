package com.renroza.nothing.widgetspro.componants.quotes_and_facts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.host.Launcher;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tap-to-cycle quote widgets placed through their manifest receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class TapQuotasTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static receivers outlive each test's application, so each test starts with none held.
        TapQuotas.timeReceiver = null;
        TapQuotasR.timeReceiver = null;
    }

    private void unlock(String widget) {
        // the test's own call: what a purchase would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(widget, true).commit();
    }

    /**
     * Reads the drawable resource id shown in the quote image.
     */
    private static int quote(View widget) {
        return Launcher.imageResource((ImageView) widget.findViewById(R.id.quotes));
    }

    private static void tap(View widget) {
        widget.findViewById(R.id.main_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedWidgetLinksToTheStorePage() throws Exception {
        WidgetHost host = new WidgetHost(app);
        int id = host.place(TapQuotas.class);
        host.view(id).findViewById(R.id.unlicensedLayout).performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.renroza.nothing.widgetspro", store.getDataString());
    }

    @Test
    public void eachTapShowsTheNextQuote() throws Exception {
        unlock("TapQuotas");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(TapQuotas.class);
        // A newly placed widget starts at the first quote.
        assertEquals(R.drawable.quotes1, quote(host.view(id)));

        tap(host.view(id));
        assertEquals(R.drawable.quotes2, quote(host.view(id)));
        tap(host.view(id));
        assertEquals(R.drawable.quotes3, quote(host.view(id)));
        // The position is stored per widget id and is zero-based: the third quote is index 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("quotes_index_" + id, -1));
    }

    @Test
    public void theTapAfterTheLastQuoteWrapsToTheFirst() throws Exception {
        unlock("TapQuotasR");
        WidgetHost host = new WidgetHost(app);
        int id = host.place(TapQuotasR.class);
        // 49 is set as the last index, so the tap below must wrap back to quotes1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("quotes_index_" + id, 49).commit();

        tap(host.view(id));
        assertEquals(R.drawable.quotes1, quote(host.view(id)));
    }

    @Test
    public void eachWidgetKeepsItsOwnPlaceAndTimeBroadcastsRedrawWithoutMoving() throws Exception {
        unlock("TapQuotas");
        WidgetHost host = new WidgetHost(app);
        int first = host.place(TapQuotas.class);
        int second = host.place(TapQuotas.class);
        // Only the first widget is tapped; the date broadcast must then redraw both without
        // advancing either.
        tap(host.view(first));

        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.drawable.quotes2, quote(host.view(first)));
        assertEquals(R.drawable.quotes1, quote(host.view(second)));
    }
}
