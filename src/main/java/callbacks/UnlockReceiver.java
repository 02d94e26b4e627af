package callbacks;

import android.content.Context;

import com.renroza.nothing.widgetspro.componants.game.DiceWidget;
import com.renroza.nothing.widgetspro.componants.game.DiceWidgetR;

/**
 * The next frame of a dice roll, posted by DiceWidget (kind 0) and DiceWidgetR (kind 1): it calls
 * spin with the following step on the widget that posted it.
 */
public final class UnlockReceiver implements Runnable {
    private final Object widget;
    private final Context context;
    private final int step;
    private final int finalResult;
    private final float totalRotation;
    private final int kind;

    public UnlockReceiver(Object widget, Context context, int step, int finalResult, float totalRotation, int kind) {
        this.widget = widget;
        this.context = context;
        this.step = step;
        this.finalResult = finalResult;
        this.totalRotation = totalRotation;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 0 means DiceWidget; every other kind means DiceWidgetR. Each frame passes the next
        // step with the final result and total rotation unchanged, and spin decides when the roll
        // ends.
        if (kind == 0) {
            ((DiceWidget) widget).spin(context, step + 1, finalResult, totalRotation);
        } else {
            ((DiceWidgetR) widget).spin(context, step + 1, finalResult, totalRotation);
        }
    }
}
