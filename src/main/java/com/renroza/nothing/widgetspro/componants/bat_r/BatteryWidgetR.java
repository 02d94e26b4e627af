package com.renroza.nothing.widgetspro.componants.bat_r;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.battery.BatteryLevelWidget;

/** "Battery 1" of the rounded list: the level as text and bar, with the charging icon. */
public class BatteryWidgetR extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // Its own kind, so the battery receiver refreshes this class and no other battery class.
        return 28;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_widget_r_you : R.layout.battery_widget_r;
    }
}
