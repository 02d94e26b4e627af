package observer;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.renroza.nothing.widgetspro.componants.quick_system_shortcut.SoundModeWidget2;

/**
 * Watches the ringer-mode and volume settings for one SoundModeWidget2 and redraws that widget when the
 * sound mode or volume is changed elsewhere.
 */
public class SoundModeObserver extends ContentObserver {

    private final Context context;
    private final int appWidgetId;

    public SoundModeObserver(Handler handler, Context context, int appWidgetId) {
        super(handler);
        // Only the application context is kept; the observer outlives the broadcast.
        this.context = context.getApplicationContext();
        this.appWidgetId = appWidgetId;
    }

    /**
     * Runs on the thread of the handler passed to the constructor.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The current options are fetched on every change, so a resized widget redraws at its new
        // size.
        SoundModeWidget2.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
    }
}
