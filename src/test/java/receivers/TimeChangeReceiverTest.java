package receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.calender.CalenderWidget;
import com.renroza.nothing.widgetspro.componants.calender.CalenderWidgetR;
import com.renroza.nothing.widgetspro.host.Launcher.WidgetHost;
import com.renroza.nothing.widgetspro.host.ShadowWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A receiver redraws only the provider its kind names; a kind no widget uses redraws nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class TimeChangeReceiverTest {

    @Test
    public void eachKindRedrawsItsOwnProviderOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receivers are static and would otherwise carry over from another test.
        CalenderWidget.timeReceiver = null;
        CalenderWidgetR.receiver = null;
        // the test's own calls: what purchases would have set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("CalenderWidget", true).putBoolean("CalenderWidgetR", true).commit();
        WidgetHost host = new WidgetHost(app);
        int plain = host.place(CalenderWidget.class);
        int rounded = host.place(CalenderWidgetR.class);
        // Sizes are recorded before the resize, to tell later which widget was redrawn.
        int plainWidth = host.view(plain).findViewById(R.id.containert).getLayoutParams().width;
        int roundedMargin = hourMargin(host, rounded);
        Bundle size = new Bundle(); // both resized on the home screen
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250);
        // Changing the options alone leaves both views as they were; only a redraw picks up the
        // new size.
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(plain, size);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(rounded, size);

        // Kind 99 names no provider: neither widget changes.
        new TimeChangeReceiver(99).onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(plainWidth, host.view(plain).findViewById(R.id.containert).getLayoutParams().width);
        assertEquals(roundedMargin, hourMargin(host, rounded));

        // Kind 0 redraws only CalenderWidget. Its container takes the new 250 dp width in pixels,
        // while the rounded widget keeps its margin.
        new TimeChangeReceiver(0).onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(250 * density), host.view(plain).findViewById(R.id.containert).getLayoutParams().width);
        assertEquals(roundedMargin, hourMargin(host, rounded));

        // Kind 7 redraws CalenderWidgetR, whose hour margin then changes with the new size.
        new TimeChangeReceiver(7).onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(hourMargin(host, rounded) != roundedMargin);
    }

    /**
     * The hour view's bottom margin shows whether the rounded widget has been redrawn at the new
     * size.
     */
    private static int hourMargin(WidgetHost host, int id) {
        return ((ViewGroup.MarginLayoutParams) host.view(id).findViewById(R.id.hour).getLayoutParams()).bottomMargin;
    }
}
