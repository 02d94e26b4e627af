package calendarwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * One receiver class serves many widget providers; each provider registers its own instance at
 * runtime (for the minute tick, clock, date and zone changes, or the battery broadcast) with the
 * int that names it, and every broadcast that instance gets redraws all placed widgets of that
 * provider through that provider's own onUpdate.
 */
public final class ClockTickReceiver extends BroadcastReceiver {
    /**
     * Picks the provider to refresh; a value no provider uses refreshes nothing.
     */
    public final int kind;

    /**
     * The kind is fixed at construction, so one instance always refreshes the same provider.
     */
    public ClockTickReceiver(int kind) {
        this.kind = kind;
    }

    /**
     * The provider class for each kind. Providers are looked up by name, since several of them
     * belong to other widget families that are built on their own.
     */
    static String providerName(int kind) {
        // Kinds 3, 22 and 26, and any value outside 1 to 29, have no provider and yield null. A
        // provider name must be the full class name of an AppWidgetProvider in this package.
        switch (kind) {
            case 1:
                return "com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi3";
            case 2:
                return "com.renroza.nothing.widgetspro.componants.digital_clock.AlarmClock";
            case 4:
                return "com.renroza.nothing.widgetspro.componants.calender.ThreeDateCalenderR";
            case 5:
                return "com.renroza.nothing.widgetspro.componants.clock_r.AlarmClockR";
            case 6:
                return "com.renroza.nothing.widgetspro.componants.clock_r.AmPmWidgetR";
            case 7:
                return "com.renroza.nothing.widgetspro.componants.clock_r.ClockNR";
            case 8:
                return "com.renroza.nothing.widgetspro.componants.clock_r.DigitalAnalogR";
            case 9:
                return "com.renroza.nothing.widgetspro.componants.clock_r.DigitalOvalClockWidgetR";
            case 10:
                return "com.renroza.nothing.widgetspro.componants.clock_r.DoubleAnalogWidgetR";
            case 11:
                return "com.renroza.nothing.widgetspro.componants.clock_r.HorizantalClock1";
            case 12:
                return "com.renroza.nothing.widgetspro.componants.clock_r.HorizantalClock2";
            case 13:
                return "com.renroza.nothing.widgetspro.componants.clock_r.HorizantalTimeWidgetR";
            case 14:
                return "com.renroza.nothing.widgetspro.componants.clock_r.LayerClock2R";
            case 15:
                return "com.renroza.nothing.widgetspro.componants.clock_r.LayerClockR";
            case 16:
                return "com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi2R";
            case 17:
                return "com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi3R";
            case 18:
                return "com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigi4R";
            case 19:
                return "com.renroza.nothing.widgetspro.componants.clock_r.NewClockDigiR";
            case 20:
                return "com.renroza.nothing.widgetspro.componants.clock_r.ShapeClockR";
            case 21:
                return "com.renroza.nothing.widgetspro.componants.clock_r.TimeDateLargeR";
            case 23:
                return "com.renroza.nothing.widgetspro.componants.creative.MemoryWidgetR";
            case 24:
                return "app.widget.providers.StorageWidgetProvider";
            case 25:
                return "com.renroza.nothing.widgetspro.componants.creative.StorageWidgetProviderR";
            case 27:
                return "app.clockwidget.ClockWidgetProvider";
            case 28:
                return "com.renroza.nothing.widgetspro.componants.digital_clock.ClockN";
            case 29:
                return "com.renroza.nothing.widgetspro.componants.digital_clock.ClockNTrans";
            default:
                return null;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // An unknown kind ignores the broadcast before any lookup.
        String name = providerName(kind);
        if (name == null) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The component is built in this app's package from the class name. A provider with no
        // placed widgets stops here, so the class is never loaded.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, name));
        if (ids == null || ids.length == 0) {
            return;
        }
        AppWidgetProvider provider;
        try {
            // A new provider object is made through its no-argument constructor. A class that is
            // missing, or whose constructor is not accessible, drops the broadcast. The cast
            // requires the class to extend AppWidgetProvider.
            provider = (AppWidgetProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return;
        }
        // onUpdate is called directly, not sent as a broadcast, so the redraw runs inside this
        // onReceive.
        provider.onUpdate(context, manager, ids);
    }
}
