package receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver the widgets register at run time (minute tick, clock, date and zone changes, battery,
 * or the app's own speed-test action). The kind passed by the widget names its provider; the
 * app's own action is handed on to that provider as it came, any system broadcast redraws every
 * placed instance through an explicit APPWIDGET_UPDATE.
 */
public class ClockReceiver extends BroadcastReceiver {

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
        String name = provider(kind);
        if (name == null) {
            return;
        }
        ComponentName provider = new ComponentName(context, name);
        if (ACTION_START_SPEED_TEST.equals(intent.getAction())) {
            context.sendBroadcast(new Intent(intent).setComponent(provider));
            return;
        }
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            return;
        }
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(update);
    }
}
