package com.renroza.nothing.widgetspro.componants.battery;

import com.renroza.nothing.widgetspro.R;

/** "Battery 3" of the catalogue: twenty dots, one per 5 %, the last lit one marked (twin of BatteryWidgetDot5R). */
public class BatteryWidgetDot5 extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        return 25;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_widget_dot5_you : R.layout.battery_widget_dot5;
    }

    @Override
    protected int dots() {
        // Twenty dots of 5 % each: at 12 % the share is 2.4, so dots 0-1 are full and dot 2
        // marked.
        return 20;
    }
}
