package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renroza.nothing.widgetspro.componants.analog_clock.DateTimeAnalogWidget;
import com.renroza.nothing.widgetspro.componants.apps.OpenCalendar;
import com.renroza.nothing.widgetspro.componants.apps_r.OpenCalendarR;

import widgetids.WidgetUtils;

/**
 * One receiver class serves several widget families; the type given at construction picks which
 * family's instances are refreshed.
 */
public final class WidgetBroadcastReceiver extends BroadcastReceiver {
    /**
     * 0 refreshes DateTimeAnalogWidget, 1 AnalogClockWidgetProvider, 2 OpenCalendar, and any other
     * value OpenCalendarR.
     */
    public final int widgetType;

    public WidgetBroadcastReceiver(int type) {
        this.widgetType = type;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (widgetType) {
            case 0:
                // Clock types react to every minute tick and to clock, date and timezone changes
                // so the hands never lag.
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction())
                        || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                        || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                        || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, DateTimeAnalogWidget.class);
                    for (int id : appWidgetIds) {
                        DateTimeAnalogWidget.updateWidget(
                                context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 1:
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction())
                        || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                        || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                        || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, AnalogClockWidgetProvider.class);
                    for (int id : appWidgetIds) {
                        AnalogClockWidgetProvider.updateClockWidget(
                                context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                    }
                }
                break;
            case 2:
                // Calendar types only need a redraw when the date rolls over, so ticks and time
                // changes are ignored.
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendar.class);
                    for (int id : appWidgetIds) {
                        OpenCalendar.updateWidget(
                                context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                    }
                }
                break;
            // Every value other than 0, 1 or 2 lands here, so a wrong type quietly refreshes
            // OpenCalendarR instead of failing.
            default:
                if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = WidgetUtils.getWidgetIds(appWidgetManager, context, OpenCalendarR.class);
                    for (int id : appWidgetIds) {
                        OpenCalendarR.updateWidget(
                                context, appWidgetManager, id, appWidgetManager.getAppWidgetOptions(id));
                    }
                }
                break;
        }
    }
}
