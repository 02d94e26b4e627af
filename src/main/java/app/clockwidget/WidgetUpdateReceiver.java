package app.clockwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalAnalog;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalAnalogNew;
import com.renroza.nothing.widgetspro.componants.digital_clock.DigitalClockRounded;
import com.renroza.nothing.widgetspro.componants.digital_clock.HybridClockMulti;
import com.renroza.nothing.widgetspro.componants.digital_clock.LayerClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.LayerClock2;
import com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi;
import com.renroza.nothing.widgetspro.componants.digital_clock.NewClockDigi2;
import com.renroza.nothing.widgetspro.componants.digital_clock.ShapeClock;
import com.renroza.nothing.widgetspro.componants.digital_clock.SimpleTrans;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLarge;
import com.renroza.nothing.widgetspro.componants.digital_clock.TimeDateLargeEmoji;
import com.renroza.nothing.widgetspro.componants.earbuds.WatchBattery;
import com.renroza.nothing.widgetspro.componants.earbuds.WatchBatteryR;
import com.renroza.nothing.widgetspro.componants.quick_r.AirplaneLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.AirplaneModeWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.AirplaneOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.BluetoothLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.BluetoothOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.BluetoothWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.HotspotLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.HotspotOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.HotspotWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.LocationLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.LocationOvalR;
import memorywidgets.DataUsageWidget;
import memorywidgets.MemoryWidget;
import widgetids.WidgetUtils;

/**
 * One receiver class serves every widget family; the int passed at construction picks the family
 * and the broadcast actions it reacts to. Any action not listed for that family is ignored without
 * work.
 */
public final class WidgetUpdateReceiver extends BroadcastReceiver {
    /**
     * Values 0 to 28 map to explicit cases; every other value, negative or larger, falls to the
     * default branch and refreshes LocationOvalR widgets.
     */
    public final int kind;

    /**
     * The provider argument is not stored or used; only kind affects behaviour, so this
     * constructor acts the same as the single-argument one.
     */
    public WidgetUpdateReceiver(AppWidgetProvider provider, int kind) {
        this.kind = kind;
    }

    public WidgetUpdateReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // kind selects which widget family this receiver refreshes
        switch (kind) {


            // Each clock kind reacts to the same four actions: TIME_TICK for the minute update,
            // and TIME_CHANGED, DATE_CHANGED and TIMEZONE_CHANGED so a manual clock, date or zone
            // change shows at once instead of waiting for the next tick.
            case 0:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    // With no placed instances the id array is empty and the loop does nothing.
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, DigitalAnalog.class);
                    for (int id : ids) {
                        // The current options bundle is passed so each instance can lay itself out
                        // for its own size.
                        DigitalAnalog.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 1:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, DigitalAnalogNew.class);
                    for (int id : ids) {
                        DigitalAnalogNew.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 2:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, DigitalClockRounded.class);
                    for (int id : ids) {
                        DigitalClockRounded.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 3:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, DigitalOvalClockWidget.class);
                    for (int id : ids) {
                        DigitalOvalClockWidget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 4:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, TimeTextClockWidget.class);
                    for (int id : ids) {
                        TimeTextClockWidget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 5:
                // Unlike the clock kinds, this refresh is driven by battery broadcasts, and ids
                // come straight from the platform manager rather than WidgetUtils, then all are
                // updated in one call.
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // getAppWidgetIds returns an empty array when no instance is placed, so
                    // updateWidgets then receives no ids.
                    int[] ids = manager.getAppWidgetIds(new ComponentName(context, HybridClockMulti.class));
                    HybridClockMulti.updateWidgets(context, manager, ids);
                }
                break;
            case 6:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, LayerClock.class);
                    for (int id : ids) {
                        LayerClock.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 7:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, LayerClock2.class);
                    for (int id : ids) {
                        LayerClock2.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 8:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, NewClockDigi.class);
                    for (int id : ids) {
                        // This family's update takes no options bundle, so its layout does not
                        // depend on instance size here.
                        NewClockDigi.updateWidget(context, manager, id);
                    }
                }
                break;
            case 9:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, NewClockDigi2.class);
                    for (int id : ids) {
                        NewClockDigi2.updateWidget(context, manager, id);
                    }
                }
                break;
            case 10:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, DateClockWidget.class);
                    for (int id : ids) {
                        // Like kind 8, updated without an options bundle.
                        DateClockWidget.updateWidget(context, manager, id);
                    }
                }
                break;
            case 11:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, ShapeClock.class);
                    for (int id : ids) {
                        ShapeClock.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 12:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, SimpleTrans.class);
                    for (int id : ids) {
                        SimpleTrans.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 13:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, TimeDateLarge.class);
                    for (int id : ids) {
                        TimeDateLarge.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 14:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, TimeDateLargeEmoji.class);
                    for (int id : ids) {
                        TimeDateLargeEmoji.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 15:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, WatchBattery.class);
                    for (int id : ids) {
                        // Options are read per id so each instance is drawn at its own size.
                        Bundle options = manager.getAppWidgetOptions(id);
                        // The watch battery lookup runs once per widget id inside the loop; with
                        // several placed instances it is repeated for each.
                        WatchBattery.updateWidget(context, manager, id, WatchBattery.findWatchBattery(context), options);
                    }
                }
                break;
            case 16:
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())||Intent.ACTION_TIME_TICK.equals(intent.getAction())||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, WatchBatteryR.class);
                    for (int id : ids) {
                        Bundle options = manager.getAppWidgetOptions(id);
                        // As with kind 15, battery info is fetched again for each id rather than
                        // once before the loop.
                        WatchBatteryR.updateWidget(context, manager, id, WatchBatteryR.getBatteryInfo(context), options);
                    }
                }
                break;
            case 17:

                final String action = intent.getAction();
                // Refreshes on screen-on as well as on battery broadcasts, so usage figures catch
                // up when the user looks at the device even if no battery event has come in.
                if (Intent.ACTION_SCREEN_ON.equals(action)||Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {


                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, DataUsageWidget.class);
                    for (int id : ids) {
                        DataUsageWidget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 18:
                // Memory figures are refreshed only as often as battery broadcasts arrive; no time
                // tick reaches this kind.
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, MemoryWidget.class);
                    for (int id : ids) {
                        MemoryWidget.updateWidget(context, manager, id, manager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 19:
                // Only the airplane-mode broadcast triggers a refresh; the full id set is handed
                // to the provider in one call.
                if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(
                            AppWidgetManager.getInstance(context),
                            context,
                            AirplaneLargeR.class
                    );
                    // The flag is read into a local that is never used; removing the read does not
                    // change what gets refreshed.
                    boolean registered = AirplaneLargeR.receiverRegistered;
                    AirplaneLargeR.updateWidgets(context, mgr, ids);
                }
                break;

            case 20:
                if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(
                            AppWidgetManager.getInstance(context),
                            context,
                            AirplaneModeWidgetProviderR.class
                    );
                    boolean registered = AirplaneModeWidgetProviderR.receiverRegistered;
                    AirplaneModeWidgetProviderR.updateWidgets(context, mgr, ids);
                }
                break;
            case 21:
                if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    // This case reuses the manager already fetched instead of asking for a second
                    // instance as the neighbouring cases do; both give the same manager.
                    int[] ids = WidgetUtils.getWidgetIds(
                            mgr,
                            context,
                            AirplaneOvalR.class
                    );
                    boolean registered = AirplaneOvalR.receiverRegistered;
                    AirplaneOvalR.updateWidgets(context, mgr, ids);
                }
                break;
            case 22:
                // Bluetooth widgets refresh on adapter state changes only; intermediate states
                // such as turning on also arrive through this action and cause a redraw.
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(
                            AppWidgetManager.getInstance(context),
                            context,
                            BluetoothLargeR.class
                    );
                    boolean registered = BluetoothLargeR.receiverRegistered;
                    BluetoothLargeR.updateWidgets(context, mgr, ids);
                }
                break;
            case 23:
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, BluetoothOvalR.class);
                    boolean registered = BluetoothOvalR.receiverRegistered;
                    BluetoothOvalR.updateWidgets(context, manager, ids);
                }
                break;
            case 24:
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(
                            AppWidgetManager.getInstance(context),
                            context,
                            BluetoothWidgetProviderR.class
                    );
                    boolean registered = BluetoothWidgetProviderR.receiverRegistered;
                    BluetoothWidgetProviderR.updateWidgets(context, mgr, ids);
                }
                break;
            case 25:
                // The hotspot action is matched by its literal string rather than a public
                // constant; a typo here would stop these widgets from refreshing with no error.
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(
                            AppWidgetManager.getInstance(context),
                            context,
                            HotspotLargeR.class
                    );
                    boolean registered = HotspotLargeR.receiverRegistered;
                    HotspotLargeR.updateWidgets(context, mgr, ids);
                }
                break;
            case 26:
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, HotspotOvalR.class);
                    boolean registered = HotspotOvalR.receiverRegistered;
                    HotspotOvalR.updateWidgets(context, manager, ids);
                }
                break;
            case 27:
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(
                            AppWidgetManager.getInstance(context),
                            context,
                            HotspotWidgetProviderR.class
                    );
                    boolean registered = HotspotWidgetProviderR.receiverRegistered;
                    HotspotWidgetProviderR.updateWidgets(context, mgr, ids);
                }
                break;
            case 28:
                // Logged before the action filter, so it fires for every broadcast this receiver
                // gets, not only provider changes.
                Log.d("taasas", "Location provider changed");
                // Both the LocationManager constant and the generic PROVIDER_CHANGED string are
                // accepted, so either broadcast refreshes the widgets.
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) ||
                        "android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(
                            AppWidgetManager.getInstance(context),
                            context,
                            LocationLargeR.class
                    );
                    boolean registered = LocationLargeR.receiverRegistered;
                    LocationLargeR.updateWidgets(context, mgr, ids);
                }
                break;
            // Not a dedicated case: any unmatched kind lands here, so adding a new family without
            // adding its case silently turns it into a LocationOvalR refresher.
            default:
                // Logs on every broadcast delivered to this kind, before the action is checked, so
                // the message appears even for actions that cause no refresh.
                Log.d("taasas", "Location provider changed");
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) ||
                        "android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(manager, context, LocationOvalR.class);
                    boolean registered = LocationOvalR.receiverRegistered;
                    LocationOvalR.updateWidgets(context, manager, ids);
                }
                break;
        }
    }
}
