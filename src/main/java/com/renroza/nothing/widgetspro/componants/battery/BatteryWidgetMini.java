package com.renroza.nothing.widgetspro.componants.battery;

import com.renroza.nothing.widgetspro.R;

/** "Battery 6" of the catalogue (1x1): the percentage and the charging icon. */
public class BatteryWidgetMini extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // Each battery class has its own kind; this one routes broadcasts here.
        return 26;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_widget_mini_you : R.layout.battery_widget_mini;
    }
}
