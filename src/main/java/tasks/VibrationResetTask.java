package tasks;

import com.renroza.nothing.widgetspro.componants.compass.CompassWidgetLarge;
import com.renroza.nothing.widgetspro.componants.compass_r.CompassWidgetLargeR;

/**
 * Lets a compass vibrate again, half a second after its last pulse: kind 1 for CompassWidgetLarge
 * (CompassService), kind 2 for CompassWidgetLargeR (CompassServiceR).
 */
public final class VibrationResetTask implements Runnable {
    private final int kind;

    public VibrationResetTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 1 resets CompassWidgetLarge; every other kind, not just 2, resets
        // CompassWidgetLargeR.
        if (kind == 1) {
            CompassWidgetLarge.compassEnabled = true;
        } else {
            CompassWidgetLargeR.enabled = true;
        }
    }
}
