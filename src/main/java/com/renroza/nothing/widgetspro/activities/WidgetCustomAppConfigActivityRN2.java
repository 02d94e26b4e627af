package com.renroza.nothing.widgetspro.activities;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.renroza.nothing.widgetspro.R;

public class WidgetCustomAppConfigActivityRN2 extends AppCompatActivity  {
    public static final int ZERO_VALUE = Integer.parseInt("0");

    /**
     * Only inflates the layout and attaches the insets listener. This screen checks no widget id
     * and reads or writes no preferences.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_widget_custom_app_config_rn2);

        View main = findViewById(R.id.main);
        MultiTypeFactory insetsListener = new MultiTypeFactory(0);

        ViewCompat.setOnApplyWindowInsetsListener(main, insetsListener);
    }
}
