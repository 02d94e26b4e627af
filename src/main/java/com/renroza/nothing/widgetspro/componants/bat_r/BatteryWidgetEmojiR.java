package com.renroza.nothing.widgetspro.componants.bat_r;

import com.renroza.nothing.widgetspro.R;
import com.renroza.nothing.widgetspro.componants.battery.BatteryLevelWidget;

/** "Battery 2" of the rounded list: an emoji for the level band (a bolt while plugged in) and the percentage. */
public class BatteryWidgetEmojiR extends BatteryLevelWidget {

    @Override
    protected int receiverKind() {
        // Each battery class returns a different kind, so battery broadcasts come back to this
        // one.
        return 22;
    }

    @Override
    protected int layout(boolean materialYou) {
        return materialYou ? R.layout.battery_widget_emoji_r_you : R.layout.battery_widget_emoji_r;
    }
}
