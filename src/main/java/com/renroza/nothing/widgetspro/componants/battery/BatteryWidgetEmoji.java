package com.renroza.nothing.widgetspro.componants.battery;

import com.renroza.nothing.widgetspro.R;

/** "Battery 2" of the catalogue: an emoji for the level band (a bolt while plugged in) and the percentage. */
public class BatteryWidgetEmoji extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // Distinct from every other battery class, so broadcasts come back to this one.
        return 21;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_widget_emoji_you : R.layout.battery_widget_emoji;
    }
}
