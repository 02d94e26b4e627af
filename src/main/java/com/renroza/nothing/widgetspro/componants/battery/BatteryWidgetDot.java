package com.renroza.nothing.widgetspro.componants.battery;

import com.renroza.nothing.widgetspro.R;

/** "Battery 4" of the catalogue: a hundred dots, one per percent (twin of BatteryWidgetDotR). */
public class BatteryWidgetDot extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        return 24;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_widget_dot_you : R.layout.battery_widget_dot;
    }

    @Override
    protected int dots() {
        // One dot per percent: at 37 % dots 0-35 are full and dot 36 marked.
        return 100;
    }
}
