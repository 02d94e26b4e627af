package com.renroza.nothing.widgetspro.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.renroza.nothing.widgetspro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plain custom-app screen opens without a widget id and shows its content. */
@RunWith(RobolectricTestRunner.class)
public class WidgetCustomAppConfigActivityRN2Test {
    @Test
    public void opensWithItsContent() {
        // Opened with no extras, so with no widget id; the screen must still stay open.
        WidgetCustomAppConfigActivityRN2 activity = Robolectric.setupActivity(WidgetCustomAppConfigActivityRN2.class);
        assertNotNull(activity.findViewById(R.id.main));
        assertFalse(activity.isFinishing());
    }
}
