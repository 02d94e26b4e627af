package receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver the widgets register at run time (minute tick, clock, date and zone changes, battery,
 * or the app's own speed-test action). The kind passed by the widget names its provider; the
 * app's own action is handed on to that provider's onReceive as it came, any system broadcast
 * redraws every placed instance through the provider's own onUpdate.
 */
public class ClockReceiver extends BroadcastReceiver {

    /**
     * Providers are loaded by name, so PKG plus suffix must match each provider class exactly. A
     * renamed class is only noticed at run time.
     */
    private static final String PKG = "com.renroza.nothing.widgetspro.componants.";
    private static final String ACTION_START_SPEED_TEST = "com.renroza.darkglass.widgets.START_SPEED_TEST";

    private final int kind;

    public ClockReceiver(int kind) {
        this.kind = kind;
    }

    /** The provider served by one kind, as the widgets pass it when they register. */
    public static String provider(int kind) {
        switch (kind) {
            case 0:
                return PKG + "creative.SpeedTestWidget";
            case 3:
                return PKG + "creative.Uptimewidget";
            case 5:
                return PKG + "digital_clock.AlarmClock2";
            case 12:
                return PKG + "digital_clock.DigitalClockRounded2";
            case 13:
                return PKG + "digital_clock.DigitalClockRounded3";
            default:
                return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unknown kinds give null, and the broadcast is dropped without a log.
        String name = provider(kind);
        if (name == null) {
            return;
        }
        AppWidgetProvider provider;
        try {
            // Each broadcast builds a fresh provider, which keeps no state between calls. A
            // missing class or unreachable no-arg constructor drops the broadcast silently.
            provider = (AppWidgetProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return;
        }
        // The speed-test action reaches onReceive even when no instance is placed.
        if (ACTION_START_SPEED_TEST.equals(intent.getAction())) {
            provider.onReceive(context, intent);
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // An empty or null list means nothing of this provider is on screen, so onUpdate is
        // skipped.
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, name));
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        provider.onUpdate(context, manager, appWidgetIds);
    }
}
