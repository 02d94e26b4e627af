package com.renroza.nothing.widgetspro.activities;

import android.widget.TextView;

/**
 * Slider listener for two quote config screens; mode 0 casts target to the first, any other mode
 * to the R variant.
 */
public final class QuotesSliderListener
        implements com.google.android.material.slider.Slider.OnChangeListener {

    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity target;
    public final TextView label;

    public QuotesSliderListener(androidx.appcompat.app.AppCompatActivity activity, TextView textView, int mode) {
        this.mode = mode;
        target = activity;
        label = textView;
    }

    @Override
    public final void onValueChange(com.google.android.material.slider.Slider slider, float value, boolean fromUser) {
        switch (mode) {
            case 0:
                // Slider value is truncated, not rounded, so 4.9 stores 4 minutes.
                int minutes = (int) value;
                CustomQuotesConfigActivity quotesActivity = (CustomQuotesConfigActivity) target;
                quotesActivity.intervalMinutes = minutes;
                quotesActivity.updateIntervalText(label, minutes);
                return;

            default:
                int minutesR = (int) value;
                CustomQuotesConfigActivityR quotesActivityR = (CustomQuotesConfigActivityR) target;
                quotesActivityR.intervalMinutes = minutesR;
                quotesActivityR.updateIntervalText(label, minutesR);
                break;
        }
    }
}
