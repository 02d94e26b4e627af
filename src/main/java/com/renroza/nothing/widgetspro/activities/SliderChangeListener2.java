package com.renroza.nothing.widgetspro.activities;

import com.google.android.material.slider.Slider;

import com.renroza.nothing.widgetspro.R;

/**
 * Slider listener; mode selects size, padding, roundness or a raw stored value.
 */
public final class SliderChangeListener2 implements Slider.OnChangeListener {
    public final int mode;
    public final PhotoActivityCircleRounded activity;

    public SliderChangeListener2(PhotoActivityCircleRounded rounded, int mode) {
        this.mode = mode;
        this.activity = rounded;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        switch (this.mode) {
            case 0:
                this.activity.sizeScale = value;

                String label;
                // Size thresholds: 0.18 or less reads Small, 0.32 or more reads Large, and values
                // between them read Normal.
                if (value <= 0.18f) {
                    label = "Small";
                } else if (value >= 0.32f) {
                    label = "Large";
                } else {
                    label = "Normal";
                }
                activity.sizeLabel.setText(label);
                break;
            case 1:
                // The slider value is truncated, for example 12.7 becomes 12, and that number is
                // applied directly as pixel padding.
                int paddingInDp = (int) value;
                activity.padding = paddingInDp;
                activity.paddingLabel.setText(String.valueOf(paddingInDp));
                activity.previewView.setPadding(activity.padding, activity.padding, activity.padding, activity.padding);
                activity.previewContainer.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                break;
            case 2:
                int intValue = (int) value;
                activity.roundness = intValue;
                activity.applyRoundness(intValue);
                break;
            default:
                activity.sliderValue = value;
                break;
        }
    }
}
