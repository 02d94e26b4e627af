package observer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.renroza.nothing.widgetspro.componants.quick_r.SoundModeWidgetSquare;
import com.renroza.nothing.widgetspro.componants.quick_r.SoundModeWidgetSquareR;

/**
 * Watches the ringer-mode and ring-volume settings for one square sound-mode widget and redraws
 * that widget on a change. Both square widgets use it; the provider bound to the widget id picks
 * which one draws.
 */
public class VolumeObserver extends ContentObserver {

    private final Context context;
    private final int appWidgetId;

    public VolumeObserver(Handler handler, Context context, int appWidgetId) {
        super(handler);
        // Only the application context is kept; the observer outlives the broadcast.
        this.context = context.getApplicationContext();
        this.appWidgetId = appWidgetId;
    }

    /**
     * Runs on the handler's thread given to the constructor.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (info == null) {
            // The widget was removed.
            return;
        }
        // Any provider other than SoundModeWidgetSquareR draws through SoundModeWidgetSquare.
        if (SoundModeWidgetSquareR.class.getName().equals(info.provider.getClassName())) {
            // The options are read again here, so the redraw follows the widget's current size.
            SoundModeWidgetSquareR.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        } else {
            SoundModeWidgetSquare.updateWidget(context, appWidgetManager, appWidgetId, appWidgetManager.getAppWidgetOptions(appWidgetId));
        }
    }
}
