package l4;

import android.content.Context;

import com.renroza.nothing.widgetspro.componants.game.SpinerWidget;
import com.renroza.nothing.widgetspro.componants.game.SpinerWidgetR;

/**
 * The next frame of a bottle spin, posted by SpinerWidget (kind 2) and SpinerWidgetR (kind 3): it
 * calls spin with the following frame on the widget that posted it.
 */
public final class SpinFrameRunnable implements Runnable {
    private final Object widget;
    private final Context context;
    private final int frame;
    private final float targetAngle;
    private final int kind;

    /**
     * widget must be a SpinerWidget for kind 2 and a SpinerWidgetR for any other kind. A mismatch
     * fails with ClassCastException only when the frame runs.
     */
    public SpinFrameRunnable(Object widget, Context context, int frame, float targetAngle, int kind) {
        this.widget = widget;
        this.context = context;
        this.frame = frame;
        this.targetAngle = targetAngle;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 2) {
            ((SpinerWidget) widget).spin(context, frame + 1, targetAngle);
        } else {
            ((SpinerWidgetR) widget).spin(context, frame + 1, targetAngle);
        }
    }
}
