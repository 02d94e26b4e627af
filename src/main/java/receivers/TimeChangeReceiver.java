package receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renroza.nothing.widgetspro.activities.WidgetPrefs;

/**
 * Receiver the widgets register at run time for the time broadcasts (TIME_TICK, TIME_SET,
 * DATE_CHANGED, TIMEZONE_CHANGED) or for USER_PRESENT, which a manifest entry does not get.
 * The kind passed by the widget that registered it names that widget's provider; on each
 * broadcast every placed instance of the provider is redrawn through the provider's own onUpdate,
 * or, for the photo widgets that change on unlock, moved to their next image. The providers are
 * named rather than linked, since several belong to other widget families built on their own.
 * Some kinds are used by two providers; both are refreshed, each only where it is placed.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "TimeChangeReceiver";
    private static final String PKG = "com.renroza.nothing.widgetspro.componants.";
    private static final String ACTION_IMAGE_UPDATE = "com.renroza.nothing.widgetspro.ACTION_IMAGE_UPDATE";

    private final int kind;

    public TimeChangeReceiver(int kind) {
        this.kind = kind;
    }

    /** Provider classes served by one kind, as the widgets pass it when they register. */
    public static String[] providers(int kind) {
        // Kinds 0, 2 and 6 serve two providers each. Missing numbers, such as 5, 8, 22 and 23, and
        // all other kinds give an empty array, so onReceive does nothing.
        switch (kind) {
            case 0:
                return new String[]{PKG + "calender.CalenderWidget", PKG + "clock_r.AlarmClockOvalR"};
            case 1:
                return new String[]{PKG + "calender.CalenderWidget2"};
            case 2:
                return new String[]{PKG + "calender.CalenderWidget2R", PKG + "clock_r.AlarmClockWidgetBarR"};
            case 3:
                return new String[]{PKG + "calender.ThreeDateCalender"};
            case 4:
                return new String[]{PKG + "calender.HorizantalDateWidget"};
            case 6:
                return new String[]{PKG + "calender.CalenderWidgetOval", PKG + "clock_r.DigitalClockOval2R"};
            case 7:
                return new String[]{PKG + "calender.CalenderWidgetR"};
            case 9:
                return new String[]{PKG + "tap_counter.CounterSquare3"};
            case 10:
                return new String[]{PKG + "tap_counter.CounterSquare3R"};
            case 11:
                return new String[]{PKG + "calender.NothingDateTimeWidget"};
            case 12:
                return new String[]{PKG + "calender.NothingDateTimeWidgetR"};
            case 13:
                return new String[]{PKG + "calender.NothingDateTimeWidgetFix"};
            case 14:
                return new String[]{PKG + "calender.NothingDateTimeWidgetFixR"};
            case 15:
                return new String[]{PKG + "calender.HoursCountWidget"};
            case 16:
                return new String[]{PKG + "calender.DateMonthClock"};
            case 17:
                return new String[]{PKG + "calender.Calander02Widget"};
            case 18:
                return new String[]{PKG + "calender.Calander02WidgetR"};
            case 19:
                return new String[]{PKG + "calender.ClocknTrans4"};
            case 20:
                return new String[]{PKG + "creative.AllinfoWidget"};
            case 21:
                return new String[]{PKG + "calender.ClocknTrans4R"};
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
            case 30:
                // A full class name outside PKG, so it takes no prefix.
                return new String[]{"calendarwidgets.Calendar01Widget"};
            default:
                return new String[0];
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (String name : providers(kind)) {
            // The placed ids are looked up before loading the class, so providers with no instance
            // on screen are never instantiated.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, name));
            if (appWidgetIds == null || appWidgetIds.length == 0) {
                continue;
            }
            AppWidgetProvider provider;
            try {
                // A new instance per provider and broadcast. A failure skips only this name; the
                // other provider of the same kind is still served.
                provider = (AppWidgetProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.w(TAG, "Cannot reach " + name, e);
                continue;
            }
            // Kinds 28 and 29 never reach onUpdate. Instances without the flag are left exactly as
            // they are.
            if (kind == 28 || kind == 29) {
                // Unlock: each photo widget that asked to change on unlock shows its next image.
                for (int appWidgetId : appWidgetIds) {
                    // Defaults to false, so an instance with no stored flag is not advanced.
                    if (WidgetPrefs.getBoolean("change_on_unlock_", appWidgetId,
                            context.getSharedPreferences("WidgetPrefsc", Context.MODE_PRIVATE), false)) {
                        // setClassName makes the intent explicit. It goes straight to onReceive
                        // rather than being broadcast, and the id extra limits the change to this
                        // one instance.
                        Intent next = new Intent(ACTION_IMAGE_UPDATE).setClassName(context, name);
                        next.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        provider.onReceive(context, next);
                    }
                }
                continue;
            }
            // All placed instances of this provider are redrawn together in one call.
            provider.onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }
}
