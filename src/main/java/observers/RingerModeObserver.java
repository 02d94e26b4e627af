package observers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.renroza.nothing.widgetspro.componants.quick_r.SimpleSoundWidgetR;

import java.lang.ref.WeakReference;

/**
 * Watches the ringer-mode setting for SimpleSoundWidgetR and redraws its widgets when the mode is
 * changed elsewhere. The widget sets contextRef after construction; until then, or once the context
 * is gone, a change does nothing.
 */
public class RingerModeObserver extends ContentObserver {

    /**
     * Held weakly so the observer never keeps the context alive; public so the widget can set it
     * after construction.
     */
    public WeakReference<Context> contextRef;

    public RingerModeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Read once into a local, so the reference cannot be cleared between the check and the
        // use.
        Context context = contextRef != null ? contextRef.get() : null;
        if (context != null) {
            SimpleSoundWidgetR.updateAllWidgets(context);
        }
    }
}
