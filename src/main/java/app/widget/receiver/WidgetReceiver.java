package app.widget.receiver;

import helpers.PrefsHelper;
import widgetids.WidgetUtils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renroza.nothing.widgetspro.componants.analog_clock.Analog14Widget;
import com.renroza.nothing.widgetspro.componants.analog_clock.Analog8Widget;
import com.renroza.nothing.widgetspro.componants.personalization.PhotoCustomR;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustom;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomDuplicate;
import com.renroza.nothing.widgetspro.componants.photos.PhotoCustomRounded;
import com.renroza.nothing.widgetspro.componants.quick_r.LocationWidgetR;
import com.renroza.nothing.widgetspro.componants.quick_r.MobileDataLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.MobileDataOvalR;
import com.renroza.nothing.widgetspro.componants.quick_r.MobileDataWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiLargeR;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiWidgetProviderR;
import com.renroza.nothing.widgetspro.componants.quick_r.WifiovalR;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.CustomQuotesWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.CustomQuotesWidgetR;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.FactsWidgetR;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.QuotesWidget;
import com.renroza.nothing.widgetspro.componants.quotes_and_facts.QuotesWidgetR;
import com.renroza.nothing.widgetspro.componants.rounded_system.AirplaneLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.BluetoothLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.HotspotLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.LocationLarge;
import com.renroza.nothing.widgetspro.componants.rounded_system.MobileDataLarge;
import com.renroza.nothing.widgetspro.componants.small_system.AirplaneModeWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.BluetoothWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.HotspotWidgetProvider;
import com.renroza.nothing.widgetspro.componants.small_system.LocationWidget;
import com.renroza.nothing.widgetspro.componants.small_system.MobileDataWidgetProvider;
import com.renroza.nothing.widgetspro.helper.TorchChecker;
import com.renroza.nothing.widgetspro.helper.WidgetUpdater;

/**
 * One receiver class serves every widget type; the kind field picks which branch of onReceive
 * runs, so each registration must pass the number matching its widget (0 to 28, with any other
 * value treated as the last branch).
 */
public final class WidgetReceiver extends BroadcastReceiver {

    public final int kind;
    /**
     * The provider argument is ignored; only kind is kept, so both constructors build the same
     * receiver.
     */
    public WidgetReceiver(AppWidgetProvider p, int kind){this.kind = kind;}
    public WidgetReceiver(int kind){this.kind = kind;}

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each case first checks the intent action, so a receiver registered for more actions than
        // its branch expects simply does nothing on the others.
        switch (kind) {
            case 0: /* LocationWidgetR */ {
                Log.d("taasas", "Location provider changed");
                // Both the location provider change and the generic provider change actions
                // trigger a refresh; the log above runs for every broadcast, matched or not.
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) ||
                        Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, LocationWidgetR.class);
                    boolean registered = LocationWidgetR.receiverRegistered;
                    LocationWidgetR.refreshWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 1: /* MobileDataLargeR */ {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MobileDataLargeR.class);
                    boolean registered = MobileDataLargeR.receiverRegistered;
                    MobileDataLargeR.refreshWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 2: /* MobileDataOvalR */ {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, MobileDataOvalR.class);
                    boolean registered = MobileDataOvalR.receiverRegistered;
                    MobileDataOvalR.refreshWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 3: /* MobileDataWidgetProviderR */ {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MobileDataWidgetProviderR.class);
                    boolean registered = MobileDataWidgetProviderR.receiverRegistered;
                    MobileDataWidgetProviderR.refreshWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 4: /* WifiLargeR */ {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WifiLargeR.class);
                    boolean registered = WifiLargeR.receiverRegistered;
                    WifiLargeR.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 5: /* WifiWidgetProviderR */ {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, WifiWidgetProviderR.class);
                    boolean registered = WifiWidgetProviderR.receiverRegistered;
                    WifiWidgetProviderR.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 6: /* WifiovalR */ {
                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(appWidgetManager, context, WifiovalR.class);
                    boolean registered = WifiovalR.receiverRegistered;
                    WifiovalR.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 7: /* CustomQuotesWidget */ {
                if ("com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE".equals(intent.getAction())) {
                    Log.d("CustomQuotesWidget", "Received update quote action");
                    final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        int ic = PrefsHelper.readInt("customquoteswidget_quotes_count_", appWidgetId, prefs, 0);
                        int ci = PrefsHelper.readInt("customquoteswidget_current_index_", appWidgetId, prefs, 0);
                        // With no stored quotes the index is left unchanged and neither a redraw
                        // nor a new schedule happens for this widget.
                        if (ic > 0) {
                            // Wraps back to the first quote after the last one: with 5 quotes and
                            // current index 4, the next index is (4 + 1) % 5 = 0. The count is
                            // checked above to be positive, so the modulo never divides by zero.
                            int ni = (ci + 1) % ic;
                            PrefsHelper.logQuoteMove(ni, ic, "Moving to next quote: ", " of ", "CustomQuotesWidget");
                            // The index is keyed by widget id, so each placed widget cycles its
                            // own quotes independently.
                            prefs.edit().putInt("customquoteswidget_current_index_" + appWidgetId, ni).apply();

                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            CustomQuotesWidget.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                            // The next rotation is scheduled only after the new index is saved and
                            // the widget redrawn, so every received update queues exactly one
                            // follow-up for this id.
                            CustomQuotesWidget.scheduleQuoteUpdate(context, appWidgetId);
                        }
                    } else {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidget.class);
                        for (int id : appWidgetIds) {
                            CustomQuotesWidget.updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                            CustomQuotesWidget.scheduleQuoteUpdate(context, id);
                        }
                    }
                }
                break;
            }
            case 8: /* CustomQuotesWidgetR */ {
                if ("com.renroza.nothing.widgetspro.ACTION_UPDATE_QUOTE".equals(intent.getAction())) {
                    Log.d("CustomQuotesWidget", "Received update quote action");
                    int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        int quotesCount = PrefsHelper.readInt("customquoteswidget_quotes_count_", appWidgetId, prefs, 0);
                        int currentIndex = PrefsHelper.readInt("customquoteswidget_current_index_", appWidgetId, prefs, 0);

                        if (quotesCount > 0) {
                            // Same wrap-around as the non-rounded quotes widget: index 2 of 3
                            // quotes moves to 0. It reads and writes the same preference keys, so
                            // both widget types share the per-id quote position.
                            int nextIndex = (currentIndex + 1) % quotesCount;
                            PrefsHelper.logQuoteMove(nextIndex, quotesCount, "Moving to next quote: ", " of ", "CustomQuotesWidget");
                            prefs.edit().putInt("customquoteswidget_current_index_" + appWidgetId, nextIndex).apply();
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            CustomQuotesWidgetR.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                            CustomQuotesWidgetR.scheduleNextUpdate(context, appWidgetId);
                        }
                    } else {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, CustomQuotesWidgetR.class);
                        for (final int id : appWidgetIds) {
                            CustomQuotesWidgetR.updateWidget(context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                            CustomQuotesWidgetR.scheduleNextUpdate(context, id);
                        }
                    }
                }
                break;
            }
            case 9: /* FactsWidget */ {
                // Facts change only once a day, so this branch reacts only to the date rollover
                // and refreshes every placed widget.
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    final int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FactsWidget.class);
                    for (final int appWidgetId : appWidgetIds) {
                        FactsWidget.updateFact(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }

                break;
            }
            case 10: /* FactsWidgetR */ {
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    final int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, FactsWidgetR.class);

                    for (final int appWidgetId : appWidgetIds) {
                        FactsWidgetR.updateFact(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;
            }
            case 11: /* QuotesWidget */ {
                // Quotes are refreshed on date change only; the rotating custom quotes use their
                // own scheduled action instead.
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    final int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, QuotesWidget.class);
                    for (final int appWidgetId : appWidgetIds) {
                        QuotesWidget.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;
            }
            case 12: /* QuotesWidgetR */ {
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, QuotesWidgetR.class);
                    for (int appWidgetId : appWidgetIds) {
                        QuotesWidgetR.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;
            }
            case 13: /* AirplaneLarge */ {
                if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AirplaneLarge.class);
                    boolean registered = AirplaneLarge.receiverRegistered;
                    AirplaneLarge.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 14: /* BluetoothLarge */ {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, BluetoothLarge.class);
                    boolean registered = BluetoothLarge.receiverRegistered;
                    BluetoothLarge.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 15: /* HotspotLarge */ {
                // The hotspot state action is matched by its literal string, since it is not a
                // public constant of the platform.
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, HotspotLarge.class);
                    boolean registered = HotspotLarge.receiverRegistered;
                    HotspotLarge.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 16: /* LocationLarge */ {
                Log.d("taasas", "Location provider changed");
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) ||
                        Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, LocationLarge.class);
                    boolean registered = LocationLarge.receiverRegistered;
                    LocationLarge.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 17: /* MobileDataLarge */ {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MobileDataLarge.class);
                    boolean registered = MobileDataLarge.receiverRegistered;
                    MobileDataLarge.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 18: /* AirplaneModeWidgetProvider */ {
                if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, AirplaneModeWidgetProvider.class);
                    boolean registered = AirplaneModeWidgetProvider.receiverRegistered;
                    AirplaneModeWidgetProvider.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 19: /* BluetoothWidgetProvider */ {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, BluetoothWidgetProvider.class);
                    boolean registered = BluetoothWidgetProvider.receiverRegistered;
                    BluetoothWidgetProvider.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 20: /* HotspotWidgetProvider */ {
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, HotspotWidgetProvider.class);
                    boolean registered = HotspotWidgetProvider.receiverRegistered;
                    HotspotWidgetProvider.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 21: /* LocationWidget */ {
                Log.d("taasas", "Location provider changed");
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) ||
                        Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, LocationWidget.class);
                    boolean registered = LocationWidget.receiverRegistered;
                    LocationWidget.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 22: /* MobileDataWidgetProvider */ {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] ids = WidgetUtils.getWidgetIds(AppWidgetManager.getInstance(context), context, MobileDataWidgetProvider.class);
                    boolean registered = MobileDataWidgetProvider.receiverRegistered;
                    MobileDataWidgetProvider.updateWidgets(context, appWidgetManager, ids);
                }
                break;
            }
            case 23: /* ThemeChangeReceiver */ {
                Log.d("ThemeChangeReceiver", "onReceive triggered");

                // The torch checker is static and created once on first use, so all receivers of
                // this kind share one instance across broadcasts.
                if (torchChecker == null) {
                    torchChecker = new TorchChecker(context);
                }

                // Torch action logic
                if ("com.demo.ioswidgets.TOGGLE_TORCH".equals(intent.getAction())) {
                    torchChecker.toggleTorch();
                }

                // Start listening for torch changes
                torchChecker.startListeningForTorchChanges();

                // Theme change detection logic
                if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    Log.d("ThemeChangeReceiver", "Configuration (theme) has changed.");
                    // A configuration change is taken to mean a possible light or dark theme
                    // switch, so every widget is redrawn.
                    WidgetUpdater.updateAllWidgets(context);
                }

                // Device boot logging
                if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                    Log.d("ThemeChangeReceiver", "Device has been rebooted.");
                }
                break;
            }
            case 24: /* PhotoCustomR */ {
                // On unlock the photo widget is not redrawn here; an explicit broadcast is sent to
                // its own provider, which handles the screen unlock action.
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Intent refreshIntent = new Intent(context, PhotoCustomR.class);
                    refreshIntent.setAction("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK");
                    context.sendBroadcast(refreshIntent);
                }
                break;
            }
            case 25: /* PhotoCustom */ {
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Intent refreshIntent = new Intent(context, PhotoCustom.class);
                    refreshIntent.setAction("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK");
                    context.sendBroadcast(refreshIntent);
                }
                break;
            }
            case 26: /* PhotoCustomDuplicate */ {
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Intent refreshIntent = new Intent(context, PhotoCustomDuplicate.class);
                    // This branch sends an action string with a different prefix from the other
                    // photo widgets, so its provider must match that exact string.
                    refreshIntent.setAction("com.renroza.materialyou.widgetspro.ACTION_SCREEN_UNLOCK");
                    context.sendBroadcast(refreshIntent);
                }
                break;
            }
            case 27: /* PhotoCustomRounded */ {
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Intent refreshIntent = new Intent(context, PhotoCustomRounded.class);
                    refreshIntent.setAction("com.renroza.nothing.widgetspro.ACTION_SCREEN_UNLOCK");
                    context.sendBroadcast(refreshIntent);
                }
                break;
            }
            case 28: /* Analog14Widget */ {
                // Analog clocks refresh on each minute tick and on any time, date or time zone
                // change, so hands stay right after manual clock changes.
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                        Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    final int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog14Widget.class);
                    for (final int appWidgetId : appWidgetIds) {
                        Analog14Widget.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;
            }
            // Any kind not listed above, including out-of-range values, falls through to the
            // Analog8Widget refresh.
            default: /* Analog8Widget */ {
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction()) ||
                        Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
                        Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    final int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, Analog8Widget.class);
                    for (final int appWidgetId : appWidgetIds) {
                        Analog8Widget.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
                    }
                }
                break;
            }
        }
    }
    /**
     * Shared across all instances and kinds; only the theme branch sets or uses it.
     */
    public static TorchChecker torchChecker;
}
