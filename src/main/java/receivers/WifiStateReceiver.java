package receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.renroza.nothing.widgetspro.componants.rounded_system.WifiLarge;
import com.renroza.nothing.widgetspro.componants.small_system.WifiWidgetProvider;

/**
 * Wi-Fi state receiver that the Wi-Fi tiles register at run time, one per placed widget; on each
 * Wi-Fi state change it redraws every widget of its tile. The kind picks the tile: 0 WifiLarge,
 * 1 WifiWidgetProvider.
 */
public final class WifiStateReceiver extends BroadcastReceiver {

    public final int kind;
    /**
     * All lookups and redraws use this context, not the one passed to onReceive.
     */
    private final Context appContext;

    /**
     * The provider argument is not kept; the tiles redraw through their static updateWidgets.
     */
    public WifiStateReceiver(AppWidgetProvider provider, Context appContext, int kind) {
        this.appContext = appContext;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, even if the registering filter lets it through.
        if (!WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        // Only 0 selects WifiLarge; 1 and every other value go to WifiWidgetProvider.
        switch (kind) {
            case 0: {
                // The ids may be empty; updateWidgets is called even then.
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, WifiLarge.class));
                WifiLarge.updateWidgets(appContext, appWidgetManager, ids);
                break;
            }
            default: {
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, WifiWidgetProvider.class));
                WifiWidgetProvider.updateWidgets(appContext, appWidgetManager, ids);
                break;
            }
        }
    }
}
