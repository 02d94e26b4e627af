package receivers;

import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The runtime receiver that widget providers register on the application context for a system
 * broadcast (the battery level, the date). Each provider creates it with its own kind; the
 * broadcast is handed to that provider's onReceive, which redraws its widgets.
 *
 * The providers are named rather than linked, so that one receiver serves the battery and the
 * calendar widgets alike.
 */
public final class BatteryStateReceiver extends BroadcastReceiver {
    private static final String TAG = "BatteryStateReceiver";
    private static final String COMPONANTS = "com.renroza.nothing.widgetspro.componants.";

    private final int kind;

    public BatteryStateReceiver(int kind) {
        this.kind = kind;
    }

    /** The provider class that registered a receiver of this kind, or null for an unknown kind. */
    static String providerFor(int kind) {
        // Kinds are not contiguous and must equal what each provider passes. 9 and 20 also exist
        // in BatteryChangeReceiver for other providers, so the receiver class and the kind must go
        // together.
        switch (kind) {
            case 3:
                return COMPONANTS + "bat_r.BatteryWidget1R";
            case 4:
                return COMPONANTS + "bat_r.BatteryWidgetDot5R";
            case 5:
                return COMPONANTS + "bat_r.BatteryWidgetDotR";
            case 8:
                // These three are full class names outside the COMPONANTS package and take no
                // prefix.
                return "widget.battery.BatterySizeWidgetProvider";
            case 9:
                return "widget.battery.BatteryVerticalWidgetProvider";
            case 12:
                return "widget.battery.BatteryPercentWidgetProvider";
            case 20:
                return COMPONANTS + "calender.CalendarWidgetProvider";
            case 21:
                return COMPONANTS + "calender.CalendarWidgetProviderR";
            case 25:
                return COMPONANTS + "calender.DigitalClock2";
            case 26:
                return COMPONANTS + "calender.DigitalClock2R";
            case 28:
                return COMPONANTS + "calender.HorizantalDateWidgetR";
            default:
                return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String provider = providerFor(kind);
        if (provider == null) {
            Log.w(TAG, "No widget for receiver kind " + kind);
            return;
        }
        try {
            // Each broadcast creates a new provider instance. Reflection failures are logged and
            // the broadcast dropped. A non-AppWidgetProvider class throws an uncaught
            // ClassCastException.
            AppWidgetProvider widget = (AppWidgetProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
            // The intent is handed over unchanged, so the provider sees the original system action
            // and its extras.
            widget.onReceive(context, intent);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot reach " + provider, e);
        }
    }
}
