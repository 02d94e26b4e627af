package com.renroza.nothing.widgetspro.componants.battery;

import com.renroza.nothing.widgetspro.R;

/** "Battery 1" of the catalogue: the level as text and bar, with the charging icon. */
public class BatteryWidget extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // Each battery class has a distinct kind; this one routes broadcasts here.
        return 23;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_widget_you : R.layout.battery_widget;
    }
}
