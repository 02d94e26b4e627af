package receivers;

import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The runtime ACTION_BATTERY_CHANGED receiver of the rounded, oval and BatteryLevelWidget battery widgets. Each
 * provider registers it on the application context with its own kind; the broadcast is handed to
 * that provider's onReceive, which redraws its widgets. Same scheme as {@link BatteryStateReceiver},
 * with its own kinds.
 */
public final class BatteryChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "BatteryChangeReceiver";
    /**
     * Joined with the subpackage and class in providerFor. A name that no longer matches a class
     * fails only at run time, and only in the log.
     */
    private static final String COMPONANTS = "com.renroza.nothing.widgetspro.componants.";

    private final int kind;

    public BatteryChangeReceiver(int kind) {
        this.kind = kind;
    }

    /** The provider class that registered a receiver of this kind, or null for an unknown kind. */
    static String providerFor(int kind) {
        // Kinds are not contiguous and must equal what each provider passes when registering. 9
        // and 20 also exist in BatteryStateReceiver for other providers, so the receiver class and
        // the kind must go together.
        switch (kind) {
            case 0:
                return COMPONANTS + "bat_r.BatteryPercentageOval";
            case 9:
                return COMPONANTS + "bat_r.BatteryWidgetRounded3R";
            case 19:
                return COMPONANTS + "battery.BatteryWidgetRounded";
            case 20:
                return COMPONANTS + "battery.BatteryWidgetRounded2";
            case 21:
                return COMPONANTS + "battery.BatteryWidgetEmoji";
            case 22:
                return COMPONANTS + "bat_r.BatteryWidgetEmojiR";
            case 23:
                return COMPONANTS + "battery.BatteryWidget";
            case 24:
                return COMPONANTS + "battery.BatteryWidgetDot";
            case 25:
                return COMPONANTS + "battery.BatteryWidgetDot5";
            case 26:
                return COMPONANTS + "battery.BatteryWidgetMini";
            case 27:
                return COMPONANTS + "battery.BatteryVerticalInfo";
            case 28:
                return COMPONANTS + "bat_r.BatteryWidgetR";
            case 29:
                return COMPONANTS + "bat_r.BatteryVerticalR";
            case 30:
                return COMPONANTS + "bat_r.BatteryVerticalInfoR";
            case 31:
                return COMPONANTS + "bat_r.BatteryPercentageWithProgressR";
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
            // Each broadcast creates a new provider instance, which needs a reachable no-arg
            // constructor. A private one throws IllegalAccessException, which is logged. A class
            // that is not an AppWidgetProvider throws an uncaught ClassCastException.
            AppWidgetProvider widget = (AppWidgetProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
            // The intent is passed unchanged, so the provider sees ACTION_BATTERY_CHANGED with its
            // extras, not an APPWIDGET_UPDATE.
            widget.onReceive(context, intent);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot reach " + provider, e);
        }
    }
}
