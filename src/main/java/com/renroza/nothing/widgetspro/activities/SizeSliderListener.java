package com.renroza.nothing.widgetspro.activities;

import com.google.android.material.slider.Slider;

/**
 * Slider callback of WidgetSizeControlActivity; mode picks the setting: 0 the widget margin
 * (shown as a fraction, e.g. 25 reads 0.25), 1 the oval widgets' maximum height, 2 the height
 * threshold. Each change is saved at once and shown beside the slider.
 */
public final class SizeSliderListener implements Slider.OnChangeListener {
    public final int mode;
    public final WidgetSizeControlActivity activity;

    public SizeSliderListener(WidgetSizeControlActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * fromUser is not checked, so a value set from code is saved just as a drag is.
     */
    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        // The float is truncated, e.g. 12.7 is stored as 12.
        int v = (int) value;
        switch (mode) {
            case 0:
                activity.prefs.edit().putInt("widget1_margin_scale", v).apply();
                // The stored integer is shown divided by 100, e.g. 25 reads "0.25". The format
                // follows the default locale, so the separator may be a comma.
                activity.margin1ValueText.setText(String.format("%.2f", (v / Float.parseFloat("100.0"))));
                break;
            case 1:
                activity.prefs.edit().putInt("pref_oval_max_height", v).apply();
                activity.ovalHeightValueText.setText(String.valueOf(v));
                break;
            // Mode 2 and any other mode write the height threshold.
            default:
                activity.prefs.edit().putInt("widget_min_height_threshold", v).apply();
                activity.heightValueText.setText(String.valueOf(v));
                break;
        }
    }
}
