package com.renroza.nothing.widgetspro.componants.bat_r;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.battery.BatteryLevelWidget;

/** "Battery 7" of the rounded list: the percentage over a progress bar. */
public class BatteryPercentageWithProgressR extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // Each battery widget class has its own receiver kind, so broadcasts come back to this
        // class.
        return 31;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_percentage_with_progress_r_you : R.layout.battery_percentage_with_progress_r;
    }
}
