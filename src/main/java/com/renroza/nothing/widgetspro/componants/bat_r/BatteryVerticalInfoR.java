package com.renroza.nothing.widgetspro.componants.bat_r;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.battery.BatteryLevelWidget;

/** "Battery 5" of the rounded list: a vertical level bar with the percentage and the charging state. */
public class BatteryVerticalInfoR extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // A kind of its own, so the shared battery receiver hands broadcasts back to this class.
        return 30;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_vertical_info_r_you : R.layout.battery_vertical_info_r;
    }
}
