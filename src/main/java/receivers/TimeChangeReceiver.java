package receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renroza.nothing.widgetspro.activities.WidgetPrefs;

/**
 * Receiver the widgets register at run time for the time broadcasts (TIME_TICK, TIME_SET,
 * DATE_CHANGED, TIMEZONE_CHANGED) or for USER_PRESENT, which a manifest entry does not get.
 * The kind passed by the widget that registered it names that widget's provider; on each
 * broadcast every placed instance of the provider is redrawn through an explicit
 * APPWIDGET_UPDATE, or, for the photo widgets that change on unlock, moved to their next image.
 * Some kinds are used by two providers; both are refreshed, each only where it is placed.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    private static final String PKG = "com.renroza.nothing.widgetspro.componants.";
    private static final String ACTION_IMAGE_UPDATE = "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE";

    private final int kind;

    public TimeChangeReceiver(int kind) {
        this.kind = kind;
    }

    /** Provider classes served by one kind, as the widgets pass it when they register. */
    public static String[] providers(int kind) {
        switch (kind) {
            case 0:
                return new String[]{PKG + "calender.CalenderWidget", PKG + "clock_r.AlarmClockOvalR"};
            case 1:
                return new String[]{PKG + "calender.CalenderWidget2"};
            case 2:
                return new String[]{PKG + "calender.CalenderWidget2R", PKG + "clock_r.AlarmClockWidgetBarR"};
            case 6:
                return new String[]{PKG + "calender.CalenderWidgetOval", PKG + "clock_r.DigitalClockOval2R"};
            case 7:
                return new String[]{PKG + "calender.CalenderWidgetR"};
            case 9:
                return new String[]{PKG + "tap_counter.CounterSquare3"};
            case 10:
                return new String[]{PKG + "tap_counter.CounterSquare3R"};
            case 15:
                return new String[]{PKG + "calender.HoursCountWidget"};
            case 20:
                return new String[]{PKG + "creative.AllinfoWidget"};
            case 24:
                return new String[]{PKG + "quotes_and_facts.TapQuotas"};
            case 25:
                return new String[]{PKG + "quotes_and_facts.TapQuotasR"};
            case 26:
                return new String[]{PKG + "creative.EventWidget2"};
            case 27:
                return new String[]{PKG + "creative.EventWidget2R"};
            case 28:
                return new String[]{PKG + "photos.PhotoCustom10"};
            case 29:
                return new String[]{PKG + "photos.PhotoCustom11"};
            default:
                return new String[0];
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (String name : providers(kind)) {
            ComponentName provider = new ComponentName(context, name);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
            if (appWidgetIds == null || appWidgetIds.length == 0) {
                continue;
            }
            if (kind == 28 || kind == 29) {
                // Unlock: each photo widget that asked to change on unlock shows its next image.
                for (int appWidgetId : appWidgetIds) {
                    if (WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId,
                            context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                        Intent next = new Intent(ACTION_IMAGE_UPDATE).setComponent(provider);
                        next.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        context.sendBroadcast(next);
                    }
                }
                continue;
            }
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(update);
        }
    }
}
