package com.renroza.nothing.widgetspro.componants.battery;

import com.renroza.nothing.widgetspro.R;

/** "Battery 5" of the catalogue: a vertical level bar with the percentage and the charging state. */
public class BatteryVerticalInfo extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // Kind of its own among the battery classes, so the receiver refreshes this one.
        return 27;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_vertical_info_you : R.layout.battery_vertical_info;
    }
}
