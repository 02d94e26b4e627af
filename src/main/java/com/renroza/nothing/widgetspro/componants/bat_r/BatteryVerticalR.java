package com.renroza.nothing.widgetspro.componants.bat_r;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.battery.BatteryLevelWidget;

/** "Battery 8" of the rounded list: a vertical level bar with the percentage. */
public class BatteryVerticalR extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // Kept distinct from the other battery classes, since the kind picks which class a
        // broadcast refreshes.
        return 29;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_vertical_r_you : R.layout.battery_vertical_r;
    }
}
