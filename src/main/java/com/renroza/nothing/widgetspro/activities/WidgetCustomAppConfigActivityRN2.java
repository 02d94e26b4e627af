package com.renroza.nothing.widgetspro.activities;

import android.os.Bundle;
import android.view.View;

import com.renroza.nothing.widgetspro.R;

public class WidgetCustomAppConfigActivityRN2 extends i.k  {
    public static final int ZERO_VALUE = Integer.parseInt("0");

    /**
     * Only inflates the layout and attaches the insets listener. This screen checks no widget id
     * and reads or writes no preferences.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d.t_2.a(this);
        setContentView(R.layout.activity_widget_custom_app_config_rn2);

        View main = findViewById(R.id.main);
        EdgeInsetsListener insetsListener = new EdgeInsetsListener(0);

        s0.b0_2.u(main, insetsListener);
    }
}
